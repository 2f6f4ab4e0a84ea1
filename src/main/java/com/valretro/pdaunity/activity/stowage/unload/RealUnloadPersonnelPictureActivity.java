/*
 * Drives the step before unload scanning for one or more dispatch records passed in under
 * "planInfo". In center mode it also collects a platform number from a popup and a list of
 * handling staff. When image upload is on, it collects three groups of photos. On submit it
 * validates these inputs and uploads each photo in turn: it fetches a token, sends the file and
 * records the returned file name. It then posts one summary record and, if that succeeds, deletes
 * the local photos, saves plan history and opens the batch scan screen. Two queues, one of pending
 * photos and one of finished photos, carry the upload state across callbacks and retries.
 */
package com.valretro.pdaunity.activity.stowage.unload;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zto.filestorage.http.FileUploadCallback;
import com.zto.filestorage.http.HttpRepository;
import com.zto.filestorage.model.GenericResponse;
import com.zto.filestorage.model.UploadRequest;
import com.zto.filestorage.model.UploadResult;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.adapter.PopupWindowRecyclerAdapter;
import com.valretro.pdaunity.activity.camera.CameraUtils;
import com.valretro.pdaunity.activity.menu.OnItemClickListener;
import com.valretro.pdaunity.activity.personnel.OperatingPersonnelActivity;
import com.valretro.pdaunity.activity.personnel.adapter.OperatingPersonnelRecyclerViewAdapter;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaDispatchTaskPlanDB;
import com.valretro.pdaunity.db.dbhelper.PdaPlatformDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.center.DispatchFileUpload;
import com.valretro.pdaunity.model.center.DispatchInfoModel;
import com.valretro.pdaunity.model.center.PdaPlatform;
import com.valretro.pdaunity.model.enums.DispatchStatusEnum;
import com.valretro.pdaunity.model.remote.PdaEmployee;
import com.valretro.pdaunity.model.req.UploadImageModel;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.BusinessType;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.FileUtils;
import com.valretro.pdaunity.utils.dispatch.DispatchUtils;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.ToastUtil;
import com.valretro.pdaunity.view.CustomDialog;
import com.valretro.pdaunity.view.EnlargedRecyclerView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The click listener serves the back icon, the platform label, the add-personnel label and the
 * execute button. Flags and identity fields such as isCenter, isUploadImage, mOrgCode and
 * mLoginName are inherited from the base class.
 */
public class RealUnloadPersonnelPictureActivity extends BaseActivity implements View.OnClickListener {

    private List<DispatchInfoModel> mDispatchInfoList;
    private EnlargedRecyclerView mDispatchRecycler;
    private LinearLayout mPersonnelPicturePlatformLayout;
    private TextView mPlatformNoTv;
    private EnlargedRecyclerView mPersonnelRecyclerView;
    private RecyclerView mCargoRecyclerView;
    private CameraUtils mCargoCameraUtils;
    private RecyclerView mCargoTempRecyclerView;
    private CameraUtils mCargoTempCameraUtils;
    private RecyclerView mCarBoxTempRecyclerView;
    private CameraUtils mCarBoxTempCameraUtils;
    private OperatingPersonnelRecyclerViewAdapter mPersonnelAdapter;
    private List<PdaEmployee> mPersonnelList;
    private PopupWindow mPlatformPopupWindow;
    // 图片上传
    private LinkedList<UploadImageModel> mUploadFileSequence;
    /**
     * Photos already uploaded, each holding its server file name in fileId. Because it survives a
     * failed attempt, a later tap resumes instead of uploading everything again.
     */
    private LinkedList<UploadImageModel> mUploadFileList;

    /**
     * The call order matters. initParamData must fill mDispatchInfoList and mPersonnelList before
     * initView and initPersonnelRecyclerView hand them to adapters, and initView must find
     * mPlatformNoTv before initViewListener attaches a listener to it.
     */
    @Override
    protected void afterView() {
        initParamData();
        initView();
        initViewListener();
        initPersonnelRecyclerView();
        initPlatformPopuWindow();
    }

    @Override
    protected int contentViewId() {
        return R.layout.activity_real_unload_personnel_picture;
    }

    /**
     * Reads the dispatch list from the intent and creates the empty personnel list and both upload
     * queues.
     */
    private void initParamData() {
        // 获取计划对象
        Intent intent = getIntent();
        if (intent.hasExtra("planInfo")){
            mDispatchInfoList = (List<DispatchInfoModel>) intent.getSerializableExtra("planInfo");
        }
        // A missing or empty plan list shows a toast and calls finish(). The method still goes on
        // to create the lists, so later init steps do not meet null fields.
        if(mDispatchInfoList == null || mDispatchInfoList.isEmpty()){
            ToastUtil.showToast(this, "没有选择需要操作的调度单信息");
            finish();
        }
        mPersonnelList = new ArrayList<>();
        mUploadFileSequence = new LinkedList<UploadImageModel>();
        mUploadFileList = new LinkedList<UploadImageModel>();
    }

    private void initView() {
        customTitle(View.VISIBLE, View.GONE, "", getString(R.string.real_unload_scan));
        mDispatchRecycler =  findViewById(R.id.activity_real_unload_dispatch_recycler_view);
        mPlatformNoTv = findViewById(R.id.activity_real_unload_personnel_picture_platform_no_tv);
        // 装卸人员
        mPersonnelRecyclerView = findViewById(R.id.activity_real_unload_personnel_picture_recycler_view);
        // 货物拍照
        mCargoRecyclerView = findViewById(R.id.activity_real_unload_personnel_picture_cargo_photo_recycler);
        mCargoTempRecyclerView = findViewById(R.id.activity_real_unload_personnel_picture_cargo_temperature_photo_recycler);
        mCarBoxTempRecyclerView = findViewById(R.id.activity_real_unload_personnel_picture_car_box_temperature_photo_recycler);
        // 月台
        mPersonnelPicturePlatformLayout = findViewById(R.id.activity_real_unload_personnel_picture_platform_layout);
        // Each of the three photo groups gets its own helper bound to its own RecyclerView.
        mCargoCameraUtils = new CameraUtils(this, mCargoRecyclerView, 3);
        // Type 0 here matches the photoType 0 branch in onActivityResult, which routes camera
        // results back to this helper. Types 1 and 2 below pair with their own branches in the
        // same way.
        mCargoCameraUtils.setPhotoType(0);
        mCargoCameraUtils.startCamera();
        mCargoTempCameraUtils = new CameraUtils(this, mCargoTempRecyclerView, 3);
        mCargoTempCameraUtils.setPhotoType(1);
        mCargoTempCameraUtils.startCamera();
        mCarBoxTempCameraUtils = new CameraUtils(this, mCarBoxTempRecyclerView, 3);
        mCarBoxTempCameraUtils.setPhotoType(2);
        mCarBoxTempCameraUtils.startCamera();

        // The same isCenter flag also decides whether uploadData checks the platform and staff,
        // and whether the summary record carries them.
        if(isCenter){
            mPersonnelPicturePlatformLayout.setVisibility(View.VISIBLE);
        }else{
            mPersonnelPicturePlatformLayout.setVisibility(View.GONE);
        }

        // 调度单据
        LinearLayoutManager layoutManagerDispatch = new LinearLayoutManager(this);
        layoutManagerDispatch.setOrientation(RecyclerView.VERTICAL);
        mDispatchRecycler.setLayoutManager(layoutManagerDispatch);
        DividerItemDecoration decorationDispatch = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        decorationDispatch.setDrawable(getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        mDispatchRecycler.addItemDecoration(decorationDispatch);
        // Shows the dispatch records passed in, read-only on this screen.
        RealUnloadDispatchAdapter dispatchAdapter = new RealUnloadDispatchAdapter(mDispatchInfoList);
        mDispatchRecycler.setAdapter(dispatchAdapter);
    }

    private void initViewListener() {
        mBackIV.setOnClickListener(this);
        findViewById(R.id.activity_real_unload_personnel_picture_add_personnel_tv).setOnClickListener(this);
        findViewById(R.id.activity_real_unload_personnel_picture_plan_execute_btn).setOnClickListener(this);
        mPlatformNoTv.setOnClickListener(this);
    }

    /**
     * The adapter shows a delete control. Tapping a row opens a confirmation dialog instead of
     * removing the row at once, and the actual removal happens in dialogOnclick.
     */
    private void initPersonnelRecyclerView(){
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mPersonnelRecyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        decoration.setDrawable(getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_4));
        mPersonnelRecyclerView.addItemDecoration(decoration);
        mPersonnelAdapter = new OperatingPersonnelRecyclerViewAdapter();
        mPersonnelAdapter.setShowDel(true);
        mPersonnelRecyclerView.setAdapter(mPersonnelAdapter);
        mPersonnelAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position, View view) {
                PdaEmployee employee = mPersonnelList.get(position);
                // The confirmation text shows the employee as mobile_name. Action code 11 and the
                // row position go to the dialog so the callback knows what to remove.
                CustomDialog.showDialogDiyTwoMessage(String.format("确认要删除%s_%s装卸员工？", employee.getLoginMobile(), employee.getName()),
                        getResources().getString(R.string.confirm),
                        getResources().getString(R.string.cancel),
                        RealUnloadPersonnelPictureActivity.this,
                        11,
                        position);
            }

            @Override
            public void onItemLongClick(int position) {

            }
        });
        mPersonnelAdapter.refreshData(mPersonnelList);
    }

    /**
     * Handles the button callback from the confirmation dialog opened in the personnel row click.
     */
    @Override
    public void dialogOnclick(int action, Object resultObj) {
        // 删除装卸员工
        if (action == 11) {
            // Unboxing to an int makes the next call pick List.remove(int index), not
            // remove(Object). With the Integer passed straight in, nothing would be removed,
            // because the list holds employees.
            int position = (Integer) resultObj;
            mPersonnelList.remove(position);
            mPersonnelAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the platform picker once at startup. Its options are the balcony numbers of the
     * platforms that PdaPlatformDB returns for the type code passed here, so a platform added
     * later only shows after the screen is reopened.
     */
    private void initPlatformPopuWindow(){
        // datas
        final List<String> platformList = new ArrayList<>();
        List<PdaPlatform> platforms = PdaPlatformDB.queryByTypeCode("2");
        for(PdaPlatform platform : platforms){
            platformList.add(platform.getBalconyNo());
        }
        // ui
        View contentview = getLayoutInflater().inflate(R.layout.popup_window_layout, null, false);
        RecyclerView popupRecyclerView = contentview.findViewById(R.id.popup_window_layout_list_view);
        // The last argument makes the popup focusable, so together with setOutsideTouchable a tap
        // outside dismisses it.
        mPlatformPopupWindow = new PopupWindow(contentview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPlatformPopupWindow.setOutsideTouchable(true);
        mPlatformPopupWindow.setTouchable(true);
        mPlatformPopupWindow.setAnimationStyle(R.style.ipopwindow_anim_style);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        popupRecyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        decoration.setDrawable(getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        popupRecyclerView.addItemDecoration(decoration);
        PopupWindowRecyclerAdapter recyclerAdapter = new PopupWindowRecyclerAdapter();
        popupRecyclerView.setAdapter(recyclerAdapter);
        recyclerAdapter.setRefreshDataList(platformList);
        recyclerAdapter.setClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position, View view) {
                // The chosen number is stored only as the label text. uploadData and
                // uploadDispatchPlanPersonnel later read it back from this TextView.
                mPlatformNoTv.setText(platformList.get(position));
                hideScanTypePopupWindow();
            }

            @Override
            public void onItemLongClick(int position) {

            }
        });
    }

    /**
     * Shows the picker pinned to the bottom of the window, if it was built.
     */
    private void showPlatformPopupWindow(){
        if(mPlatformPopupWindow != null){
            mPlatformPopupWindow.update();
            mPlatformPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM,0,0);
        }
    }

    private void hideScanTypePopupWindow(){
        if(mPlatformPopupWindow != null){
            mPlatformPopupWindow.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.top_back_iv://返回
                finish();
                break;
            case R.id.activity_real_unload_personnel_picture_platform_no_tv:
                showPlatformPopupWindow();
                break;
            // 添加作业人员
            case R.id.activity_real_unload_personnel_picture_add_personnel_tv:
                choosePersonnel();
                break;
            // 扫描计划
            case R.id.activity_real_unload_personnel_picture_plan_execute_btn:
                uploadData();
                break;
        }
    }

    /**
     * Runs when the execute button is tapped. It validates inputs in a fixed order and stops at
     * the first failure with a toast. It then either starts the photo upload chain or, when
     * nothing is queued, posts the summary record directly.
     */
    private void uploadData(){
        if(isCenter){
            String platformNo = mPlatformNoTv.getText().toString();
            if(TextUtils.isEmpty(platformNo)){
                ToastUtil.showToast(this, "请选择月台信息");
                return;
            }
            if(mPersonnelList.size() == 0){
                ToastUtil.showToast(this, "请选择装卸员工信息");
                return;
            }
            // Writes the chosen platform into every plan object. These same objects are later
            // saved to history and passed on to the scan screen.
            for(DispatchInfoModel plan : mDispatchInfoList){
                plan.setBalconyNo(platformNo);
            }
        }

        if(isUploadImage){
            // 车厢货物拍照
            List<String> cargoPhotoList = mCargoCameraUtils.getImgPaths();
            if(cargoPhotoList.size() == 0){
                ToastUtil.showToast(this, "请上传车厢货物照片");
                return;
            }
            // 货物测温拍照
            List<String> cargoTemPhotoList = mCargoTempCameraUtils.getImgPaths();
            if(cargoTemPhotoList.size() == 0){
                ToastUtil.showToast(this, "请上传货物测温照片");
                return;
            }
            // 车厢测温拍照
            List<String> carBoxTemPhotoList = mCarBoxTempCameraUtils.getImgPaths();
            if(carBoxTemPhotoList.size() == 0){
                ToastUtil.showToast(this, "请上传车厢测温照片");
                return;
            }
            // The queue is filled only when both queues are empty, which means a fresh attempt.
            // After a failed photo upload, pending items stay queued and finished ones stay in
            // mUploadFileList, so the next tap skips refilling and carries on from the head of the
            // queue.
            if(mUploadFileSequence.size() == 0 && mUploadFileList.size() == 0){
                for(String photo : cargoPhotoList){
                    UploadImageModel upload = new UploadImageModel();
                    upload.setFilePath(photo);
                    // The file type tags decide which list each file id lands in when
                    // uploadDispatchPlanPersonnel sorts them. They are "1" for cargo photos, "2"
                    // for cargo temperature photos and "3" for box temperature photos.
                    upload.setFileType("1"); // 货物照片
                    mUploadFileSequence.add(upload);
                }
                for(String photo : cargoTemPhotoList){
                    UploadImageModel upload = new UploadImageModel();
                    upload.setFilePath(photo);
                    mUploadFileSequence.add(upload);
                    upload.setFileType("2"); // 货物测温照片
                }
                for(String photo : carBoxTemPhotoList){
                    UploadImageModel upload = new UploadImageModel();
                    upload.setFilePath(photo);
                    mUploadFileSequence.add(upload);
                    upload.setFileType("3");// 车厢测温照片
                }
            }
        }

        // If photos are pending, the chain starts with the head item. If the queue is empty,
        // either image upload is off or every photo has already been uploaded, so the summary can
        // be posted directly.
        if(mUploadFileSequence.size() > 0){
            showProgressDialog("图片上传");
            getImageToken(mUploadFileSequence.getFirst());
        }else{
            uploadDispatchPlanPersonnel();
        }
    }

    //获取上传文件token
    private void getImageToken(final UploadImageModel uploadEntity) {
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.getUploadImageToken, "", new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                soundToastError(e.getErrMsg());
                hideProgressDialog();
            }

            @Override
            public void onResponse(String jsonStr) {
                try {
                    // The response is read as a ResponseBaseEntity whose result field is the token
                    // string.
                    ResponseBaseEntity<String> gsonEntity = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create().fromJson(jsonStr, new TypeToken<ResponseBaseEntity<String>>() {
                    }.getType());
                    if (gsonEntity.isSuccess()) {
                        String token = gsonEntity.getResult();
                        uploadImageFile(uploadEntity, token);

                    } else {
                        hideProgressDialog();
                        String message = gsonEntity.getMsg();
                        // When the server sends no message, the raw JSON is shown instead, so the
                        // user still sees something.
                        if (message == null || message.length() == 0) {
                            message = jsonStr;
                        }
                        soundToastError(message);
                    }
                } catch (Exception e) {
                    hideProgressDialog();
                    soundToastError("数据异常，请重试");
                    Log.e(String.format("RealUnloadPersonnelPictureActivity 获取token数据上传，数据解析失败:%s", e.getMessage()));
                }
            }
        });
    }

    /**
     * Uploads one photo file with the token. Success moves the entity from the pending queue to
     * the finished list and either fetches the next token or, once the queue is empty, posts the
     * summary. The files are therefore sent one at a time in queue order.
     */
    private void uploadImageFile(final UploadImageModel imageUpload, String token){
        String appId = getString(R.string.appId);
        // The storage environment is rebound on every call. URL_TYPE 0 selects the test
        // environment with the appId string, and any other value selects production with the
        // release appId.
        if(Common.URL_TYPE == 0) {
            HttpRepository.bindEnvironment(HttpRepository.Environment.TEST);
        } else {
            HttpRepository.bindEnvironment(HttpRepository.Environment.PRODUCTION);
            appId = getString(R.string.release_appId);
        }
        File file=new File(imageUpload.getFilePath());
        UploadRequest request = new UploadRequest(
                file,//The file to be uploaded.
                token//Your token.
        );
        request.returnServerFileName = true; //Request the server to return file name after uploading the file is complete.
        HttpRepository.getInstance().uploadFile(token,appId,request, new FileUploadCallback<GenericResponse<UploadResult>>() {
            @Override
            public void onSuccess(GenericResponse<UploadResult> result) {
                // Removal is by object identity, which is the same entity that was taken from the
                // head of the queue.
                mUploadFileSequence.remove(imageUpload);
                // The server-side file name becomes the id that the summary record sends for this
                // photo.
                imageUpload.setFileId(result.result.fileName);
                mUploadFileList.add(imageUpload);
                if(mUploadFileSequence.size() > 0){
                    getImageToken(mUploadFileSequence.getFirst());
                }else{
                    hideProgressDialog();
                    uploadDispatchPlanPersonnel();
                }
            }

            @Override
            public void onProgressChange(long progress, long totalProgress) {
            }

            // A failed file leaves the item at the head of the pending queue, so the next tap on
            // execute retries it with a new token.
            @Override
            public void onFailure(Throwable error) {
                // The cast to Exception assumes the callback always reports an Exception and not
                // some other Throwable.
                Log.e(error.toString() + ExceptionMessageUtils.errorTrackSpace((Exception) error));
                ToastUtil.showToast(RealUnloadPersonnelPictureActivity.this, "图片上传失败");
                hideProgressDialog();
            }
        });
    }

    /**
     * Builds and posts the summary record that links the dispatch numbers, the operator and device
     * identity, and, in center mode, the platform and staff. It also carries the uploaded file ids
     * grouped by photo type. Only a success reply leads on to startRealUnloadScan.
     */
    private void uploadDispatchPlanPersonnel(){
        showProgressDialog(getString(R.string.upload_data_title));
        final DispatchFileUpload upLoadModel = new DispatchFileUpload();
        // DispatchUtils turns the whole plan list into the single dispatch number field.
        upLoadModel.setDispatchNo(DispatchUtils.getDispatchNo(mDispatchInfoList));
        upLoadModel.setOperateNodeCode(mOrgCode);
        upLoadModel.setBusinessType(BusinessType.REAL_UNLOAD_SCAN);
        upLoadModel.setScanEquipmentNo(mMobileSN);
        upLoadModel.setScanMan(mLoginName);
        upLoadModel.setScanManMobile(mLoginCode);
        if(isCenter){
            // 月台号
            upLoadModel.setPlatform(mPlatformNoTv.getText().toString());
            // 卸货员
            List<String> operateManList = getPersonnelNameCodeList(mPersonnelList);
            upLoadModel.setOperateManList(operateManList);
        }
        List<String> carrCargoUrlList = new ArrayList<>();
        List<String> cargoTempUrlList = new ArrayList<>();
        List<String> carrTempUrlList = new ArrayList<>();
        // Sorts the uploaded ids into three lists by fileType. With image upload off,
        // mUploadFileList is empty and all three lists go out empty.
        for(UploadImageModel fileUrl : mUploadFileList){
            //车厢货物照片
            if("1".equals(fileUrl.getFileType()))
                carrCargoUrlList.add(fileUrl.getFileId());
            //货物测温照片
            if("2".equals(fileUrl.getFileType()))
                cargoTempUrlList.add(fileUrl.getFileId());
            //车厢测温照片
            if("3".equals(fileUrl.getFileType()))
                carrTempUrlList.add(fileUrl.getFileId());
        }
        //车厢货物照片
        upLoadModel.setCarrCargoUrlList(carrCargoUrlList);
        //货物测温照片
        upLoadModel.setCargoTempUrlList(cargoTempUrlList);
        //车厢测温照片
        upLoadModel.setCarrTempUrlList(carrTempUrlList);
        final String uploadDataStr = JsonUtils.toJson(upLoadModel);
        OkHttpUtils.getInstance().doPostZtoForJson(
                this,
                Common.uploadPdaUploadFile,
                uploadDataStr,
                new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException e) {
                        soundToastError(e.getErrMsg());
                        hideProgressDialog();
                    }

                    @Override
                    public void onResponse(String jsonStr) {
                        // On a parse error the failure is only logged and no toast is shown. The
                        // finally block hides the progress dialog on every path, success included.
                        try {
                            ResponseBaseEntity<String> gsonEntity = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create().fromJson(jsonStr, new TypeToken<ResponseBaseEntity<String>>() {
                            }.getType());
                            if (gsonEntity.isSuccess()) {
                                startRealUnloadScan();
                            } else {
                                String message = gsonEntity.getMsg();
                                if (message == null || message.length() == 0) {
                                    message = jsonStr;
                                }
                                soundToastError(message);
                            }
                        } catch (Exception ex) {
                            Log.e(String.format("RealUnloadPersonnelPictureActivity  数据上传，数据解析失败:%s", ex.getMessage()));
                        } finally {
                            hideProgressDialog();
                        }
                    }
                });
    }

    /**
     * Formats each employee as mobile-name. For example, mobile "100" and name "A" give "100-A",
     * in the same order as the on-screen list.
     */
    private List<String> getPersonnelNameCodeList(List<PdaEmployee> employees){
        List<String> data = new ArrayList<>();
        for (PdaEmployee employee : employees){
            data.add(String.format("%s-%s", employee.getLoginMobile(), employee.getName()));
        }
        return data;
    }

    /**
     * Runs only after the server accepts the summary. It deletes each local photo file, refreshes
     * each camera helper, and clears the finished list, so a return to this screen starts a fresh
     * upload set.
     */
    private void startRealUnloadScan() {
        // 删除照片
        List<String> carBoxTempPhotoList = mCarBoxTempCameraUtils.getImgPaths();
        for (String photo : carBoxTempPhotoList) {
            FileUtils.deleteFile(photo);
        }
        mCarBoxTempCameraUtils.refresh();
        List<String> cargoPhotoList = mCargoCameraUtils.getImgPaths();
        for (String photo : cargoPhotoList) {
            FileUtils.deleteFile(photo);
        }
        mCargoCameraUtils.refresh();
        List<String> cargoTempPhotoList = mCargoTempCameraUtils.getImgPaths();
        for (String photo : cargoTempPhotoList) {
            FileUtils.deleteFile(photo);
        }
        mCargoTempCameraUtils.refresh();
        mUploadFileList.clear();
        // 历史数据保存
        historyDispatch(mDispatchInfoList);
        Intent intent = new Intent(this, RealUnloadScanDispatchBatchActivity.class);
        intent.putExtra("planInfo", (Serializable) mDispatchInfoList);
        startActivity(intent);
    }

    /**
     * Opens the staff picker with JobType 1. The result comes back under request code 10001 in
     * onActivityResult.
     */
    private void choosePersonnel() {
        Intent intent = new Intent(this, OperatingPersonnelActivity.class);
        intent.putExtra("JobType", 1);
        startActivityForResult(intent, 10001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are dropped before any request code is checked, so data is
        // only read for RESULT_OK.
        if(resultCode != Activity.RESULT_OK){
            return;
        }
        // Request code 10001 pairs with choosePersonnel. Any other code is treated as a camera
        // result.
        if(requestCode == 10001){
            PdaEmployee employee = (PdaEmployee) data.getSerializableExtra("employee");
            String employeeName = employee.getName();
            String employeeCode = employee.getLoginMobile();
            boolean employeeExist = false;
            // A duplicate needs both name and mobile to match. The same name with a different
            // mobile counts as a new person and is added.
            for(PdaEmployee person : mPersonnelList){
                if(person.getName().equals(employeeName) && person.getLoginMobile().equals(employeeCode)){
                    employeeExist = true;
                    break;
                }
            }
            if(!employeeExist){
                mPersonnelList.add(employee);
                mPersonnelAdapter.notifyDataSetChanged();
            }else{
                ToastUtil.showToast(this, String.format("%s-%s已存在列表中", employeeCode, employeeName));
            }
        }else{
            // Camera results are routed by their photoType extra. A missing extra yields -1, which
            // matches no branch, so the result is ignored.
            int photoType = data.getIntExtra("photoType", -1);
            if(photoType == 0){// 车厢货物拍照
                mCargoCameraUtils.onActivityResult(requestCode, resultCode, data);
            }else if(photoType == 1){// 货物测温拍照
                mCargoTempCameraUtils.onActivityResult(requestCode, resultCode, data);
            }else if(photoType == 2){// 车厢测温拍照
                mCarBoxTempCameraUtils.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * 历史备份
     * @param dataList 计划列表
     */
    private void historyDispatch(List<DispatchInfoModel> dataList){
        for(DispatchInfoModel plan : dataList){
            DispatchInfoModel dbPlan = PdaDispatchTaskPlanDB.queryByDispatchInfoHistory(plan);
            if(dbPlan == null){
                plan.setTaskStatus(DispatchStatusEnum.UNLOADING.getValue());
                PdaDispatchTaskPlanDB.insertTaskPlan(plan);
            }else{

                PdaDispatchTaskPlanDB.updateTaskPlanStatus(plan, DispatchStatusEnum.UNLOADING.getValue(), mOrgCode);
                plan.setPhotoStatus(dbPlan.getPhotoStatus());
            }
        }
    }

}

/*
 * Collects what a real-load scan of one dispatch order needs before it starts: the dispatch passed
 * in under "planInfo", loading staff and a platform when isCenter is set, and pre-cooling
 * temperature and carriage photos when isUploadImage is set. Pressing execute checks these inputs
 * and then uploads the photos one at a time. For each photo it fetches a fresh token, sends the
 * file through HttpRepository, and moves the photo from mUploadFileSequence to mUploadFileList.
 * Once that queue is empty, it posts a single record holding the returned file names. If the post
 * succeeds, the local photos are deleted, the dispatch is saved to history and
 * RealLoadScanActivity opens with the same dispatch. Staff picked in OperatingPersonnelActivity
 * and photos from the camera flow both come back through onActivityResult.
 */
package com.valretro.pdaunity.activity.stowage.load;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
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
import com.valretro.pdaunity.activity.camera.TakePictureActivity;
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
import com.valretro.pdaunity.model.remote.PdaEmployee;
import com.valretro.pdaunity.model.req.UploadImageModel;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.BusinessType;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.FileUtils;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.ToastUtil;
import com.valretro.pdaunity.view.CustomDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RealLoadPersonnelPictureActivity extends BaseActivity implements View.OnClickListener {

    private TextView mPlanNoTv, mPlanLineTv, mCarNoTv, mDateTv, mPlatformNoTv;
    /**
     * Staff chosen for this load, shown in the personnel list and sent as "mobile-name" strings
     * when isCenter is set. Entries are added in onActivityResult and removed by index through the
     * confirm dialog.
     */
    private List<PdaEmployee> mPersonnelList;
    private RecyclerView mPersonnelRecyclerView, mPreCoolRecyclerView, mCarBoxRecyclerView;
    private OperatingPersonnelRecyclerViewAdapter mPersonnelAdapter;
    /**
     * The two CameraUtils instances are tagged with photo types 0 and 1. onActivityResult routes a
     * camera result by its "photoType" extra, so these tags must match whatever the camera flow
     * returns.
     */
    private CameraUtils mPreCoolCameraUtils;
    private CameraUtils mCarBoxCameraUtils;
    private DispatchInfoModel mDispatchInfo;
    /**
     * Queue of photos still waiting to upload. The head is always the photo being uploaded, and an
     * entry leaves the queue only after its upload succeeds.
     */
    private LinkedList<UploadImageModel> mUploadFileSequence;
    /**
     * Photos already uploaded, each holding its server file name in fileId. Together with
     * mUploadFileSequence, it lets a failed run resume where it stopped.
     */
    private LinkedList<UploadImageModel> mUploadFileList;
    private LinearLayout mPersonnelPicturePlatformLayout;
    private PopupWindow mPlatformPopupWindow;
    /**
     * Holds only the camera permission and is used by checkPermission with request code 1.
     */
    private String[] PERMISSIONS_STORAGE = {Manifest.permission.CAMERA};

    @Override
    protected int contentViewId() {
        return R.layout.activity_real_load_personnel_picture;
    }

    /**
     * Stops initialisation when no dispatch was passed. finish() in initParamData does not end the
     * current call, and every later init step reads mDispatchInfo.
     */
    @Override
    protected void afterView() {
        initParamData();
        if (mDispatchInfo == null) {
            return;
        }
        initView();
        initViewListener();
        initPersonnelRecyclerView();
        initPlatformPopuWindow();
    }

    private void initParamData() {
        Intent intent = getIntent();
        if (intent.hasExtra("planInfo")) {
            mDispatchInfo = (DispatchInfoModel) intent.getSerializableExtra("planInfo");
        }

        // Covers both a missing "planInfo" extra and a null value under it. A toast is shown and
        // the activity closes.
        if (mDispatchInfo == null) {
            ToastUtil.showToast(this, "没有选择需要操作的调度单信息");
            finish();
        }

        // The lists are created even on the failure path, so code that runs before the activity is
        // destroyed finds them non-null.
        mPersonnelList = new ArrayList<>();
        mUploadFileSequence = new LinkedList<>();
        mUploadFileList = new LinkedList<>();
    }

    private void initView() {
        super.customTitle(0, 8, "", getString(R.string.real_load_scan));

        mPlanNoTv = findViewById(R.id.activity_real_load_personnel_picture_plan_no_tv);
        mPlanLineTv = findViewById(R.id.activity_real_load_personnel_picture_plan_line_tv);
        mCarNoTv = findViewById(R.id.activity_real_load_personnel_picture_car_no_tv);
        mDateTv = findViewById(R.id.activity_real_load_personnel_picture_plan_date_tv);
        mPlatformNoTv = findViewById(R.id.activity_real_load_personnel_picture_platform_no_tv);

        mPersonnelRecyclerView = findViewById(R.id.activity_real_load_personnel_picture_recycler_view);
        mPreCoolRecyclerView = findViewById(R.id.activity_real_load_personnel_picture_car_preCool_photo_recycler);
        mCarBoxRecyclerView = findViewById(R.id.activity_real_load_personnel_picture_car_box_photo_recycler);
        mPersonnelPicturePlatformLayout = findViewById(R.id.activity_real_load_personnel_picture_platform_layout);

        mPlanNoTv.setText(mDispatchInfo.getDispatchNo());
        mPlanLineTv.setText(mDispatchInfo.getLineName());
        mCarNoTv.setText(mDispatchInfo.getLicensePlate());
        mDateTv.setText(mDispatchInfo.getPlanStartTime());
        // Each photo section gets its own CameraUtils bound to its own RecyclerView, so the
        // pre-cool and carriage photo paths are kept apart.
        mPreCoolCameraUtils = new CameraUtils(this, mPreCoolRecyclerView, 3);
        mPreCoolCameraUtils.setPhotoType(0);
        mPreCoolCameraUtils.startCamera();
        mCarBoxCameraUtils = new CameraUtils(this, mCarBoxRecyclerView, 3);
        mCarBoxCameraUtils.setPhotoType(1);
        mCarBoxCameraUtils.startCamera();

        // The platform row is only shown for the isCenter case, matching the platform and staff
        // checks that uploadData applies only in that case.
        if (isCenter) {
            mPersonnelPicturePlatformLayout.setVisibility(View.VISIBLE);
        } else {
            mPersonnelPicturePlatformLayout.setVisibility(View.GONE);
        }
    }

    private void initViewListener() {
        mBackIV.setOnClickListener(this);

        findViewById(R.id.activity_real_load_personnel_picture_add_personnel_tv).setOnClickListener(this);
        mPlatformNoTv.setOnClickListener(this);
        findViewById(R.id.activity_real_load_personnel_picture_plan_execute_btn).setOnClickListener(this);
    }

    private void initPersonnelRecyclerView() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mPersonnelRecyclerView.setLayoutManager(manager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        Drawable drawable = getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_4);
        dividerItemDecoration.setDrawable(drawable);
        mPersonnelRecyclerView.addItemDecoration(dividerItemDecoration);

        // Delete buttons are shown. Tapping an item does not delete it directly but opens a
        // confirm dialog whose answer arrives in dialogOnclick with flag 11.
        mPersonnelAdapter = new OperatingPersonnelRecyclerViewAdapter();
        mPersonnelAdapter.setShowDel(true);
        mPersonnelRecyclerView.setAdapter(mPersonnelAdapter);
        mPersonnelAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position, View view) {
                // The position is passed as the dialog payload so that dialogOnclick can remove
                // the same entry after the user confirms.
                PdaEmployee pdaEmployee = mPersonnelList.get(position);
                String dialogMessage = String.format("确认要删除%s_%s装卸员工？", pdaEmployee.getLoginMobile(),
                        pdaEmployee.getName());
                CustomDialog.showDialogDiyTwoMessage(dialogMessage, getResources().getString(R.string.confirm),
                        getResources().getString(R.string.cancel), RealLoadPersonnelPictureActivity.this,
                        11, position);
            }

            @Override
            public void onItemLongClick(int position) {

            }
        });
        // Binds the adapter to the same list instance. Later adds and removes only need
        // notifyDataSetChanged, with no further refreshData call.
        mPersonnelAdapter.refreshData(mPersonnelList);
    }

    private void initPlatformPopuWindow() {
        List<String> platformList = new ArrayList<>();
        // Builds the platform choices from the local table, filtered by type code "1", and keeps
        // only each platform's balcony number for display. An empty result gives an empty popup
        // list.
        List<PdaPlatform> pdaPlatformList = PdaPlatformDB.queryByTypeCode("1");
        for (PdaPlatform pdaPlatform : pdaPlatformList) {
            platformList.add(pdaPlatform.getBalconyNo());
        }

        View view = getLayoutInflater().inflate(R.layout.popup_window_layout, null, false);
        RecyclerView listView = view.findViewById(R.id.popup_window_layout_list_view);
        // The popup is focusable and dismisses on outside touch, so the user can close it without
        // choosing anything.
        mPlatformPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPlatformPopupWindow.setOutsideTouchable(true);
        mPlatformPopupWindow.setTouchable(true);
        mPlatformPopupWindow.setAnimationStyle(R.style.ipopwindow_anim_style);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(manager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        Drawable drawable = getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2);
        dividerItemDecoration.setDrawable(drawable);
        listView.addItemDecoration(dividerItemDecoration);

        PopupWindowRecyclerAdapter adapter = new PopupWindowRecyclerAdapter();
        listView.setAdapter(adapter);
        adapter.setRefreshDataList(platformList);
        adapter.setClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position, View view) {
                // The chosen balcony number is kept only as the text of mPlatformNoTv. uploadData
                // and uploadDispatchPersonnelPicture read it back from there.
                mPlatformNoTv.setText(platformList.get(position));
                hideScanTypePopupWindow();
            }

            @Override
            public void onItemLongClick(int position) {

            }
        });
    }

    private void showPlatformPopupWindow() {
        if (mPlatformPopupWindow != null) {
            // The null check covers onClick being reached before initPlatformPopuWindow has run.
            mPlatformPopupWindow.update();
            mPlatformPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    private void hideScanTypePopupWindow() {
        if (mPlatformPopupWindow != null) {
            mPlatformPopupWindow.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back_iv://返回
                finish();
                break;
            case R.id.activity_real_load_personnel_picture_add_personnel_tv:
                choosePersonnel();
                break;
            case R.id.activity_real_load_personnel_picture_platform_no_tv:
                showPlatformPopupWindow();
                break;
            case R.id.activity_real_load_personnel_picture_plan_execute_btn:
                uploadData();
                break;
            default:
                break;
        }
    }

    @Override
    public void dialogOnclick(int flag, Object obj) {
        super.dialogOnclick(flag, obj);

        switch (flag) {
            case 11://删除装卸员工
                // Unboxing to a primitive int makes remove() delete by index rather than look up
                // an equal object.
                int position = (int) obj;
                mPersonnelList.remove(position);
                mPersonnelAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * 预冷测温、车厢照片上传
     */
    private void uploadData() {
        // For isCenter, a platform and at least one staff member are required. The chosen platform
        // is also written onto mDispatchInfo so it travels to RealLoadScanActivity.
        if (isCenter) {
            String platform = mPlatformNoTv.getText().toString();
            if (TextUtils.isEmpty(platform)) {
                ToastUtil.showToast(this, "请选择月台信息");
                return;
            }

            if (mPersonnelList.size() == 0) {
                ToastUtil.showToast(this, "请选择装卸员工信息");
                return;
            }

            mDispatchInfo.setBalconyNo(platform);
        }

        // When photo upload is required, both sections must contain at least one photo before the
        // upload queue is built.
        if (isUploadImage) {
            List<String> carPreCooList = mPreCoolCameraUtils.getImgPaths();
            if (carPreCooList.size() == 0) {
                ToastUtil.showToast(this, "请上传车厢预冷测温照片");
                return;
            }

            List<String> carBoxList = mCarBoxCameraUtils.getImgPaths();
            if (carBoxList.size() == 0) {
                ToastUtil.showToast(this, "请上传车厢照片");
                return;
            }

            // The queue is rebuilt only when both lists are empty, which happens on the first run.
            // After a failed upload, the remaining entries stay queued, so pressing execute again
            // resumes instead of resending files. For example, with two pre-cool photos and one
            // carriage photo, the queue holds 3. If the second upload fails, the next press starts
            // from the second photo, with one photo already in mUploadFileList.
            if (mUploadFileSequence.size() == 0 && mUploadFileList.size() == 0) {
                for (String path : carPreCooList) {
                    UploadImageModel uploadImage = new UploadImageModel();
                    uploadImage.setFilePath(path);
                    // File type "1" marks a pre-cooling temperature photo and "2" marks a carriage
                    // photo. uploadDispatchPersonnelPicture sorts the returned file ids into its
                    // two lists by these codes.
                    uploadImage.setFileType("1");
                    mUploadFileSequence.add(uploadImage);
                }

                for (String path : carBoxList) {
                    UploadImageModel uploadImage = new UploadImageModel();
                    uploadImage.setFilePath(path);
                    mUploadFileSequence.add(uploadImage);
                    // Setting the type after the add still takes effect, because the queue holds a
                    // reference to this same object.
                    uploadImage.setFileType("2");
                }
            }
        }

        // A non-empty queue starts the token-then-upload chain with the head photo. Otherwise the
        // record is posted at once, which happens when photos are not required or were all
        // uploaded earlier.
        if (mUploadFileSequence.size() > 0) {
            showProgressDialog("图片上传");
            UploadImageModel imageUpload = mUploadFileSequence.getFirst();
            getImageToken(imageUpload);
        } else {
            uploadDispatchPersonnelPicture();
        }
    }

    /**
     * Fetches a fresh upload token for one photo and, if that succeeds, hands it to
     * uploadImageFile. A failure at any point hides the progress dialog and leaves the queue
     * unchanged, so a retry starts with the same photo.
     */
    private void getImageToken(final UploadImageModel imageUpload) {
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.getUploadImageToken, "", new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException businessException) {
                soundToastError(businessException.getErrMsg());
                hideProgressDialog();
            }

            @Override
            public void onResponse(String json) {
                try {
                    ResponseBaseEntity responseBaseEntity = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm")
                            .create().fromJson(json, new TypeToken<ResponseBaseEntity<String>>() {
                            }.getType());

                    // The token is the string result of the response. An unsuccessful response
                    // shows the server message, or the raw JSON when the message is null or empty.
                    if (responseBaseEntity.isSuccess()) {
                        String token = (String) responseBaseEntity.getResult();
                        uploadImageFile(imageUpload, token);
                    } else {
                        hideProgressDialog();
                        String errorMsg = responseBaseEntity.getMsg();
                        if (errorMsg == null || errorMsg.length() == 0) {
                            errorMsg = json;
                        }

                        //提示错误信息
                        soundToastError(errorMsg);
                    }
                } catch (Exception e) {
                    Log.e(String.format("RealLoadPersonnelPictureActivity 获取token数据上传，数据解析失败:%s", e.getMessage()));
                    hideProgressDialog();
                    soundToastError("图片上传失败");
                }
            }
        });
    }

    private void uploadImageFile(final UploadImageModel imageUpload, String token) {
        String appId = getString(R.string.appId);
        // URL_TYPE 0 selects the test environment with the appId string. Any other value selects
        // production and switches to release_appId.
        if (Common.URL_TYPE == 0) {
            HttpRepository.bindEnvironment(HttpRepository.Environment.TEST);
        } else {
            HttpRepository.bindEnvironment(HttpRepository.Environment.PRODUCTION);
            appId = getString(R.string.release_appId);
        }

        UploadRequest uploadRequest = new UploadRequest(new File(imageUpload.getFilePath()), token);
        // Asks the file service to return the stored file name. onSuccess keeps that name as the
        // photo's fileId.
        uploadRequest.returnServerFileName = true;
        HttpRepository.getInstance().uploadFile(token, appId, uploadRequest, new FileUploadCallback<GenericResponse<UploadResult>>() {
            @Override
            public void onSuccess(GenericResponse<UploadResult> result) {
                // The photo leaves the queue only after its upload succeeds. It then joins the
                // finished list, so the next head of the queue is the next pending photo.
                mUploadFileSequence.remove(imageUpload);
                imageUpload.setFileId(result.result.fileName);
                mUploadFileList.add(imageUpload);

                // Each success fetches a new token for the next photo, making the uploads strictly
                // sequential. After the last one the record post starts.
                if (mUploadFileSequence.size() > 0) {
                    //继续上传图片
                    getImageToken(mUploadFileSequence.getFirst());
                } else {
                    hideProgressDialog();
                    uploadDispatchPersonnelPicture();
                }
            }

            @Override
            public void onProgressChange(long done, long total) {

            }

            // On failure the photo stays at the head of the queue, and only the dialog is hidden,
            // so pressing execute again retries it.
            @Override
            public void onFailure(Throwable error) {
                Log.e(error.toString() + ExceptionMessageUtils.errorTrackSpace((Exception) error));
                ToastUtil.showToast(RealLoadPersonnelPictureActivity.this, "图片上传失败");
                hideProgressDialog();
            }
        });
    }

    /**
     * Builds the record from the dispatch number, the inherited node, device and login values, and
     * the file ids from mUploadFileList. Platform and staff are added only for isCenter.
     */
    private void uploadDispatchPersonnelPicture() {
        showProgressDialog(getString(R.string.upload_data_title));
        String url = Common.uploadPdaUploadFile;
        DispatchFileUpload dispatchFileUpload = new DispatchFileUpload();
        dispatchFileUpload.setDispatchNo(mDispatchInfo.getDispatchNo());
        dispatchFileUpload.setOperateNodeCode(mOrgCode);
        dispatchFileUpload.setBusinessType(BusinessType.REAL_LOAD_SCAN);
        dispatchFileUpload.setScanEquipmentNo(mMobileSN);
        dispatchFileUpload.setScanMan(mLoginName);
        dispatchFileUpload.setScanManMobile(mLoginCode);

        if (isCenter) {
            dispatchFileUpload.setPlatform(mPlatformNoTv.getText().toString());
            List<String> nameMobileList = getPersonnelNameCodeList(mPersonnelList);
            dispatchFileUpload.setOperateManList(nameMobileList);
        }

        List<String> carrPrecoldTempUrlList = new ArrayList<>();
        List<String> emptyCarrUrlList = new ArrayList<>();
        // Sorts each uploaded photo's server file name into the pre-cooling list or the carriage
        // list by its type code. Any other type code is skipped.
        for (UploadImageModel uploadFile : mUploadFileList) {
            if ("1".equals(uploadFile.getFileType())) {
                carrPrecoldTempUrlList.add(uploadFile.getFileId());
            }
            if ("2".equals(uploadFile.getFileType())) {
                emptyCarrUrlList.add(uploadFile.getFileId());
            }
        }
        dispatchFileUpload.setCarrPrecoldTempUrlList(carrPrecoldTempUrlList);
        dispatchFileUpload.setEmptyCarrUrlList(emptyCarrUrlList);
        String json = JsonUtils.toJson(dispatchFileUpload);
        OkHttpUtils.getInstance().doPostZtoForJson(this, url, json, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException businessException) {
                soundToastError(businessException.getErrMsg());
                hideProgressDialog();
            }

            @Override
            public void onResponse(String json) {
                try {
                    ResponseBaseEntity responseBaseEntity = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm")
                            .create().fromJson(json, new TypeToken<ResponseBaseEntity<String>>() {
                            }.getType());

                    // Only a successful response moves on to the scan screen. The finally block
                    // hides the progress dialog in every outcome, including a parse error.
                    if (responseBaseEntity.isSuccess()) {
                        startRealLoadScan();
                    } else {
                        String errorMsg = responseBaseEntity.getMsg();
                        if (errorMsg == null || errorMsg.length() == 0) {
                            errorMsg = json;
                        }

                        //提示错误信息
                        soundToastError(errorMsg);
                    }
                } catch (Exception e) {
                    Log.e(String.format("RealLoadPersonnelPictureActivity  数据上传，数据解析失败:%s", e.getMessage()));
                } finally {
                    hideProgressDialog();
                }
            }
        });
    }

    /**
     * Formats each staff member as "mobile-name". For example, mobile M and name N become "M-N".
     */
    private List<String> getPersonnelNameCodeList(List<PdaEmployee> pdaEmployeeList) {
        List<String> nameMobileList = new ArrayList<>();
        for (PdaEmployee pdaEmployee : pdaEmployeeList) {
            nameMobileList.add(String.format("%s-%s", pdaEmployee.getLoginMobile(), pdaEmployee.getName()));
        }

        return nameMobileList;
    }

    /**
     * Runs only after the server has accepted the record, so the local photo files are no longer
     * needed and are deleted here.
     */
    private void startRealLoadScan() {
        //清除不需要的文件
        List<String> carBoxList = mCarBoxCameraUtils.getImgPaths();
        for (String path : carBoxList) {
            FileUtils.deleteFile(path);
        }
        List<String> carPreCooList = mPreCoolCameraUtils.getImgPaths();
        for (String path : carPreCooList) {
            FileUtils.deleteFile(path);
        }

        //保存历史计划单
        historyDispatch(mDispatchInfo);

        Intent intent = new Intent(RealLoadPersonnelPictureActivity.this, RealLoadScanActivity.class);
        intent.putExtra("planInfo", mDispatchInfo);
        startActivity(intent);
        finish();
    }

    private void choosePersonnel() {
        Intent intent = new Intent(this, OperatingPersonnelActivity.class);
        // Request code 10001 is how onActivityResult tells a staff pick apart from a camera
        // result.
        intent.putExtra("JobType", 1);
        startActivityForResult(intent, 10001);
    }

    /**
     * Without the camera permission, this only asks for it and does not open the camera. With it,
     * TakePictureActivity opens with photos stored in a folder derived from the dispatch number,
     * and the caller's request code is passed through.
     */
    public void checkPermission(int requestCode) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, 1);
        } else {
            Intent intent = new Intent(this, TakePictureActivity.class);
            intent.putExtra("light", false);
            intent.putExtra("maxPhoto", 3);
            intent.putExtra("folderPath", FileUtils.getPath(this, mDispatchInfo.getDispatchNo()));
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 添加员工或拍照返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any cancelled or failed result is ignored, so the lists and photos stay as they were.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == 10001) {
            PdaEmployee employee = (PdaEmployee) data.getSerializableExtra("employee");
            String employeeName = employee.getName();
            String employeeMobile = employee.getLoginMobile();
            boolean isExit = false;
            // A staff member counts as a duplicate only when both name and mobile match an
            // existing entry. A duplicate is reported in a toast instead of being added.
            for (PdaEmployee existEmployee : mPersonnelList) {
                if (existEmployee.getName().equals(employeeName) &&
                        existEmployee.getLoginMobile().equals(employeeMobile)) {
                    isExit = true;
                    break;
                }
            }

            if (!isExit) {
                mPersonnelList.add(employee);
                mPersonnelAdapter.notifyDataSetChanged();
            } else {
                ToastUtil.showToast(this, String.format("%s-%s已存在列表中", employeeMobile, employeeName));
            }
        } else {
            // A camera result goes to the CameraUtils whose photo type matches the "photoType"
            // extra. A missing extra gives -1 and the result is dropped.
            int type = data.getIntExtra("photoType", -1);
            if (type == 0) {
                mPreCoolCameraUtils.onActivityResult(requestCode, resultCode, data);
            } else if (type == 1) {
                mCarBoxCameraUtils.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Inserts the dispatch into the task-plan history when it is not already there. Otherwise it
     * keeps the existing record and copies its photo status onto the in-memory dispatch.
     */
    private void historyDispatch(DispatchInfoModel dispatchInfo) {
        DispatchInfoModel existItem = PdaDispatchTaskPlanDB.queryByDispatchInfoHistory(dispatchInfo);
        if (existItem == null) {
            PdaDispatchTaskPlanDB.insertTaskPlan(dispatchInfo);
        } else {
            dispatchInfo.setPhotoStatus(existItem.getPhotoStatus());
        }
    }
}

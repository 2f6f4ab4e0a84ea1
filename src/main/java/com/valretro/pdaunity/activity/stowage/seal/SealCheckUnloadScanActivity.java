/*
 * Lets the user scan or type seal numbers when a vehicle is unloaded, checks them against the
 * seals recorded on the dispatch plans passed in the intent, takes photos and submits a seal-check
 * record. initParam builds the expected seal list from the "planInfo" extra. onScan validates each
 * entry and marks it NORMAL if expected or LOSE otherwise; the user can reclassify or delete
 * entries through the adapter. On submit, uploadCheck applies the remark and photo rules, uploads
 * photos one at a time (a token first, then the file), and uploadSeal posts the record with the
 * returned file ids. The inherited isScan flag is cleared at the start of each interaction and set
 * again when it ends, and after a successful upload a dialog leads either to the personnel photo
 * screen or back to the menu.
 */
package com.valretro.pdaunity.activity.stowage.seal;

import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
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
import com.valretro.pdaunity.activity.camera.CameraUtils;
import com.valretro.pdaunity.activity.menu.MenuFragmentActivity;
import com.valretro.pdaunity.activity.menu.OnItemClickListener;
import com.valretro.pdaunity.activity.stowage.seal.adapter.SealCheckUnloadAdatper;
import com.valretro.pdaunity.activity.stowage.unload.RealUnloadPersonnelPictureActivity;
import com.valretro.pdaunity.asynctask.OfflineDispatchPlanDownloadTask;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.center.DispatchInfoModel;
import com.valretro.pdaunity.model.center.SealCheckFileUpload;
import com.valretro.pdaunity.model.center.SealCheckModel;
import com.valretro.pdaunity.model.enums.SealCheck;
import com.valretro.pdaunity.model.req.UploadImageModel;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.FileUtils;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.dispatch.DispatchUtils;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.ToastUtil;
import com.valretro.pdaunity.view.CustomCargoDialog;
import com.valretro.pdaunity.view.CustomDialog;
import com.valretro.pdaunity.view.EnlargedRecyclerView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class SealCheckUnloadScanActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Manual seal-number input; its text goes through the same onScan checks as a scanned code
     * when the manual button is pressed.
     */
    EditText mUnloadScanSealEt;
    RecyclerView mScanPhotoRecycler;
    //封签recycle view
    EnlargedRecyclerView mSealBarCodeRecycler;
    //备注 Et
    EditText mRemarkEt;

    /**
     * Built over the mScanSealList instance itself, so additions, removals and result changes
     * appear after notifyDataSetChanged.
     */
    private SealCheckUnloadAdatper mSealCheckAdapter;
    //派车单
    private List<DispatchInfoModel> mDispatchInfoList;
    //发货点出现的封签列表
    private List<String> mSealList;
    //验货车扫描的封签列表
    private List<SealCheckModel> mScanSealList = null;
    //验货车扫描的封签列表
    private Set<String> mScanSealSet = null;
    //拍照参数
    private CameraUtils mCameraUtils;

    //正常异常选择弹框
    private CustomCargoDialog mSealCheckReasonDialog = null;

    //删除封签弹框的请求码
    private int mDeleteSealCodeRequest = 1001;
    //弹框跳转到上一级页面的请求码
    private int mBackFinishCodeRequest = 1002;
    //弹框跳转到下一级页面的请求码
    private int mNextFinishCodeRequest = 1003;

    /**
     * True when at least one plan has a source other than "4"; uploadCheck then also requires at
     * least one scanned seal.
     */
    private boolean isCheckSeal = false;

    /**
     * Order matters: initParam creates mScanSealList before initView hands it to the adapter.
     */
    @Override
    protected void afterView() {
        initParam();
        initView();
        initViewListener();
    }

    @Override
    protected int contentViewId() {
        return R.layout.activity_seal_check_unload_scan;
    }

    /**
     * Merges the seal numbers of all plans into mSealList without duplicates, keeping first-seen
     * order; e.g. plans with [A,B] and [B,C] give [A,B,C].
     */
    private void initParam() {
        Intent intent = getIntent();
        if (intent.hasExtra("planInfo")) {
            mDispatchInfoList = (List<DispatchInfoModel>) intent.getSerializableExtra("planInfo");

            mSealList = new ArrayList<>();
            for (DispatchInfoModel dispatchInfoModel : mDispatchInfoList) {
                List<String> sealNoList = dispatchInfoModel.getSealNoList();
                // Checked before the empty-list skip, so a plan without seals can still set the
                // flag.
                if(!"4".equals(dispatchInfoModel.getSource())){
                    isCheckSeal=true;
                }
                if(sealNoList == null || sealNoList.isEmpty()){
                    continue;
                }
                for(String sealNo:sealNoList){
                    if(!mSealList.contains(sealNo)){
                        mSealList.add(sealNo);
                    }
                }
            }

            // These four collections are created only when the planInfo extra is present.
            mScanSealList = new ArrayList<>();
            mScanSealSet = new HashSet<>();
            mUploadFileList = new LinkedList<>();
            mUploadFileSequence = new LinkedList<>();
        }
    }

    private void initView() {
        customTitle(0, View.GONE, "", getString(R.string.seal_check_scan));

        mUnloadScanSealEt = findViewById(R.id.activity_seal_check_unload_scan_seal_no_et);
        mScanPhotoRecycler = findViewById(R.id.activity_seal_check_unload_scan_photo_recycler);
        mSealBarCodeRecycler = findViewById(R.id.activity_seal_check_unload_scan_recycler_view);
        mRemarkEt = findViewById(R.id.activity_seal_check_unload_scan_remark);

        //设置照片参数
        mCameraUtils = new CameraUtils(this, mScanPhotoRecycler, 3);
        // Type 1 matches the photoType extra that onActivityResult requires before forwarding a
        // camera result.
        mCameraUtils.setPhotoType(1);
        mCameraUtils.startCamera();

        //初始化rcv
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mSealBarCodeRecycler.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getDrawable(R.drawable.recycler_divider_item_decoration_transparency_4));
        mSealBarCodeRecycler.addItemDecoration(dividerItemDecoration);
        // The adapter and the scan logic share one list, so onScan and the delete handler change
        // what is shown directly.
        mSealCheckAdapter = new SealCheckUnloadAdatper(mScanSealList);
        mSealBarCodeRecycler.setAdapter(mSealCheckAdapter);

        mSealCheckAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position, View view) {
                if (view.getId() == R.id.activity_seal_check_unload_item_check_reason_tv) {
                    SealCheckModel sealCheckModel = mSealCheckAdapter.getItem(position);
                    // Entries with result value 2 cannot be reclassified; any other entry opens
                    // the normal/worn choice.
                    if (sealCheckModel.getResultEnum().getValue() == 2) {
                        ToastUtil.showToast(SealCheckUnloadScanActivity.this, "此封签为遗失类型，不可修改");
                    } else {
                        //正常异常选择
                        createSealCheckReasonDialog(sealCheckModel);
                    }
                } else if (view.getId() == R.id.activity_seal_check_unload_item_delete_iv) {
                    //删除操作
                    isScan = false;
                    // isScan stays false until the delete dialog resolves; the model is passed as
                    // dialog data so the confirm handler knows which entry to remove.
                    SealCheckModel sealCheckModel = mSealCheckAdapter.getItem(position);
                    String dialogMsg = String.format("是否需要删除 %s 封签号", sealCheckModel.getSealNo());
                    String dialogBtContinueTxt = getString(R.string.confirm);
                    String dialogBtExitTxt = getString(R.string.cancel);
                    CustomDialog.showDialogDiyTwoMessage(dialogMsg, dialogBtContinueTxt, dialogBtExitTxt, SealCheckUnloadScanActivity.this, mDeleteSealCodeRequest, sealCheckModel);
                }
            }

            @Override
            public void onItemLongClick(int position) {

            }
        });
    }

    /**
     * 绑定监听事件
     */
    private void initViewListener() {

        // The back icon is routed through onClick to backFinish, which asks for confirmation when
        // photos exist.
        mBackIV.setOnClickListener(this);
        findViewById(R.id.activity_seal_check_unload_scan_seal_no_btn).setOnClickListener(this);
        findViewById(R.id.activity_seal_check_unload_scan_execute_btn).setOnClickListener(this);

    }

    /**
     * 处理DialogOnclick
     *
     * @param dialogId 弹窗参数
     */
    @Override
    public void dialogOnclick(int dialogId) {
        // Confirming the back dialog closes the screen; confirming the post-upload dialog deletes
        // the local photos and continues to the unload personnel photo screen.
        if (dialogId == mBackFinishCodeRequest) {
            finish();
        } else if (dialogId == mNextFinishCodeRequest) {
            //删除多余的照片， 去下一级页面
            Iterator iterator = mCameraUtils.getImgPaths().iterator();
            // The photos are already uploaded at this point, so the local files are removed.
            while (iterator.hasNext()) {
                FileUtils.deleteFile((String) iterator.next());
            }
            //跳转卸车人员拍照页面
            Intent intent = new Intent(this, RealUnloadPersonnelPictureActivity.class);
            // The same plan list received in the intent is passed on under the same key.
            intent.putExtra("planInfo", (Serializable) mDispatchInfoList);
            startActivity(intent);
            this.finish();
        }
    }

    @Override
    public void dialogCancel(int dialogId) {
        // Cancelling the back dialog only re-enables scanning; cancelling the post-upload dialog
        // deletes the photos and returns to the menu instead.
        if (dialogId == mBackFinishCodeRequest) {
            isScan = true;
        } else if (dialogId == mNextFinishCodeRequest) {
            //删除多余的照片，进入主页
            Iterator iterator = mCameraUtils.getImgPaths().iterator();
            while (iterator.hasNext()) {
                FileUtils.deleteFile((String) iterator.next());
            }

            Intent intent = new Intent(this, MenuFragmentActivity.class);
            // CLEAR_TOP removes activities stacked above an existing menu instance, so the menu is
            // not opened twice.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            this.finish();
        }
    }

    @Override
    public void dialogCancel(int dialogId, Object data) {
        super.dialogCancel(dialogId, data);
        // Cancelling a delete leaves the list untouched and only re-enables scanning.
        if (mDeleteSealCodeRequest == dialogId) {
            isScan = true;
        }
    }

    @Override
    public void dialogOnclick(int dialogId, Object data) {
        if (mDeleteSealCodeRequest == dialogId) {
            SealCheckModel model = (SealCheckModel) data;
            // Removing from both the list and the set lets the same seal be scanned again later.
            mScanSealList.remove(model);
            mScanSealSet.remove(model.getSealNo());
            mSealCheckAdapter.notifyDataSetChanged();
            isScan = true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Manual entry uses the same validation path as a hardware scan.
            case R.id.activity_seal_check_unload_scan_seal_no_btn:
                //手动输入的封签号扫描
                onScan(mUnloadScanSealEt.getText().toString());
                break;
            //上一步
            case R.id.top_back_iv:
                backFinish();
                break;
            //下一步
            case R.id.activity_seal_check_unload_scan_execute_btn:
                uploadCheck();
                break;
        }
    }

    @Override
    protected void onScan(String sealCheck) {
        super.onScan(sealCheck);
        //校验封签号格式
        isScan = false;
        if (!RegexTool.isSeal(sealCheck)) {
            soundToastError("请扫描或输入正确的封签信息");
            isScan = true;
            return;
        }

        //封签号是否已经扫描
        if (mScanSealSet.contains(sealCheck)) {
            // mScanSealSet mirrors the seal numbers in mScanSealList, giving a quick duplicate
            // lookup.
            soundToastError("此封签已扫描");
            isScan = true;
            return;
        }

        //逻辑只处理4个封签，多于对此进行提示
        if(mScanSealList.size()>3){
            // size > 3 means four entries already exist, so a fifth new valid seal is rejected
            // here.
            soundToastError("最多扫描四个封签号");
            isScan = true;
            return;
        }

        ToastUtil.soundSuccess();
        // The seal is recorded in the set only after all checks pass, so a rejected entry can be
        // retried.
        mScanSealSet.add(sealCheck);

        SealCheckModel sealCheckModel = new SealCheckModel();
        sealCheckModel.setSealNo(sealCheck);

        //校验封签
        if (mSealList != null && mSealList.contains(sealCheck)) {
            sealCheckModel.setResultEnum(SealCheck.NORMAL);
        } else {
            sealCheckModel.setResultEnum(SealCheck.LOSE);
        }
        mScanSealList.add(sealCheckModel);
        mSealCheckAdapter.notifyDataSetChanged();
        isScan = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed camera results are ignored.
        if (resultCode != RESULT_OK) {
            return;
        }

        // Only results tagged with photo type 1 are handed to CameraUtils.
        if (data.getIntExtra("photoType", -1) == 1) {
            mCameraUtils.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 创建解决方式弹框
     */
    private void createSealCheckReasonDialog(SealCheckModel sealCheck) {
        isScan = false;
        // Builds a two-button dialog that changes the result of the given entry; it is 90% of the
        // screen width, e.g. 972 px on a 1080 px screen.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_check_unload_scan_seal_reason, null, false);
        TextView dialogNormalBt = view.findViewById(R.id.dialog_check_unload_scan_seal_reason_normal_tv);
        TextView dialogWornBt = view.findViewById(R.id.dialog_check_unload_scan_seal_reason_worn_tv);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mSealCheckReasonDialog = new CustomCargoDialog(this, (int) (dm.widthPixels * 0.9), -2, view, R.style.DialogTheme, 1);
        // The dialog cannot be cancelled, so the user must pick one of the two buttons, and each
        // of them restores isScan.
        mSealCheckReasonDialog.setCancelable(false);
        mSealCheckReasonDialog.show();

        dialogNormalBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changes the model inside mScanSealList in place, so the new result is sent by
                // uploadSeal.
                sealCheck.setResultEnum(SealCheck.NORMAL);

                mSealCheckAdapter.notifyDataSetChanged();
                mSealCheckReasonDialog.dismiss();
                isScan = true;
            }
        });

        dialogWornBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sealCheck.setResultEnum(SealCheck.WORN);

                mSealCheckAdapter.notifyDataSetChanged();
                mSealCheckReasonDialog.dismiss();
                isScan = true;
            }
        });
    }

    /**
     * 上传封签核对
     */
    private void uploadCheck() {
        // Three rule sets: plans with seals and isCheckSeal need at least one scan plus a remark
        // if any entry has value 2; plans with seals all from source "4" need only that remark
        // rule; no expected seals always needs a remark.
        boolean isNeedRemark = false;
        isScan = false;
        String remark = mRemarkEt.getText().toString().trim();
        // Example: expected [A], scanned A and X with X at value 2 and an empty remark, so the
        // remark check below stops the upload.
        if(mSealList != null && mSealList.size() > 0 && isCheckSeal){
            if(mScanSealList.size() == 0){
                ToastUtil.showToast(this, "请扫描或输入封签号");
                isScan = true;
                return;
            }

            for(SealCheckModel model : mScanSealList){
                if(model.getResultEnum().getValue() == 2){
                    isNeedRemark = true;
                    break;
                }
            }

            if(isNeedRemark && remark.length() == 0){
                ToastUtil.showToast(this, "请输入备注信息");
                isScan = true;
                return;
            }
        }else if(mSealList != null && mSealList.size() > 0){
            for(SealCheckModel model : mScanSealList){
                if(model.getResultEnum().getValue() == 2){
                    isNeedRemark = true;
                    break;
                }
            }
            if(isNeedRemark && TextUtils.isEmpty(remark)){
                ToastUtil.showToast(this, "请输入备注信息");
                isScan = true;
                return;
            }
        }else {
            if(TextUtils.isEmpty(remark)){
                ToastUtil.showToast(this, "请输入备注信息");
                isScan = true;
                return;
            }
        }
        // When the inherited isUploadImage flag is set, at least one photo is required.
        if (isUploadImage) {
            List<String> paths = mCameraUtils.getImgPaths();
            if (paths.size() == 0) {
                ToastUtil.showToast(this, "请拍摄封签照片信息");
                isScan = true;
                return;
            }

            //需要上传的照片，排队依次上传
            if (mUploadFileSequence.size() == 0 && mUploadFileList.size() == 0) {
                for (String path : paths) {
                    UploadImageModel model = new UploadImageModel();
                    model.setFilePath(path);
                    mUploadFileSequence.add(model);
                }
            }
        }
        // Pending photos start the token/upload chain, which calls uploadSeal at its end; with
        // nothing pending the record is posted directly.
        if (mUploadFileSequence.size() > 0) {
            //先上传图片，获取token后上传
            showProgressDialog("图片上传");
            getImageToken(mUploadFileSequence.getFirst());
        } else {
            //直接上传封签
            uploadSeal();
        }
    }

    /**
     * mUploadFileList holds photos already uploaded, with their server file ids;
     * mUploadFileSequence holds photos still pending, in upload order.
     */
    private LinkedList<UploadImageModel> mUploadFileList;
    private LinkedList<UploadImageModel> mUploadFileSequence;

    /**
     * 获取分离出来的图片上传token信息
     */
    private void getImageToken(final UploadImageModel imageUpload) {
        // Requests a fresh upload token with an empty body for each image before uploading it.
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.getUploadImageToken, "", new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException businessException) {
                soundToastError(businessException.getErrMsg());
                hideProgressDialog();
            }

            @Override
            public void onResponse(String responseBody) {
                try {
                    ResponseBaseEntity<String> responseBaseEntity = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create().fromJson(responseBody, new TypeToken<ResponseBaseEntity<String>>() {
                    }.getType());
                    if (responseBaseEntity.isSuccess()) {
                        String token = responseBaseEntity.getResult();

                        // The progress dialog stays open across the chain; it is hidden on failure
                        // or after the last image.
                        uploadImageFile(imageUpload, token);
                    } else {
                        hideProgressDialog();
                        String errMsg = responseBaseEntity.getMsg();
                        // Falls back to the raw response body when the server message is null or
                        // empty.
                        errMsg = errMsg == null || errMsg.length() == 0 ? responseBody : errMsg;
                        soundToastError(errMsg);
                    }
                } catch (Exception e) {
                    Log.e(String.format("RealUnloadPersonnelPictureActivity 获取token数据上传，数据解析失败:%s", e.getMessage()));
                    hideProgressDialog();
                    isScan = true;
                    ToastUtil.showToast(SealCheckUnloadScanActivity.this, "图片上传失败");
                }
            }
        });
    }

    /**
     * 上传文件到文件存储服务
     */
    private void uploadImageFile(final UploadImageModel imageUpload, final String token) {
        //文件服务应用id
        String appId = getString(R.string.appId);
        // URL_TYPE 0 selects the test environment with the appId string; any other value selects
        // production with release_appId.
        if (Common.URL_TYPE == 0) {
            HttpRepository.bindEnvironment(HttpRepository.Environment.TEST);
        } else {
            HttpRepository.bindEnvironment(HttpRepository.Environment.PRODUCTION);
            appId = getString(R.string.release_appId);
        }
        UploadRequest request = new UploadRequest(new File(imageUpload.getFilePath()), token);
        // Asks the server to return its file name, which onSuccess stores as the file id.
        request.returnServerFileName = true;
        HttpRepository.getInstance().uploadFile(token, appId, request, new FileUploadCallback<GenericResponse<UploadResult>>() {
            @Override
            public void onProgressChange(long l, long l1) {

            }

            @Override
            public void onSuccess(GenericResponse<UploadResult> uploadResult) {
                // Moves the finished image from the pending queue to the done list, then starts
                // the next token request; e.g. with 3 queued, the third success calls uploadSeal.
                mUploadFileSequence.remove(imageUpload);
                imageUpload.setFileId(uploadResult.result.fileName);
                mUploadFileList.add(imageUpload);
                if (mUploadFileSequence.size() > 0) {
                    getImageToken(mUploadFileSequence.getFirst());
                } else {
                    hideProgressDialog();
                    uploadSeal();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.e(throwable.toString() + ExceptionMessageUtils.errorTrackSpace((Exception) throwable));
                ToastUtil.showToast(SealCheckUnloadScanActivity.this, "图片上传失败");
                hideProgressDialog();
            }
        });
    }

    /**
     * 上传封签核对数据
     */
    private void uploadSeal() {
        // Builds the seal-check record from the plans' dispatch number, the inherited org code and
        // device serial, the remark, the scanned seals and the uploaded file ids, kept in upload
        // order.
        String remark = mRemarkEt.getText().toString().trim();
        showProgressDialog(getString(R.string.upload_data_title));
        SealCheckFileUpload sealCheckFileUpload = new SealCheckFileUpload();
        sealCheckFileUpload.setDispatchNo(DispatchUtils.getDispatchNo(mDispatchInfoList));
        sealCheckFileUpload.setCurrentOrgCode(mOrgCode);
        sealCheckFileUpload.setRemark(remark);
        sealCheckFileUpload.setScanEquipmentNo(mMobileSN);
        sealCheckFileUpload.setSealList(mScanSealList);
        List<String> pictureList = new ArrayList<>();
        for (UploadImageModel imageModel : mUploadFileList) {
            pictureList.add(imageModel.getFileId());
        }
        sealCheckFileUpload.setPictureUrlList(pictureList);

        String requestJson = JsonUtils.toJson(sealCheckFileUpload);
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadPdaSealCheckUploadFile, requestJson, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException businessException) {
                hideProgressDialog();
                isScan = true;
                ToastUtil.showToast(SealCheckUnloadScanActivity.this, businessException.getErrMsg());
            }

            @Override
            public void onResponse(String responseBody) {
                try {
                    ResponseBaseEntity<String> responseBaseEntity = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create().fromJson(responseBody, new TypeToken<ResponseBaseEntity<String>>() {
                    }.getType());
                    // On success the follow-up dialog is shown by nextFinish; failures keep the
                    // user on this screen so they can submit again.
                    if (responseBaseEntity.isSuccess()) {
                        ToastUtil.showToast(SealCheckUnloadScanActivity.this, "封签核对成功");
                        nextFinish();
                    } else {
                        String errMsg = responseBaseEntity.getMsg();
                        errMsg = errMsg == null || errMsg.length() == 0 ? responseBody : errMsg;
                        soundToastError(errMsg);
                    }
                } catch (Exception e) {
                    Log.e(String.format("SealCheckUnloadScanActivity  封签核对数据上传，数据解析失败:%s", e.getMessage()));
                } finally {
                    // Runs for success, server error and parse failure alike, so scanning is
                    // re-enabled and the progress dialog closed in every case.
                    isScan = true;
                    hideProgressDialog();
                }
            }
        });
    }

    //上一步返回，弹框提示信息
    private void backFinish() {
        // Only photos trigger the confirm dialog; scanned seals alone do not stop the screen from
        // closing straight away.
        isScan = false;
        if (mCameraUtils.getImgPaths().size() == 0) {
            finish();
            isScan = true;
        } else {
            String dialogMsg = "返回会清空已存在的信息";
            String dialogBtContinueTxt = getString(R.string.confirm);
            String dialogBtExitTxt = getString(R.string.cancel);
            CustomDialog.showDialogDiyTwoMessage(dialogMsg, dialogBtContinueTxt, dialogBtExitTxt, SealCheckUnloadScanActivity.this, mBackFinishCodeRequest);
        }
    }

    //弹框进入下一步操作
    private void nextFinish() {
        //开始下载卸车计划任务
        OfflineDispatchPlanDownloadTask offlineDispatchPlanDownloadTask = new OfflineDispatchPlanDownloadTask();
        // The plan download runs on its own thread and is started before the dialog, so it runs
        // whichever choice the user makes.
        new Thread(offlineDispatchPlanDownloadTask).start();
        String dialogMsg = "是否开始卸车操作";
        String dialogBtContinueTxt = getString(R.string.confirm);
        String dialogBtExitTxt = getString(R.string.cancel);
        CustomDialog.showDialogDiyTwoMessage(dialogMsg, dialogBtContinueTxt, dialogBtExitTxt, SealCheckUnloadScanActivity.this, mNextFinishCodeRequest);
    }
}

/*
 * Collects up to four seal barcodes and a set of camera photos for one dispatch plan, then uploads
 * the photos and posts the seals together with the returned file ids. Scans and manual entries go
 * through onScan, which checks format, duplicates and count, and for most plan sources asks the
 * server whether the seal was used before addSealList stores it. The execute button runs
 * uploadFile, which queues the photos and checks seals, then uploadSeal2Image starts a chain:
 * getImageToken, uploadImageFile, then the next image, until the queue is empty and uploadSealSend
 * posts everything. Dialog answers come back through dialogOnclick and dialogCancel, keyed by the
 * request codes below.
 */
package com.valretro.pdaunity.activity.stowage.seal;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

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
import com.valretro.pdaunity.activity.stowage.seal.adapter.SealSendLoadScanRecyclerAdapter;
import com.valretro.pdaunity.asynctask.OfflineDispatchPlanDownloadTask;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.center.DispatchFileUpload;
import com.valretro.pdaunity.model.center.DispatchInfoModel;
import com.valretro.pdaunity.model.enums.DispatchTypeEnum;
import com.valretro.pdaunity.model.req.UploadImageModel;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.BusinessType;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.FileUtils;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.ToastUtil;
import com.valretro.pdaunity.view.CustomDialog;
import com.valretro.pdaunity.view.EnlargedRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 封签发车扫描（发车封签上传）
 */
public class SealSendLoadScanActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes handed to CustomDialog and matched again in dialogOnclick and dialogCancel, so
     * each must differ from the others. The mDeleteSeal dialog answers through the two-argument
     * dialogOnclick instead, carrying the seal number as its object.
     */
    private int REQUEST_BACK = 11,                 //退出此功能提示框code
            mDeleteSeal = 12,                       // 删除封签提示框code
            mSealScan = 13;                        // 是否需要扫描封签提示框code

    /**
     * Code of the used-seal dialog; confirming it only sets isScan back to true, and the seal is
     * not added.
     */
    private final int mSealRepeatHistory =14;   //封签已使用继续弹框标识

    /**
     * Set only when the intent carries "planInfo"; onScan, uploadFile, uploadSealSend and
     * finishActivity all read it, so callers are expected to pass it.
     */
    private DispatchInfoModel mDispatchInfo;    //计划信息

    private CameraUtils<String> mCameraUtils;   //相机实体类

    /**
     * Same list instance the adapter draws, so changes here appear after notifyDataSetChanged.
     */
    private List<String> mSealBarCodeList;                 //封签条码集

    /**
     * mUploadFileSequence holds images still to send, with the one being sent kept at its head;
     * each success moves it to mUploadFileList with its server file name as id. uploadSealSend
     * reads the ids from mUploadFileList.
     */
    private LinkedList<UploadImageModel> mUploadFileSequence, mUploadFileList;       //待上传与已上传的图片序列

    private SealSendLoadScanRecyclerAdapter mSealSendRecyclerAdapter;

    EditText mSealNoEt; //封签条码

    EnlargedRecyclerView mScanSealNoRecyclerView; //封签条码列表
    RecyclerView mSealPhoneRecycler; // 封签码照片列表


    @Override
    protected void afterView() {
        // Order matters: initParam creates the seal list that initSealSendLoadRecycler hands to
        // the adapter, and initView must find mSealPhoneRecycler before initCamera passes it to
        // CameraUtils.
        initParam();
        initView();
        initViewListener();
        initCamera();
        initSealSendLoadRecycler();
    }


    /**
     * 初始化参数信息
     */
    private void initParam() {

        Intent intent = getIntent();
        if (intent.hasExtra("planInfo")) {
            mDispatchInfo = (DispatchInfoModel) intent.getSerializableExtra("planInfo");
        }
        mSealBarCodeList = new ArrayList<>();
        mUploadFileSequence = new LinkedList<>();
        mUploadFileList = new LinkedList<>();
    }

    /**
     * 初始化View
     */
    private void initView() {
        customTitle(0, View.GONE, "", getString(R.string.seal_send_scan));

        mSealNoEt = (EditText) findViewById(R.id.activity_seal_send_load_scan_seal_no_et);
        mScanSealNoRecyclerView = (EnlargedRecyclerView) findViewById(R.id.activity_seal_send_load_scan_recycler_view);
        mSealPhoneRecycler = (RecyclerView) findViewById(R.id.activity_seal_send_load_scan_photo_recycler);
    }

    /**
     * 初始化控件监听
     */
    private void initViewListener() {
        mBackIV.setOnClickListener(this);
        findViewById(R.id.activity_seal_send_load_scan_seal_no_btn).setOnClickListener(this);
        findViewById(R.id.activity_seal_send_load_scan_execute_btn).setOnClickListener(this);
    }

    /**
     * 初始化封签列表
     */
    private void initSealSendLoadRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mScanSealNoRecyclerView.setLayoutManager(layoutManager);

        //列表分割线
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        mScanSealNoRecyclerView.addItemDecoration(dividerItemDecoration);
        // The adapter shares mSealBarCodeList, so no copy is kept in sync; edits to the list plus
        // notifyDataSetChanged are how rows change.
        mSealSendRecyclerAdapter = new SealSendLoadScanRecyclerAdapter(mSealBarCodeList);

        mScanSealNoRecyclerView.setAdapter(mSealSendRecyclerAdapter);
        mSealSendRecyclerAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position, View view) {
                // The seal number, not the position, travels with the dialog, so dialogOnclick
                // removes it by value even if the list changed before the user confirms.
                String sealNo = mSealBarCodeList.get(position);
                String dialogMessage=String.format("确认删除此封签号：%s",sealNo);
                CustomDialog.showDialogDiyTwoMessage(dialogMessage,getString(R.string.confirm), getString(R.string.cancel), SealSendLoadScanActivity.this, mDeleteSeal, sealNo);
            }

            @Override
            public void onItemLongClick(int position) {

            }
        });
    }

    /**
     * 删除封签操作
     * @param code
     * @param object
     */
    @Override
    public void dialogOnclick(int code, Object object) {
        // The code argument is ignored here; the seal-delete dialog is the only dialog shown in
        // this class with an object. A seal not in the list is skipped, but the adapter is
        // refreshed anyway.
        String sealNo= (String) object;
        if (mSealBarCodeList.contains(sealNo)) {
            mSealBarCodeList.remove(sealNo);
        }
        mSealSendRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * 扫描后封签处理
     *
     * @param sealNo
     */
    @Override
    protected void onScan(String sealNo) {
        // Checks run in order: format via RegexTool.isSeal, then duplicates, then count. With four
        // seals held, size 4 > 3 rejects a fifth; with three held, the fourth passes.
        super.onScan(sealNo);

        if(!RegexTool.isSeal(sealNo)){
            soundToastError("请扫描或输入正确的封签信息");
            return;
        }
        if(mSealBarCodeList.contains(sealNo)){
            soundToastError("此封签号已存在");
            return;
        }
        if(mSealBarCodeList.size()>3){
            soundToastError("最多四个封签号");
            return;
        }
        // For source "4" the seal is added at once; any other source goes through queryUsedSeal,
        // which adds it only if the server reports it unused.
        if(!"4".equals(mDispatchInfo.getSource())){  //无线路无需判断
            queryUsedSeal(sealNo);
        }else{
            addSealList(sealNo);
        }

    }


    /**
     * 相机初始化
     */
    private void initCamera() {
        // CameraUtils shows its thumbnails in mSealPhoneRecycler; photo type 0 matches the check
        // in onActivityResult that routes results back to it.
        mCameraUtils = new CameraUtils<>(this, mSealPhoneRecycler, 3);
        mCameraUtils.setPhotoType(0);
        mCameraUtils.startCamera();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back_iv:
                // The warning depends on whether photos exist, since confirming leads to
                // finishBackActivity, which deletes them.
                CustomDialog.showDialogDiyTwoMessage(mCameraUtils.getImgPaths().size() == 0 ? "确认要退出此功能" : "已有拍照图片，退出会被清空", getString(R.string.confirm), getString(R.string.cancel), this, REQUEST_BACK);
                break;
            case R.id.activity_seal_send_load_scan_seal_no_btn:
                // Manual entry is trimmed and sent through the same checks as a hardware scan.
                onScan(mSealNoEt.getText().toString().trim());
                break;
            case R.id.activity_seal_send_load_scan_execute_btn:
                uploadFile();
                break;
        }
    }


    /**
     * 提示框确定
     *
     * @param requestCode
     */
    @Override
    public void dialogOnclick(int requestCode) {
        if (requestCode == REQUEST_BACK) {
            finishBackActivity();
        }else if(requestCode == mSealRepeatHistory){
            isScan=true;
        }
    }

    @Override
    public void dialogCancel(int requestCode) {
        // In the no-seal dialog, the first button returns through dialogOnclick with mSealScan,
        // which has no branch, so the user stays to scan; the second button lands here and
        // continues the upload without seals.
        if(requestCode == mSealScan){
            uploadSeal2Image();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A missing photoType extra reads as 0, so such results are also passed to mCameraUtils.
        if (resultCode != RESULT_OK) return;
        int photoType = data.getIntExtra("photoType", 0);//photoType == 0不代表不传photoType过来，值默认为0
        if (photoType == 0) {
            mCameraUtils.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 图片上传
     */
    private void uploadFile() {
        // isUploadImage is inherited; when false no photo is required and the queue stays empty,
        // so only the seal post is sent.
        if(isUploadImage){
            List<String> uploadImgList = mCameraUtils.getImgPaths();
            if (uploadImgList.size() == 0) {
                soundToastError("请拍摄车厢货物照片");
                return;
            }
            //检测是否没有上传过和待上传数量为零，是的话新增。
            if (mUploadFileSequence.size() == 0 && mUploadFileList.size() == 0) {
                for (final String str : uploadImgList) {
                    UploadImageModel model = new UploadImageModel();
                    model.setFilePath(str);
                    model.setFileType("1");
                    mUploadFileSequence.add(model);
                }
            }
        }
        // Photos are queued before this check, so a rejected press still leaves the queue filled
        // for the next one.
        if(mSealBarCodeList==null||mSealBarCodeList.size()==0){
            // A source equal to the NO_LINE value may go on without seals after the dialog; any
            // other source needs at least one seal.
            if(!DispatchTypeEnum.NO_LINE.getValue().equals(mDispatchInfo.getSource())){
                soundToastError("请扫描或输入封签信息");
            }else{
                CustomDialog.showDialogDiyTwoMessage("是否需要扫描封签信息","扫描封签", "继续发车", this, mSealScan);
            }
            return;
        }

        uploadSeal2Image();
    }


    /**
     * 封签图片上传
     */
    private void uploadSeal2Image() {
        // Start of the upload chain; with nothing queued it goes straight to the final post.
        if (mUploadFileSequence.size() > 0) {
            showProgressDialog("图片上传");
            // The head is read, not removed; it stays queued until its upload succeeds.
            final UploadImageModel uploadImageModel = mUploadFileSequence.getFirst();
            getImageToken(uploadImageModel);
        } else {
            uploadSealSend();
        }
    }



    /**
     * 获取图片Token
     *
     * @param imageUpload
     */
    private void getImageToken(final UploadImageModel imageUpload) {
        // A new token is requested for every image, because each upload success calls back here
        // for the next head. On any failure the progress dialog is hidden and the chain stops with
        // the image still queued.
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.getUploadImageToken, "", new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException exception) {
                soundToastError(exception.getErrMsg());
                hideProgressDialog();
            }

            @Override
            public void onResponse(String response) {
                try {
                    ResponseBaseEntity<String> responseBaseEntity = (ResponseBaseEntity<String>) new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create().fromJson(response, new TypeToken<ResponseBaseEntity<String>>() {
                    }.getType());
                    if (responseBaseEntity.isSuccess()) {
                        String token = responseBaseEntity.getResult();
                        uploadImageFile(imageUpload, token);
                    } else {
                        hideProgressDialog();
                        String errorMsg = responseBaseEntity.getMsg();
                        // When the server gives no message, the raw response text is shown
                        // instead.
                        if (errorMsg == null || errorMsg.length() == 0) errorMsg = response;
                        soundToastError(errorMsg);
                    }
                } catch (Exception e) {
                    hideProgressDialog();
                    soundToastError("数据异常，请重试");
                    Log.e(String.format("SealSendLoadScanActivity 获取token数据上传，数据解析失败:%s", e.getMessage()));
                }
            }
        });
    }


    /**
     * 封签图片上传
     *
     * @param imageUpload
     * @param token
     */
    private void uploadImageFile(final UploadImageModel imageUpload, String token) {
        String appId = getString(R.string.appId);

        // URL_TYPE 0 selects the test environment with appId; any other value selects production
        // with release_appId. The environment is bound again before every upload.
        if (Common.URL_TYPE == 0) {
            HttpRepository.bindEnvironment(HttpRepository.Environment.TEST);
        } else {
            HttpRepository.bindEnvironment(HttpRepository.Environment.PRODUCTION);
            appId = getString(R.string.release_appId);
        }
        UploadRequest request = new UploadRequest(new File(imageUpload.getFilePath()), token);
        request.returnServerFileName = true;
        HttpRepository.getInstance().uploadFile(token, appId, request, new FileUploadCallback<GenericResponse<UploadResult>>() {
            @Override
            public void onSuccess(GenericResponse<UploadResult> response) {
                // Example: with three queued, the first success leaves two, and a new token is
                // fetched for the next; after the third, the queue is empty, the dialog is hidden
                // and uploadSealSend posts all three file names.
                mUploadFileSequence.remove(imageUpload);
                imageUpload.setFileId(response.result.fileName);
                mUploadFileList.add(imageUpload);
                if (mUploadFileSequence.size() > 0) {
                    getImageToken(mUploadFileSequence.getFirst());
                } else {
                    hideProgressDialog();
                    uploadSealSend();
                }
            }

            @Override
            public void onProgressChange(long done, long total) {
            }

            @Override
            public void onFailure(Throwable e) {
                // The failed image stays at the queue head and earlier successes stay in
                // mUploadFileList, so a retry sends only what remains.
                Log.e(e.toString() + ExceptionMessageUtils.errorTrackSpace((Exception) e));
                ToastUtil.showToast(SealSendLoadScanActivity.this, "图片上传失败");
                hideProgressDialog();
            }
        });
    }


    /**
     * 上传封签发车
     */
    private void uploadSealSend() {
        // mOrgCode and mMobileSN are inherited fields; the seal list is sent as it stands,
        // possibly empty on the no-seal path.
        showProgressDialog(getString(R.string.upload_data_title));
        DispatchFileUpload dispatchFileUpload = new DispatchFileUpload();
        dispatchFileUpload.setDispatchNo(mDispatchInfo.getDispatchNo());
        dispatchFileUpload.setOperateNodeCode(mOrgCode);
        dispatchFileUpload.setBusinessType(BusinessType.SEAL_SEND_SCAN);
        dispatchFileUpload.setScanEquipmentNo(mMobileSN);
        dispatchFileUpload.setSealList(mSealBarCodeList);

        // Ids follow mUploadFileList order, which is the order uploads succeeded; images go one at
        // a time, so this matches queue order.
        List<String> fileId = new ArrayList<>();
        for (UploadImageModel fileItem : mUploadFileList) {
            fileId.add(fileItem.getFileId());
        }

        dispatchFileUpload.setSealUrlList(fileId);
        String uploadData = JsonUtils.toJson(dispatchFileUpload);
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadPdaUploadFile, uploadData, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException exception) {
                soundToastError(exception.getErrMsg());
                hideProgressDialog();
            }

            @Override
            public void onResponse(String response) {
                try {
                    ResponseBaseEntity<String> responseBaseEntity = (ResponseBaseEntity<String>) new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create().fromJson(response, new TypeToken<ResponseBaseEntity<String>>() {
                    }.getType());
                    // Only a success response ends the screen; a failure message or a parse error
                    // leaves everything in place for another try.
                    if (responseBaseEntity.isSuccess()) {
                        ToastUtil.showToast(SealSendLoadScanActivity.this, "封签发车成功");
                        finishActivity();
                    } else {
                        String errorMsg = responseBaseEntity.getMsg();
                        if (errorMsg == null || errorMsg.length() == 0) errorMsg = response;
                        soundToastError(errorMsg);
                    }
                } catch (Exception e) {
                    Log.e(String.format("SealSendLoadScanActivity  数据上传，数据解析失败:%s", e.getMessage()));
                } finally {
                    // Runs on every response path, including parse errors, which are only logged.
                    hideProgressDialog();
                }
            }
        });
    }

    /**
     * 封签发车成功结束界面
     */
    private void finishActivity() {
        // After a successful post the local photo files are deleted. Scan type 18 also opens the
        // menu screen, then a background thread starts the offline plan download before this
        // screen closes.
        List<String> imgPaths = mCameraUtils.getImgPaths();
        for (String imgPath : imgPaths) {
            FileUtils.deleteFile(imgPath);
        }
        if (mDispatchInfo.getScanType() == 18) {
            startActivity(new Intent(this, MenuFragmentActivity.class));
        }
        //执行一次计划离线下载
        OfflineDispatchPlanDownloadTask task = new OfflineDispatchPlanDownloadTask();
        new Thread(task).start();

        finish();
    }
    /**
     * 前置界面结束界面
     */
    private void finishBackActivity() {
        // Leaving without sending also deletes the photos, then opens the menu screen.
        List<String> imgPaths = mCameraUtils.getImgPaths();
        for (String imgPath : imgPaths) {
            FileUtils.deleteFile(imgPath);
        }
        Intent intent=new Intent(this,MenuFragmentActivity.class);
        startActivity(intent);
    }


    /**
     * 查询封签是否使用
     * @param sealNo
     */
    private void queryUsedSeal(final String sealNo){
        String postData="";
        try {
            // isScan is cleared before the request and set back on a build failure, a network
            // failure, a non-success reply, a parse error and an unused seal; for a used seal it
            // stays false until the used-seal dialog is confirmed.
            isScan = false;
            Map<String, String> map = new HashMap<>();
            showProgressDialog(getString(R.string.query_data_title));
            map.put("sealNo",sealNo);
            postData=JsonUtils.toJson(map);
        } catch (Exception ex) {
            hideProgressDialog();
            isScan = true;
            Log.e(String.format("SealSendLoadScanActivity  查询封签号是否已使用，数据组装失败:%s", ExceptionMessageUtils.errorTrackSpace(ex)));
            soundToastError("数据请求失败，请重新扫描此封签号");
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryUseRecordBySealNo, postData, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException exception) {
                hideProgressDialog();
                isScan = true;
                soundToastError("数据请求失败，请重新扫描此封签号");
            }

            @Override
            public void onResponse(String response) {
                try {
                    hideProgressDialog();
                    ResponseBaseEntity<Boolean> responseBaseEntity = (ResponseBaseEntity<Boolean>) new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create().fromJson(response, new TypeToken<ResponseBaseEntity<Boolean>>() {
                    }.getType());
                    if (responseBaseEntity.isSuccess()) {
                        // true means the seal is already used, so it is refused with a sound and a
                        // dialog; false adds it. A null result fails on unboxing and is caught
                        // below, which restores isScan.
                        boolean result=responseBaseEntity.getResult();
                        if(!result){
                            isScan=true;
                            addSealList(sealNo);
                        }else{
                            soundError();
                            CustomDialog.showDialogDiyMessage(String.format("此%s封签已使用，请更换封签。",sealNo),getString(R.string.rational_btn), SealSendLoadScanActivity.this,mSealRepeatHistory);
                        }
                    } else {
                        isScan = true;
                        String errorMsg = responseBaseEntity.getMsg();
                        if (errorMsg == null || errorMsg.length() == 0) errorMsg = response;
                        soundToastError(errorMsg);
                    }
                } catch (Exception e) {
                    isScan = true;
                    Log.e(String.format("SealSendLoadScanActivity  查询封签号是否已使用，数据解析失败:%s", e.getMessage()));
                    soundToastError("封签号扫描异常，请重新扫描");
                }
            }
        });
    }

    /**
     * 添加封签码
     * @param sealNo
     */
    private void addSealList(String sealNo){
        // No checks are repeated here; format, duplicate and count checks are done earlier in
        // onScan.
        ToastUtil.soundSuccess();
        mSealBarCodeList.add(sealNo);
        mSealSendRecyclerAdapter.notifyDataSetChanged();
    }


    @Override
    protected int contentViewId() {
        return R.layout.activity_seal_send_load_scan;
    }


}

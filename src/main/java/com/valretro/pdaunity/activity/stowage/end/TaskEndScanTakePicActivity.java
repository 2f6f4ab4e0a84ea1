/*
 * Lets an operator photograph the cargo in a vehicle box and then report a real-time load or
 * unload as finished. mScanType comes from the intent's dispatch record; 18 means loading and any
 * other value unloading, and it picks the title, button text, business types and org-code
 * direction. Pressing the button first asks the server whether the dispatch order is still open,
 * then asks for confirmation. Photos are uploaded one at a time, each with a freshly fetched
 * token, moving from a pending queue to a done list. The collected file ids are then posted with
 * the dispatch number, after which local photos are deleted and the local task is updated. Dialog
 * answers come back through dialogOnclick and dialogCancel, keyed by the request-code fields.
 */
package com.valretro.pdaunity.activity.stowage.end;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zto.filestorage.http.FileUploadCallback;
import com.zto.filestorage.http.HttpRepository;
import com.zto.filestorage.model.GenericResponse;
import com.zto.filestorage.model.UploadRequest;
import com.zto.filestorage.model.UploadResult;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.camera.CameraUtils;
import com.valretro.pdaunity.activity.login.LoginActivity;
import com.valretro.pdaunity.activity.menu.MenuFragmentActivity;
import com.valretro.pdaunity.activity.stowage.seal.SealSendLoadScanActivity;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaDispatchTaskPlanDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.center.DispatchFileUpload;
import com.valretro.pdaunity.model.center.DispatchInfoModel;
import com.valretro.pdaunity.model.req.PreStowageDispatchReq;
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
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 *  实时发车完成扫描拍照
 */
public class TaskEndScanTakePicActivity extends BaseActivity implements View.OnClickListener {
    //调度单信息
    private DispatchInfoModel mDispatchInfo;
    //业务类型 18 实时装车，其他为实时卸车
    private int mScanType = 0;

    //车厢货物拍照工具类
    private CameraUtils<String> mCarBoxPhotoCamera;
    //装货，卸货 button
    private Button mPlanExecuteBtn;
    //拍照RecycleView
    private RecyclerView mCarBoxPhotoRecycler;

    //需要上传的图片
    private LinkedList<UploadImageModel> mUploadFileSequence;
    //成功上传的图片
    private LinkedList<UploadImageModel> mUploadFileList;
    //退出确认请求码
    private int REQUEST_BACK = 10;
    //是否需要封签发车
    private int REQUEST_SEAL = 11;
    //确认装卸车完成
    private int REQUEST_LOAD_FINISH = 12;
    //token已过期，重新登录
    private int mRestLogin = 13;

    @Override
    protected int contentViewId() {
        return R.layout.activity_task_end_scan_take_pic;
    }

    /**
     * The order matters: initParam must run first because initView reads mScanType for the title
     * and button text, and initViewListener needs the button that initView looks up.
     */
    @Override
    protected void afterView() {
        initParam();
        initView();
        initViewListener();
    }

    private void initView(){
        customTitle(0, View.GONE, "", getTitleByScanType(mScanType));
        mPlanExecuteBtn = findViewById(R.id.activity_task_end_scan_take_pic_plan_execute_btn);
        mCarBoxPhotoRecycler = findViewById(R.id.activity_task_end_scan_take_pic_car_box_photo_recycler);
        if(18 == mScanType){
            mPlanExecuteBtn.setText("装车完成");
        }else{
            mPlanExecuteBtn.setText("卸车完成");

        }
        // The photo type set here, 0, is the value onActivityResult checks before handing a result
        // to this helper, so the two must stay equal.
        mCarBoxPhotoCamera = new CameraUtils<>(this, mCarBoxPhotoRecycler, 3);
        mCarBoxPhotoCamera.setPhotoType(0);
        mCarBoxPhotoCamera.startCamera();
    }
    private void initParam(){
        Intent intent = getIntent();
        // Callers are expected to pass "planInfo". Without it mDispatchInfo stays null and
        // mScanType stays 0, so the screen behaves as an unload, while later requests read
        // mDispatchInfo.
        if(intent.hasExtra("planInfo")){
            mDispatchInfo = (DispatchInfoModel)intent.getSerializableExtra("planInfo");
            mScanType = mDispatchInfo.getScanType();
        }
        // Both lists start empty. uploadFile treats "both empty" as the sign that the upload queue
        // has not been built yet.
        mUploadFileSequence = new LinkedList<>();
        mUploadFileList = new LinkedList<>();
    }
    private String getTitleByScanType(int scanType){
        if(18 == scanType){
            return getString(R.string.real_load_scan);
        }else{
            return getString(R.string.real_unload_scan);
        }
    }

    private void initViewListener() {
        mBackIV.setOnClickListener(this);
        mPlanExecuteBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_task_end_scan_take_pic_plan_execute_btn:
                //查询调度单状态
                queryHistoryDispatch();
                break;
            case R.id.top_back_iv:
                // Leaving with photos taken asks for confirmation under REQUEST_BACK, and the
                // photo files are deleted only once the user confirms. With no photos the screen
                // closes at once with RESULT_OK.
                if(mCarBoxPhotoCamera.getImgPaths().size() > 0){
                    CustomDialog.showDialogDiyTwoMessage("已拍照，退出后照片被清空", getString(R.string.confirm), getString(R.string.cancel), this, REQUEST_BACK);
                }else{
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Routes a confirmed dialog by its request code. Back deletes every captured photo file before
     * closing. Seal opens the seal screen with the same dispatch record and closes this one.
     * Load-finish starts the upload chain. Re-login opens the login screen with CLEAR_TOP but does
     * not finish this activity.
     */
    @Override
    public void dialogOnclick(int intentCode) {
        if(intentCode == REQUEST_BACK){
            List<String> tempList = mCarBoxPhotoCamera.getImgPaths();
            Iterator<String> it = tempList.iterator();
            while (it.hasNext()) {
                String path = it.next();
                FileUtils.deleteFile(path);
            }
            setResult(RESULT_OK);
            finish();
        }else if(intentCode == REQUEST_SEAL){
            Intent intent = new Intent(this, SealSendLoadScanActivity.class);
            intent.putExtra("planInfo", mDispatchInfo);
            startActivity(intent);
            finish();
        }else if(intentCode == REQUEST_LOAD_FINISH){
            uploadFile();
        }else if(intentCode == mRestLogin){
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    public void dialogCancel(int intentCode) {
        // Only the seal question reacts to cancel. Declining to seal still means loading
        // succeeded, so it reports success and returns to the menu. Cancelling any other dialog
        // leaves the screen as it is.
        if(intentCode == REQUEST_SEAL){
            soundToastSucceed("实时装车成功！");
            startActivity(new Intent(this, MenuFragmentActivity.class));
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode不等于-1
        if (resultCode != RESULT_OK)
            return;

        // A missing extra yields -1, so only results tagged with photo type 0 reach the camera
        // helper.
        int photoType = data.getIntExtra("photoType", -1);
        // 车厢货物拍照
        if (photoType == 0) {
            mCarBoxPhotoCamera.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * When the inherited isUploadImage flag is set, at least one photo is required. The queue is
     * built only when both lists are empty, so a retry resumes where it stopped. For example, with
     * three photos where the second upload fails, the queue keeps the second and third and the
     * done list holds the first. Pressing the button again skips the rebuild and starts with the
     * second photo. When the flag is off and the queue is empty, the data is submitted with an
     * empty id list.
     */
    private void uploadFile() {
        //图片不必须的话，直接提交数据
        if(isUploadImage){
            List<String> tempList = mCarBoxPhotoCamera.getImgPaths();
            if(tempList.size()==0){
                ToastUtil.showToast(this, "请拍摄车厢货物照片");
                return;
            }
            //初始化图片队列
            if(mUploadFileSequence.size() == 0 && mUploadFileList.size()==0){
                Iterator<String> it = tempList.iterator();
                while (it.hasNext()) {
                    String path = it.next();
                    UploadImageModel upload = new UploadImageModel();
                    upload.setFilePath(path);
                    upload.setFileType("1");
                    mUploadFileSequence.add(upload);
                }
            }
        }
        //上传图片到服务器
        if(mUploadFileSequence.size()>0) {
            showProgressDialog("图片上传");
            // Only the head of the queue is started here. Each successful upload in
            // uploadImageFile starts the next one, so uploads never run in parallel.
            getImageToken(mUploadFileSequence.getFirst());
        }else {
            uploadTaskEndScanTask();
        }
    }

    /**
     * Requests an upload token with an empty body, then passes it to uploadImageFile for this
     * single image. On any failure the progress dialog is hidden and the image stays at the head
     * of the queue, so the next attempt starts with it again.
     */
    private void getImageToken(final UploadImageModel imageUpload) {
        String imageToken = "";
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.getUploadImageToken, imageToken, new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException e) {
                        soundToastError(e.getErrMsg());
                        hideProgressDialog();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                            Type type = new TypeToken<ResponseBaseEntity<String>>() {
                            }.getType();
                            ResponseBaseEntity<String> responseBaseEntity = gson.fromJson(response, type);
                            if (responseBaseEntity.isSuccess()) {
                                String token = responseBaseEntity.getResult();
                                uploadImageFile(imageUpload, token);
                            } else {
                                hideProgressDialog();
                                String msg = responseBaseEntity.getMsg();
                                // When the server gives no message, the raw response text is shown
                                // instead.
                                if (null == msg || msg.length() == 0) {
                                    msg = response;
                                }
                                soundToastError(msg);
                            }
                        } catch (Exception e) {
                            Log.e(String.format("TaskEndScanTakePicActivity 获取token数据上传，数据解析失败:%s", e.getMessage()));
                            hideProgressDialog();
                            soundToastError("图片上传失败");
                        }
                    }
                }
        );
    }

    /**
     * Binds the file-storage client to the test environment when Common.URL_TYPE is 0 and to
     * production otherwise. Production also switches to the release app id. The binding happens on
     * every call, before getInstance is used.
     */
    private void uploadImageFile(final UploadImageModel imageUpload, String token) {
        String appId = getString(R.string.appId);
        if(Common.URL_TYPE == 0){
            HttpRepository.bindEnvironment(HttpRepository.Environment.TEST);
        }else{
            HttpRepository.bindEnvironment(HttpRepository.Environment.PRODUCTION);
            appId = getString(R.string.release_appId);
        }
        File imgFile = new File(imageUpload.getFilePath());

        UploadRequest uploadRequest = new UploadRequest(imgFile, token);
        // Asking for the server file name is what makes response.result.fileName available below.
        // That name becomes the file id sent to the dispatch server.
        uploadRequest.returnServerFileName = true;

        HttpRepository.getInstance().uploadFile(token, appId, uploadRequest,
                new FileUploadCallback<GenericResponse<UploadResult>>() {
                    @Override
                    public void onSuccess(GenericResponse<UploadResult> response) {
                        // Moves the image from the queue to the done list, then continues with the
                        // next head or submits. For example, with photos A and B: after A the
                        // queue holds [B] and the list holds [A]; after B the queue is empty, the
                        // list holds [A, B], and uploadTaskEndScanTask runs.
                        mUploadFileSequence.remove(imageUpload);
                        imageUpload.setFileId(response.result.fileName);
                        mUploadFileList.add(imageUpload);
                        if (mUploadFileSequence.size() > 0) {
                            getImageToken(mUploadFileSequence.getFirst());
                        } else {
                            hideProgressDialog();
                            uploadTaskEndScanTask();
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        // On failure the image stays queued and the done list is untouched, which
                        // is what lets uploadFile resume later.
                        Log.e(e.toString() + ExceptionMessageUtils.errorTrackSpace((Exception)e));
                        ToastUtil.showToast(TaskEndScanTakePicActivity.this, "图片上传失败");
                        hideProgressDialog();
                    }

                    @Override
                    public void onProgressChange(long fileSize, long percent) {

                    }
                });
    }

    /**
     * Builds the completion record from the dispatch number, the inherited org code and device
     * serial, and the uploaded file ids in upload order. It posts that record, and only a success
     * response leads on to finishActivity.
     */
    private void uploadTaskEndScanTask(){
        showProgressDialog(getString(R.string.upload_data_title));
        DispatchFileUpload dispatchFileUpload = new DispatchFileUpload();
        dispatchFileUpload.setDispatchNo(mDispatchInfo.getDispatchNo());
        dispatchFileUpload.setOperateNodeCode(mOrgCode);
        dispatchFileUpload.setScanEquipmentNo(mMobileSN);

        List<String> carrCargoUrlList = new ArrayList<>();
        for (UploadImageModel uploadImageModel : mUploadFileList) {
            carrCargoUrlList.add(uploadImageModel.getFileId());
        }
        dispatchFileUpload.setCarrCargoUrlList(carrCargoUrlList);
        //区分装车完成与卸车完成
        if(18 == mScanType){
            dispatchFileUpload.setBusinessType(BusinessType.REAL_LOAD_FINISH);
        }else{
            dispatchFileUpload.setBusinessType(BusinessType.REAL_UNLOAD_FINISH);
        }
        String json = JsonUtils.toJson(dispatchFileUpload);

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadPdaUploadFile, json, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                soundToastError(e.getErrMsg());
                hideProgressDialog();
            }

            @Override
            public void onResponse(String response) {
                try {
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    Type type = new TypeToken<ResponseBaseEntity<String>>() {
                    }.getType();
                    ResponseBaseEntity<String> responseBaseEntity = gson.fromJson(response, type);
                    if (responseBaseEntity.isSuccess()) {
                        finishActivity();
                    } else {
                        String msg = responseBaseEntity.getMsg();
                        if (null == msg || msg.length() == 0) {
                            msg = response;
                        }
                        soundToastError(msg);
                    }
                } catch (Exception e) {
                    Log.e(String.format("TaskEndScanTakePicActivity  数据上传，数据解析失败:%s", e.getMessage()));
                } finally {
                    hideProgressDialog();
                }

            }
        });
    }
    /**
     * Runs only after the server accepted the completion. It deletes the local photo files,
     * updates the dispatch state in the local database, and then either asks about sealing
     * (loading) or returns to the menu (unloading).
     */
    private void finishActivity(){
        List<String> tempList = mCarBoxPhotoCamera.getImgPaths();
        Iterator<String> it = tempList.iterator();
        while (it.hasNext()) {
            String path = it.next();
            FileUtils.deleteFile(path);
        }
        ToastUtil.showToast(this, "照片上传成功");
        PdaDispatchTaskPlanDB.updateDispatchState(mDispatchInfo);

        //实时装车提示是否需要封签发车
        if(18 == mScanType){
            // The answer arrives as REQUEST_SEAL: confirm opens the seal screen and cancel returns
            // to the menu.
            CustomDialog.showDialogDiyTwoMessage("是否需要封签发车", getString(R.string.confirm), getString(R.string.cancel), this, REQUEST_SEAL);
        }else{
            startActivity(new Intent(this, MenuFragmentActivity.class));
            finish();
        }
    }
    private void queryHistoryDispatch(){
        String json = "";
        try {
            // isScan is cleared while the query is in flight and set back on every exit: a failure
            // building the request, a transport failure, and the finally block after any response.
            isScan = false;
            showProgressDialog("数据请求...");
            PreStowageDispatchReq preStowageDispatchReq = new PreStowageDispatchReq();
            preStowageDispatchReq.setSearchStr(mDispatchInfo.getDispatchNo());
            // This reads the same scan type that mScanType was copied from. For loading, the start
            // org is this node and the end org is the next org. For unloading the two are swapped.
            if(mDispatchInfo.getScanType() == 18){
                preStowageDispatchReq.setBusinessType(BusinessType.REAL_LOAD_SCAN);
                preStowageDispatchReq.setStartOrgCode(mOrgCode);
                preStowageDispatchReq.setEndOrgCode(mDispatchInfo.getFrontNextOrgCode());
            }else{
                preStowageDispatchReq.setBusinessType(BusinessType.REAL_UNLOAD_SCAN);
                preStowageDispatchReq.setStartOrgCode(mDispatchInfo.getFrontNextOrgCode());
                preStowageDispatchReq.setEndOrgCode(mOrgCode);
            }
            json = JsonUtils.toJson(preStowageDispatchReq);
        }catch (Exception e){
            Log.e(String.format("TaskEndScanTaskPicActivity 查询调度单状态异常：%s", ExceptionMessageUtils.errorTrackSpace(e)));
            soundToastError("查询调度单信息异常，请联系管理员");
            isScan = true;
            hideProgressDialog();
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.getDispatchPlan, json, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                soundToastError(e.getErrMsg());
                hideProgressDialog();
                isScan = true;
            }

            @Override
            public void onResponse(String response) {
                try {
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    Type type = new TypeToken<ResponseBaseEntity<List<DispatchInfoModel>>>() {
                    }.getType();
                    ResponseBaseEntity<List<DispatchInfoModel>> responseBaseEntity = gson.fromJson(response, type);
                    if (responseBaseEntity.isSuccess()) {
                        List<DispatchInfoModel> dispatchInfoList = responseBaseEntity.getResult();
                        //调度单仍存在时确认提交，否则任务已完成
                        if(null == dispatchInfoList || dispatchInfoList.size()==0){
                            soundToastError("当前任务已装车完成，无需操作");
                            PdaDispatchTaskPlanDB.deleteDispatchPlanTaskByDispatch(mDispatchInfo);
                        }else{
                            askEndSubmit();
                        }
                    } else {
                        String msg = responseBaseEntity.getMsg();
                        // A non-empty server message replaces the raw response text, so the
                        // substring checks below run on whichever is available.
                        if (null != msg && msg.length() != 0) {
                            response = msg;
                        }
                        //登录信息失效，重新登录
                        if (!TextUtils.isEmpty(response) && response.contains("获取登录信息为空")) {
                            CustomDialog.showDialogDiyMessage("长时间未登录，登录信息失效，请重新登录！", getString(R.string.rational_btn), TaskEndScanTakePicActivity.this, mRestLogin);
                        }else if(!TextUtils.isEmpty(response) && (response.contains("卸车完成") || response.contains("装车完成")
                                || response.contains("已发车") || response.contains("不可再装车") || response.contains("已完结"))){
                            //任务已完成，删除本地任务
                            PdaDispatchTaskPlanDB.deleteDispatchPlanTaskByDispatch(mDispatchInfo);
                            soundToastError("当前任务已装车完成，无需操作");
                        } else{
                            soundToastError(response);
                        }
                    }
                } catch (Exception e) {
                    Log.e(String.format("TaskEndScanTakePicActivity 查询调度单任务，数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                    soundToastError("查询调度单信息异常，请联系管理员");
                } finally {
                    isScan = true;
                    hideProgressDialog();
                }

            }
        });
    }
    /**
     * Shows the load or unload confirmation question. A confirmed answer comes back to
     * dialogOnclick as REQUEST_LOAD_FINISH.
     */
    private void askEndSubmit(){
        String msg = "是否装车完成";
        if(18 != mScanType){
            msg = "是否卸车完成";
        }
        CustomDialog.showDialogDiyTwoMessage(msg, getString(R.string.confirm), getString(R.string.cancel), this, REQUEST_LOAD_FINISH);
    }
}

/*
 * Reports a waybill as a problem shipment. Photos are taken through a camera helper, then uploaded
 * one at a time to a file store, and finally a report carrying the stored file names is posted.
 * Each photo needs its own token request and then an upload call. Each success starts the next
 * photo, and the last one triggers the report post. Two queues keep progress between submit
 * presses, so a retry carries on from the photo that failed. The inherited isScan flag is false
 * while work is in flight and is set back to true on each failure and after the report response. A
 * successful report adds the waybill number to a shared static list and closes the screen.
 */
package com.valretro.pdaunity.activity.taskUnload;

import android.content.Intent;
import android.view.View;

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
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseQualityBaseEntity;
import com.valretro.pdaunity.model.problem.ProblemReportQualityReq;
import com.valretro.pdaunity.model.remote.PdaSite;
import com.valretro.pdaunity.model.req.UploadImageModel;
import com.valretro.pdaunity.model.task.TaskDispatchWaybill;
import com.valretro.pdaunity.utils.common.BusinessArrayList;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 运单问题上报
 */
public class TaskUnloadProblemShipmentActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView mPhoneRecyclerView;
    /**
     * Supplies the photo paths read at submit time and handles the camera results forwarded to it.
     */
    private CameraUtils mProblemShipmentCamera;// 运单问题小件上传照片

    private TaskDispatchWaybill mProblemWaybill;
    /**
     * Photos still to upload; the head is the one currently being sent, and it leaves this queue
     * only once its upload succeeds.
     */
    private LinkedList<UploadImageModel> mUnUploadFileSequence;
    /**
     * Photos already uploaded, each with the stored file name as its file id; these ids form the
     * report's file lists.
     */
    private LinkedList<UploadImageModel> mUploadFileList;
    /**
     * Always holds a single entry, the waybill's sending organisation, built in initParam.
     */
    private List<PdaSite> mNoticeOrgList;

    @Override
    protected int contentViewId() {
        return R.layout.activity_problem_shipment;
    }

    @Override
    protected void afterView() {
        super.afterView();

        initParam();
        initView();
        initViewListener();
    }

    private void initParam() {
        Intent mIntent = getIntent();
        // The "problem" extra is required; without it the activity finishes.
        if (mIntent.hasExtra("problem")) {
            mProblemWaybill = (TaskDispatchWaybill) mIntent.getSerializableExtra("problem");
        } else {
            finish();
            return;
        }

        mUnUploadFileSequence = new LinkedList<>();
        mUploadFileList = new LinkedList<>();
        mNoticeOrgList = new ArrayList<>();
        // The sending organisation from the waybill is the only organisation notified of the
        // report.
        PdaSite remoteOrg = new PdaSite();
        remoteOrg.setOrgCode(mProblemWaybill.getSendOrgCode());
        remoteOrg.setOrgName(mProblemWaybill.getSendOrgName());
        mNoticeOrgList.add(remoteOrg);
    }

    private void initView() {
        customTitle(getString(R.string.problemS_shipment_title));
        mPhoneRecyclerView = findViewById(R.id.activity_problem_shipment_photo_recycler);
        mProblemShipmentCamera = new CameraUtils(this, mPhoneRecyclerView, 20);
        mProblemShipmentCamera.setSpanCount(4);
        mProblemShipmentCamera.startCamera();
    }

    private void initViewListener() {
        findViewById(R.id.activity_problem_shipment_submit_btn).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed camera results are dropped before reaching the helper.
        if (resultCode != RESULT_OK)
            return;

        // 拍照返回结果交给相机工具处理
        switch (requestCode) {
            // Only request codes 0 and 1 are passed to the camera helper; any other code is
            // ignored.
            case 0:
            case 1:
                mProblemShipmentCamera.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_problem_shipment_submit_btn: {
                checkSubmit();
                break;
            }
        }
    }

    private void checkSubmit() {
        // The waybill can be null here when the required extra was missing.
        if (mProblemWaybill == null) {
            finish();
            return;
        }

        List<String> mImgPaths = mProblemShipmentCamera.getImgPaths();
        if (mImgPaths == null || mImgPaths.isEmpty()) {
            soundToastError("图片不能为空");
            return;
        }

        // While nothing has been uploaded, any leftover pending items are discarded so the queue
        // is rebuilt from the current photos. Once some photos are uploaded, the queue is kept so
        // a retry resumes instead of restarting.
        if (mUploadFileList.isEmpty()) {
            mUnUploadFileSequence.clear();
        }

        // Example: with 3 photos, if the first two uploaded and the third failed, the pending
        // queue holds 1 and the uploaded list holds 2. The next submit skips this rebuild and
        // sends only the third photo.
        if (mUnUploadFileSequence.isEmpty() && mUploadFileList.isEmpty()) {
            for (String imagePath : mImgPaths) {
                UploadImageModel item = new UploadImageModel();
                item.setFilePath(imagePath);
                item.setFileType("1");
                mUnUploadFileSequence.add(item);
            }
        }

        // If every photo was uploaded but the report failed, the queue is empty, so the report is
        // posted again without re-uploading.
        if (mUnUploadFileSequence.size() > 0) {
            isScan = false;
            showProgressDialog(getString(R.string.upload_image_title));
            // Only the head is started here; later photos are chained from the upload success
            // callback.
            getImageToken(mUnUploadFileSequence.getFirst());
        } else {
            uploadProblemReport();
        }
    }

    /**
     * 获取照片上传token
     **/
    private void getImageToken(final UploadImageModel imageUpload) {
        // A fresh token is requested for every photo, including photos after the first.
        OkHttpUtils.getInstance().doGetZtoForJsonSync(this, Common.getQualityUploadImageToken, null, new OkHttpResponseCallback() {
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
                    Type type = new TypeToken<ResponseQualityBaseEntity<String>>() {
                    }.getType();
                    ResponseQualityBaseEntity<String> responseBody = gson.fromJson(response, type);
                    // On any failure the image stays at the head of the pending queue, so the next
                    // submit retries the same photo.
                    if (responseBody.isSuccess()) {
                        String token = responseBody.getData();
                        uploadImageFile(imageUpload, token);
                    } else {
                        isScan = true;
                        hideProgressDialog();
                        String errMsg = responseBody.getMessage();
                        if (errMsg == null || errMsg.length() == 0) {
                            errMsg = response;
                        }
                        soundToastError(errMsg);
                    }
                } catch (Exception e) {
                    isScan = true;
                    hideProgressDialog();
                    soundToastError("数据异常，请重试");
                    Log.e(String.format("%s 获取token数据上传，数据解析失败:%s", TaskUnloadProblemShipmentActivity.class.getSimpleName(), e.getMessage()));
                }
            }

        });
    }

    /**
     * 上传照片
     **/
    private void uploadImageFile(UploadImageModel imageUpload, String fileToken) {
        String appId = getString(R.string.appId_quality);
        // URL_TYPE 0 selects the test environment with the test app id; any other value selects
        // production and the release app id. The environment is bound before getInstance is used.
        if (Common.URL_TYPE == 0) {
            HttpRepository.bindEnvironment(HttpRepository.Environment.TEST);
        } else {
            HttpRepository.bindEnvironment(HttpRepository.Environment.PRODUCTION);
            appId = getString(R.string.release_appId_quality);
        }

        UploadRequest request = new UploadRequest(new File(imageUpload.getFilePath()), fileToken);

        HttpRepository.getInstance().uploadFile(fileToken, appId, request, new FileUploadCallback<GenericResponse<UploadResult>>() {
            @Override
            public void onProgressChange(long progress, long total) {

            }

            @Override
            public void onSuccess(GenericResponse<UploadResult> data) {
                // Moves the item from the pending queue to the uploaded list, storing the returned
                // file name as its file id.
                mUnUploadFileSequence.remove(imageUpload);
                imageUpload.setFileId(data.result.fileName);
                mUploadFileList.add(imageUpload);

                // More pending photos start another token request; after the last one the report
                // is posted.
                if (mUnUploadFileSequence.size() > 0) {
                    getImageToken(mUnUploadFileSequence.getFirst());
                } else {
                    hideProgressDialog();
                    uploadProblemReport();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                // The failed photo stays queued and the uploaded list is kept, so a later submit
                // resumes from this photo.
                isScan = true;
                Log.e(throwable.toString() + ExceptionMessageUtils.errorTrackSpace((Exception) throwable));
                soundToastError("图片上传失败");
                hideProgressDialog();
            }
        });
    }


    /**
     * 提交问题件
     **/
    private void uploadProblemReport() {
        // The request body is built inside the try block; if building fails, nothing is posted and
        // the flag and dialog are reset.
        String content;
        try {
            showProgressDialog(getString(R.string.upload_data_title));
            ProblemReportQualityReq qualityReq = new ProblemReportQualityReq();
            qualityReq.setWayBillNo(mProblemWaybill.getWaybillNo());
            qualityReq.setSubOrderQuantity(String.valueOf(mProblemWaybill.getTotalPiece()));
            qualityReq.setSendOrgCode(mProblemWaybill.getSendOrgCode());
            qualityReq.setSendOrgName(mProblemWaybill.getSendOrgName());
            // These are the current user's organisation, login code and device serial, taken from
            // fields inherited from the base activity.
            qualityReq.setCreateOrg(mOrgCode);
            qualityReq.setLoginCode(mLoginCode);
            qualityReq.setScanEquipment(mMobileSN);
            qualityReq.setConfigName("有货无单");
            // The config code follows the same URL_TYPE switch as the upload environment.
            if (Common.URL_TYPE == 0) {
                qualityReq.setConfigCode("WTJ12100456160374673");
            } else {
                qualityReq.setConfigCode("WTJ46829427713075830");
            }

            qualityReq.setNoticeOrgCodeList(mNoticeOrgList);
            // The same file ids fill both the file list and the original file name list; with no
            // uploads neither list is set.
            if (mUploadFileList.size() > 0) {
                List<String> fileList = new ArrayList<>();
                for (UploadImageModel item : mUploadFileList) {
                    fileList.add(item.getFileId());
                }
                qualityReq.setFileList(fileList);
                qualityReq.setOriginFileNameList(fileList);
            }
            // The message names the current operator's organisation, held in mOrgName, as the one
            // that intercepted the waybill.
            String problemMsg = String.format("运单已取消，已被%s拦截，请寄件网点联系货物所在机构处理", mOrgName);
            qualityReq.setProblemMsg(problemMsg);
            content = JsonUtils.toJson(qualityReq);
        } catch (Exception e) {
            Log.e(String.format("%s 问题件数据提交，参数异常:%s", TaskUnloadProblemShipmentActivity.class.getSimpleName(), e.toString()));
            isScan = true;
            hideProgressDialog();
            soundToastError("数据异常，请重试");
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadProblemReport, content, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                isScan = true;
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String response) {
                try {
                    hideProgressDialog();
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    Type type = new TypeToken<ResponseQualityBaseEntity<Object>>() {
                    }.getType();
                    ResponseQualityBaseEntity<Object> responseBody = gson.fromJson(response, type);
                    // On success the waybill number is recorded in a static list shared across the
                    // app, and the screen closes. On a rejection the screen stays open and the
                    // uploaded list is kept for a retry.
                    if (responseBody.isSuccess()) {
                        BusinessArrayList.mUnloadProblemWaybillList.add(mProblemWaybill.getWaybillNo());
                        soundToastSucceed("问题件上报成功");
                        finish();
                    } else {
                        String errMsg = responseBody.getMessage();
                        if (errMsg == null || errMsg.length() == 0) {
                            errMsg = response;
                        }
                        soundToastError(errMsg);
                    }
                } catch (Exception e) {
                    Log.e(String.format("%s 问题件数据提交 数据解析失败:%s", TaskUnloadProblemShipmentActivity.class.getSimpleName(), ExceptionMessageUtils.errorTrackSpace(e)));
                    soundToastError("数据提交，数据异常请重试");
                } finally {
                    // Runs after success, rejection or a parse error, so scanning is always
                    // re-enabled once the report response arrives.
                    isScan = true;
                }
            }
        });
    }
}

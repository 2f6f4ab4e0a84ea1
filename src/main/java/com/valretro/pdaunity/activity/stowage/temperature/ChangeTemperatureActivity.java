/*
 * Collects two sets of photos for a temperature change on either one dispatch plan or a list of
 * plans, uploads each photo to a file storage service, then posts the returned file names to a
 * dispatch upload endpoint. afterView reads the intent and sets up two photo grids. The execute
 * button calls uploadFile, which queues the photos in mUploadFileSequence. getImageToken and
 * uploadImageFile then upload the head of that queue one photo at a time, moving each finished
 * photo into mUploadFileList. When the queue empties, uploadTemperatureFileList sends one request;
 * on success it deletes the local photos, marks the plans in the local database and finishes with
 * RESULT_OK.
 */
package com.valretro.pdaunity.activity.stowage.temperature;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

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
import com.valretro.pdaunity.db.dbhelper.PdaDispatchTaskPlanDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.center.DispatchFileUpload;
import com.valretro.pdaunity.model.center.DispatchInfoModel;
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

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 功能描述： 温度更改页面 <br>
 */
public class ChangeTemperatureActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set only when the intent has no "scanType" extra; otherwise mDispatchInfoList is set
     * instead, and uploadTemperatureFileList tests this field for null to choose between them.
     */
    private DispatchInfoModel mDispatchInfo;
    private List<DispatchInfoModel> mDispatchInfoList;
    private RecyclerView mCargoPhotoRecycler;
    private TextView mSeparatePhotoLabelTv;
    private RecyclerView mSeparatePhotoRecycler;

    private CameraUtils<String> mCargoPhotoCamera;
    private CameraUtils<String> mSeparatePhotoCamera;

    /**
     * Photos still waiting to upload; the first element is always the one being uploaded, and an
     * element leaves only when its upload succeeds.
     */
    private LinkedList<UploadImageModel> mUploadFileSequence;
    /**
     * Photos already uploaded, each holding its server file name as file id; this list is what
     * uploadTemperatureFileList reports, and it survives failed attempts so uploads are not
     * repeated.
     */
    private LinkedList<UploadImageModel> mUploadFileList;

    /**
     * 18 selects the load path (separation-board label, REAL_LOAD_SCAN, temp plate list); every
     * other value takes the unload path.
     */
    private int mScanType;

    @Override
    protected int contentViewId() {
        return R.layout.activity_change_temperature;
    }

    @Override
    protected void afterView() {
        initParam();
        initView();
        initViewListener();
    }

    private void initParam() {
        Intent intent = getIntent();

        // Without "scanType", planInfo is a single plan that supplies its own scan type; with it,
        // planInfo is a list and the scan type comes from the extra, with 19 as the getIntExtra
        // default.
        if (!intent.hasExtra("scanType")) {
            mDispatchInfo = (DispatchInfoModel) intent.getSerializableExtra("planInfo");
            mScanType = mDispatchInfo.getScanType();
        } else {
            mDispatchInfoList = (List<DispatchInfoModel>) intent.getSerializableExtra("planInfo");
            mScanType = intent.getIntExtra("scanType", 19);
        }

        mUploadFileList = new LinkedList<UploadImageModel>();
        mUploadFileSequence = new LinkedList<UploadImageModel>();
    }

    private void initView() {
        customTitle(View.VISIBLE, View.GONE, null, getString(R.string.temperature_change));
        mCargoPhotoRecycler = findViewById(R.id.activity_change_temperature_cargo_photo_recycler);
        mSeparatePhotoLabelTv = findViewById(R.id.activity_change_temperature_separate_photo_label_tv);
        mSeparatePhotoRecycler = findViewById(R.id.activity_change_temperature_separate_photo_recycler);

        // The second grid's label follows the same scanType test used in uploadFile and
        // uploadTemperatureFileList, so the three must stay consistent.
        if (mScanType == 18) {
            mSeparatePhotoLabelTv.setText("隔温板");
        } else {
            mSeparatePhotoLabelTv.setText("货物测温照片");
        }

        // Photo type 1 and 2 tag each grid so onActivityResult can route a camera result back to
        // the grid that started it.
        mCargoPhotoCamera = new CameraUtils<String>(this, mCargoPhotoRecycler, 3);
        mCargoPhotoCamera.setPhotoType(1);
        mCargoPhotoCamera.startCamera();

        mSeparatePhotoCamera = new CameraUtils<String>(this, mSeparatePhotoRecycler, 3);
        mSeparatePhotoCamera.setPhotoType(2);
        mSeparatePhotoCamera.startCamera();
    }

    /**
     * 描述：初始化监听
     */
    private void initViewListener() {
        mBackIV.setOnClickListener(this);

        findViewById(R.id.activity_seal_task_plan_execute_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_seal_task_plan_execute_btn:
                uploadFile();
                break;
            case R.id.top_back_iv:
                // Leaving with any photo taken asks for confirmation first; the dialog tag 10 is
                // answered in dialogOnclick, which deletes the files before finishing.
                if (mCargoPhotoCamera.getImgPaths().size() > 0 || mSeparatePhotoCamera.getImgPaths().size() > 0) {
                    CustomDialog.showDialogDiyTwoMessage("已拍照，退出后照片被清空", getString(R.string.confirm),
                            getString(R.string.cancel), this, 10);
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    public void dialogOnclick(int tag) {
        // Only tag 10, the one passed from the back button, deletes photos and closes; other tags
        // are ignored.
        if (tag == 10) {
            deleteImage();
            finish();
        }
    }

    /**
     * 删除文件
     */
    private void deleteImage() {
        // Removes the image files from storage for both grids; called on confirmed exit and after
        // a successful upload.
        List<String> imgPaths = mCargoPhotoCamera.getImgPaths();
        for (String imgPath : imgPaths) {
            FileUtils.deleteFile(imgPath);
        }

        imgPaths = mSeparatePhotoCamera.getImgPaths();
        for (String imgPath : imgPaths) {
            FileUtils.deleteFile(imgPath);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed camera results are dropped; otherwise the "photoType" extra picks
        // the grid, and a missing extra (-1) matches neither.
        if (resultCode != RESULT_OK) {
            return;
        }
        int photoType = data.getIntExtra("photoType", -1);
        if (photoType == 1) {
            mCargoPhotoCamera.onActivityResult(requestCode, resultCode, data);
        } else if (photoType == 2) {
            mSeparatePhotoCamera.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 文件上传
     */
    private void uploadFile() {
        List<String> imgPaths = mCargoPhotoCamera.getImgPaths();
        List<String> separatePhotoPaths = mSeparatePhotoCamera.getImgPaths();
        // At least one photo from either grid is required; the toast names the second grid by the
        // same scanType rule as its label.
        if (imgPaths.size() == 0 && separatePhotoPaths.size() == 0) {
            ToastUtil.showToast(this, String.format("请拍摄车厢货物或%s", mScanType == 18 ? "隔温板照片" : "货物测温照片"));
            return;
        }

        // The queue is built only when both lists are empty, meaning no attempt has started; after
        // a failure the pending items and already uploaded items are kept, so pressing execute
        // again resumes where it stopped. Example: 2 cargo photos and 1 second-grid photo give a
        // queue of 3 with file types "1", "1", "2".
        if (mUploadFileSequence.size() == 0 && mUploadFileList.size() == 0) {//代表第一次启动上传
            for (String path : imgPaths) {
                UploadImageModel model = new UploadImageModel();
                model.setFilePath(path);
                model.setFileType("1");
                mUploadFileSequence.add(model);
            }

            for (String path : separatePhotoPaths) {
                UploadImageModel model = new UploadImageModel();
                model.setFilePath(path);
                mUploadFileSequence.add(model);
                model.setFileType("2");
            }
        }

        // An empty queue here means every photo was uploaded but the final report failed earlier,
        // so only the report is resent.
        if (mUploadFileSequence.size() > 0) {
            showProgressDialog("图片上传");
            getImageToken(mUploadFileSequence.getFirst());
        } else {
            uploadTemperatureFileList();
        }
    }

    /**
     * 获取图片上传token
     */
    private void getImageToken(final UploadImageModel imageUpload) {
        // A fresh token is requested for every image, with an empty request body; the progress
        // dialog stays open across the whole chain.
        OkHttpUtils.getInstance().doPostZtoForJson(this,
                Common.getUploadImageToken, "", new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException e) {
                        soundToastError(e.getErrMsg());
                        hideProgressDialog();
                    }

                    @Override
                    public void onResponse(String data) {
                        try {
                            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                            ResponseBaseEntity<String> result = gson.fromJson(data, new TypeToken<ResponseBaseEntity<String>>() {
                            }.getType());
                            // A successful token response carries the token in result; any failure
                            // closes the dialog and leaves the image at the head of the queue.
                            if (result.isSuccess()) {
                                //开始上传
                                String token = result.getResult();
                                uploadImageFile(imageUpload, token);
                            } else {
                                hideProgressDialog();
                                String msg = result.getMsg();
                                // A blank server message falls back to the raw response text so
                                // the user still sees something.
                                if (msg == null || msg.length() == 0) {
                                    msg = data;
                                }
                                soundToastError(msg);
                            }
                        } catch (Exception e) {
                            Log.e(String.format("ChangeTemperatureActivity 获取token数据上传，数据解析失败:%s", e.getMessage()));
                            hideProgressDialog();
                            soundToastError("图片上传失败");
                        }
                    }
                });
    }

    /**
     * 上传图片文件
     *
     * @param imageUpload
     * @param token
     */
    private void uploadImageFile(final UploadImageModel imageUpload, final String token) {
        // 使用提供的密钥 token 上传文件
        String appId = getString(R.string.appId);
        // Common.URL_TYPE 0 binds the test environment with appId; any other value binds
        // production and swaps in release_appId. The binding is redone on every upload.
        if (Common.URL_TYPE == 0) {
            HttpRepository.bindEnvironment(HttpRepository.Environment.TEST);
        } else {
            HttpRepository.bindEnvironment(HttpRepository.Environment.PRODUCTION);
            appId = getString(R.string.release_appId);
        }

        UploadRequest request = new UploadRequest(new File(imageUpload.getFilePath()), token);
        // Asks the service to return the stored file name, which onSuccess reads as the file id.
        request.returnServerFileName = true;

        HttpRepository.getInstance().uploadFile(
                token,
                appId,
                request,
                new FileUploadCallback<GenericResponse<UploadResult>>() {
                    @Override
                    public void onSuccess(GenericResponse<UploadResult> response) {
                        // Moves the finished image from the queue to the uploaded list, then
                        // either chains the next head through a new token request or, once the
                        // queue is empty, sends the report.
                        mUploadFileSequence.remove(imageUpload);
                        imageUpload.setFileId(response.result.fileName);
                        mUploadFileList.add(imageUpload);
                        if (mUploadFileSequence.size() > 0) {
                            getImageToken(mUploadFileSequence.getFirst());
                        } else {
                            hideProgressDialog();
                            uploadTemperatureFileList();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        Log.e(t.toString() + ExceptionMessageUtils.errorTrackSpace((Exception)
                                t));
                        ToastUtil.showToast(ChangeTemperatureActivity.this, "图片上传失败");
                        hideProgressDialog();
                    }

                    @Override
                    public void onProgressChange(long progress, long max) {

                    }
                });
    }

    public void uploadTemperatureFileList() {
        showProgressDialog(getString(R.string.upload_data_title));
        DispatchFileUpload fileUpload = new DispatchFileUpload();

        // The dispatch number comes from the single plan, or is derived from the whole list
        // through DispatchUtils.
        if (mDispatchInfo != null) {
            fileUpload.setDispatchNo(mDispatchInfo.getDispatchNo());
        } else {
            fileUpload.setDispatchNo(DispatchUtils.getDispatchNo(mDispatchInfoList));
        }

        fileUpload.setOperateNodeCode(mOrgCode);
        fileUpload.setScanEquipmentNo(mMobileSN);
        List<String> carrCargoUrlList = new ArrayList<String>();
        List<String> cargoTempUrlList = new ArrayList<String>();
        // Splits uploaded file ids by the file type set in uploadFile. Example: types "1", "1",
        // "2" give two cargo ids and one id in the second list.
        for (UploadImageModel uploadImageModel : mUploadFileList) {
            if ("1".equals(uploadImageModel.getFileType())) {
                carrCargoUrlList.add(uploadImageModel.getFileId());
            }

            if ("2".equals(uploadImageModel.getFileType())) {
                cargoTempUrlList.add(uploadImageModel.getFileId());
            }
        }

        fileUpload.setCarrCargoUrlList(carrCargoUrlList);
        // Under scan type 18 the second list is sent as temp plate urls with the load business
        // type; otherwise it is sent as cargo temperature urls with the unload type.
        if (mScanType == 18) {
            fileUpload.setBusinessType(BusinessType.REAL_LOAD_SCAN);
            fileUpload.setTempPlateUrlList(cargoTempUrlList);
        } else {
            fileUpload.setBusinessType(BusinessType.REAL_UNLOAD_SCAN);
            fileUpload.setCargoTempUrlList(cargoTempUrlList);
        }

        String param = JsonUtils.toJson(fileUpload);
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadPdaUploadFile,
                param, new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException e) {
                        soundToastError(e.getErrMsg());
                        hideProgressDialog();
                    }

                    @Override
                    public void onResponse(String data) {
                        try {
                            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                            ResponseBaseEntity<String> result = gson.fromJson(data, new TypeToken<ResponseBaseEntity<String>>() {
                            }.getType());
                            // Only after the server accepts the report are local photos deleted,
                            // each plan marked as temperature-changed in the database, and
                            // RESULT_OK returned to the caller.
                            if (result.isSuccess()) {
                                ToastUtil.showToast(ChangeTemperatureActivity.this, "照片上传成功");
                                //清除本地照片
                                deleteImage();
                                if (mDispatchInfo != null) {
                                    PdaDispatchTaskPlanDB.updateTemperatureChange(mDispatchInfo);
                                } else {
                                    for (DispatchInfoModel dispatchInfo : mDispatchInfoList) {
                                        PdaDispatchTaskPlanDB.updateTemperatureChange(dispatchInfo);
                                    }
                                }

                                setResult(RESULT_OK);
                                finish();
                            } else {
                                // On a rejected report nothing is cleared, so a retry resends the
                                // same file ids without uploading again.
                                String msg = result.getMsg();
                                if (msg == null || msg.length() == 0) {
                                    msg = data;
                                }
                                soundToastError(msg);
                            }
                        } catch (Exception e) {
                            Log.e(String.format("RealLoadPersonnelPictureActivity "
                                    + " 数据上传，数据解析失败:%s", e.getMessage()));
                        } finally {
                            // The finally block closes the dialog on every response path,
                            // including a parse failure.
                            hideProgressDialog();
                        }
                    }
                });
    }
}

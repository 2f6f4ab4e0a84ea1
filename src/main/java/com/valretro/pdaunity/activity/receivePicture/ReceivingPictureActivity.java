/*
 * Lets a user scan or type a waybill or child-waybill number, checks it against the server,
 * collects three sets of photos (whole cargo, temperature reading, opened box), uploads each photo
 * and then submits the waybill with its temperature and the server file names. Control runs onScan
 * → queryWaybill → checkUploadImage, which writes the verified number into the bill field's text
 * and tag; the upload button then runs uploadFile → getImageToken/uploadImageFile (repeated per
 * photo) → uploadReceivingPicture. Pending files move one by one from mUploadFileSequence to
 * mUploadFileList, so a failed run resumes where it stopped. The inherited isScan flag is cleared
 * while a request runs and set back on each exit path. When opened with a "waybill" extra the
 * number is fixed, scans are ignored, and a successful submit updates the stored record and closes
 * the screen.
 */
package com.valretro.pdaunity.activity.receivePicture;

import android.app.Activity;
import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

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
import com.valretro.pdaunity.db.dbhelper.PdaScanDataDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.req.ReceivingOperateImageReq;
import com.valretro.pdaunity.model.req.ReceivingPictureReq;
import com.valretro.pdaunity.model.req.ReceivingPictureWaybillReq;
import com.valretro.pdaunity.model.req.UploadImageModel;
import com.valretro.pdaunity.model.resp.ReceivingPictureExistResp;
import com.valretro.pdaunity.model.resp.ReceivingPictureWaybillResp;
import com.valretro.pdaunity.model.scan.PdaScanData;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.FileUtils;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.ToastUtil;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;
import com.valretro.pdaunity.view.CustomDialog;
import com.valretro.pdaunity.view.DecimalDigitsInputFilter;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * @description：揽件图片上传
 */
public class ReceivingPictureActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The bill field's tag holds the last verified number; uploadFile compares it with the field
     * text to detect edits made after verification.
     */
    private EditText mBillNumEt, mTemperatureEt;
    private RecyclerView mCargoPhotoRecycler, mTempPhotoRecycler, mBoxPhotoRecycler;
    /**
     * Each helper is given a photo type (0, 1, 2) that onActivityResult reads back from the result
     * intent to route the captured photo to the right helper.
     */
    private CameraUtils mCargoCameraUtils, mTemperatureCameraUtils, mInBoxCameraUtils;
    /**
     * Queue of photos still to upload; its head is always the next file sent, and it is removed
     * only after the server accepts it.
     */
    private LinkedList<UploadImageModel> mUploadFileSequence;//存储上传图片
    /**
     * Photos already uploaded, each carrying the server file name in fileId;
     * uploadReceivingPicture builds its three URL lists from this list. When both lists are empty,
     * uploadFile treats the press as a fresh upload.
     */
    private LinkedList<UploadImageModel> mUploadFileList;
    /**
     * Non-null only when the screen was opened from the stored list; it disables scanning and
     * makes a successful submit update that record and finish.
     */
    private PdaScanData mPdaScanData = null;
    /**
     * Dialog action tag for the "already uploaded" notice, kept distinct from tag 0 used by the
     * exit confirmation so dialogOnclick can tell them apart.
     */
    private int mUploadedImg = 10;
    /**
     * Raw scanned child-waybill code, or the stored record's scan data; sent as scanData with the
     * final request and null after a master-waybill scan.
     */
    private String mScanData = null;

    @Override
    protected int contentViewId() {
        return R.layout.activity_receiving_picture;
    }

    @Override
    protected void afterView() {
        // initView must run first because initParam writes into mBillNumEt and initRecyclerView
        // needs the recycler views it looks up.
        initView();
        initParam();
        initViewListener();
        initRecyclerView();
    }

    private void initView() {
        customTitle(0, 8, null, getResources().getString(R.string.scan_receiving_picture));
        mBillNumEt = (EditText) findViewById(R.id.cargo_picture_bill_number_et);
        mTemperatureEt = (EditText) findViewById(R.id.cargo_picture_temperature_et);
        mCargoPhotoRecycler = (RecyclerView) findViewById(R.id.activity_receiving_picture_cargo_photo_recycler);
        mTempPhotoRecycler = (RecyclerView) findViewById(R.id.activity_receiving_picture_temperature_photo_recycler);
        mBoxPhotoRecycler = (RecyclerView) findViewById(R.id.activity_receiving_picture_in_box_photo_recycler);
        //校验尾数小数
        mTemperatureEt.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(1), new InputFilter.LengthFilter(5)});
    }

    private void initViewListener() {
        mBackIV.setOnClickListener(this);
        findViewById(R.id.activity_receiving_picture_upload_btn).setOnClickListener(this);
        findViewById(R.id.activity_receiving_picture_ok_btn).setOnClickListener(this);
    }

    /**
     * The "waybill" extra is a serialized PdaScanData from the stored list.
     */
    private void initParam() {
        Intent intent = getIntent();
        if (intent.hasExtra("waybill")) {
            mPdaScanData = (PdaScanData) intent.getSerializableExtra("waybill");
            // Setting both text and tag to the stored number lets uploadFile's text-equals-tag
            // check pass without a server lookup, and locking focus stops the number from being
            // edited.
            isScan = false;
            mBillNumEt.setText(mPdaScanData.getEwbNo());
            mBillNumEt.setTag(mPdaScanData.getEwbNo());
            mBillNumEt.setFocusable(false);
            mScanData = mPdaScanData.getScanData();
        }
        // Both lists are created on every path, so later code can use them without null checks.
        mUploadFileSequence = new LinkedList<>();
        mUploadFileList = new LinkedList<>();
    }

    private void initRecyclerView() {
        // The three helpers differ only in recycler and photo type; each starts its own capture
        // list.
        mCargoCameraUtils = new CameraUtils<>(this, mCargoPhotoRecycler, 3);
        mCargoCameraUtils.setPhotoType(0);
        mCargoCameraUtils.startCamera();
        mTemperatureCameraUtils = new CameraUtils<>(this, mTempPhotoRecycler, 3);
        mTemperatureCameraUtils.setPhotoType(1);
        mTemperatureCameraUtils.startCamera();
        mInBoxCameraUtils = new CameraUtils<>(this, mBoxPhotoRecycler, 3);
        mInBoxCameraUtils.setPhotoType(2);
        mInBoxCameraUtils.startCamera();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back_iv://返回键
                finishActivity();
                break;
            case R.id.activity_receiving_picture_upload_btn:
                uploadFile();
                break;
            case R.id.activity_receiving_picture_ok_btn:
                // The OK button sends the typed number through the same onScan path a hardware
                // scan uses.
                onScan(mBillNumEt.getText().toString());
                break;
        }
    }

    @Override
    protected void onScan(String code) {
        // The base handler runs first; the early return below then ignores all input when a stored
        // record fixed the waybill.
        super.onScan(code);
        //从暂存列表进入时不处理扫描
        if (null != mPdaScanData) {
            return;
        }
        // Scanning stays disabled from here until a validation failure or a server callback sets
        // isScan back to true.
        isScan = false;
        if (TextUtils.isEmpty(code)) {
            soundToastError("请输入或扫描正确的运单/子单号");
            isScan = true;
            return;
        }
        // The code must match either the master or the child waybill pattern, otherwise it is
        // rejected before any request.
        if (!RegexTool.isMasterBill(code, this) && !RegexTool.isSonBill(code, this)) {
            soundToastError("请输入或扫描正确的运单/子单号");
            isScan = true;
            return;
        }
        // Reset so that a master-waybill scan never carries over a child code from an earlier
        // scan.
        mScanData = null;
        // A child code is reduced to its waybill number for the lookup, while the raw child code
        // is kept in mScanData for the final request.
        if (RegexTool.isSonBill(code, this)) {
            String billNo = VerifyBarCodeUtils.getWaybillNo(code);
            mScanData = code;
            //暂存列表跳转
            if (null != mPdaScanData) {
                mScanData = mPdaScanData.getScanData();
            }
            code = billNo;
        }
        //扫描获取运单信息
        queryWaybill(code);
    }

    /**
     * 查询运单信息
     */
    private void queryWaybill(String waybillNo) {
        // Requests one waybill and only the listed columns; a valid answer must be successful,
        // non-empty, not in the "AL_CANCEL" state and sent from this user's organisation before
        // checkUploadImage runs.
        String reqJson;
        try {
            showProgressDialog(getString(R.string.query_data_title));
            //组装批量查询运单请求
            List<String> waybillNos = new ArrayList<>(1);
            waybillNos.add(waybillNo);
            List<String> columnName = new ArrayList<>();
            columnName.add("waybillNo");//运单编号
            columnName.add("sendOrgCode");//寄件网点编码
            columnName.add("sendOrgName");//寄件网点名称
            columnName.add("productTypeCode");//产品类型编码
            columnName.add("productTypeName");//产品类型名称
            columnName.add("temperatureRangeCode");//温区编码
            columnName.add("temperatureRangeName");//温区名称
            columnName.add("transportStatus");//物流状态（运单状态）
            ReceivingPictureWaybillReq waybillReq = new ReceivingPictureWaybillReq();
            waybillReq.setWaybillNos(waybillNos);
            waybillReq.setColumnNames(columnName);
            reqJson = JsonUtils.toJson(waybillReq);
        } catch (Exception e) {
            Log.e("ReceivingPictureActivity 运单信息查询 : " + ExceptionMessageUtils.errorTrackSpace(e));
            ToastUtil.showToast(this, "获取运单信息异常,请联系管理员");
            isScan = true;
            hideProgressDialog();
            return;
        }
        // On transport or business failure the error is voiced, scanning is re-enabled and the
        // progress dialog closed.
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryWaybillInfoByNo, reqJson, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException businessException) {
                soundToastError(businessException.getErrMsg());
                isScan = true;
                hideProgressDialog();
            }

            @Override
            public void onResponse(String result) {
                try {
                    Gson object = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    Type type = new TypeToken<ResponseBaseEntity<List<ReceivingPictureWaybillResp>>>() {
                    }.getType();
                    ResponseBaseEntity<List<ReceivingPictureWaybillResp>> responseBaseEntity = object.fromJson(result, type);
                    // When the server reports failure with an empty message, the raw response text
                    // is shown instead, so the user always sees something.
                    if (!responseBaseEntity.isSuccess()) {
                        isScan = true;
                        String msg = responseBaseEntity.getMsg();
                        if (null == msg || 0 == msg.length()) {
                            msg = result;
                        }
                        soundToastError(msg);
                        return;
                    }
                    List<ReceivingPictureWaybillResp> data = responseBaseEntity.getResult();
                    if (null == data || data.size() == 0) {
                        soundToastError("未查询到此单信息");
                        isScan = true;
                        return;
                    }
                    // Only the first entry is used, since the request asked for a single waybill.
                    ReceivingPictureWaybillResp resp = data.get(0);
                    if ("AL_CANCEL".equals(resp.getTransportStatus())) {
                        soundToastError("运单已作废,无法做揽收图片上传");
                        isScan = true;
                        return;
                    }
                    // mOrgCode is the logged-in organisation; calling equals on it means a missing
                    // sendOrgCode in the response also counts as a mismatch.
                    if (!mOrgCode.equals(resp.getSendOrgCode())) {
                        soundToastError(String.format("运单寄件网点:%s,此站不是寄件网点，请在寄件网点操作揽收图片", resp.getSendOrgName()));
                        isScan = true;
                        return;
                    }
                    // isScan stays false here on purpose; checkUploadImage's callback restores it
                    // in its finally block.
                    checkUploadImage(resp);
                } catch (Exception e) {
                    isScan = true;
                    Log.e(String.format("ReceivingPictureActivity揽收图片上传获取运单信息:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                    ToastUtil.showToast(ReceivingPictureActivity.this, "运单信息获取");
                } finally {
                    hideProgressDialog();
                }
            }
        });
    }

    /**
     * 校验揽收图片是否已上传
     */
    private void checkUploadImage(final ReceivingPictureWaybillResp waybillEntity) {
        // Asks the server whether collection photos already exist for this waybill and product
        // type; only when none exist does the number become the verified value in the field's text
        // and tag.
        String reqJson;
        try {
            showProgressDialog(getString(R.string.query_data_title));
            List<ReceivingPictureReq> paramList = new ArrayList<>();
            ReceivingPictureReq param = new ReceivingPictureReq();
            param.setWaybillNo(waybillEntity.getWaybillNo());
            param.setProductType(waybillEntity.getProductTypeCode());
            paramList.add(param);
            reqJson = JsonUtils.toJson(paramList);
        } catch (Exception e) {
            Log.e("ReceivingPictureActivity 校验是否已上传 : " + ExceptionMessageUtils.errorTrackSpace(e));
            ToastUtil.showToast(this, "揽收图片校验是否已上传异常,请联系管理员");
            isScan = true;
            hideProgressDialog();
            return;
        }
        // Every response path ends in the finally block below, which re-enables scanning and
        // closes the dialog.
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryWaybillReceivingPicture, reqJson, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException businessException) {
                soundToastError(businessException.getErrMsg());
                isScan = true;
                hideProgressDialog();
            }

            @Override
            public void onResponse(String result) {
                try {
                    Gson gb = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    Type type = new TypeToken<ResponseBaseEntity<List<ReceivingPictureExistResp>>>() {
                    }.getType();
                    ResponseBaseEntity<List<ReceivingPictureExistResp>> responseBaseEntity = gb.fromJson(result, type);
                    if (!responseBaseEntity.isSuccess()) {
                        String msg = responseBaseEntity.getMsg();
                        if (null == msg || msg.length() == 0) {
                            msg = result;
                        }
                        soundToastError(msg);
                        return;
                    }
                    String waybillNo = waybillEntity.getWaybillNo();
                    List<ReceivingPictureExistResp> existRespList = responseBaseEntity.getResult();
                    if (null == existRespList || existRespList.size() == 0) {
                        soundToastError("未查询到此运单信息,无法进行揽件图片上传");
                        return;
                    }
                    // An already-uploaded waybill shows a one-button dialog tagged mUploadedImg;
                    // dialogOnclick then clears the field, and the tag is not set, so uploadFile
                    // would refuse to proceed.
                    if (existRespList.get(0).isUploadedImg()) {
                        String message = String.format("%s 已上传揽收图片，不需重复上传", waybillNo);
                        String button = getString(R.string.rational_btn);
                        CustomDialog.showDialogDiyMessage(message, button, ReceivingPictureActivity.this, mUploadedImg);
                        return;
                    }
                    // Setting the tag together with the text is what marks this number as verified
                    // for uploadFile.
                    mBillNumEt.setText(waybillNo);
                    mBillNumEt.setTag(waybillNo);
                    // A newly verified waybill starts with no queued or uploaded files.
                    mUploadFileSequence.clear();
                    mUploadFileList.clear();
                    // The confirmation tone depends on the waybill's temperature range code.
                    soundToneByProduct(waybillEntity.getTemperatureRangeCode());
                } catch (Exception e) {
                    Log.e(String.format("ReceivingPictureActivity揽收图片校验是否已上传:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                    ToastUtil.showToast(ReceivingPictureActivity.this, "揽收图片校验失败，请重试");
                } finally {
                    isScan = true;
                    hideProgressDialog();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back presses go through the same confirmation as the title-bar back icon.
        finishActivity();
    }

    /**
     * 返回按钮点击事件
     */
    private void finishActivity() {
        // With an empty bill field the photos are deleted and the screen closes at once; otherwise
        // a confirmation with action tag 0 is shown and dialogOnclick does the clearing.
        if (mBillNumEt.getText().toString().trim().length() == 0) {
            clearData();
            finish();
            return;
        }
        CustomDialog.showDialogDiyTwoMessage(
                "退出会清空本页面未上传数据",
                "确定",
                "取消",
                this, 0);
    }

    @Override
    public void dialogOnclick(int actionTag) {
        // Tag 0 is the exit confirmation: local photo files are deleted before closing.
        if (actionTag == 0) {
            clearData();
            finish();
        }
        // Tag mUploadedImg acknowledges the "already uploaded" notice: the field and tag are
        // emptied and scanning is re-enabled for the next waybill.
        if (actionTag == mUploadedImg) {
            isScan = true;
            mBillNumEt.setText("");
            mBillNumEt.setTag("");
        }
    }

    @Override
    public void dialogCancel(int actionTag) {
        super.dialogCancel(actionTag);
    }

    /**
     * 上传按钮点击事件
     */
    private void uploadFile() {
        // Before any verification the tag is null and String.valueOf turns it into "null", so an
        // empty field fails this check; editing the number after verification also fails it.
        if (!mBillNumEt.getText().toString().equals(String.valueOf(mBillNumEt.getTag()))) {
            ToastUtil.showToast(this, "扫描或输入运单号发生变更，请重新操作");
            return;
        }
        String temperature = mTemperatureEt.getText().toString();
        if (temperature.length() == 0) {
            ToastUtil.showToast(this, "请输入揽收温度");
            return;
        }
        // A lone sign such as "-" or "+" passes the input filters but is not a number, so it is
        // rejected here.
        if (temperature.length() == 1 && ("-".equals(temperature) || "+".equals(temperature))) {
            ToastUtil.showToast(this, "请输入正确的揽收温度");
            return;
        }
        if (temperature.length() > 2 && Math.abs(Float.valueOf(temperature)) == 0 && Math.abs(Float.valueOf(temperature)) >= 1000f) {
            ToastUtil.showToast(this, "请输入正确的揽收温度");
            return;
        }
        // Each of the three photo groups needs at least one image before anything is uploaded.
        List<String> cargoPhotoList = mCargoCameraUtils.getImgPaths();
        if (cargoPhotoList.size() == 0) {
            ToastUtil.showToast(this, "请拍摄货物整体图片");
            return;
        }
        List<String> tempPhotoList = mTemperatureCameraUtils.getImgPaths();
        if (tempPhotoList.size() == 0) {
            ToastUtil.showToast(this, "请拍摄货物揽收温度图片");
            return;
        }
        List<String> boxPhotoList = mInBoxCameraUtils.getImgPaths();
        if (boxPhotoList.size() == 0) {
            ToastUtil.showToast(this, "请拍摄货物开箱内物图片");
            return;
        }
        // The queue is built only when nothing is queued or uploaded, so a retry after a failed
        // upload keeps finished files and continues with the rest. For example, 2 cargo, 1
        // temperature and 1 box photo give a queue of 4 in that order, typed "1", "1", "2", "3".
        if (mUploadFileSequence.size() == 0 && mUploadFileList.size() == 0) {
            for (String url : cargoPhotoList) {
                UploadImageModel imageModel = new UploadImageModel();
                imageModel.setFilePath(url);
                imageModel.setFileType("1");
                mUploadFileSequence.add(imageModel);
            }
            for (String url : tempPhotoList) {
                UploadImageModel imageModel = new UploadImageModel();
                imageModel.setFilePath(url);
                mUploadFileSequence.add(imageModel);
                imageModel.setFileType("2");
            }
            for (String url : boxPhotoList) {
                UploadImageModel imageModel = new UploadImageModel();
                imageModel.setFilePath(url);
                mUploadFileSequence.add(imageModel);
                imageModel.setFileType("3");
            }
        }
        //上传图片
        if (mUploadFileSequence.size() > 0) {
            showProgressDialog("图片上传");
            getImageToken(mUploadFileSequence.getFirst());
        } else {
            uploadReceivingPicture();
        }
    }

    //获取图片上传token
    private void getImageToken(final UploadImageModel imageUpload) {
        // Each file fetches its own token with an empty request body; on any failure the dialog
        // closes and the file stays at the head of the queue for the next attempt.
        OkHttpUtils.getInstance().doPostZtoForJson(ReceivingPictureActivity.this, Common.getUploadImageToken, "", new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException businessException) {
                soundToastError(businessException.getErrMsg());
                hideProgressDialog();
            }

            @Override
            public void onResponse(String result) {
                try {
                    Gson gb = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    Type type = new TypeToken<ResponseBaseEntity<String>>() {
                    }.getType();
                    ResponseBaseEntity<String> responsePageEntity = gb.fromJson(result, type);
                    if (responsePageEntity.isSuccess()) {
                        String token = responsePageEntity.getResult();
                        // A successful token response starts the upload of this one file; the
                        // chain to the next file continues from uploadImageFile.
                        uploadImageFile(imageUpload, token);
                    } else {
                        hideProgressDialog();
                        String msg = responsePageEntity.getMsg();
                        if (null == msg || msg.length() == 0) {
                            msg = result;
                        }
                        soundToastError(msg);
                    }
                } catch (Exception e) {
                    Log.e(String.format("ReceivingPictureActivity 获取token数据上传，数据解析失败:%s", e.getMessage()));
                    ToastUtil.showToast(ReceivingPictureActivity.this, "图片上传失败");
                    hideProgressDialog();
                }
            }
        });
    }

    //图片上传
    private void uploadImageFile(final UploadImageModel imageUpload, String token) {
        // Common.URL_TYPE 0 selects the test environment with the default appId; any other value
        // selects production and the release appId.
        String appId = getString(R.string.appId);
        if (Common.URL_TYPE == 0) {
            HttpRepository.bindEnvironment(HttpRepository.Environment.TEST);
        } else {
            HttpRepository.bindEnvironment(HttpRepository.Environment.PRODUCTION);
            appId = getString(R.string.release_appId);
        }
        UploadRequest request = new UploadRequest(new File(imageUpload.getFilePath()), token);
        // Asking for the server file name makes response.result.fileName available, which is
        // stored as the file's id for the final request.
        request.returnServerFileName = true;
        HttpRepository.getInstance().uploadFile(token, appId, request, new FileUploadCallback<GenericResponse<UploadResult>>() {
            @Override
            public void onSuccess(GenericResponse<UploadResult> response) {
                // The file moves from the queue to the uploaded list, then either the next file's
                // token is fetched or, once the queue is empty, the final request is sent.
                mUploadFileSequence.remove(imageUpload);
                imageUpload.setFileId(response.result.fileName);
                mUploadFileList.add(imageUpload);
                if (mUploadFileSequence.size() > 0) {
                    getImageToken(mUploadFileSequence.getFirst());
                } else {
                    // The upload dialog is closed here because uploadReceivingPicture opens its
                    // own "数据上传" dialog.
                    hideProgressDialog();
                    uploadReceivingPicture();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.e(throwable.toString() + ExceptionMessageUtils.errorTrackSpace((Exception) throwable));
                ToastUtil.showToast(ReceivingPictureActivity.this, "图片上传失败");
                hideProgressDialog();
            }

            @Override
            public void onProgressChange(long l, long l1) {
            }
        });
    }

    //揽件图片上传
    private void uploadReceivingPicture() {
        // Sends the field's waybill number, the temperature text and the uploaded file names,
        // split by file type into three lists, as one request.
        showProgressDialog("数据上传");
        String billNumber = mBillNumEt.getText().toString();
        String temperature = mTemperatureEt.getText().toString();

        String reqJson;
        try {
            // Scanning stays off until the submit callback answers.
            isScan = false;
            ReceivingOperateImageReq receivingOperateImageReq = new ReceivingOperateImageReq();
            receivingOperateImageReq.setSource("PDA");//扫描来源
            receivingOperateImageReq.setBusinessType(1);//业务类型
            receivingOperateImageReq.setWayBillNo(billNumber);//运单号
            receivingOperateImageReq.setSignTemperature(temperature);//揽收温度
            List<String> outImageList = new ArrayList<>();
            List<String> tempImageList = new ArrayList<>();
            List<String> boxImageList = new ArrayList<>();
            // Types "1", "2" and "3" map to cargo, temperature and box photos, matching the types
            // set in uploadFile; a file with another type is left out.
            for (UploadImageModel imageModel : mUploadFileList) {
                if ("1".equals(imageModel.getFileType())) {
                    outImageList.add(imageModel.getFileId());
                }
                if ("2".equals(imageModel.getFileType())) {
                    tempImageList.add(imageModel.getFileId());
                }
                if ("3".equals(imageModel.getFileType())) {
                    boxImageList.add(imageModel.getFileId());
                }
            }
            receivingOperateImageReq.setInSideGoodUrlList(boxImageList);//开箱内物图片url数组
            receivingOperateImageReq.setCollectTemperatureUrlList(tempImageList);//揽件温度图片url数组
            receivingOperateImageReq.setOutSideGoodUrlList(outImageList);//货物整体图片url数组
            // Null after a master-waybill scan, the child code after a child scan, or the stored
            // record's value when opened from the list.
            receivingOperateImageReq.setScanData(mScanData);
            reqJson = JsonUtils.toJson(receivingOperateImageReq);
        } catch (Exception e) {
            Log.e("ReceivingPictureActivity$uploadReceivingPicture揽收图片上传参数异常: " + e.toString());
            ToastUtil.showToast(this, "揽收图片上传参数异常,请联系管理员");
            isScan = true;
            hideProgressDialog();
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(ReceivingPictureActivity.this, Common.upload_pick_goods_photo, reqJson, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException businessException) {
                soundToastError(businessException.getErrMsg());
                isScan = true;
                hideProgressDialog();
            }

            @Override
            public void onResponse(String result) {
                try {
                    isScan = true;
                    Gson gb = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    Type type = new TypeToken<ResponseBaseEntity<Object>>() {
                    }.getType();
                    ResponseBaseEntity<Object> responsePageEntity = gb.fromJson(result, type);
                    if (responsePageEntity.isSuccess()) {
                        // On success local photos are deleted and the uploaded list emptied, the
                        // stored record is updated (closing the screen if one was used), and the
                        // form is reset for the next waybill.
                        clearData();
                        updatePictureState();
                        refreshAdapter();
                        mBillNumEt.requestFocus();
                        ToastUtil.showToast(ReceivingPictureActivity.this, "揽收图片上传成功");
                    } else {
                        // On failure mUploadFileList is kept, so the next upload press goes
                        // straight back to this request.
                        String msg = responsePageEntity.getMsg();
                        if (null == msg || msg.length() == 0) {
                            msg = result;
                        }
                        soundToastError(msg);
                    }
                } catch (Exception e) {
                    Log.e("ReceivingPictureActivity$uploadReceivingPicture揽收图片上传参数异常:" + e.toString());
                    ToastUtil.showToast(ReceivingPictureActivity.this, "上传请求解析异常");
                } finally {
                    hideProgressDialog();
                }
            }
        });
    }

    /**
     * 刷新列表
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; the photoType extra picks the helper, and a missing
        // extra reads as -1, which matches none of them.
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case Activity.RESULT_OK:
                //0:cargoPhotos 1:temperaturePhotos 2:inBoxPhotos
                int photoType = data.getIntExtra("photoType", -1);
                if (photoType == 0) {
                    mCargoCameraUtils.onActivityResult(requestCode, resultCode, data);
                } else if (photoType == 1) {
                    mTemperatureCameraUtils.onActivityResult(requestCode, resultCode, data);
                } else if (photoType == 2) {
                    mInBoxCameraUtils.onActivityResult(requestCode, resultCode, data);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 刷新列表,清空图片
     */
    private void refreshAdapter() {
        // Resets the field, tag and temperature so the next waybill must be verified again, and
        // makes the bill field editable once more.
        mBillNumEt.setText("");
        mBillNumEt.setTag("");
        mBillNumEt.setFocusable(true);
        mTemperatureEt.setText("");
        mCargoCameraUtils.refresh();
        mTemperatureCameraUtils.refresh();
        mInBoxCameraUtils.refresh();
    }

    /**
     * 离开页面清除数据
     */
    private void clearData() {
        // Deletes every captured photo file of the three groups from storage and empties the
        // uploaded list; the casts require getImgPaths to return ArrayList instances.
        ArrayList<String> cargoPhotoList = (ArrayList<String>) mCargoCameraUtils.getImgPaths();
        ArrayList<String> temperaturePhotoList = (ArrayList<String>) mTemperatureCameraUtils.getImgPaths();
        ArrayList<String> inBoxList = (ArrayList<String>) mInBoxCameraUtils.getImgPaths();
        if (cargoPhotoList.size() > 0) {
            for (String path : cargoPhotoList) {
                FileUtils.delete(path);
            }
        }
        if (temperaturePhotoList.size() > 0) {
            for (String path : temperaturePhotoList) {
                FileUtils.delete(path);
            }
        }
        if (inBoxList.size() > 0) {
            for (String path : inBoxList) {
                FileUtils.delete(path);
            }
        }
        mUploadFileList.clear();
    }

    /**
     * 刷新暂存列表状态
     */
    private void updatePictureState() {
        // Acts only when opened from the stored list: marks that record in the local database,
        // drops the reference and closes the screen.
        if (null != mPdaScanData) {
            PdaScanDataDB.updateTempStateByScanBill(mPdaScanData);
            mPdaScanData = null;
            finish();
        }
    }

}

/*
 * Drives the sign-for-delivery screen. A scanned or typed waybill code is checked and looked up on
 * the server, and the result fills the form and becomes mPdaSignScanWaybillData. The user then
 * picks normal or exception signing and may take photos in two camera groups. On submit the input
 * is validated, and each photo is uploaded in turn: a token is fetched, the file is uploaded, and
 * the server file name is kept. The sign record is then posted with those file names. The
 * inherited isScan flag is cleared while a lookup or normal submit runs, and set back to true in
 * the failure and completion callbacks.
 */
package com.valretro.pdaunity.activity.sign;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmenex.uhf.protocol.utils.StringUtils;
import com.google.gson.Gson;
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
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaDicDataDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.remote.PdaDict;
import com.valretro.pdaunity.model.req.UploadImageModel;
import com.valretro.pdaunity.model.scan.PdaSignScanWaybillData;
import com.valretro.pdaunity.utils.common.BusinessArrayList;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.FileUtils;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.common.SystemClockUtils;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.SharedPreUtils;
import com.valretro.pdaunity.utils.tools.ToastUtil;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 签收扫描界面
 */
public class SignScanActivity extends BaseActivity implements View.OnClickListener {

    private TextView signPayTypeTv;//快递费支付类型
    private EditText signSignerEt;//正常签收 签收人
    private TextView signScanExceptionReasonTv;//异常原因
    private EditText signScanRemarkEt;//备注
    private TextView signDeliveryFeeTv;//快递费
    private EditText signScanWaybillNoEt;//运单号
    private TextView signScanReceiverTv;//收货人
    private TextView signScanTelephoneNoTv;//联系电话
    private TextView signScanPsTv;//数量
    private TextView signScanCargoNameTv;//货物名
    private TextView signScanHuiDanTv;//是否回单

    /**
     * Whichever of these two views is VISIBLE decides, after the photo uploads, whether the normal
     * or the exception record is posted.
     */
    private View mNormalView;
    private View mUnNormalView;
    private LinearLayout signScanButtonLayout;//提交按钮的整体布局
    private Button signScanQueryBtn;
    private RecyclerView mPreCoolRecyclerView;//签收照片
    private RecyclerView mCarBoxRecyclerView;//温度图片
    private LinearLayout signScanExceptionBottomLayout;
    private TextView exceptionSignDeliveryFeeTv;
    private TextView exceptionSignPayTypeTv;
    private EditText exceptionSignSignerEt;//异常签收 签收人

    /**
     * Holds sign photos, tagged type "0" in the upload queue.
     */
    private CameraUtils mPreCoolCameraUtils;
    /**
     * Holds temperature photos, tagged type "1" in the upload queue.
     */
    private CameraUtils mCarBoxCameraUtils;

    private PopupWindow mExceptionTypePopupWindow;
    /**
     * Reason texts from the local dictionary; a popup row's position indexes this same list.
     */
    private List<String> mExceptionTypeList;

    private LinearLayout mHuiDanLayout;
    private LinearLayout mExceptionReasonLayout;
    /**
     * The head of this queue is the file being uploaded. It leaves the queue only after its upload
     * succeeds.
     */
    private LinkedList<UploadImageModel> mUploadFileSequence;//未上传图片文件集合
    /**
     * Each entry here carries the server file name as its file id, plus its type "0" or "1"; both
     * post methods split these ids by type.
     */
    private LinkedList<UploadImageModel> mUploadFileList;//已上传图片文件集合
    /**
     * Null until a lookup succeeds and again after a successful post. Both submit paths refuse to
     * go on while it is null, and both post methods fill in and send this same object.
     */
    private PdaSignScanWaybillData mPdaSignScanWaybillData;//运单对象信息
    /**
     * Holds the displayed waybill number, reduced from a child bill number when the server returns
     * one.
     */
    private String waybillNo;

    @Override
    protected void afterView() {
        // initView must run first, because the listener setup and the popup builder use the views
        // it finds.
        initView();
        initViewListener();
        initData();
    }

    private void initView() {
        customTitle(View.VISIBLE, View.GONE, null, getResources().getString(R.string.scan_sign));
        mNormalView = findViewById(R.id.activity_sign_scan_normal_view);
        mUnNormalView = findViewById(R.id.activity_sign_scan_un_normal_view);

        mPreCoolRecyclerView = findViewById(R.id.activity_sign_personnel_picture_sign_photo_recycler);
        mCarBoxRecyclerView = findViewById(R.id.activity_sign_personnel_picture_temperature_photo_recycler);

        signScanExceptionBottomLayout = findViewById(R.id.activity_sign_scan_exception_bottom_layout);
        signScanButtonLayout = findViewById(R.id.activity_sign_scan_normal_bottom_layout);
        mExceptionReasonLayout = findViewById(R.id.activity_sign_scan_exception_reason_layout);
        mHuiDanLayout = findViewById(R.id.activity_sign_scan_huiDan_layout);

        exceptionSignDeliveryFeeTv = findViewById(R.id.activity_exception_sign_delivery_fee_tv);
        exceptionSignPayTypeTv = findViewById(R.id.activity_exception_sign_pay_type_tv);
        exceptionSignSignerEt = findViewById(R.id.activity_exception_sign_signer_et);
        signScanExceptionReasonTv = findViewById(R.id.activity_sign_scan_exception_reason_tv);
        signScanRemarkEt = findViewById(R.id.activity_sign_scan_remark_et);
        signDeliveryFeeTv = findViewById(R.id.activity_sign_delivery_fee_tv);
        signPayTypeTv = findViewById(R.id.activity_sign_pay_type_tv);
        signSignerEt = findViewById(R.id.activity_sign_signer_et);
        signScanWaybillNoEt = findViewById(R.id.activity_sign_scan_waybill_no_et);

        signScanReceiverTv = findViewById(R.id.activity_sign_scan_receiver_tv);
        signScanTelephoneNoTv = findViewById(R.id.activity_sign_scan_telephone_no_tv);
        signScanPsTv = findViewById(R.id.activity_sign_scan_ps_tv);
        signScanCargoNameTv = findViewById(R.id.activity_sign_scan_cargoName_tv);
        signScanHuiDanTv = findViewById(R.id.activity_sign_scan_huiDan_tv);
        signScanQueryBtn = findViewById(R.id.activity_sign_scan_query_btn);

        // Each helper is bound to its own photo list view and given a photo type, 0 or 1;
        // onActivityResult routes camera results by a photoType extra of the same values.
        mPreCoolCameraUtils = new CameraUtils(this, mPreCoolRecyclerView, 3);
        mPreCoolCameraUtils.setPhotoType(0);
        mPreCoolCameraUtils.startCamera();
        mCarBoxCameraUtils = new CameraUtils(this, mCarBoxRecyclerView, 3);
        mCarBoxCameraUtils.setPhotoType(1);
        mCarBoxCameraUtils.startCamera();
        // Both lists are created here, so they exist before any submit click reaches
        // uploadPhotoImag.
        mUploadFileSequence = new LinkedList<>();
        mUploadFileList = new LinkedList<>();
    }

    @Override
    protected int contentViewId() {
        return R.layout.activity_sign_scan;
    }

    private void initViewListener() {
        // Every registered view lands in onClick; mBackIV's id is matched there as top_back_iv.
        mBackIV.setOnClickListener(this);
        findViewById(R.id.activity_sign_scan_normal_view_layout).setOnClickListener(this);
        findViewById(R.id.activity_sign_scan_un_normal_view_layout).setOnClickListener(this);
        findViewById(R.id.activity_sign_scan_normal_submit_btn).setOnClickListener(this);
        findViewById(R.id.activity_sign_scan_exception_upload_btn).setOnClickListener(this);
        signScanQueryBtn.setOnClickListener(this);
        signScanExceptionReasonTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back_iv:
                // Local photo files are deleted before the screen closes, so they are not left
                // behind on the device.
                deleteFile();
                finish();
                break;
            case R.id.activity_sign_scan_normal_view_layout:
                changeSignState(0);
                break;
            case R.id.activity_sign_scan_un_normal_view_layout:
                changeSignState(1);
                break;
            case R.id.activity_sign_scan_exception_reason_tv:
                showExceptionTypePopupWindow();
                break;
            case R.id.activity_sign_scan_normal_submit_btn://正常签收 提交按钮-上传
                normalSubmit();
                break;
            case R.id.activity_sign_scan_exception_upload_btn://异常签收 提交按钮-上传
                exceptionSignUpload();
                break;
            case R.id.activity_sign_scan_query_btn:
                // Only the emptiness check uses the trimmed text; onScan receives the field text
                // as typed.
                if (StringUtils.isNotEmpty(signScanWaybillNoEt.getText().toString().trim())) {
                    onScan(signScanWaybillNoEt.getText().toString());
                } else {
                    ToastUtil.showToast(this, "请输入运单号");
                }
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + v.getId());
        }
    }

    /**
     * 正常签收-提交按钮-操作
     */
    private void normalSubmit() {
        // Every early return below sets the flag back to true, and uploadPhotoImag's callbacks
        // restore it on the way it ends.
        isScan = false;
        if (mPdaSignScanWaybillData == null) {
            soundToastError("暂无签件信息上传");
            isScan = true;
            return;
        }
        //服务时效+
        if (!TextUtils.isEmpty(mPdaSignScanWaybillData.getProductTypeCode())) {
            // For product codes in serviceTypeIdsTob, both photo groups must hold at least one
            // picture. Example: two sign photos and no temperature photo give the temperature
            // error. Products with an empty code or a code outside the list skip both checks.
            if (BusinessArrayList.serviceTypeIdsTob.contains(mPdaSignScanWaybillData.getProductTypeCode())) {//如果是服务时效需判断照片是否已上传
                if (mPreCoolCameraUtils.getImgPaths().size() == 0) {
                    soundToastError("请上传签收照片");
                    isScan = true;
                    return;
                } else if (mCarBoxCameraUtils.getImgPaths().size() == 0) {
                    soundToastError("请上传签收温度图片");
                    isScan = true;
                    return;
                }
            }
        }

        // The signer name is required for every product type; a name of only spaces counts as
        // empty.
        if (StringUtils.isEmpty(signSignerEt.getText().toString().trim())) {
            soundToastError("请输入签收人");
            isScan = true;
            return;
        }
        // From here the photos are uploaded if needed, and then uploadNormalSignData is called
        // because the normal view is visible.
        uploadPhotoImag();
    }

    /**
     * 正常签收上传
     */
    private void uploadNormalSignData() {
        String requestJsonObj;
        try {
            showProgressDialog("签收扫描数据上传");
            PdaSignScanWaybillData pdaSignScanWaybillData = new PdaSignScanWaybillData();
            // The loaded waybill object itself is modified and serialized, so the fields set here
            // stay on it if the post is rejected and the user submits again.
            PdaSignScanWaybillData map = mPdaSignScanWaybillData;
            String employeeName = SharedPreUtils.getString(this, "employee_name", "");
            String employeeNo = SharedPreUtils.getString(this, "employee_no", "");
            map.setScanOperatorName(employeeName);//扫描 调度员名称
            List<String> signPhotoList = new ArrayList<>();//签收照片
            List<String> signTemperatureList = new ArrayList<>();//签收温度
            // Splits the uploaded ids by type. Example: entries typed "0", "1", "0" with ids a, b,
            // c give pictures [a, c] and temperatures [b].
            for (int i = 0; i < mUploadFileList.size(); i++) {
                UploadImageModel uploadImageModel = mUploadFileList.get(i);
                if ("0".equalsIgnoreCase(uploadImageModel.getFileType())) {
                    signPhotoList.add(uploadImageModel.getFileId());
                }
                if ("1".equalsIgnoreCase(uploadImageModel.getFileType())) {
                    signTemperatureList.add(uploadImageModel.getFileId());
                }
            }
            map.setSignPictures(signPhotoList);
            map.setSignTemperatures(signTemperatureList);
            map.setScanOperatorNo(employeeNo);
            map.setCurrentOrgCode(mOrgCode);
            map.setCurrentOrgName(mOrgName);
            map.setDataSource("PDA");
            // The scan time comes from SystemClockUtils' server time rather than the device clock.
            map.setScanTime(SystemClockUtils.getInstance().getServerTime());
            map.setSignerName(signSignerEt.getText().toString().trim());
            map.setScanEquipment(SharedPreUtils.getString(this, "manufacturer", ""));
            // Type 0 marks a normal sign; the exception path sends 1 to the same endpoint.
            map.setSignType(0);
            requestJsonObj = JsonUtils.toJson(map);
        } catch (Exception e) {
            Log.e("SignScanActivity 数据提交:" + e.toString());
            isScan = true;
            soundToastError("请求数据异常，请核对数据格式");
            hideProgressDialog();
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.signDataUpload, requestJsonObj, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                // A transport or business failure leaves the form, photos and uploaded ids as they
                // are, so another submit retries the post.
                isScan = true;
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String result) {
                try {
                    // The response is read only for its success flag and message; the date format
                    // does not affect a String result.
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    Type type = new TypeToken<ResponseBaseEntity<String>>() {
                    }.getType();
                    ResponseBaseEntity<String> body = gson.fromJson(result, type);
                    // On success, the form, photos and uploaded ids are cleared for the next
                    // waybill. On a rejected post, everything stays so the user can submit again
                    // without uploading the photos again, until a waybill is scanned and loaded.
                    if (body.isSuccess()) {
                        clearRest();
                        soundToastSucceed("数据上传成功");
                    } else {
                        soundToastError(body.getMsg());
                    }
                } catch (Exception exception) {
                    // A response that cannot be parsed is only logged, with no toast; the finally
                    // block still closes the dialog and restores the flag.
                    Log.e(String.format("SignScanActivity  提交返回，数据解析失败:%s", exception.toString()));
                } finally {
                    hideProgressDialog();
                    isScan = true;
                }
            }
        });
    }

    /**
     * 清空缓存数据
     */
    private void clearRest() {
        // Clearing the waybill makes both submit buttons refuse until another waybill is loaded.
        mPdaSignScanWaybillData = null;
        //清空控件中的值
        signScanWaybillNoEt.setText("");
        signDeliveryFeeTv.setText("");
        signScanCargoNameTv.setText("");
        signPayTypeTv.setText("");
        signScanHuiDanTv.setText("");
        signScanPsTv.setText("");
        signScanReceiverTv.setText("");
        signScanTelephoneNoTv.setText("");
        exceptionSignDeliveryFeeTv.setText("");
        exceptionSignPayTypeTv.setText("");
        signSignerEt.setText("");
        exceptionSignSignerEt.setText("");
        mCarBoxCameraUtils.refresh();
        mPreCoolCameraUtils.refresh();
        signScanRemarkEt.setText("");
        //清空焦点
        signScanWaybillNoEt.clearFocus();
        signScanWaybillNoEt.setFocusable(true);
        signScanWaybillNoEt.setFocusableInTouchMode(true);
        signScanWaybillNoEt.requestFocus();
        deleteFile();
    }

    /**
     * Deletes every local file path still held by the two camera helpers. The server copies are
     * untouched.
     */
    private void deleteFile() {
        ArrayList<String> cameraPaths = mPreCoolCameraUtils.getImgPaths();
        ArrayList<String> carBoxPaths = mCarBoxCameraUtils.getImgPaths();
        if (cameraPaths.size() > 0) {
            for (final String path : cameraPaths) {
                // The loops run only over paths the helpers report; an empty group is skipped.
                FileUtils.delete(path);
            }
        }
        if (carBoxPaths.size() > 0) {
            for (final String path : carBoxPaths) {
                FileUtils.delete(path);
            }
        }
        // Emptying the uploaded list lets uploadPhotoImag build a fresh batch for the next
        // waybill. Loading a waybill empties it as well.
        mUploadFileList.clear();
    }

    /**
     * 异常签收
     */
    private void exceptionSignUpload() {
        // Mirrors normalSubmit's checks, but the signer is read from the exception section's own
        // field. The exception reason and remark are not required and are sent as typed, possibly
        // empty.
        if (mPdaSignScanWaybillData == null) {
            soundToastError("暂无签件信息上传");
            isScan = true;
            return;
        }
        //服务时效+
        if (!TextUtils.isEmpty(mPdaSignScanWaybillData.getProductTypeCode())) {
            // The same product rule as the normal path: listed service products need at least one
            // photo in each group.
            if (BusinessArrayList.serviceTypeIdsTob.contains(mPdaSignScanWaybillData.getProductTypeCode())) {//如果是服务时效需判断照片是否已上传
                if (mPreCoolCameraUtils.getImgPaths().size() == 0) {
                    soundToastError("请上传签收照片");
                    return;
                } else if (mCarBoxCameraUtils.getImgPaths().size() == 0) {
                    soundToastError("请上传签收温度图片");
                    return;
                }
            }
        }

        if (StringUtils.isEmpty(exceptionSignSignerEt.getText().toString().trim())) {
            soundToastError("请输入签收人");
            isScan = true;
            return;
        }
        // The exception view is visible here, so uploadPhotoImag ends in uploadExceptionSignData.
        uploadPhotoImag();
    }

    /**
     * 异常签收上传
     */
    private void uploadExceptionSignData() {
        // Builds the same record as the normal post, plus the remark and the picked exception
        // reason. The signer comes from exceptionSignSignerEt and the sign type is 1.
        String requestJsonObj;
        try {
            showProgressDialog("异常签收扫描数据上传");
            PdaSignScanWaybillData pdaSignScanWaybillData = new PdaSignScanWaybillData();
            PdaSignScanWaybillData map = mPdaSignScanWaybillData;
            String employeeName = SharedPreUtils.getString(this, "employee_name", "");
            String employeeNo = SharedPreUtils.getString(this, "employee_no", "");
            map.setScanOperatorName(employeeName);//扫描 调度员名称
            map.setScanOperatorNo(employeeNo);
            List<String> signPhotoList = new ArrayList<>();//签收照片
            List<String> signTemperatureList = new ArrayList<>();//签收温度
            // Splits uploaded ids by type "0" or "1", the same way as in the normal post.
            for (int i = 0; i < mUploadFileList.size(); i++) {
                UploadImageModel uploadImageModel = mUploadFileList.get(i);
                if ("0".equalsIgnoreCase(uploadImageModel.getFileType())) {
                    signPhotoList.add(uploadImageModel.getFileId());
                }
                if ("1".equalsIgnoreCase(uploadImageModel.getFileType())) {
                    signTemperatureList.add(uploadImageModel.getFileId());
                }
            }
            map.setSignPictures(signPhotoList);
            map.setSignTemperatures(signTemperatureList);
            map.setCurrentOrgCode(mOrgCode);
            map.setCurrentOrgName(mOrgName);
            map.setRemark(signScanRemarkEt.getText().toString().trim());
            // The reason is whatever text the popup last placed in the field, or empty if none was
            // picked.
            map.setExceptionReason(signScanExceptionReasonTv.getText().toString().trim());
            map.setDataSource("PDA");
            map.setScanTime(SystemClockUtils.getInstance().getServerTime());
            map.setSignerName(exceptionSignSignerEt.getText().toString().trim());
            map.setScanEquipment(SharedPreUtils.getString(this, "manufacturer", ""));
            map.setSignType(1);
            requestJsonObj = JsonUtils.toJson(map);
        } catch (Exception e) {
            Log.e("SignScanActivity 数据提交:" + e.toString());
            isScan = true;
            soundToastError("请求数据异常，请核对数据格式");
            hideProgressDialog();
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.signDataUpload, requestJsonObj, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                // On failure everything stays in place, so the user can submit again without new
                // uploads.
                isScan = true;
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String result) {
                try {
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    Type type = new TypeToken<ResponseBaseEntity<String>>() {
                    }.getType();
                    ResponseBaseEntity<String> body = gson.fromJson(result, type);
                    // Success resets the screen through clearRest, the same as after a normal
                    // sign.
                    if (body.isSuccess()) {
                        clearRest();
                        soundToastSucceed("数据上传成功");
                    } else {
                        soundToastError(body.getMsg());
                    }
                } catch (Exception exception) {
                    Log.e(String.format("SignScanActivity  提交返回，数据解析失败:%s", exception.toString()));
                } finally {
                    hideProgressDialog();
                    isScan = true;
                }
            }
        });
    }

    /**
     * 上传图片
     */
    private boolean uploadPhotoImag() {
        // Returns true on every path. The queue is built only when both lists are empty, which is
        // the first submit for the loaded waybill. A retry after a failed upload resumes with the
        // head of the queue, and a retry after a rejected post skips straight to the post.
        // Example: two sign photos and one temperature photo queue [p1 "0", p2 "0", t1 "1"].
        List<String> prePaths = mPreCoolCameraUtils.getImgPaths();
        List<String> carBoxPaths = mCarBoxCameraUtils.getImgPaths();
        //判断文件没上传的上传（如果没有上 传则将文件添加倒上传文件集合中）
        if (mUploadFileSequence.size() == 0 && mUploadFileList.size() == 0) {
            for (String path : prePaths) {
                UploadImageModel uploadImageModel = new UploadImageModel();
                uploadImageModel.setFilePath(path);
                mUploadFileSequence.add(uploadImageModel);
                // The type is set after the add, but the queue holds the same object, so the
                // queued entry gets it.
                uploadImageModel.setFileType("0");
            }
            for (String path : carBoxPaths) {
                UploadImageModel uploadImageModel = new UploadImageModel();
                uploadImageModel.setFilePath(path);
                mUploadFileSequence.add(uploadImageModel);
                uploadImageModel.setFileType("1");
            }
        }
        // With no photos at all, nothing is queued and the record is posted at once.
        if (mUploadFileSequence.size() > 0) {//有待上传图片
            showProgressDialog("图片上传");
            // Only the head is started; uploadImageFile's success callback moves on to the next
            // entry, so one upload runs at a time.
            getImageToken(mUploadFileSequence.getFirst());
        } else {
            if (mNormalView.getVisibility() == View.VISIBLE) {
                uploadNormalSignData();
            } else {
                uploadExceptionSignData();
            }
        }

        return true;
    }

    /**
     * 上传图片token
     */
    private void getImageToken(UploadImageModel imageUpload) {
        // Posts an empty body to get a token. Each file fetches its own token before its upload.
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.getUploadImageToken, "", new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                soundToastError(e.getErrMsg());
                hideProgressDialog();
                isScan = true;
            }

            @Override
            public void onResponse(String result) {
                try {
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    Type type = new TypeToken<ResponseBaseEntity<String>>() {
                    }.getType();
                    ResponseBaseEntity<String> response = gson.fromJson(result, type);
                    // The token is the plain string result, passed on with the same queue entry it
                    // was fetched for.
                    if (response.isSuccess()) {
                        String imageToken = response.getResult();
                        uploadImageFile(imageUpload, imageToken);
                    } else {
                        isScan = true;
                        hideProgressDialog();
                        String msg = response.getMsg();
                        // An empty server message falls back to the raw response text, so the
                        // toast is never blank.
                        if (null == msg || msg.length() == 0) {
                            msg = result;
                        }
                        soundToastError(msg);
                    }
                } catch (Exception exception) {
                    // A parse failure ends the chain, and the entry stays at the head of the queue
                    // for the next submit.
                    Log.e(String.format("SignScanActivity 获取token数据上传，数据解析失败:%s", exception.getMessage()));
                    hideProgressDialog();
                    isScan = true;
                    soundToastError("图片上传失败");
                }
            }
        });
    }

    /**
     * 上传图片文件
     */
    private void uploadImageFile(final UploadImageModel imageUpload, String imageToken) {
        String appId = getString(R.string.appId);
        // URL_TYPE 0 selects the test environment with appId; any other value selects production
        // with release_appId.
        if (Common.URL_TYPE == 0) {
            //测试环境
            HttpRepository.bindEnvironment(HttpRepository.Environment.TEST);
        } else {
            //生产环境
            HttpRepository.bindEnvironment(HttpRepository.Environment.PRODUCTION);
            appId = getString(R.string.release_appId);
        }
        // The upload sends the local file at the entry's path with the token.
        UploadRequest request = new UploadRequest(new File(imageUpload.getFilePath()), imageToken);
        //服务端返回完整文件名
        request.returnServerFileName = true;
        HttpRepository.getInstance().uploadFile(imageToken, appId, request, new FileUploadCallback<GenericResponse<UploadResult>>() {
            @Override
            public void onSuccess(GenericResponse<UploadResult> response) {
                // The finished entry moves from the queue to the uploaded list, with the server
                // file name as its id.
                mUploadFileSequence.remove(imageUpload);
                imageUpload.setFileId(response.result.fileName);
                mUploadFileList.add(imageUpload);
                // More entries left: fetch a token for the next head. Example: after p1 succeeds,
                // p2 is started; after t1, the queue is empty.
                if (mUploadFileSequence.size() > 0) {
                    getImageToken(mUploadFileSequence.getFirst());
                } else {
                    // The upload dialog is closed here; the post method opens its own.
                    hideProgressDialog();
                    if (mNormalView.getVisibility() == View.VISIBLE) {
                        uploadNormalSignData();
                    } else {
                        uploadExceptionSignData();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // On failure the entry stays at the head of the queue, and the entries after it
                // are not started, so the next submit resumes from this file.
                Log.e(error.toString() + ExceptionMessageUtils.errorTrackSpace((Exception) error));
                ToastUtil.showToast(SignScanActivity.this, "图片上传失败");
                hideProgressDialog();
                isScan = true;
            }

            @Override
            public void onProgressChange(long bytesSent, long bytesTotal) {

            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        initScanTypePopupWindow();
    }

    private void initScanTypePopupWindow() {
        // Reason values are read from the dictionary under code "warnSignType", in the order
        // returned. A null or empty result leaves the popup list empty.
        final List<PdaDict> pdaDicts = PdaDicDataDB.queryPdaDictByCode("warnSignType");
        mExceptionTypeList = new ArrayList<>();
        if (pdaDicts != null && pdaDicts.size() > 0) {
            for (int i = 0; i < pdaDicts.size(); i++) {
                PdaDict pdaDict = pdaDicts.get(i);
                mExceptionTypeList.add(pdaDict.getValue());
            }
        }

        View popupView = getLayoutInflater().inflate(R.layout.popup_window_layout, null, false);
        RecyclerView popupRecyclerView = popupView.findViewById(R.id.popup_window_layout_list_view);
        //创建PopupWindow对象，指定宽度和高度
        mExceptionTypePopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mExceptionTypePopupWindow.setOutsideTouchable(true);
        mExceptionTypePopupWindow.setTouchable(true);
        //设置动画
        mExceptionTypePopupWindow.setAnimationStyle(R.style.ipopwindow_anim_style);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        popupRecyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        popupRecyclerView.addItemDecoration(dividerItemDecoration);
        PopupWindowRecyclerAdapter popupWindowRecyclerAdapter = new PopupWindowRecyclerAdapter();
        popupRecyclerView.setAdapter(popupWindowRecyclerAdapter);
        // The adapter is given the same list instance that the click handler indexes, so a row
        // position maps to its text.
        popupWindowRecyclerAdapter.setRefreshDataList(mExceptionTypeList);
        popupWindowRecyclerAdapter.setClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position, View view) {
                // Picking a row only fills the reason field; the value is read when the exception
                // record is built.
                signScanExceptionReasonTv.setText(mExceptionTypeList.get(position));
                hideExceptionTypePopupWindow();
            }

            @Override
            public void onItemLongClick(int position) {

            }
        });
    }

    private void hideExceptionTypePopupWindow() {
        if (mExceptionTypePopupWindow != null) {
            mExceptionTypePopupWindow.dismiss();
        }
    }

    private void showExceptionTypePopupWindow() {
        if (mExceptionTypePopupWindow != null) {
            // The popup opens at the bottom of the window's decor view, across the full width.
            mExceptionTypePopupWindow.update();
            mExceptionTypePopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    protected void onScan(String s) {
        super.onScan(s);
        isScan = false;
        checkQueryWaybill(s);
    }

    /**
     * 校验输入内容并查询对应单号
     */
    private void checkQueryWaybill(String barcode) {
        // A non-null message from the inherited check rejects the code before any request.
        String msg = checkScanBill(barcode);
        if (msg != null) {
            soundToastError(msg);
            isScan = true;
            return;
        }
        //扫描数据
        String scanBarcode = null;
        //运单号
        String waybillNo = barcode;
        // A child bill code is decrypted to the waybill number used for the query, and the raw
        // scan is kept as scanData. For a plain waybill code, scanBarcode stays null.
        if (RegexTool.isSonBill(waybillNo, this)) {
            //解析子单请求
            waybillNo = VerifyBarCodeUtils.getScanNoDecrypt(waybillNo);
            //存储扫描子单号
            scanBarcode = barcode;
        }
        queryWayBillBeforeSign(waybillNo, scanBarcode);
    }

    /**
     * 签收前根据运单号查询运单信息
     */
    private void queryWayBillBeforeSign(String mWaybillNo, final String barcode) {
        String requestJsonObj;
        try {
            // The request carries the waybill number and the current org code and name.
            showProgressDialog("数据请求");
            JSONObject paramsObject = new JSONObject();
            paramsObject.put("ewbNo", mWaybillNo);
            paramsObject.put("currentOrgCode", mOrgCode);
            paramsObject.put("currentOrgName", mOrgName);
            requestJsonObj = paramsObject.toString();
        } catch (JSONException e) {
            Log.e(String.format("SignScanActivity 获取运单信息 数据请求，参数异常:%s", e.toString()));
            isScan = true;
            hideProgressDialog();
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryWayBillBeforeSign, requestJsonObj, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                isScan = true;
                // On failure the previously loaded waybill, if any, stays the submit target.
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String result) {
                try {
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    Type type = new TypeToken<ResponseBaseEntity<PdaSignScanWaybillData>>() {
                    }.getType();
                    ResponseBaseEntity<PdaSignScanWaybillData> body = gson.fromJson(result, type);
                    if (body.isSuccess()) {
                        PdaSignScanWaybillData pdaSignScanWaybillData = body.getResult();
                        // The raw child bill scan, or null, is stored on the object and goes out
                        // with the sign record.
                        pdaSignScanWaybillData.setScanData(barcode);//扫描单号
                        String waybillNo = pdaSignScanWaybillData.getEwbNo();//运单单号
                        // If the server returns a child bill number, it is reduced with
                        // getWaybillNo before it is shown and stored.
                        if (RegexTool.isSonBill(waybillNo, SignScanActivity.this)) {
                            waybillNo = VerifyBarCodeUtils.getWaybillNo(waybillNo);
                        }
                        SignScanActivity.this.waybillNo = waybillNo;
                        signScanWaybillNoEt.setText(waybillNo);
                        signDeliveryFeeTv.setText(pdaSignScanWaybillData.getDeliveryFee().toString());
                        signScanCargoNameTv.setText(pdaSignScanWaybillData.getCargoName());
                        signPayTypeTv.setText(pdaSignScanWaybillData.getPaymentType());
                        signScanHuiDanTv.setText(pdaSignScanWaybillData.getReturnType());
                        signScanPsTv.setText(String.valueOf(pdaSignScanWaybillData.getPieces()));
                        signScanReceiverTv.setText(pdaSignScanWaybillData.getReceiverName());
                        signScanTelephoneNoTv.setText(pdaSignScanWaybillData.getReceiverTelephone());
                        exceptionSignDeliveryFeeTv.setText(pdaSignScanWaybillData.getYsFee().toString());
                        exceptionSignPayTypeTv.setText(pdaSignScanWaybillData.getPaymentType());

                        //设置音效
                        soundToneByProduct(pdaSignScanWaybillData.getTemperatureRangeCode());

                        // The waybill is stored only after every field is shown. If anything above
                        // throws, the catch logs it and the previously loaded waybill stays as the
                        // submit target. A loaded waybill starts a fresh photo batch, so no file ids
                        // uploaded for an earlier submit are posted with it.
                        mUploadFileSequence.clear();
                        mUploadFileList.clear();
                        mPdaSignScanWaybillData = pdaSignScanWaybillData;
                    } else {
                        // An empty server message falls back to the raw response text.
                        String msg = body.getMsg();
                        if (null == msg || msg.length() == 0) {
                            msg = result;
                        }
                        soundToastError(msg);
                    }
                } catch (Exception exception) {
                    Log.e(String.format("SignScanActivity 扫描条码 数据解析失败:%s", exception.toString()));
                } finally {
                    // The flag and dialog are restored on every outcome, including a parse
                    // failure.
                    isScan = true;
                    hideProgressDialog();
                }
            }
        });
    }

    /**
     * 改变签收类型
     */
    private void changeSignState(int type) {
        // Everything is hidden first, then the set for the chosen mode is shown. Type 0 shows the
        // normal view, its submit bar and the return-slip row; any other value shows the exception
        // view, its submit bar and the reason row.
        mNormalView.setVisibility(View.INVISIBLE);
        mUnNormalView.setVisibility(View.INVISIBLE);
        signScanExceptionBottomLayout.setVisibility(LinearLayout.GONE);
        signScanButtonLayout.setVisibility(LinearLayout.GONE);
        mExceptionReasonLayout.setVisibility(LinearLayout.GONE);
        mHuiDanLayout.setVisibility(LinearLayout.GONE);
        switch (type) {
            case 0:
                mHuiDanLayout.setVisibility(LinearLayout.VISIBLE);
                mNormalView.setVisibility(View.VISIBLE);
                signScanButtonLayout.setVisibility(LinearLayout.VISIBLE);
                break;
            case 1:
            default:
                mExceptionReasonLayout.setVisibility(LinearLayout.VISIBLE);
                mUnNormalView.setVisibility(View.VISIBLE);
                signScanExceptionBottomLayout.setVisibility(LinearLayout.VISIBLE);
                break;
        }
    }

    /**
     * activity回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; any other result code is ignored before the intent is read.
        switch (resultCode) {
            case -1:
                break;
            default:
                return;
        }
        // The photoType extra selects the helper that receives the result; values other than 0 and
        // 1 are dropped.
        final int photoType = data.getIntExtra("photoType", -1);
        if (photoType == 0) {
            mPreCoolCameraUtils.onActivityResult(requestCode, resultCode, data);
        } else if (photoType == 1) {
            mCarBoxCameraUtils.onActivityResult(requestCode, resultCode, data);
        }
    }
}

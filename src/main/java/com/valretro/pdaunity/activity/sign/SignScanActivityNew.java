/*
 * Drives a delivery sign-off screen: the operator scans or types a waybill or sub-waybill number,
 * onScan checks it, and queryWayBillBeforeSign loads the waybill into mPdaSignScanWaybillData,
 * which must be non-null before pieces, sign codes, resending or submitting are accepted. The
 * operator then chooses normal or exception sign-off, may have to enter a four-box sign code that
 * verifySignCode confirms with the server, and fills in the signer and photos from two CameraUtils
 * instances. Submitting runs submitUploadData's local checks, then a token request and a file
 * upload for each photo, moving entries from mUploadFileSequence into mUploadFileList, and finally
 * uploadSignData posts the waybill record with the returned file ids. The inherited isScan flag is
 * cleared while a request or confirm dialog is pending and set back in the completion and cancel
 * paths shown here.
 */
package com.valretro.pdaunity.activity.sign;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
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
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.FileUtils;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.common.SystemClockUtils;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.ToastUtil;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;
import com.valretro.pdaunity.view.CustomDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignScanActivityNew extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the "unsubmitted data, really exit?" dialog; dialogOnclick and dialogCancel
     * compare the returned code with it to know which dialog closed.
     */
    private final int BACKCODE = 10001;
    /**
     * Request code for the "resend sign code?" dialog, matched in dialogOnclick and dialogCancel
     * in the same way as BACKCODE.
     */
    private final int SEND_SIGN_CODE = 10002;
    private EditText mWaybillNoEt;
    private TextView mReceiverTv;
    private TextView mTelephoneTv;
    private TextView mPieceCountTv;
    private TextView mCargoNameTv;
    private TextView mReturnTypeTv;
    private TextView mPaymentTv;
    private Button mNormalBtn;
    private Button mUnNormalBtn;
    private LinearLayout mReasonLayout;
    private TextView mUnNormalReasonTv;
    private TextView mUnNormalRemarkEt;
    private EditText mSignerEt;
    private RecyclerView mSignRecyclerView;
    private RecyclerView mSignTempRecyclerView;
    private CameraUtils mSignCameraUtils;
    private CameraUtils mSignTempCameraUtils;
    private ScrollView mScrollView;
    private LinearLayout mSignCodeLayout;
    private EditText mSignCode1Et;
    private EditText mSignCode2Et;
    private EditText mSignCode3Et;
    private EditText mSignCode4Et;
    /**
     * Photos still to upload. The head is the one being sent, and each successful upload moves it
     * into mUploadFileList, so after a failed upload the list holds exactly the photos left to
     * send.
     */
    private LinkedList<UploadImageModel> mUploadFileSequence;//上传图片序列
    /**
     * Photos already uploaded, each holding its server file id and type "0" or "1"; uploadSignData
     * groups the ids by that type.
     */
    private LinkedList<UploadImageModel> mUploadFileList;//图片集合
    private PopupWindow mExceptionTypePopupWindow;
    /**
     * Display texts of the exception types, index-aligned with mExceptionTypeDicList, so a clicked
     * popup position picks both the text and its dict entry. It stays null until the popup is
     * first built, which onClick uses as the "not built yet" test.
     */
    private List<String> mExceptionTypeList;
    private List<PdaDict> mExceptionTypeDicList;
    /**
     * Waybill from the last successful query. Null means nothing is loaded: sign-code and piece
     * input are rejected, resend and submit refuse, and back exits without asking. resetContent
     * sets it back to null.
     */
    private PdaSignScanWaybillData mPdaSignScanWaybillData;
    private EditText mSignPieceEt;
    private LinearLayout mSignPieceLayout;
    /**
     * Main waybill number of the last loaded waybill, with sub-bill numbers reduced to their main
     * number; a later query compares against it to decide whether to discard the previous sign-off
     * inputs.
     */
    private String mCurWaybillNo;

    @Override
    protected int contentViewId() {
        return R.layout.activity_sign_scan_layout;
    }

    /**
     * Views must be bound in initView before initViewListener runs, because the listeners are
     * attached to the fields initView fills.
     */
    @Override
    protected void afterView() {
        super.afterView();
        initView();
        initViewListener();
    }

    /**
     * Binds every view and sets up both photo sections. Each CameraUtils gets its own RecyclerView
     * and a photo type (0 sign photo, 1 temperature photo); onActivityResult reads that type back
     * from the result Intent to route a captured image to the matching instance.
     */
    private void initView() {
        customTitle(View.VISIBLE, View.GONE, null, getResources().getString(R.string.scan_sign));
        mWaybillNoEt = (EditText) findViewById(R.id.activity_sign_scan_layout_waybill_no_et);
        mReceiverTv = (TextView) findViewById(R.id.activity_sign_scan_layout_receiver_tv);
        mTelephoneTv = (TextView) findViewById(R.id.activity_sign_scan_layout_telephone_no_tv);
        mPieceCountTv = (TextView) findViewById(R.id.activity_sign_scan_layout_ps_tv);
        mCargoNameTv = (TextView) findViewById(R.id.activity_sign_scan_layout_cargoName_tv);
        mReturnTypeTv = (TextView) findViewById(R.id.activity_sign_scan_layout_huiDan_tv);
        mPaymentTv = (TextView) findViewById(R.id.activity_sign_scan_layout_payment_tv);
        mNormalBtn = findViewById(R.id.activity_sign_scan_layout_normal_btn);
        mUnNormalBtn = findViewById(R.id.activity_sign_scan_layout_un_normal_btn);
        mReasonLayout = (LinearLayout) findViewById(R.id.activity_sign_scan_layout_un_normal_reason_layout);
        mUnNormalReasonTv = (TextView) findViewById(R.id.activity_sign_scan_layout_un_normal_reason_tv);
        mUnNormalRemarkEt = (TextView) findViewById(R.id.activity_sign_scan_layout_un_normal_remark_et);
        mSignerEt = (EditText) findViewById(R.id.activity_sign_scan_layout_signer_et);
        mSignRecyclerView = (RecyclerView) findViewById(R.id.activity_sign_personnel_picture_sign_photo_recycler);
        mSignTempRecyclerView = (RecyclerView) findViewById(R.id.activity_sign_personnel_picture_temperature_photo_recycler);
        mScrollView = (ScrollView) findViewById(R.id.activity_sign_scan_layout_scroll_view);
        mSignCodeLayout = (LinearLayout) findViewById(R.id.activity_sign_scan_layout_sign_code_layout);
        mSignCode1Et = (EditText) findViewById(R.id.activity_sign_scan_layout_sign_code1_et);
        mSignCode2Et = (EditText) findViewById(R.id.activity_sign_scan_layout_sign_code2_et);
        mSignCode3Et = (EditText) findViewById(R.id.activity_sign_scan_layout_sign_code3_et);
        mSignCode4Et = (EditText) findViewById(R.id.activity_sign_scan_layout_sign_code4_et);
        mSignPieceLayout = (LinearLayout) findViewById(R.id.activity_sign_scan_layout_un_normal_sign_piece_label_layout);
        mSignPieceEt = (EditText) findViewById(R.id.activity_sign_scan_layout_un_normal_sign_piece_et);


        //正常签收照片摄像头
        mSignCameraUtils = new CameraUtils(this, mSignRecyclerView, 3);
        mSignCameraUtils.setPhotoType(0);
        mSignCameraUtils.startCamera();
        //正常签收温度摄像头
        mSignTempCameraUtils = new CameraUtils(this, mSignTempRecyclerView, 3);
        mSignTempCameraUtils.setPhotoType(1);
        mSignTempCameraUtils.startCamera();


        // Both upload lists start empty. uploadPhotoImg rebuilds the sequence only while both are
        // empty, which lets a retry after a failed upload resume instead of starting over.
        mUploadFileSequence = new LinkedList<>();
        mUploadFileList = new LinkedList<>();
        //正常签收件数需小于到达件数
        mSignPieceEt.addTextChangedListener(new TextWatcher() {
            @Override//输入框文字改变之前触发
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override//输入框文字改变的时候监听
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override//输入框文字改变之后触发
            public void afterTextChanged(Editable editable) {
                // Keeps the normal-signed piece count strictly below the arrived count. A value
                // that is too large loses its last digit if it has two or more digits, or is
                // cleared if it has one. Example with 5 arrived: typing "12" becomes "1" (12 ≥ 5),
                // and typing "7" is cleared.
                String signPieceStr = String.valueOf(editable);
                if (TextUtils.isEmpty(signPieceStr)) {
                    return;
                }
                // Without a loaded waybill there is no arrived count to compare against, so any
                // typed value is removed; setText("") re-enters this watcher, which returns at the
                // empty check.
                if (mPdaSignScanWaybillData == null) {
                    mSignPieceEt.setText("");
                    soundToastError("请先扫描或输入运单号子单号，查询签收运单信息");
                    return;
                }
                int allCount = mPdaSignScanWaybillData.getArriveEwbNumber();
                signPieceStr = TextUtils.isEmpty(signPieceStr) ? "0" : signPieceStr;
                long signPieceLong = Long.parseLong(signPieceStr);
                // Equal to the arrived count is also rejected: with 5 arrived, "5" is cleared,
                // while "4" is kept.
                if (signPieceLong >= allCount) {
                    if (signPieceLong < 10) {
                        mSignPieceEt.setText("");
                    } else {
                        signPieceStr = signPieceStr.substring(0, signPieceStr.length() - 1);
                        mSignPieceEt.setText(signPieceStr);
                    }
                    // Puts the cursor back at the end after the programmatic setText. That setText
                    // calls this watcher again with the shortened text, which is either accepted
                    // or shortened again.
                    mSignPieceEt.setSelection(mSignPieceEt.getText().length());
                    soundToastError("正常签收件数需要小于派件件数");
                }

            }
        });
    }

    /**
     * Wires clicks to onClick and gives each of the four sign-code boxes a watcher. A box that
     * becomes non-empty moves focus to the next box and tries a check, but verifySignCode only
     * calls the server once all four boxes hold text.
     */
    private void initViewListener() {
        mBackIV.setOnClickListener(this);
        mNormalBtn.setOnClickListener(this);
        mUnNormalBtn.setOnClickListener(this);
        mUnNormalReasonTv.setOnClickListener(this);
        findViewById(R.id.activity_sign_scan_layout_submit_btn).setOnClickListener(this);
        findViewById(R.id.activity_sign_scan_layout_query_btn).setOnClickListener(this);
        findViewById(R.id.activity_sign_scan_layout_send_sign_code_tv).setOnClickListener(this);
        mSignCode1Et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                input1SignCode(charSequence);

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        mSignCode2Et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                input2SignCode(charSequence);

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        mSignCode3Et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                input3SignCode(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        mSignCode4Et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                input4SignCode(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches the screen's clicks. The reason popup is built on first use from the local
        // dict table, so later dict changes are not picked up while this screen is open.
        switch (v.getId()) {
            case R.id.top_back_iv:
                backFinish();
                break;
            case R.id.activity_sign_scan_layout_normal_btn:
                changeSignState(0);
                break;
            case R.id.activity_sign_scan_layout_un_normal_btn:
                changeSignState(1);
                break;
            case R.id.activity_sign_scan_layout_un_normal_reason_tv:
                if (mExceptionTypeList == null) {
                    initScanTypePopupWindow();
                }
                showExceptionTypePopupWindow();
                break;
            case R.id.activity_sign_scan_layout_submit_btn:
                submitUploadData();
                break;
            case R.id.activity_sign_scan_layout_query_btn:
                // The query button goes through the same onScan path as a hardware scan, so typed
                // numbers are validated and decrypted the same way.
                onScan(mWaybillNoEt.getText().toString());
                break;
            case R.id.activity_sign_scan_layout_send_sign_code_tv:
                // Resending needs a loaded waybill to take the number from, and is refused once a
                // code has already been accepted for it.
                if (mPdaSignScanWaybillData == null) {
                    soundToastError("请先扫描或输入运单号子单号，查询签收运单信息");
                    return;
                }
                if (isVerifySignCode) {
                    soundToastError("签收码已校验成功，无需重新发送");
                    return;
                }
                // Scanning stays off while the confirm dialog is open; dialogCancel turns it back
                // on, and on confirm sendVerifySignCode does so when its request ends.
                isScan = false;
                CustomDialog.showDialogDiyTwoMessage("是否重新发送运单签收码", "发送", "取消", this, SEND_SIGN_CODE);
                break;
            default:
                break;
        }
    }

    /**
     * Fired on every edit of box 1. With no waybill the box is cleared, and that clear fires this
     * again with empty text, which the length check ignores; otherwise focus moves to box 2 and a
     * check is tried without going on to submit.
     */
    private void input1SignCode(CharSequence charSequence) {
        String s = String.valueOf(charSequence);
        if (s.length() > 0) {
            if (mPdaSignScanWaybillData == null) {
                mSignCode1Et.setText("");
                soundToastError("请先扫描或输入运单号子单号，查询签收运单信息");
                return;
            }
            requestFocusView(mSignCode2Et);
            verifySignCode(false);
        }
    }

    /**
     * Same handling for box 2: clear it if no waybill is loaded, else move focus to box 3 and try
     * a check.
     */
    private void input2SignCode(CharSequence charSequence) {
        String s = String.valueOf(charSequence);
        if (s.length() > 0) {
            if (mPdaSignScanWaybillData == null) {
                mSignCode2Et.setText("");
                soundToastError("请先扫描或输入运单号子单号，查询签收运单信息");
                return;
            }
            requestFocusView(mSignCode3Et);
            verifySignCode(false);
        }
    }

    /**
     * Same handling for box 3, moving focus to box 4 on input.
     */
    private void input3SignCode(CharSequence charSequence) {
        String s = String.valueOf(charSequence);
        if (s.length() > 0) {
            if (mPdaSignScanWaybillData == null) {
                soundToastError("请先扫描或输入运单号子单号，查询签收运单信息");
                mSignCode3Et.setText("");
                return;
            }
            requestFocusView(mSignCode4Et);
            verifySignCode(false);
        }
    }

    /**
     * Last box: there is no further box to focus, so a filled box 4 usually completes the code and
     * is what starts the server check.
     */
    private void input4SignCode(CharSequence charSequence) {
        String s = String.valueOf(charSequence);
        if (s.length() > 0) {
            if (mPdaSignScanWaybillData == null) {
                mSignCode4Et.setText("");
                soundToastError("请先扫描或输入运单号子单号，查询签收运单信息");
                return;
            }
            verifySignCode(false);
        }
    }

    /**
     * Cancelling either confirm dialog only has to turn scanning back on; nothing else was changed
     * before the dialog opened.
     */
    @Override
    public void dialogCancel(int confirm) {
        super.dialogCancel(confirm);
        if (confirm == BACKCODE) {
            isScan = true;
        } else if (confirm == SEND_SIGN_CODE) {
            isScan = true;
        }
    }

    /**
     * Confirming exit deletes the captured photo files before closing, so they are not left on the
     * device; confirming resend starts the request, whose callbacks restore isScan.
     */
    @Override
    public void dialogOnclick(int confirm) {
        super.dialogOnclick(confirm);
        if (confirm == BACKCODE) {
            deleteFile();
            finish();
        } else if (confirm == SEND_SIGN_CODE) {
            sendVerifySignCode();
        }
    }

    /**
     * With no waybill loaded there is nothing to lose, so photos are deleted and the screen closes
     * at once; otherwise the user must confirm through the BACKCODE dialog.
     */
    private void backFinish() {
        if (mPdaSignScanWaybillData == null) {
            deleteFile();
            this.finish();
        } else {
            isScan = false;
            CustomDialog.showDialogDiyTwoMessage("有未提交数据，是否确定退出", getString(R.string.confirm),
                    getString(R.string.cancel),
                    this,
                    BACKCODE);
        }
    }

    /**
     * 切换签收状态
     *
     * @param state 签收状态 0 正常签收，其他 异常签收
     */
    private void changeSignState(int state) {
        // The reason layout's visibility is the value the rest of the class reads as the sign-off
        // mode: submitUploadData validates the exception fields only while it is visible, and
        // uploadSignData sends sign type 0 when it is GONE and 1 otherwise.
        mReasonLayout.setVisibility(View.GONE);
        Drawable btnGreenBg = getResources().getDrawable(R.drawable.bg_btn_green_no_radius);
        Drawable btnBg = getResources().getDrawable(R.drawable.bg_btn_no_radius);
        if (state == 0) {
            mNormalBtn.setBackground(btnGreenBg);
            mUnNormalBtn.setBackground(btnBg);
        } else {
            mReasonLayout.setVisibility(View.VISIBLE);
            mNormalBtn.setBackground(btnBg);
            mUnNormalBtn.setBackground(btnGreenBg);
        }
    }

    /**
     * A non-null result from checkScanBill is the error message to show. For a sub-bill number the
     * raw scan is kept as billNum and the decrypted value is what gets queried; for any other
     * number billNum stays null.
     */
    @Override
    protected void onScan(String scanData) {
        super.onScan(scanData);
        Log.i(String.format("%s  %s  %b", TAG, scanData, isScan));
        isScan = false;
        String errorScan = checkScanBill(scanData);
        if (errorScan != null) {
            soundToastError(errorScan);
            isScan = true;
            return;
        }
        boolean isWaybillNo = RegexTool.isSonBill(scanData, this);
        String billNum = null;
        if (isWaybillNo) {
            billNum = scanData;
            //子单号解密
            scanData = VerifyBarCodeUtils.getScanNoDecrypt(scanData);
        }
        queryWayBillBeforeSign(scanData, billNum);
    }

    /**
     * Only RESULT_OK results are handled, and they are routed by the "photoType" extra to the
     * camera set up with that type; any other type is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case Activity.RESULT_OK:
                int type = data.getIntExtra("photoType", -1);
                if (type == 0) {
                    mSignCameraUtils.onActivityResult(requestCode, resultCode, data);
                } else if (type == 1) {
                    mSignTempCameraUtils.onActivityResult(requestCode, resultCode, data);
                }
                break;
        }

    }

    /**
     * 删除已拍摄的图片
     */
    private void deleteFile() {
        //正常签收图片删除
        ArrayList<String> filePaths = mSignCameraUtils.getImgPaths();
        if (filePaths.size() > 0) {
            for (String path : filePaths) {
                FileUtils.delete(path);
            }
            mSignCameraUtils.refresh();
        }
        //正常签收温度图片删除
        filePaths = mSignTempCameraUtils.getImgPaths();
        if (filePaths.size() > 0) {
            for (String path : filePaths) {
                FileUtils.delete(path);
            }
            mSignTempCameraUtils.refresh();
        }
        mUploadFileSequence.clear();
        mUploadFileList.clear();
    }

    /**
     * 初始化 popupWindow列表
     */
    private void initScanTypePopupWindow() {
        // Reads the exception types stored under dict code "warnSignType". When nothing is found
        // both lists stay empty and the popup still opens, just with no entries.
        List<PdaDict> beforeSignExceptionTypeDicList = PdaDicDataDB.queryPdaDictByCode("warnSignType");
        mExceptionTypeList = new ArrayList<>();
        mExceptionTypeDicList = new ArrayList<>();
        if (beforeSignExceptionTypeDicList != null && beforeSignExceptionTypeDicList.size() > 0) {
            for (int i = 0; i < beforeSignExceptionTypeDicList.size(); i++) {
                PdaDict pdaDict = beforeSignExceptionTypeDicList.get(i);
                mExceptionTypeList.add(pdaDict.getValue());
            }
            mExceptionTypeDicList.addAll(beforeSignExceptionTypeDicList);
        }
        View convertView = getLayoutInflater().inflate(R.layout.popup_window_layout, null, false);
        RecyclerView recyclerView = convertView.findViewById(R.id.popup_window_layout_list_view);
        // The last argument makes the popup focusable, which together with outside-touchable lets
        // a tap outside dismiss it.
        mExceptionTypePopupWindow = new PopupWindow(convertView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mExceptionTypePopupWindow.setOutsideTouchable(true);  //设置点击外边可以取消
        mExceptionTypePopupWindow.setTouchable(true);    //可触摸
        mExceptionTypePopupWindow.setAnimationStyle(R.style.ipopwindow_anim_style);
        // 创建一个线性布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // 设置布局管理器
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        recyclerView.addItemDecoration(dividerItemDecoration);
        // 创建Adapter，并指定数据集
        PopupWindowRecyclerAdapter adapter = new PopupWindowRecyclerAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setRefreshDataList(mExceptionTypeList);
        // 设置item的监听事件
        adapter.setClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position, View v) {
                // Choices mentioning partial sign-off or batch delivery are refused when pieces
                // equals the arrived count, since everything has arrived. Any choice containing
                // the return keyword shows the normal-signed piece input; every other choice hides
                // it.
                String code = mExceptionTypeList.get(position);
                if (!TextUtils.isEmpty(code)) {
                    if (mPdaSignScanWaybillData != null && (code.contains("部分签收") || code.contains("分批派送"))) {
                        int pieces = mPdaSignScanWaybillData.getPieces();
                        int arriveEwbNumber = mPdaSignScanWaybillData.getArriveEwbNumber();
                        if (pieces == arriveEwbNumber) {
                            soundToastError("货物已到齐请选择其他类型");
                            return;
                        }
                    }
                    if (code.contains("用户拒收退回") || code.contains("破损退回") || code.contains("失温退回") || code.contains("退回")) {
                        signPiecesDisplay(true);
                    } else {
                        signPiecesDisplay(false);
                    }
                }
                // The dict entry is kept as the TextView's tag so uploadSignData can send its key
                // along with the displayed text.
                PdaDict pdaDict = mExceptionTypeDicList.get(position);
                mUnNormalReasonTv.setText(code);
                mUnNormalReasonTv.setTag(pdaDict);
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

    /**
     * Does nothing until initScanTypePopupWindow has created the window; it is shown along the
     * bottom of the activity's decor view.
     */
    private void showExceptionTypePopupWindow() {
        if (mExceptionTypePopupWindow != null) {
            mExceptionTypePopupWindow.update();
            mExceptionTypePopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * 查询签收运单信息
     */
    private void queryWayBillBeforeSign(String scan, String billNum) {
        // Starts a new query. The sign-code check is reset and resetContent(false) nulls the
        // current waybill and clears its fields before the request is sent, so nothing can act on
        // the previous waybill while the new one loads.
        String path = Common.queryWayBillBeforeSign;
        String requestJson = "";
        try {
            isVerifySignCode = false;
            showProgressDialog("数据请求");
            resetContent(false);
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("ewbNo", scan);
            jsonParam.put("currentOrgCode", mOrgCode);
            jsonParam.put("currentOrgName", mOrgName);
            requestJson = jsonParam.toString();
        } catch (JSONException e) {
            Log.e(String.format("SignScanActivityNew 获取运单信息 数据请求，参数异常:%s", e.toString()));
            // Failing to build the request must still turn scanning back on and close the progress
            // dialog, or the screen would stay blocked.
            isScan = true;
            hideProgressDialog();
            return;
        }
        //请求
        OkHttpUtils.getInstance().doPostZtoForJson(this, path, requestJson, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                isScan = true;
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String response) {
                try {
                    //解析
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<PdaSignScanWaybillData> body = gson.fromJson(response, new TypeToken<ResponseBaseEntity<PdaSignScanWaybillData>>() {
                    }.getType());
                    if (body.isSuccess()) {
                        PdaSignScanWaybillData result = body.getResult();
                        // billNum is the raw sub-bill scan, or null when a main number was
                        // scanned.
                        result.setScanData(billNum);
                        String waybill = result.getEwbNo();
                        // A sub-bill number in the result is reduced to its main waybill number
                        // for display and for the comparison below.
                        waybill = RegexTool.isSonBill(waybill, SignScanActivityNew.this) ? VerifyBarCodeUtils.getWaybillNo(waybill) : waybill;
                        // Loading a different waybill discards the reason, remark, signer, photos
                        // and mode; re-querying the same waybill, or the first query when
                        // mCurWaybillNo is empty, keeps them.
                        if (!TextUtils.isEmpty(mCurWaybillNo)) {
                            if (!waybill.equals(mCurWaybillNo)) {
                                resetContent(true);
                            }
                        }
                        mWaybillNoEt.setText(waybill);
                        mCurWaybillNo = waybill;
                        mCargoNameTv.setText(result.getCargoName());
                        String returnType = result.getReturnType();
                        if (TextUtils.isEmpty(returnType)) {
                            mReturnTypeTv.setText("无回单");
                        } else {
                            mReturnTypeTv.setText(returnType);
                        }
                        mPieceCountTv.setText(String.valueOf(result.getPieces()));
                        mReceiverTv.setText(result.getReceiverName());
                        mTelephoneTv.setText(result.getReceiverTelephone());

                        String paymentType = result.getPaymentType();
                        // The amount is shown only for the collect-on-delivery payment type
                        // ("到付"); every other type shows "0".
                        if (!TextUtils.isEmpty(paymentType) && "到付".equals(paymentType)) {
                            mPaymentTv.setText(String.valueOf(result.getDeliveryFee()));
                        } else {
                            mPaymentTv.setText("0");
                        }
                        soundToneByProduct(result.getTemperatureRangeCode());
                        // Assigned only after the resetContent(true) call above, because
                        // resetContent sets this field to null.
                        mPdaSignScanWaybillData = result;
                        //是否显示签收码布局
                        if (result.isSignTags()) {
                            mSignCodeLayout.setVisibility(View.VISIBLE);
                        } else {
                            mSignCodeLayout.setVisibility(View.GONE);
                        }
                    } else {
                        mWaybillNoEt.setText("");
                        String msg = body.getMsg();
                        // An empty or missing server message falls back to the raw response text,
                        // so the user always sees something.
                        msg = msg == null || msg.length() == 0 ? response : msg;
                        soundToastError(msg);
                    }
                    // Scrolls back to the top and focuses the waybill input after both success and
                    // failure, ready for the next scan.
                    mScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            mScrollView.smoothScrollTo(0, 0);
                            mWaybillNoEt.requestFocus();
                        }
                    });
                } catch (Exception e) {
                    Log.e(String.format("SignScanActivityNew 扫描条码 数据解析失败:%s", e.toString()));
                } finally {
                    isScan = true;
                    hideProgressDialog();
                }
            }
        });
    }

    /**
     * 重置刷新框内容
     *
     * @param isClear 是否清除输入框和备注内容
     */
    private void resetContent(boolean isClear) {
        // isClear false clears only the loaded waybill, its displayed fields and the sign code;
        // isClear true also clears the exception reason, remark, signer and photos and returns to
        // normal mode. Clearing the piece and code boxes fires their watchers with empty text,
        // which they ignore.
        mPdaSignScanWaybillData = null;
        mReceiverTv.setText("");
        mTelephoneTv.setText("");
        mPieceCountTv.setText("");
        mCargoNameTv.setText("");
        mReturnTypeTv.setText("");
        mPaymentTv.setText("");
        mSignPieceEt.setText("");
        cleanSignCode();
        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                mScrollView.smoothScrollTo(0, 0);
                mWaybillNoEt.requestFocus();
            }
        });
        if (isClear) {
            mUnNormalReasonTv.setText("");
            mUnNormalReasonTv.setTag(null);
            mUnNormalRemarkEt.setText("");
            mSignerEt.setText("");
            deleteFile();
            changeSignState(0);
        }
    }

    /**
     * 判断数据，上传图片
     */
    private void submitUploadData() {
        // Checks run in this order and each failure re-enables scanning: waybill loaded, sign-code
        // boxes filled when shown, exception fields in exception mode, signer, at least one photo
        // in each section. Only then is the sign code checked with the server and the upload
        // started.
        isScan = false;
        if (mPdaSignScanWaybillData == null) {
            soundToastError("暂无签收信息上传");
            isScan = true;
            return;
        }
        // Only checks that all four boxes are filled here; the server check is left to the end so
        // it runs after every local check has passed.
        if (mSignCodeLayout.getVisibility() == View.VISIBLE && !isVerifySignCode) {
            String sign1 = mSignCode1Et.getText().toString();
            String sign2 = mSignCode2Et.getText().toString();
            String sign3 = mSignCode3Et.getText().toString();
            String sign4 = mSignCode4Et.getText().toString();
            if (TextUtils.isEmpty(sign1) || TextUtils.isEmpty(sign2) || TextUtils.isEmpty(sign3) || TextUtils.isEmpty(sign4)) {
                soundToastError("请输入签收码");
                isScan = true;
                return;
            }
        }
        int arriveEwbNumber = mPdaSignScanWaybillData.getArriveEwbNumber();
        int pieces = mPdaSignScanWaybillData.getPieces();
        if (mReasonLayout.getVisibility() == View.VISIBLE) {
            String reason = mUnNormalReasonTv.getText().toString().trim();
            if (TextUtils.isEmpty(reason)) {
                soundToastError("请选择异常类型");
                isScan = true;
                return;
            }
            // Repeats the popup's rule, since a selected reason stays in place when the same
            // waybill is queried again and its counts may have changed.
            if (arriveEwbNumber == pieces && (reason.contains("部分签收") || reason.contains("分批派送"))) {
                soundToastError("货物已到齐请选择其他类型");
                isScan = true;
                return;
            }
            // The piece count is required only when a return-type reason made the field visible.
            if (mSignPieceLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(mSignPieceEt.getText().toString().trim())) {
                soundToastError("请录入正常签收件数");
                isScan = true;
                return;

            }
            if (TextUtils.isEmpty(mUnNormalRemarkEt.getText().toString().trim())) {
                soundToastError("请录入异常问题描述信息");
                isScan = true;
                return;
            }
        }
        if (StringUtils.isEmpty(mSignerEt.getText().toString().trim())) {
            soundToastError("请输入签收人");
            isScan = true;
            return;
        }
        if (mSignCameraUtils.getImgPaths().size() == 0) {
            soundToastError("请上传签收照片");
            isScan = true;
            return;
        }
        if (mSignTempCameraUtils.getImgPaths().size() == 0) {
            soundToastError("请上传签收温度图片");
            isScan = true;
            return;
        }
        // verifySignCode(true) calls uploadPhotoImg itself after the code is accepted, so this
        // path must return instead of uploading now.
        if (mSignCodeLayout.getVisibility() == View.VISIBLE && !isVerifySignCode) {
            verifySignCode(true);
            return;
        }
        uploadPhotoImg();
    }

    /**
     * 上传图片
     */
    private void uploadPhotoImg() {
        // Builds the queue only when both lists are empty, in order: all sign photos with type
        // "0", then all temperature photos with type "1". With 2 sign photos and 1 temperature
        // photo the queue is [0, 0, 1] and uploading starts with its head. If earlier uploads
        // already finished, the queue is empty and the sign data is posted directly.
        List<String> signImgPaths = mSignCameraUtils.getImgPaths();
        List<String> tempImgPaths = mSignTempCameraUtils.getImgPaths();
        if (mUploadFileSequence.size() == 0 && mUploadFileList.size() == 0) {
            for (String path : signImgPaths) {
                UploadImageModel upload = new UploadImageModel();
                upload.setFilePath(path);//路径
                mUploadFileSequence.add(upload);
                upload.setFileType("0");//图片类型 0 正常签收 1 温度
            }
            for (String path : tempImgPaths) {
                UploadImageModel upload = new UploadImageModel();
                upload.setFilePath(path);//路径
                mUploadFileSequence.add(upload);
                upload.setFileType("1");//图片类型 0 正常签收 1 温度
            }
        }
        if (mUploadFileSequence.size() > 0) {
            showProgressDialog("图片上传");
            getImageToken(mUploadFileSequence.getFirst());
        } else {
            uploadSignData();
        }
    }

    /**
     * 上传图片
     *
     * @param imageUpload 图片实体类
     * @param token       token
     */
    private void uploadImageFile(final UploadImageModel imageUpload, String token) {
        // Common.URL_TYPE 0 selects the test environment with the default appId; any other value
        // selects production with the release appId. The environment is bound again before every
        // upload.
        String appId = getString(R.string.appId);
        if (Common.URL_TYPE == 0) {
            HttpRepository.bindEnvironment(HttpRepository.Environment.TEST);
        } else {
            HttpRepository.bindEnvironment(HttpRepository.Environment.PRODUCTION);
            appId = getString(R.string.release_appId);
        }

        UploadRequest request = new UploadRequest(new File(imageUpload.getFilePath()), token);
        // Asks the server to return the stored file name, which onSuccess keeps as the photo's
        // file id.
        request.returnServerFileName = true;
        HttpRepository.getInstance().uploadFile(token, appId, request, new FileUploadCallback<GenericResponse<UploadResult>>() {
            @Override
            public void onProgressChange(long current, long max) {

            }

            @Override
            public void onSuccess(final GenericResponse<UploadResult> response) {
                // Moves the finished photo from the queue to the uploaded list, then fetches a new
                // token for the next head. Each photo uses its own token: 3 photos mean 3 token
                // requests and 3 uploads, followed by one sign-data post.
                mUploadFileSequence.remove(imageUpload);
                imageUpload.setFileId(response.result.fileName);//文件id
                mUploadFileList.add(imageUpload);
                if (mUploadFileSequence.size() > 0) {
                    getImageToken(mUploadFileSequence.getFirst());
                } else {
                    hideProgressDialog();
                    uploadSignData();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e(t.toString() + ExceptionMessageUtils.errorTrackSpace((Exception) t));
                ToastUtil.showToast(SignScanActivityNew.this, "图片上传失败");
                isScan = true;
                hideProgressDialog();
            }
        });
    }

    /**
     * 获取上传图片token
     */
    private void getImageToken(final UploadImageModel imageUpload) {
        // Requests an upload token with an empty body and passes a successful result straight to
        // uploadImageFile. Any failure ends the chain, re-enables scanning and closes the progress
        // dialog.
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.getUploadImageToken, "", new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                isScan = true;
                soundToastError(e.getErrMsg());
                hideProgressDialog();
            }

            @Override
            public void onResponse(String response) {
                try {
                    //解析
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<String> body = gson.fromJson(response, new TypeToken<ResponseBaseEntity<String>>() {
                    }.getType());

                    if (body.isSuccess()) {
                        //上传图片
                        String token = body.getResult();
                        uploadImageFile(imageUpload, token);
                    } else {
                        isScan = true;
                        hideProgressDialog();
                        String msg = body.getMsg();
                        msg = msg == null || msg.length() == 0 ? response : msg;
                        soundToastError(msg);
                    }
                } catch (Exception e) {
                    Log.e(String.format("SignScanActivityNew 获取token数据上传，数据解析失败:%s", e.getMessage()));
                    isScan = true;
                    hideProgressDialog();
                    soundToastError("图片上传失败");
                }
            }
        });
    }

    /**
     * 签收数据上传
     */
    private void uploadSignData() {
        // Fills in the loaded waybill object itself rather than a copy: operator, org, photo ids,
        // server time, device, signer and mode fields. It is then serialized with JsonUtils and
        // posted.
        String requestJson = "";
        try {
            showProgressDialog("签收扫描数据上传");
            PdaSignScanWaybillData pdaSignScanWaybillData = mPdaSignScanWaybillData;
            pdaSignScanWaybillData.setScanOperatorName(mLoginName);
            pdaSignScanWaybillData.setScanOperatorNo(mLoginCode);


            List<String> signPictures = new ArrayList<>();
            List<String> signTemperatures = new ArrayList<>();
            // Splits the uploaded file ids into sign photos and temperature photos by their type
            // string, "0" or "1".
            for (int i = 0; i < mUploadFileList.size(); i++) {
                UploadImageModel imageUpload = mUploadFileList.get(i);
                if ("0".equalsIgnoreCase(imageUpload.getFileType())) {
                    signPictures.add(imageUpload.getFileId());
                }
                if ("1".equalsIgnoreCase(imageUpload.getFileType())) {
                    signTemperatures.add(imageUpload.getFileId());
                }
            }

            pdaSignScanWaybillData.setSignPictures(signPictures);
            pdaSignScanWaybillData.setSignTemperatures(signTemperatures);
            pdaSignScanWaybillData.setCurrentOrgCode(mOrgCode);
            pdaSignScanWaybillData.setCurrentOrgName(mOrgName);
            //数据来源
            pdaSignScanWaybillData.setDataSource("PDA");
            //扫描时间
            pdaSignScanWaybillData.setScanTime(SystemClockUtils.getInstance().getServerTime());
            pdaSignScanWaybillData.setSignerName(mSignerEt.getText().toString().trim());
            //设备编号
            pdaSignScanWaybillData.setScanEquipment(mMobileSN);
            // The mode comes from the reason layout's visibility, the same value submitUploadData
            // checked.
            if (mReasonLayout.getVisibility() == View.GONE) {
                //正常签收
                pdaSignScanWaybillData.setSignType(0);
            } else {
                //异常签收
                pdaSignScanWaybillData.setSignType(1);
                pdaSignScanWaybillData.setRemark(mUnNormalRemarkEt.getText().toString().trim());
                pdaSignScanWaybillData.setExceptionReason(mUnNormalReasonTv.getText().toString().trim());
                Object tag = mUnNormalReasonTv.getTag();
                // The tag is null when no reason was picked from the popup; resetContent(true)
                // also sets it to null.
                if (tag != null) {
                    PdaDict pdaDict = (PdaDict) tag;
                    pdaSignScanWaybillData.setExceptionReasonCode(pdaDict.getKey());
                }
                //判断正常签收件数是否显示
                if (mSignPieceLayout.getVisibility() == View.VISIBLE) {
                    pdaSignScanWaybillData.setSignPieces(mSignPieceEt.getText().toString().trim());
                }
            }
            //签收码
            if (mSignCodeLayout.getVisibility() == View.VISIBLE && isVerifySignCode) {
                pdaSignScanWaybillData.setSignCode(mSignCode);
            }
            requestJson = JsonUtils.toJson(pdaSignScanWaybillData);
        } catch (Exception e) {
            Log.e("SignScanActivityNew 数据提交:" + e.toString());
            isScan = true;
            soundToastError("请求数据异常，请核对数据格式");
            hideProgressDialog();
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.signDataUpload, requestJson, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                isScan = true;
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String response) {
                try {
                    //解析
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<Object> body = gson.fromJson(response, new TypeToken<ResponseBaseEntity<Object>>() {
                    }.getType());
                    // On success everything, including the photo files, is cleared for the next
                    // waybill. On failure all inputs are kept, and because the queue is empty and
                    // the uploaded list full, the next submit skips the photo uploads and posts
                    // again.
                    if (body.isSuccess()) {
                        resetContent(true);
                        soundToastSucceed("数据上传成功");
                    } else {
                        soundToastError(body.getMsg());
                    }
                } catch (Exception e) {
                    Log.e(String.format("SignScanActivityNew  提交返回，数据解析失败:%s", e.toString()));
                } finally {
                    hideProgressDialog();
                    isScan = true;
                }
            }
        });
    }

    /**
     * 清空签收码数据
     */
    private void cleanSignCode() {
        // Also empties the waybill input. Verification is reset so a new code has to be accepted
        // again; clearing the four boxes fires their watchers with empty text, which they ignore.
        mWaybillNoEt.setText("");
        mSignCode1Et.setText("");
        mSignCode2Et.setText("");
        mSignCode3Et.setText("");
        mSignCode4Et.setText("");
        isVerifySignCode = false;
        mSignCodeLayout.setVisibility(View.GONE);
        mSignCode = null;
    }

    /**
     * 焦点锁定
     */
    private void requestFocusView(EditText ed) {
        // Selecting all text lets the next key press replace the box's current digit, and
        // SHOW_IMPLICIT asks for the soft keyboard without forcing it.
        ed.requestFocus();
        ed.selectAll();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(ed, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Code built from the four boxes and last sent for checking; uploadSignData sends it once
     * accepted, and cleanSignCode sets it back to null.
     */
    private String mSignCode;
    /**
     * True once the server has accepted the code for the loaded waybill; cleanSignCode resets it,
     * which happens on every query.
     */
    private boolean isVerifySignCode = false;

    /**
     * isNext true means the call came from submit, and uploading should follow acceptance. An
     * already accepted code skips the server, and the method returns without a request until all
     * four boxes hold text. Example: boxes "1", "2", "3", "4" send signCode "1234".
     */
    private void verifySignCode(boolean isNext) {
        if (isVerifySignCode) {
            if (isNext) {
                uploadPhotoImg();
            }
            return;
        }
        String sign1 = mSignCode1Et.getText().toString();
        String sign2 = mSignCode2Et.getText().toString();
        String sign3 = mSignCode3Et.getText().toString();
        String sign4 = mSignCode4Et.getText().toString();
        if (TextUtils.isEmpty(sign1) || TextUtils.isEmpty(sign2) || TextUtils.isEmpty(sign3) || TextUtils.isEmpty(sign4)) {
            return;
        }
        mSignCode = String.format("%s%s%s%s", sign1, sign2, sign3, sign4);
        String requestJson = "";
        try {
            showProgressDialog("签收码校验数据上传");
            Map<String, String> pdaSignScanWaybillData = new HashMap<>();
            String ewbNo = mPdaSignScanWaybillData.getEwbNo();
            // The server is always sent the main waybill number; a number that is not a main bill
            // is converted with getWaybillNo first.
            ewbNo = RegexTool.isMasterBill(ewbNo, this) ? ewbNo : VerifyBarCodeUtils.getWaybillNo(ewbNo);
            pdaSignScanWaybillData.put("waybillNo", ewbNo);
            pdaSignScanWaybillData.put("signCode", mSignCode);
            requestJson = JsonUtils.toJson(pdaSignScanWaybillData);
        } catch (Exception e) {
            Log.e("SignScanActivityNew 数据提交:" + e.toString());
            isScan = true;
            soundToastError("请求数据异常，请核对数据格式");
            hideProgressDialog();
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.signCodeVerification, requestJson, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                isScan = true;
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String response) {
                try {
                    //解析
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<Boolean> body = gson.fromJson(response, new TypeToken<ResponseBaseEntity<Boolean>>() {
                    }.getType());
                    if (body.isSuccess()) {
                        Boolean result = body.getResult();
                        // A rejected code keeps mSignCode but sets the flag false; editing any box
                        // fires its watcher, which tries the check again.
                        if (result) {
                            isVerifySignCode = true;
                            soundToastSucceed("签收码校验成功");
                            if (isNext) {
                                uploadPhotoImg();
                            }
                        } else {
                            isVerifySignCode = false;
                            soundToastError("当前运单签收码错误或失效，请确认并重新输入");
                        }
                    } else {
                        soundToastError("当前运单签收码错误或失效，请确认并重新输入");
                        isVerifySignCode = false;
                    }
                } catch (Exception e) {
                    Log.e(String.format("SignScanActivityNew  提交返回，数据解析失败:%s", e.toString()));
                } finally {
                    hideProgressDialog();
                    isScan = true;
                }
            }
        });
    }

    //发送校验码
    private void sendVerifySignCode() {
        // Asks the server to send the waybill's sign code again, keyed by the main waybill number
        // as in verifySignCode. A successful call with a false result still shows the server's
        // message, using the success tone.
        Map<String, Object> pdaSignScanWaybillData = new HashMap<>();
        try {
            showProgressDialog("签收码发送信息");
            String ewbNo = mPdaSignScanWaybillData.getEwbNo();
            ewbNo = RegexTool.isMasterBill(ewbNo, this) ? ewbNo : VerifyBarCodeUtils.getWaybillNo(ewbNo);
            pdaSignScanWaybillData.put("waybillNo", ewbNo);
        } catch (Exception e) {
            Log.e("SignScanActivityNew 数据提交:" + e.toString());
            isScan = true;
            soundToastError("请求数据异常，请核对数据格式");
            hideProgressDialog();
            return;
        }
        OkHttpUtils.getInstance().doGetZtoForJsonSync(this, Common.sendSignCode, pdaSignScanWaybillData, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                isScan = true;
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String response) {
                try {
                    //解析
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<Boolean> body = gson.fromJson(response, new TypeToken<ResponseBaseEntity<Boolean>>() {
                    }.getType());
                    if (body.isSuccess()) {
                        Boolean result = body.getResult();
                        if (result) {
                            soundToastSucceed("签收码发送成功,请注意查收");
                        } else {
                            soundToastSucceed(body.getMsg());
                        }
                    } else {
                        soundToastError(body.getMsg());
                    }
                } catch (Exception e) {
                    Log.e(String.format("SignScanActivityNew  提交返回，数据解析失败:%s", e.toString()));
                } finally {
                    hideProgressDialog();
                    isScan = true;
                }
            }
        });
    }

    /**
     * Toggles the label and the input together; submitUploadData and uploadSignData read the label
     * layout's visibility to decide whether the piece count is required and sent.
     */
    private void signPiecesDisplay(boolean isShow) {
        if (isShow) {
            mSignPieceLayout.setVisibility(View.VISIBLE);
            mSignPieceEt.setVisibility(View.VISIBLE);
        } else {
            mSignPieceLayout.setVisibility(View.GONE);
            mSignPieceEt.setVisibility(View.GONE);
        }
    }

}

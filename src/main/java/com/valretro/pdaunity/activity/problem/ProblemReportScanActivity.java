/*
 * Registers a problem parcel in several steps. A scanned or typed waybill is validated and, if it
 * is a child bill, reduced to its parent waybill number. That number is sent to the server, which
 * returns the candidate notify stations and may prefill default ones. The user then picks a
 * problem type from a list loaded from the local database for the site type, an appointment date
 * when that type needs one, up to five notify stations in a separate picker, a remark and photos.
 * commit checks the form and builds a ProblemScan, and doCommit posts it with Base64 photos and a
 * digest; scanning is turned off while each request is open and back on in every exit path.
 */
package com.valretro.pdaunity.activity.problem;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.camera.CameraUtils;
import com.valretro.pdaunity.activity.menu.OnItemClickListener;
import com.valretro.pdaunity.activity.station.StationMultiChooseDataSourceActivity;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaProblemDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.problem.PdaProblemStation;
import com.valretro.pdaunity.model.problem.ProblemScan;
import com.valretro.pdaunity.model.remote.PdaProblem;
import com.valretro.pdaunity.model.remote.PdaSite;
import com.valretro.pdaunity.model.req.ProblemReportReq;
import com.valretro.pdaunity.utils.common.Base64;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.FileUtils;
import com.valretro.pdaunity.utils.common.MD5;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.tools.DateUtils;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.ToastUtil;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;
import com.valretro.pdaunity.view.CustomDialog;
import com.valretro.pdaunity.view.CustomPopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 问题件扫描
 */
public class ProblemReportScanActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the station picker; onActivityResult sends every other request code to the
     * camera helper instead.
     */
    private static final int STATION_REQUEST = 101;//选择通知站点请求码
    //预约时间选择弹框
    private CustomPopupWindow mTimePopupWindow;
    //问题类型选择弹框
    private CustomPopupWindow mProblemTypePopupWindow;
    private EditText mWaybillNoEt;
    private TextView mNotifySiteTv;
    /**
     * Comma-separated org codes of the chosen notify stations, paired with the names shown in
     * mNotifySiteTv. It starts as "", which checkData treats as no station chosen, and it is also
     * passed to the picker as the preselection.
     */
    private String mSelectedOrgCode = "";
    private TextView mProblemTypeTv;
    private TextView mBookDateTv;
    private TextView mBookDateLabel;
    private RelativeLayout mBookDateRl;
    private EditText mRemarkEt;
    private CameraUtils<String> mCameraUtils;
    private RecyclerView mProblemRecycler;
    //问题件查询（根据运单号）结果返回类型
    private PdaProblemStation mProblemStation;

    /**
     * Problem types for the current site type, read from the database once in initPopupWindow.
     */
    private List<PdaProblem> problemList = new ArrayList<>();
    /**
     * Maps each problem name to its id so commit can turn the text in mProblemTypeTv back into an
     * id; if two types share a name, the later one overwrites the earlier.
     */
    private Map<String, Integer> problemTypeMap = new HashMap<>();
    /**
     * Flag given to the leave-confirmation dialog; dialogOnclick closes the screen only when this
     * flag comes back.
     */
    private int REQUEST_BACK = 11;

    @Override
    protected int contentViewId() {
        return R.layout.activity_problem_report;
    }

    @Override
    protected void afterView() {
        // initView has to run first, because the listeners, camera helper and popups below all use
        // the views it looks up.
        initView();
        initParam();
        initViewListener();
        initCamera();
        initPopupWindow();
    }

    private void initView() {
        customTitle(0, View.GONE, View.GONE, 0,
                null, getString(R.string.operating_query), getString(R.string.problem_report));
        mWaybillNoEt = findViewById(R.id.activity_problem_report_waybill_no_et);
        mNotifySiteTv = findViewById(R.id.activity_problem_report_notify_site_tv);
        mProblemTypeTv = findViewById(R.id.activity_problem_report_problem_type_tv);
        mBookDateTv = findViewById(R.id.activity_problem_report_book_date_tv);
        mBookDateLabel = findViewById(R.id.activity_problem_report_book_date_label);
        mBookDateRl = findViewById(R.id.activity_problem_report_book_date_layout);
        mRemarkEt = findViewById(R.id.activity_problem_report_remark);
        mProblemRecycler = findViewById(R.id.activity_problem_report_photo_recycler);
    }

    private void initViewListener() {
        // Back icon and right text of the title bar, set up by customTitle in initView.
        mBackIV.setOnClickListener(this);
        mRightTv.setOnClickListener(this);
        findViewById(R.id.activity_problem_report_problem_type_layout).setOnClickListener(this);
        mBookDateRl.setOnClickListener(this);
        findViewById(R.id.activity_problem_report_notify_site_layout).setOnClickListener(this);
        findViewById(R.id.activity_problem_report_waybill_no_btn).setOnClickListener(this);
        findViewById(R.id.activity_problem_report_execute_btn).setOnClickListener(this);
    }

    private void initPopupWindow() {
        //时间弹框
        List<String> timeList = new ArrayList<>();
        // Builds eight date entries, one for each offset 0 to 7 passed to DateUtils.getMoutianMD.
        for (int i = 0; i < 8; i++) {
            timeList.add(DateUtils.getMoutianMD(i));
        }
        mTimePopupWindow = new CustomPopupWindow(getLayoutInflater(), this, timeList, new OnItemClickListener() {
            @Override
            public void onClick(int position, View view) {
                // The picked entry is copied as text into the date field, and commit sends that
                // text unchanged.
                mBookDateTv.setText(timeList.get(position));
            }

            @Override
            public void onItemLongClick(int position) {

            }
        });
        //问题类型弹框
        //然后查询数据库的问题对应的id
        problemList = PdaProblemDB.selectBySiteType(checkSiteType(isCenter));
        final List<String> list = new ArrayList<>(problemList.size());
        for (PdaProblem problem : problemList) {
            problemTypeMap.put(problem.getProblemName(), problem.getProblemId());
            list.add(problem.getProblemName());
        }

        mProblemTypePopupWindow = new CustomPopupWindow(getLayoutInflater(), this, list, new OnItemClickListener() {
            @Override
            public void onClick(int position, View view) {
                String s = list.get(position);
                mProblemTypeTv.setText(s);
                //如果是客户要求更改派送日期，则需要默认显示预约时间
                if ("客户要求更改派送日期".equals(s)) {
                    showBookDate(true);
                } else {
                    showBookDate(false);
                }
            }

            @Override
            public void onItemLongClick(int position) {

            }
        });
    }

    private void initCamera() {
        mCameraUtils = new CameraUtils<>(this, mProblemRecycler, 6);
        // Photo type 0 is the value onActivityResult checks before passing camera results to this
        // helper.
        mCameraUtils.setPhotoType(0);
        mCameraUtils.startCamera();
    }

    @Override
    protected void onScan(String bno) {
        super.onScan(bno);
        // checkScanBill returns null for an acceptable bill; any other message is replaced by one
        // generic toast and the lookup is skipped.
        String checkBillMsg = checkScanBill(bno);
        if (checkBillMsg != null) {
            ToastUtil.showToast(this, "请扫描或输入正确的运单信息");
            return;
        }
        ToastUtil.soundSuccess();

        // A child bill is replaced by its parent waybill number for the lookup; any other input is
        // used as scanned.
        String waybillNo = RegexTool.isSonBill(bno, this) ? VerifyBarCodeUtils.getWaybillNo(bno) : bno;
        queryProblemStation(waybillNo);
    }

    /**
     * 根据运单号获取站点信息，包括默认站点信息
     *
     * @param waybillNo 正确的运单号
     */
    private void queryProblemStation(final String waybillNo) {
        String postData;
        try {
            // Scanning is off while the lookup runs; each early return and callback below turns it
            // back on.
            isScan = false;
            showProgressDialog(getString(R.string.query_data_title));
            ProblemReportReq req = new ProblemReportReq();
            req.setEwbNo(waybillNo);
            req.setCurrentOrgCode(mOrgCode);
            postData = JsonUtils.toJson(req);
        } catch (Exception e) {
            Log.e(String.format("ProblemReportScanActivity 根据运单号获取站点信息，参数异常:%s", e.toString()));
            isScan = true;
            hideProgressDialog();
            soundToastError("数据异常，请重试");
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryPdaProblem, postData, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                isScan = true;
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(final String response) {
                try {
                    // Gson is given this date pattern so date fields in the response parse, for
                    // example "2020-01-02 13:45".
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<PdaProblemStation> responseBaseEntity = gson.fromJson(response, new TypeToken<ResponseBaseEntity<PdaProblemStation>>() {
                    }.getType());

                    // On a failed response the server message is shown, or the raw response when
                    // the message is null or empty; the finally block still restores state.
                    if (!responseBaseEntity.isSuccess()) {
                        String msg = responseBaseEntity.getMsg();
                        soundToastError(msg == null || msg.length() == 0 ?
                                response : msg);
                        return;
                    }
                    // The field is filled only after a successful lookup, so scanning a child bill
                    // leaves the parent waybill number in it.
                    mWaybillNoEt.setText(waybillNo);
                    mWaybillNoEt.setTag(waybillNo);
                    mProblemStation = responseBaseEntity.getResult();
                    if (mProblemStation == null) {
                        soundToastError("暂未获取到运单信息，请重试");
                        return;
                    }

                    //如果存在默认站点，则默认选中
                    List<PdaSite> defaultSites = mProblemStation.getDefaultSites();
                    // Joins the defaults in order; sites with codes 100 and 200 and names X and Y
                    // give "100,200" and "X,Y". With no defaults the earlier selection is kept as
                    // it was.
                    if (defaultSites != null && defaultSites.size() > 0) {
                        int size = defaultSites.size();
                        StringBuffer sbCodes = new StringBuffer();
                        StringBuffer sbNames = new StringBuffer();
                        for (int i = 0; i < size; i++) {
                            if (i != 0) {
                                sbCodes.append(",");
                                sbNames.append(",");
                            }
                            PdaSite site = defaultSites.get(i);
                            sbCodes.append(site.getOrgCode());
                            sbNames.append(site.getOrgName());
                        }
                        mSelectedOrgCode = sbCodes.toString();
                        mNotifySiteTv.setText(sbNames.toString());
                    }
                } catch (Exception e) {
                    Log.e(String.format("ProblemReportScanActivity 根据运单号获取站点信息 数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                    soundToastError("根据运单号获取站点信息，数据异常请重试");
                } finally {
                    // The finally block also runs after the early returns above, so the dialog
                    // closes and scanning resumes on every path.
                    hideProgressDialog();
                    isScan = true;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back_iv:
                // The warning depends on whether photos exist, because confirming deletes them in
                // finishActivity.
                String content = mCameraUtils.getImgPaths().size() == 0 ? "确认要退出此功能" : "已有拍照图片，退出会被清空";
                CustomDialog.showDialogDiyTwoMessage(content,
                        getString(R.string.confirm), getString(R.string.cancel), this, REQUEST_BACK);
                break;
            case R.id.top_right_tv:
                startScanRecord();
                break;
            case R.id.activity_problem_report_problem_type_layout:
                choiceProblemType();
                break;
            case R.id.activity_problem_report_book_date_layout:
                choiceBookDate();
                break;
            case R.id.activity_problem_report_notify_site_layout:
                choiceNotifySites();
                break;
            case R.id.activity_problem_report_waybill_no_btn:
                // The manual button runs the same path as a hardware scan, using the trimmed field
                // text.
                String bno = mWaybillNoEt.getText().toString().trim();
                onScan(bno);
                break;
            case R.id.activity_problem_report_execute_btn:
                commit();
                break;
        }
    }

    /**
     * 提交事件
     */
    private void commit() {
        // checkData returns "" when the form is complete, and otherwise the message of the first
        // rule that fails.
        String checkStr = checkData();
        if (!"".equals(checkStr)) {
            soundToastError(checkStr);
        } else {
            ProblemScan problemScan = new ProblemScan();
            problemScan.setEwbNo(mWaybillNoEt.getText().toString().trim());
            problemScan.setNoticeSiteCodes(mSelectedOrgCode);
            problemScan.setNoticeSiteNames(mNotifySiteTv.getText().toString());
            problemScan.setProblemDesc(mRemarkEt.getText().toString());
            problemScan.setProblemTypeName(mProblemTypeTv.getText().toString());
            // The id is looked up by the displayed name; HashMap.get yields null when the text is
            // not a key.
            problemScan.setProblemTypeId(problemTypeMap.get(problemScan.getProblemTypeName()));

            // An appointment time is sent only while the date row is visible; otherwise an empty
            // string is sent.
            if (mBookDateRl.getVisibility() == View.VISIBLE) {
                problemScan.setAppointmentTime(mBookDateTv.getText().toString().trim());
            } else {
                problemScan.setAppointmentTime("");
            }

            doCommit(problemScan);
        }
    }

    /**
     * 选择时间
     */
    private void choiceBookDate() {
        mTimePopupWindow.show();
    }

    /**
     * 选择问题类型
     */
    private void choiceProblemType() {
        mProblemTypePopupWindow.show();
    }

    /**
     * 选择通知站点
     */
    private void choiceNotifySites() {
        if (mProblemStation == null) {
            soundToastError("请扫描或输入运单号，获取运单站点信息");
            return;
        }
        Intent intent = new Intent(this, StationMultiChooseDataSourceActivity.class);
        // The picker gets the full lookup result, a limit of five, and the current codes to
        // preselect. It answers with selectedOrgCodes and selectedOrgNames, which onActivityResult
        // reads.
        intent.putExtra("dataSource", mProblemStation);
        intent.putExtra("maxSelected", 5);
        intent.putExtra("selectedOrgCodes", mSelectedOrgCode);
        startActivityForResult(intent, STATION_REQUEST);
    }

    /**
     * 公共弹框确认方法
     */
    @Override
    public void dialogOnclick(int flag) {
        super.dialogOnclick(flag);
        // Only the exit confirmation closes the screen; other flags are left to the base class.
        if (REQUEST_BACK == flag) {
            finishActivity();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled results and results without data are ignored, so the station selection and
        // photos stay unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == STATION_REQUEST) {
                mSelectedOrgCode = data.getStringExtra("selectedOrgCodes");
                mNotifySiteTv.setText(data.getStringExtra("selectedOrgNames"));
            } else {
                // Results for any other request code go to the camera helper only when photoType
                // is 0; a missing extra also counts as 0.
                int photoType = data.getIntExtra("photoType", 0);
                if (photoType == 0)
                    //处理拍摄的照片
                    mCameraUtils.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * 提交问题件
     */
    private void doCommit(ProblemScan sn) {
        showProgressDialog("正在处理...");
        // Scanning stays off until the build fails or the upload callback finishes.
        setScanState(false);
        Map<String, String> params = new HashMap<>();
        try {
            JSONObject param = new JSONObject();
            JSONArray problemArray = new JSONArray();
            JSONObject problem = new JSONObject();
            // The payload holds a single problem record inside the problemExpress array. Its id is
            // the current time in milliseconds, and lessPiece is always 0.
            problem.put("deviceCode", mMobileSN);
            problem.put("ewbNo", sn.getEwbNo());
            problem.put("id", System.currentTimeMillis());
            JSONArray images = new JSONArray();

            // Every photo is read from disk and embedded as Base64 under its file name, so all
            // photos travel in this one request.
            for (String imgPath : mCameraUtils.getImgPaths()) {
                File file = new File(imgPath);
                JSONObject img = new JSONObject();
                img.put("fileName", file.getName());
                img.put("fileString", FileUtils.imageForBase64(imgPath));
                images.put(img);
            }
            problem.put("images", images);
            problem.put("lessPiece", 0);
            problem.put("noticeSite", sn.getNoticeSiteCodes());

            problem.put("problemDesc", sn.getProblemDesc());
            problem.put("problemTypeId", sn.getProblemTypeId());
            problem.put("problemTypeName", sn.getProblemTypeName());
            problem.put("bookingTime", sn.getAppointmentTime());

            problemArray.put(problem);
            param.put("problemExpress", problemArray);
            param.put("userSiteCode", mOrgCode);
            param.put("employeeCode", mEmployeeCode);
            param.put("employeeMobile", mLoginCode);

            // The full JSON with images and type name is turned into a string here, before the
            // loop below edits the same objects.
            params.put("param", param.toString());

            //获取上传问题件的数据(不含图片、问题类型名称)用于签名
            JSONArray requestParam = param.getJSONArray("problemExpress");
            for (int i = 0; i < requestParam.length(); i++) {
                JSONObject one = (JSONObject) requestParam.get(i);
                one.remove("images");
                one.remove("problemTypeName");
            }
            // The digest removes every backslash from the JSON text and appends the fixed suffix
            // string. It then takes the MD5 of those bytes, encodes the result as Base64 and trims
            // it.
            params.put("data_digest", Base64.encryptBASE64(MD5.encryptMD5((param.toString().replace("\\", "") + "YOUR_DIGEST_SALT").getBytes())).trim());
            params.put("service_code", "UPLOAD_PDA_PROBLEM_REGISTER_NEW");
        } catch (Exception e) {
            // A failure while building the request, such as reading an image, restores the dialog
            // and scanning state and sends nothing.
            hideProgressDialog();
            setScanState(true);
            Log.e("ProblemReportScanActivity.doCommit" + e.toString());
            ToastUtil.showToast(this, "QUERY_PDA_PROBLEM_QYUER_NEW参数异常,请联系管理员");
            return;
        }
        if (params.get("param") == null)
            return;
        OkHttpUtils.getInstance().doPostForFormZto(ProblemReportScanActivity.this,
                Common.backgroundAddressUrl, params, new OkHttpResponseCallback() {

                    @Override
                    public void onFailure(BusinessException e) {
                        Log.e("ProblemReportScanActivity.doCommit" + e.toString());
                        soundToastError("服务器或网络错误，请联系管理员");
                        hideProgressDialog();
                        setScanState(true);

                    }

                    @Override
                    public void onResponse(String Response) {
                        try {

                            JSONObject json = new JSONObject(Response);
                            // A missing or null errMessage counts as "". Success needs both the
                            // waybill number appearing in the response text and a blank
                            // errMessage.
                            String errMessage = json.isNull("errMessage") ? "" : json.optString("errMessage");
                            if (Response.contains(sn.getEwbNo()) && errMessage.trim().isEmpty()) {
                                ToastUtil.showToast(ProblemReportScanActivity.this, "上传成功");
                                // Photos are deleted from disk before resetUI refreshes the
                                // helper, and the form then waits for the next waybill.
                                clearLocalPhotos();
                                resetUI();
                            } else {

                                soundToastError("处理失败" + json.optString("errMessage"));
                            }


                        } catch (Exception e) {

                            Log.e("ProblemReportQueryActivity.uploadProblemReport" + e.toString());
                            soundToastError(e.getLocalizedMessage());
                        } finally {
                            // Runs on both success and failure, including parse errors, so the
                            // dialog always closes and scanning resumes.
                            hideProgressDialog();
                            setScanState(true);

                        }
                    }
                });
    }

    private void resetUI() {
        // Clears the station result too, so a new waybill must be looked up before stations can be
        // chosen again.
        mWaybillNoEt.setText("");
        mNotifySiteTv.setText("");
        mProblemTypeTv.setText("");
        mBookDateTv.setText("");
        mRemarkEt.setText("");
        mSelectedOrgCode = "";
        mCameraUtils.refresh();
        mProblemStation = null;
    }

    /**
     * 清除本地图片并关闭当前页面
     */
    private void finishActivity() {
        // Photo files are deleted before the activity finishes, since leaving throws away unsent
        // photos.
        clearLocalPhotos();
        finish();
    }

    /**
     * 清除本地临时拍照的图片
     */
    private void clearLocalPhotos() {
        List<String> imgPaths = mCameraUtils.getImgPaths();
        // A null or empty photo list deletes nothing.
        if (imgPaths != null && imgPaths.size() > 0) {
            for (String path : imgPaths) {
                FileUtils.deleteFile(path);
            }
        }
    }

    /**
     * 上传记录
     */
    private void startScanRecord() {
        // Opens the upload record screen on top of this one; the current form and photos are left
        // as they are.
        Intent intent = new Intent(this, ProblemReportQueryActivity.class);
        startActivity(intent);
    }

    private void initParam() {

    }

    /**
     * Hiding also clears the date, so a stale date is neither checked by checkData nor sent by
     * commit.
     */
    private void showBookDate(boolean show) {
        if (show) {
            mBookDateTv.setVisibility(View.VISIBLE);
            mBookDateRl.setVisibility(View.VISIBLE);
            mBookDateLabel.setVisibility(View.VISIBLE);
        } else {
            mBookDateTv.setText("");
            mBookDateTv.setVisibility(View.GONE);
            mBookDateRl.setVisibility(View.GONE);
            mBookDateLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Rules are checked in order and the first failure decides the message. The order is waybill,
     * type, stations, remark, then the date only when its row is visible, and last at least one
     * photo.
     */
    public String checkData() {
        if ("".equals(mWaybillNoEt.getText().toString().trim())) {
            return "请输入运单号";
        }
        if ("".equals(mProblemTypeTv.getText().toString().trim())) {
            return "请选择问题类型";
        }
        if ("".equals(mSelectedOrgCode.trim())) {
            return "通知网点为空,";
        }
        if ("".equals(mRemarkEt.getText().toString().trim())) {
            return "请说明问题件原因(备注)";
        }
        if (mBookDateRl.getVisibility() == View.VISIBLE && "".equals(mBookDateTv.getText().toString().trim())) {
            return "请选择预约时间";
        }
        if (mCameraUtils.getImgPaths() == null || mCameraUtils.getImgPaths().size() == 0) {
            return "请拍摄问题件图片";
        }
        return "";
    }

    /**
     * 检查并且转换站点类型
     */
    private int checkSiteType(boolean isCenter) {
        // Turns isCenter into the site type that PdaProblemDB.selectBySiteType expects: 2 for a
        // center, 1 otherwise.
        return isCenter ? 2 : 1;
    }

}

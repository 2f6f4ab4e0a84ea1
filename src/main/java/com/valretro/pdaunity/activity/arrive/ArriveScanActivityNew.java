/*
 * Drives the arrival-scanning screen. Each scanned code is classified as a sub-bill, return bill,
 * tray or material code and checked against the 100-item cap and a local duplicate set. It is then
 * looked up on the server and, if accepted, added to an in-memory list and stored locally as not
 * yet uploaded. The list and the duplicate set are rebuilt from the local store on every resume,
 * so unsubmitted records survive leaving the screen. Submitting sends the whole list in one
 * request, marks the same records uploaded on success and clears the screen. Dialog results come
 * back through integer ids, and the inherited isScan flag is cleared while a request or dialog is
 * pending.
 */
package com.valretro.pdaunity.activity.arrive;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.revocation.RevocationScanActivity;
import com.valretro.pdaunity.activity.scanRecord.ScanRecordActivity;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaScanDataDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.enums.TrayStateEnum;
import com.valretro.pdaunity.model.menu.TrayOperatesEnum;
import com.valretro.pdaunity.model.req.MaterialsScanReq;
import com.valretro.pdaunity.model.req.QueryTrayInfoReq;
import com.valretro.pdaunity.model.scan.PdaScanData;
import com.valretro.pdaunity.model.scan.PdaScanUploadData;
import com.valretro.pdaunity.model.scan.PdaScanWaybillData;
import com.valretro.pdaunity.model.task.MaterialSupplies;
import com.valretro.pdaunity.model.tray.TrayInfoModel;
import com.valretro.pdaunity.model.tray.TrayWaybillInfo;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.common.SystemClockUtils;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.ScanSound;
import com.valretro.pdaunity.utils.tools.SharedPreUtils;
import com.valretro.pdaunity.utils.tools.ToastUtil;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;
import com.valretro.pdaunity.view.CustomCargoDialog;
import com.valretro.pdaunity.view.CustomDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * 到件扫描
 *
 */
public class ArriveScanActivityNew extends BaseActivity implements View.OnClickListener {

    private RecyclerView mScanListView;// 到件扫描列表
    private TextView mScanTotalTv,mWaybillNoTv, mPreviousStationTv;// 扫描总数量，当前扫描运单号，上一站名称
    /**
     * Request code for opening the revocation screen. onActivityResult only delegates to super, so
     * after revocation the list is refreshed by the onResume reload instead.
     */
    private final int REVOCATION_REQUEST = 2000;// 到件扫描撤销请求码
    private final int STATION_REQUEST = 2001;// 查询上一站请求码
    /**
     * Dialog id for the submit confirmation: confirming runs checkUpload, while cancelling only
     * sets isScan back to true.
     */
    private final int SUBMIT_REQUEST = 2002;// 确定上传
    /**
     * The adapter receives this same instance in initRecyclerView, so after afterView it is only
     * cleared and refilled, never reassigned; replacing it would leave the adapter showing a stale
     * list.
     */
    private List<PdaScanData> mPdaScanDataList = null;// PDA到件扫描数据集合
    private ArriveScanAdapter mRecyclerAdapter;// 到件扫描结果列表适配器
    private CustomCargoDialog mPriorSiteDialog;// 查询选择上一站信息
    /**
     * Holds every key already taken: scan numbers plus, for task-based items, the task number and
     * material number, so scanning any of them again is refused. It must change together with
     * mPdaScanDataList.
     */
    private Set<String> mPdaScanSet;// 到件扫描重复判断使用的set集合
    /**
     * Dialog id shared by the server-side interception message and the tag-based intercept
     * warning; confirming it only sets isScan back to true.
     */
    private final int mIntercept = 2003;// 拦截提示弹窗id
    /**
     * Dialog id for the force-arrive question, whose callbacks carry the pending PdaScanData as
     * the extra object.
     */
    private final int mForceArrive = 2004;// 强制到件dialog弹窗id
    /**
     * Compared with >= in onScan: with 100 records listed, the 101st scan is refused until a
     * submit or discard empties the list.
     */
    private final int mMaxTotal = 100;//最大扫描数量,超出不让再扫

    @Override
    protected int contentViewId() {
        return R.layout.activity_arrive_scan_new;
    }

    @Override
    protected void afterView() {
        initView();
        // The collections must exist before initRecyclerView, which hands the list to the adapter
        // and reads its size for the counter.
        mPdaScanSet = new HashSet<>();
        mPdaScanDataList = new ArrayList<>();
        initRecyclerView();
        initViewListener();
    }

    private void initView() {
        customTitle(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE, null, getString(R.string.operating_query),
                getResources().getString(R.string.scan_arrive));

        mPreviousStationTv = findViewById(R.id.activity_arrive_scan_new_query_previous_station_tv);
        mWaybillNoTv = findViewById(R.id.activity_arrive_scan_new_waybill_no_et);
        mScanTotalTv = findViewById(R.id.activity_arrive_scan_show_num_tv);
        mScanListView = findViewById(R.id.activity_arrive_scan_new_list_view);
    }

    private void initViewListener() {
        // 返回事件
        mBackIV.setOnClickListener(this);
        mRightTv.setOnClickListener(this);

        // 提交按钮
        findViewById(R.id.activity_arrive_scan_new_submit_btn).setOnClickListener(this);
        // 撤销按钮
        findViewById(R.id.activity_arrive_scan_new_revocation_btn).setOnClickListener(this);
    }

    private void initRecyclerView() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        mScanListView.setLayoutManager(manager);
        mRecyclerAdapter = new ArriveScanAdapter(mPdaScanDataList);
        mScanListView.setAdapter(mRecyclerAdapter);
        // The list is still empty here, so the counter shows 0 until onResume reloads stored
        // records.
        mScanTotalTv.setText(String.format("%d", mPdaScanDataList.size()));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // 数据初始化
        List<PdaScanData> pdaScanDataList = PdaScanDataDB.queryNoUpload(String.valueOf(1300));
        mPdaScanDataList.clear();
        mPdaScanSet.clear();
        mPdaScanDataList.addAll(pdaScanDataList);
        // Only scan numbers are restored into the duplicate set here; the task and material
        // numbers that save2Refresh adds are not rebuilt on resume.
        for (PdaScanData pdaScanData : mPdaScanDataList) {
            mPdaScanSet.add(pdaScanData.getScanNum());
        }
        refreshRecyclerView();
        // The current waybill and previous-station labels are blanked on every resume, even when
        // records were reloaded.
        mWaybillNoTv.setText("");
        mPreviousStationTv.setText("");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back_iv:
                finishActivity();
                break;
            case R.id.top_right_tv:// 操作查询
                startScanRecord();
                break;
            case R.id.activity_arrive_scan_new_revocation_btn: // 撤销按钮
                startRevocation();
                break;
            case R.id.activity_arrive_scan_new_submit_btn: // 提交按钮
                // isScan is set to false while the confirm dialog is open; with an empty list it
                // is set back at once and no dialog is shown.
                isScan = false;
                if (mPdaScanDataList.size() == 0) {
                    soundToastError("暂无到件扫描信息上传");
                    isScan = true;
                    return;
                }
                CustomDialog.showDialogDiyTwoMessage("是否确定提交扫描数据",
                        getString(R.string.confirm), getString(R.string.cancel), this, SUBMIT_REQUEST);
                break;
        }
    }

    private void checkUpload() {
        // Builds one payload from operator, device, station and per-record data, posts it, and
        // only on a successful response marks the listed records uploaded and clears the screen.
        isScan = false;
        String json;
        try {
            showProgressDialog(getString(R.string.upload_data_title));
            PdaScanUploadData pdaScanUploadData = new PdaScanUploadData();

            // Operator name, operator number and device maker are read from shared preferences and
            // default to empty strings when absent.
            String employeeName = SharedPreUtils.getString(this, "employee_name", "");
            String employeeNo = SharedPreUtils.getString(this, "employee_no", "");
            pdaScanUploadData.setScanOperatorName(employeeName);
            pdaScanUploadData.setScanOperatorNo(employeeNo);

            pdaScanUploadData.setCurrentOrgCode(mOrgCode);
            pdaScanUploadData.setCurrentOrgName(mOrgName);
            String model = SharedPreUtils.getString(this, "manufacturer", "");
            pdaScanUploadData.setScanEquipment(model);

            List<PdaScanWaybillData> ewbNoList = new ArrayList<>();
            // One entry is built per listed record. OrgCode and OrgName, which save2Refresh copied
            // from the prior-station fields, are sent as the prior organisation.
            for (PdaScanData pdaScanData : mPdaScanDataList) {
                PdaScanWaybillData pdaScanWaybillData = new PdaScanWaybillData();
                pdaScanWaybillData.setEwbNo(pdaScanData.getScanNum());
                pdaScanWaybillData.setPriorOrgCode(pdaScanData.getOrgCode());
                pdaScanWaybillData.setPriorOrgName(pdaScanData.getOrgName());
                pdaScanWaybillData.setScanTime(pdaScanData.getScanTime());
                pdaScanWaybillData.setScanData(pdaScanData.getScanData());
                pdaScanWaybillData.setPackageTaskNo(pdaScanData.getPackageTaskNo());
                pdaScanWaybillData.setMaterialNo(pdaScanData.getMaterialNo());
                ewbNoList.add(pdaScanWaybillData);
            }
            pdaScanUploadData.setEwbNoList(ewbNoList);
            // 解析json
            json = JsonUtils.toJson(pdaScanUploadData);
        } catch (Exception ex) {
            // If building or serialising the payload fails, nothing is sent; the progress dialog
            // is closed and isScan is set back to true.
            Log.e("ArriveScanActivityNew 数据提交:" + ex.toString());
            isScan = true;
            soundToastError("请求数据异常，请核对数据格式");
            hideProgressDialog();
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadArriveScanWaybill, json, new OkHttpResponseCallback() {

            @Override
            public void onFailure(BusinessException e) {
                isScan = true;
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String result) {
                try {
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<Object> responseObj = gson.fromJson(result, new TypeToken<ResponseBaseEntity<Object>>() {
                    }.getType());

                    if (responseObj.isSuccess()) {
                        // Runs while mPdaScanDataList still holds the uploaded records. clearRest
                        // empties it, so swapping these two calls would pass an empty list to the
                        // update.
                        PdaScanDataDB.updateUploadStateByScanBill(mPdaScanDataList);// 更新上传状态
                        clearRest();
                        refreshRecyclerView();
                        soundToastSucceed("数据上传成功");
                    } else {
                        String msg = responseObj.getMsg();
                        // On a rejected upload the list is kept so the user can submit again; an
                        // empty or missing message falls back to showing the raw response body.
                        String errMsg = (msg == null || msg.length() == 0) ? result : msg;
                        soundToastError(errMsg);
                    }
                } catch (Exception ex) {
                    // A parse failure only logs, and the list and local store stay unchanged; the
                    // finally block still closes the progress dialog and sets isScan back to true.
                    Log.e(String.format("ArriveScanActivityNew  提交返回，数据解析失败:%s", ex.toString()));
                } finally {
                    hideProgressDialog();
                    isScan = true;
                }
            }

        });

    }

    @Override
    protected void onScan(String data) {
        Log.i(String.format("扫描状态：%b 扫描数据：%s", isScan, data));
        // isScan is cleared at once, and each early return below must set it back; the server
        // lookups set it back in their own callbacks.
        hideInputWindow(mWaybillNoTv);
        isScan = false;
        // 超出数量，不让再扫描
        if (mPdaScanDataList.size() >= mMaxTotal) {
            isScan = true;
            soundToastError(String.format("现已扫描%d条数据，请先提交", mMaxTotal));
            return;
        }
        // A code may match more than one pattern. The dispatch below tries bill types first, then
        // tray, then material, so a code matching both a bill and tray pattern is queried as a
        // bill.
        boolean sonBill = RegexTool.isSonBill(data, this);
        boolean backBill = RegexTool.isBackBill(data, this);
        boolean isTray = RegexTool.isTray(data);
        boolean isMaterial = RegexTool.isMaterial(data);


        if (!backBill && !sonBill && !isTray && !isMaterial) {
            soundToastError("请扫描正确的子单、回单号、任务号或物资编码");
            isScan = true;
            return;
        }

        String realWaybillNo = "";
        // Only sub-bill barcodes are decrypted into the waybill number used as the duplicate key;
        // return bills and other codes keep the raw data.
        if (RegexTool.isSonBill(data, this)) {
            // 子单需解密
            realWaybillNo = VerifyBarCodeUtils.getScanNoDecrypt(data);
        } else {
            realWaybillNo = data;
        }

        // A tray code is reduced to its tray number, so that number is both the duplicate key and
        // the tray query parameter.
        if (isTray) {
            // 如果是托盘号提取托盘号
            realWaybillNo = RegexTool.trayNo(realWaybillNo);
        }

        // 已扫描过的单号不可重复扫描
        if (mPdaScanSet.contains(realWaybillNo)) {
            soundToastError("此单已扫描，不可重复扫描");
            isScan = true;
            return;
        }

        // Bill and tray lookups send the derived number; the material lookup sends the raw scan
        // data unchanged.
        if (sonBill || backBill) {
            queryWaybill(realWaybillNo, data);// 查询服务器
        } else {
            if (isTray) {
                // 查询托盘信息的接口
                queryTrayWaybillInfo(realWaybillNo, data);
            } else {
                // 查询物资编号信息
                queryMaterialInfo(data);
            }

        }
    }

    /**
     * data is the derived waybill number used as the key; scanData is the raw barcode, which is
     * kept on the record and uploaded later.
     */
    private void queryWaybill(String data, String scanData) {
        showProgressDialog(getString(R.string.query_data_title));
        JSONObject params = new JSONObject();
        String json = "";
        try {
            params.put("ewbNo", data);// 查询运单号
            params.put("currentOrgCode", mOrgCode);// 当前网点code
            json = params.toString();
        } catch (Exception ex) {
            soundToastError("参数异常，请重新扫描");
            Log.e("ArriveScanActivityNew 到件扫描，参数异常：" + ex.toString());
            isScan = true;
            return;
        }

        // The progress dialog opened above is closed on every path: in onFailure, and in the
        // finally block of onResponse.
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.getArriveScanWaybill, json, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                isScan = true;
                soundToastError(e.getErrMsg());
                hideProgressDialog();
            }

            @Override
            public void onResponse(String result) {
                try {
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<PdaScanData> responseObj = gson.fromJson(result, new TypeToken<ResponseBaseEntity<PdaScanData>>() {
                    }.getType());
                    if (responseObj.isSuccess()) {
                        PdaScanData pdaScanData = responseObj.getResult();
                        String scanNum = pdaScanData.getEwbNo();
                        // When the server returns no waybill number, ewbNo is filled from the
                        // returned scanData, so the duplicate check below always has a value to
                        // test.
                        if (TextUtils.isEmpty(scanNum)) {
                            scanNum = pdaScanData.getScanData();
                            pdaScanData.setEwbNo(scanNum);
                        }
                        // 检查数据是否重复
                        if (data.equals(scanNum) || !mPdaScanSet.contains(scanNum)) {
                            // A record without a prior station code is refused, because
                            // save2Refresh copies the prior station into the fields that
                            // checkUpload sends.
                            if (!TextUtils.isEmpty(pdaScanData.getPriorOrgCode())) {
                                // 基本数据设置
                                pdaScanData.setScanNum(data);// 扫描单号
                                pdaScanData.setScanData(scanData);// 扫描数据源
                                // Scan type 1300 matches the type used for the onResume reload and
                                // passed to the revocation and record screens.
                                pdaScanData.setScanType(1300);// 扫描种类
                                pdaScanData.setCreateOrgCode(mOrgCode);// 扫描网点
                                pdaScanData.setCreateUser(mLoginCode);// 扫描员
                                // The scan time comes from SystemClockUtils' server time rather
                                // than the device clock.
                                String serTime = SystemClockUtils.getInstance().getServerTime();
                                pdaScanData.setScanTime(serTime);// 时间时钟
                                // For force-arrive, the record travels with the dialog and is
                                // saved only when dialogOnclick(int, Object) receives the
                                // confirmation; cancelling drops it and sets isScan back to true.
                                if (pdaScanData.isForceArrive()) {
                                    // 展示弹窗，是否强制到件
                                    soundError();
                                    isScan = false;
                                    CustomDialog.showDialogDiyTwoMessage("上一站无发往本站的记录\n请确定是否强制到件？", getString(R.string.yes_title), getString(R.string.no_title), ArriveScanActivityNew.this, mForceArrive, pdaScanData);
                                } else {
                                    save2Refresh(pdaScanData);
                                }
                            } else {
                                // 上一站无数据
                                isScan = true;
                                soundToastError("当前子单未查询到上一站信息，请联系IT技术处理");

                            }
                        } else {
                            soundToastError("当前子单已存在列表中，不可重复扫描");
                            isScan = true;
                        }

                    } else {// 扫描数据非法，检查错误信息
                        String msg = responseObj.getMsg();
                        String errMsg = (msg == null || msg.length() == 0) ? result : msg;
                        // Rejections whose message mentions a return request or interception get
                        // the intercept tone and an acknowledge dialog. isScan stays false until
                        // that dialog is confirmed.
                        if (errMsg.contains("退货申请") | errMsg.contains("拦截")) {
                            // 拦截提示音
                            soundToneBySoundType(ScanSound.SOUND_VALRETRO_INTERCEPT);
                            CustomDialog.showDialogDiyMessage(errMsg, getString(R.string.rational_btn), ArriveScanActivityNew.this, mIntercept);
                        } else {
                            soundToastError(errMsg);
                            isScan = true;
                        }
                    }

                } catch (Exception ex) {
                    // An unparseable reply, or a successful reply with a null result, lands here
                    // and is reported as a parse error.
                    Log.e(String.format("ArriveScanActivityNew 获取运单信息，数据解析失败:%s", ex.toString()));
                    soundToastError("查询数据解析异常，请联系管理员");
                    isScan = true;
                } finally {
                    hideProgressDialog();
                }
            }
        });
    }

    /**
     * 到件后刷新，数据并存储
     *
     * @param data
     */
    private void save2Refresh(PdaScanData data) {
        // The prior station is copied into OrgCode and OrgName, which checkUpload sends as the
        // prior organisation.
        data.setOrgName(data.getPriorOrgName());
        data.setOrgCode(data.getPriorOrgCode());
        data.setCreateUser(mLoginCode);// 扫描员
        data.setCreateOrgCode(mOrgCode);// 扫描网点
        // 入库,入集合及set
        mPdaScanDataList.add(data);
        mPdaScanSet.add(data.getScanNum());
        // 如果是扫描的任务号
        String packageTaskNo = data.getPackageTaskNo();
        // Records from a task or material lookup carry a task number. For those, the task and
        // material numbers are also added, so scanning either later is refused.
        if (!TextUtils.isEmpty(packageTaskNo)) {
            // 加入到扫描记录里面
            mPdaScanSet.add(packageTaskNo);
            mPdaScanSet.add(data.getMaterialNo());// 物资编号也加入去重里面
        }
        PdaScanDataDB.insertScanData(data);
        mWaybillNoTv.setText(data.getScanNum());
        String priorOrgName = data.getPriorOrgName();
        mPreviousStationTv.setText(TextUtils.isEmpty(priorOrgName) ? "" : priorOrgName);
        refreshRecyclerView();
        // isScan is set to true here, then the intercept branch sets it back to false until the
        // warning dialog is confirmed.
        isScan = true;
        String tag = data.getTag();
        // An intercept tag always shows a warning. The notice variant asks the user to wait for
        // release; any other intercept tag reports a return request.
        if (RegexTool.isIntercept(tag)) {
            String interceptStr;
            if (RegexTool.isInterceptNotice(tag)) {
                interceptStr = "寄件网点发起了拦截，等待放货通知再进行操作";
            } else {
                interceptStr = "寄件网点已发起退货申请， 请发往分拨自提部进行签收";
            }
            isScan = false;
            soundToneBySoundType(ScanSound.SOUND_VALRETRO_INTERCEPT);
            CustomDialog.showDialogDiyMessage(interceptStr, getString(R.string.rational_btn), ArriveScanActivityNew.this, mIntercept);
        } else {
            // Return bills get the plain success tone; all other records get a tone chosen from
            // the temperature range code.
            if (RegexTool.isBackBill(data.getScanNum(), this)) {
                soundSucceed();
            } else {
                String productCode = data.getTemperatureRangeCode();
                soundToneByProduct(productCode);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void refreshRecyclerView() {
        mRecyclerAdapter.notifyDataSetChanged();
        int size = mPdaScanDataList.size();
        // Scrolls to the newest entry, the last position; with zero or one item there is nothing
        // to scroll.
        if (size > 1) {
            mScanListView.scrollToPosition(size - 1);
        }
        mScanTotalTv.setText(String.format("%d", mPdaScanDataList.size()));
    }

    private void finishActivity() {
        // With records pending, leaving asks first under dialog id 0. Confirming passes the list
        // to PdaScanDataDB.invalidByScanBill before finishing.
        if (mPdaScanDataList.size() > 0) {
            isScan = false;
            CustomDialog.showDialogDiyTwoMessage("已存在扫描数据，退出会清空原有扫描数据",
                    "确定", "取消", this, 0);
        } else {
            finish();
        }
    }

    /**
     * Every cancel handled here only sets isScan back to true. Id 0 is the exit prompt,
     * SUBMIT_REQUEST the submit prompt, and id 10 is treated the same way.
     */
    @Override
    public void dialogCancel(int where) {
        // 退出页面取消
        if (where == 0) {
            isScan = true;
        } else if (where == 10) {
            isScan = true;
        } else if (where == SUBMIT_REQUEST) {
            isScan = true;
        }
    }

    /**
     * Id 0 confirms leaving; 10 discards all listed records locally and clears the screen;
     * mIntercept only sets isScan back to true. SUBMIT_REQUEST starts the upload, which handles
     * isScan itself.
     */
    @Override
    public void dialogOnclick(int where) {
        // 退出页面
        if (where == 0) {
            PdaScanDataDB.invalidByScanBill(mPdaScanDataList);// 作废本地数据
            isScan = true;
            finish();
        } else if (where == 10) {
            // 一键撤销
            PdaScanDataDB.invalidByScanBill(mPdaScanDataList);
            // invalidByScanBill is called while the list still holds the records, since clearRest
            // empties it.
            clearRest();
            refreshRecyclerView();
            isScan = true;
        } else if (where == mIntercept) {
            isScan = true;
        } else if (where == SUBMIT_REQUEST) {
            checkUpload();
        }
    }

    /**
     * Variant for dialogs that carry an object. Both handled ids only set isScan back to true, and
     * the carried record is dropped.
     */
    @Override
    public void dialogCancel(int where, Object obj) {
        if (where == 101) {
            isScan = true;
        } else if (where == mForceArrive) {
            // 点击取消，继续扫描
            isScan = true;
        }
    }

    @Override
    public void dialogOnclick(int where, Object obj) {
        if (where == 101) {

            clearRest();
            PdaScanData pdaScanData = (PdaScanData) obj;

        } else if (where == mForceArrive) {
            // 点击确定，进行到件
            PdaScanData pdaScanData = (PdaScanData) obj;
            // save2Refresh sets isScan again itself, either back to true or kept false if the
            // record's tag is an intercept.
            save2Refresh(pdaScanData);
        }
    }

    private void clearRest() {
        // Clears only memory and labels. Callers that change the local store do so before calling
        // this, while the list still holds the records.
        mPdaScanDataList.clear();
        mPdaScanSet.clear();
        mWaybillNoTv.setText("");
        mPreviousStationTv.setText("");
    }

    // 物理键返回按钮
    @Override
    public void onBackPressed() {
        // The hardware back key follows the same confirm-before-leaving path as the title-bar back
        // icon.
        finishActivity();
    }

    // 撤销操作
    private void startRevocation() {
        // The revocation screen receives only scan type 1300, not the list. Any change it makes to
        // stored records shows here because onResume reloads from the store.
        if (mPdaScanDataList.size() == 0) {
            ToastUtil.showToast(this, "暂无扫描数据，无需撤销操作");
            return;
        }
        Intent intent = new Intent(this, RevocationScanActivity.class);
        intent.putExtra("scanType", 1300);
        startActivityForResult(intent, REVOCATION_REQUEST);
    }

    private void startScanRecord() {
        Intent intent = new Intent(this, ScanRecordActivity.class);
        intent.putExtra("scanType", 1300);
        startActivity(intent);
    }

    /**
     * 查询托盘内的信息
     */
    private void queryTrayWaybillInfo(String orgTrayNo, String scanData) {
        // Only a tray that exists, is neither disabled nor scrapped and has no waybills bound
        // moves on to the material lookup, using the tray number.
        String requestData;
        try {
            showProgressDialog(getString(R.string.query_data_title));
            QueryTrayInfoReq req = new QueryTrayInfoReq();
            req.setTrayNo(orgTrayNo);
            // The operates value comes from TrayOperatesEnum.NOT_CALCULATE_NEXT_ORG and is sent
            // with this station's code and name.
            req.setOperates(TrayOperatesEnum.NOT_CALCULATE_NEXT_ORG.getValue());
            req.setOrgCode(mOrgCode);
            req.setOrgName(mOrgName);
            requestData = JsonUtils.toJson(req);
        } catch (Exception ex) {
            hideProgressDialog();
            // 意外异常，停止扫描
            String print = ExceptionMessageUtils.errorTrackSpace(ex);
            Log.e(String.format("ArriveScanActivityNew 获取子单是否在其他托盘中异常:%s", print));
            soundToastError("系统异常，请重试或联系管理员");
            isScan = true;
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryTrayHewbListInfo, requestData, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                isScan = true;
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String result) {
                try {
                    // The progress dialog is closed before branching, because the material lookup
                    // opens its own.
                    hideProgressDialog();
                    TrayInfoModel trayInfoModel;
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<TrayInfoModel> base = gson.fromJson(result, new TypeToken<ResponseBaseEntity<TrayInfoModel>>() {
                    }.getType());
                    if (base.isSuccess()) {
                        trayInfoModel = base.getResult();
                        // A missing result, or one without a tray number, is reported as no tray
                        // information found.
                        if (trayInfoModel != null && !TextUtils.isEmpty(trayInfoModel.getTrayNo())) {
                            if (TrayStateEnum.DISABLE.getValue() == (trayInfoModel.getState())) {
                                // 停用了的托盘就不能去拆托了
                                isScan = true;
                                String msg = String.format("%s托盘已停用", orgTrayNo);
                                soundToastError(msg);
                            } else if (TrayStateEnum.SCRAPPING.getValue() == (trayInfoModel.getState())) {
                                // 报废了的托盘直接返回提示
                                isScan = true;
                                String msg = String.format("%s托盘已报废不可使用", orgTrayNo);
                                soundToastError(msg);
                            } else {
                                List<TrayWaybillInfo> waybillNos = trayInfoModel.getWaybillNos();
                                // A tray with any bound waybill is refused and must be unbound
                                // before its arrival scan.
                                if (waybillNos != null && !waybillNos.isEmpty()) {
                                    isScan = true;
                                    String msg = String.format("%s托盘有绑定子单，请先拆托后再到件扫描。", orgTrayNo);
                                    soundToastError(msg);
                                } else {
                                    // 查询物资编号
                                    queryMaterialInfo(orgTrayNo);
                                }
                            }
                        } else {
                            isScan = true;
                            String msg = String.format("%s托盘暂未查询到相应的托盘信息", orgTrayNo);
                            soundToastError(msg);
                        }
                    } else {
                        //  调用接口异常
                        String msg = base.getMsg();
                        String showMsg = (msg == null || msg.length() == 0) ? result : msg;
                        soundToastError(showMsg);
                        isScan = true;
                    }


                } catch (Exception ex) {
                    // 调用接口异常，停止扫描
                    isScan = true;
                    String print = ExceptionMessageUtils.errorTrackSpace(ex);
                    Log.e(String.format("ArriveScanActivityNew 单独集托，数据解析失败:%s", print));
                    soundToastError("系统异常，请重试或联系管理员");
                }
            }
        });
    }

    /**
     * 根据物资编号和任务号查询物资信息
     */
    private void queryMaterialInfo(String materialNo) {
        // Receives either the raw material scan or a tray number from queryTrayWaybillInfo. A
        // found item becomes a record keyed by that number and goes through save2Refresh.
        String requestData;
        try {
            showProgressDialog(getString(R.string.query_data_title));
            MaterialsScanReq req = new MaterialsScanReq();
            req.setScanData(materialNo);
            req.setCurrentOrgCode(mOrgCode);
            requestData = JsonUtils.toJson(req);
        } catch (Exception ex) {
            hideProgressDialog();
            // 调用异常，停止扫描
            Log.e(String.format("ArriveScanActivityNew 物资信息查询:%s", ex.toString()));
            soundToastError("系统异常，请联系管理员");
            isScan = true;
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryMaterialDetails, requestData, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                isScan = true;
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String result) {
                try {
                    hideProgressDialog();
                    MaterialSupplies materialSupplies;
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<MaterialSupplies> base = gson.fromJson(result, new TypeToken<ResponseBaseEntity<MaterialSupplies>>() {
                    }.getType());
                    if (base.isSuccess()) {
                        materialSupplies = base.getResult();
                        if (materialSupplies != null) {
                            PdaScanData item = new PdaScanData();
                            // ewbNo is left empty. The record's scan number and scan data are both
                            // the queried number, which becomes the duplicate key.
                            item.setEwbNo("");
                            item.setScanNum(materialNo);
                            item.setScanData(materialNo);
                            item.setScanType(1300);// 扫描种类
                            item.setCreateOrgCode(mOrgCode);// 扫描网点
                            item.setCreateUser(mLoginCode);// 扫描员
                            // The task and material numbers stored here are added to the duplicate
                            // set by save2Refresh whenever the task number is non-empty.
                            item.setPackageTaskNo(materialSupplies.getPackageTaskNo());//任务号
                            String serTime = SystemClockUtils.getInstance().getServerTime();
                            item.setScanTime(serTime);// 时间时钟
                            item.setMaterialNo(materialSupplies.getMaterialNo());// 物资編號
                            // The previous station from the material lookup is stored as the prior
                            // station, and save2Refresh copies it into the uploaded organisation
                            // fields.
                            item.setPriorOrgCode(materialSupplies.getPreviousOrgCode());// 上一站的编号
                            item.setPriorOrgName(materialSupplies.getPreviousOrgName());
                            // 存储集合内，等待提交
                            save2Refresh(item);
                            soundSucceed();
                        } else {
                            String msg = String.format("暂无查询到%s物资信息", materialNo);
                            soundToastError(msg);
                        }
                    } else {
                        //  调用接口异常
                        String msg = base.getMsg();
                        String showMsg = (msg == null || msg.length() == 0) ? result : msg;
                        soundToastError(showMsg);
                    }


                } catch (Exception ex) {
                    // 调用接口异常，停止扫描
                    Log.e(String.format("ArriveScanActivityNew 查询托盘信息，数据解析失败:%s", ex.toString()));
                    soundToastError("系统异常，请重试或联系管理员");
                } finally {
                    // isScan is set back to true whenever a response arrives, whether the item was
                    // saved, not found or rejected, or parsing failed.
                    isScan = true;
                }
            }
        });
    }
}

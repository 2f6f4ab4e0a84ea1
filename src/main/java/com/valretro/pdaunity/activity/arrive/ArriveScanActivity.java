/*
 * Drives an arrival-scan screen. A scanned or typed waybill number is checked against the current
 * list, then looked up on the server and matched to a previous station. It is then stored in the
 * local scan database and shown in the list until it is submitted. onResume rebuilds the in-memory
 * list and its number set from rows not yet uploaded, so both stay in line with storage, and
 * mPdaSite holds the chosen previous station that scanning, saving and upload all share. Dialog
 * callbacks carry integer codes that decide whether to clear, finish or resume. The inherited
 * isScan flag is cleared while a request or dialog is pending and set back on each exit path.
 */
package com.valretro.pdaunity.activity.arrive;

import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.adapter.PriorSiteAdapter;
import com.valretro.pdaunity.activity.adapter.ScanWaybillRecyclerAdapter;
import com.valretro.pdaunity.activity.revocation.RevocationScanActivity;
import com.valretro.pdaunity.activity.scanRecord.ScanRecordActivity;
import com.valretro.pdaunity.activity.station.StationChooseActivity;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaScanDataDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.remote.PdaSite;
import com.valretro.pdaunity.model.scan.PdaScanData;
import com.valretro.pdaunity.model.scan.PdaScanUploadData;
import com.valretro.pdaunity.model.scan.PdaScanWaybillData;
import com.valretro.pdaunity.model.scan.StockOrgData;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.common.SystemClockUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.SharedPreUtils;
import com.valretro.pdaunity.utils.tools.ToastUtil;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;
import com.valretro.pdaunity.view.CustomCargoDialog;
import com.valretro.pdaunity.view.CustomDialog;
import com.valretro.pdaunity.view.listener.ViewClickListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * 到件扫描页面
 */
public class ArriveScanActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the revocation screen started from startRevocation.
     */
    private final int REVOCATION_REQUEST = 2000;

    /**
     * Request code for the station picker; onActivityResult reads a chosen site only under this
     * code.
     */
    private final int STATION_REQUEST = 2001;

    private TextView mPreviousStationTv;

    private EditText mWaybillNoEt;

    private TextView mScanNumTv;

    private RecyclerView mScanListView;

    private ScanWaybillRecyclerAdapter mRecyclerAdapter;

    /**
     * Scans not yet uploaded, in scan order. On resume the last element supplies the previous
     * station, and on submit the whole list is sent.
     */
    private List<PdaScanData> mPdaScanDataList = null;

    /**
     * Scan numbers from mPdaScanDataList, used for duplicate checks; each add to or clear of the
     * list is paired with the same on this set.
     */
    private Set<String> mPdaScanSet;

    /**
     * Previous station for new scans. Null means none is chosen yet: upload is refused, and
     * checkPreviousStation then takes one from the server reply.
     */
    private PdaSite mPdaSite;

    /**
     * Station-choice dialog, kept in a field so the item click listener can dismiss it; set to
     * null after dismissal.
     */
    private CustomCargoDialog mPriorSiteDialog;

    /**
     * Dialog code for the intercept notice shown by save2Refresh; dialogOnclick only resumes
     * scanning for it.
     */
    private final int mIntercept = 2003;

    /**
     * Views are bound before the adapter and listeners are attached; the collections are created
     * empty here and filled in onResume.
     */
    @Override
    protected void afterView() {
        initView();

        initRecyclerView();

        initViewListener();

        mPdaScanSet = new HashSet<>();
        mPdaScanDataList = new ArrayList<>();
    }

    @Override
    protected int contentViewId() {
        return R.layout.activity_arrive_scan;
    }

    private void initView() {
        customTitle(0, View.GONE, View.GONE, View.VISIBLE,
                null, getString(R.string.operating_query),
                getResources().getString(R.string.scan_arrive));
        mPreviousStationTv = findViewById(R.id.activity_arrive_scan_query_previous_station_tv);
        mWaybillNoEt = findViewById(R.id.activity_arrive_scan_waybill_no_et);
        mScanNumTv = findViewById(R.id.activity_arrive_scan_show_num_tv);
        mScanListView = findViewById(R.id.activity_arrive_scan_list_view);
    }

    private void initViewListener() {
        mBackIV.setOnClickListener(this);
        mRightTv.setOnClickListener(this);
        findViewById(R.id.activity_arrive_scan_query_previous_station_btn).setOnClickListener(this);
        findViewById(R.id.activity_arrive_scan_submit_btn).setOnClickListener(this);
        findViewById(R.id.activity_arrive_scan_revocation_btn).setOnClickListener(this);
        findViewById(R.id.activity_arrive_scan_waybill_no_query_btn).setOnClickListener(this);

    }

    private void initRecyclerView() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        mScanListView.setLayoutManager(manager);
        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        decoration.setDrawable(getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        mScanListView.addItemDecoration(decoration);


        mRecyclerAdapter = new ScanWaybillRecyclerAdapter();
        mRecyclerAdapter.setShowUnit(false);
        mScanListView.setAdapter(mRecyclerAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the rows of scan type 1300 that are not yet uploaded each time the screen comes
        // back. Rows changed while another screen was on top therefore replace what was in memory.
        List<PdaScanData> list = PdaScanDataDB.queryNoUpload(String.valueOf(1300));
        mPdaScanDataList.clear();
        mPdaScanSet.clear();
        mPdaScanDataList.addAll(list);
        for (PdaScanData data : mPdaScanDataList) {
            mPdaScanSet.add(data.getScanNum());
        }
        refreshRecyclerView();

        // Restores the previous station from the most recent row; if that row lacks a code or a
        // name, mPdaSite keeps its current value.
        if (mPdaScanDataList.size() > 0) {
            int size = mPdaScanDataList.size();
            PdaScanData data = mPdaScanDataList.get(size - 1);
            String orgCode = data.getOrgCode();
            String orgName = data.getOrgName();
            if (orgCode != null && orgName != null) {
                mPdaSite = new PdaSite();
                mPdaSite.setOrgCode(orgCode);
                mPdaSite.setOrgName(orgName);
                mPreviousStationTv.setText(mPdaSite.getOrgName());
            }
        }

        mWaybillNoEt.setText("");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_back_iv:
                finishActivity();
                break;

            case R.id.top_right_tv:
                // 记录
                startScanRecord();
                break;
            case R.id.activity_arrive_scan_query_previous_station_btn:
                checkProStation();
                break;

            case R.id.activity_arrive_scan_revocation_btn:
                // 撤销按钮点击
                startRevocation();
                break;

            case R.id.activity_arrive_scan_submit_btn:
                // 提交按钮点击
                checkUpload();
                break;

            case R.id.activity_arrive_scan_waybill_no_query_btn:
                // Manual entry takes the same path as a hardware scan through onScan; blank input
                // stops with a toast before isScan is changed.
                String waybillNo = mWaybillNoEt.getText().toString().trim();
                if (waybillNo.length() == 0) {
                    ToastUtil.showToast(this, "请先扫描或输入运单号");
                    return;
                }
                onScan(waybillNo);
                break;
        }
    }

    /**
     * Submits every listed scan in one request. isScan is cleared first and restored on each early
     * return, on failure and in the response's finally block, so no new scan can change the list
     * while it is being sent.
     */
    private void checkUpload() {
        isScan = false;
        if (mPdaScanDataList.size() == 0) {
            soundToastError("暂无到件扫描信息上传");
            isScan = true;
            return;
        }
        if (mPdaSite == null) {
            soundToastError("请选择上一站信息");
            isScan = true;
            return;
        }
        String json = null;
        try {
            showProgressDialog("到件扫描数据上传");
            // 上一站数据，用户数据信息
            PdaScanUploadData data = new PdaScanUploadData();
            // Operator and device fields come from shared preferences and default to empty
            // strings; the current org code and name come from the base activity.
            String employeeName = SharedPreUtils.getString(this, "employee_name", "");
            String employeeNo = SharedPreUtils.getString(this, "employee_no", "");
            data.setScanOperatorName(employeeName);
            data.setScanOperatorNo(employeeNo);
            data.setCurrentOrgCode(mOrgCode);
            data.setCurrentOrgName(mOrgName);
            data.setScanEquipment(SharedPreUtils.getString(this, "manufacturer", ""));


            List<PdaScanWaybillData> list = new ArrayList<>();
            // Each row sends its own prior org code and name, as stamped by save2Refresh when it
            // was saved.
            for (PdaScanData scanData : mPdaScanDataList) {
                PdaScanWaybillData waybillData = new PdaScanWaybillData();
                waybillData.setEwbNo(scanData.getScanNum());
                waybillData.setPriorOrgCode(scanData.getOrgCode());
                waybillData.setPriorOrgName(scanData.getOrgName());
                waybillData.setScanTime(scanData.getScanTime());
                waybillData.setScanData(scanData.getScanData());
                list.add(waybillData);
            }
            data.setEwbNoList(list);

            json = JsonUtils.toJson(data);
        } catch (Exception ex) {
            Log.e("ArriveScanActivity 数据提交:" + ex.toString());
            isScan = true;
            soundToastError("请求数据异常，请核对数据格式");
            hideProgressDialog();
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadArriveScanWaybill, json, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException businessException) {
                isScan = true;
                hideProgressDialog();
                soundToastError(businessException.getErrMsg());
            }

            @Override
            public void onResponse(String response) {
                try {
                    Gson gson = new GsonBuilder()
                            .setDateFormat("yyyy-MM-dd HH:mm")
                            .create();
                    // The reply is parsed into a success flag and a message, with the same date
                    // format that queryWaybill uses.
                    ResponseBaseEntity<String> entity =
                            gson.fromJson(response, new TypeToken<ResponseBaseEntity<String>>() {
                            }.getType());

                    // Only on success are the rows marked uploaded. The list, the number set, the
                    // input box and the station label are then cleared and mPdaSite is reset, so
                    // the next scan must establish a station again.
                    if (entity.isSuccess()) {
                        // 更新运单的上传状态
                        PdaScanDataDB.updateUploadStateByScanBill(mPdaScanDataList);
                        clearRest();
                        refreshRecyclerView();
                        soundToastSucceed("数据上传成功");
                        mPdaSite = null;
                    } else {
                        // An empty server message falls back to the raw response text, so the user
                        // still sees something.
                        String msg = entity.getMsg();
                        if (msg == null || msg.length() == 0) {
                            msg = response;
                        }
                        soundToastError(msg);
                    }

                } catch (Exception ex) {
                    // A parse failure is only logged; the finally block still closes the progress
                    // dialog and restores scanning.
                    Log.e(String.format("ArriveScanActivity  提交返回，数据解析失败:%s", ex.toString()));
                } finally {
                    hideProgressDialog();
                    isScan = true;
                }
            }
        });
    }

    /**
     * Changing station directly is allowed only while the list is empty. Otherwise a confirm
     * dialog with code 10 is shown, and confirming it invalidates and clears the current scans in
     * dialogOnclick.
     */
    private void checkProStation() {
        if (mPdaScanDataList.size() == 0) {
            startPreviousStation();
        } else {
            CustomDialog.showDialogDiyTwoMessage("切换上一站会让扫描数据清空，是否继续操作", "确定", "取消",
                    this, 10);
            isScan = true;
        }
    }

    @Override
    protected void onScan(String result) {
        hideInputWindow(mWaybillNoEt);
        isScan = false;
        // checkScanBill returns null for an acceptable number and an error text otherwise.
        String errMsg = checkScanBill(result);
        if (errMsg != null) {
            soundToastError(errMsg);
            isScan = true;
            return;
        }

        // With exactly one row that has no org code, no previous station is known yet, so the scan
        // is refused until one is chosen.
        if (mPdaScanDataList.size() == 1) {
            PdaScanData pdaScanData = mPdaScanDataList.get(0);
            if (pdaScanData.getOrgCode() == null) {
                soundToastError("请选择上一站信息");
                isScan = true;
                return;
            }
        }
        String scanData = null;
        String scanNum = result;
        // For a sub-waybill code, the raw scanned text is kept in scanData and scanNum becomes the
        // number from getScanNoDecrypt. Duplicates are then checked on that derived number, not
        // the raw text.
        if (RegexTool.isSonBill(scanNum, this)) {
            // 解析子单号
            scanData = scanNum;
            scanNum = VerifyBarCodeUtils.getScanNoDecrypt(scanNum);
        }

        // 判断，当前单号是否已存在于扫描列表之中
        if (mPdaScanSet.contains(scanNum)) {
            soundToastError("此单已扫描，不可重复扫描");
            isScan = true;
            return;
        }

        // 判断，如果是子单号的话判断 对应的主单是否已扫描，如果已扫描同样不用往下走
        if (RegexTool.isSonBill(scanNum, this)) {
            // getWaybillNo gives the sub-waybill's main waybill; if that is already listed, the
            // sub-waybill is refused.
            String parentNum = VerifyBarCodeUtils.getWaybillNo(scanNum);
            if (mPdaScanSet.contains(parentNum)) {
                soundToastError("此子单的主单已扫描，不可重复扫描");
                isScan = true;
                return;
            }
        }

        queryWaybill(scanNum, scanData);
    }

    /**
     * Looks up the waybill for the current org. The reply supplies the main waybill number, the
     * temperature range code, a tag and the candidate previous stations. The progress dialog
     * opened here is hidden in the failure callback or in the response's finally block.
     */
    private void queryWaybill(final String wayNum, final String scanData) {
        showProgressDialog("数据请求中");
        String jsonStr = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ewbNo", wayNum);
            jsonObject.put("currentOrgCode", mOrgCode);
            jsonStr = jsonObject.toString();
        } catch (Exception jsonEx) {
            soundToastError("参数异常，请重新扫描");
            Log.e("ArriveScanActivity 到件扫描，参数异常：" + jsonEx.toString());
            isScan = true;
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.getArriveScanWaybill, jsonStr, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException businessException) {
                isScan = true;
                soundToastError(businessException.getErrMsg());
                hideProgressDialog();
            }

            @Override
            public void onResponse(String response) {

                try {
                    Gson gson = new GsonBuilder()
                            .setDateFormat("yyyy-MM-dd HH:mm")
                            .create();
                    ResponseBaseEntity<PdaScanData> entity =
                            gson.fromJson(response, new TypeToken<ResponseBaseEntity<PdaScanData>>() {
                            }.getType());
                    if (entity.isSuccess()) {
                        PdaScanData pdaScanData = entity.getResult();
                        // The returned ewbNo is the main waybill. When it differs from wayNum the
                        // scan is treated as a sub-waybill and refused if that main waybill is
                        // already listed, which repeats the local check using the server's answer.
                        String mainBillNo = pdaScanData.getEwbNo();

                        // 子单对应的主单已存在于扫描列表之中
                        if (!wayNum.equals(mainBillNo)) {
                            if (mPdaScanSet.contains(mainBillNo)) {
                                soundToastError("当前子单的主单已存在列表中，不可重复扫描");
                                isScan = true;
                                return;
                            }
                        }
                        // Local fields are filled on the server object before saving. scanNum is
                        // the key used by the set and by upload, scanData keeps the raw
                        // sub-waybill code or null, and scanTime comes from SystemClockUtils'
                        // server time.
                        pdaScanData.setScanNum(wayNum);
                        pdaScanData.setScanData(scanData);
                        pdaScanData.setScanType(1300);
                        pdaScanData.setCreateOrgCode(mOrgCode);
                        pdaScanData.setCreateUser(mLoginCode);
                        pdaScanData.setScanTime(SystemClockUtils.getInstance().getServerTime());

                        // Return waybills get the plain success sound; all others get a tone
                        // chosen by their temperature range code.
                        if (RegexTool.isBackBill(wayNum, ArriveScanActivity.this)) {
                            soundSucceed();
                        } else {
                            soundToneByProduct(pdaScanData.getTemperatureRangeCode());
                        }
                        // 判断 上一站是否存在站点信息
                        checkPreviousStation(pdaScanData);

                    } else {
                        String msg = entity.getMsg();
                        if (msg == null || msg.length() == 0) {
                            msg = response;
                        }
                        soundToastError(msg);
                        isScan = true;
                    }
                } catch (Exception ex) {
                    Log.e(String.format("ArriveScanActivity 获取运单信息，数据解析失败:%s", ex.toString()));
                    soundToastError("查询数据解析异常，请联系管理员");
                    isScan = true;
                } finally {
                    hideProgressDialog();
                }

            }
        });

    }

    /**
     * Decides which previous station the scan belongs to. With no station chosen, a single
     * candidate is adopted and several candidates open a choice dialog. With a station chosen, the
     * scan is saved only if that station is among the candidates; otherwise a confirm dialog with
     * code 101 carries the scan so it can be retried after clearing. Any exception only restores
     * scanning.
     */
    private void checkPreviousStation(PdaScanData pdaScanData) {

        try {
            List<StockOrgData> priorStockOrgList = pdaScanData.getPriorStockOrgList();
            // No candidates means the prior station never dispatched this waybill; scanning
            // resumes and nothing is saved.
            if (priorStockOrgList == null || priorStockOrgList.size() == 0) {
                ToastUtil.showToast(this, "此单上一站未发件，请联系上一站做发件操作");
                isScan = true;
                return;
            }
            if (mPdaSite == null) {
                if (priorStockOrgList.size() != 1) {
                    chosePriorSite(pdaScanData);
                    return;
                }
                StockOrgData stockOrgData = priorStockOrgList.get(0);
                mPdaSite = new PdaSite();
                mPdaSite.setOrgName(stockOrgData.getStockOrgName());
                mPdaSite.setOrgCode(stockOrgData.getStockOrgCode());
                mPreviousStationTv.setText(mPdaSite.getOrgName());
            } else {
                if (!isExistPriorPdaSite(priorStockOrgList)) {
                    // Builds a comma-joined list of candidate names, then drops the trailing comma
                    // with substring; for names A and B this gives "A,B," and then "A,B". The list
                    // is non-empty here, so the substring end is never negative.
                    StringBuffer stringBuffer = new StringBuffer();
                    for (StockOrgData stockOrgData : priorStockOrgList) {
                        stringBuffer.append(stockOrgData.getStockOrgName()).append(",");
                    }
                    String preStation = stringBuffer.toString();

                    CustomDialog.showDialogDiyTwoMessage(String.format("当前上一站与当前扫描单号上一站[%s]不一致，是否强制做到件扫描，若强制到件则清空当前列表",
                            preStation.substring(0, preStation.length() - 1)), "确定", "取消",
                            this, 101, pdaScanData);
                    return;
                }
            }
            save2Refresh(pdaScanData);
        } catch (Exception ex) {
            isScan = true;
        }
    }

    /**
     * Shows a list of candidate station names that cannot be cancelled. Picking one sets mPdaSite
     * and re-runs checkPreviousStation, which now takes the chosen-station branch, finds the pick
     * among the candidates and saves the scan. isScan stays false until then.
     */
    private void chosePriorSite(PdaScanData pdaScanData) {


        View view = View.inflate(this, R.layout.dialog_top_title_list_view, null);
        TextView titleTv = view.findViewById(R.id.dialog_top_title_list_view_title_tv);
        RecyclerView recyclerView = view.findViewById(R.id.dialog_top_title_list_view_recycler_view);
        titleTv.setText("请选择上一站信息：");

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        decoration.setDrawable(getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        recyclerView.addItemDecoration(decoration);

        final List<StockOrgData> priorStockOrgList = pdaScanData.getPriorStockOrgList();
        // The adapter's names are built from the same priorStockOrgList in the same order, so a
        // clicked position indexes both lists.
        PriorSiteAdapter adapter = new PriorSiteAdapter(getPriorPdaSite(priorStockOrgList));
        recyclerView.setAdapter(adapter);

        adapter.setItemClickListener(new ViewClickListener() {
            @Override
            public void onClickListener(int position) {
                StockOrgData stockOrgData = priorStockOrgList.get(position);
                mPdaSite = new PdaSite();
                mPdaSite.setOrgName(stockOrgData.getStockOrgName());
                mPdaSite.setOrgCode(stockOrgData.getStockOrgCode());
                mPreviousStationTv.setText(mPdaSite.getOrgName());
                checkPreviousStation(pdaScanData);

                // The dialog is created later on the UI thread, so by the time an item can be
                // clicked this field is set.
                mPriorSiteDialog.dismiss();
                mPriorSiteDialog = null;
            }
        });

        this.runOnUiThread(new Runnable() {
            public void run() {
                DisplayMetrics dm = getResources().getDisplayMetrics();
                // The dialog is sized to 80% of the screen width and 60% of its height; a 1080 by
                // 1920 pixel screen gives 864 by 1152.
                mPriorSiteDialog = new CustomCargoDialog(ArriveScanActivity.this,
                        (int) (dm.widthPixels * 0.8),
                        (int) (dm.heightPixels * 0.6), view,
                        R.style.DialogTheme, 1);
                mPriorSiteDialog.setCancelable(false);
                mPriorSiteDialog.show();
            }
        });
    }


    /**
     * Stamps the current station and user on the scan, then keeps the list, the set and the
     * database in step before refreshing the view. An intercept tag then shows a one-button notice
     * with code mIntercept and holds isScan false until it is acknowledged; otherwise scanning
     * resumes.
     */
    private void save2Refresh(PdaScanData pdaScanData) {
        pdaScanData.setOrgName(mPdaSite.getOrgName());
        pdaScanData.setOrgCode(mPdaSite.getOrgCode());
        pdaScanData.setCreateUser(mLoginCode);
        pdaScanData.setCreateOrgCode(mOrgCode);
        // 插入list
        mPdaScanDataList.add(pdaScanData);
        // 插入set集合
        mPdaScanSet.add(pdaScanData.getScanNum());
        // 插入到数据库
        PdaScanDataDB.insertScanData(pdaScanData);
        // The saved number is echoed back into the input box.
        mWaybillNoEt.setText(pdaScanData.getScanNum());
        refreshRecyclerView();
        isScan = true;
        String tag = pdaScanData.getTag();
        if (RegexTool.isIntercept(tag)) {
            String message;
            // An intercept notice asks the user to wait for a release; any other intercept tag is
            // treated as a return request.
            if (RegexTool.isInterceptNotice(tag)) {
                message = "寄件网点发起了拦截，等待放货通知再进行操作";
            }else {
                message = "寄件网点已发起退货申请， 请发往分拨自提部进行签收";
            }
            isScan = false;
            CustomDialog.showDialogDiyMessage(message, getString(R.string.rational_btn), this, mIntercept);

        }
    }


    /**
     * 上一站是否存在
     */
    private boolean isExistPriorPdaSite(List<StockOrgData> priorStockOrgList) {
        // Compares by org code only. mPdaSite must be non-null, which checkPreviousStation ensures
        // before calling.
        String orgCode = mPdaSite.getOrgCode();
        for (StockOrgData data : priorStockOrgList) {
            if (orgCode.equals(data.getStockOrgCode())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Station names in list order, for the choice adapter.
     */
    private List<String> getPriorPdaSite(List<StockOrgData> priorStockOrgList) {
        List<String> list = new ArrayList<>();
        for (StockOrgData stockOrgData : priorStockOrgList) {
            list.add(stockOrgData.getStockOrgName());
        }
        return list;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful station pick is read; the site arrives as a serializable extra under
        // the key pdaSite.
        if (resultCode == RESULT_OK) {
            if (requestCode == STATION_REQUEST) {
                if (data.hasExtra("pdaSite")) {
                    // 设置上一站的名字和编号
                    mPdaSite = (PdaSite) data.getSerializableExtra("pdaSite");
                    // 设置上一站名称显示
                    mPreviousStationTv.setText(mPdaSite.getOrgName());
                }
            }


        }
    }

    /**
     * Pushes the whole list to the adapter and shows the count. With more than one row it scrolls
     * to the newest; 5 rows scroll to position 4.
     */
    private void refreshRecyclerView() {
        mRecyclerAdapter.setRefreshDataList(mPdaScanDataList);
        int size = mPdaScanDataList.size();
        // 显示 单量
        mScanNumTv.setText(String.valueOf(size));
        if (size > 1) {
            mScanListView.scrollToPosition(size - 1);
        }
    }

    /**
     * Leaving while scans are pending asks first with code 0; confirming invalidates those rows in
     * the database before finishing.
     */
    private void finishActivity() {
        if (mPdaScanDataList.size() > 0) {
            isScan = false;
            CustomDialog.showDialogDiyTwoMessage("已存在扫描数据，退出会清空原有扫描数据",
                    "确定", "取消", this, 0);
        } else {
            finish();
        }
    }

    @Override
    public void dialogCancel(int code) {
        if (code == 0) {
            isScan = true;
        } else if (code == 10) {
            isScan = true;
        }
    }

    @Override
    public void dialogOnclick(int type) {
        // Code 0 invalidates the rows and finishes. Code 10 drops the station, invalidates the
        // rows and clears the list. mIntercept only resumes scanning.
        if (type == 0) {
            PdaScanDataDB.invalidByScanBill(mPdaScanDataList);
            isScan = true;
            finish();
        } else if (type == 10) {
            mPdaSite = null;
            PdaScanDataDB.invalidByScanBill(mPdaScanDataList);
            clearRest();
            refreshRecyclerView();
            isScan = true;
        } else if (type == mIntercept) {
            isScan = true;
        }
    }

    @Override
    public void dialogCancel(int type, Object data) {
        // Cancelling the station-mismatch dialog discards the pending scan and resumes scanning.
        if (type == 101) {
            isScan = true;
        }
    }

    @Override
    public void dialogOnclick(int type, Object obj) {
        // Confirming the mismatch invalidates and clears the current scans and drops the station.
        // It then re-runs checkPreviousStation on the carried scan, which adopts a single
        // candidate or asks for a choice.
        if (type == 101) {
            PdaScanDataDB.invalidByScanBill(mPdaScanDataList);
            clearRest();
            PdaScanData pdaScanData = (PdaScanData) obj;
            mPdaSite = null;
            checkPreviousStation(pdaScanData);
        }
    }

    /**
     * Clears only in-memory and on-screen state. Callers handle the database rows themselves,
     * either by invalidating them or by marking them uploaded.
     */
    private void clearRest() {
        mPdaScanDataList.clear();
        mPdaScanSet.clear();
        mWaybillNoEt.setText("");
        mPreviousStationTv.setText("");
    }


    @Override
    public void onBackPressed() {
        // The back key follows the same confirm-before-leaving path as the back icon.
        finishActivity();
    }

    /**
     * 启动--上一站--选择
     */
    private void startPreviousStation() {
        // The picker gets stationType 1, and its result returns through onActivityResult under
        // STATION_REQUEST.
        Intent intent = new Intent(this, StationChooseActivity.class);
        intent.putExtra("stationType", 1);
        startActivityForResult(intent, STATION_REQUEST);
    }

    private void startRevocation() {
        // Revocation opens only when there are scans in the list.
        if (mPdaScanDataList.size() == 0) {
            ToastUtil.showToast(this, "暂无扫描数据，无需撤销操作");
            return;
        }

        // 启动撤销扫描界面
        Intent intent = new Intent(this, RevocationScanActivity.class);
        // Same scan type 1300 as the rows saved and loaded on this screen.
        intent.putExtra("scanType", 1300);
        startActivityForResult(intent, REVOCATION_REQUEST);
    }

    private void startScanRecord() {
        Intent intent = new Intent(this, ScanRecordActivity.class);
        // The record screen is opened without awaiting a result, filtered by the same scan type
        // 1300.
        intent.putExtra("scanType", 1300);
        startActivity(intent);
    }


}

/*
 * Drives a screen that looks up a tray by tray code or by sub-waybill code, lists its waybills
 * with per-waybill piece counts, and submits a request to unbind them from the tray. A scan or the
 * query button leads to queryTrayInfo, which fetches page one. trayInfo then either shows that
 * page directly or, when the server's total exceeds one page, hands off to queryTrayInfoBatch,
 * which fetches the remaining pages on pool threads and merges them into the shared waybill map.
 * Submitting goes through a confirmation dialog before uploadUnbindTray. The inherited isScan flag
 * is turned off while a request or dialog is pending and turned back on when it finishes.
 */
package com.valretro.pdaunity.activity.tray;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.tray.adapter.TrayUnbindWaybillScanAdapter;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.enums.TrayStateEnum;
import com.valretro.pdaunity.model.menu.TrayOperatesEnum;
import com.valretro.pdaunity.model.req.QueryTrayInfoPageReq;
import com.valretro.pdaunity.model.req.QueryTrayInfoReq;
import com.valretro.pdaunity.model.tray.TrayInfoModel;
import com.valretro.pdaunity.model.tray.TrayWaybillInfo;
import com.valretro.pdaunity.model.tray.TrayWaybillPiece;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.common.SystemClockUtils;
import com.valretro.pdaunity.utils.common.ThreadPoolManager;
import com.valretro.pdaunity.utils.dispatch.WaybillUtils;
import com.valretro.pdaunity.utils.tools.DecimalUtil;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.GsonUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;
import com.valretro.pdaunity.view.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * @Description: 拆零扫描
 */
public class TrayUnbindWaybillScanActivity extends BaseActivity implements View.OnClickListener {


    private EditText mTrayNoEt;
    private TextView mWaybillCountTv;
    private TextView mWaybillPieceTv;
    private TextView mNextStationTv;
    private TextView mMethodTv;
    private TextView mThermalLayerTv;

    private RecyclerView mWaybillRecycler;

    private TrayUnbindWaybillScanAdapter mTrayUnbindAdapter;

    /**
     * Rows shown by the adapter, which holds this same instance, so it is only ever cleared and
     * appended in place. It is rebuilt from mTrayWaybillMap by refreshWaybillPiece.
     */
    private volatile List<TrayWaybillPiece> mTrayWaybillList;

    /**
     * Waybill number mapped to how many entries with that number have been merged across all
     * pages. Pool threads write it concurrently, but only through the synchronized
     * refreshTraySubWaybill.
     */
    private volatile Map<String, Integer> mTrayWaybillMap;
    /**
     * Dialog type passed to and matched in dialogOnclick and dialogCancel for the unbind
     * confirmation.
     */
    private final int mUnBindTrayReq = 1001;

    /**
     * Dialog type for the retry message shown when a paged download fails; it arrives with the
     * tray number as its object.
     */
    private final int mTrayReDownload = 10013;

    /**
     * Page size for every page request. A server total above it switches to the paged download.
     */
    private final int mTrayPageSize = 300;

    /**
     * Tray currently on screen; null means there is nothing to unbind, which checkUnbindTray
     * checks first.
     */
    private TrayInfoModel mTrayInfo;

    /**
     * Set by any page worker that fails. Later workers see it and skip their request, and the UI
     * step reads it to choose between the retry dialog and showing the list. It is reset before
     * each download and after the failure dialog.
     */
    private volatile boolean mDownloadTrayFailed = false;

    /**
     * Set on the UI thread when a paged download starts from the first response, so that handler
     * leaves scanning and the progress dialog to the download.
     */
    private boolean mTrayBatchStarted = false;

    /**
     * Built once here and reused by both the first-page parser and the page workers.
     */
    private TypeToken<ResponseBaseEntity<TrayInfoModel>> mTrayInfoType = null;

    @Override
    protected int contentViewId() {
        return R.layout.activity_tray_unbind_waybill_scan;
    }

    @Override
    protected void afterView() {

        // Must run before initView, because the adapter is constructed with mTrayWaybillList and
        // would otherwise receive null.
        initParam();

        initView();
        initViewListener();

    }

    private void initParam() {
        mTrayWaybillList = new ArrayList<>();
        mTrayWaybillMap = new HashMap<>();

        mTrayInfoType = new TypeToken<ResponseBaseEntity<TrayInfoModel>>() {
        };

    }

    private void initView() {
        customTitle(View.VISIBLE, View.GONE, null, getString(R.string.tray_waybill_unbind_title));

        mTrayNoEt = (EditText) findViewById(R.id.activity_tray_unbind_waybill_scan_tray_no_et);
        mMethodTv = (TextView) findViewById(R.id.activity_tray_unbind_waybill_scan_consolidation_method_tv);
        mNextStationTv = (TextView) findViewById(R.id.activity_tray_unbind_waybill_scan_next_station_tv);
        mWaybillCountTv = (TextView) findViewById(R.id.activity_tray_unbind_waybill_scan_waybill_piece_count_tv);
        mWaybillPieceTv = (TextView) findViewById(R.id.activity_tray_unbind_waybill_scan_piece_count_tv);
        mThermalLayerTv = (TextView) findViewById(R.id.activity_tray_unbind_waybill_scan_thermal_layer_tv);

        mWaybillRecycler = (RecyclerView) findViewById(R.id.activity_tray_unbind_waybill_scan_waybill_recycler_view);


        // The adapter keeps this list reference; later code mutates the list and then calls
        // notifyDataSetChanged.
        mTrayUnbindAdapter = new TrayUnbindWaybillScanAdapter(mTrayWaybillList);

        mWaybillRecycler.setAdapter(mTrayUnbindAdapter);

    }

    private void initViewListener() {

        mBackIV.setOnClickListener(this);
        mRightTv.setOnClickListener(this);

        findViewById(R.id.activity_tray_unbind_waybill_scan_submit_btn).setOnClickListener(this);
        findViewById(R.id.activity_tray_unbind_waybill_scan_tray_query_btn).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.top_back_iv:
                finish();
                break;
            case R.id.top_right_tv:
            // The title-bar right text and the query button both look up whatever is typed in the
            // tray field.
            case R.id.activity_tray_unbind_waybill_scan_tray_query_btn:
                checkInputTray();
                break;
            case R.id.activity_tray_unbind_waybill_scan_submit_btn:
                checkUnbindTray();
                break;
            default:
                break;

        }

    }


    private void checkInputTray() {

        // Typed input is always treated as a tray code: it is passed with isTray true and without
        // the tray-number extraction that onScan applies.
        String trayNo = String.valueOf(mTrayNoEt.getText()).trim();

        if (!RegexTool.isTray(trayNo)) {

            soundToastError("请扫描或输入正确的托盘码");
            isScan = true;
            return;
        }

        queryTrayInfo(true, trayNo);

    }


    @Override
    protected void onScan(String barCode) {

        Log.d(String.format("扫描状态：%b  扫描数据:%s", isScan, barCode));
        // Blocks further scans until this lookup finishes; every exit path of the lookup, or the
        // paged download it may start, turns scanning back on.
        this.isScan = false;

        boolean isTray = RegexTool.isTray(barCode);
        // A code can match both patterns. In that case the tray extraction runs first, the
        // decryption then runs on its result, and isTray is passed as true.
        boolean isBill = RegexTool.isSonBill(barCode, this);


        if (!(isTray || isBill)) {

            soundToastError("请扫描或输入正确的托盘码");
            isScan = true;
            return;
        }

        if (isTray) {//扫描托盘取托盘后面的号

            barCode = RegexTool.trayNo(barCode);
        }

        if (isBill) {
            barCode = VerifyBarCodeUtils.getScanNoDecrypt(barCode);
        }

        this.queryTrayInfo(isTray, barCode);
    }


    /**
     * Builds one page request keyed either by tray number or by sub-waybill number, with paging
     * on, the stock search off and the current organisation attached.
     */
    private QueryTrayInfoPageReq getQueryTrayInfoPageReq(String code, boolean isTray, int pageIndex, int pageSize) {

        QueryTrayInfoPageReq tmpReq = new QueryTrayInfoPageReq();

        if (isTray) {
            tmpReq.setTrayNo(code);
        } else {
            tmpReq.setHewbNo(code);
        }

        tmpReq.setOperates(TrayOperatesEnum.NOT_CALCULATE_NEXT_ORG.getValue());

        tmpReq.setOrgCode(mOrgCode);
        tmpReq.setOrgName(mOrgName);

        tmpReq.setPageFlag(true);

        tmpReq.setPageSize(pageSize);
        tmpReq.setPageIndex(pageIndex);
        tmpReq.setSearchStockFlag(false);

        return tmpReq;
    }


    private void queryTrayInfo(final boolean isTray, final String code) {

        final String reqJson;
        try {
            showProgressDialog(getString(R.string.query_data_title));
            Log.i("TrayUnbindWaybillScanActivity$queryTrayInfo 托盘信息下载开始");

            // Clears the previous tray before the request, so a failed or empty lookup leaves a
            // blank screen rather than stale data.
            resetTray();
            reqJson = JsonUtils.toJson(getQueryTrayInfoPageReq(code, isTray, 1, mTrayPageSize));

        } catch (Exception e) {

            Log.e(String.format("TrayUnbindWaybillScanActivity 查询托盘信息:%s", ExceptionMessageUtils.errorTrackSpace(e)));
            soundToastError("系统异常，请联系管理员");
            isScan = true;
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryTrayHewbListInfo, reqJson, new OkHttpResponseCallback() {

            @Override
            public void onFailure(BusinessException e) {

                isScan = true;
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String response) {


                try {
                    ResponseBaseEntity<TrayInfoModel> resp = GsonUtils.fromJson(response, mTrayInfoType);

                    if (!resp.isSuccess()) {

                        String msg = resp.getMsg();
                        // An empty server message falls back to the raw response body so the user
                        // still sees something.
                        msg = (null == msg || 0 == msg.length()) ? response : msg;
                        soundToastError(msg);
                        return;
                    }

                    TrayInfoModel result = resp.getResult();

                    if (null == result) {

                        String msg = !isTray ? "暂无查询到%s子单所在物资信息" : "暂无查询到%s物资信息";
                        soundToastError(String.format(msg, code));
                        return;
                    }

                    trayInfo(result, isTray, code);

                } catch (Exception e) {
                    Log.e(String.format("TrayUnbindWaybillScanActivity 查询托盘信息，数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                    soundToastError("系统异常，请重试或联系管理员");
                    isScan = true;
                } finally {
                    // When trayInfo has started a paged download, mTrayBatchStarted is true, and
                    // the progress dialog and scanning are left to the download thread. The early
                    // returns inside the try also pass through here. The flag is cleared
                    // afterwards so the next lookup starts clean.
                    if (!mTrayBatchStarted) {
                        isScan = true;
                        hideProgressDialog();
                    }
                    mTrayBatchStarted = false;
                }
            }
        });
    }


    private void trayInfo(TrayInfoModel trayInfo, final boolean isTray, final String code) {

        // A result with a blank tray number is treated as not found, and the message names the
        // code that was scanned.
        if (TextUtils.isEmpty(trayInfo.getTrayNo())) {

            String tmpMsg = String.format("暂无查询到%s物资信息", code);
            String msg = !isTray ? String.format("暂无查询到%s对应的物资信息", code) : tmpMsg;
            soundToastError(msg);
            return;
        }

        int trayState = trayInfo.getState();


        String trayNo = TextUtils.isEmpty(trayInfo.getTrayNo()) ? "" : trayInfo.getTrayNo();

        // Trays in these two states proceed regardless of contents. Any other state is allowed
        // only when page one already carries waybills.
        if (TrayStateEnum.IN_USE.getValue() == trayState || TrayStateEnum.TURING.getValue() == trayState) {

            this.mTrayInfo = trayInfo;

            int totalCount = trayInfo.getTotalCount();
            List<TrayWaybillInfo> units = trayInfo.getWaybillNos();

            // totalCount is the server's entry count, not a page count. For example, 750 entries
            // against a page size of 300 takes the paged path, while 300 or fewer shows page one
            // directly.
            if (totalCount > mTrayPageSize) {
                queryTrayInfoBatch(totalCount, trayInfo, isTray, code);
            } else {

                showWaybill(units);
                soundSucceed();
                Log.i("TrayUnbindWaybillScanActivity$queryTrayInfo 托盘信息下载结束");
            }


        } else {

            List<TrayWaybillInfo> units = trayInfo.getWaybillNos();

            if (null != units && !units.isEmpty()) {//其他状态下子单列表有值时直接展示

                this.mTrayInfo = trayInfo;
                showWaybill(units);
                soundSucceed();
                return;

            }

            // Blocked state: the tray number is written back into the input and the state name is
            // shown in the error.
            String MSG = TrayStateEnum.getStateName(trayState);
            mNextStationTv.setText("");
            mTrayNoEt.setText(trayNo);
            soundToastError(String.format("%s物资状态:%s 不可进行解除绑定关系操作", trayNo, MSG));
        }

    }

    private void queryTrayInfoBatch(final int totalCount, final TrayInfoModel trayInfo, final boolean isTray, final String code) {


        // Sets mTrayBatchStarted so the first-response finally block leaves the dialog and
        // scanning alone, and folds page one into the map before the other pages arrive.
        showProgressDialog(getString(R.string.query_data_title));

        mDownloadTrayFailed = false;
        mTrayBatchStarted = true;
        isScan = false;
        refreshTraySubWaybill(trayInfo.getWaybillNos());

        final String trayNo = trayInfo.getTrayNo();
        // Pages of the total rounded up; for 750 entries at 300 per page this gives 3 when the
        // helper rounds up, so pages 2 and 3 are fetched here.
        final int pageCount = DecimalUtil.divideCeiling(totalCount, mTrayPageSize);

        new Thread(new Runnable() {
            @Override
            public void run() {

                Log.i("TrayUnbindWaybillScanActivity$queryTrayInfoBatch 托盘信息下载开始 ");
                // Counts only pages 2 to pageCount. Each path in the worker below, including the
                // skip, the request-building failure, onFailure and the finally in onResponse,
                // counts down exactly once.
                final CountDownLatch latch = new CountDownLatch(pageCount - 1);
                final ThreadPoolManager pool = ThreadPoolManager.getInstance();

                final String queryTrayHewbListInfo = Common.queryTrayHewbListInfo;

                for (int index = 1; index < pageCount; index++) {

                    // index starts at 1, so pageNo runs from 2 to pageCount; page one came with
                    // the first response.
                    final int pageNo = index + 1;
                    pool.execute(new Runnable() {
                        @Override
                        public void run() {

                            if (mDownloadTrayFailed) {
                                latch.countDown();
                                return;
                            }

                            String reqJson;
                            try {
                                // Later pages are always keyed by the tray number from page one
                                // with isTray true, even when the lookup began from a sub-waybill
                                // code.
                                reqJson = JsonUtils.toJson(getQueryTrayInfoPageReq(trayNo, true, pageNo, mTrayPageSize));
                            } catch (Exception e) {
                                mDownloadTrayFailed = true;
                                latch.countDown();

                                Log.e(String.format("TrayUnbindWaybillScanActivity$queryTrayInfoBatch 托盘信息下载 异常信息:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                                return;
                            }

                            OkHttpUtils.getInstance().doPostForJsonSync(TrayUnbindWaybillScanActivity.this, queryTrayHewbListInfo, reqJson, new OkHttpResponseCallback() {

                                @Override
                                public void onFailure(BusinessException e) {
                                    mDownloadTrayFailed = true;
                                    latch.countDown();
                                }

                                @Override
                                public void onResponse(String response) {

                                    try {
                                        // A page that arrives after another page has failed is
                                        // discarded; the finally below still counts it down.
                                        if (mDownloadTrayFailed) {
                                            return;
                                        }
                                        ResponseBaseEntity<TrayInfoModel> resp = GsonUtils.fromJson(response, mTrayInfoType);

                                        if (!resp.isSuccess()) {

                                            String msg = resp.getMsg();
                                            msg = (null == msg || 0 == msg.length()) ? response : msg;

                                            Log.e(String.format("TrayUnbindWaybillScanActivity$queryTrayInfoBatch 托盘信息下载：%s 异常信息：%s", trayNo, msg));
                                            mDownloadTrayFailed = true;
                                            return;
                                        }

                                        TrayInfoModel trayInfoModel = resp.getResult();
                                        // An empty page or one without a tray number is skipped
                                        // without marking the download as failed.
                                        if (null == trayInfoModel || TextUtils.isEmpty(trayInfoModel.getTrayNo())) {
                                            return;
                                        }

                                        List<TrayWaybillInfo> units = trayInfoModel.getWaybillNos();
                                        refreshTraySubWaybill(units);

                                    } catch (Exception e) {
                                        Log.e(String.format("TrayUnbindWaybillScanActivity$queryTrayInfoBatch 托盘信息下载：%s 异常信息：%s", trayNo, ExceptionMessageUtils.errorTrackSpace(e)));
                                        mDownloadTrayFailed = true;
                                    } finally {
                                        latch.countDown();
                                    }

                                }
                            });
                        }
                    });

                }


                try {
                    // Waits at most ten minutes. The result of await is not checked, so after a
                    // timeout the UI step runs with whatever pages have been merged and the
                    // current failure flag.
                    latch.await(10, TimeUnit.MINUTES);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // On failure scanning stays off until the retry dialog is confirmed,
                            // which resets the screen through dialogOnclick(int, Object).
                            if (mDownloadTrayFailed) {

                                String failMsg = String.format("查询%s所在托盘信息失败", code);
                                String tipMsg = isTray ? String.format("查询%s托盘信息失败", code) : failMsg;

                                CustomDialog.showDialogDiyMessage(tipMsg, getString(R.string.rational_btn), TrayUnbindWaybillScanActivity.this, mTrayReDownload, trayNo);
                                soundError();
                                mDownloadTrayFailed = false;
                            } else {
                                isScan = true;
                                // The map already holds every page, so null skips the merge and
                                // only builds the rows and header.
                                showWaybill(null);
                                soundSucceed();
                            }


                        }
                    });

                } catch (Exception e) {
                    Log.e(String.format("TaskUnloadScanActivity$queryTrayInfoBatch 托盘信息下载：%s 异常信息：%s", trayNo, ExceptionMessageUtils.errorTrackSpace(e)));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            String failMsg = String.format("查询%s所在托盘信息失败", code);
                            String tipMsg = isTray ? String.format("查询%s托盘信息失败", code) : failMsg;

                            CustomDialog.showDialogDiyMessage(tipMsg, getString(R.string.rational_btn), TrayUnbindWaybillScanActivity.this, mTrayReDownload, trayNo);
                            soundError();
                            mDownloadTrayFailed = false;
                        }
                    });

                } finally {
                    // Hides the dialog whether the wait succeeded, timed out or threw.
                    hideProgressDialog();
                    Log.i("TrayUnbindWaybillScanActivity$queryTrayInfoBatch 托盘信息下载结束 ");
                }

            }
        }).start();

    }

    /**
     * Merges any given units, rebuilds the rows, then fills the header from mTrayInfo, which must
     * already be set. The waybill count is the number of distinct waybill numbers, while the piece
     * count is the server total. For entries A, A, B that means 2 waybills, with pieces showing
     * totalCount.
     */
    private void showWaybill(List<TrayWaybillInfo> units) {


        refreshTraySubWaybill(units);


        refreshWaybillPiece();


        String trayNo = mTrayInfo.getTrayNo();
        mWaybillCountTv.setText(String.valueOf(mTrayWaybillMap.size()));
        mWaybillPieceTv.setText(String.valueOf(mTrayInfo.getTotalCount()));

        mTrayNoEt.setText(trayNo);

        String endOrgName = mTrayInfo.getEndOrgName();
        // The destination falls back to the next organisation's name when no end organisation is
        // set; the bind-type label is computed from the same value.
        endOrgName = TextUtils.isEmpty(endOrgName) ? mTrayInfo.getNextOrgName() : endOrgName;
        mNextStationTv.setText(endOrgName);

        String bindMethod = WaybillUtils.getBindTypeName(mTrayInfo.getBindType(), endOrgName);

        mMethodTv.setText(bindMethod);
        mThermalLayerTv.setText(String.format("温层:%s", mTrayInfo.getTemperatureRangeName()));

        mTrayUnbindAdapter.notifyDataSetChanged();
    }


    /**
     * Synchronized on the activity because page workers call it concurrently and the map is a
     * plain HashMap. Null or empty input changes nothing. Entries A, B, A on top of an existing
     * {A=1} give {A=3, B=1}.
     */
    private synchronized void refreshTraySubWaybill(List<TrayWaybillInfo> units) {

        if (null == units || units.isEmpty())
            return;

        for (TrayWaybillInfo unit : units) {

            String key = unit.getEwbNo();

            if (mTrayWaybillMap.containsKey(key)) {

                int lastValue = mTrayWaybillMap.get(key);
                mTrayWaybillMap.put(key, lastValue + 1);
            } else {
                mTrayWaybillMap.put(key, 1);
            }
        }


    }

    /**
     * Appends one row per map entry without clearing first. resetTray empties the list at the
     * start of each lookup, and each lookup reaches showWaybill once, so each row is built once.
     */
    private void refreshWaybillPiece() {

        for (Map.Entry<String, Integer> item : mTrayWaybillMap.entrySet()) {

            Integer value = item.getValue();
            String waybillNo = item.getKey();

            TrayWaybillPiece piece = new TrayWaybillPiece();

            piece.setWaybillNo(waybillNo);
            piece.setPiece(value);

            mTrayWaybillList.add(piece);
        }

    }


    /**
     * Needs a tray on screen. Scanning is switched off while the confirmation dialog is open.
     */
    private void checkUnbindTray() {

        if (null == mTrayInfo) {

            soundToastError("暂无需要拆除绑定关系信息");
            return;
        }

        this.isScan = false;

        String endOrgCode = mTrayInfo.getEndOrgCode();
        String trayNo = mTrayInfo.getTrayNo();
        String msg = mTrayInfo.getNextOrgName();
        String endOrgName = mTrayInfo.getEndOrgName();

        String nextOrgCode = "";

        // The end organisation wins over the next organisation when present. For example, end code
        // E1 with next code N1 compares E1 against the current organisation and shows the end
        // organisation's name.
        if (TextUtils.isEmpty(endOrgCode)) {
            nextOrgCode = mTrayInfo.getNextOrgCode();
        } else {
            nextOrgCode = endOrgCode;
            msg = endOrgName;
        }

        // A mismatched destination on a tray that matches the cycle-materials pattern gets a
        // dialog naming both stations; every other case gets the plain confirmation. Both use the
        // same dialog type, so confirming either one uploads.
        if (!mOrgCode.equals(nextOrgCode) && RegexTool.isCycleMaterials(trayNo)) {
            CustomDialog.showDialogDiyTwoMessage(String.format("%s目的站[%s] 当前站[ %s ],是否确认解除绑定关系",
                    trayNo, msg, mOrgName), getString(R.string.confirm), getString(R.string.cancel), this, mUnBindTrayReq);
            return;
        }

        CustomDialog.showDialogDiyTwoMessage(String.format("确认物资%s解绑", trayNo), getString(R.string.confirm), getString(R.string.cancel), this, mUnBindTrayReq);
    }

    @Override
    public void dialogOnclick(int dialogType) {
        // Only the unbind confirmation triggers the upload; other dialog types are ignored.
        if (dialogType == mUnBindTrayReq) {
            uploadUnbindTray();
        }
    }

    @Override
    public void dialogOnclick(int dialogType, Object object) {
        // Confirming the download-failure message clears the partly merged tray and re-enables
        // scanning.
        if (dialogType == mTrayReDownload) {
            resetTray();
            isScan = true;
        }
    }

    @Override
    public void dialogCancel(int dialogType) {
        // Cancelling the unbind confirmation leaves scanning off.
        if (dialogType == mUnBindTrayReq) {
            isScan = false;
        }
    }


    private void uploadUnbindTray() {

        final String reqJson;
        try {
            isScan = false;
            showProgressDialog(getString(R.string.upload_data_title));

            // The request carries the tray number, current organisation, server time, login name
            // and device serial; mTrayInfo is non-null here because checkUnbindTray guards the
            // dialog.
            QueryTrayInfoReq tmpReq = new QueryTrayInfoReq();

            tmpReq.setTrayNo(mTrayInfo.getTrayNo());
            tmpReq.setOrgCode(mOrgCode);
            tmpReq.setOrgName(mOrgName);
            tmpReq.setTime(SystemClockUtils.getInstance().getServerTime());
            tmpReq.setCreator(mLoginName);
            tmpReq.setScanEquipmentNo(mMobileSN);

            reqJson = JsonUtils.toJson(tmpReq);

        } catch (Exception e) {
            hideProgressDialog();
            Log.e(String.format("TrayUnbindWaybillScanActivity 拆托:%s", ExceptionMessageUtils.errorTrackSpace(e)));
            soundToastError("系统异常，请联系管理员");
            isScan = true;
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.unbindTrayDetail, reqJson, new OkHttpResponseCallback() {

            @Override
            public void onFailure(BusinessException e) {

                isScan = true;
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String response) {


                try {

                    // Only the success flag and message of the parsed response are used; the
                    // String result is ignored.
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    TypeToken<ResponseBaseEntity<String>> type = new TypeToken<ResponseBaseEntity<String>>() {
                    };

                    ResponseBaseEntity<String> resp = gson.fromJson(response, type.getType());

                    if (resp.isSuccess()) {
                        soundSucceed();
                        // Success clears the screen so the next tray can be scanned.
                        resetTray();
                    } else {

                        String msg = resp.getMsg();
                        msg = (null == msg || 0 == msg.length()) ? response : msg;
                        soundToastError(msg);
                    }
                } catch (Exception e) {
                    Log.e(String.format("TrayUnbindWaybillScanActivity 拆托，数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                    soundToastError("系统异常，请重试或联系管理员");
                    isScan = true;
                } finally {
                    // Runs on every path, so scanning and the progress dialog are restored after
                    // success, a rejected request or a parse error.
                    isScan = true;
                    hideProgressDialog();
                }


            }
        });

    }

    /**
     * Shared reset used before each lookup, after a successful unbind and after the retry dialog.
     * The list is cleared in place because the adapter holds it, and the adapter is notified so
     * the rows disappear at once.
     */
    private void resetTray() {

        mTrayInfo = null;


        mTrayWaybillList.clear();
        mTrayWaybillMap.clear();
        mTrayUnbindAdapter.notifyDataSetChanged();

        mWaybillCountTv.setText("0");
        mWaybillPieceTv.setText("0");
        mMethodTv.setText("");
        mNextStationTv.setText("");
        mTrayNoEt.setText("");

    }
}

/*
 * Runs a stock check screen: the operator scans or types a waybill number, onScan classifies it,
 * queryStock posts it to the server, and the returned stock rows are appended to a list shown in a
 * RecyclerView. Rows carry a select flag, which the select-all box sets on every row.
 * submitStockTaking posts the selected sub waybill numbers as stock-in or stock-out and removes
 * them from the list on success. The row list is the shared BusinessArrayList.mStockTakingList,
 * cleared on entry and on destroy, and mScanDataList mirrors its sub waybill numbers for duplicate
 * checks. An undo screen is opened for result, and the list is resynced when it returns OK.
 */
package com.valretro.pdaunity.activity.stock;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.stock.adapter.StockTakingAdapter;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.enums.StockTakingEnum;
import com.valretro.pdaunity.model.enums.WaybillStockStatus;
import com.valretro.pdaunity.model.req.StockTakingReq;
import com.valretro.pdaunity.model.req.StockTakingWaybillReq;
import com.valretro.pdaunity.model.stock.StockTakingModel;
import com.valretro.pdaunity.utils.common.BusinessArrayList;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.common.SystemClockUtils;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StockTakingActivity extends BaseActivity implements View.OnClickListener {

    private EditText mWaybillEt;
    private RecyclerView mRecyclerView;
    private CheckBox mAllSelectCheckBox;

    /**
     * Holds the shared BusinessArrayList list itself, not a copy, and the adapter renders this
     * same instance, so every add or remove here must be followed by a notify call on the adapter.
     */
    private List<StockTakingModel> mStockTaskingList;
    /**
     * Sub waybill numbers of the rows currently listed, rebuilt by refreshScanData; used to reject
     * repeat scans and to skip rows already present in a query result.
     */
    private Set<String> mScanDataList = null;
    private StockTakingAdapter mStockTakingAdapter;
    /**
     * Request code for the undo screen; onActivityResult refreshes only when a result arrives with
     * this code.
     */
    private int mRepealScan = 1001;

    @Override
    protected void afterView() {
        super.afterView();
        // Order matters: initParam must run before initRecyclerView because the adapter is built
        // over mStockTaskingList, and initView must run before initViewListener, which registers
        // on the views it looks up.
        initParam();
        initView();
        initViewListener();
        initRecyclerView();
    }

    private void initParam() {
        this.mStockTaskingList = BusinessArrayList.mStockTakingList;
        // The list is a static field that outlives this activity, so it is emptied here to start
        // the screen with no rows.
        this.mStockTaskingList.clear();
        this.mScanDataList = new HashSet<>();
    }

    private void initView() {
        customTitle(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE, null, getString(R.string.repeal_scan), String.valueOf(getTitle()));
        this.mWaybillEt = (EditText) findViewById(R.id.activity_stock_taking_waybill_et);
        this.mRecyclerView = (RecyclerView) findViewById(R.id.activity_stock_taking_recycler_view);
        this.mAllSelectCheckBox = (CheckBox) findViewById(R.id.activity_stock_taking_check);
    }

    private void initViewListener() {
        this.mBackIV.setOnClickListener(this);
        this.mRightTv.setOnClickListener(this);

        findViewById(R.id.activity_stock_taking_query_confirm_btn).setOnClickListener(this);
        findViewById(R.id.activity_stock_taking_in_btn).setOnClickListener(this);
        findViewById(R.id.activity_stock_taking_out_btn).setOnClickListener(this);

        this.mAllSelectCheckBox.setOnClickListener(this);
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        this.mRecyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        decoration.setDrawable(getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        this.mRecyclerView.addItemDecoration(decoration);
        this.mStockTakingAdapter = new StockTakingAdapter(this.mStockTaskingList);
        this.mRecyclerView.setAdapter(this.mStockTakingAdapter);
    }

    @Override
    protected int contentViewId() {
        return R.layout.activity_stock_taking;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back_iv:
                finish();
                break;

            case R.id.top_right_tv:
                repealScan();
                break;

            case R.id.activity_stock_taking_query_confirm_btn:
                // Typed text goes through the same onScan path as a hardware scan, so both get the
                // same validation and duplicate checks.
                onScan(this.mWaybillEt.getText().toString());
                break;

            case R.id.activity_stock_taking_check:
                selectCheckedChanged(this.mAllSelectCheckBox.isChecked());
                break;

            case R.id.activity_stock_taking_in_btn:
                submitStockTaking(StockTakingEnum.STOCK_IN);
                break;

            case R.id.activity_stock_taking_out_btn:
                submitStockTaking(StockTakingEnum.STOCK_OUT);
                break;

            default:
                break;
        }
    }

    /**
     * 全部勾选 或 取消勾选
     *
     * @param isChecked 勾选状态
     */
    private void selectCheckedChanged(boolean isChecked) {
        if (this.mStockTaskingList == null || this.mStockTaskingList.size() == 0) {
            soundToastError("请扫描或输入要做库存操作的子单信息");
            // The click has already toggled the box, so with nothing listed it is flipped back to
            // its previous state.
            this.mAllSelectCheckBox.setChecked(!isChecked);
            return;
        }

        for (StockTakingModel model : this.mStockTaskingList) {
            model.setSelect(isChecked);
        }
        this.mStockTakingAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onScan(final String scanData) {
        super.onScan(scanData);
        Log.i(String.format("%s扫描状态：%b 扫描数据：%s", TAG, isScan, scanData));
        if (TextUtils.isEmpty(scanData)) {
            soundToastError("扫描或录入的单号不符合规则");
            return;
        }
        // Checks run in this order, so a number matching more than one pattern takes the first
        // match; only sub bill numbers pass through getScanNoDecrypt before querying, while return
        // and master numbers are sent as scanned, each with its own type value.
        if (RegexTool.isSonBill(scanData, this)) {
            queryStock(VerifyBarCodeUtils.getScanNoDecrypt(scanData), WaybillStockStatus.SUB);
        } else if (RegexTool.isBackBill(scanData, this)) {
            queryStock(scanData, WaybillStockStatus.RETURN);
        } else if (RegexTool.isMasterBill(scanData, this)) {
            queryStock(scanData, WaybillStockStatus.ONE);
        } else {
            soundToastError("扫描或录入的单号不符合规则");
        }
    }

    /**
     * 查询库存信息
     *
     * @param scanData 扫描的数据
     */
    private void queryStock(final String scanData, WaybillStockStatus scanStatus) {
        // The number is compared with sub waybill numbers already listed, so a repeated sub bill
        // is rejected before any request; a master or return number passes unless it equals a
        // listed sub number.
        if (this.mScanDataList.contains(scanData)) {
            soundToastError(String.format("%s 此单已扫描，请勿重复扫描", scanData));
            return;
        }
        String jsonStr = null;
        try {
            // isScan is cleared while the query is in flight and set back to true in both
            // callbacks, in the finally block when a response arrives.
            this.isScan = false;
            showProgressDialog(getString(R.string.query_data_title));

            StockTakingReq stockTakingReq = new StockTakingReq();
            stockTakingReq.setWaybillNo(scanData);
            stockTakingReq.setCurrentOrgCode(this.mOrgCode);
            stockTakingReq.setWaybillNoType(scanStatus.getValue());
            jsonStr = JsonUtils.toJson(stockTakingReq);
        } catch (Exception e) {
            this.isScan = true;
            hideProgressDialog();
            soundToastError("请求参数异常，请重试");
            Log.e(String.format("StockTakingActivity queryStock 查询库存信息: %s", ExceptionMessageUtils.errorTrackSpace(e)));
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryStockTaking, jsonStr, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException error) {
                hideProgressDialog();
                isScan = true;
                soundToastError(error.getErrMsg());
            }

            @Override
            public void onResponse(String response) {
                try {
                    // Dates in the response are parsed with this minute-precision pattern.
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    Type type = new TypeToken<ResponseBaseEntity<List<StockTakingModel>>>() {
                    }.getType();
                    ResponseBaseEntity<List<StockTakingModel>> result = gson.fromJson(response, type);
                    if (result.isSuccess()) {
                        List<StockTakingModel> obj = result.getResult();
                        // A successful reply with no rows changes nothing on screen; the input box
                        // and scan set stay as they were.
                        if (obj != null && obj.size() > 0) {
                            for (StockTakingModel stockTakingModel : obj) {
                                String waybillNo = stockTakingModel.getSubWaybillNo();
                                // Rows whose sub number is already listed are skipped, so querying
                                // a master bill after one of its sub bills adds only the missing
                                // ones: with S1 listed and a reply of S1 and S2, only S2 is added.
                                if (!mScanDataList.contains(waybillNo)) {
                                    mStockTaskingList.add(stockTakingModel);
                                }
                            }
                            mStockTakingAdapter.notifyDataSetChanged();
                            // Shows the queried number, which for a sub bill is the value returned
                            // by getScanNoDecrypt rather than the raw scan.
                            mWaybillEt.setText(scanData);
                            // Rebuilds the duplicate set from the updated list and scrolls to the
                            // last row.
                            refreshScanData();
                        }
                    } else {
                        String message = result.getMsg();
                        // An empty server message falls back to showing the raw response body.
                        if (message == null || message.length() == 0) {
                            message = response;
                        }
                        soundToastError(message);
                    }
                } catch (Exception e) {
                    Log.e(String.format("StockTakingActivity 查询运单库存信息，数据返回值，数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                    soundToastError("系统异常，请重试或联系管理员");
                } finally {
                    isScan = true;
                    hideProgressDialog();
                }
            }
        });
    }

    /**
     * 提交盘库信息
     *
     * @param stockTakingEnum 盘库类型 STOCK_IN：入库, STOCK_OUT：出库
     */
    private void submitStockTaking(StockTakingEnum stockTakingEnum) {
        if (this.mStockTaskingList == null || this.mStockTaskingList.size() == 0) {
            soundToastError("请扫描或输入要做库存操作的子单信息");
            return;
        }
        // Final because the response callback passes it to refreshRecyclerView to remove exactly
        // the submitted rows.
        final List<String> list = new ArrayList<>();
        // Only selected rows are sent, and one selected row in the wrong state aborts the whole
        // submission before any request. Stock-in needs stockPiece 0 and stock-out needs exactly
        // 1: with selected rows A(0) and B(1), stock-in stops at B and stock-out stops at A.
        for (StockTakingModel model : this.mStockTaskingList) {
            if (model.isSelect()) {
                if (stockTakingEnum == StockTakingEnum.STOCK_IN && model.getStockPiece() != 0) {
                    soundToastError(String.format("%s在系统中有在库数据,不能进行盘盈（入库）操作", model.getSubWaybillNo()));
                    return;
                } else if (stockTakingEnum == StockTakingEnum.STOCK_OUT && model.getStockPiece() != 1) {
                    soundToastError(String.format("%s在系统中无在库数据,不能进行盘亏（出库）操作", model.getSubWaybillNo()));
                    return;
                }
                list.add(model.getSubWaybillNo());
            }
        }
        // Reached when rows exist but none is selected.
        if (list.size() == 0) {
            soundToastError("请选择需要操作的数据");
            return;
        }

        String jsonStr = null;
        try {
            this.isScan = true;
            showProgressDialog(getString(R.string.upload_data_title));

            // The request carries the selected numbers, the action value from the enum, the
            // device, org and operator fields inherited from BaseActivity, a fixed "PDA" source
            // and a scan time taken from SystemClockUtils.
            StockTakingWaybillReq stockTakingWaybillReq = new StockTakingWaybillReq();
            stockTakingWaybillReq.setWaybillNoList(list);
            stockTakingWaybillReq.setActionType(stockTakingEnum.getValue());
            stockTakingWaybillReq.setScanEquipmentNo(this.mMobileSN);
            stockTakingWaybillReq.setCurrentOrgCode(this.mOrgCode);
            stockTakingWaybillReq.setOperateEmpName(this.mLoginName);
            stockTakingWaybillReq.setOperateEmpNo(this.mLoginCode);
            stockTakingWaybillReq.setOperateSource("PDA");
            stockTakingWaybillReq.setScanTime(SystemClockUtils.getInstance().getServerTime());
            jsonStr = JsonUtils.toJson(stockTakingWaybillReq);
        } catch (Exception e) {
            this.isScan = true;
            hideProgressDialog();
            soundToastError("请求参数异常，请重试");
            Log.e(String.format("StockTakingActivity 盘亏数据提交请求参数异常: %s", ExceptionMessageUtils.errorTrackSpace(e)));
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadStockTaking, jsonStr, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException error) {
                isScan = true;
                hideProgressDialog();
                soundToastError("请求参数异常，请重试");
            }

            @Override
            public void onResponse(String response) {
                try {
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    Type type = new TypeToken<ResponseBaseEntity<String>>() {
                    }.getType();
                    ResponseBaseEntity<String> result = gson.fromJson(response, type);
                    if (result.isSuccess()) {
                        // On success the submitted rows leave the list, the scan set is rebuilt so
                        // those numbers can be scanned again, and the select-all box is reset.
                        mWaybillEt.setText("");
                        refreshRecyclerView(list);
                        refreshScanData();
                        mAllSelectCheckBox.setChecked(false);
                    } else {
                        // An empty server message falls back to showing the raw response body.
                        String message = result.getMsg();
                        if (message == null || message.length() == 0) {
                            message = response;
                        }
                        soundToastError(message);
                    }
                } catch (Exception e) {
                    Log.e(String.format("StockTakingActivity 盘库数据提交，数据返回值，数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                    soundToastError("系统异常，请重试或联系管理员");
                } finally {
                    hideProgressDialog();
                    isScan = true;
                }
            }
        });
    }

    /**
     * 刷新RecyclerView数据显示
     */
    private void refreshRecyclerView(List<String> waybillNoList) {
        for (String waybillNo : waybillNoList) {
            for (StockTakingModel model : this.mStockTaskingList) {
                // Removes only the first row with each number; the break is required because
                // removing from the list while the for-each iterator continues would throw
                // ConcurrentModificationException. Rows A, B, C with submitted A and C leave only
                // B.
                if (waybillNo.equals(model.getSubWaybillNo())) {
                    this.mStockTaskingList.remove(model);
                    break;
                }
            }
        }
        this.mStockTakingAdapter.notifyDataSetChanged();
    }

    /**
     * 刷新扫描数据显示
     */
    private void refreshScanData() {
        // Cleared and refilled so the set matches the list exactly after both additions and
        // removals.
        this.mScanDataList.clear();
        for (StockTakingModel model : this.mStockTaskingList) {
            this.mScanDataList.add(model.getSubWaybillNo());
        }
        int count = this.mStockTaskingList.size();
        if (count > 0) {
            this.mRecyclerView.scrollToPosition(count - 1);
        }
    }

    /**
     * 撤销扫描功能
     */
    private void repealScan() {
        Intent intent = new Intent(StockTakingActivity.this, RepealStockTakingActivity.class);
        // The result is handled in onActivityResult under request code mRepealScan.
        startActivityForResult(intent, this.mRepealScan);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK triggers a refresh; any other result code leaves the screen untouched.
        switch (resultCode) {
            case RESULT_OK:
                if (requestCode == this.mRepealScan) {
                    // The list is the shared BusinessArrayList instance, so the adapter, scan set
                    // and select-all box are resynced to whatever rows it holds on return, and the
                    // box is unticked once it is empty.
                    if (this.mStockTaskingList.size() == 0) {
                        this.mAllSelectCheckBox.setChecked(false);
                    }
                    this.mStockTakingAdapter.notifyDataSetChanged();
                    this.mWaybillEt.setText("");
                    refreshScanData();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the shared list on exit so its rows do not outlive this screen.
        this.mStockTaskingList.clear();
    }
}

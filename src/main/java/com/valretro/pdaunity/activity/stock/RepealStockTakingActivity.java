/*
 * Lets the user undo stock-taking scans. Each scanned or typed waybill number is checked, matched
 * against the shared stock-taking records in BusinessArrayList, and collected into a local list
 * shown in the RecyclerView. Nothing is removed from the shared records until submit, which drops
 * all collected records from them at once and finishes with RESULT_OK. The back button finishes
 * with RESULT_CANCELED and leaves them untouched. afterView must create the collections before the
 * adapter is built, because the adapter receives mStockTakingList.
 */
package com.valretro.pdaunity.activity.stock;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.stock.adapter.RepealStockTakingAdapter;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.model.stock.StockTakingModel;
import com.valretro.pdaunity.utils.common.BusinessArrayList;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * description 撤销-扫描
 */
public class RepealStockTakingActivity extends BaseActivity implements View.OnClickListener {

    private EditText mWaybillNoEt; // 单号录入框
    private TextView mShowNumTv; // 已撤销数量

    private RecyclerView mRecyclerView;

    /**
     * Holds the decoded numbers already accepted. It is checked before the search, so a repeat is
     * rejected without walking the shared records.
     */
    private Set<String> mStockTakingSubWaybillList = null; // 用来判断重复
    /**
     * Accepted records in scan order; its size is the count shown in mShowNumTv.
     */
    private List<StockTakingModel> mStockTakingList = null;

    private RepealStockTakingAdapter mRepealStockTakingAdapter;

    @Override
    protected void afterView() {
        super.afterView();
        // Must run before initRecyclerView, which hands mStockTakingList to the adapter; in the
        // other order the adapter would get null.
        initParam();
        initView();
        initViewListener();
        initRecyclerView();
    }

    /**
     * description 初始化参数
     */
    private void initParam() {
        mStockTakingSubWaybillList = new HashSet<>();
        mStockTakingList = new ArrayList<>();
    }

    /**
     * description 初始化View
     */
    private void initView() {
        customTitle(0, View.GONE, "", getString(R.string.revocation_scan));
        mWaybillNoEt = findViewById(R.id.activity_stock_taking_repeal_scan_waybill_no_et);
        mShowNumTv = findViewById(R.id.activity_stock_taking_repeal_scan_show_num_tv);
        mRecyclerView = findViewById(R.id.activity_stock_taking_repeal_scan_list_view);
    }

    /**
     * description 初始化View监听器
     */
    private void initViewListener() {
        mBackIV.setOnClickListener(this);
        findViewById(R.id.activity_stock_taking_repeal_scan_query_btn).setOnClickListener(this); // 查询按钮
        findViewById(R.id.activity_stock_taking_repeal_scan_submit_btn).setOnClickListener(this); // 提交按钮
    }

    /**
     * description 初始化RecyclerView
     */
    private void initRecyclerView() {
        // 创建布局管理
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // 设置为垂直布局
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        // 横向、纵向列表分割线
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        // 设置适配器
        mRepealStockTakingAdapter = new RepealStockTakingAdapter(mStockTakingList);
        mRecyclerView.setAdapter(mRepealStockTakingAdapter);
    }

    /**
     * description 控件点击监听
     *
     * @param view 点击的View
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 返回按钮
            case R.id.top_back_iv:
                setResult(RESULT_CANCELED);
                finish();
                break;
            // 查询按钮
            case R.id.activity_stock_taking_repeal_scan_query_btn:
                // Typed input goes through the same onScan path as a hardware scan, including the
                // rule and duplicate checks.
                String waybillNo = mWaybillNoEt.getText().toString();
                onScan(waybillNo);
                break;
            // 提交按钮
            case R.id.activity_stock_taking_repeal_scan_submit_btn:
                submitRepeal();
                break;
            default:
                break;
        }
    }

    /**
     * description 扫描单号
     *
     * @param scanResult 单号
     */
    @Override
    protected void onScan(String scanResult) {
        super.onScan(scanResult);
        // A number is accepted if it matches either the back-bill rule or the son-bill rule; it is
        // rejected only when both fail.
        if (!RegexTool.isBackBill(scanResult, this)) {
            if (!RegexTool.isSonBill(scanResult, this)) {
                soundToastError("扫描或录入的单号不符合规则");
                return;
            }
        }
        // The duplicate check, the search and the text field all use this decoded value, not the
        // raw scan.
        String scanWaybillNo = VerifyBarCodeUtils.getScanNoDecrypt(scanResult);
        // 判断是否单号重复
        if (mStockTakingSubWaybillList.contains(scanWaybillNo)) {
            soundToastError("此单已扫,请勿重复");
            return;
        }
        // 根据单号在盘点数据中遍历查找，一旦单号相同则直接返回
        StockTakingModel stockTakingModel = filterWaybill(scanWaybillNo);
        // 如果扫描的单号没有盘点数据
        if (stockTakingModel == null) {
            // The number is not added to the duplicate set on this path, so a later attempt with
            // the same number is searched again rather than reported as a repeat.
            soundToastError(String.format("%s单号无盘点扫描信息", scanWaybillNo));
            return;
        }
        // 记录已扫描的单号
        mStockTakingSubWaybillList.add(scanWaybillNo);
        // 记录已扫描的盘点数据
        mStockTakingList.add(stockTakingModel);
        // Replaces whatever was typed or scanned with the decoded number.
        mWaybillNoEt.setText(scanWaybillNo); // 显示扫描的运单号
        // 刷新列表
        mRepealStockTakingAdapter.notifyDataSetChanged();
        // 刷新已扫描数量
        mShowNumTv.setText(String.valueOf(mStockTakingList.size()));
    }

    /**
     * description 根据单号在盘点数据中遍历查找，一旦单号相同则直接返回
     *
     * @param scanWaybillNo 扫描的单号
     * @return 盘点扫描信息，未找到时为null
     */
    private StockTakingModel filterWaybill(String scanWaybillNo) {
        // Walks the shared records and returns the first whose sub-waybill number equals the
        // decoded number. With n records, a failed search costs n comparisons.
        for (StockTakingModel s : BusinessArrayList.mStockTakingList) {
            if (scanWaybillNo.equals(s.getSubWaybillNo())) {
                return s;
            }
        }
        return null;
    }

    /**
     * description 提交撤回
     */
    private void submitRepeal() {
        // An empty submit keeps the screen open so that scanning can continue.
        if (mStockTakingList.size() == 0) {
            soundToastError("请扫描或输入要撤销的单号信息");
            return;
        }
        // Every shared record equal to a collected one is removed; since the collected records
        // were taken from that same list, each of them matches.
        BusinessArrayList.mStockTakingList.removeAll(mStockTakingList);
        mStockTakingSubWaybillList.clear();
        mStockTakingList.clear();
        // RESULT_OK is returned only on this path, after the shared records have changed.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected int contentViewId() {
        // This is the layout whose view ids initView and initViewListener look up.
        return R.layout.activity_stock_taking_repeal_scan;
    }
}

/*
 * Runs the offline loading scan screen for one dispatch plan, which arrives as the planInfo extra.
 * Each scanned child or return bill code is checked and de-duplicated against the plan's stored
 * scans. It is then grouped by waybill number and written to PdaOfflineDispatchScanDB one scan at
 * a time. An in-memory list, set and map mirror those records to feed the RecyclerView and the
 * waybill/piece counter, and they are rebuilt from the database on start and after the repeal
 * screen returns OK. Temperature, repeal and task finish screens are started for results with the
 * plan attached, and one confirm dialog shared by the back and stash buttons returns to the menu.
 */
package com.valretro.pdaunity.activity.offline.load;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.adapter.PopupWindowRecyclerAdapter;
import com.valretro.pdaunity.activity.menu.MenuFragmentActivity;
import com.valretro.pdaunity.activity.menu.OnItemClickListener;
import com.valretro.pdaunity.activity.offline.OfflineChangeTemperatureActivity;
import com.valretro.pdaunity.activity.offline.adapter.OfflineScanAdapter;
import com.valretro.pdaunity.activity.offline.repeal.OfflineRepealScanActivity;
import com.valretro.pdaunity.activity.offline.task.OfflineDispatchTaskFinishActivity;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaOfflineDispatchScanDB;
import com.valretro.pdaunity.model.center.OfflineDispatchPlanModel;
import com.valretro.pdaunity.model.center.OfflineWaybillModel;
import com.valretro.pdaunity.model.enums.MoreMenuEnum;
import com.valretro.pdaunity.model.remote.PdaSite;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.common.SystemClockUtils;
import com.valretro.pdaunity.utils.tools.ToastUtil;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;
import com.valretro.pdaunity.view.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OfflineLoadScanActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Plan from the launching intent; it is null only when the extra was missing, and in that case
     * the activity is finishing and no view setup runs.
     */
    private OfflineDispatchPlanModel mDispatchInfo;
    /**
     * Backing list handed to OfflineScanAdapter by reference, so it is cleared and refilled in
     * place rather than reassigned; addFirst keeps the most recently scanned waybill at the head.
     */
    private LinkedList<OfflineWaybillModel> mShowWaybillList;
    private RecyclerView mScanWaybillRecyclerView;
    private OfflineScanAdapter mOfflineScanAdapter = null;
    private PopupWindow mMoreItemPopupWindow;
    private PopupWindowRecyclerAdapter mMoreItemRecyclerAdapter;
    private TextView mTotalPieceTv;
    private TextView mStationTv;
    //温度拍照请求码
    private int mTemperaturePic = 16;
    //任务结束提交请求码
    private int mTaskEndScanRequest = 17;
    private PopupWindow mStationPopupWindow;
    private PopupWindowRecyclerAdapter mStationRecyclerAdapter;
    private List<PdaSite> mStationList;
    /**
     * Waybill numbers currently shown; holds the same keys as mWaybillNoMap and serves the
     * membership test in onScan.
     */
    private Set<String> mWaybillNoSet;
    /**
     * Maps each waybill number to its row object in mShowWaybillList so a repeat scan updates that
     * same object; its size is the waybill count in the total.
     */
    private Map<String, OfflineWaybillModel> mWaybillNoMap;

    @Override
    protected int contentViewId() {
        return R.layout.activity_offline_load_scan;
    }

    @Override
    protected void afterView() {
        initParam();
        // initParam calls finish() when planInfo is absent; returning here keeps initView from
        // dereferencing a null mDispatchInfo.
        if (isFinishing()) {
            return;
        }
        initView();
        initViewListener();
    }

    private void initView() {
        customTitle(View.VISIBLE, View.GONE, View.GONE, View.GONE, "",
                null, getString(R.string.offline_load));

        mScanWaybillRecyclerView = findViewById(R.id.activity_offline_load_scan_waybill_recycler_view);
        mTotalPieceTv = findViewById(R.id.activity_offline_load_scan_piece_tv);
        mStationTv = findViewById(R.id.activity_offline_load_scan_next_station_tv);
        // The adapters must exist before the station names are pushed into mStationRecyclerAdapter
        // below and before recyclerViewData notifies the scan adapter.
        initWayBillRecyclerView();
        initMorePopuWindow();
        initStationPopuWindow();

        List<PdaSite> frontNextOrgList = mDispatchInfo.getFrontNextOrgList();
        List<String> stationNames = new ArrayList<>();
        if (frontNextOrgList != null) {
            mStationList.addAll(frontNextOrgList);
            // Joins station names with commas, then trims the trailing one: sites A and B build
            // "A,B," which becomes "A,B". An empty site list leaves the buffer empty, and the
            // length check avoids calling substring(0, -1).
            StringBuffer buffer = new StringBuffer();
            for (PdaSite site : mStationList) {
                buffer.append(site.getOrgName());
                stationNames.add(site.getOrgName());
                buffer.append(",");
            }
            String toString = buffer.toString();
            if (toString.length() > 0) {
                toString = toString.substring(0, toString.length() - 1);
            }
            mStationTv.setText(toString);
        }

        // When the plan has no site list, the popup gets an empty list and the label keeps its
        // layout text.
        mStationRecyclerAdapter.setRefreshDataList(stationNames);

        recyclerViewData();
    }

    private void initViewListener() {
        mBackIV.setOnClickListener(this);
        findViewById(R.id.activity_offline_load_scan_more_btn).setOnClickListener(this);
        findViewById(R.id.activity_offline_load_scan_submit_btn).setOnClickListener(this);
        findViewById(R.id.activity_offline_load_scan_repeal_scan_btn).setOnClickListener(this);
        mStationTv.setOnClickListener(this);
        findViewById(R.id.activity_offline_load_scan_inventory_btn).setOnClickListener(this);

    }

    private void initWayBillRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mScanWaybillRecyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration mDivider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        mDivider.setDrawable(this.getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        mScanWaybillRecyclerView.addItemDecoration(mDivider);

        mOfflineScanAdapter = new OfflineScanAdapter(mShowWaybillList);
        mScanWaybillRecyclerView.setAdapter(mOfflineScanAdapter);
    }

    private void initParam() {
        Intent intent = getIntent();
        if (intent.hasExtra("planInfo")) {
            mDispatchInfo = (OfflineDispatchPlanModel) intent.getSerializableExtra("planInfo");
        } else {
            ToastUtil.showToast(this, "暂无调度但信息");
            finish();
        }
        mShowWaybillList = new LinkedList<>();
        mStationList = new ArrayList<>();
        mWaybillNoMap = new HashMap<>();
        mWaybillNoSet = new HashSet<>();
    }

    private void recyclerViewData() {
        // Clears all three collections before reloading, so rows no longer stored, for example
        // after a repeal, drop out of both the list and the counts.
        mShowWaybillList.clear();
        mWaybillNoMap.clear();
        mWaybillNoSet.clear();
        mShowWaybillList.addAll(PdaOfflineDispatchScanDB.queryOfflineDispatchScanData(mDispatchInfo));
        mOfflineScanAdapter.notifyDataSetChanged();
        // If stored rows repeat a waybill number, the map keeps the last row while every row still
        // adds its scanCount to the piece total.
        for (OfflineWaybillModel model : mShowWaybillList) {
            mWaybillNoMap.put(model.getWaybillNo(), model);
            mWaybillNoSet.add(model.getWaybillNo());
        }
        pieceUnit();
    }

    /**
     * 初始化下拉菜单中的pop
     */
    private void initMorePopuWindow() {
        View view = getLayoutInflater().inflate(R.layout.popup_window_layout, null, false);
        RecyclerView listView = view.findViewById(R.id.popup_window_layout_list_view);

        // Focusable popup (last argument true) spanning the screen width; with outside touch
        // enabled, tapping outside dismisses it.
        mMoreItemPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mMoreItemPopupWindow.setOutsideTouchable(true);
        mMoreItemPopupWindow.setTouchable(true);
        mMoreItemPopupWindow.setAnimationStyle(R.style.ipopwindow_anim_style);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        listView.setLayoutManager(linearLayoutManager);

        DividerItemDecoration mDivider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        mDivider.setDrawable(getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        listView.addItemDecoration(mDivider);
        List<String> moreItemList = new ArrayList<>();
        moreItemList.add(MoreMenuEnum.TEMPERATURE.getMenuName());
        mMoreItemRecyclerAdapter = new PopupWindowRecyclerAdapter();
        mMoreItemRecyclerAdapter.setRefreshDataList(moreItemList);
        listView.setAdapter(mMoreItemRecyclerAdapter);
        mMoreItemRecyclerAdapter.setClickListener(new OnItemClickListener() {
            @Override
            public void onItemLongClick(final int position) {
            }

            @Override
            public void onClick(int position, View itemView) {
                // Resolves the tapped position against the local name list and dispatches by
                // display name, then closes the popup.
                morePopupItemClick(moreItemList.get(position));
                hideMorePopupWindow();
            }
        });
    }


    private void showMorePopupWindow() {
        if (mMoreItemPopupWindow != null) {
            mMoreItemPopupWindow.update();
            // Anchored to the bottom of the window's decor view with no offset.
            mMoreItemPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    private void hideMorePopupWindow() {
        if (mMoreItemPopupWindow != null) {
            mMoreItemPopupWindow.dismiss();
        }
    }

    /**
     * Built like the more-menu popup but with an empty adapter; initView fills it with the plan's
     * next-site names.
     */
    private void initStationPopuWindow() {
        View view = getLayoutInflater().inflate(R.layout.popup_window_layout, null, false);
        RecyclerView listView = view.findViewById(R.id.popup_window_layout_list_view);

        mStationPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mStationPopupWindow.setOutsideTouchable(true);
        mStationPopupWindow.setTouchable(true);
        mStationPopupWindow.setAnimationStyle(R.style.ipopwindow_anim_style);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        listView.setLayoutManager(linearLayoutManager);

        DividerItemDecoration mDivider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        mDivider.setDrawable(getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        listView.addItemDecoration(mDivider);
        mStationRecyclerAdapter = new PopupWindowRecyclerAdapter();
        listView.setAdapter(mStationRecyclerAdapter);
        mStationRecyclerAdapter.setClickListener(new OnItemClickListener() {
            @Override
            public void onItemLongClick(final int position) {
            }

            @Override
            public void onClick(int position, View itemView) {
                // Tapping a station only closes the popup; the label text is not changed here.
                hideStationPopupWindow();
            }
        });
    }

    private void showStationPopupWindow() {
        if (mStationPopupWindow != null) {
            mStationPopupWindow.update();
            mStationPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    private void hideStationPopupWindow() {
        if (mStationPopupWindow != null) {
            mStationPopupWindow.dismiss();
        }
    }


    @Override
    public void onClick(View v) {
        // The back icon, the four buttons and the station label all route here by view id.
        switch (v.getId()) {
            case R.id.activity_offline_load_scan_more_btn:
                showMorePopupWindow();
                break;
            case R.id.activity_offline_load_scan_submit_btn:
                submitScanWaybill();
                break;
            case R.id.activity_offline_load_scan_repeal_scan_btn:
                //撤销扫描
                startRepealScan();
                break;
            case R.id.activity_offline_load_scan_next_station_tv:
                //下一站点
                showStationPopupWindow();
                break;
            case R.id.activity_offline_load_scan_inventory_btn:
                //暂存
                isScan = false;
                CustomDialog.showDialogDiyTwoMessage("是否暂存离线装车扫描操作？",
                        getString(R.string.confirm), getString(R.string.cancel), this, mBackFinish);
                break;
            case R.id.top_back_iv:
                isScan = false;
                CustomDialog.showDialogDiyTwoMessage("是否退出离线装车扫描操作？",
                        getString(R.string.confirm), getString(R.string.cancel), this, mBackFinish);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onScan(String result) {
        super.onScan(result);
        // Accepts a code that matches either the child bill rule or the return bill rule; anything
        // else is rejected before any lookup.
        boolean sonBill = RegexTool.isSonBill(result, this);
        boolean backBill = RegexTool.isBackBill(result, this);
        if (!sonBill && !backBill) {
            soundToastError("请扫描符合子单规则的子单信息");
            isScan = true;
            return;
        }
        String scanData = null;
        // For a child bill, the raw scanned text is kept in scanData and result becomes the
        // decoded number used as the hewb key. A return bill keeps its text as result, and
        // scanData stays null.
        if (sonBill) {
            scanData = result;
            result = VerifyBarCodeUtils.getScanNoDecrypt(result);
        }

        // The duplicate check runs against this plan's stored scans by hewb number, not against
        // the in-memory list, so a repeat is caught even after a reload.
        if (PdaOfflineDispatchScanDB.queryOfflineScanDataExistByHewb(mDispatchInfo, result)) {
            soundToastError(String.format("%s 已扫描，请勿重复扫描", result));
            return;
        }

        soundSucceed();
        String waybillNo;

        // A decoded child number maps to its parent waybill number; a return bill serves as its
        // own waybill number.
        if (!RegexTool.isBackBill(result, this)) {
            waybillNo = VerifyBarCodeUtils.getWaybillNo(result);
        } else {
            waybillNo = result;
        }

        String serverTime = SystemClockUtils.getInstance().getServerTime();
       // Repeat child of a known waybill: the existing row gains one piece, takes the latest hewb,
       // time and raw code, is saved again and moves to the head. For example, two children of
       // waybill W give one row with scanCount 2, and the counter shows 1/2.
       if (mWaybillNoSet.contains(waybillNo)) {
            OfflineWaybillModel offlineWaybillModel = mWaybillNoMap.get(waybillNo);
            //运单号已添加，修改数量
            offlineWaybillModel.setScanCount(offlineWaybillModel.getScanCount() + 1);
            offlineWaybillModel.setScanTime(serverTime);
            offlineWaybillModel.setHewbNo(result);
            offlineWaybillModel.setScanData(scanData);
            PdaOfflineDispatchScanDB.saveOfflineScanData(mDispatchInfo, offlineWaybillModel);

            // Calling remove and then addFirst moves the same object to the top without creating a
            // second row.
            mShowWaybillList.remove(offlineWaybillModel);
            mShowWaybillList.addFirst(offlineWaybillModel);
            mOfflineScanAdapter.notifyDataSetChanged();
        } else {
            // The first child of a new waybill starts at one piece. The set and map are updated
            // after saving, so the next child of this waybill takes the branch above.
            OfflineWaybillModel model = new OfflineWaybillModel();
            model.setHewbNo(result);
            model.setWaybillNo(waybillNo);
            model.setScanTime(serverTime);
            model.setScanCount(1);
            model.setScanData(scanData);
            PdaOfflineDispatchScanDB.saveOfflineScanData(mDispatchInfo, model);

            mShowWaybillList.addFirst(model);

            mOfflineScanAdapter.notifyDataSetChanged();

            mWaybillNoSet.add(waybillNo);
            mWaybillNoMap.put(waybillNo, model);
        }

        pieceUnit();
    }

    /**
     * Counter format is waybills/pieces: rows W1 with scanCount 2 and W2 with scanCount 1 give
     * "2/3".
     */
    private void pieceUnit() {
        //计算件单位
        int waybillCount = mWaybillNoMap.size();
        int pieceCount = 0;
        for (OfflineWaybillModel model : mShowWaybillList) {
            pieceCount += model.getScanCount();
        }
        mTotalPieceTv.setText(String.format("%d/%d", waybillCount, pieceCount));
    }

    private void morePopupItemClick(String itemName) {
        // Matching uses the menu's display name because the popup adapter reports the tapped
        // string, not an enum value.
        if (MoreMenuEnum.TEMPERATURE.getMenuName().equals(itemName)) {
            startTempChange();
        } else if (MoreMenuEnum.BAG.getMenuName().equals(itemName)) {
        }

    }

    private void startTempChange() {
        Intent intent = new Intent(this, OfflineChangeTemperatureActivity.class);
        // Each side screen receives the current in-memory plan, including any photo status set in
        // onActivityResult.
        intent.putExtra("planInfo", mDispatchInfo);
        startActivityForResult(intent, mTemperaturePic);
    }

    private void submitScanWaybill() {
        // Submitting needs at least one scanned row; only then is the task finish screen opened
        // for a result.
        if (mShowWaybillList.size() == 0) {
            ToastUtil.showToast(this, "请扫描子单信息");
            return;
        }

        Intent intent = new Intent(this, OfflineDispatchTaskFinishActivity.class);
        intent.putExtra("planInfo", mDispatchInfo);
        startActivityForResult(intent, mTaskEndScanRequest);
    }

    /**
     * Dialog id for the back and stash confirmations, compared in dialogOnclick and dialogCancel;
     * it is not a request code.
     */
    private int mBackFinish = 13;
    /**
     * Request code for the repeal screen; an OK result triggers a reload from the database.
     */
    private int mRequestRepeal = 14;

    private void startRepealScan() {
        Intent intent = new Intent(this, OfflineRepealScanActivity.class);
        intent.putExtra("planInfo", mDispatchInfo);
        startActivityForResult(intent, mRequestRepeal);
    }
    @Override
    public void dialogCancel(int doWhat) {
        // Only the mBackFinish dialog pauses scanning, so only that dialog turns scanning back on
        // when cancelled.
        if (doWhat == mBackFinish) {
            isScan = true;
        }
    }

    @Override
    public void dialogOnclick(int doWhat) {
        //返回主页面
        if (doWhat == mBackFinish) {
            // CLEAR_TOP brings back an existing menu activity and removes the screens above it,
            // and finish() also closes this one. onScan already saved each scan, so nothing more
            // is written here.
            Intent intent = new Intent(this, MenuFragmentActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, including a cancelled side screen, leaves the list and plan
        // unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        // A successful temperature photo sets photo status 1 on the in-memory plan. A successful
        // repeal reloads the list, since the stored scans may have changed.
        if (requestCode == mTemperaturePic) {
            //温度拍照回调
            mDispatchInfo.setPhotoStatus(1);
        } else if(requestCode == mRequestRepeal){
            //撤销回调处理
           recyclerViewData();
        }
    }
}

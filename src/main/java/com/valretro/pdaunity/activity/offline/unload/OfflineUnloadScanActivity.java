/*
 * An Android screen for the offline unload scanning of one dispatch plan, which it receives as the
 * "planInfo" extra. Each accepted child-bill or return-bill barcode is written to the offline
 * dispatch scan cache table through PdaOfflineDispatchScanDB. It is also mirrored in a
 * newest-first display list and in a map and a set keyed by waybill number. recyclerViewData
 * rebuilds all three from the table, and pieceUnit redraws the "waybills/pieces" counter after
 * every change. Buttons open the more-menu and previous-station popups, start the temperature,
 * repeal and finish screens, or ask for confirmation before returning to the menu.
 */
package com.valretro.pdaunity.activity.offline.unload;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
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

/**
 * 功能：离线卸车任务扫描
 */
public class OfflineUnloadScanActivity extends BaseActivity implements View.OnClickListener {

    /**
     * mPreStationTv shows the comma-joined station names and opens the station popup when tapped;
     * mUnloadScanPieceTv shows the counter written by pieceUnit.
     */
    private TextView mPreStationTv = null, mUnloadScanPieceTv = null;

    private RecyclerView mScanWaybillRecyclerView = null;

    private OfflineScanAdapter mOfflineScanAdapter = null;

    /**
     * Rows shown by mOfflineScanAdapter, which receives this list in initWayBillRecyclerView;
     * every change to it is followed by notifyDataSetChanged so the view stays in step.
     */
    private LinkedList<OfflineWaybillModel> mShowWaybillList = null;

    //使用集合记录下扫描的所有的运单号/子单号
    private Map<String, OfflineWaybillModel> mWaybillNoMap = null;

    /**
     * Holds the same waybill numbers as mWaybillNoMap's keys; onScan tests the set and then reads
     * the map, so both must be updated together.
     */
    private Set<String> mWaybillNoSet = null;

    /**
     * Request codes for child screens and the id of the confirmation dialog; the back and stash
     * dialogs both use mBackFinish, so confirming either one leaves the screen the same way.
     */
    private int mBackFinish = 13, mRequestRepeal = 14, mTemperaturePic = 16,mTaskEndScanRequest=17;

    /**
     * Plan passed on to every cache-table query and save and to each child screen as "planInfo";
     * it stays null when the extra is missing.
     */
    private OfflineDispatchPlanModel mDispatchInfo = null;

    private PopupWindow mMoreItemPopupWindow, mStationPopupWindow;

    private PopupWindowRecyclerAdapter mMoreItemRecyclerAdapter, mStationRecyclerAdapter;

    @Override
    protected int contentViewId() {
        return R.layout.activity_offline_unload_scan;
    }

    /**
     * The overridden base-class hook that sets up this screen once its layout is in place.
     */
    @Override
    protected void afterView() {
        initParam();
        // initParam calls finish() when "planInfo" is missing; stopping here keeps initView from
        // dereferencing a null mDispatchInfo.
        if (isFinishing()) {
            return;
        }
        initView();
        initViewListener();
    }

    private void initParam() {
        Intent intent = getIntent();
        if (intent.hasExtra("planInfo")) {
            mDispatchInfo = (OfflineDispatchPlanModel) intent.getSerializableExtra("planInfo");
        } else {
            ToastUtil.showToast(this, "暂无调度单信息");
            finish();
        }

        // The collections are created even on the finishing path, so the fields are never null
        // after initParam returns.
        mShowWaybillList = new LinkedList<>();
        mWaybillNoMap = new HashMap<>();
        mWaybillNoSet = new HashSet<>();
    }

    private void initView() {
        customTitle(0, View.GONE, View.GONE, View.GONE, "", "", getString(R.string.offline_unload));

        mPreStationTv = findViewById(R.id.activity_offline_unload_scan_pre_station_tv);
        mScanWaybillRecyclerView = findViewById(R.id.activity_offline_unload_scan_waybill_recycler_view);
        mUnloadScanPieceTv = findViewById(R.id.activity_offline_unload_scan_piece_tv);

        // Order matters: the scan adapter must exist before recyclerViewData notifies it, and the
        // station popup adapter must exist before setStationInfo refreshes it.
        initWayBillRecyclerView();
        initMorePopuWindow();
        initStationPopuWindow();

        setStationInfo(mDispatchInfo.getFrontNextOrgList());

        //recycler_view，子运单信息为离线调度任务扫描缓存表
        recyclerViewData();
    }

    private void initViewListener() {
        mBackIV.setOnClickListener(this);
        findViewById(R.id.activity_offline_unload_scan_submit_btn).setOnClickListener(this);
        mPreStationTv.setOnClickListener(this);

        findViewById(R.id.activity_offline_unload_scan_more_btn).setOnClickListener(this);
        findViewById(R.id.activity_offline_unload_scan_repeal_scan_btn).setOnClickListener(this);
        findViewById(R.id.activity_offline_unload_scan_inventory_btn).setOnClickListener(this);
    }

    //recycler_view，子运单信息为离线调度任务扫描缓存表
    private void recyclerViewData() {
        // Clearing first lets this method run again after the repeal screen returns without
        // doubling rows or counts.
        mShowWaybillList.clear();
        mWaybillNoMap.clear();
        mWaybillNoSet.clear();

        mShowWaybillList.addAll(PdaOfflineDispatchScanDB.queryOfflineDispatchScanData(mDispatchInfo));

        mOfflineScanAdapter.notifyDataSetChanged();

        for (OfflineWaybillModel offlineWaybillModel : mShowWaybillList) {
            // If the table yields several rows with the same waybill number, the map keeps the
            // last one while the list keeps them all, so the waybill count can be smaller than the
            // row count.
            mWaybillNoMap.put(offlineWaybillModel.getWaybillNo(), offlineWaybillModel);

            mWaybillNoSet.add(offlineWaybillModel.getWaybillNo());
        }
        pieceUnit();
    }

    //计算运单件数/子单件数
    private void pieceUnit() {
        // Waybill count is the number of distinct waybill numbers, while pieces is the sum of the
        // scan counts; for rows A with count 3 and B with count 1, the text is "2/4".
        int waybillCount = mWaybillNoMap.size();
        int pieceCount = 0;

        for (OfflineWaybillModel waybillModel : mShowWaybillList) {
            pieceCount += waybillModel.getScanCount();
        }

        mUnloadScanPieceTv.setText(String.format("%d/%d", waybillCount, pieceCount));
    }

    private void initWayBillRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mScanWaybillRecyclerView.setLayoutManager(layoutManager);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        mScanWaybillRecyclerView.addItemDecoration(itemDecoration);

        mOfflineScanAdapter = new OfflineScanAdapter(mShowWaybillList);
        mScanWaybillRecyclerView.setAdapter(mOfflineScanAdapter);
    }

    private void setStationInfo(List<PdaSite> pdaSiteList) {
        // With a null or empty list the text is blanked and the popup adapter is left as it was.
        if (pdaSiteList != null && pdaSiteList.size() != 0) {
            List<String> stationList = new ArrayList<>();
            StringBuffer stationStr = new StringBuffer();

            int siteSize = pdaSiteList.size();

            // The comma is skipped after the last site, so sites X, Y and Z give "X,Y,Z"; the same
            // names become the station popup rows.
            for (int index = 0; index < siteSize; index++) {
                PdaSite pdaSite = pdaSiteList.get(index);

                stationStr.append(pdaSite.getOrgName());

                if ((index + 1) != siteSize) {
                    stationStr.append(",");
                }

                stationList.add(pdaSite.getOrgName());
            }
            mPreStationTv.setText(stationStr.toString());
            mStationRecyclerAdapter.setRefreshDataList(stationList);
        } else {
            mPreStationTv.setText("");
        }
    }

    private void initMorePopuWindow() {
        View view = getLayoutInflater().inflate(R.layout.popup_window_layout, null, false);
        RecyclerView recyclerView = view.findViewById(R.id.popup_window_layout_list_view);

        // The final true makes the popup focusable, and with outside touch enabled a tap outside
        // it dismisses it.
        mMoreItemPopupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        mMoreItemPopupWindow.setOutsideTouchable(true);
        mMoreItemPopupWindow.setTouchable(true);

        mMoreItemPopupWindow.setAnimationStyle(R.style.ipopwindow_anim_style);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        recyclerView.addItemDecoration(itemDecoration);

        List<String> moreItemList = new ArrayList<>();
        // The menu holds a single entry, temperature, at position 0.
        moreItemList.add(MoreMenuEnum.TEMPERATURE.getMenuName());

        mMoreItemRecyclerAdapter = new PopupWindowRecyclerAdapter();
        mMoreItemRecyclerAdapter.setRefreshDataList(moreItemList);
        recyclerView.setAdapter(mMoreItemRecyclerAdapter);

        mMoreItemRecyclerAdapter.setClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int pos, View view) {
                // The name at the tapped position is looked up in the captured moreItemList and
                // handled before the popup closes.
                morePopupItemClick(moreItemList.get(pos));

                hideMorePopupWindow();
            }

            @Override
            public void onItemLongClick(int pos) {
            }
        });
    }

    private void showMorePopupWindow() {
        if (mMoreItemPopupWindow != null) {
            mMoreItemPopupWindow.update();
            // The popup is shown at the bottom of the decor view, full width and wrapping its
            // content height.
            mMoreItemPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    private void hideMorePopupWindow() {
        if (mMoreItemPopupWindow != null) {
            mMoreItemPopupWindow.dismiss();
        }
    }

    private void morePopupItemClick(String menuName) {
        // Menu entries are matched by display name, so the names in moreItemList must equal the
        // MoreMenuEnum names.
        if (MoreMenuEnum.TEMPERATURE.getMenuName().equals(menuName)) {
            startTempChange();
        } else if (MoreMenuEnum.BAG.getMenuName().equals(menuName)) {
            //TODO 装袋
        }
    }

    private void initStationPopuWindow() {
        View view = getLayoutInflater().inflate(R.layout.popup_window_layout, null, false);
        RecyclerView recyclerView = view.findViewById(R.id.popup_window_layout_list_view);

        mStationPopupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        mStationPopupWindow.setOutsideTouchable(true);
        mStationPopupWindow.setTouchable(true);

        mStationPopupWindow.setAnimationStyle(R.style.ipopwindow_anim_style);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        recyclerView.addItemDecoration(itemDecoration);

        mStationRecyclerAdapter = new PopupWindowRecyclerAdapter();
        recyclerView.setAdapter(mStationRecyclerAdapter);

        // Choosing a station only closes the popup; nothing about the choice is stored here.
        mStationRecyclerAdapter.setClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int pos, View view) {
                hideStationPopupWindow();
            }

            @Override
            public void onItemLongClick(int pos) {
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
        switch (v.getId()) {
            case R.id.top_back_iv: {
                // isScan is cleared while the dialog is open and set back to true in dialogCancel.
                isScan = false;
                CustomDialog.showDialogDiyTwoMessage("是否退出离线卸车扫描操作？", getString(R.string.confirm), getString(R.string.cancel), this, mBackFinish);
                break;
            }
            case R.id.activity_offline_unload_scan_pre_station_tv:
                showStationPopupWindow();
                break;
            case R.id.activity_offline_unload_scan_submit_btn:
                submitScanWaybill();
                break;
            case R.id.activity_offline_unload_scan_more_btn:
                showMorePopupWindow();
                break;
            case R.id.activity_offline_unload_scan_repeal_scan_btn:
                startRepealScan();
                break;
            // Stashing writes nothing extra, because onScan has already saved each scan to the
            // cache table; confirming goes to the menu through the same dialogOnclick path as
            // back.
            case R.id.activity_offline_unload_scan_inventory_btn: {
                isScan = false;
                CustomDialog.showDialogDiyTwoMessage("是否暂存离线卸车扫描操作？", getString(R.string.confirm), getString(R.string.cancel), this, mBackFinish);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onScan(String scanData) {
        //校验是否是正确的子运单
        boolean isSonBill = RegexTool.isSonBill(scanData, this);
        // Either a child-bill or a return-bill pattern is accepted; anything else is rejected and
        // isScan is set back to true.
        boolean isBackBill = RegexTool.isBackBill(scanData, this);
        if (!isSonBill && !isBackBill) {
            soundToastError("请扫描符合子单规则的子单信息");
            isScan = true;
            return;
        }

        String queryBarcode = null;
        //是否是子单
        if (isSonBill) {
            // A child bill is decrypted to get the number used for lookup and storage, while a
            // return bill is used as scanned.
            queryBarcode = VerifyBarCodeUtils.getScanNoDecrypt(scanData);
        } else {
            queryBarcode = scanData;
        }
        //判断该单号是否已经扫描过
        if (PdaOfflineDispatchScanDB.queryOfflineScanDataExistByHewb(mDispatchInfo, queryBarcode)) {
            soundToastError(String.format("%s 已扫描，请勿重复扫描", queryBarcode));
            return;
        }

        soundSucceed();

        // isSonBill is tested again on the decrypted number: a child bill is reduced to its parent
        // waybill number, while a return bill counts as its own waybill.
        String waybillNo = RegexTool.isSonBill(queryBarcode, this) ? VerifyBarCodeUtils.getWaybillNo(queryBarcode) : queryBarcode;//保存运单号
        String serverTime = SystemClockUtils.getInstance().getServerTime();

        // Example: waybill A has count 2 and another of its child bills is scanned; the count
        // becomes 3, the row moves to the top, and the counter's pieces rise by one while its
        // waybills stay the same.
        if (mWaybillNoSet.contains(waybillNo)) {
            OfflineWaybillModel offlineWaybillModel = mWaybillNoMap.get(waybillNo);

            int scanCount = offlineWaybillModel.getScanCount();

            offlineWaybillModel.setScanCount(++scanCount);
            offlineWaybillModel.setScanTime(serverTime);//记录扫描时间
            // The row keeps only the latest scanned child or return number and scan time for the
            // waybill.
            offlineWaybillModel.setHewbNo(queryBarcode);
            // The raw scan text is kept only for child bills; for return bills it is set to null.
            offlineWaybillModel.setScanData(isSonBill ? scanData : null);

            PdaOfflineDispatchScanDB.saveOfflineScanData(mDispatchInfo, offlineWaybillModel);//保存到离线调度任务扫描缓存表

            // Removing and re-adding at the head moves the waybill to the top of the list without
            // duplicating it.
            mShowWaybillList.remove(offlineWaybillModel);
            mShowWaybillList.addFirst(offlineWaybillModel);

            mOfflineScanAdapter.notifyDataSetChanged();
        } else {
            OfflineWaybillModel offlineWaybillModel = new OfflineWaybillModel();

            offlineWaybillModel.setHewbNo(queryBarcode);
            offlineWaybillModel.setWaybillNo(waybillNo);
            offlineWaybillModel.setScanTime(serverTime);//记录扫描时间
            // A waybill seen for the first time starts with a count of 1 and goes to the top of
            // the list.
            offlineWaybillModel.setScanCount(1);
            offlineWaybillModel.setScanData(isSonBill ? scanData : null);
            //保存到离线调度任务扫描缓存表
            PdaOfflineDispatchScanDB.saveOfflineScanData(mDispatchInfo, offlineWaybillModel);

            mShowWaybillList.addFirst(offlineWaybillModel);
            mOfflineScanAdapter.notifyDataSetChanged();

            // Registering the number in the set and map sends the next scan of the same waybill
            // into the update branch above.
            mWaybillNoSet.add(waybillNo);
            mWaybillNoMap.put(waybillNo, offlineWaybillModel);
        }

        // Both branches end by redrawing the counter from the updated list and map.
        pieceUnit();
    }

    private void startTempChange() {
        Intent intent = new Intent(this, OfflineChangeTemperatureActivity.class);
        intent.putExtra("planInfo", mDispatchInfo);
        startActivityForResult(intent, mTemperaturePic);
    }

    //卸车完成扫描操作
    private void submitScanWaybill() {
        // The finish screen opens only when at least one scanned row is present.
        if (mShowWaybillList.size() == 0) {
            ToastUtil.showToast(this, "请扫描子单信息");
            return;
        }

        Intent intent = new Intent(this, OfflineDispatchTaskFinishActivity.class);
        intent.putExtra("planInfo", mDispatchInfo);
        startActivityForResult(intent, mTaskEndScanRequest);
    }

    //撤销扫描运单/子单信息
    private void startRepealScan() {
        Intent intent = new Intent(this, OfflineRepealScanActivity.class);
        intent.putExtra("planInfo", mDispatchInfo);
        startActivityForResult(intent, mRequestRepeal);
    }

    @Override
    public void dialogOnclick(int msg) {
        if (msg == mBackFinish) {
            Intent intent = new Intent(this, MenuFragmentActivity.class);
            // CLEAR_TOP brings back an existing menu activity, clearing the activities above it,
            // instead of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            finish();
        }
    }

    @Override
    public void dialogCancel(int msg) {
        if (msg == mBackFinish) {
            // Cancelling either confirmation dialog restores isScan, which was cleared in onClick.
            isScan = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for every request.
        if (resultCode != RESULT_OK) {
            return;
        }

        // The condition reduces to the repeal request, so only an OK result from the repeal screen
        // rebuilds the list and counter from the cache table.
        if (requestCode != mTemperaturePic && requestCode == mRequestRepeal) {
            recyclerViewData();
        }
    }
}

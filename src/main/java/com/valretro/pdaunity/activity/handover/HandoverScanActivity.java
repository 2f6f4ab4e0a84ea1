/*
 * Runs the unloading scan for one handover document. It first loads that document's waybills from
 * the local database, or downloads them when none are stored, and shows them with sent and scanned
 * piece totals. Each scanned sub-waybill or return barcode is checked for duplicates in memory and
 * in the database, matched to a waybill (from the loaded map or by a server lookup), uploaded,
 * written locally, and the list is reloaded. The base-class flag isScan is set false while a
 * request or dialog is pending and is set true again when it ends. Dialog answers come back
 * through dialogOnclick and dialogCancel as task ids, and finishing uploads completion and then
 * deletes the document's local data.
 */
package com.valretro.pdaunity.activity.handover;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.adapter.PopupWindowRecyclerAdapter;
import com.valretro.pdaunity.activity.menu.MenuFragmentActivity;
import com.valretro.pdaunity.activity.menu.OnItemClickListener;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaHandoverPlanDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.center.HandoverSubWaybillModel;
import com.valretro.pdaunity.model.center.HandoverWaybillModel;
import com.valretro.pdaunity.model.handover.HandoverInfoModel;
import com.valretro.pdaunity.model.handover.HandoverPlanModel;
import com.valretro.pdaunity.model.handover.HandoverScanData;
import com.valretro.pdaunity.model.req.HandoverReq;
import com.valretro.pdaunity.model.req.HandoverScanReq;
import com.valretro.pdaunity.utils.common.BusinessArrayList;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;
import com.valretro.pdaunity.view.CustomDialog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every request and database call is keyed on mHandoverInfo, so the activity closes during setup
 * when the intent has no "handover" extra.
 */
public class HandoverScanActivity extends BaseActivity implements View.OnClickListener {

    private TextView mPreviousTv;


    /**
     * Supplies the list number, site code and site name that go into every request and every local
     * database query.
     */
    private HandoverInfoModel mHandoverInfo;
    /**
     * Holds the waybill numbers already loaded; uploadScanData uses it to decide whether a waybill
     * row must be inserted before its scan row.
     */
    private Set<String> mWaybillNoSet;
    /**
     * Maps a waybill number to its model; onScan uses the lookup to choose between a direct upload
     * and a server lookup.
     */
    private Map<String, HandoverWaybillModel> mWaybillNoMap;
    /**
     * This same instance is handed to the adapter, so it is only cleared and refilled in place,
     * each time followed by notifyDataSetChanged, and never reassigned.
     */
    private LinkedList<HandoverWaybillModel> mShowWaybillList;
    private HandoverUnloadScanAdapter mHandoverUnloadScanAdapter;
    private RecyclerView mScanRecyclerView;
    private TextView mSendScanPieceTv, mScanPieceTv;

    /**
     * mRepealRequest is an activity request code; the other three are dialog task ids compared in
     * dialogOnclick and dialogCancel, so these values must stay distinct.
     */
    private int mRepealRequest = 1001;
    private int mFinishRequest = 1002;
    private int mBackFinishRequest = 1003;
    private int mDownloadHandoverWaybill = 11;
    private PopupWindow mStationPopupWindow;
    private PopupWindowRecyclerAdapter mStationRecyclerAdapter;


    @Override
    protected int contentViewId() {
        return R.layout.activity_handover_scan_layout;
    }

    @Override
    protected void afterView() {
        super.afterView();
        initParams();
        // initParams calls finish() when the extra is missing; returning here keeps initView and
        // checkLocalHistoryData from using a null mHandoverInfo.
        if (isFinishing()) {
            return;
        }
        initView();
        initViewListener();
        checkLocalHistoryData();
    }


    private void initParams() {
        Intent intent = getIntent();
        if (intent.hasExtra("handover")) {
            mHandoverInfo = (HandoverInfoModel) intent.getSerializableExtra("handover");
            mShowWaybillList = new LinkedList<>();
            mWaybillNoMap = new HashMap<>();
            mWaybillNoSet = new HashSet<>();
            // The static list records barcodes uploaded in this session only, so it is emptied
            // whenever a new handover scan starts.
            BusinessArrayList.mHandoverScanSequenceList.clear();
        } else {
            soundToastError("暂无交接单信息");
            finish();
        }
    }

    private void initView() {
        customTitle(0, View.GONE, View.GONE, View.VISIBLE, null, "撤销扫描", "交接单卸车");
        mPreviousTv = findViewById(R.id.activity_handover_scan_layout_previous_tv);
        mScanRecyclerView = findViewById(R.id.activity_handover_scan_layout_recycler_view);
        mSendScanPieceTv = findViewById(R.id.activity_handover_scan_layout_send_scan_piece_tv);
        mScanPieceTv = findViewById(R.id.activity_handover_scan_layout_scan_piece_tv);
        // Must run after initParams, because the adapter is built on mShowWaybillList, which
        // initParams creates.
        initRecyclerView();
        initStationPopuWindow();
        setStationInfo();
    }

    private void initViewListener() {
        mBackIV.setOnClickListener(this);
        mRightTv.setOnClickListener(this);
        findViewById(R.id.activity_handover_scan_layout_query_miss_btn).setOnClickListener(this);
        mPreviousTv.setOnClickListener(this);
        findViewById(R.id.activity_handover_scan_layout_submit_btn).setOnClickListener(this);
    }

    private void initRecyclerView() {
        LinearLayoutManager throwLinearLayout = new LinearLayoutManager(this);
        throwLinearLayout.setOrientation(RecyclerView.VERTICAL);
        mScanRecyclerView.setLayoutManager(throwLinearLayout);
        DividerItemDecoration throwDividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        Drawable throwDivider = getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2);
        throwDividerItemDecoration.setDrawable(throwDivider);
        mScanRecyclerView.addItemDecoration(throwDividerItemDecoration);
        mHandoverUnloadScanAdapter = new HandoverUnloadScanAdapter(mShowWaybillList);
        mScanRecyclerView.setAdapter(mHandoverUnloadScanAdapter);
    }

    private void initStationPopuWindow() {
        View popuWindow = getLayoutInflater().inflate(R.layout.popup_window_layout, null, false);
        RecyclerView popuRecyclerView = popuWindow.findViewById(R.id.popup_window_layout_list_view);
        // The fourth argument makes the popup focusable, so with outside touch enabled, touching
        // outside it or pressing back dismisses it.
        mStationPopupWindow = new PopupWindow(popuWindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mStationPopupWindow.setOutsideTouchable(true);
        mStationPopupWindow.setTouchable(true);
        mStationPopupWindow.setAnimationStyle(R.style.ipopwindow_anim_style);
        LinearLayoutManager popupLinearLayoutManager = new LinearLayoutManager(this);
        popupLinearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        popuRecyclerView.setLayoutManager(popupLinearLayoutManager);
        DividerItemDecoration popuDividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        Drawable popuDivider = getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2);
        popuDividerItemDecoration.setDrawable(popuDivider);
        popuRecyclerView.addItemDecoration(popuDividerItemDecoration);
        mStationRecyclerAdapter = new PopupWindowRecyclerAdapter();
        popuRecyclerView.setAdapter(mStationRecyclerAdapter);
        mStationRecyclerAdapter.setClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position, View view) {
                hideStationPopupWindow();
            }

            @Override
            public void onItemLongClick(int position) {

            }
        });
    }

    private void showStationPopupWindow() {
        if (mStationPopupWindow != null) {
            // Shown at the bottom of the whole window's decor view, full width and sized to its
            // list.
            mStationPopupWindow.update();
            mStationPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

        }
    }

    private void hideStationPopupWindow() {
        if (mStationPopupWindow != null) {
            mStationPopupWindow.dismiss();
        }
    }


    /**
     * 检查本地是否有保存的交接单运单数据
     */
    private void checkLocalHistoryData() {
        // Only the list is cleared; the map and set keep their entries, and waybill numbers loaded
        // again simply overwrite their old entries.
        mShowWaybillList.clear();
        List<HandoverWaybillModel> waybillList = PdaHandoverPlanDB.queryHandoverUnloadWaybill(mHandoverInfo);
        if (waybillList == null || waybillList.size() <= 0) {
            // With nothing stored for this handover, the download fills the database and the view;
            // a failed download instead offers a retry dialog.
            downloadHandoverWaybill();//没有数据则重新下载
        } else {
            mShowWaybillList.addAll(waybillList);
            for (HandoverWaybillModel waybillModel : mShowWaybillList) {//统计已下载的运单信息
                String waybillNo = waybillModel.getWaybillNo();
                mWaybillNoMap.put(waybillNo, waybillModel);
                mWaybillNoSet.add(waybillNo);
            }
            mHandoverUnloadScanAdapter.notifyDataSetChanged();
            // Totals are recomputed from the reloaded rows so they match what the database holds.
            refreshPieceCount();
        }
    }

    /**
     * 下载交接单对应的运单数据
     */
    private void downloadHandoverWaybill() {
        String jsonObject;
        try {
            // Scanning stays blocked until the response is handled or the retry dialog is
            // cancelled.
            isScan = false;
            showProgressDialog(getString(R.string.query_data_title));
            HandoverReq throwJson = new HandoverReq();
            throwJson.setSearchStr(mHandoverInfo.getEwbsListNo());
            throwJson.setCurrentOrgCode(mOrgCode);
            throwJson.setDownloadType("1");
            throwJson.setType("1");
            throwJson.setStatus("22");
            jsonObject = JsonUtils.toJson(throwJson);
        } catch (Exception e) {
            isScan = true;
            hideProgressDialog();
            Log.e(HandoverScanActivity.class.getSimpleName() + "$downloadHandoverWaybill 根据交接单下载运单信息，参数异常：" + ExceptionMessageUtils.errorTrackSpace(e));
            soundToastError("请求数据异常，请核对数据格式");
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryHandoverWaybillInfo, jsonObject, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                // Scanning remains blocked while the retry dialog is open: confirm calls this
                // method again, and cancel sets isScan back to true in dialogCancel.
                isScan = false;
                String throwTitle = String.format("%s,是否重新下载？", e.getErrMsg());
                String throwBack = getString(R.string.confirm);
                String throwFinish = getString(R.string.cancel);
                CustomDialog.showDialogDiyTwoMessage(throwTitle, throwBack, throwFinish, HandoverScanActivity.this, mDownloadHandoverWaybill);
            }

            @Override
            public void onResponse(String response) {
                try {
                    // Cleared before parsing, so a failed or unparsable response leaves an empty
                    // list instead of stale rows.
                    mShowWaybillList.clear();
                    mWaybillNoMap.clear();
                    mWaybillNoSet.clear();
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<HandoverPlanModel> entity = gson.fromJson(response, new TypeToken<ResponseBaseEntity<HandoverPlanModel>>() {
                    }.getType());
                    if (entity.isSuccess()) {
                        HandoverPlanModel result = entity.getResult();
                        if (result != null && result.getWaybillTaskList() != null) {
                            List<HandoverWaybillModel> wayBillList = result.getWaybillTaskList();
                            // Both the waybill rows and the scan rows are stored, so on the next
                            // entry checkLocalHistoryData finds data and skips the download.
                            PdaHandoverPlanDB.insertBatchHandoverPlanWaybill(wayBillList, mHandoverInfo);
                            PdaHandoverPlanDB.insertBatchHandoverScan(wayBillList, mHandoverInfo);
                            mShowWaybillList.addAll(wayBillList);
                            for (HandoverWaybillModel waybillModel : wayBillList) {
                                String waybillNo = waybillModel.getWaybillNo();
                                mWaybillNoMap.put(waybillNo, waybillModel);
                                mWaybillNoSet.add(waybillNo);

                                List<HandoverSubWaybillModel> subWaybillList = waybillModel.getSubWaybillList();
                                // This reset runs after the database inserts, so it affects only
                                // the in-memory models that the list shows, starting them at zero
                                // scanned.
                                if (subWaybillList != null && subWaybillList.size() != 0) {
                                    waybillModel.setScanCount(0);
                                    waybillModel.setSubWaybillList(null);
                                }
                            }
                            refreshPieceCount();
                        }
                    } else {
                        String msg = entity.getMsg();
                        // When the server sends no message, the raw response text is shown
                        // instead.
                        String errMsg = (msg == null || msg.length() == 0) ? response : msg;
                        soundToastError(errMsg);
                    }
                    // Runs on success and on failure alike, so the list cleared above is always
                    // redrawn.
                    mHandoverUnloadScanAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Log.e(String.format("RealUnloadScanActivity  根据任务单号进行数据查询，数据解析失败:%s", e.getMessage()));
                    soundToastError("系统异常，请重试或联系管理员");
                } finally {
                    // The finally block unblocks scanning and closes the progress dialog even if
                    // parsing throws.
                    isScan = true;
                    hideProgressDialog();
                }
            }
        });
    }

    private void refreshPieceCount() {
        // Both totals start at "0/0", so an empty or null list shows zeros; checkBack depends on
        // this exact text.
        mSendScanPieceTv.setText("0/0");
        mScanPieceTv.setText("0/0");
        if (mShowWaybillList != null && mShowWaybillList.size() != 0) {
            int sendScanWaybillCount = 0;
            int sendScanPieceCount = 0;
            int scanWaybillCount = 0;
            int scanPieceCount = 0;
            // Each total reads as waybills/pieces, counting only waybills with a positive value;
            // for example, A with sendScanPiece 3 and scanCount 2 plus B with sendScanPiece 1 and
            // scanCount 0 gives "2/4" and "1/2".
            for (HandoverWaybillModel HandoverWaybillModel : mShowWaybillList) {
                if (HandoverWaybillModel.getSendScanPiece() > 0) {
                    sendScanWaybillCount++;
                    sendScanPieceCount += HandoverWaybillModel.getSendScanPiece();
                }
                if (HandoverWaybillModel.getScanCount() > 0) {
                    scanWaybillCount++;
                    scanPieceCount += HandoverWaybillModel.getScanCount();
                }
            }
            mSendScanPieceTv.setText(String.format("%d/%d", sendScanWaybillCount, sendScanPieceCount));
            mScanPieceTv.setText(String.format("%d/%d", scanWaybillCount, scanPieceCount));
        }
    }

    private void setStationInfo() {
        String siteName = mHandoverInfo.getSiteName();
        if (!TextUtils.isEmpty(siteName)) {
            mPreviousTv.setText(siteName);
        }
    }

    @Override
    protected void onScan(String barcode) {
        super.onScan(barcode);
        // Scanning is blocked for the whole check; every rejection sets it back to true, and the
        // two request paths set it back in their callbacks.
        isScan = false;
        boolean sonBill = RegexTool.isSonBill(barcode, this);
        boolean backBill = RegexTool.isBackBill(barcode, this);
        // Any barcode that is neither a sub-waybill nor a return bill is rejected with an error
        // tone.
        if (sonBill || backBill) {
            String waybillNo = barcode;
            // A sub-waybill barcode is decrypted and its waybill number is extracted; a return
            // bill is used as both the scan number and the waybill number, unchanged.
            if (sonBill) {
                barcode = VerifyBarCodeUtils.getScanNoDecrypt(barcode);
                waybillNo = VerifyBarCodeUtils.getWaybillNo(barcode);
            }
            // From here on, barcode holds the decrypted value, and this is what is checked for
            // duplicates, stored and uploaded.
            if (BusinessArrayList.mHandoverScanSequenceList.contains(barcode)) {
                isScan = true;
                soundToastError("此单已扫描，勿重复扫描");
                return;
            }
            // A stored record with a non-zero scan status counts as already scanned; a record with
            // status 0 is passed on to the upload.
            HandoverScanData waybillScanSource = PdaHandoverPlanDB.queryHandoverExistScan(mHandoverInfo, barcode);
            if (waybillScanSource != null && waybillScanSource.getScanStatus() != 0) {
                isScan = true;
                soundToastError("此子单已扫描，请勿重复扫描");
                return;
            }
            // A waybill not in the loaded list is looked up on the server by its sub number, and
            // the upload then runs with no local record.
            HandoverWaybillModel showWaybillInfo = mWaybillNoMap.get(waybillNo);
            if (showWaybillInfo != null) {
                // Without a stored record, a new one is built for this waybill and handover.
                if (waybillScanSource == null) {
                    waybillScanSource = new HandoverScanData();
                    waybillScanSource.setEwbNo(waybillNo);
                    waybillScanSource.setHandoverNO(mHandoverInfo.getEwbsListNo());
                }
                waybillScanSource.setCreateOrgCode(mOrgCode);
                waybillScanSource.setEwbNo(waybillNo);
                waybillScanSource.setPriorOrgCode(mHandoverInfo.getSiteCode());
                waybillScanSource.setPriorOrgName(mHandoverInfo.getSiteName());
                uploadScanData(showWaybillInfo, barcode, waybillScanSource);
            } else {
                queryWaybillInfo(barcode);
            }
        } else {
            isScan = true;
            soundToastError("请扫描符合规则的子单");
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_back_iv:
                checkBack();
                break;
            case R.id.top_right_tv:
                startRepealScan();
                break;
            case R.id.activity_handover_scan_layout_query_miss_btn:
                startMissScan();
                break;
            case R.id.activity_handover_scan_layout_previous_tv:
                showStationPopupWindow();
                break;
            case R.id.activity_handover_scan_layout_submit_btn:
                // Scanning stays blocked while the confirm dialog is shown: confirm runs
                // uploadFinish, and cancel unblocks scanning in dialogCancel.
                isScan = false;
                CustomDialog.showDialogDiyTwoMessage("卸车扫描完成?", getString(R.string.confirm), getString(R.string.cancel), HandoverScanActivity.this, mFinishRequest);
                break;
            default:
                break;
        }
    }

//======================================= 业务处理逻辑 =============================================================

    @Override
    public void dialogOnclick(int taskId) {
        // The checks are separate ifs, but because the ids are distinct only one of them matches.
        if (taskId == mDownloadHandoverWaybill) {
            downloadHandoverWaybill();
        }
        if (taskId == mFinishRequest) {
            uploadFinish();
        }
        if (taskId == mBackFinishRequest) {
            startMenuActivity();//返回菜单页面
        }
    }

    @Override
    public void dialogCancel(int taskId) {
        // Cancel only unblocks scanning; no request is sent and the local data stays as it is.
        if (taskId == mDownloadHandoverWaybill) {
            isScan = true;
        }
        if (taskId == mFinishRequest) {
            isScan = true;
        }
        if (taskId == mBackFinishRequest) {
            isScan = true;
        }
    }

    /**
     * 检查当前是否有已扫描信息
     */
    private void checkBack() {
        isScan = false;
        // "0/0" in the scanned total means nothing is scanned, so it asks to confirm the exit;
        // otherwise it shows a one-button notice whose button, with the same task id, also returns
        // to the menu, and the local rows are kept for the next entry.
        if (mScanPieceTv.getText().toString().equals("0/0")) {//退出卸车扫描
            CustomDialog.showDialogDiyTwoMessage("退出卸车扫描功能？", "退出", "取消", this, mBackFinishRequest);
        } else {//保存本地，下次可继续
            CustomDialog.showDialogDiyMessage("数据保存在本地，再次进入可继续扫描", getString(R.string.rational_btn), this, mBackFinishRequest);
        }

    }

    private void startMenuActivity() {
        startActivity(new Intent(HandoverScanActivity.this, MenuFragmentActivity.class));
        // Finishing removes this screen, so going back from the menu does not return to it.
        finish();
    }

    private void startRepealScan() {
        Intent intent = new Intent(HandoverScanActivity.this, HandoverRepealScanActivity.class);
        intent.putExtra("handover", mHandoverInfo);
        // Only a RESULT_OK reply under this code makes onActivityResult reload from the database;
        // any other result leaves the view unchanged.
        startActivityForResult(intent, mRepealRequest);
    }

    private void startMissScan() {
        Intent intent = new Intent(HandoverScanActivity.this, HandoverMissScanActivity.class);
        intent.putExtra("handover", mHandoverInfo);
        // Started without a request code, so nothing is reloaded when it returns.
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == mRepealRequest) {
            checkLocalHistoryData();
        }
    }

    /**
     * 上传扫描数据
     *
     * @param waybillInfo      运单信息
     * @param scanNum          子单号或批次号
     * @param handoverScanData 本地扫描记录，可为空
     */
    private void uploadScanData(HandoverWaybillModel waybillInfo, final String scanNum, final HandoverScanData handoverScanData) {
        if (waybillInfo != null) {
            String productType = waybillInfo.getProductTypeCode();
            // The tone plays before the upload; the product code must be numeric text for
            // parseInt, and an empty or null code becomes 0.
            soundToneByProduct(Integer.parseInt(TextUtils.isEmpty(productType) ? "0" : productType));
        }
        String jsonObject;
        try {
            HandoverScanReq throwJson = new HandoverScanReq();
            throwJson.setLastOrgCode(mHandoverInfo.getSiteCode());
            throwJson.setOperateNodeCode(mOrgCode);
            throwJson.setSearchStr(mHandoverInfo.getEwbsListNo());
            throwJson.setType("1");
            throwJson.setSubWaybillNo(scanNum);
            throwJson.setScanEquipmentNo(mMobileSN);
            throwJson.setCurrentOrgCode(mOrgCode);
            throwJson.setCreator(mLoginName);
            throwJson.setModifierBy(mLoginName);
            throwJson.setPhone(mLoginCode);
            jsonObject = JsonUtils.toJson(throwJson);
        } catch (Exception e) {
            isScan = true;
            hideProgressDialog();
            Log.e(HandoverScanActivity.class.getSimpleName() + "$uploadScanData 扫描数据上传：" + ExceptionMessageUtils.errorTrackSpace(e));
            soundToastError("请求数据异常，请核对数据格式");
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadHandoverScanData, jsonObject, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                // On a network failure the scan is not recorded locally, so the same barcode can
                // be scanned again.
                isScan = true;
                soundToastError(e.getErrMsg());
                hideProgressDialog();
            }

            @Override
            public void onResponse(String response) {
                try {
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<String> entity = gson.fromJson(response, new TypeToken<ResponseBaseEntity<String>>() {
                    }.getType());
                    if (entity.isSuccess()) {//如果更新过，不作新增操作

                        // A record already stored with a positive id has its status set to 1;
                        // otherwise the scan is inserted with status 1, after first inserting the
                        // waybill row when its number is not yet loaded.
                        if (handoverScanData != null && handoverScanData.getId() > 0) {
                            PdaHandoverPlanDB.updateHandoverScanDataStatus(mHandoverInfo, scanNum, 1);
                        } else {
                            // waybillInfo is the model used in the insert calls below, so the
                            // scanned number is set on it before they run.
                            waybillInfo.setSubWaybillNo(scanNum);
                            if (!mWaybillNoSet.contains(waybillInfo.getWaybillNo())) {
                                PdaHandoverPlanDB.insertHandoverPlanWaybill(waybillInfo, mHandoverInfo);
                            }
                            PdaHandoverPlanDB.insertHandoverScan(waybillInfo, mHandoverInfo, 1);
                        }
                        //成功后更新扫描本地信息
                        BusinessArrayList.mHandoverScanSequenceList.add(scanNum);
                        // After the barcode is added to the session list above, the list and
                        // totals are rebuilt from the database, so the new scan shows in the
                        // counts.
                        checkLocalHistoryData();
                    } else {
                        String msg = entity.getMsg();
                        String errMsg = (msg == null || msg.length() == 0) ? response : msg;
                        soundToastError(errMsg);
                    }
                } catch (Exception e) {
                    Log.e(String.format("HandoverScanActivity$uploadScanData 扫描数据上传，返回数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                    soundToastError("数据解析异常，请重试");
                } finally {
                    // Scanning is unblocked once the response is handled, whether it succeeded,
                    // failed or could not be parsed.
                    isScan = true;

                    hideProgressDialog();
                }
            }
        });
    }

    /**
     * The three code lists are checked in order and the first match picks the tone; a code in none
     * of them plays the generic success sound.
     */
    public void soundToneByProduct(int productType) {
        if (BusinessArrayList.levelTypeIdsDongCode.contains(productType)) {//冻品
            soundToneByProduct("FREEZE");
        } else if (BusinessArrayList.levelypeIdsCangCode.contains(productType)) {//冷藏
            soundToneByProduct("COLD");
        } else if (BusinessArrayList.levelypeIdsChangCode.contains(productType)) {//常温
            soundToneByProduct("NORMAL");
        } else {
            soundSucceed();
        }
    }

    /**
     * 根据子单获取运单信息,进行上传接口扫描
     */
    private void queryWaybillInfo(final String scanNum) {
        String jsonObject;
        try {
            showProgressDialog(getString(R.string.query_data_title));
            HandoverReq throwJson = new HandoverReq();
            throwJson.setType("1");
            throwJson.setSearchStr(mHandoverInfo.getEwbsListNo());
            throwJson.setCurrentOrgCode(mOrgCode);
            throwJson.setSubWaybillNo(scanNum);
            jsonObject = JsonUtils.toJson(throwJson);
        } catch (Exception e) {
            isScan = true;
            hideProgressDialog();
            Log.e(HandoverScanActivity.class.getSimpleName() + "$queryWaybillInfo 根据子单获取主单信息：" + ExceptionMessageUtils.errorTrackSpace(e));
            soundToastError("请求数据异常，请核对数据格式");
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryWaybillBySubWaybill, jsonObject, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                isScan = true;
                soundToastError(e.getErrMsg());
                hideProgressDialog();
            }

            @Override
            public void onResponse(String response) {
                try {
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<HandoverWaybillModel> entity = gson.fromJson(response,
                            new TypeToken<ResponseBaseEntity<HandoverWaybillModel>>() {
                            }.getType());
                    if (entity.isSuccess()) {
                        HandoverWaybillModel handoverWaybillModel = entity.getResult();
                        if (handoverWaybillModel != null) {
                            // On success, scanning stays blocked until uploadScanData's callback
                            // unblocks it; the null record sends that upload down the insert path.
                            uploadScanData(handoverWaybillModel, scanNum, null);
                        } else {
                            isScan = true;
                            soundToastError("暂无查询到运单信息");
                        }
                    } else {
                        isScan = true;
                        String msg = entity.getMsg();
                        String errMsg = (msg == null || msg.length() == 0) ? response : msg;
                        soundToastError(errMsg);
                    }
                } catch (Exception e) {
                    isScan = true;
                    Log.e(String.format("HandoverActivity$queryEwbsList 调度单信息查询，数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                    soundToastError("数据解析异常，请重试");
                } finally {
                    // The progress dialog closes once this response is handled, even when an
                    // upload has just started from it.
                    hideProgressDialog();
                }
            }
        });

    }

    /**
     * Called only after the confirm dialog; it sends this handover's completion for this site and
     * device.
     */
    private void uploadFinish() {
        String jsonObject;
        try {
            showProgressDialog(getString(R.string.upload_data_title));
            HandoverScanReq throwJson = new HandoverScanReq();
            throwJson.setSearchStr(mHandoverInfo.getEwbsListNo());
            throwJson.setType("1");
            throwJson.setCurrentOrgCode(mOrgCode);
            throwJson.setOperateNodeCode(mOrgCode);
            throwJson.setCreator(mLoginName);
            throwJson.setScanEquipmentNo(mMobileSN);
            throwJson.setModifierBy(mLoginName);
            jsonObject = JsonUtils.toJson(throwJson);
        } catch (Exception e) {
            isScan = true;
            hideProgressDialog();
            Log.e(HandoverScanActivity.class.getSimpleName() + "$uploadFinish 交接单卸车完成数据异常：" + ExceptionMessageUtils.errorTrackSpace(e));
            soundToastError("请求数据异常，请核对数据格式");
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadHandoverFinish, jsonObject, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                isScan = true;
                soundToastError(e.getErrMsg());
                hideProgressDialog();
            }

            @Override
            public void onResponse(String response) {
                try {
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<String> entity = gson.fromJson(response, new TypeToken<ResponseBaseEntity<String>>() {
                    }.getType());
                    // On any other outcome the local data stays, so the user can press submit
                    // again.
                    if (entity.isSuccess()) {
                        //交接单计划删除
                        PdaHandoverPlanDB.deletePdaHandoverPlan(mHandoverInfo);
                        // Together with the plan delete above, this clears all three local tables
                        // for this handover before returning to the menu, so the next entry starts
                        // with a new download.
                        PdaHandoverPlanDB.deleteHandoverPlanWaybill(mHandoverInfo);
                        PdaHandoverPlanDB.deleteHandoverScanData(mHandoverInfo);
                        startMenuActivity();
                    } else {
                        String msg = entity.getMsg();
                        String errMsg = (msg == null || msg.length() == 0) ? response : msg;
                        soundToastError(errMsg);
                    }
                } catch (Exception e) {
                    Log.e(String.format("HandoverScanActivity$uploadFinish 交接单卸车完成，返回数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                    soundToastError("数据解析异常，请重试");
                } finally {
                    // Scanning is unblocked and the progress dialog hidden here, so a failed
                    // completion leaves the screen usable.
                    isScan = true;

                    hideProgressDialog();
                }
            }
        });
    }
}

/*
 * Drives a forklift stock-in screen for one platform and dispatch: it downloads the trays waiting
 * to be stocked in, lets the operator select one by scanning its tray code or a sub-bill inside
 * it, then takes a goods-area scan and uploads the stock-in for that tray. mTrayDetailsList
 * (display order, backing the adapter), mTrayDetailsMap (tray number to the same objects) and
 * mSelectTray form the shared state, which every network callback and dialog answer updates.
 * Confirmations go through CustomDialog with a request code and come back in dialogOnclick or
 * dialogCancel, where the matching branch continues the flow. isScan is cleared before each dialog
 * and set again when the dialog is answered or a request ends.
 */
package com.valretro.pdaunity.activity.trayMove;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.tray.TrayManageWaybillScanActivity;
import com.valretro.pdaunity.activity.tray.TrayMergeScanActivity;
import com.valretro.pdaunity.activity.trayMove.adapter.TrayMoveTrayDetailsAdapter;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.enums.TrayStateEnum;
import com.valretro.pdaunity.model.menu.TrayOperatesEnum;
import com.valretro.pdaunity.model.req.QueryTrayInfoReq;
import com.valretro.pdaunity.model.req.TaskTrayMoveReq;
import com.valretro.pdaunity.model.req.TrayMoveUploadReq;
import com.valretro.pdaunity.model.tray.TaskTrayMove;
import com.valretro.pdaunity.model.tray.TaskTrayMoveDetails;
import com.valretro.pdaunity.model.tray.TrayInfoModel;
import com.valretro.pdaunity.utils.common.BusinessArrayList;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.BusinessType;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.common.SystemClockUtils;
import com.valretro.pdaunity.utils.sort.TrayMoveComparator;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;
import com.valretro.pdaunity.view.CustomDialog;
import com.valretro.pdaunity.view.listener.ViewClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 根据表号获取入库托盘详情
 */
public class TrayMoveStockInDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes given to CustomDialog and handed back to the dialog callbacks to pick the
     * branch; mChooseMoveTypeReq is also the startActivityForResult code for the merge screen.
     */
    private final int mDownloadDispatchWaybill = 10001;
    private final int mResetTray = 10002;
    private final int mNoGoodsArea = 10003;
    private final int mBackFinishReq = 10004;
    private final int mChooseMoveTypeReq = 10005;
    private final int mTrayManagerReq = 10006;

    /**
     * Task passed in under the "trayTask" extra; its platform and dispatch numbers scope the
     * download request and the title.
     */
    private TaskTrayMove mTaskMoveTray;

    private TextView mTrayNumTv;//托盘数量
    private TextView mWaybillNumTv;//运单数量
    private RecyclerView mTrayRecyclerView;
    private TrayMoveTrayDetailsAdapter mTrayDetailsAdapter;
    /**
     * Same list instance the adapter draws from, so every change here needs notifyDataSetChanged;
     * sortTag reorders it and the selected tray is moved to index 0.
     */
    private List<TaskTrayMoveDetails> mTrayDetailsList;
    private TaskTrayMoveDetails mSelectTray;//当前选中的托盘
    /**
     * Holds the same objects as mTrayDetailsList, keyed by tray number, and answers whether a
     * scanned tray belongs to this task; if two trays share a number, the later one in the
     * response wins here.
     */
    private Map<String, TaskTrayMoveDetails> mTrayDetailsMap;


    @Override
    protected int contentViewId() {
        // Reuses the stock-out details layout, whose view IDs initView and initViewListener look
        // up.
        return R.layout.activity_tray_move_stock_out_details;
    }

    @Override
    protected void afterView() {
        // Order matters: initParam creates the list and map before initView hands the list to the
        // adapter, and the download needs the adapter and count views already bound.
        super.afterView();
        initParam();
        initView();
        initViewListener();
        downloadTrayDetails();
    }

    private void initParam() {
        Intent intent = getIntent();
        if (intent.hasExtra("trayTask")) {
            // Without this extra, or with a null value, mTaskMoveTray stays null and finish() is
            // requested below.
            mTaskMoveTray = (TaskTrayMove) intent.getSerializableExtra("trayTask");
        }
        if (mTaskMoveTray == null) {
            backFinish();
        }
        // Created here so the adapter built in initView and all later code share this one list and
        // map.
        mTrayDetailsList = new ArrayList<>();
        mTrayDetailsMap = new HashMap<>();
    }

    private void initView() {
        customTitle(View.VISIBLE, View.GONE, View.GONE
                , View.GONE, null, null
                , String.format("%s号月台入库扫描", mTaskMoveTray.getPlatformNo()));
        mTrayNumTv = findViewById(R.id.activity_tray_move_stock_out_details_tray_num_tv);
        mWaybillNumTv = findViewById(R.id.activity_tray_move_stock_out_details_waybill_num_tv);

        mTrayRecyclerView = findViewById(R.id.activity_tray_move_stock_out_details_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mTrayRecyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        decoration.setDrawable(getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        mTrayRecyclerView.addItemDecoration(decoration);

        // The adapter reads mTrayDetailsList directly; tapping a row opens the waybill list of
        // that tray, without changing the selection.
        mTrayDetailsAdapter = new TrayMoveTrayDetailsAdapter(mTrayDetailsList, new ViewClickListener() {
            @Override
            public void onClickListener(int position) {
                //显示托盘详情
                TaskTrayMoveDetails details = mTrayDetailsAdapter.getItem(position);
                Intent intent = new Intent(TrayMoveStockInDetailsActivity.this, TrayWaybillDetailsActivity.class);
                intent.putExtra("trayNo", details.getTrayNo());
                startActivity(intent);
            }
        }, BusinessType.REAL_UNLOAD_SCAN);
        mTrayRecyclerView.setAdapter(mTrayDetailsAdapter);
    }

    private void initViewListener() {
        mBackIV.setOnClickListener(this);
        findViewById(R.id.activity_tray_move_stock_out_details_refresh_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back icon and the refresh button are registered with this listener.
        switch (v.getId()) {
            case R.id.top_back_iv: {
                checkBackFinish();
                break;
            }
            case R.id.activity_tray_move_stock_out_details_refresh_btn: {
                downloadTrayDetails();
                break;
            }
        }
    }

    private void checkBackFinish() {
        // Exit is confirmed only while a tray is selected and not yet uploaded; confirming lands
        // in dialogOnclick with mBackFinishReq.
        if (mSelectTray == null) {
            backFinish();
        } else {
            isScan = false;
            CustomDialog.showDialogDiyTwoMessage("托盘入库未完成，是否退出？", getString(R.string.confirm), getString(R.string.cancel), TrayMoveStockInDetailsActivity.this, mBackFinishReq);
        }
    }

    private void backFinish() {
        finish();
    }

    @Override
    protected void onScan(String scanCode) {
        Log.i(String.format("扫描数据：%s", scanCode));
        // A scan is sorted into a tray code, a sub-bill number or, failing both, a goods-area
        // code.
        boolean tray = RegexTool.isTray(scanCode);
        boolean sonbill = RegexTool.isSonBill(scanCode, this);

        // With no tray selected, only tray codes and sub-bills are accepted, so the goods-area
        // branch below always runs with mSelectTray non-null.
        if (mSelectTray == null && !tray && !sonbill) {
            soundToastError("请扫描正确的托盘码或子单号");
            return;
        }

        if (tray) {
            String trayCode = RegexTool.trayNo(scanCode);
            // A tray outside this task is queried on the server, where it may still be offered for
            // a move-in or merge with the selected tray.
            TaskTrayMoveDetails details = mTrayDetailsMap.get(trayCode);
            if (details == null) {
                //不是当前可操作托盘，再次查询托盘信息
                queryTrayInfo(trayCode, true);
            } else {
                selectTrayState(trayCode);
            }
        } else if (sonbill) {
            //获取子单号
            String singleNo = VerifyBarCodeUtils.getScanNoDecrypt(scanCode);
            // The scanned sub-bill is decoded first and queried as a hewbNo to find the tray
            // holding it.
            queryTrayInfo(singleNo, false);
        } else {
            //验证库区码
            boolean goodsArea = RegexTool.isGoodsArea(scanCode);
            if (!goodsArea) {
                soundToastError("请扫描正确的货区码");
                return;
            }
            // Entries used below: index 0 temperature code, 1 temperature name, 2 area name, 3
            // area code.
            String[] goodsAreaArr = RegexTool.goodsArea(scanCode);
            if (goodsAreaArr == null) {
                soundToastError("请扫描正确的货区码");
                return;
            }
            //比较温层：层-层，冻-冻
            String temperatureCode = goodsAreaArr[0];
            String temperatureName = goodsAreaArr[1];
            String selectTempCode = mSelectTray.getTemperatureRangeCode();
            String selectTempName = mSelectTray.getTemperatureRangeName();

            // Counts as a mismatch only when the codes differ and the scanned name also does not
            // contain the selected tray's name; then the one pair let through is scanned code
            // levelypeIdsCang[0] against selected code levelypeIdsChang[0].
            if (!temperatureCode.equals(selectTempCode)
                    && !temperatureName.contains(selectTempName)) {
                //说明不同
                if (!(temperatureCode.equals(BusinessArrayList.levelypeIdsCang.get(0)) && selectTempCode.equals(BusinessArrayList.levelypeIdsChang.get(0)))) {
                    //判断层-常，因为常是层  扫描到层是可以的
                    soundToastError("温层不一致无法入库");
                    return;
                }
            }

            // Scanning stays off until the upload callback or the area dialog answer sets it
            // again.
            isScan = false;
            String numberName = goodsAreaArr[2];
            String numberCode = goodsAreaArr[3];

            // The scanned area is stored on the tray in both branches, since uploadInMoveTray
            // sends the scan area, not the assigned one; a different area name first needs
            // confirmation via mNoGoodsArea.
            if (!numberName.equals(mSelectTray.getRealNumberName())) {
                //库区不同
                mSelectTray.setScanNumberName(numberName);
                mSelectTray.setScanNumberCode(numberCode);

                CustomDialog.showDialogDiyTwoMessage(String.format("扫描库区:%s 跟系统分配库区:%s有差异,是否继续操作？", goodsAreaArr[2], mSelectTray.getRealNumberName()), getString(R.string.confirm), getString(R.string.cancel), TrayMoveStockInDetailsActivity.this, mNoGoodsArea, mSelectTray);
            } else {
                //库区相同，直接上传
                mSelectTray.setScanNumberName(numberName);
                mSelectTray.setScanNumberCode(numberCode);

                uploadInMoveTray(mSelectTray);

            }
        }
    }


    /**
     * 下载入库配载任务列表
     */
    private void downloadTrayDetails() {
        String reqStr;
        try {
            showProgressDialog(getString(R.string.query_data_title));
            TaskTrayMoveReq req = new TaskTrayMoveReq();
            req.setCurrentOrgCode(mOrgCode);
            req.setForkliftMan(mLoginCode);
            req.setBalconyNo(mTaskMoveTray.getPlatformNo());
            req.setDispatchNo(mTaskMoveTray.getDispatchNo());
            reqStr = JsonUtils.toJson(req);

            // State is cleared before the request, so after a failure the screen shows zero trays,
            // no selection and zero counts until a retry succeeds.
            mTrayDetailsList.clear();
            mSelectTray = null;
            mTrayDetailsAdapter.notifyDataSetChanged();
            mTrayDetailsMap.clear();
            countPiece();
        } catch (Exception e) {
            isScan = true;
            hideProgressDialog();
            soundToastError("系统异常，请重试或联系管理员");
            Log.e(String.format("TrayMoveStockInDetailsActivity 获取入库托盘任务列表:%s", e.toString()));
            return;
        }

        // A failed request offers a retry: confirm calls this method again, cancel only turns
        // scanning back on.
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryInMoveTray, reqStr, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                hideProgressDialog();
                CustomDialog.showDialogDiyTwoMessage(String.format("%s,是否重新下载？", e.getErrMsg()), getString(R.string.confirm), getString(R.string.cancel), TrayMoveStockInDetailsActivity.this, mDownloadDispatchWaybill);
            }

            @Override
            public void onResponse(String value) {
                try {
                    hideProgressDialog();
                    // The date format lets Gson parse date fields sent as "yyyy-MM-dd HH:mm".
                    ResponseBaseEntity<List<TaskTrayMoveDetails>> baseEntity = new GsonBuilder()
                            .setDateFormat("yyyy-MM-dd HH:mm")
                            .create().fromJson(value, new TypeToken<ResponseBaseEntity<List<TaskTrayMoveDetails>>>() {
                            }.getType());
                    if (!baseEntity.isSuccess()) {
                        String msg = baseEntity.getMsg();
                        // An empty server message falls back to showing the raw response text.
                        if (msg == null || msg.length() == 0) {
                            msg = value;
                        }
                        soundToastError(msg);
                    } else {
                        List<TaskTrayMoveDetails> list = baseEntity.getResult();
                        mTrayDetailsList.addAll(list);
                        if (mTrayDetailsList.size() > 0) {
                            // Rebuilds the lookup map from the fresh list, which was emptied
                            // before the request.
                            for (TaskTrayMoveDetails details : mTrayDetailsList) {
                                mTrayDetailsMap.put(details.getTrayNo(), details);
                            }
                        }
                        sortTag();
                        countPiece();
                    }
                } catch (Exception e) {
                    Log.e(String.format("TrayMoveStockInDetailsActivity 获取入库托盘任务列表，数据解析失败:%s", e.getMessage()));
                    soundToastError("系统异常，请重试或联系管理员");
                } finally {
                    // Runs on success, rejection or parse error alike, so scanning resumes and the
                    // list redraws in every case.
                    isScan = true;
                    mTrayDetailsAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Orders the list in four groups: trays whose tag passes isTagLabel first, then temperature
     * code levelTypeIdsDong[0], then levelypeIdsCang[0], then all others; tag trays go first
     * whatever their temperature.
     */
    private void sortTag() {
        if (mTrayDetailsList == null || mTrayDetailsList.isEmpty()) {
            return;
        }
        List<TaskTrayMoveDetails> dongTrays = new ArrayList<>();
        List<TaskTrayMoveDetails> changTrays = new ArrayList<>();
        List<TaskTrayMoveDetails> otherTrays = new ArrayList<>();
        List<TaskTrayMoveDetails> tagTrays = new ArrayList<>();
        for (TaskTrayMoveDetails details : mTrayDetailsList) {
            String tag = details.getTag();
            if (RegexTool.isTagLabel(tag)) {
                tagTrays.add(details);
            } else {
                String code = details.getTemperatureRangeCode();
                if (BusinessArrayList.levelTypeIdsDong.get(0).equals(code)) {
                    dongTrays.add(details);
                } else if (BusinessArrayList.levelypeIdsCang.get(0).equals(code)) {
                    changTrays.add(details);
                } else {
                    otherTrays.add(details);
                }
            }
        }

        mTrayDetailsList.clear();

        // Each group is sorted on its own with TrayMoveComparator, so the comparator never moves a
        // tray across groups.
        Collections.sort(tagTrays, new TrayMoveComparator());
        Collections.sort(dongTrays, new TrayMoveComparator());
        Collections.sort(changTrays, new TrayMoveComparator());
        Collections.sort(otherTrays, new TrayMoveComparator());

        mTrayDetailsList.addAll(tagTrays);
        mTrayDetailsList.addAll(dongTrays);
        mTrayDetailsList.addAll(changTrays);
        mTrayDetailsList.addAll(otherTrays);
    }

    /**
     * 统计托盘、托内件数数量
     */
    private void countPiece() {
        // Tray count is the list size; the second figure sums each tray's piece string, e.g. "3",
        // "" and "5" give 8, with null or empty counted as 0 and a non-numeric value throwing
        // NumberFormatException to the caller.
        mTrayNumTv.setText(String.valueOf(mTrayDetailsList.size()));
        int countPiece = 0;
        for (TaskTrayMoveDetails details : mTrayDetailsList) {
            String piece = details.getPiece();
            if (TextUtils.isEmpty(piece)) {
                piece = "0";
            }
            countPiece += Integer.parseInt(piece);
        }

        mWaybillNumTv.setText(String.valueOf(countPiece));
    }

    /**
     * 重制选择状态
     */
    private void resetSelectState() {
        // Clears every row's highlight and restores the group order; callers then put the newly
        // selected tray at the top.
        for (TaskTrayMoveDetails details : mTrayDetailsList) {
            details.setSelect(false);
        }
        //排序
        sortTag();
    }

    @Override
    public void dialogOnclick(int requestCode) {
        // Confirm on the download retry dialog downloads again; confirm on the exit dialog closes
        // the screen.
        if (requestCode == mDownloadDispatchWaybill) {
            downloadTrayDetails();
        } else if (requestCode == mBackFinishReq) {
            backFinish();
        }
    }

    @Override
    public void dialogCancel(int requestCode) {
        // Cancelling either dialog only re-enables scanning and keeps the current list and
        // selection.
        if (requestCode == mDownloadDispatchWaybill) {
            isScan = true;
        } else if (requestCode == mBackFinishReq) {
            isScan = true;
        }
    }

    @Override
    public void dialogOnclick(int requestCode, Object obj) {
        // Confirmed switch to another task tray: obj is the tray number chosen in selectTrayState,
        // and the previous selection is dropped without uploading.
        if (requestCode == mResetTray) {
            resetSelectState();
            String trayNo = (String) obj;
            mSelectTray = mTrayDetailsMap.get(trayNo);
            if (mSelectTray != null) {
                // Removing and re-inserting after sortTag places the selected tray at index 0 of
                // the list.
                mTrayDetailsList.remove(mSelectTray);
                mTrayDetailsList.add(0, mSelectTray);
                mSelectTray.setSelect(true);
                // Stamps the selection with server time; uploadInMoveTray sends this value as
                // scanTrayTime.
                mSelectTray.setScanTrayTime(SystemClockUtils.getInstance().getServerTime());
            }
            isScan = true;
            mTrayDetailsAdapter.notifyDataSetChanged();
        } else if (requestCode == mNoGoodsArea) {
            //跨库区
            uploadInMoveTray((TaskTrayMoveDetails) obj);

        } else if (requestCode == mChooseMoveTypeReq) {
            // Confirm button (tray_move_in_title) means stock in: the scanned non-task tray
            // supplies the real area, which goes into the upload as the scanned area.
            TrayInfoModel trayInfoModel = (TrayInfoModel) obj;
            int state = trayInfoModel.getState();
            // UNUSED and DISABLE states are refused, so for a tray trayInfo found UNUSED only the
            // other button, the merge, goes on.
            if (state == TrayStateEnum.UNUSED.getValue()
                    || state == TrayStateEnum.DISABLE.getValue()) {
                soundToastError("此托盘暂未入库，不可做入库操作");
                isScan = true;
                return;
            } else {
                String numberName = trayInfoModel.getRealNumberName();
                String numberCode = trayInfoModel.getRealNumberCode();
                // Same rule as a goods-area scan: a matching area name uploads at once, a
                // different one asks first via mNoGoodsArea.
                boolean equals = numberName.equals(mSelectTray.getRealNumberName());
                if (equals) {
                    mSelectTray.setScanNumberName(numberName);
                    mSelectTray.setScanNumberCode(numberCode);
                    uploadInMoveTray(mSelectTray);

                } else {
                    mSelectTray.setScanNumberName(numberName);
                    mSelectTray.setScanNumberCode(numberCode);
                    CustomDialog.showDialogDiyTwoMessage(String.format("扫描库区:%s 跟系统分配库区:%s有差异,是否继续操作？", numberName, mSelectTray.getRealNumberName()), getString(R.string.confirm), getString(R.string.cancel), TrayMoveStockInDetailsActivity.this, mNoGoodsArea, mSelectTray);

                }
            }
        } else if (requestCode == mTrayManagerReq) {
            // Confirm on the "sub-bill not in tray" prompt opens tray management for the selected
            // tray, whose number is obj.
            String trayNo = (String) obj;
            isScan = true;
            startTrayManager(trayNo);
        }
    }

    @Override
    public void dialogCancel(int requestCode, Object obj) {
        if (requestCode == mResetTray) {
            isScan = true;
        } else if (requestCode == mNoGoodsArea) {
            isScan = true;
        } else if (requestCode == mChooseMoveTypeReq) {
            //去合托
            isScan = true;
            // Cancel button (tray_merge_title) opens the merge screen with the selected tray as
            // source and the scanned tray as target.
            TrayInfoModel trayInfoModel = (TrayInfoModel) obj;
            Intent intent = new Intent(TrayMoveStockInDetailsActivity.this, TrayMergeScanActivity.class);
            intent.putExtra("source", mSelectTray.getTrayNo());
            if (trayInfoModel != null) {
                intent.putExtra("target", trayInfoModel.getTrayNo());
            }
            // A RESULT_OK from the merge screen makes onActivityResult download the list again.
            startActivityForResult(intent, mChooseMoveTypeReq);
        } else if (requestCode == mTrayManagerReq) {
            isScan = true;
        }
    }

    /**
     * 开启托盘管理功能
     */
    private void startTrayManager(String singleNo) {
        // The number passed in is always a tray number here, sent under the "trayNo" extra.
        Intent intent = new Intent(this, TrayManageWaybillScanActivity.class);
        intent.putExtra("trayNo", singleNo);
        startActivity(intent);
    }

    /**
     * 托盘入库上传
     */
    private void uploadInMoveTray(TaskTrayMoveDetails selectTray) {
        // Sends the operator, device and organisation, the tray's next organisation, the scanned
        // area and the selection time.
        String reqStr;
        try {
            showProgressDialog(getString(R.string.upload_data_title));
            TrayMoveUploadReq req = new TrayMoveUploadReq();
            req.setCurrentOrgCode(mOrgCode);
            req.setCurrentOrgName(mOrgName);
            req.setScanEquipmentNo(mMobileSN);
            req.setScanOperatorName(mLoginName);
            req.setScanOperatorNo(mLoginCode);
            req.setNextOrgName(selectTray.getNextOrgName());
            req.setNextOrgCode(selectTray.getNextOrgCode());
            req.setNumberName(selectTray.getScanNumberName());
            req.setNumberCode(selectTray.getScanNumberCode());
            req.setScanTrayTime(selectTray.getScanTrayTime());
            List<String> trayList = new ArrayList<>();
            // The tray list holds just one tray number, taken from mSelectTray.
            trayList.add(mSelectTray.getTrayNo());
            req.setTrayNoList(trayList);
            reqStr = JsonUtils.toJson(req);
        } catch (Exception e) {
            isScan = true;
            hideProgressDialog();
            soundToastError("系统异常，请重试或联系管理员");
            Log.e(String.format("TrayMoveStockInDetailsActivity 托盘信息上传:%s", e.toString()));
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadInMoveTray, reqStr, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                hideProgressDialog();
                soundToastError(e.getErrMsg());
                isScan = true;
            }

            @Override
            public void onResponse(String value) {
                try {
                    hideProgressDialog();
                    ResponseBaseEntity<String> baseEntity = new GsonBuilder()
                            .setDateFormat("yyyy-MM-dd HH:mm")
                            .create().fromJson(value, new TypeToken<ResponseBaseEntity<String>>() {
                            }.getType());
                    if (!baseEntity.isSuccess()) {
                        String msg = baseEntity.getMsg();
                        if (msg == null || msg.length() == 0) {
                            msg = value;
                        }
                        soundToastError(msg);
                    } else {
                        // On success the tray leaves both the list and the map, the selection is
                        // cleared and counts are redone, so the next scan must select a tray
                        // again.
                        mTrayDetailsList.remove(mSelectTray);

                        mTrayDetailsMap.remove(mSelectTray.getTrayNo());
                        mSelectTray = null;
                        mTrayDetailsAdapter.notifyDataSetChanged();
                        countPiece();
                        soundToastSucceed("入库成功");
                    }
                } catch (Exception e) {
                    Log.e(String.format("TrayMoveStockInDetailsActivity 托盘信息上传，数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                    soundToastError("系统异常，请重试或联系管理员");
                } finally {
                    isScan = true;
                }
            }
        });
    }


    /**
     * 扫描托盘号或子单号，查询托盘信息
     */
    private void queryTrayInfo(String scanNo, boolean isTrayNo) {

        String reqStr;
        try {
            showProgressDialog(getString(R.string.query_data_title));
            QueryTrayInfoReq req = new QueryTrayInfoReq();
            // A tray scan queries by tray number, a sub-bill scan by hewbNo; only one of the two
            // is set.
            if (isTrayNo) {
                req.setTrayNo(scanNo);
            } else {
                req.setHewbNo(scanNo);
            }
            req.setOrgCode(mOrgCode);
            // The query asks the server to skip working out the next organisation.
            req.setOperates(TrayOperatesEnum.NOT_CALCULATE_NEXT_ORG.getValue());
            reqStr = JsonUtils.toJson(req);
        } catch (Exception e) {
            Log.e(String.format("TrayMoveStockInDetailsActivity 查询托盘信息:%s", ExceptionMessageUtils.errorTrackSpace(e)));
            soundToastError("系统异常，请联系管理员");
            isScan = true;
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryTrayHewbListInfo, reqStr, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                isScan = true;
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String value) {
                try {
                    ResponseBaseEntity<TrayInfoModel> baseEntity = new GsonBuilder()
                            .setDateFormat("yyyy-MM-dd HH:mm")
                            .create().fromJson(value, new TypeToken<ResponseBaseEntity<TrayInfoModel>>() {
                            }.getType());

                    if (!baseEntity.isSuccess()) {
                        String msg = baseEntity.getMsg();
                        if (msg == null || msg.length() == 0) {
                            msg = value;
                        }
                        soundToastError(msg);
                    } else {
                        soundSucceed();
                        TrayInfoModel trayInfoModel = baseEntity.getResult();
                        // A null result gets an error for a tray scan, or for a sub-bill with
                        // nothing selected; with a tray selected, the operator is asked instead
                        // whether to manage the sub-bills of that tray.
                        if (trayInfoModel == null) {
                            //未查询到托盘信息

                            if (isTrayNo) {
                                soundToastError(String.format("暂无查询到%s托盘信息", scanNo));
                            } else {
                                if (mSelectTray == null) {
                                    soundToastError(String.format("暂无查询到%s子单所在托盘信息", scanNo));
                                } else {
                                    String cancel = getString(R.string.confirm);
                                    String succeed = getString(R.string.cancel);
                                    isScan = false;
                                    CustomDialog.showDialogDiyTwoMessage("当前子单不在托盘内\n是否进行托内子单管理", cancel, succeed, TrayMoveStockInDetailsActivity.this, mTrayManagerReq, mSelectTray.getTrayNo());
                                }

                            }
                        } else {
                            // A found tray goes through the same checks as a tray scan, in
                            // trayInfo.
                            trayInfo(trayInfoModel, scanNo);
                        }
                    }
                } catch (Exception e) {
                    Log.e(String.format("TrayMoveStockInDetailsActivity 查询托盘信息，数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                    soundToastError("系统异常，请重试或联系管理员");
                } finally {
                    // isScan is left as it is: onScan does not pause scanning for the query, and
                    // a dialog opened above keeps it off until the dialog is answered.
                    hideProgressDialog();
                }
            }
        });
    }

    /**
     * 托盘查询结果
     */
    private void trayInfo(TrayInfoModel trayInfoModel, String data) {

        //非托盘
        if (trayInfoModel == null || TextUtils.isEmpty(trayInfoModel.getTrayNo())) {
            //未查询到
            soundToastError(String.format("暂无查询到%s子单对应的托盘信息", data));
            return;
        }

        // A tray number from a sub-bill lookup may name a task tray, which is then selected as if
        // its code had been scanned.
        String trayNo = trayInfoModel.getTrayNo();
        // Trays in this task take the normal selection path; others are only useful as move-in or
        // merge targets for the selected tray.
        if (mTrayDetailsMap.containsKey(trayNo)) {
            selectTrayState(trayNo);
            return;
        } else {
            if (mSelectTray == null) {
                //没有选中的托盘
                soundToastError(String.format("暂无%s托盘入库任务", trayNo));
            } else {
                int state = trayInfoModel.getState();
                // An IN_USE tray must match the selected tray's next organisation and temperature
                // code before the move-in/merge choice is offered; an UNUSED tray gets the choice
                // without these checks.
                if (state == TrayStateEnum.IN_USE.getValue()) {
                    //托盘暂用情况下
                    if (!mSelectTray.getNextOrgCode().equals(trayInfoModel.getNextOrgCode())) {
                        soundToastError("流向不同");
                    } else if (!mSelectTray.getTemperatureRangeCode().equals(trayInfoModel.getTemperatureRangeCode())) {
                        soundToastError("温层不同");
                    } else {
                        isScan = false;
                        CustomDialog.showDialogDiyTwoMessage("温馨提示", getString(R.string.tray_move_in_title), getString(R.string.tray_merge_title), TrayMoveStockInDetailsActivity.this, mChooseMoveTypeReq, trayInfoModel);
                    }
                } else if (state == TrayStateEnum.UNUSED.getValue()) {
                    //未使用
                    isScan = false;
                    CustomDialog.showDialogDiyTwoMessage("温馨提示", getString(R.string.tray_move_in_title), getString(R.string.tray_merge_title), TrayMoveStockInDetailsActivity.this, mChooseMoveTypeReq, trayInfoModel);
                } else {
                    //不是暂用和未用的
                    soundToastError(String.format("%s托盘为不可用状态", trayNo));
                }
            }
        }
    }

    /**
     * 选中托盘显示
     */
    private void selectTrayState(String trayNo) {
        // Plays the success sound before any branch, also when the same tray is scanned again,
        // which changes nothing else.
        soundSucceed();
        if (mSelectTray != null) {
            // A different tray while one is selected needs confirmation; the switch then runs in
            // dialogOnclick under mResetTray.
            if (!trayNo.equals(mSelectTray.getTrayNo())) {
                isScan = false;
                CustomDialog.showDialogDiyTwoMessage(String.format("现有%s托盘已扫描，是否切换到%s托盘", mSelectTray.getTrayNo(), trayNo)
                        , getString(R.string.confirm)
                        , getString(R.string.cancel)
                        , TrayMoveStockInDetailsActivity.this
                        , mResetTray
                        , trayNo);
                return;
            }
        }

        //直接扫描托盘
        if (mSelectTray == null) {
            // With nothing selected the scanned tray is selected at once, using the same steps as
            // a confirmed switch.
            resetSelectState();
            mSelectTray = mTrayDetailsMap.get(trayNo);
            if (mSelectTray != null) {
                mTrayDetailsList.remove(mSelectTray);
                mTrayDetailsList.add(0, mSelectTray);
                mSelectTray.setSelect(true);
                mSelectTray.setScanTrayTime(SystemClockUtils.getInstance().getServerTime());
            }
            mTrayDetailsAdapter.notifyDataSetChanged();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return triggers a reload; other results keep the list and selection
        // unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }

        // After a merge the task's trays may have changed, so the list is downloaded again, which
        // also clears the selection.
        if (requestCode == mChooseMoveTypeReq) {
            //下载托盘详情
            downloadTrayDetails();
        }
    }

}

/*
 * Runs the handheld screen for tray transfer tasks, with an inbound and an outbound mode, and
 * turns each inbound scan into selecting a tray, querying the server or uploading an arrival. A
 * scan enters at onScan and goes to trayMoveInScan. Trays already in the task list are selected
 * locally through selectInTrayState; other trays and sub-bill numbers go to the server through
 * queryMoveInTrayInfo and then to moveInStorageTrayInfo. Choices are made in two-button dialogs
 * whose tag comes back to dialogOnclick or dialogCancel. uploadInMoveTray is the final step: it
 * removes the tray from the list, the map and its dispatch group, then recounts. The isScan flag,
 * mSelectTray and the list and map are shared across all of these steps, and each path sets isScan
 * back to true when it finishes.
 */
package com.valretro.pdaunity.activity.trayMove;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.tray.TrayManageWaybillScanActivity;
import com.valretro.pdaunity.activity.tray.TrayMergeScanActivity;
import com.valretro.pdaunity.activity.trayMove.adapter.TrayMoveTaskListAdapter;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.enums.TrayMoveTypeEnum;
import com.valretro.pdaunity.model.enums.TrayStateEnum;
import com.valretro.pdaunity.model.menu.TrayOperatesEnum;
import com.valretro.pdaunity.model.req.QueryTrayInfoReq;
import com.valretro.pdaunity.model.req.TrayMoveUploadReq;
import com.valretro.pdaunity.model.tray.TaskTrayDetails;
import com.valretro.pdaunity.model.tray.TaskTrayMoveDetails;
import com.valretro.pdaunity.model.tray.TrayInfoModel;
import com.valretro.pdaunity.utils.common.BusinessArrayList;
import com.valretro.pdaunity.utils.common.BusinessException;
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

public class TrayMoveTaskListActivity extends BaseActivity implements View.OnClickListener {

    //托盘调拨任务列表
    private List<TaskTrayMoveDetails> mTaskTrayDetailsList;
    /**
     * Inbound tray currently chosen, kept at index 0 of the list; null means none is chosen, and a
     * goods-area scan is then not accepted.
     */
    private TaskTrayMoveDetails mSelectTray;
    /**
     * Tray number to task entry; a tray scan counts as part of the task list only if its number is
     * a key here.
     */
    private Map<String, TaskTrayMoveDetails> mTrayDetailsMap;
    /**
     * Dispatch number to task group; after a successful upload the tray is also removed from its
     * group's items.
     */
    private Map<String, TaskTrayDetails> mDispatcherTrayList;

    //入库
    private Button mInBtn;
    //出库
    private Button mOutBtn;

    /**
     * Column label whose unit switches between minutes (inbound) and hours (outbound).
     */
    private TextView mDurationTitleTv;
    private TextView mTrayNumTv;
    private TextView mTrayPieceNumTv;

    //任务列表
    private RecyclerView mTrayListRecyclerView;
    private TrayMoveTaskListAdapter mTrayMoveTaskListAdapter;

    /**
     * Starts in inbound mode, which matches the title that initView sets.
     */
    private int mTrayMoveType = TrayMoveTypeEnum.TRAY_MOVE_IN.getValue();

    /**
     * Dialog tag: the user is asked to switch the selection to another scanned task tray; the tray
     * number is passed as data.
     */
    private final int mResetInStorageTray = 10002;
    /**
     * Dialog tag: a sub-bill is not on any tray, and tray waybill management for the selected tray
     * is offered.
     */
    private final int mTrayManagerReq = 10003;
    /**
     * Dialog tag: move the scanned tray in, or merge it; also the request code used when the merge
     * screen is opened.
     */
    private final int mInChooseMoveTypeReq = 10004;
    /**
     * Dialog tag: the scanned storage area differs from the assigned one, and the tray to upload
     * is passed as data.
     */
    private final int mNoGoodsArea = 10005;

    @Override
    protected int contentViewId() {
        return R.layout.activity_tray_move_task_list;
    }

    @Override
    protected void afterView() {
        super.afterView();
        // Collections are created before initView, because the adapter is built on
        // mTaskTrayDetailsList there.
        initParam();
        initView();
        initViewListener();
    }

    private void initParam() {
        mTaskTrayDetailsList = new ArrayList<>();
        mTrayDetailsMap = new HashMap<>();
        mDispatcherTrayList = new HashMap<>();
    }

    private void initView() {
        // Same title setup that selectMoveTaskType applies for inbound mode.
        customTitle(View.VISIBLE, View.GONE, View.GONE, View.GONE, null, getString(R.string.refresh_title), getString(R.string.tray_move_title));

        mInBtn = findViewById(R.id.activity_tray_move_task_list_in_btn);
        mOutBtn = findViewById(R.id.activity_tray_move_task_list_out_btn);

        mDurationTitleTv = findViewById(R.id.activity_tray_move_task_list_duration_title_tv);
        mTrayNumTv = findViewById(R.id.activity_tray_move_task_list_tray_num_tv);
        mTrayPieceNumTv = findViewById(R.id.activity_tray_move_task_list_waybill_num_tv);

        mTrayListRecyclerView = findViewById(R.id.activity_tray_move_task_list_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mTrayListRecyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        mTrayListRecyclerView.addItemDecoration(dividerItemDecoration);

        // The adapter shares this list, which is why sortInTrayTag clears and refills it in place
        // instead of replacing it.
        mTrayMoveTaskListAdapter = new TrayMoveTaskListAdapter(mTaskTrayDetailsList);
        mTrayListRecyclerView.setAdapter(mTrayMoveTaskListAdapter);
        mTrayMoveTaskListAdapter.setClickListener(new ViewClickListener() {
            @Override
            public void onClickListener(int position) {
                // Tapping a row opens the waybill details of that row's tray.
                TaskTrayMoveDetails taskTrayDetails = mTrayMoveTaskListAdapter.getItem(position);
                Intent intent = new Intent(TrayMoveTaskListActivity.this, TrayWaybillDetailsActivity.class);
                intent.putExtra("trayNo", taskTrayDetails.getTrayNo());
                startActivity(intent);
            }
        });
    }

    private void initViewListener() {
        mBackIV.setOnClickListener(this);

        mInBtn.setOnClickListener(this);
        mOutBtn.setOnClickListener(this);

        findViewById(R.id.activity_tray_move_task_list_refresh_btn).setOnClickListener(this);
    }

    @Override
    protected void onScan(String scanData) {
        Log.i(String.format("扫描数据：%s", scanData));
        // Scanning is turned off while a scan is handled; every branch below turns it back on or
        // leaves that to a dialog callback.
        isScan = false;
        // Any mode other than the inbound value is handled as outbound.
        if (mTrayMoveType == TrayMoveTypeEnum.TRAY_MOVE_IN.getValue()) {
            trayMoveInScan(scanData);
        } else {
            trayMoveOutScan(scanData);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back_iv:
                backFinish();
                break;
            case R.id.activity_tray_move_task_list_in_btn:
                selectMoveTaskType(TrayMoveTypeEnum.TRAY_MOVE_IN);
                break;
            case R.id.activity_tray_move_task_list_out_btn:
                selectMoveTaskType(TrayMoveTypeEnum.TRAY_MOVE_OUT);
                break;
            case R.id.activity_tray_move_task_list_refresh_btn:
                queryTrayList();
                break;
            default:
                break;
        }
    }

    @Override
    public void dialogOnclick(int tag, Object objectData) {
        // The user confirmed switching trays: all flags are cleared and the list is re-sorted
        // first, then the new tray is moved to the top so the sort does not push it down.
        if (tag == mResetInStorageTray) {
            //将原本的托盘设置为未扫描
            resetInSelectState();
            //获取选中后的托盘信息
            String trayNo = (String) objectData;
            mSelectTray = mTrayDetailsMap.get(trayNo);
            if (mSelectTray != null) {
                mTaskTrayDetailsList.remove(mSelectTray);
                // Removing the tray before inserting it at index 0 keeps it in the list only once.
                mTaskTrayDetailsList.add(0, mSelectTray);
                mSelectTray.setSelect(true);
                // Server time is taken as the scan time and is later sent as scanTrayTime in the
                // upload.
                mSelectTray.setScanTrayTime(SystemClockUtils.getInstance().getServerTime());
            }
            isScan = true;
            mTrayMoveTaskListAdapter.notifyDataSetChanged();
        } else if (tag == mTrayManagerReq) {
            isScan = true;
            String trayNo = (String) objectData;
            startTrayManager(trayNo);
        } else if (tag == mInChooseMoveTypeReq) {
            TrayInfoModel trayResultModel = (TrayInfoModel) objectData;
            int state = trayResultModel.getState();
            // The confirm path rejects UNUSED and DISABLE trays, including the UNUSED trays that
            // moveInStorageTrayInfo still offers this dialog for.
            if (state == TrayStateEnum.UNUSED.getValue() || state == TrayStateEnum.DISABLE.getValue()) {
                //托盘信息为非使用中状态不可进行调拨操作
                soundToastError("此托盘暂未入库，不可做入库操作");
                isScan = true;
            } else {
                String trayNumberName = trayResultModel.getRealNumberName();
                String trayNumberCode = trayResultModel.getRealNumberCode();
                String numberName = mSelectTray.getRealNumberName();
                // The scanned area is stored on the selected tray because uploadInMoveTray reads
                // the area from these fields.
                mSelectTray.setScanNumberName(trayNumberName);
                mSelectTray.setScanNumberCode(trayNumberCode);
                // Matching area names upload at once; a different name needs a second
                // confirmation, and mSelectTray is passed along so the confirm path at
                // mNoGoodsArea uploads it.
                if (trayNumberName.equals(numberName)) {
                    uploadInMoveTray(mSelectTray);
                } else {
                    String trayMessage = String.format("扫描库区:%s 跟系统分配库区:%s有差异,是否继续操作？", trayNumberName, mSelectTray.getRealNumberName());
                    CustomDialog.showDialogDiyTwoMessage(trayMessage, getString(R.string.confirm), getString(R.string.cancel), this, mNoGoodsArea, mSelectTray);
                }
            }
        } else if (tag == mNoGoodsArea) {
            // Area mismatch confirmed: the tray passed with the dialog is uploaded.
            uploadInMoveTray((TaskTrayMoveDetails) objectData);
        }
    }

    @Override
    public void dialogCancel(int tag, Object objectData) {
        // For every tag, cancelling turns scanning back on; only the move-in or merge dialog does
        // more.
        if (tag == mTrayManagerReq) {
            isScan = true;
        } else if (tag == mResetInStorageTray) {
            isScan = true;
        } else if (tag == mInChooseMoveTypeReq) {
            isScan = true;
            TrayInfoModel trayInfoModel = (TrayInfoModel) objectData;
            Intent intent = new Intent(this, TrayMergeScanActivity.class);
            intent.putExtra("source", mSelectTray.getTrayNo());
            if (trayInfoModel != null) {
                intent.putExtra("target", trayInfoModel.getTrayNo());
            }
            startActivityForResult(intent, mInChooseMoveTypeReq);
        } else if (tag == mNoGoodsArea) {
            isScan = true;
        }
    }

    /**
     * 托盘调拨入库扫描
     *
     * @param scanData 扫描数据
     */
    private void trayMoveInScan(String scanData) {
        //入库扫描的托扫、通用托扫、以及子单号
        boolean trayMatching = RegexTool.isTray(scanData);
        // Sub-bill scans include those on general-purpose trays; the scan is checked against both
        // patterns.
        boolean sonBill = RegexTool.isSonBill(scanData, this);
        // With no tray selected, only tray codes and sub-bill numbers are accepted; scanning a
        // goods-area code first gives this error.
        if (mSelectTray == null && (!trayMatching && !sonBill)) {
            soundToastError("请扫描正确的托盘码或子单号");
            isScan = true;
            return;
        }

        // A tray match is tested before a sub-bill match, so a code that fits both patterns is
        // handled as a tray.
        if (trayMatching) {
            String trayNo = RegexTool.trayNo(scanData);
            TaskTrayMoveDetails waybillInfo = mTrayDetailsMap.get(trayNo);
            // A tray not in the task list is looked up on the server by tray number (isTray true).
            if (waybillInfo == null) {
                //任务列表不存在该托盘信息， 请求服务器查询
                queryMoveInTrayInfo(trayNo, true);
            } else {
                selectInTrayState(trayNo);
            }
            //当扫描的为包括通用托盘在内的子单号扫描时
        } else if (sonBill) {
            // Sub-bill scans are decrypted first and then queried by waybill number (isTray
            // false).
            queryMoveInTrayInfo(VerifyBarCodeUtils.getScanNoDecrypt(scanData), false);
        } else {
            // Reached only when a tray is selected, because the earlier check returns when
            // mSelectTray is null and the scan is neither a tray nor a sub-bill.
            if (!RegexTool.isGoodsArea(scanData)) {
                soundToastError("请扫描正确的货区码");
                isScan = true;
            } else {
                String[] goodsAreaArr = RegexTool.goodsArea(scanData);
                // The pattern can match while parsing still fails; a null result gets the same
                // error as a non-matching scan.
                if (goodsAreaArr == null) {
                    soundToastError("请扫描正确的货区码");
                    isScan = true;
                } else {
                    // The scanned area (name, code at indexes 2, 3) is what uploadInMoveTray sends.
                    // One that differs from the assigned area is confirmed first, as mNoGoodsArea.
                    mSelectTray.setScanNumberName(goodsAreaArr[2]);
                    mSelectTray.setScanNumberCode(goodsAreaArr[3]);
                    if (goodsAreaArr[2].equals(mSelectTray.getRealNumberName())) {
                        uploadInMoveTray(mSelectTray);
                    } else {
                        CustomDialog.showDialogDiyTwoMessage(String.format("扫描库区:%s 跟系统分配库区:%s有差异,是否继续操作？", goodsAreaArr[2], mSelectTray.getRealNumberName()), getString(R.string.confirm), getString(R.string.cancel), this, mNoGoodsArea, mSelectTray);
                    }
                }
            }
        }
    }

    /**
     * 选中托盘操作
     *
     * @param trayNo 托盘码
     */
    private void selectInTrayState(String trayNo) {
        // A success sound plays even when a switch dialog follows.
        soundSucceed();
        // Scanning a task tray that differs from the selected one does not switch at once; the
        // user confirms under mResetInStorageTray, and scanning stays off until the dialog is
        // answered.
        if (mSelectTray != null && !trayNo.equals(mSelectTray.getTrayNo())) {
            //如果选中的托盘不等于当前扫描的托盘则提示
            isScan = false;
            String msg = String.format("现有%s托盘已扫描，是否切换到%s托盘", mSelectTray.getTrayNo(), trayNo);
            CustomDialog.showDialogDiyTwoMessage(msg, getString(R.string.confirm), getString(R.string.cancel), this, mResetInStorageTray, trayNo);
        } else {
            // Rescanning the tray that is already selected changes nothing and only turns scanning
            // back on.
            if (mSelectTray == null) {
                resetInSelectState();
                // Callers pass only tray numbers that are keys in the map, so the lookup finds the
                // entry.
                mSelectTray = mTrayDetailsMap.get(trayNo);
                if (mSelectTray != null) {
                    mTaskTrayDetailsList.remove(mSelectTray);
                    mTaskTrayDetailsList.add(0, mSelectTray);
                    mSelectTray.setSelect(true);
                    mSelectTray.setScanTrayTime(SystemClockUtils.getInstance().getServerTime());
                }
                mTrayMoveTaskListAdapter.notifyDataSetChanged();
            }

            isScan = true;
        }
    }

    /**
     * Clears every selection flag and restores the grouped sort order, so the previously selected
     * tray leaves the top position.
     */
    private void resetInSelectState() {
        for (TaskTrayMoveDetails taskTrayDetails : mTaskTrayDetailsList) {
            taskTrayDetails.setSelect(false);
        }

        sortInTrayTag();
    }

    /**
     * 分拣托盘集合数据
     */
    private void sortInTrayTag() {
        // Rebuilds the list as four groups, each ordered by TrayMoveComparator: tagged trays
        // first, then trays whose temperature code equals the first entry of levelTypeIdsDong,
        // then the first entry of levelypeIdsCang, then all the rest. Example: a tagged tray A, a
        // tray B with the levelTypeIdsDong code and a tray C with another code come out as A, B, C
        // whatever their earlier order.
        if (mTaskTrayDetailsList != null && !mTaskTrayDetailsList.isEmpty()) {
            List<TaskTrayMoveDetails> hotList = new ArrayList<>();
            List<TaskTrayMoveDetails> coldList = new ArrayList<>();
            List<TaskTrayMoveDetails> otherList = new ArrayList<>();
            List<TaskTrayMoveDetails> totalList = new ArrayList<>();
            for (TaskTrayMoveDetails taskTrayMoveDetails : mTaskTrayDetailsList) {
                // A tagged tray goes to the first group whatever its temperature code.
                if (RegexTool.isTagLabel(taskTrayMoveDetails.getTag())) {
                    totalList.add(taskTrayMoveDetails);
                } else {
                    String temperatureRange = taskTrayMoveDetails.getTemperatureRangeCode();
                    if (BusinessArrayList.levelTypeIdsDong.get(0).equals(temperatureRange)) {
                        hotList.add(taskTrayMoveDetails);
                    } else if (BusinessArrayList.levelypeIdsCang.get(0).equals(temperatureRange)) {
                        coldList.add(taskTrayMoveDetails);
                    } else {
                        otherList.add(taskTrayMoveDetails);
                    }
                }
            }

            // Clearing is safe because every entry has already been copied into one of the four
            // local lists.
            mTaskTrayDetailsList.clear();

            TrayMoveComparator trayMoveComparator = new TrayMoveComparator();
            Collections.sort(totalList, trayMoveComparator);
            Collections.sort(hotList, trayMoveComparator);
            Collections.sort(coldList, trayMoveComparator);
            Collections.sort(otherList, trayMoveComparator);
            mTaskTrayDetailsList.addAll(totalList);
            mTaskTrayDetailsList.addAll(hotList);
            mTaskTrayDetailsList.addAll(coldList);
            mTaskTrayDetailsList.addAll(otherList);
        }
    }

    /**
     * 查询入库扫描的信息
     *
     * @param scanData 扫描数据
     */
    private void queryMoveInTrayInfo(String scanData, boolean isTray) {
        // Building the request is wrapped separately so a failure here is reported and scanning is
        // turned back on before any network call.
        String json = null;
        try {
            showProgressDialog(getString(R.string.query_data_title));
            QueryTrayInfoReq queryTrayInfoReq = new QueryTrayInfoReq();
            if (isTray) {
                queryTrayInfoReq.setTrayNo(scanData);
            } else {
                queryTrayInfoReq.setHewbNo(scanData);
            }
            queryTrayInfoReq.setOrgCode(mOrgCode);
            // The tray info query is sent with the NOT_CALCULATE_NEXT_ORG operates value.
            queryTrayInfoReq.setOperates(TrayOperatesEnum.NOT_CALCULATE_NEXT_ORG.getValue());
            json = JsonUtils.toJson(queryTrayInfoReq);
        } catch (Exception e) {
            Log.e(String.format("TrayMoveTaskListActivity 查询托盘信息:%s", ExceptionMessageUtils.errorTrackSpace(e)));
            soundToastError("系统异常，请联系管理员");
            isScan = true;
            return;
        }
        // Both callbacks hide the progress dialog, and every path through them ends with scanning
        // on or with a dialog pending.
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryTrayHewbListInfo, json, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException exception) {
                isScan = true;
                hideProgressDialog();
                soundToastError(exception.getErrMsg());
            }

            @Override
            public void onResponse(String response) {
                try {
                    // Dates in the response are parsed in the "yyyy-MM-dd HH:mm" format.
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<TrayInfoModel> responseBaseEntity = gson.fromJson(response, new TypeToken<ResponseBaseEntity<TrayInfoModel>>() {
                    }.getType());
                    if (responseBaseEntity.isSuccess()) {
                        soundSucceed();
                        TrayInfoModel trayInfoModel = responseBaseEntity.getResult();
                        // A successful reply with no tray is split three ways: tray lookups report
                        // not found; sub-bill lookups report not found when nothing is selected,
                        // and otherwise offer tray management for the selected tray, leaving
                        // scanning off until that dialog is answered.
                        if (trayInfoModel == null) {
                            if (isTray) {
                                soundToastError(String.format("暂无查询到%s托盘信息", scanData));
                                isScan = true;
                            } else {
                                if (mSelectTray == null) {
                                    soundToastError(String.format("暂无查询到%s子单所在托盘信息", scanData));
                                    isScan = true;
                                } else {
                                    String confirmTxt = getString(R.string.confirm);
                                    String cancelTxt = getString(R.string.cancel);
                                    CustomDialog.showDialogDiyTwoMessage("当前子单不在托盘内\n是否进行托内子单管理", confirmTxt, cancelTxt, TrayMoveTaskListActivity.this, mTrayManagerReq, mSelectTray.getTrayNo());
                                }
                            }
                        } else {
                            moveInStorageTrayInfo(trayInfoModel, scanData);
                        }
                    } else {
                        String errorMsg = responseBaseEntity.getMsg();
                        // An empty server message falls back to the raw response text, so the user
                        // always sees some error.
                        if (TextUtils.isEmpty(errorMsg)) {
                            errorMsg = response;
                        }
                        soundToastError(errorMsg);
                        isScan = true;
                    }
                } catch (Exception e) {
                    Log.e(String.format("TrayMoveTaskListActivity 查询托盘信息，数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                    soundToastError("系统异常，请重试或联系管理员");
                    isScan = true;
                } finally {
                    // Runs on success, on error and on a parse failure alike.
                    hideProgressDialog();
                }
            }
        });
    }

    /**
     * 托盘任务列表处理扫描结果
     *
     * @param trayInfoModel 扫描托盘信息
     * @param scanData      扫描码
     */
    private void moveInStorageTrayInfo(TrayInfoModel trayInfoModel, String scanData) {
        // A reply without a tray number is reported against the scanned code, which may be a
        // sub-bill number.
        if (trayInfoModel != null && !TextUtils.isEmpty(trayInfoModel.getTrayNo())) {
            String trayNo = trayInfoModel.getTrayNo();
            // A tray found in the task list is simply selected, the same as a direct tray scan;
            // any other tray is only a candidate to bring in alongside the selected tray.
            if (!mTrayDetailsMap.containsKey(trayNo)) {
                // A tray outside the task list is accepted only when a task tray is already
                // selected, because it is checked against that tray.
                if (mSelectTray != null) {
                    int state = trayInfoModel.getState();
                    // A tray in use must match the selected tray's next organization and
                    // temperature range before move-in or merge is offered; the first mismatch
                    // ends the scan with an error.
                    if (state == TrayStateEnum.IN_USE.getValue()) {
                        //判断扫描托盘的流向是否合规
                        String currNextOrgCode = mSelectTray.getNextOrgCode();
                        if (!currNextOrgCode.equals(trayInfoModel.getNextOrgCode())) {
                            soundToastError("流向不同");
                            isScan = true;
                            return;
                        }

                        //校验扫描托盘的温层信息
                        String trayTemp = mSelectTray.getTemperatureRangeCode();
                        if (!trayTemp.equals(trayInfoModel.getTemperatureRangeCode())) {
                            soundToastError("温层不同");
                            isScan = true;
                            return;
                        }

                        isScan = false;
                        CustomDialog.showDialogDiyTwoMessage("温馨提示", getString(R.string.tray_move_in_title), getString(R.string.tray_merge_title), this, mInChooseMoveTypeReq, trayInfoModel);
                    } else if (state == TrayStateEnum.UNUSED.getValue()) {
                        isScan = false;
                        CustomDialog.showDialogDiyTwoMessage("温馨提示", getString(R.string.tray_move_in_title), getString(R.string.tray_merge_title), this, mInChooseMoveTypeReq, trayInfoModel);
                    } else {
                        soundToastError(String.format("%s托盘为不可用状态", trayNo));
                        isScan = true;
                    }
                } else {
                    soundToastError(String.format("暂无%s托盘入库任务", trayNo));
                    isScan = true;
                }
            } else {
                selectInTrayState(trayNo);
            }
        } else {
            soundToastError(String.format("暂无查询到%s子单对应的托盘信息", scanData));
            isScan = true;
        }
    }

    /**
     * 上传入库托盘信息
     *
     * @param taskTrayMoveDetails 托盘信息
     */
    private void uploadInMoveTray(TaskTrayMoveDetails taskTrayMoveDetails) {
        String json = null;
        try {
            showProgressDialog(getString(R.string.upload_data_title));
            TrayMoveUploadReq trayMoveUploadReq = new TrayMoveUploadReq();
            // Organization, device and operator fields come from fields that this class itself
            // does not declare.
            trayMoveUploadReq.setCurrentOrgCode(mOrgCode);
            trayMoveUploadReq.setCurrentOrgName(mOrgName);
            trayMoveUploadReq.setScanEquipmentNo(mMobileSN);
            trayMoveUploadReq.setScanOperatorName(mLoginName);
            trayMoveUploadReq.setScanOperatorNo(mLoginCode);

            trayMoveUploadReq.setNextOrgName(taskTrayMoveDetails.getNextOrgName());
            trayMoveUploadReq.setNextOrgCode(taskTrayMoveDetails.getNextOrgCode());
            // Area name and code are the scanned ones that the goods-area or tray-info path
            // stored, not the assigned area.
            trayMoveUploadReq.setNumberName(taskTrayMoveDetails.getScanNumberName());
            trayMoveUploadReq.setNumberCode(taskTrayMoveDetails.getScanNumberCode());
            trayMoveUploadReq.setScanTrayTime(taskTrayMoveDetails.getScanTrayTime());
            List<String> trayNos = new ArrayList<>();
            // The tray number comes from mSelectTray rather than the parameter; every shown caller
            // passes mSelectTray, so both refer to the same tray.
            trayNos.add(mSelectTray.getTrayNo());
            trayMoveUploadReq.setTrayNoList(trayNos);

            json = JsonUtils.toJson(trayMoveUploadReq);
        } catch (Exception e) {
            isScan = true;
            hideProgressDialog();
            soundToastError("系统异常，请重试或联系管理员");
            Log.e(String.format("TrayMoveTaskListActivity 托盘信息上传:%s", e.toString()));
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadInMoveTray, json, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException exception) {
                hideProgressDialog();
                soundToastError(exception.getErrMsg());
                isScan = true;
            }

            @Override
            public void onResponse(String response) {
                try {
                    hideProgressDialog();
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<String> responseBaseEntity = gson.fromJson(response, new TypeToken<ResponseBaseEntity<String>>() {
                    }.getType());
                    // On success the tray leaves the list, the lookup map and its dispatch group's
                    // items, so a later scan of it no longer matches a task.
                    if (responseBaseEntity.isSuccess()) {
                        mTaskTrayDetailsList.remove(mSelectTray);
                        mTrayDetailsMap.remove(mSelectTray.getTrayNo());

                        String dispatchNo = mSelectTray.getDispatchNo();
                        TaskTrayDetails taskTrayDetails = mDispatcherTrayList.get(dispatchNo);
                        if (taskTrayDetails != null) {
                            List<TaskTrayMoveDetails> taskTrayMoveDetails = taskTrayDetails.getItems();
                            taskTrayMoveDetails.remove(mSelectTray);
                        }

                        // Clearing the selection means the next scan must choose a tray again
                        // before any goods-area scan is accepted.
                        mSelectTray = null;
                        mTrayMoveTaskListAdapter.notifyDataSetChanged();
                        soundToastSucceed("入库成功");

                        // Counters are recomputed from the remaining list after the removal.
                        countTrayInfo();
                    } else {
                        String msg = responseBaseEntity.getMsg();
                        if (TextUtils.isEmpty(msg)) {
                            msg = response;
                        }
                        soundToastError(msg);
                    }
                } catch (Exception e) {
                    Log.e(String.format("TrayMoveTaskListActivity 托盘信息上传，数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                    soundToastError("系统异常，请重试或联系管理员");
                } finally {
                    // Scanning is turned back on for every response, whether it succeeds, is
                    // rejected or fails to parse.
                    isScan = true;
                }
            }
        });
    }

    /**
     * 托盘调拨出库扫描
     *
     * @param scanData 扫描数据
     */
    private void trayMoveOutScan(String scanData) {
        // In outbound mode the scan is only checked against the tray and sub-bill patterns; an
        // error shows only when nothing is selected and neither pattern matches.
        boolean trayMatching = RegexTool.isTray(scanData);
        boolean sonBill = RegexTool.isSonBill(scanData, this);
        if (mSelectTray == null && (!trayMatching && !sonBill)) {
            soundToastError("请扫描正确的托盘码或子单号");
        }
        isScan = true;
    }


    private void backFinish() {
        finish();
    }

    /**
     * 进行托盘管理
     *
     * @param trayNo 托盘码
     */
    private void startTrayManager(String trayNo) {
        Intent intent = new Intent(this, TrayManageWaybillScanActivity.class);
        intent.putExtra("trayNo", trayNo);
        startActivity(intent);
    }

    /**
     * 选择托盘调拨任务类型
     *
     * @param tag 入库、出库标签
     */
    private void selectMoveTaskType(TrayMoveTypeEnum tag) {
        // The mode chosen here decides which scan handler onScan calls next.
        mTrayMoveType = tag.getValue();

        // Counters read zero until the list for the new mode is counted again.
        mTrayNumTv.setText("0");
        mTrayPieceNumTv.setText("0");

        // Both buttons are reset before the chosen one is highlighted, so only one shows as
        // active.
        mInBtn.setBackground(getDrawable(R.drawable.bg_btn_no_radius));
        mOutBtn.setBackground(getDrawable(R.drawable.bg_btn_no_radius));
        if (tag == TrayMoveTypeEnum.TRAY_MOVE_IN) {
            mInBtn.setBackground(getDrawable(R.drawable.bg_btn_green_no_radius));
            customTitle(View.VISIBLE, View.GONE, View.GONE, View.GONE, null, getString(R.string.refresh_title), getString(R.string.tray_move_title));
            mDurationTitleTv.setText("时长(m)");
        } else {
            mOutBtn.setBackground(getDrawable(R.drawable.bg_btn_green_no_radius));
            // Outbound shows the fourth title element and uses the load-task title text instead of
            // refresh.
            customTitle(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE, null, getString(R.string.load_task_title), getString(R.string.tray_move_title));
            mDurationTitleTv.setText("时长(h)");
        }
        // A mode switch reloads the list, as the refresh button does.
        queryTrayList();
    }

    /**
     * 查询托盘列表信息
     */
    private void queryTrayList() {

    }

    /**
     * 统计托盘数及件数
     */
    private void countTrayInfo() {
        // Tray count is the list size, and pieces are summed per tray, with an empty piece value
        // counted as 0. Example: pieces "3", "" and "5" give 3 trays and 8 pieces.
        int trayNum = mTaskTrayDetailsList.size();
        mTrayNumTv.setText(String.valueOf(trayNum));
        int hewbNum = 0;
        for (TaskTrayMoveDetails taskTrayMoveDetails : mTaskTrayDetailsList) {
            String piece = taskTrayMoveDetails.getPiece();
            // A piece value must be empty or a decimal integer string, otherwise Integer.parseInt
            // throws.
            hewbNum += Integer.parseInt(TextUtils.isEmpty(piece) ? "0" : piece);
        }
        mTrayPieceNumTv.setText(String.valueOf(hewbNum));
    }
}

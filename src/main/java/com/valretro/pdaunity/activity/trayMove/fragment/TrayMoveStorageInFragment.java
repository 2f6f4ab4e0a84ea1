/*
 * Runs the inbound step of stock-move tasks on a scanner. It downloads the operator's inbound task
 * groups, shows their items sorted in a list, and uploads an item as stored once the operator has
 * picked it and scanned a storage area or a matching item. Three collections hold the same
 * TaskTrayMoveDetails objects. mDispatcherTrayMap keys the server's groups by dispatch number,
 * mTrayDetailsMap keys items by item code for lookup, and mShowTaskTrayDetailsList is the
 * adapter's list, rebuilt from the groups. onScan routes each scan to a selection, a server lookup
 * or an upload, and CustomDialog answers return through dialogOnclick, dialogCancel and
 * dialogHide, matched by request code. Scanning is turned off through the host activity when a
 * scan or request starts and is turned back on where each path ends.
 */
package com.valretro.pdaunity.activity.trayMove.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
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
import com.valretro.pdaunity.activity.trayMove.TrayMoveStorageFragmentActivity;
import com.valretro.pdaunity.activity.trayMove.TrayWaybillDetailsActivity;
import com.valretro.pdaunity.activity.trayMove.adapter.TrayMoveInTaskListAdapter;
import com.valretro.pdaunity.base.BaseScanFragment;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.enums.TrayStateEnum;
import com.valretro.pdaunity.model.menu.TrayOperatesEnum;
import com.valretro.pdaunity.model.req.QueryTrayInfoReq;
import com.valretro.pdaunity.model.req.TaskTrayMoveReq;
import com.valretro.pdaunity.model.req.TrayMoveUploadReq;
import com.valretro.pdaunity.model.tray.TaskTrayDetails;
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
import com.valretro.pdaunity.utils.tools.GsonUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.ScanSound;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;
import com.valretro.pdaunity.view.CustomDialog;
import com.valretro.pdaunity.view.listener.ViewClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//调拨管理移库入库
public class TrayMoveStorageInFragment extends BaseScanFragment implements View.OnClickListener {
    /**
     * Used only as the prefix of the onScan log line.
     */
    private String TAG = this.getClass().getSimpleName();
    /**
     * These request codes are passed to CustomDialog and startActivityForResult, and the dialog
     * callbacks compare against them to tell which prompt answered, so each value must stay
     * distinct.
     */
    private final int mDownloadDispatchTray = 10001;
    private final int mResetInStorageTray = 10002;
    private final int mTrayManagerReq = 10003;
    private final int mInChooseMoveTypeReq = 10004;
    private final int mNoGoodsArea = 10005;
    //物资数
    private TextView mTrayNumTv;
    //件数
    private TextView mPieceNumTv;
    /**
     * Vertical list of the items to store; the currently selected item is moved to its top.
     */
    private RecyclerView mTrayRecycler;
    //调拨管理自定义列表适配器
    private TrayMoveInTaskListAdapter mTrayMoveTaskListAdapter;
    //用于界面展示的调拨管理列表信息
    private List<TaskTrayMoveDetails> mShowTaskTrayDetailsList;
    //用于数据集合的调拨管理列表信息，key为物资码
    private Map<String, TaskTrayMoveDetails> mTrayDetailsMap;
    //用于数据集合的调拨管理列表信息，key为dispatchNo,value为其下所有物资信息
    private Map<String, TaskTrayDetails> mDispatcherTrayMap;
    //当前选中的物资
    private TaskTrayMoveDetails mSelectTray;

    /**
     * The order matters: initParam must create the collections before initView builds the adapter
     * over the list, and the first download clears and refills those same collections.
     */
    @Override
    protected void afterView(View view) {
        initParam();
        initView(view);
        initViewListener(view);
        // Starts with a fresh download, which also clears any selection and disables scanning
        // until the reply arrives.
        queryTrayMoveInStorage();
    }

    /**
     * 初始化数据
     */
    private void initParam() {
        // The adapter keeps this exact list instance, so the rest of the class clears and refills
        // it in place and calls notifyDataSetChanged, and never assigns a new list.
        mShowTaskTrayDetailsList = new ArrayList<>();
        mTrayDetailsMap = new HashMap<>();
        mDispatcherTrayMap = new HashMap<>();
    }

    /**
     * 初始化View
     */
    private void initView(View view) {
        mTrayNumTv = view.findViewById(R.id.fragment_tray_move_in_storage_tray_num_tv);
        mPieceNumTv = view.findViewById(R.id.fragment_tray_move_in_storage_waybill_num_tv);
        mTrayRecycler = view.findViewById(R.id.fragment_tray_move_in_storage_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mTrayRecycler.setLayoutManager(layoutManager);
        // Rows are separated by a divider drawn from a drawable resource rather than the default
        // line.
        DividerItemDecoration divider = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        divider.setDrawable(getActivity().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        mTrayRecycler.addItemDecoration(divider);
        // The adapter shares mShowTaskTrayDetailsList; any change to that list shows up only after
        // a notifyDataSetChanged call.
        mTrayMoveTaskListAdapter = new TrayMoveInTaskListAdapter(mShowTaskTrayDetailsList);
        mTrayRecycler.setAdapter(mTrayMoveTaskListAdapter);
        // Tapping a row only opens the details screen for that row's item code; it does not change
        // which item is selected.
        mTrayMoveTaskListAdapter.setClickListener(new ViewClickListener() {
            @Override
            public void onClickListener(int position) {
                TaskTrayMoveDetails taskTrayMoveDetails = mTrayMoveTaskListAdapter.getItem(position);
                Intent intent = new Intent(getActivity(), TrayWaybillDetailsActivity.class);
                intent.putExtra("trayNo", taskTrayMoveDetails.getTrayNo());
                startActivity(intent);
            }
        });
    }

    /**
     * 设置View监听器
     */
    private void initViewListener(View view) {

        // The refresh button re-downloads the task list, which drops the current selection.
        view.findViewById(R.id.fragment_tray_move_in_storage_refresh_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the refresh button is registered with this listener.
        if (v.getId() == R.id.fragment_tray_move_in_storage_refresh_btn) {
            queryTrayMoveInStorage();
        }
    }

    /**
     * 开启托内子单管理 Activity
     *
     * @param trayNo 物资码
     */
    private void startTrayManager(String trayNo) {
        // Reached from the "sub-bill not in this item" prompt, with the selected item's code as
        // the data.
        Intent intent = new Intent(getActivity(), TrayManageWaybillScanActivity.class);
        intent.putExtra("trayNo", trayNo);
        startActivity(intent);
    }

    /**
     * 接收弹框确定按钮回调
     *
     * @param dialogCode 弹框请求码
     */
    @Override
    public void dialogOnclick(int dialogCode) {
        // Confirming the download-failure prompt retries the download. Scanning was left off by
        // that failure, and the retry keeps it off until the new reply arrives.
        if (dialogCode == mDownloadDispatchTray) {
            //移库管理入库重新下载
            queryTrayMoveInStorage();
        }
    }

    @Override
    public void dialogCancel(int dialogCode) {
        // Declining the retry leaves the current lists as they are and only re-enables scanning,
        // which the failed download had left off.
        if (dialogCode == mDownloadDispatchTray) {
            //移库管理入库重新下载
            setScanState(true);
        }
    }

    /**
     * 接收弹出弹框发送的数据
     *
     * @param dialogCode 弹框请求码
     */
    @Override
    public void dialogOnclick(int dialogCode, Object data) {
        // Confirmation of the switch prompt opened in selectInTrayState. The data is the newly
        // scanned item code, and the old selection is cleared by re-sorting before the new item is
        // picked.
        if (dialogCode == mResetInStorageTray) {
            //重置状态
            resetInSelectState();
            //选择新托
            String trayNo = (String) data;
            // mSelectTray is replaced even when the lookup returns null, so a missing code ends
            // with no selection.
            TaskTrayMoveDetails taskTrayMoveDetails = mTrayDetailsMap.get(trayNo);
            mSelectTray = taskTrayMoveDetails;
            if (taskTrayMoveDetails != null) {
                // Removing and then inserting at index 0 moves the item to the top without
                // duplicating it in the rebuilt list.
                mShowTaskTrayDetailsList.remove(taskTrayMoveDetails);
                mShowTaskTrayDetailsList.add(0, mSelectTray);
                mSelectTray.setSelect(true);
                // The scan time comes from the server clock and is sent later as scanTrayTime in
                // uploadInMoveTray.
                mSelectTray.setScanTrayTime(SystemClockUtils.getInstance().getServerTime());
            }
            setScanState(true);
            mTrayMoveTaskListAdapter.notifyDataSetChanged();
        } else if (dialogCode == mTrayManagerReq) {
            //托内子单管理
            setScanState(true);
            // Scanning is re-enabled before the sub-bill management screen opens.
            startTrayManager((String) data);
        } else if (dialogCode == mInChooseMoveTypeReq) {
            //选择入库类型（移库入库、合托）
            TrayInfoModel trayInfoModel = (TrayInfoModel) data;
            // Confirm button of the move-in or merge prompt, which chooses move-in. The data is
            // the looked-up item. Items in the UNUSED or DISABLE state are refused here even
            // though the prompt was already shown.
            int state = trayInfoModel.getState();
            if (state == TrayStateEnum.UNUSED.getValue() || state == TrayStateEnum.DISABLE.getValue()) {
                soundToastError("此物资暂未入库，不可做入库操作");
                setScanState(true);
                return;
            }
            // For move-in, the selected task item takes the scanned item's current area name and
            // code as its target area, then goes straight to upload.
            String goodsAreaName = trayInfoModel.getRealNumberName();
            String goodsAreaCode = trayInfoModel.getRealNumberCode();
            String goodsAreaNameCurrent = mSelectTray.getRealNumberName();
            mSelectTray.setScanNumberName(goodsAreaName);
            mSelectTray.setScanNumberCode(goodsAreaCode);
            uploadInMoveTray(mSelectTray);
        } else if (dialogCode == mNoGoodsArea) {
            // Uploads the item passed as the dialog data rather than mSelectTray.
            uploadInMoveTray((TaskTrayMoveDetails) data);
        }
    }

    @Override
    public void dialogCancel(int dialogCode, Object data) {
        // Cancelling the sub-bill management prompt or the switch prompt only re-enables scanning
        // and keeps the current selection.
        if (dialogCode == mTrayManagerReq) {
            //托内子单管理
            setScanState(true);
        } else if (dialogCode == mResetInStorageTray) {
            setScanState(true);
        } else if (dialogCode == mInChooseMoveTypeReq) {
            //选择入库类型（移库入库、合托）
            setScanState(true);
            // The cancel button of the move-in or merge prompt chooses merge. It opens the merge
            // screen with the selected item as source and the scanned item, when present, as
            // target.
            TrayInfoModel trayInfoModel = (TrayInfoModel) data;
            Intent intent = new Intent(getActivity(), TrayMergeScanActivity.class);
            intent.putExtra("source", mSelectTray.getTrayNo());
            if (trayInfoModel != null) {
                intent.putExtra("target", trayInfoModel.getTrayNo());
            }
            startActivityForResult(intent, mInChooseMoveTypeReq);
        } else if (dialogCode == mNoGoodsArea) {
            setScanState(true);
        }
    }

    @Override
    public void dialogHide(int dialogCode, Object data) {
        // Dismissing the move-in or merge prompt without a button re-enables scanning; no other
        // dialog is handled here.
        if (dialogCode == mInChooseMoveTypeReq) {
            setScanState(true);
        }
    }

    /**
     * 入库任务扫描处理事件（扫描物资码、子单号、货区码）
     *
     * @param data 扫描内容
     */
    @Override
    public void onScan(String data) {
        Log.d(String.format("%s onScan :%s", TAG, data));
        // Scanning is turned off first, so a second scan cannot arrive while this one is still
        // being checked or queried.
        setScanState(false);
        //判断物资码
        boolean isTag = RegexTool.isTray(data);
        //判断是否为子单
        boolean waybillState = RegexTool.isSonBill(data, getActivity());
        // With nothing selected, only an item code or a sub-bill is accepted. This guarantees that
        // mSelectTray is non-null in the area-code branch below.
        if (mSelectTray == null && !isTag && !waybillState) {
            soundToastError("请扫描正确的物资码或子单号");
            setScanState(true);
            return;
        }
        // An item code found in the task map is selected locally; an unknown code is looked up on
        // the server, which may offer move-in or merge.
        if (isTag) {
            //物资码
            String trayNo = RegexTool.trayNo(data);
            TaskTrayMoveDetails taskTrayMoveDetails = mTrayDetailsMap.get(trayNo);
            //判断是否有任务
            if (taskTrayMoveDetails == null) {
                //查询物资信息
                queryMoveInTrayInfo(trayNo, true);
            } else {
                selectInTrayState(trayNo);
            }
        } else if (waybillState) {
            //子单
            queryMoveInTrayInfo(VerifyBarCodeUtils.getScanNoDecrypt(data), false);
        } else {
            //货区码
            if (RegexTool.isGoodsArea(data)) {
                // Index 0 and index 1 of the parsed area are compared with the item's temperature
                // range; index 2 and index 3 are stored as the scanned area name and code.
                String[] areaItems = RegexTool.goodsArea(data);
                if (areaItems != null) {
                    String mGoodsAreaCode = areaItems[0];
                    String mGoodsAreaName = areaItems[1];

                    // The area is accepted when the item has no temperature code or name, when the
                    // area code equals the code, when the area name contains the name, or when
                    // RegexTool.isSameTemperature matches. For example, a range name "A" and an
                    // area name "A-3" pass even if the codes differ.
                    String temperatureRangeCode = mSelectTray.getTemperatureRangeCode();
                    String temperatureRangeName = mSelectTray.getTemperatureRangeName();
                    //物资无温层时直接入库，否则判断温层和温区/货区/温区温层是否一致
                    boolean mIsOk = TextUtils.isEmpty(temperatureRangeCode) || TextUtils.isEmpty(temperatureRangeName) ||
                            mGoodsAreaCode.equals(temperatureRangeCode) || mGoodsAreaName.contains(temperatureRangeName) ||
                            RegexTool.isSameTemperature(temperatureRangeCode, mGoodsAreaCode);
                    if (mIsOk) {
                        // Scanning stays off through the upload; uploadInMoveTray re-enables it
                        // when the request finishes.
                        setScanState(false);
                        String goodsNameCode = areaItems[2];
                        String goodsNameAreaCode = areaItems[3];
                        mSelectTray.setScanNumberName(goodsNameCode);
                        mSelectTray.setScanNumberCode(goodsNameAreaCode);
                        uploadInMoveTray(mSelectTray);
                    } else {
                        setScanState(true);
                        // A temperature mismatch plays the route-temperature tone instead of the
                        // general error sound and keeps the selection.
                        soundToneBySoundType(ScanSound.SOUND_VALRETRO_ROUTE_TEMP, "温层不一致无法入库");
                    }
                } else {
                    // The text looked like an area code but could not be split into its parts.
                    soundToastError("请扫描正确的货区码");
                    setScanState(true);
                }
            } else {
                soundToastError("请扫描正确的货区码");
                setScanState(true);
            }
        }
    }

    /**
     * 选中当前物资
     */
    private void selectInTrayState(String trayNo) {
        // The success sound plays before either branch, including when a switch prompt follows.
        soundSucceed();
        // A different item is already selected, so a prompt asks before switching. Scanning stays
        // off until the answer, and the new code returns as data to dialogOnclick or dialogCancel.
        if (mSelectTray != null && !trayNo.equals(mSelectTray.getTrayNo())) {
            setScanState(false);
            String messageText = String.format("现有%s物资已扫描，是否切换到%s物资", mSelectTray.getTrayNo(), trayNo);
            String confirmStr = getString(R.string.confirm);
            String cancelStr = getString(R.string.cancel);
            CustomDialog.showDialogDiyTwoMessage(messageText, confirmStr, cancelStr, this, mResetInStorageTray,
                    trayNo);
        } else {
            // No selection, or the same item scanned again. Rescanning the selected item re-sorts
            // the list, moves the item back to the top and refreshes its scan time.
            if (mSelectTray != null) {
                resetInSelectState();
            }
            // Callers only pass codes already present in mTrayDetailsMap, so the null check guards
            // the map lookup alone.
            TaskTrayMoveDetails taskTrayMoveDetails = mTrayDetailsMap.get(trayNo);
            if (taskTrayMoveDetails != null) {
                mShowTaskTrayDetailsList.remove(taskTrayMoveDetails);
                mShowTaskTrayDetailsList.add(0, taskTrayMoveDetails);
                taskTrayMoveDetails.setSelect(true);
                taskTrayMoveDetails.setScanTrayTime(SystemClockUtils.getInstance().getServerTime());
            }
            mSelectTray = taskTrayMoveDetails;
            mTrayMoveTaskListAdapter.notifyDataSetChanged();
            setScanState(true);
        }
    }

    /**
     * 重新排序并重置选中状态为未选中，不去刷新。
     */
    private void resetInSelectState() {
        //进行数据排序操作
        sortInTrayTag();
        // Every flag is cleared after the rebuild, and the caller then marks the chosen item
        // itself.
        for (TaskTrayMoveDetails taskModel : mShowTaskTrayDetailsList) {
            taskModel.setSelect(false);
        }
    }

    /**
     * 重用方法，对物资数据按标签、冷冻、冷藏、其他的顺序进行排序
     */
    private void sortInTrayTag() {
        // The display list is rebuilt from the groups, so an item that is stored or leaves must
        // also be removed from its group's items, or it would come back here. With an empty map,
        // the list is left untouched.
        if (mDispatcherTrayMap != null && !mDispatcherTrayMap.isEmpty()) {
            mShowTaskTrayDetailsList.clear();
            TrayMoveComparator moveComparator = new TrayMoveComparator();
            // Groups follow HashMap iteration order, so their order on screen is not defined.
            // Within each group, items run tag labels first, then frozen, chilled and other.
            for (Map.Entry<String, TaskTrayDetails> stringTaskTrayDetailsEntry : mDispatcherTrayMap.entrySet()) {
                TaskTrayDetails taskTrayDetails = stringTaskTrayDetailsEntry.getValue();
                if (taskTrayDetails == null) continue;
                String dispatchCode = taskTrayDetails.getDispatchNo();
                List<TaskTrayMoveDetails> items = taskTrayDetails.getItems();
                if (items == null || items.isEmpty()) continue;
                //冷冻
                List<TaskTrayMoveDetails> dList = new ArrayList<>();
                //冷藏
                List<TaskTrayMoveDetails> cList = new ArrayList<>();
                //其他
                List<TaskTrayMoveDetails> uList = new ArrayList<>();
                //标签
                List<TaskTrayMoveDetails> fList = new ArrayList<>();
                for (TaskTrayMoveDetails taskTrayMoveDetails : items) {
                    // Copies the group's dispatch number into each item so that later removals can
                    // find the owning group in mDispatcherTrayMap.
                    taskTrayMoveDetails.setDispatchNo(dispatchCode);
                    // Tag-labelled items go first whatever their temperature range.
                    if (RegexTool.isTagLabel(taskTrayMoveDetails.getTag())) {
                        fList.add(taskTrayMoveDetails);
                    } else {
                        String temperatureRangeCode = taskTrayMoveDetails.getTemperatureRangeCode();
                        // Only the first entry of each BusinessArrayList list is compared. Any
                        // other code, including null, falls into the "other" bucket.
                        if (BusinessArrayList.levelTypeIdsDong.get(0).equals(temperatureRangeCode)) {
                            dList.add(taskTrayMoveDetails);
                        } else if (BusinessArrayList.levelypeIdsCang.get(0).equals(temperatureRangeCode)) {
                            cList.add(taskTrayMoveDetails);
                        } else {
                            uList.add(taskTrayMoveDetails);
                        }
                    }
                }
                // Each bucket is sorted separately with TrayMoveComparator before the buckets are
                // appended in order.
                Collections.sort(fList, moveComparator);
                Collections.sort(dList, moveComparator);
                Collections.sort(cList, moveComparator);
                Collections.sort(uList, moveComparator);
                mShowTaskTrayDetailsList.addAll(fList);
                mShowTaskTrayDetailsList.addAll(dList);
                mShowTaskTrayDetailsList.addAll(cList);
                mShowTaskTrayDetailsList.addAll(uList);
            }
        }
    }

    /**
     * 查询某扫描内容物资信息
     *
     * @param data   扫描内容
     * @param isTray true表示查询物资信息，false表示查询子单信息
     */
    private void queryMoveInTrayInfo(String data, boolean isTray) {
        // The request body is built inside the try; if building it fails, the scan ends with an
        // error and nothing is sent.
        String jsonData;
        try {
            dialogShowState(true);
            QueryTrayInfoReq reqParam = new QueryTrayInfoReq();
            // Exactly one of the two identifying fields is filled, depending on whether an item
            // code or a sub-bill was scanned.
            if (isTray) {
                reqParam.setTrayNo(data);
            } else {
                reqParam.setHewbNo(data);
            }
            reqParam.setOrgCode(mOrgCode);
            // The fixed operates value is sent with every lookup from this screen.
            reqParam.setOperates(TrayOperatesEnum.NOT_CALCULATE_NEXT_ORG.getValue());
            jsonData = JsonUtils.toJson(reqParam);
        } catch (Exception e) {
            String errorTrack = ExceptionMessageUtils.errorTrackSpace(e);
            Log.e(String.format("TrayMoveStorageInFragment 查询物资信息:%s", errorTrack));
            soundToastError("系统异常，请联系管理员");
            setScanState(true);
            dialogShowState(false);
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(getActivity(), Common.queryTrayHewbListInfo, jsonData,
                new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException e) {
                        setScanState(true);
                        dialogShowState(false);
                        soundToastError(e.getErrMsg());
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            // A local Gson with minute-precision dates parses the TrayInfoModel in
                            // the reply.
                            Gson resultGson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                            ResponseBaseEntity<TrayInfoModel> resultModel = resultGson.fromJson(response,
                                    new TypeToken<ResponseBaseEntity<TrayInfoModel>>() {
                                    }.getType());
                            // The success sound plays before the null check, so the error cases
                            // below follow it. A null result with a selected item, after a
                            // sub-bill scan, offers sub-bill management for the selected item and
                            // keeps scanning off until the answer.
                            if (resultModel.isSuccess()) {
                                soundSucceed();
                                TrayInfoModel trayInfoModel = resultModel.getResult();
                                if (trayInfoModel == null) {
                                    if (isTray) {
                                        soundToastError(String.format("暂无查询到%s物资信息", data));
                                        setScanState(true);
                                    } else {
                                        if (mSelectTray == null) {
                                            soundToastError(String.format("暂无查询到%s子单所在物资信息", data));
                                            setScanState(true);
                                        } else {
                                            //子单不在当前托内
                                            String messageText;
                                            messageText = "当前子单不在物资内\n是否进行托内子单管理";
                                            String confirmStr = getString(R.string.confirm);
                                            String cancelStr = getString(R.string.cancel);
                                            CustomDialog.showDialogDiyTwoMessage(messageText, confirmStr, cancelStr,
                                                    TrayMoveStorageInFragment.this, mTrayManagerReq,
                                                    mSelectTray.getTrayNo());
                                        }
                                    }
                                } else {
                                    // The scanned value is passed on so that the error text can
                                    // quote it when the reply has no item code.
                                    moveInStorageTrayInfo(trayInfoModel, data);
                                }
                            } else {
                                String msg = resultModel.getMsg();
                                // An empty server message falls back to the raw response text.
                                msg = msg == null || msg.length() == 0 ? response : msg;
                                soundToastError(msg);
                                setScanState(true);
                            }
                        } catch (Exception e) {
                            String errMessage = ExceptionMessageUtils.errorTrackSpace(e);
                            Log.e(String.format("TrayMoveStorageInFragment 查询物资信息，数据解析失败:%s", errMessage));
                            soundToastError("系统异常，请重试或联系管理员");
                            setScanState(true);
                        } finally {
                            // The progress dialog is hidden in every outcome of onResponse, while
                            // scanning is re-enabled only in the branches that end here.
                            dialogShowState(false);
                        }
                    }
                });
    }

    /**
     * 物资信息处理
     */
    private void moveInStorageTrayInfo(TrayInfoModel trayInfoModel, String data) {
        // A reply without an item code is reported against the scanned value.
        if (trayInfoModel != null && !TextUtils.isEmpty(trayInfoModel.getTrayNo())) {
            String mTrayNoNext = trayInfoModel.getTrayNo();
            //物资在任务清单中则选中；否则需有选中物资，且状态、流向、温层一致时弹框（移库入库、合托）；没有选中物资则提示无入库任务
            if (mTrayDetailsMap.containsKey(mTrayNoNext)) {
                selectInTrayState(mTrayNoNext);
            } else {
                if (mSelectTray != null) {
                    int state = trayInfoModel.getState();
                    // Only IN_USE and TURING items can be moved in or merged. UNUSED gets its own
                    // message, and every other state is reported as unusable.
                    if (state == TrayStateEnum.IN_USE.getValue() || state == TrayStateEnum.TURING.getValue()) {
                        String mOrgCodeNext = mSelectTray.getNextOrgCode();
                        String mNextCodeOrgCode = trayInfoModel.getNextOrgCode();
                        // Both the selected item and the scanned item need a next-organisation
                        // code before their destinations can be compared.
                        if (TextUtils.isEmpty(mOrgCodeNext) || TextUtils.isEmpty(mNextCodeOrgCode)) {
                            soundToastError("物资暂无流向信息，请刷新后重新扫描");
                            setScanState(true);
                        } else {
                            // The destinations must match before the temperature ranges are
                            // compared with RegexTool.isSameTemperature.
                            if (mOrgCodeNext.equals(mNextCodeOrgCode)) {
                                //判断温层是否一致
                                if (RegexTool.isSameTemperature(mSelectTray.getTemperatureRangeCode(),
                                        trayInfoModel.getTemperatureRangeCode())) {
                                    // The three-button prompt returns the scanned item as data:
                                    // confirm means move-in through dialogOnclick, cancel means
                                    // merge through dialogCancel, and hide re-enables scanning
                                    // through dialogHide.
                                    setScanState(false);
                                    String tipsTitle = "温馨提示";
                                    String moveInStr = getString(R.string.tray_move_in_title);
                                    String mergeStr = getString(R.string.tray_merge_title);
                                    CustomDialog.showDialogDiyThreeMessage(tipsTitle, moveInStr, mergeStr, this,
                                            mInChooseMoveTypeReq, trayInfoModel);
                                } else {
                                    soundToneBySoundType(ScanSound.SOUND_VALRETRO_ROUTE_TEMP, "温层不同");
                                    setScanState(true);
                                }
                            } else {
                                soundToneBySoundType(ScanSound.SOUND_VALRETRO_ROUTE_TEMP, "流向不同");
                                setScanState(true);
                            }
                        }
                    } else if (state == TrayStateEnum.UNUSED.getValue()) {
                        soundToastError(String.format("%s物资状态为未使用", mTrayNoNext));
                        setScanState(true);
                    } else {
                        soundToastError(String.format("%s物资状态为不可用", mTrayNoNext));
                        setScanState(true);
                    }
                } else {
                    // The scanned item has no task and nothing is selected, so there is nothing to
                    // move it into.
                    soundToastError(String.format("暂无%s物资入库任务", mTrayNoNext));
                    setScanState(true);
                }
            }
        } else {
            soundToastError(String.format("暂无查询到%s子单对应的物资信息", data));
            setScanState(true);
        }
    }

    /**
     * 上传入库数据信息(移库入库和合托)
     */
    private void uploadInMoveTray(TaskTrayMoveDetails taskTrayMoveDetails) {
        String jsonData;
        try {
            // Scanning stays off and the progress dialog stays up until the upload callback's
            // finally block, or until the catch below.
            setScanState(false);
            dialogShowState(true);
            TrayMoveUploadReq trayMoveUploadReq = new TrayMoveUploadReq();
            trayMoveUploadReq.setCurrentOrgCode(mOrgCode);
            trayMoveUploadReq.setCurrentOrgName(mOrgName);
            trayMoveUploadReq.setScanEquipmentNo(mMobileSN);
            trayMoveUploadReq.setScanOperatorName(mLoginName);
            trayMoveUploadReq.setScanOperatorNo(mLoginCode);
            // Operator, device and current organisation come from the base class fields. The next
            // organisation and the scanned area come from the item, and the list always carries
            // this single item code.
            trayMoveUploadReq.setNextOrgName(taskTrayMoveDetails.getNextOrgName());
            trayMoveUploadReq.setNextOrgCode(taskTrayMoveDetails.getNextOrgCode());
            trayMoveUploadReq.setNumberName(taskTrayMoveDetails.getScanNumberName());
            trayMoveUploadReq.setNumberCode(taskTrayMoveDetails.getScanNumberCode());
            // Sends the scan time set when the item was selected.
            trayMoveUploadReq.setScanTrayTime(taskTrayMoveDetails.getScanTrayTime());
            List<String> trayNoList = new ArrayList<>();
            trayNoList.add(taskTrayMoveDetails.getTrayNo());
            trayMoveUploadReq.setTrayNoList(trayNoList);
            jsonData = JsonUtils.toJson(trayMoveUploadReq);
        } catch (Exception e) {
            setScanState(true);
            dialogShowState(false);
            soundToastError("系统异常，请重试或联系管理员");
            Log.e(String.format("TrayMoveStorageInFragment 物资信息上传:%s", e.toString()));
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(getActivity(), Common.uploadInMoveTray, jsonData,
                new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException e) {
                        soundToastError(e.getErrMsg());
                        setScanState(true);
                        dialogShowState(false);
                    }

                    @Override
                    public void onResponse(String data) {
                        try {
                            ResponseBaseEntity<String> resultModel = GsonUtils.fromJson(data, new TypeToken<ResponseBaseEntity<String>>() {
                            }.getType());
                            if (resultModel.isSuccess()) {
                                // On success the selected item is removed from the display list,
                                // the code map and its group's items. The group removal keeps a
                                // later sortInTrayTag from bringing it back. Then the selection is
                                // cleared and the counts are redone.
                                mShowTaskTrayDetailsList.remove(mSelectTray);
                                mTrayDetailsMap.remove(mSelectTray.getTrayNo());
                                String dispatchCode = mSelectTray.getDispatchNo();
                                TaskTrayDetails taskTrayDetails = mDispatcherTrayMap.get(dispatchCode);
                                if (taskTrayDetails != null) {
                                    List<TaskTrayMoveDetails> items = taskTrayDetails.getItems();
                                    items.remove(mSelectTray);
                                }
                                mSelectTray = null;
                                mTrayMoveTaskListAdapter.notifyDataSetChanged();
                                soundToastSucceed("入库成功");
                                countTrayInfo();
                            } else {
                                String msg = resultModel.getMsg();
                                // An empty server message falls back to the raw response text.
                                msg = msg == null || msg.length() == 0 ? data : msg;
                                soundToastError(msg);
                            }
                        } catch (Exception e) {
                            String errMsg = ExceptionMessageUtils.errorTrackSpace(e);
                            Log.e(String.format("TrayMoveStorageInFragment 物资信息上传，数据解析失败:%s", errMsg));
                            soundToastError("系统异常，请重试或联系管理员");
                        } finally {
                            // Whatever the outcome, scanning is re-enabled and the progress dialog
                            // is hidden here.
                            setScanState(true);
                            dialogShowState(false);
                        }
                    }
                });
    }

    /**
     * 统计物资信息（物资数和件数）
     */
    private void countTrayInfo() {
        // The item count is the size of the display list. Pieces are summed from their text, with
        // null or empty counted as 0; pieces "3", "" and "5" give 8.
        int trayCount = mShowTaskTrayDetailsList.size();
        mTrayNumTv.setText(String.valueOf(trayCount));
        int countSum = 0;
        for (TaskTrayMoveDetails trayMoveDetails : mShowTaskTrayDetailsList) {
            String piece = TextUtils.isEmpty(trayMoveDetails.getPiece()) ? "0" : trayMoveDetails.getPiece();
            int temp = Integer.parseInt(piece);
            countSum += temp;
        }
        mPieceNumTv.setText(String.valueOf(countSum));
    }

    /**
     * 查询移库管理入库任务列表信息
     */
    public void queryTrayMoveInStorage() {
        // Public, so the host can trigger a reload; it also serves the refresh button and the
        // retry prompt.
        String jsonData;
        try {
            setScanState(false);
            dialogShowState(true);
            TaskTrayMoveReq taskTrayMoveReq = new TaskTrayMoveReq();
            taskTrayMoveReq.setCurrentOrgCode(mOrgCode);
            taskTrayMoveReq.setForkliftMan(mLoginCode);
            taskTrayMoveReq.setBusinessType(BusinessType.REAL_UNLOAD_SCAN);
            jsonData = JsonUtils.toJson(taskTrayMoveReq);
            // The old lists are cleared only after the request body is built, so a build failure
            // leaves the previous tasks on screen.
            mShowTaskTrayDetailsList.clear();
            mDispatcherTrayMap.clear();
            mTrayDetailsMap.clear();
            mSelectTray = null;
            mTrayMoveTaskListAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            setScanState(true);
            dialogShowState(false);
            soundToastError("系统异常，请重试或联系管理员");
            Log.e(String.format("TrayMoveStorageInFragment 获取入库任务列表:%s", e.toString()));
            return;
        }
        // Scanning stays off until onResponse's finally block or the retry prompt's answer.
        OkHttpUtils.getInstance().doPostZtoForJson(getActivity(), Common.queryTrayMoveStorage, jsonData,
                new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException e) {
                        // A transport failure hides the progress dialog but leaves scanning off;
                        // the retry prompt then either downloads again or re-enables scanning.
                        dialogShowState(false);
                        String messageText = String.format("%s,是否重新下载？", e.getErrMsg());
                        String confirmStr = getString(R.string.confirm);
                        String cancelStr = getString(R.string.cancel);
                        CustomDialog.showDialogDiyTwoMessage(messageText, confirmStr, cancelStr,
                                TrayMoveStorageInFragment.this, mDownloadDispatchTray);
                    }

                    @Override
                    public void onResponse(String data) {
                        try {
                            // Parses the list of task groups, each with a dispatch number and its
                            // items.
                            ResponseBaseEntity<List<TaskTrayDetails>> resultModel = GsonUtils.fromJson(data,
                                    new TypeToken<ResponseBaseEntity<List<TaskTrayDetails>>>() {
                                    });
                            if (resultModel.isSuccess()) {
                                soundToastSucceed("入库任务更新成功");
                                List<TaskTrayDetails> resultData = resultModel.getResult();
                                if (resultData != null && resultData.size() > 0) {
                                    // Each group is stored by dispatch number and each item by
                                    // item code. A repeated key overwrites the earlier entry in
                                    // that map.
                                    for (TaskTrayDetails taskTrayDetails : resultData) {
                                        String dispatchCode = taskTrayDetails.getDispatchNo();
                                        mDispatcherTrayMap.put(dispatchCode, taskTrayDetails);
                                        List<TaskTrayMoveDetails> items = taskTrayDetails.getItems();
                                        if (items != null && !items.isEmpty()) {
                                            for (TaskTrayMoveDetails taskTrayMoveDetails : items) {
                                                mTrayDetailsMap.put(taskTrayMoveDetails.getTrayNo(), taskTrayMoveDetails);
                                            }
                                        }
                                    }
                                    //数据排序
                                    resetInSelectState();
                                }
                                // The counts are redone even for an empty result, which shows zero
                                // after the clear at the start.
                                countTrayInfo();
                                mTrayMoveTaskListAdapter.notifyDataSetChanged();
                            } else {
                                //请求失败
                                String result = resultModel.getMsg();
                                result = result == null || result.length() == 0 ? data : result;
                                soundToastError(result);
                            }
                        } catch (Exception e) {
                            // Only the exception message is logged here, not the full stack trace.
                            String message = e.getMessage();
                            Log.e(String.format("TrayMoveStorageInFragment 获取入库任务列表，数据解析失败:%s", message));
                            soundToastError("系统异常，请重试或联系管理员");
                        } finally {
                            // Scanning is re-enabled and the progress dialog hidden whether
                            // parsing succeeded or failed.
                            setScanState(true);
                            dialogShowState(false);
                        }
                    }
                });
    }

    /**
     * 物资出库后调用，根据物资码删除入库任务清单中对应数据
     *
     * @param trayNo 物资码
     */
    public void trayMoveOutStorageChange(String trayNo) {
        // Public, so that an outbound change can drop the item from all three collections and
        // clear the selection if it was the selected item. It neither redraws nor recounts;
        // onHiddenChanged does that when the fragment is shown again.
        TaskTrayMoveDetails taskTrayMoveDetails = mTrayDetailsMap.get(trayNo);
        if (taskTrayMoveDetails != null) {
            if (mSelectTray != null && trayNo.equals(mSelectTray.getTrayNo())) {
                mSelectTray = null;
            }
            mTrayDetailsMap.remove(trayNo);
            mShowTaskTrayDetailsList.remove(taskTrayMoveDetails);
            String dispatchCode = taskTrayMoveDetails.getDispatchNo();
            TaskTrayDetails taskTrayDetails = mDispatcherTrayMap.get(dispatchCode);
            // The group's item list is null-checked before removal, unlike the success path in
            // uploadInMoveTray.
            if (taskTrayDetails != null && taskTrayDetails.getItems() != null) {
                taskTrayDetails.getItems().remove(taskTrayMoveDetails);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible redraws the list and recounts, picking up removals made while hidden,
        // such as those from trayMoveOutStorageChange.
        if (!hidden) {
            mTrayMoveTaskListAdapter.notifyDataSetChanged();
            countTrayInfo();
        }
    }

    /**
     * 设置当前是否可以扫描
     *
     * @param isScan true 表示可扫描
     */
    private void setScanState(boolean isScan) {
        // The host must be TrayMoveStorageFragmentActivity. With no activity, or a destroyed one,
        // the call does nothing, so callbacks that arrive after the screen has closed have no
        // effect.
        TrayMoveStorageFragmentActivity trayStoreFragmentActivity = (TrayMoveStorageFragmentActivity) getActivity();
        if (trayStoreFragmentActivity != null && !trayStoreFragmentActivity.isDestroyed()) {
            trayStoreFragmentActivity.isScan(isScan);
        }
    }

    /**
     * 显示加载圈
     *
     * @param isShow true 表示显示
     */
    private void dialogShowState(boolean isShow) {
        // Uses the same host guard as setScanState; the dialog shows the shared query-data title
        // text.
        TrayMoveStorageFragmentActivity trayStoreFragmentActivity = (TrayMoveStorageFragmentActivity) getActivity();
        if (trayStoreFragmentActivity != null && !trayStoreFragmentActivity.isDestroyed()) {
            if (isShow) {
                trayStoreFragmentActivity.showProgressDialog(getString(R.string.query_data_title));
            } else {
                trayStoreFragmentActivity.hideProgressDialog();
            }
        }
    }

    @Override
    protected int setLayoutResourceID() {
        // Layout inflated by BaseScanFragment for this screen.
        return R.layout.fragment_tray_move_in_storage;
    }
}

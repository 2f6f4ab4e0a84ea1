package com.valretro.pdaunity.activity.taskUnload;

import android.text.TextUtils;
import android.view.View;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchPlanWaybillDB;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchPlanWaybillScanDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.autoSort.AssScanRecordReq;
import com.valretro.pdaunity.model.autoSort.AssScanRecordSub;
import com.valretro.pdaunity.model.remote.PdaSite;
import com.valretro.pdaunity.model.task.TaskDispatchHewb;
import com.valretro.pdaunity.model.task.TaskDispatchPlan;
import com.valretro.pdaunity.model.task.TaskDispatchWaybill;
import com.valretro.pdaunity.model.task.TaskTrayWaybill;
import com.valretro.pdaunity.model.tray.TrayInfoModel;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.GsonUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 托盘卸车运单扫描界面
 */
public class TrayUnloadWaybillScanActivity extends BaseActivity implements View.OnClickListener {

    private List<TaskDispatchPlan> mDispatchInfoList;
    private TrayInfoModel mCurrentTrayInfo;
    /**
     * 扫描的子母单号列表
     */
    private List<String> mScanTraySubWaybillList;
    /**
     * 托盘子母单号列表
     */
    private volatile List<String> mTrayWaybillSubList;
    /**
     * 扫描的线上功能运单号集合
     */
    private Set<String> mScanTrayWaybillNoSet;
    /**
     * 扫描的线上功能运单信息Map
     */
    private Map<String, TaskTrayWaybill> mScanTrayWaybillMap;
    /**
     * 现场功能运单信息列表
     */
    private volatile List<TaskTrayWaybill> mShowTrayWaybillList;
    /**
     * 现场功能运单信息Map
     */
    private Map<String, TaskTrayWaybill> mShowTrayWaybillMap;
    /**
     * 运单所属子母单的单号集合，K 子母单号，V 母单号
     */
    private Map<String, String> mTraySubWaybillMap = null;
    /**
     * 集托成功要做自动分拣的单号
     */
    private List<String> mAutomaticSortingList;
    private Type mScanRecordSubmitToken;
    /**
     * 目的站点机构
     */
    private PdaSite mMethodSite;

    @Override
    protected int contentViewId() {
        return R.layout.activity_tray_unload_waybill_scan;
    }

    /**
     * 上传当前托盘上所有运单的集托数据，成功后重置托盘并退出
     */
    private void submitAssTrayMerge() {
        String submitJson = null;

        try {
            showProgressDialog(getString(R.string.query_data_title));

            AssScanRecordReq assScanRecordReq = new AssScanRecordReq();
            assScanRecordReq.setOrgCode(mOrgCode);
            assScanRecordReq.setOrgName(mOrgName);
            assScanRecordReq.setCreator(mLoginName);
            assScanRecordReq.setScanEquipmentNo(mMobileSN);
            assScanRecordReq.setNextOrgCode(mMethodSite.getOrgCode());
            assScanRecordReq.setNextOrgName(mMethodSite.getOrgName());

            assScanRecordReq.setTrayNo(mCurrentTrayInfo.getTrayNo());
            assScanRecordReq.setTemperatureRangeCode(mCurrentTrayInfo.getTemperatureRangeCode());
            assScanRecordReq.setTemperatureRangeName(mCurrentTrayInfo.getTemperatureRangeName());
            assScanRecordReq.setBalconyNo(mCurrentTrayInfo.getBalconyNo());

            List<AssScanRecordSub> waybillSubList = new ArrayList<>();
            // Collects the pieces of every waybill shown on the tray. Waybills with a null or
            // empty piece list add nothing.
            for (TaskTrayWaybill scanWaybillRecord : mShowTrayWaybillList) {
                List<AssScanRecordSub> assScanRecordSubList = scanWaybillRecord.getWaybillList();
                if (assScanRecordSubList != null && !assScanRecordSubList.isEmpty()) {
                    waybillSubList.addAll(assScanRecordSubList);
                }
            }

            // With no pieces on the tray, nothing is uploaded and the tray is reset and the screen
            // closed at once.
            if (waybillSubList.isEmpty()) {
                resetTray();
                finish();
                return;
            }
            assScanRecordReq.setWaybillList(waybillSubList);

            submitJson = JsonUtils.toJson(assScanRecordReq);
        } catch (final Exception e) {
            hideProgressDialog();
            // 异常错误
            isScan = true;
            soundToastError("系统异常，请重试或联系管理员");
            Log.e(String.format("TrayUnloadWaybillScanActivity$queryAssScanRecord 进行查询扫描信息 异常:%s",
                    ExceptionMessageUtils.errorTrackSpace(e)));
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.submitMergeTray(), submitJson, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                soundToastError(e.getErrMsg());
                hideProgressDialog();
                isScan = true;
            }

            @Override
            public void onResponse(String jsonResult) {
                try {
                    hideProgressDialog();
                    final ResponseBaseEntity resultEntity = GsonUtils.fromJson(jsonResult, mScanRecordSubmitToken);

                    if (resultEntity != null && resultEntity.isSuccess()) {
                        resetTray();
                        finish();
                    } else {
                        String msg = "";
                        if (resultEntity != null) {
                            msg = resultEntity.getMsg();
                        }
                        // When the server gives no message, the raw response text is shown so the
                        // operator still sees a reason.
                        if (msg == null || msg.length() == 0) {
                            msg = jsonResult;
                        }
                        soundToastError(msg);
                    }
                } catch (final Exception e) {
                    Log.e(String.format("TrayUnloadWaybillScanActivity$queryAssScanRecord 进行查询扫描信息，数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                    soundToastError("系统异常，请重试或联系管理员");
                    isScan = true;
                } finally {
                    isScan = true;
                }
            }
        });
    }

    /**
     * 进行自动集托，多件流水线集托
     */
    private void submitAssTrayMerge(final TaskTrayWaybill lastWaybill, final List<TaskTrayWaybill> scanWaybillRecordList) {
        String submitJson = null;

        try {
            // Blocks further scans while the upload is in flight. Every exit path sets isScan back
            // to true: an empty batch, an exception, onFailure and the finally block.
            isScan = false;
            showProgressDialog(getString(R.string.upload_data_title));

            List<AssScanRecordSub> waybillSubList = new ArrayList<>();
            for (TaskTrayWaybill scanWaybillRecord : scanWaybillRecordList) {
                if (scanWaybillRecord == null) {
                    continue;
                }
                List<AssScanRecordSub> assScanRecordSubList = scanWaybillRecord.getWaybillList();
                if (assScanRecordSubList == null || assScanRecordSubList.isEmpty()) {
                    continue;
                }

                String waybillNo = scanWaybillRecord.getWaybillNo();
                for (AssScanRecordSub scanRecordSub : assScanRecordSubList) {
                    // Each sub record is stamped with its parent waybill number so that the
                    // request carries the parent for every piece.
                    scanRecordSub.setWaybillNo(waybillNo);

                    String subWaybillNo = scanRecordSub.getSubWaybillNo();
                    // 过滤已经集托的单号
                    if (mTrayWaybillSubList.contains(subWaybillNo)) {
                        continue;
                    }

                    waybillSubList.add(scanRecordSub);
                    mAutomaticSortingList.add(subWaybillNo);
                }
            }

            // Reached when every record is null, has no pieces, or has only pieces already on the
            // tray. Nothing is uploaded and scanning is re-enabled.
            if (waybillSubList.isEmpty()) {
                hideProgressDialog();
                soundToastError("暂未查询到集托运单信息");
                isScan = true;
                return;
            }

            AssScanRecordReq assScanRecordReq = new AssScanRecordReq();
            assScanRecordReq.setOrgCode(mOrgCode);
            assScanRecordReq.setOrgName(mOrgName);
            assScanRecordReq.setCreator(mLoginName);
            assScanRecordReq.setScanEquipmentNo(mMobileSN);
            assScanRecordReq.setNextOrgCode(mMethodSite.getOrgCode());
            assScanRecordReq.setNextOrgName(mMethodSite.getOrgName());

            assScanRecordReq.setTrayNo(mCurrentTrayInfo.getTrayNo());
            assScanRecordReq.setTemperatureRangeCode(mCurrentTrayInfo.getTemperatureRangeCode());
            assScanRecordReq.setTemperatureRangeName(mCurrentTrayInfo.getTemperatureRangeName());
            assScanRecordReq.setWaybillList(waybillSubList);

            submitJson = JsonUtils.toJson(assScanRecordReq);
        } catch (final Exception e) {
            hideProgressDialog();
            // 异常错误
            isScan = true;
            soundToastError("系统异常，请重试或联系管理员");

            Log.e(String.format("submitAssTrayMerge 进行流水线分拣 集托数据上传 异常:%s",
                    ExceptionMessageUtils.errorTrackSpace(e)));
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.submitMergeTray(), submitJson, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                soundToastError(e.getErrMsg());
                hideProgressDialog();
                isScan = true;
            }

            @Override
            public void onResponse(String jsonResult) {
                try {
                    hideProgressDialog();
                    final ResponseBaseEntity resultEntity = GsonUtils.fromJson(jsonResult, mScanRecordSubmitToken);

                    if (resultEntity != null && resultEntity.isSuccess()) {
                        // Tray state changes only after the server confirms the merge. On failure
                        // the local lists stay as they were, so the same pieces are sent again on
                        // the next attempt.
                        refreshTrayScanRecord(scanWaybillRecordList);
                        statsScanPiece();

                        // The confirmation tone follows the temperature range of the last scanned
                        // waybill, even when the batch holds several waybills.
                        soundToneByProduct(lastWaybill.getTemperatureRangeCode(), "集托成功");
                    } else {
                        String msg = "";
                        if (resultEntity != null) {
                            msg = resultEntity.getMsg();
                        }
                        if (msg == null || msg.length() == 0) {
                            msg = jsonResult;
                        }
                        soundToastError(msg);
                    }
                } catch (final Exception e) {
                    Log.e(String.format("TrayUnloadWaybillScanActivity$submitAssTrayMerge 进行实时集托，数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                    soundToastError("系统异常，请重试或联系管理员");
                    isScan = true;
                } finally {
                    isScan = true;
                }
            }
        });
    }

    /**
     * Merges waybills the server has confirmed into the displayed tray state. A first-seen waybill
     * is added with its open count, its handover count from the dispatch plans and its scanned
     * count from the local scan table. A waybill already shown has its scanned count raised
     * instead.
     */
    private void refreshTrayScanRecord(List<TaskTrayWaybill> scanWaybillRecordList) {
        for (TaskTrayWaybill waybill : scanWaybillRecordList) {
            if (waybill == null) {
                continue;
            }
            String waybillNo = waybill.getWaybillNo();
            if (TextUtils.isEmpty(waybillNo)) {
                continue;
            }

            // Every non-empty waybill number in the batch is recorded, including waybills that
            // were already shown.
            mScanTrayWaybillNoSet.add(waybillNo);

            if (!mShowTrayWaybillMap.containsKey(waybillNo)) {
                // 没有，添加
                mShowTrayWaybillMap.put(waybillNo, waybill);
                mScanTrayWaybillMap.put(waybillNo, waybill);

                mShowTrayWaybillList.add(waybill);

                // 开单数量
                int openWaybillNumber = waybill.getTotalCargoCount();
                waybill.setOpenWaybillNumber(openWaybillNumber);

                // 交货数量
                TaskDispatchWaybill taskDispatchWaybill = PdaTaskDispatchPlanWaybillDB.queryDispatchWaybillByDispatchList(mDispatchInfoList, waybillNo);
                // If the waybill is not in any dispatch plan, the handover count is left unset.
                if (taskDispatchWaybill != null) {
                    waybill.setDeliverNumber(taskDispatchWaybill.getUnloadingHandoverPiece());
                }

                // 扫描数量
                List<TaskDispatchHewb> taskDispatchHewbList = PdaTaskDispatchPlanWaybillScanDB.queryTaskDispatchSubWaybillByDispatchPlanAndWaybillNo(mDispatchInfoList, waybillNo);
                // The scanned count is set only when the local scan table has rows. Otherwise the
                // value already on the waybill is kept.
                if (!taskDispatchHewbList.isEmpty()) {
                    waybill.setScannedNumber(taskDispatchHewbList.size());
                }
            } else {
                // 原来已经有，更新
                TaskTrayWaybill assScanRecordFunc = mShowTrayWaybillMap.get(waybillNo);
                if (assScanRecordFunc == null) {
                    continue;
                }
                // 开单数量
                int openWaybillNumber = assScanRecordFunc.getOpenWaybillNumber();
                // 扫描数量不超过开单数量
                int current = assScanRecordFunc.getSubWaybillNoList().size() + assScanRecordFunc.getScannedNumber();
                if (current > openWaybillNumber) {
                    assScanRecordFunc.setScannedNumber(openWaybillNumber);
                } else {
                    assScanRecordFunc.setScannedNumber(current);
                }
            }

            List<AssScanRecordSub> waybillSubList = waybill.getWaybillList();
            if (waybillSubList == null || waybillSubList.isEmpty()) {
                continue;
            }
            // 子母集合
            TaskTrayWaybill taskTrayWaybill = mShowTrayWaybillMap.get(waybillNo);
            if (taskTrayWaybill == null) {
                continue;
            }

            // For a waybill added in this call, the map entry is the same object as waybill, so
            // new sub numbers land on the displayed record.
            List<String> subWaybillList = taskTrayWaybill.getSubWaybillNoList();
            if (subWaybillList == null) {
                subWaybillList = new ArrayList<>();
                waybill.setSubWaybillNoList(subWaybillList);
            }

            for (AssScanRecordSub scanRecordSub : waybillSubList) {
                scanRecordSub.setWaybillNo(waybillNo);
                String subWaybillNo = scanRecordSub.getSubWaybillNo();
                if (!subWaybillList.contains(subWaybillNo)) {
                    subWaybillList.add(subWaybillNo);
                }
                // 子母关系
                mTraySubWaybillMap.put(subWaybillNo, waybillNo);

                // 确认集托成功后，记录扫描记录
                if (!mScanTraySubWaybillList.contains(subWaybillNo)) {
                    mScanTraySubWaybillList.add(subWaybillNo);
                }
                // Adding the sub-waybill number here is what makes the filter in
                // submitAssTrayMerge skip this piece on later submits. The contains check keeps
                // the list free of duplicates.
                if (!mTrayWaybillSubList.contains(subWaybillNo)) {
                    mTrayWaybillSubList.add(subWaybillNo);
                }
            }
        }
    }

}

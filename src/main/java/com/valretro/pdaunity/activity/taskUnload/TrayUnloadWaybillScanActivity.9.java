package com.valretro.pdaunity.activity.taskUnload;
import android.text.TextUtils;
import android.view.View;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.autoSort.AssScanRecordSub;
import com.valretro.pdaunity.model.autoSort.ChuteTypeEnum;
import com.valretro.pdaunity.model.autoSort.ScanWaybill;
import com.valretro.pdaunity.model.autoSort.SubWaybillInfo;
import com.valretro.pdaunity.model.remote.PdaSite;
import com.valretro.pdaunity.model.task.TaskDispatchPlan;
import com.valretro.pdaunity.model.task.TaskTrayWaybill;
import com.valretro.pdaunity.model.tray.TrayInfoModel;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.dispatch.WaybillUtils;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.GsonUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.ScanSound;
import com.valretro.pdaunity.view.CustomDialog;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bson.types.ObjectId;

public class TrayUnloadWaybillScanActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 当前托盘信息
     */
    private TrayInfoModel mCurrentTrayInfo;
    /**
     * 对应集团的目的地
     */
    private PdaSite mMethodSite;
    /**
     * 集合托盘子单列表
     */
    private volatile List<TaskTrayWaybill> mShowTrayWaybillList;
    /**
     * Parse type for the sub-waybill query response, whose result is cast to one TaskTrayWaybill.
     */
    private Type mTrayWaybillToken;
    /**
     * Parse type for the scan-record query response, whose result is cast to a list.
     */
    private Type mScanRecordWaybillToken;

    /**
     * Only the first plan's dispatch number is read, as the current dispatch number in the
     * scan-record query.
     */
    private List<TaskDispatchPlan> mDispatchInfoList;

    /**
     * 上一次的operateId
     */
    private String lastOperateId;

    /**
     * 用于校验是否存在不同的分拣规则下的多流向的情况
     */
    private Set<String> nextCodeSet;

    /**
     * 按子单号查询运单及分拣信息
     */
    private void queryAssWaybillAndRouteInfo(String taskTrayNumber, String canQueryCode) {
        String data;
        try {
            // isScan is false while a request is in flight. Every ending path below sets it back,
            // except the ones that raise a dialog.
            isScan = false;
            showProgressDialog(getString(R.string.query_data_title));

            SubWaybillInfo subWaybillInfo = new SubWaybillInfo();
            subWaybillInfo.setOrgCode(mOrgCode);
            subWaybillInfo.setSubWaybillNo(taskTrayNumber);
            data = JsonUtils.toJson(subWaybillInfo);
        } catch (Exception e) {
            hideProgressDialog();
            isScan = true;
            soundToastError("系统异常，请重试或联系管理员");
            Log.e(String.format("TrayUnloadWaybillScanActivity$queryAssWaybillAndRouteInfo 进行查询运单信息%s 异常:%s",
                    taskTrayNumber, ExceptionMessageUtils.errorTrackSpace(e)));
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this,
                Common.queryWaybillInfo(),
                data,
                new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException e) {
                        soundToastError(e.getErrMsg());
                        hideProgressDialog();
                        isScan = true;
                    }

                    @Override
                    public void onResponse(String responseInfo) {
                        try {
                            hideProgressDialog();

                            // Parsing with this type lets the result be cast to a single
                            // TaskTrayWaybill.
                            ResponseBaseEntity responseEntity = GsonUtils.fromJson(responseInfo, mTrayWaybillToken);
                            if (responseEntity != null && responseEntity.isSuccess()) {
                                TaskTrayWaybill resultObject = (TaskTrayWaybill) responseEntity.getResult();
                                // No result, no chute code, or an exception chute all fall back to
                                // the plain waybill and route query.
                                if (resultObject == null || TextUtils.isEmpty(resultObject.getChuteCode()) || ChuteTypeEnum.EXCEPTION.getCode().equals(resultObject.getChuteType())) {
                                    queryWaybillAndRouteInfo(taskTrayNumber, canQueryCode);
                                    return;
                                }

                                // 温层信息缺失时直接提示
                                String waybillTempCode = resultObject.getTemperatureRangeCode();
                                // A missing temperature or next station stops the scan with a
                                // toast and re-enables scanning.
                                if (TextUtils.isEmpty(waybillTempCode)) {
                                    isScan = true;
                                    soundToastError("此单暂未查询到温层信息");
                                    return;
                                }

                                String subWaybillNextOrgCode = resultObject.getNextOrgCode();
                                if (TextUtils.isEmpty(subWaybillNextOrgCode)) {
                                    isScan = true;
                                    soundToastError("此单暂未查询到下一站信息");
                                    return;
                                }

                                // 校验是否是同一的温区分拣规则
                                String temperatureRangeCode = mCurrentTrayInfo.getTemperatureRangeCode();
                                // The check is skipped while the tray has no temperature yet. The
                                // first accepted sub-waybill sets it in submitAssScanRecord or
                                // queryAssScanRecord.
                                if (!TextUtils.isEmpty(temperatureRangeCode) && !RegexTool.isSameTemperature(temperatureRangeCode, waybillTempCode)) {
                                    soundToneBySoundType(ScanSound.SOUND_VALRETRO_ROUTE_TEMP);
                                    // isScan is not reset on this path.
                                    CustomDialog.showDialogDiyMessage("温层不一致：子单温层与当前温层不一致；无法加入",
                                            getString(R.string.rational_btn),
                                            TrayUnloadWaybillScanActivity.this,
                                            10010);
                                    return;
                                }

                                resultObject.getNextOrgName();

                                // 校验集团目的站
                                if (mMethodSite != null && !TextUtils.isEmpty(subWaybillNextOrgCode)) {
                                    String methodOrgCode = mMethodSite.getOrgCode();
                                    String methodOrgName = mMethodSite.getOrgName();
                                    if (!subWaybillNextOrgCode.equals(methodOrgCode)) {
                                        soundToneBySoundType(ScanSound.SOUND_VALRETRO_ROUTE_TEMP);
                                        CustomDialog.showDialogDiyMessage(String.format("目的站不一致：子单目的站并非[%s]，无法加入", methodOrgName),
                                                getString(R.string.rational_btn),
                                                TrayUnloadWaybillScanActivity.this,
                                                10010);
                                        return;
                                    }
                                }

                                String operateId = resultObject.getOperateId();
                                String chuteCode = resultObject.getChuteCode();
                                // 首次扫描或操作记录更新时，先查询该格口的扫描记录
                                if (!TextUtils.isEmpty(operateId) && !TextUtils.isEmpty(chuteCode)) {
                                    if (TextUtils.isEmpty(lastOperateId)) {
                                        queryAssScanRecord(resultObject);
                                    } else {
                                        // Operate ids are parsed as BSON ObjectIds, which order by
                                        // their leading timestamp. A malformed id throws here, and
                                        // the outer catch turns that into the generic system-error
                                        // toast.
                                        ObjectId lastOperateObjectId = new ObjectId(lastOperateId);
                                        ObjectId destOperateObjectId = new ObjectId(operateId);
                                        // A strictly newer operate id means a new sorting
                                        // operation, so the whole chute record is fetched again.
                                        // An equal or older id only submits this one sub-waybill.
                                        if (destOperateObjectId.compareTo(lastOperateObjectId) > 0) {
                                            queryAssScanRecord(resultObject);
                                        } else {
                                            submitAssScanRecord(resultObject);
                                        }
                                    }
                                } else {
                                    submitAssScanRecord(resultObject);
                                }
                                return;
                            }

                            isScan = true;
                            String message = "";
                            if (responseEntity != null) {
                                message = responseEntity.getMsg();
                            }
                            // The server message is shown when it has one. Otherwise the raw
                            // response body is used as the error text.
                            if (message != null && message.length() != 0) {
                                responseInfo = message;
                            }

                            // A failure message saying the sub-waybill is already bound to a tray
                            // also falls back to the plain query instead of showing an error.
                            if (!responseInfo.isEmpty() && responseInfo.contains("已绑定托盘")) {
                                queryWaybillAndRouteInfo(taskTrayNumber, canQueryCode);
                                return;
                            }

                            soundToastError(responseInfo);
                        } catch (Exception e) {
                            isScan = true;
                            Log.e(String.format("TrayUnloadWaybillScanActivity$queryAssWaybillAndRouteInfo 进行查询运单信息，数据解析失败:%s",
                                    ExceptionMessageUtils.errorTrackSpace(e)));
                            soundToastError("系统异常，请重试或联系管理员");
                        }
                    }
                }
        );
    }

    /**
     * 提交T状态的扫描数据
     */
    private void submitAssScanRecord(TaskTrayWaybill taskTrayWaybill) {
        // The first operate id is kept only when none is stored yet. A newer one is stored by
        // queryAssScanRecord.
        if (TextUtils.isEmpty(lastOperateId)) {
            lastOperateId = taskTrayWaybill.getOperateId();
        }

        String balconyNo = taskTrayWaybill.getBalconyNo();
        // On an empty tray, the first sub-waybill fixes the tray's destination, bind type,
        // temperature range, next and end station, and chute. Later scans are checked against
        // these values.
        if (mShowTrayWaybillList.isEmpty()) {
            String nextOrgName = taskTrayWaybill.getNextOrgName();
            String nextOrgCode = taskTrayWaybill.getNextOrgCode();

            PdaSite sortDest = new PdaSite();
            sortDest.setOrgCode(nextOrgCode);
            sortDest.setOrgName(nextOrgName);
            setTrayDestinationStation(sortDest);

            setBindType(WaybillUtils.getBindType(mCurrentTrayInfo.getBindType(), nextOrgName));

            mCurrentTrayInfo.setTemperatureRangeCode(taskTrayWaybill.getTemperatureRangeCode());
            mCurrentTrayInfo.setTemperatureRangeName(taskTrayWaybill.getTemperatureRangeName());
            mCurrentTrayInfo.setNextOrgName(nextOrgName);
            mCurrentTrayInfo.setNextOrgCode(nextOrgCode);
            // 目的站
            mCurrentTrayInfo.setEndOrgCode(nextOrgCode);
            mCurrentTrayInfo.setEndOrgName(nextOrgName);
            // 把格口赋值上
            mCurrentTrayInfo.setBalconyNo(balconyNo);
        }

        // A tray that already has items but still lacks a chute takes this sub-waybill's chute.
        if (TextUtils.isEmpty(mCurrentTrayInfo.getBalconyNo())) {
            mCurrentTrayInfo.setBalconyNo(balconyNo);
        }

        // The sub-waybill adds itself as a sub-record to its own waybill list. The list is created
        // when the server sent none.
        List<AssScanRecordSub> assScanRecordSubList = taskTrayWaybill.getWaybillList();
        if (assScanRecordSubList == null) {
            assScanRecordSubList = new ArrayList<>();
            taskTrayWaybill.setWaybillList(assScanRecordSubList);
        }

        AssScanRecordSub assScanRecordSub = new AssScanRecordSub();
        assScanRecordSub.setWaybillNo(taskTrayWaybill.getWaybillNo());
        assScanRecordSub.setSubWaybillNo(taskTrayWaybill.getSubWaybillNo());
        assScanRecordSub.setDispatchNo(taskTrayWaybill.getDispatchNo());
        assScanRecordSub.setOperateId(taskTrayWaybill.getOperateId());
        assScanRecordSubList.add(assScanRecordSub);
        taskTrayWaybill.setWaybillList(assScanRecordSubList);

        // A single record is wrapped in a list, so submitAssTrayMerge gets the same shape as the
        // chute scan-record result.
        List<TaskTrayWaybill> scanWaybillRecordList = new ArrayList<>();
        scanWaybillRecordList.add(taskTrayWaybill);

        submitAssTrayMerge(taskTrayWaybill, scanWaybillRecordList);
    }

    /**
     * T状态的扫描记录
     * 1、请求查询 — 建立一个对象：请求查询体
     * 2、进行数据的请求
     * 3、根据进行结果的校验
     */
    private void queryAssScanRecord(TaskTrayWaybill taskTrayWaybill) {
        // This fetches every scan record under the sub-waybill's chute and operation, so the whole
        // chute can be merged onto the tray at once.
        String data;
        try {
            isScan = false;
            showProgressDialog(getString(R.string.query_data_title));

            ScanWaybill scanWaybill = new ScanWaybill();
            scanWaybill.setOrgCode(mOrgCode);
            scanWaybill.setStrategyConfigId(taskTrayWaybill.getStrategyConfigId());
            scanWaybill.setOperateId(taskTrayWaybill.getOperateId());
            scanWaybill.setNextOrgCode(taskTrayWaybill.getNextOrgCode());
            scanWaybill.setScanEquipmentNo(taskTrayWaybill.getScanEquipmentNo());
            scanWaybill.setChuteCode(taskTrayWaybill.getChuteCode());
            scanWaybill.setDispatchNo(taskTrayWaybill.getDispatchNo());
            // Only the first dispatch plan supplies the current dispatch number. With no plans,
            // that field is left unset.
            if (mDispatchInfoList != null && !mDispatchInfoList.isEmpty()) {
                scanWaybill.setCurrentDispatchNo(mDispatchInfoList.get(0).getDispatchNo());
            }
            scanWaybill.setTemperatureRangeCode(taskTrayWaybill.getTemperatureRangeCode());
            scanWaybill.setSubWaybillNo(taskTrayWaybill.getSubWaybillNo());
            data = JsonUtils.toJson(scanWaybill);
        } catch (Exception e) {
            hideProgressDialog();
            isScan = true;
            soundToastError("系统异常，请重试或联系管理员");
            Log.e(String.format("TrayUnloadWaybillScanActivity$queryAssScanRecord 进行查询扫描信息%s 异常:%s",
                    JsonUtils.toJson(taskTrayWaybill), ExceptionMessageUtils.errorTrackSpace(e)));
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this,
                Common.queryScanRecordList(),
                data,
                new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException e) {
                        soundToastError(e.getErrMsg());
                        hideProgressDialog();
                        isScan = true;
                    }

                    @Override
                    public void onResponse(String responseInfo) {
                        try {
                            hideProgressDialog();

                            // Parsing with this type lets the result be cast to a list of
                            // TaskTrayWaybill.
                            ResponseBaseEntity responseEntity = GsonUtils.fromJson(responseInfo, mScanRecordWaybillToken);
                            if (responseEntity != null && responseEntity.isSuccess()) {
                                List<TaskTrayWaybill> resultObjectList = (List<TaskTrayWaybill>) responseEntity.getResult();
                                // An empty or missing record list falls back to submitting the
                                // scanned sub-waybill alone.
                                if (resultObjectList == null || resultObjectList.isEmpty()) {
                                    Log.e("TrayUnloadWaybillScanActivity$queryAssScanRecord 暂未获取到相应的扫描集合");
                                    submitAssScanRecord(taskTrayWaybill);
                                    return;
                                }

                                // The set is cleared on every query, so directions from earlier
                                // chutes never carry over.
                                nextCodeSet.clear();
                                String tempNextCode;
                                // Records with an empty next station are skipped and do not count
                                // as a separate direction.
                                for (TaskTrayWaybill taskTrayWaybill : resultObjectList) {
                                    tempNextCode = taskTrayWaybill.getNextOrgCode();
                                    if (TextUtils.isEmpty(tempNextCode)) {
                                        continue;
                                    }
                                    nextCodeSet.add(tempNextCode);
                                }
                                // 校验下一站是否存在多流向的情况
                                if (nextCodeSet.size() > 1) {
                                    isScan = false;
                                    CustomDialog.showDialogDiyMessage("该格口下一站存在多流向,请逐个扫描",
                                            getString(R.string.rational_btn),
                                            TrayUnloadWaybillScanActivity.this,
                                            10016,
                                            taskTrayWaybill);
                                    soundError();
                                    return;
                                }

                                // The loop variable above shadows the parameter only inside the
                                // loop. From here on, taskTrayWaybill is the scanned sub-waybill
                                // again. Saving its operate id lets later scans from the same
                                // operation skip the record query.
                                lastOperateId = taskTrayWaybill.getOperateId();
                                String balconyNo = taskTrayWaybill.getBalconyNo();
                                // This mirrors submitAssScanRecord. An empty tray takes its
                                // destination, bind type, temperature and chute from the scanned
                                // sub-waybill.
                                if (mShowTrayWaybillList.isEmpty()) {
                                    String nextOrgName = taskTrayWaybill.getNextOrgName();
                                    String nextOrgCode = taskTrayWaybill.getNextOrgCode();

                                    PdaSite sortDest = new PdaSite();
                                    sortDest.setOrgCode(nextOrgCode);
                                    sortDest.setOrgName(nextOrgName);
                                    setTrayDestinationStation(sortDest);

                                    setBindType(WaybillUtils.getBindType(mCurrentTrayInfo.getBindType(), nextOrgName));

                                    mCurrentTrayInfo.setTemperatureRangeCode(taskTrayWaybill.getTemperatureRangeCode());
                                    mCurrentTrayInfo.setTemperatureRangeName(taskTrayWaybill.getTemperatureRangeName());
                                    mCurrentTrayInfo.setNextOrgName(nextOrgName);
                                    mCurrentTrayInfo.setNextOrgCode(nextOrgCode);
                                    // 目的站
                                    mCurrentTrayInfo.setEndOrgCode(nextOrgCode);
                                    mCurrentTrayInfo.setEndOrgName(nextOrgName);
                                    // 把格口赋值上
                                    mCurrentTrayInfo.setBalconyNo(balconyNo);
                                }

                                if (TextUtils.isEmpty(mCurrentTrayInfo.getBalconyNo())) {
                                    mCurrentTrayInfo.setBalconyNo(balconyNo);
                                }
                                // Unlike submitAssScanRecord, the full server record list is
                                // merged, not only the scanned item.
                                submitAssTrayMerge(taskTrayWaybill, resultObjectList);
                                return;
                            }

                            isScan = true;
                            String message = "";
                            if (responseEntity != null) {
                                message = responseEntity.getMsg();
                            }
                            if (message != null && message.length() != 0) {
                                responseInfo = message;
                            }

                            soundToastError(responseInfo);
                        } catch (Exception e) {
                            hideProgressDialog();
                            isScan = true;
                            Log.e(String.format("TrayUnloadWaybillScanActivity$queryAssScanRecord 进行查询扫描信息，数据解析失败:%s",
                                    ExceptionMessageUtils.errorTrackSpace(e)));
                            soundToastError("系统异常，请重试或联系管理员");
                        }
                    }
                }
        );
    }
}

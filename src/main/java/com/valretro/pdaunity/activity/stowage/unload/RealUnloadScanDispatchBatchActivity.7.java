package com.valretro.pdaunity.activity.stowage.unload;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaDispatchPlanWayBillDB;
import com.valretro.pdaunity.db.dbhelper.PdaDispatchScanDB;
import com.valretro.pdaunity.db.dbhelper.PdaDispatchTaskPlanDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.center.DispatchFileUpload;
import com.valretro.pdaunity.model.center.DispatchInfoModel;
import com.valretro.pdaunity.model.center.DispatchPlanModel;
import com.valretro.pdaunity.model.center.ScanWaybillSubModel;
import com.valretro.pdaunity.model.center.SubWaybillModel;
import com.valretro.pdaunity.model.center.WaybillModel;
import com.valretro.pdaunity.model.enums.ProductType;
import com.valretro.pdaunity.model.enums.ReturnType;
import com.valretro.pdaunity.model.packet.PacketBagModel;
import com.valretro.pdaunity.model.remote.PdaEmployee;
import com.valretro.pdaunity.model.remote.PdaSite;
import com.valretro.pdaunity.model.req.DispatchReq;
import com.valretro.pdaunity.model.req.ScanEmployee;
import com.valretro.pdaunity.utils.common.BusinessArrayList;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.BusinessType;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.dispatch.DispatchUtils;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;
import com.valretro.pdaunity.view.CustomDialog;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RealUnloadScanDispatchBatchActivity extends BaseActivity implements View.OnClickListener {

    private List<ScanEmployee> mScanStevedoreList;
    private Set<String> mWaybillNoSet;
    private List<DispatchInfoModel> mDispatchInfoList;
    private LinkedList<WaybillModel> mShowWaybillList;
    private RealUnloadScanAdapter mRealUnloadScanAdapter;
    /**
     * Maps a sub-waybill number to the dispatch whose scan row currently holds it.
     */
    private volatile Map<String, DispatchInfoModel> mSubWaybillDispatchMap;
    private volatile Map<String, WaybillModel> mWaybillNoMap;
    private volatile Map<String, Integer> mWaybillSendPieceMap;
    private volatile Map<String, PdaSite> mStationMap;
    private int mRequestRepeal = 14;
    private PacketBagModel mCurrentPacketBag;
    private Set<String> mPacketWaybillSet;
    private String mPreTemperatureRangeCode = null;
    private String mPreProductTypeCode = null;
    private String mPreNextCode = null;
    private TextView mPreStationTv;
    private List<String> mReturnWaybillNoList;
    private int mDownloadDispatchWaybill = 11;
    private int mTemperaturePic = 16;
    private int mTaskEndScanRequest = 17;

    /**
     * Reports the end of unloading for all dispatches at once, with an empty photo URL list.
     * isScan is set back to true whether the call succeeds, fails or the reply cannot be parsed.
     */
    private void uploadTaskEndScanTask() {
        showProgressDialog(getString(R.string.upload_data_title));

        DispatchFileUpload dispatchFileUpload = new DispatchFileUpload();
        dispatchFileUpload.setDispatchNo(DispatchUtils.getDispatchNo(mDispatchInfoList));
        dispatchFileUpload.setOperateNodeCode(mOrgCode);
        dispatchFileUpload.setScanEquipmentNo(mMobileSN);
        dispatchFileUpload.setCarrCargoUrlList(new ArrayList<>());
        dispatchFileUpload.setBusinessType(BusinessType.REAL_UNLOAD_FINISH);

        final String json_params = JsonUtils.toJson(dispatchFileUpload);
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadPdaUploadFile, json_params, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException exception) {
                soundToastError(exception.getErrMsg());
                hideProgressDialog();
                isScan = true;
            }

            @Override
            public void onResponse(final String json) {
                try {
                    Gson mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();

                    Type type = new TypeToken<ResponseBaseEntity<String>>() {
                    }.getType();
                    ResponseBaseEntity<String> res = mGson.fromJson(json, type);
                    if (res.isSuccess()) {
                        soundToastSucceed("卸车成功");
                        // Dispatch states are written locally only after the server accepts the
                        // upload.
                        finishActivity();
                    } else {
                        String message = res.getMsg();
                        // An empty server message falls back to the raw reply.
                        if (message == null || message.length() == 0) {
                            message = json;
                        }
                        soundToastError(message);
                    }
                } catch (Exception ex) {
                    // A reply that cannot be parsed is only logged; no toast is shown.
                    Log.e(String.format("TaskEndScanTakePicActivity  数据上传，数据解析失败:%s", ex.getMessage()));
                } finally {
                    isScan = true;
                    hideProgressDialog();
                }
            }
        });
    }

    private void finishActivity() {
        DispatchInfoModel dispatchInfoModel;
        for (int i = 0; i < mDispatchInfoList.size(); i++) {
            dispatchInfoModel = mDispatchInfoList.get(i);
            PdaDispatchTaskPlanDB.updateDispatchState(dispatchInfoModel);
        }

        backMenuActivity();
    }

    private void initDownloadDispatch() {
        // Scanning stays blocked from here until downloadDispatchRefresh completes; a failed
        // download leaves it blocked. Local plan and scan rows and every in-memory map are cleared
        // first, so a repeated download does not duplicate data.
        isScan = false;
        DispatchInfoModel dispatchInfoModel;
        for (int i = 0; i < mDispatchInfoList.size(); i++) {
            dispatchInfoModel = mDispatchInfoList.get(i);
            PdaDispatchPlanWayBillDB.deleteByDispatch(dispatchInfoModel);
            PdaDispatchScanDB.deleteByDispatch(dispatchInfoModel);
        }

        mShowWaybillList.clear();
        mWaybillNoMap.clear();
        mWaybillNoSet.clear();
        mReturnWaybillNoList.clear();
        mStationMap.clear();
        mScanStevedoreList.clear();
        mSubWaybillDispatchMap.clear();
        mWaybillSendPieceMap.clear();

        Map<String, ScanEmployee> stevedoreMap = new HashMap<>();

        showProgressDialog(getString(R.string.query_data_title));
        downloadDispatchProgress(0, stevedoreMap);

    }

    /**
     * Fetches the waybill plan of the dispatch at index and chains to the next; index must lie
     * within mDispatchInfoList. stevedoreMap collects stevedores across all dispatches and is
     * emptied once copied into mScanStevedoreList.
     */
    private void downloadDispatchProgress(int index, final Map<String, ScanEmployee> stevedoreMap) {
        final DispatchInfoModel dispatchInfoModel = mDispatchInfoList.get(index);
        final String taskBillNo = dispatchInfoModel.getDispatchNo();

        DispatchReq dispatchReq = new DispatchReq();
        dispatchReq.setBusinessType(BusinessType.REAL_UNLOAD_SCAN);
        dispatchReq.setCurrentOrgCode(mOrgCode);
        dispatchReq.setDispatchNo(taskBillNo);
        final String json_params = JsonUtils.toJson(dispatchReq);

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.getDispatchWaybill, json_params, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException exception) {
                Log.e(String.format("RealUnloadScanDispatchBatchActivity$downloadDispatchProgress调度单：%s 异常信息：%s", taskBillNo, ExceptionMessageUtils.errorTrackSpace(exception)));
                downloadError();
            }

            @Override
            public void onResponse(final String json) {
                try {
                    Gson mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    Type type = new TypeToken<ResponseBaseEntity<DispatchPlanModel>>() {
                    }.getType();
                    ResponseBaseEntity<DispatchPlanModel> response = mGson.fromJson(json, type);
                    if (response.isSuccess()) {
                        DispatchPlanModel info = response.getResult();
                        if (info != null && info.getFrontNextOrgList() != null) {
                            List<PdaSite> frontNextOrgList = info.getFrontNextOrgList();
                            initStationInfo(frontNextOrgList);
                            dispatchInfoModel.setFrontNextOrgList(frontNextOrgList);
                        }

                        if (info != null && info.getWaybillTaskList() != null) {
                            List<WaybillModel> data = info.getWaybillTaskList();
                            PdaDispatchPlanWayBillDB.insertBatch(data, dispatchInfoModel);
                            for (WaybillModel waybillModel : data) {

                                List<SubWaybillModel> subWaybillModels = waybillModel.getSubWaybillList();
                                // A waybill without sub-waybills is skipped whole. It never enters
                                // mWaybillNoMap, mWaybillNoSet or mReturnWaybillNoList, though
                                // insertBatch above has already stored it.
                                if (subWaybillModels == null || subWaybillModels.size() == 0) {
                                    continue;
                                }

                                for (SubWaybillModel subWaybillModel : subWaybillModels) {
                                    // Every sub-waybill is marked with scan type 19 before its
                                    // scan row is inserted.
                                    subWaybillModel.setScanType(19);

                                    String subWaybillNo = subWaybillModel.getSubWaybillNo();
                                    // A sub-waybill listed in more than one dispatch keeps a
                                    // single scan row. The row stored for the dispatch that
                                    // claimed it earlier is deleted, and the claim moves to the
                                    // current dispatch only when this copy has scan status 1. The
                                    // insert below still runs, so the current dispatch always gets
                                    // its own row.
                                    if (mSubWaybillDispatchMap.containsKey(subWaybillNo)) {
                                        DispatchInfoModel mapDispatch = mSubWaybillDispatchMap.get(subWaybillNo);
                                        PdaDispatchScanDB.deleteByDispatch2ScanNum(mapDispatch, subWaybillNo);
                                        if (subWaybillModel.getScanStatus() == 1) {
                                            mSubWaybillDispatchMap.put(subWaybillNo, dispatchInfoModel);
                                        }
                                    } else {
                                        mSubWaybillDispatchMap.put(subWaybillNo, dispatchInfoModel);
                                    }

                                    PdaDispatchScanDB.insertDispatchScan(waybillModel, subWaybillModel, dispatchInfoModel);
                                }

                                String waybillNo = waybillModel.getWaybillNo();
                                if (mWaybillNoMap.containsKey(waybillNo)) {
                                    WaybillModel tempModel = mWaybillNoMap.get(waybillNo);
                                    if (tempModel != null) {
                                        // Merges in the sub-waybills of the same waybill seen in
                                        // an earlier dispatch, so mWaybillNoMap ends with one
                                        // entry per waybill holding the union of its sub-waybills.
                                        List<SubWaybillModel> sendPieceList = sendPieceCountList(waybillModel, tempModel);
                                        waybillModel.setSubWaybillList(sendPieceList);
                                    }
                                }

                                mWaybillNoSet.add(waybillNo);
                                mWaybillNoMap.put(waybillNo, waybillModel);

                                // Collects, without duplicates, waybills whose return type is
                                // paper-elec or paper-paper.
                                if (!mReturnWaybillNoList.contains(waybillModel.getWaybillNo())) {
                                    if (ReturnType.RETURN_TYPE_PAPER_ELEC.getCode().equals(waybillModel.getReturnType())
                                            || ReturnType.RETURN_TYPE_PAPER_PAPER.getCode().equals(waybillModel.getReturnType())) {
                                        mReturnWaybillNoList.add(waybillModel.getWaybillNo());
                                    }
                                }
                            }
                        }

                        if (info != null && info.getLoadingAndUnloadingManList() != null) {
                            for (String stevedore : info.getLoadingAndUnloadingManList()) {
                                // Each entry is split on "-" into employee code and name, e.g.
                                // "E01-X" gives code E01 and name X. The code is stored as the
                                // mobile phone. An entry without "-" throws inside the try and
                                // ends in downloadError. The first entry per code across all
                                // dispatches wins.
                                String[] s_arr = stevedore.split("-");
                                ScanEmployee scanEmployee = new ScanEmployee();
                                String employeeCode = s_arr[0];
                                scanEmployee.setMobilePhone(employeeCode);
                                scanEmployee.setName(s_arr[1]);
                                if (!stevedoreMap.containsKey(employeeCode)) {
                                    stevedoreMap.put(employeeCode, scanEmployee);
                                }
                            }
                        }

                        // Dispatches are downloaded one request at a time. Each successful
                        // response starts the next index, and only the last one builds the screen.
                        // Any failure stops the chain at that dispatch and leaves isScan false.
                        int size = mDispatchInfoList.size();
                        if (index == size - 1) {
                            downloadDispatchRefresh(stevedoreMap);
                        } else {
                            downloadDispatchProgress(index + 1, stevedoreMap);
                        }
                    } else {
                        String message = response.getMsg();
                        if (message == null || message.length() == 0) {
                            message = json;
                        }

                        Log.e(String.format("RealUnloadScanDispatchBatchActivity$downloadDispatchProgress调度单：%s 异常信息：%s", taskBillNo, message));
                        downloadError();
                    }
                } catch (Exception ex) {
                    Log.e(String.format("RealUnloadScanDispatchBatchActivity$downloadDispatchProgress调度单：%s json数据解析异常信息：%s", taskBillNo, ExceptionMessageUtils.errorTrackSpace(ex)));
                    downloadError();
                }
            }
        });
    }

    private void downloadDispatchRefresh(Map<String, ScanEmployee> stevedoreMap) {

        List<WaybillModel> sortList = new ArrayList<>();
        for (Map.Entry<String, WaybillModel> map : mWaybillNoMap.entrySet()) {
            WaybillModel entity = map.getValue();
            // Scan counts are taken here, before the loop below sets every sub-waybill list to
            // null. Swapping the two loops would count zero for every waybill.
            int count = scanDataCount(entity.getSubWaybillList());
            entity.setScanCount(count);
            sortList.add(entity);
        }


        if (mDispatchInfoList.size() > 0) {
            for (Map.Entry<String, WaybillModel> map : mWaybillNoMap.entrySet()) {
                WaybillModel entity = map.getValue();
                // Counts sub-waybills with send type 1 per waybill; for example, send types
                // [1,0,1] give 2. After this loop the models in mWaybillNoMap no longer carry
                // sub-waybill lists.
                int sendPieceCount = 0;
                for (SubWaybillModel subWaybillModel : entity.getSubWaybillList()) {
                    if (subWaybillModel.getSendType() == 1) {
                        sendPieceCount = sendPieceCount + 1;
                    }
                }
                String waybillNo = map.getKey();
                mWaybillSendPieceMap.put(waybillNo, sendPieceCount);
                entity.setSubWaybillList(null);
            }
        }

        showColorSort(sortList, true);

        List<PdaSite> frontNextOrgList = new ArrayList<>();
        for (Map.Entry<String, PdaSite> map : mStationMap.entrySet()) {
            PdaSite pdaSite = map.getValue();
            frontNextOrgList.add(pdaSite);
        }
        setStationInfo(frontNextOrgList);

        for (Map.Entry<String, ScanEmployee> map : stevedoreMap.entrySet()) {
            ScanEmployee scanEmployee = map.getValue();
            mScanStevedoreList.add(scanEmployee);
        }
        stevedoreMap.clear();

        refreshWeightVol();
        refreshSendPiece();
        hideProgressDialog();
        isScan = true;
    }

    private void downloadError() {
        hideProgressDialog();

        // The retry dialog answers with the request code mDownloadDispatchWaybill.
        CustomDialog.showDialogDiyTwoMessage("调度单下载失败，是否重新下载",
                getString(R.string.confirm),
                getString(R.string.cancel),
                this,
                mDownloadDispatchWaybill
        );
    }

    /**
     * Counts sub-waybills whose scan status is not 0, e.g. statuses [0,1,2] give 2. A null or
     * empty list gives 0.
     */
    private int scanDataCount(List<SubWaybillModel> subWaybillList) {
        int scanCount = 0;
        if (subWaybillList == null || subWaybillList.size() == 0) {
            return scanCount;
        }

        for (SubWaybillModel subModel : subWaybillList) {
            if (subModel.getScanStatus() != 0) {
                scanCount = scanCount + 1;
            }
        }

        return scanCount;
    }

    /**
     * Merges two sub-waybill lists keyed by sub-waybill number. Entries of onePiece seed the map.
     * An entry from finPiece is added when its number is new, and it replaces the onePiece entry
     * only when its send type is 1. Example: onePiece A(send 0), B and finPiece A(send 1), C give
     * A from finPiece, B and C. Result order follows HashMap iteration, not either list. The
     * onePiece list must be non-null; the only caller reaches here after skipping waybills without
     * sub-waybills.
     */
    private List<SubWaybillModel> sendPieceCountList(WaybillModel onePiece, WaybillModel finPiece) {
        List<SubWaybillModel> result = new ArrayList<>();
        if (null == onePiece) {
            return result;
        }

        if (null == finPiece) {
            return result;
        }
        Map<String, SubWaybillModel> map = new HashMap<>();

        List<SubWaybillModel> subWaybillList = onePiece.getSubWaybillList();
        for (SubWaybillModel subWaybill : subWaybillList) {
            if (null == subWaybill) {
                continue;
            }
            String key = subWaybill.getSubWaybillNo();
            map.put(key, subWaybill);
        }

        subWaybillList = finPiece.getSubWaybillList();

        if (null == subWaybillList || subWaybillList.isEmpty()) {
            return result;
        }

        for (SubWaybillModel subWaybillModel : subWaybillList) {
            if (null == subWaybillModel) {
                return result;
            }

            String key = subWaybillModel.getSubWaybillNo();
            SubWaybillModel tempModel = map.get(key);

            if (tempModel == null) {
                map.put(key, subWaybillModel);
                continue;
            }

            if (subWaybillModel.getSendType() == 1) {
                map.put(key, subWaybillModel);
            }
        }

        for (Map.Entry<String, SubWaybillModel> subWaybillEntry : map.entrySet()) {
            result.add(subWaybillEntry.getValue());
        }

        return result;
    }

    /**
     * Shows the org names joined by commas, e.g. sites A, B, C give "A,B,C". A null or empty list
     * clears the text.
     */
    private void setStationInfo(List<PdaSite> frontNextOrgList) {
        if (frontNextOrgList == null || frontNextOrgList.size() == 0) {
            mPreStationTv.setText("");
            return;
        }

        StringBuffer stringBuffer = new StringBuffer();
        int size = frontNextOrgList.size();
        for (int i = 0; i < size; i++) {
            stringBuffer.append(frontNextOrgList.get(i).getOrgName());
            if (i + 1 != size) {
                stringBuffer.append(",");
            }
        }

        mPreStationTv.setText(stringBuffer.toString());
    }

    /**
     * Keeps the first site seen per org code across dispatches and skips null entries.
     */
    private void initStationInfo(List<PdaSite> frontNextOrgList) {
        for (PdaSite pdaSite : frontNextOrgList) {
            if (pdaSite == null) {
                continue;
            }

            String key = pdaSite.getOrgCode();
            if (mStationMap.containsKey(key)) {
                continue;
            }

            mStationMap.put(key, pdaSite);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed results are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == mTemperaturePic) {
            DispatchInfoModel dispatchInfoModel;
            for (int i = 0; i < mDispatchInfoList.size(); i++) {
                dispatchInfoModel = mDispatchInfoList.get(i);
                // Marks only the in-memory models; nothing is written to the database here.
                dispatchInfoModel.setPhotoStatus(1);
            }
        } else if (requestCode == mTaskEndScanRequest) {
            // A finished end scan restarts the full download, discarding local plan and scan rows.
            initDownloadDispatch();
        } else if (requestCode == mRequestRepeal) {
            refreshShowRecyclerView(1);
        } else if (requestCode == 29) {
            // Replaces the stevedore list with the chosen personnel. The login mobile goes into
            // the same field that holds the employee code after a download. data must be non-null
            // here.
            List<PdaEmployee> personnelList = (List<PdaEmployee>) data.getSerializableExtra("changePersonnel");
            mScanStevedoreList.clear();
            for (PdaEmployee employee : personnelList) {
                ScanEmployee tempEmployee = new ScanEmployee();
                tempEmployee.setName(employee.getName());
                tempEmployee.setMobilePhone(employee.getLoginMobile());
                mScanStevedoreList.add(tempEmployee);
            }
        }
    }

    private void refreshShowRecyclerView(int notifyChange) {
        mShowWaybillList.clear();
        List<WaybillModel> showWaybillList = new ArrayList<>();

        for (DispatchInfoModel dispatchInfoModel : mDispatchInfoList) {
            List<WaybillModel> dispatchWaybillList = PdaDispatchPlanWayBillDB.queryDispatchUnloadWaybill(dispatchInfoModel);
            showWaybillList.addAll(dispatchWaybillList);
        }

        // A waybill returned by several dispatches is shown once. The first model is kept, and the
        // scan count and send scan piece of later ones are added to it; e.g. scans 2+3 and send
        // pieces 1+0 give 5 and 1.
        Map<String, WaybillModel> sortMap = new HashMap<>();
        for (WaybillModel tempModel : showWaybillList) {
            String key = tempModel.getWaybillNo();
            int scanCount = tempModel.getScanCount();
            int sendScanPiece = tempModel.getSendScanPiece();
            if (sortMap.containsKey(key)) {
                WaybillModel oldModel = sortMap.get(key);
                if (oldModel != null) {
                    scanCount = scanCount + oldModel.getScanCount();
                    sendScanPiece = sendScanPiece + oldModel.getSendScanPiece();

                    oldModel.setSendScanPiece(sendScanPiece);
                    oldModel.setScanCount(scanCount);
                    continue;
                }
            }

            sortMap.put(key, tempModel);
        }

        showWaybillList.clear();
        for (Map.Entry<String, WaybillModel> map : sortMap.entrySet()) {
            WaybillModel entity = map.getValue();
            showWaybillList.add(entity);
        }

        showColorSort(showWaybillList, true);
        refreshWeightVol();
        mRealUnloadScanAdapter.notifyDataSetChanged();

        // These are recomputed before mWaybillNoMap is rebuilt below, so getTemperature and
        // getProductType look up the last scan in the map as it stood before this refresh. With no
        // scans, temperature and next code stay null. The product type is only recomputed when
        // notifyChange is 1 and otherwise keeps its earlier value.
        mPreTemperatureRangeCode = null;
        mPreNextCode = null;
        if (BusinessArrayList.mScanSequenceList.size() > 0) {
            mPreTemperatureRangeCode = getTemperature();
            mPreNextCode = getNextRouteCode();
            if (notifyChange == 1) {
                mPreProductTypeCode = getProductType();
            }
        }

        // Rebuilt from mShowWaybillList rather than sortMap, so the lookups hold exactly the
        // waybills of the shown list.
        mWaybillNoSet.clear();
        mWaybillNoMap.clear();
        for (WaybillModel entity : mShowWaybillList) {
            mWaybillNoMap.put(entity.getWaybillNo(), entity);
            mWaybillNoSet.add(entity.getWaybillNo());
        }

        if (mCurrentPacketBag != null) {
            mPacketWaybillSet.clear();
            queryPacketByBagWaybill(mCurrentPacketBag.getBagNo(), 0);
        }
    }

    /**
     * Temperature range of the waybill behind the last scan. Returns null for a back bill, a
     * waybill not in mWaybillNoMap, or a return product.
     */
    private String getTemperature() {
        String saveScanData = BusinessArrayList.mScanSequenceList.getLast();

        if (RegexTool.isBackBill(saveScanData, this)) {
            return null;
        }

        String waybillNo = VerifyBarCodeUtils.getWaybillNo(saveScanData);

        WaybillModel waybillModel = mWaybillNoMap.get(waybillNo);
        if (waybillModel == null) {
            return null;
        }

        String productTypeCode = waybillModel.getProductTypeCode();
        if (ProductType.PRODUCT_TYPE_RETURN.getCode().equals(productTypeCode)) {
            return null;
        }

        return waybillModel.getTemperatureRangeCode();
    }

    /**
     * Works like getTemperature, with one difference. When the waybill number of the barcode is
     * not in mWaybillNoMap, it looks the barcode up in the scan table of the dispatch found for it
     * and retries with that waybill number. Returns null for back bills, unresolved scans and
     * return products.
     */
    private String getProductType() {
        String saveScanData = BusinessArrayList.mScanSequenceList.getLast();

        if (RegexTool.isBackBill(saveScanData, this)) {
            return null;
        }

        String waybillNo = VerifyBarCodeUtils.getWaybillNo(saveScanData);

        WaybillModel waybillModel = mWaybillNoMap.get(waybillNo);
        if (waybillModel == null) {
            DispatchInfoModel dispatchInfoModel = getDispatchInfoByScanData(saveScanData);
            if (dispatchInfoModel == null) {
                return null;
            }
            ScanWaybillSubModel scanWaybillSubModel = PdaDispatchScanDB.queryDispatchScanWaybillInfo(saveScanData, dispatchInfoModel);
            if (scanWaybillSubModel == null) {
                return null;
            }
            waybillNo = scanWaybillSubModel.getWaybillNo();
            waybillModel = mWaybillNoMap.get(waybillNo);
            if (waybillModel == null) {
                return null;
            }
        }

        String productTypeCode = waybillModel.getProductTypeCode();
        if (ProductType.PRODUCT_TYPE_RETURN.getCode().equals(productTypeCode)) {
            return null;
        }


        return waybillModel.getProductTypeCode();
    }

}

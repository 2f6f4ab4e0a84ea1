/*
 * Lets an operator scan sub-waybill or return-waybill numbers to undo earlier real-time loading or
 * unloading scans, then submit them as one batch. The intent extras choose the mode: with
 * "packetBag" the screen works against a list of dispatch plans plus the current bag; without it,
 * it works against one dispatch plan, where scanType 18 selects loading. Each scan is checked
 * against local scan records and, for sub-waybills, against the bag the server reports, then
 * appended to two parallel lists. Submitting posts the batch, and on server success the local
 * records are updated or deleted, the global scan sequence list is trimmed and the screen finishes
 * with RESULT_OK. The inherited isScan flag is cleared while a scan, dialog or request is pending
 * and set back on the exit paths of each step.
 */
package com.valretro.pdaunity.activity.stowage.repeal;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaDispatchPlanWayBillDB;
import com.valretro.pdaunity.db.dbhelper.PdaDispatchScanDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.center.DispatchInfoModel;
import com.valretro.pdaunity.model.center.RepealSubWaybillModel;
import com.valretro.pdaunity.model.center.ScanWaybillSubModel;
import com.valretro.pdaunity.model.packet.PacketBagModel;
import com.valretro.pdaunity.model.req.BagReq;
import com.valretro.pdaunity.model.req.DispatchScanReq;
import com.valretro.pdaunity.model.req.RepealScanBatchReq;
import com.valretro.pdaunity.utils.common.BusinessArrayList;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.common.SystemClockUtils;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.ToastUtil;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;
import com.valretro.pdaunity.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 实时装车/卸车撤销扫描
 */

public class RepealScanActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Request code given to the confirm-exit dialog, so dialogOnclick and dialogCancel can tell
     * that dialog's buttons apart from others handled in the base class.
     */
    private final int mBackFinish = 0x10;

    TextView mRepealScanTv;

    EditText mWaybillNoEt;

    RecyclerView mRepealScanRecyclerView;

    private RepealScanRecyclerAdapter mRepealRecyclerAdapter;

    /**
     * Decoded numbers accepted so far, in scan order. The adapter renders this list, onScan uses
     * it for duplicate checks, the count label shows its size, and loading mode passes it to the
     * batch delete.
     */
    private List<String> mSubWaybillList;
    /**
     * Request models sent as the batch body. Each call to revokeScanData adds one entry here and
     * one number to mSubWaybillList, so the two lists grow together.
     */
    private List<RepealSubWaybillModel> mRepealSubWaybillList;

    //卸车派件线路数据集合
    private List<DispatchInfoModel> mDispatchInfoList;
    //装车派件数据对象
    private DispatchInfoModel mDispatchInfo;
    //实时卸车包任务
    private PacketBagModel mCurrentPacketBag;

    /**
     * initParam must run before initView because the adapter is built around mSubWaybillList,
     * which initParam creates.
     */
    @Override
    protected void afterView() {
        initParam();
        initView();
        initViewListener();
    }

    private void initParam() {
        Intent intent = getIntent();
        // The presence of "packetBag" decides the mode, and the "planInfo" extra is read as a list
        // in bag mode and as a single model otherwise. Exactly one of mDispatchInfo and
        // mDispatchInfoList is set, and later code branches on whether mDispatchInfo is null.
        if (intent.hasExtra("packetBag")) {
            mDispatchInfoList = (List<DispatchInfoModel>) intent.getSerializableExtra("planInfo");
            mCurrentPacketBag = (PacketBagModel) intent.getSerializableExtra("packetBag");
        } else {
            mDispatchInfo = (DispatchInfoModel) intent.getSerializableExtra("planInfo");
        }

        // The adapter keeps this same list instance, so appending to it and calling
        // notifyDataSetChanged is enough to show new rows.
        mSubWaybillList = new ArrayList<>();
        mRepealSubWaybillList = new ArrayList<>();

    }

    private void initView() {

        customTitle(0, View.GONE, "", getString(R.string.repeal_scan));

        mWaybillNoEt = findViewById(R.id.activity_repeal_scan_waybill_no_et);
        mRepealScanRecyclerView = findViewById(R.id.activity_repeal_scan_list_view);
        mRepealScanTv = findViewById(R.id.activity_repeal_scan_show_num_tv);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // 设置为垂直布局，这也是默认的
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        // 设置布局管理器
        mRepealScanRecyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        mRepealScanRecyclerView.addItemDecoration(itemDecoration);

        mRepealRecyclerAdapter = new RepealScanRecyclerAdapter(mSubWaybillList);
        mRepealScanRecyclerView.setAdapter(mRepealRecyclerAdapter);

    }

    @Override
    protected int contentViewId() {
        return R.layout.activity_repeal_scan;
    }

    /**
     * The title-bar back icon is routed through the same onClick as the two buttons.
     */
    private void initViewListener() {

        mBackIV.setOnClickListener(this);
        findViewById(R.id.activity_repeal_scan_query_btn).setOnClickListener(this);
        findViewById(R.id.activity_repeal_scan_submit_btn).setOnClickListener(this);

    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.activity_repeal_scan_query_btn:

                // The manual-entry path takes trimmed text; an empty field shows an error instead
                // of calling onScan.
                String trim = mWaybillNoEt.getText().toString().trim();
                if (trim.length() == 0) {
                    soundToastError("请扫描正确的子单号或回单号");
                } else {
                    onScan(trim);
                }

                break;
            case R.id.activity_repeal_scan_submit_btn:
                repealBatchScan();
                break;
            case R.id.top_back_iv:
                // Leaving with unsubmitted scans asks for confirmation. isScan is cleared so
                // scanner input is ignored while the dialog is open, and dialogCancel turns it
                // back on.
                if (mSubWaybillList.size() > 0) {
                    isScan = false;
                    CustomDialog.showDialogDiyTwoMessage("存在已扫描数据,确认退出撤销扫描", getString(R.string.confirm),
                            getString(R.string.cancel), this, mBackFinish);
                } else {
                    finish();
                }
                break;
        }

    }

    @Override
    public void dialogOnclick(int which) {
        super.dialogOnclick(which);
        // Only the confirm-exit dialog closes the screen; other request codes fall through to the
        // base behaviour.
        if (which == mBackFinish) {
            finish();
        }
    }

    @Override
    public void dialogCancel(int which) {
        super.dialogCancel(which);
        if (which == mBackFinish) {
            isScan = true;
        }
    }


    /**
     * 扫描一维码或二维码回调
     *
     * @param scanValue 扫描返回的内容
     */
    @Override
    protected void onScan(String scanValue) {

        // Scanning stays off until this check chain, or the asynchronous bag query it may start,
        // ends.
        isScan = false;
        boolean sonBill = RegexTool.isSonBill(scanValue, this);

        boolean backBill = RegexTool.isBackBill(scanValue, this);

        // A value passes if it matches either the sub-waybill rule or the return-waybill rule; it
        // is rejected only when both tests fail.
        if (!sonBill && !backBill) {
            soundToastError("请扫描正确的子单号或回单号");
            isScan = true;
            return;
        }

        // From here on the decoded value is what gets compared, stored and sent.
        scanValue = VerifyBarCodeUtils.getScanNoDecrypt(scanValue);
        if (mSubWaybillList.contains(scanValue)) {
            soundToastError("重复扫描");
            isScan = true;
        } else {
            ScanWaybillSubModel dispatchScanWaybill;
            // The lookup follows the mode: bag mode searches all plans in the list, single-plan
            // mode searches only mDispatchInfo. A null result means there is no local scan record
            // to undo.
            if (mDispatchInfo == null) {
                dispatchScanWaybill = PdaDispatchScanDB.queryDispatchScanWaybillByDispatchList(scanValue, mDispatchInfoList);
            } else {
                dispatchScanWaybill = PdaDispatchScanDB.queryDispatchScanWaybill(scanValue, mDispatchInfo);
            }

            if (dispatchScanWaybill == null) {
                soundToastError("该单号未被扫描或已上传，无法扫描");
                isScan = true;
            } else {
                // Local bag check. It rejects only when the record has a packet number, a current
                // bag exists, and the two differ. For example, packet "B1" against current bag
                // "B2" is rejected, while an empty current bag lets the scan pass.
                String packetNo = dispatchScanWaybill.getPacketNo();
                if (!TextUtils.isEmpty(packetNo)) {
                    String bagNo = null;
                    if (mDispatchInfo != null) {
                        bagNo = mDispatchInfo.getBagNo();
                    } else if (mCurrentPacketBag != null) {
                        bagNo = mCurrentPacketBag.getBagNo();
                    }

                    if (!TextUtils.isEmpty(bagNo) && !packetNo.equals(bagNo)) {
                        soundToastError(String.format("该单在%s 包内，无法进行撤销扫描", packetNo));
                        isScan = true;
                        return;
                    }
                }

                //子单号需先向服务端确认所在包号
                boolean bill = RegexTool.isSonBill(scanValue, this);
                if (bill) {
                    queryBagInfoByHewb(scanValue);
                } else {
                    revokeScanData(scanValue);
                }

            }
        }

    }

    /**
     * 根据子单号查询所在包
     *
     * @param subNo 子单号
     */
    private void queryBagInfoByHewb(final String subNo) {
        String json;
        // The request is built inside try so that a serialization failure restores scanning and
        // hides the dialog before any network call is made.
        try {

            showProgressDialog(getString(R.string.query_data_title));

            //构建集包请求数据类
            BagReq bagReq = new BagReq();
            bagReq.setHewbNo(subNo);

            json = JsonUtils.toJson(bagReq);

        } catch (final Exception e) {
            isScan = true;
            hideProgressDialog();
            soundToastError("参数异常，请重试");
            Log.e(String.format("RepealScanActivity 实时装/卸车撤销扫描 根据查询子单是否在包中 数据请求，参数异常:%s", ExceptionMessageUtils.errorTrackSpace(e)));
            return;
        }

        // The callback runs later. Each branch hides the progress dialog and restores isScan,
        // either directly or through checkWaybillInBag and revokeScanData.
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.getBagNoByHewbNo, json, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException exception) {
                isScan = true;
                hideProgressDialog();
                soundToastError(exception.getErrMsg());
            }

            @Override
            public void onResponse(String response) {
                try {
                    hideProgressDialog();
                    // Gson is configured with the same minute-precision date pattern used by the
                    // other responses in this screen before it parses the PacketBagModel result.
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<PacketBagModel> responseBaseEntity = gson.fromJson(response, new TypeToken<ResponseBaseEntity<PacketBagModel>>() {
                    }.getType());

                    if (responseBaseEntity.isSuccess()) {
                        PacketBagModel bagModel = responseBaseEntity.getResult();
                        checkWaybillInBag(bagModel, subNo);
                    } else {
                        String errMsg = responseBaseEntity.getMsg();
                        // If the server message is null or empty, the raw response body is shown
                        // instead, so the user always sees some text.
                        errMsg = (errMsg == null || errMsg.length() == 0) ? response : errMsg;
                        isScan = true;
                        soundToastError(errMsg);
                    }
                } catch (Exception e) {
                    Log.e(String.format("LoadPacketActivity  单独集包 根据查询子单是否在包中，数据解析失败:%s", e.getMessage()));
                    soundToastError("系统异常，请重试或联系管理员");
                    isScan = true;
                }
            }
        });

    }

    /**
     * 判断子单是否在包中
     *
     * @param bagModel 包Model
     * @param subNo    子单号
     */
    private void checkWaybillInBag(PacketBagModel bagModel, String subNo) {
        // A null result is treated as the sub-waybill not being in any bag, so the revoke goes
        // ahead.
        if (bagModel == null) {
            revokeScanData(subNo);
        } else {

            String bagNo = bagModel.getBagNo();

            String currentBagNo;
            // The current bag comes from the single plan, or in bag mode from the current packet
            // bag, or is "" if neither exists. For example, a server bag "B1" against a current
            // bag "" is rejected.
            if (mDispatchInfo == null) {
                currentBagNo = mCurrentPacketBag != null ? mCurrentPacketBag.getBagNo() : "";
            } else {
                currentBagNo = mDispatchInfo.getBagNo();
            }

            if (bagNo.equals(currentBagNo)) {
                revokeScanData(subNo);
            } else {
                soundToastError(String.format("该单在%s 包内，无法进行撤销扫描", bagNo));
                isScan = true;
            }
        }
    }


    /**
     * 撤销扫描数据
     *
     * @param subNo 子单号
     */
    private void revokeScanData(final String subNo) {

        // The local record is looked up again to copy its routing data into the request model. On
        // the onScan path the same lookup has already returned a non-null record.
        ScanWaybillSubModel scanWaybill;
        if (mDispatchInfo == null) {
            scanWaybill = PdaDispatchScanDB.queryDispatchScanWaybillByDispatchList(subNo, mDispatchInfoList);
        } else {
            scanWaybill = PdaDispatchScanDB.queryDispatchScanWaybill(subNo, mDispatchInfo);
        }

        RepealSubWaybillModel model = new RepealSubWaybillModel();
        model.setSubWaybillNo(subNo);
        // Server-synchronised time is used so that the scan time matches the server's clock.
        model.setScanTime(SystemClockUtils.getInstance().getServerTime());

        if (!TextUtils.isEmpty(subNo)) {
            // Loading (scanType 18) records the next organisation. Every other case, including bag
            // mode where mDispatchInfo is null, records the prior organisation, current bag,
            // dispatch number and car line.
            if (mDispatchInfo != null && mDispatchInfo.getScanType() == 18) {
                //装车取下一站信息
                model.setNextOrgName(scanWaybill.getNextOrgName());
                model.setNextOrgCode(scanWaybill.getNextOrgCode());
            } else {
                model.setPriorOrgCode(scanWaybill.getPriorOrgCode());
                model.setPriorOrgName(scanWaybill.getPriorOrgName());
                if (mCurrentPacketBag != null) {
                    model.setBagNo(mCurrentPacketBag.getBagNo());
                }
                model.setDispatchNo(scanWaybill.getDispatchNo());//派件主单号
                model.setCarLine(scanWaybill.getCarLine());  //所属车辆线路信息
            }
        }

        // The model is added first, and then refreshRecycler appends the number to the display
        // list, which keeps both lists the same length and in the same order.
        mRepealSubWaybillList.add(model);
        refreshRecycler(subNo);
        isScan = true;

    }


    /**
     * 撤销扫描记录
     *
     * @param subNo 子单号
     */
    private void revokeScanRecord(final String subNo) {

        // Posts a revoke for one waybill. It dereferences mDispatchInfo throughout, so it needs
        // single-plan mode.
        final ScanWaybillSubModel scanWaybill = PdaDispatchScanDB.queryDispatchScanWaybill(subNo, mDispatchInfo);

        showProgressDialog(getString(R.string.upload_data_title));

        DispatchScanReq scanReq = new DispatchScanReq();
        scanReq.setEwbNo(subNo);
        scanReq.setCarLine(mDispatchInfo.getLineName());
        scanReq.setDispatchNo(mDispatchInfo.getDispatchNo());
        scanReq.setCurrentOrgCode(mOrgCode);
        scanReq.setCurrentOrgName(mOrgName);
        scanReq.setScanOperatorName(mLoginName);
        scanReq.setScanOperatorNo(mLoginCode);
        scanReq.setScanEquipment(mMobileSN);
        scanReq.setBagNo(mDispatchInfo.getBagNo());
        scanReq.setScanTime(SystemClockUtils.getInstance().getServerTime());

        // Without a local record the request goes out with no next or prior organisation set.
        if (scanWaybill != null) {

            //判断当前扫描类型
            if (mDispatchInfo.getScanType() == 18) {
                //装车取下一站信息
                scanReq.setNextOrgName(scanWaybill.getNextOrgName());
                scanReq.setNextOrgCode(scanWaybill.getNextOrgCode());
            } else {
                scanReq.setPriorOrgCode(scanWaybill.getPriorOrgCode());
                scanReq.setPriorOrgName(scanWaybill.getPriorOrgName());
            }

        }

        String json = JsonUtils.toJson(scanReq);

        String loadUrl = Common.revokeLoadScanWaybillInfo;
        String unLoadUrl = Common.revokeUnloadScanWaybillInfo;
        String url;
        // scanType 18 posts to the load revoke URL; any other value posts to the unload revoke
        // URL.
        url = mDispatchInfo.getScanType() == 18 ? loadUrl : unLoadUrl;

        OkHttpUtils.getInstance().doPostZtoForJson(this, url, json, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException exception) {
                isScan = true;
                hideProgressDialog();
                soundToastError(exception.getErrMsg());
            }

            @Override
            public void onResponse(String response) {

                try {
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<String> responseBaseEntity = gson.fromJson(response, new TypeToken<ResponseBaseEntity<String>>() {
                    }.getType());

                    if (responseBaseEntity.isSuccess()) {

                        // On success the number is removed from the shared sequence list and added
                        // to the display list. Loading then deletes the local record, while
                        // unloading calls the update with 0 and null.
                        BusinessArrayList.mScanSequenceList.remove(subNo);
                        refreshRecycler(subNo);

                        if (mDispatchInfo.getScanType() == 18) {
                            PdaDispatchScanDB.deleteByDispatch2ScanNum(mDispatchInfo, subNo);
                        } else {
                            PdaDispatchScanDB.updateByDispatch2ScanNum(mDispatchInfo, subNo, 0, null);
                        }
                    } else {
                        String errMsg = responseBaseEntity.getMsg();
                        errMsg = (errMsg == null || errMsg.length() == 0) ? response : errMsg;
                        soundToastError(errMsg);
                    }
                } catch (Exception e) {
                    Log.e(String.format("RepealScanActivity  撤销数据进行提交，数据解析失败:%s", e.getMessage()));
                    soundToastError("系统异常，请重试或联系管理员");
                } finally {
                    isScan = true;
                    hideProgressDialog();
                }
            }
        });
    }


    /**
     * Plays the success sound, appends the number, redraws the list and shows the new total. For
     * example, the third accepted scan shows "3".
     */
    private void refreshRecycler(String subNo) {
        ToastUtil.soundSuccess();
        mSubWaybillList.add(subNo);
        mRepealRecyclerAdapter.notifyDataSetChanged();
        mRepealScanTv.setText(String.valueOf(mSubWaybillList.size()));
    }


    /**
     * 撤销扫描
     */
    private void repealBatchScan() {

        // An empty batch is rejected before isScan or the progress dialog are touched.
        if (mSubWaybillList.size() < 1) {
            soundToastError("请扫描需撤销的子单号或回单号");
            return;
        }

        final String json;
        try {
            isScan = false;
            showProgressDialog(getString(R.string.upload_data_title));
            RepealScanBatchReq req = new RepealScanBatchReq();
            // The dispatch number and car line are set only in single-plan mode; bag mode sends
            // the batch without them, relying on the per-waybill fields.
            if (mDispatchInfo != null) {
                req.setDispatchNo(mDispatchInfo.getDispatchNo());
                req.setCarLine(mDispatchInfo.getLineName());
            }
            req.setCurrentOrgCode(mOrgCode);
            req.setCurrentOrgName(mOrgName);
            req.setScanOperatorName(mLoginName);
            req.setScanOperatorNo(mLoginCode);
            req.setScanEquipment(mMobileSN);
            // The per-scan models built in revokeScanData are sent as the batch body.
            req.setRealTimeEnTruckSubList(mRepealSubWaybillList);

            json = JsonUtils.toJson(req);
        } catch (Exception e) {
            Log.e(String.format("RepealScanActivity 撤销扫描批量提交，数据封装异常：%s", ExceptionMessageUtils.errorTrackSpace(e)));
            isScan = true;
            hideProgressDialog();
            ToastUtil.showToast(this, "数据异常，请重试");
            return;
        }

        String realLoadUrl = Common.realLoadRepealBatchScan;
        String unLoadUrl = Common.uploadUnloadRepealScan;
        String url;
        // A null plan or a scanType other than 18 goes to the unload URL; only scanType 18 goes to
        // the real-time load URL.
        url = mDispatchInfo == null || mDispatchInfo.getScanType() != 18 ?
                unLoadUrl : realLoadUrl;

        OkHttpUtils.getInstance().doPostZtoForJson(this, url, json, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException exception) {
                isScan = true;
                hideProgressDialog();
                soundToastError(exception.getErrMsg());
            }

            @Override
            public void onResponse(String response) {

                try {
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<String> responseBaseEntity = gson.fromJson(response, new TypeToken<ResponseBaseEntity<String>>() {
                    }.getType());

                    // Local data is changed only after the server reports success; a failure
                    // leaves the scanned lists in place so the user can submit again.
                    if (responseBaseEntity.isSuccess()) {
                        repealSucceed();
                    } else {
                        String errMsg = responseBaseEntity.getMsg();
                        errMsg = (errMsg == null || errMsg.length() == 0) ? response : errMsg;
                        soundToastError(errMsg);
                    }
                } catch (Exception e) {
                    Log.e(String.format("RepealScanActivity  撤销扫描批量提交，数据解析失败:%s",
                            ExceptionMessageUtils.errorTrackSpace(e)));
                    soundToastError("系统异常，请重试或联系管理员");
                } finally {
                    // finally restores scanning and hides the dialog whether parsing succeeded,
                    // failed or threw.
                    isScan = true;
                    hideProgressDialog();
                }
            }
        });

    }


    private void repealSucceed() {
        try {

            // Unloading clears bagNo on every model and then updates the records with 0 and 19.
            // Loading deletes the records for the scanned numbers and updates waybill stock with
            // the true flag.
            if (mDispatchInfo == null || mDispatchInfo.getScanType() != 18) {
                for (RepealSubWaybillModel model : mRepealSubWaybillList) {
                    model.setBagNo("");
                }
                PdaDispatchScanDB.updateByDispatch2ScanNums(mRepealSubWaybillList,
                        0, 19);
            } else {
                PdaDispatchScanDB.deleteByDispatch2ScanNums(mDispatchInfo, mSubWaybillList);
                PdaDispatchPlanWayBillDB.updateBatchWaybillStock(mSubWaybillList, mDispatchInfo, true, this);
            }

            // The revoked numbers are removed from the shared scan sequence list so that other
            // screens no longer treat them as scanned.
            BusinessArrayList.mScanSequenceList.removeAll(mSubWaybillList);

            soundToastSucceed("撤销成功");
            setResult(RESULT_OK);
        } catch (Exception e) {
            // If the local update fails, the result is set to RESULT_CANCELED and the method
            // returns before finish, so the screen stays open. Only the success path reaches
            // finish with RESULT_OK.
            setResult(RESULT_CANCELED);
            Log.e(String.format("RepealScanActivity  撤销数据本地数据撤销失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
            return;
        }
        finish();
    }
}

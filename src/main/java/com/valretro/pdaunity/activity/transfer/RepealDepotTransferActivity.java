/*
 * Screen for scanning or typing waybill or child-bill numbers to cancel local cargo transfer
 * records. onScan checks the number format, maps a child bill to its waybill, and rejects
 * duplicates and numbers with no local record for the current org. It then queries the server
 * (checkDepotTransferEx), decides what to do (checkDepotTransfer), posts the cancellation if
 * allowed (repealDepotTransfer), and finally deletes the local record and lists the number
 * (refreshDepotTransfer). isScan is cleared when a scan starts and set back to true on each path
 * that ends handling, including the network callbacks. Leaving the screen reports RESULT_OK if at
 * least one number was removed.
 */
package com.valretro.pdaunity.activity.transfer;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.transfer.adapter.RepealDepotTransferAdapter;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaDepotTransferDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.center.DepotTransferModel;
import com.valretro.pdaunity.model.enums.CargoApplyEnums;
import com.valretro.pdaunity.model.req.DepotTransferReq;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.ToastUtil;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName RepealDepotTransferActivity
 * @Description 撤销货调扫描界面
 **/
public class RepealDepotTransferActivity extends BaseActivity implements View.OnClickListener {

    private EditText mWaybillNoEt;
    private RecyclerView mScanListView;
    private TextView mScanNumTv;
    private RepealDepotTransferAdapter mRepealAdapter;
    /**
     * The same list instance is passed to the adapter, so adding to it and calling
     * notifyDataSetChanged updates the display; it holds only numbers whose local record was
     * deleted.
     */
    private List<String> mRepealScanList = null;

    @Override
    protected void afterView() {
        super.afterView();
        // initParam must run before initRecyclerView, because the adapter is built with this list.
        initParam();
        initView();
        initViewListener();
        initRecyclerView();
    }

    private void initParam() {
        mRepealScanList = new ArrayList<>();
    }

    private void initView() {
        customTitle(0, View.GONE, null, getString(R.string.repeal_depot_transfer_title));
        mWaybillNoEt = findViewById(R.id.activity_repeal_depot_transfer_scan_waybill_no_et);
        mScanListView = findViewById(R.id.activity_repeal_depot_transfer_scan_list_view);
        mScanNumTv = findViewById(R.id.activity_repeal_depot_transfer_scan_show_num_tv);
    }

    private void initViewListener() {
        mBackIV.setOnClickListener(this);
        findViewById(R.id.activity_repeal_depot_transfer_scan_query_btn).setOnClickListener(this);
    }

    private void initRecyclerView() {
        mRepealAdapter = new RepealDepotTransferAdapter(mRepealScanList);
        mScanListView.setAdapter(mRepealAdapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_back_iv:
                // RESULT_OK is set only when something was removed, so the caller is told to
                // refresh only then.
                if (mRepealScanList.size() > 0) {
                    setResult(RESULT_OK);
                }
                finish();
                break;
            case R.id.activity_repeal_depot_transfer_scan_query_btn:
                // Typed input goes through the same onScan path as a hardware scan.
                hideInputWindow(mWaybillNoEt);
                onScan(mWaybillNoEt.getText().toString().trim());
                break;
        }
    }

    @Override
    protected void onScan(String scanNo) {
        super.onScan(scanNo);
        // From here until one of the reset points below, isScan stays false.
        isScan = false;
        if (!RegexTool.isMasterBill(scanNo, this) && !RegexTool.isSonBill(scanNo, this)) {
            soundToastError("请扫描或输入符合运单/子单规则的单号");
            isScan = true;
            return;
        }
        // 如果是子单，则取得运单号
        if (RegexTool.isSonBill(scanNo, this)) {
            // A child bill is decrypted and reduced to its waybill number, so the duplicate check
            // and the database lookup both use the waybill.
            scanNo = VerifyBarCodeUtils.getWaybillNo(VerifyBarCodeUtils.getScanNoDecrypt(scanNo));
        }
        // Duplicates are checked only against numbers already removed in this session.
        if (mRepealScanList.contains(scanNo)) {
            soundToastError("单号重复，无法扫描");
            isScan = true;
            return;
        }
        // The record must exist locally for both this waybill and the current org code; otherwise
        // nothing is sent to the server.
        DepotTransferModel depotTransferModel = PdaDepotTransferDB.queryByWaybill2OrgCode(scanNo, mOrgCode);
        if (depotTransferModel == null) {
            soundToastError("该单号未被扫描或已上传，无法扫描");
            isScan = true;
            return;
        }
        // The query uses the waybill number stored in the local record.
        checkDepotTransferEx(depotTransferModel.getWaybillNo());
    }

    /**
     * 在线查询货调信息
     *
     * @param scanNo 扫描单号
     */
    private void checkDepotTransferEx(String scanNo) {
        // Building the request JSON can throw; on failure the dialog is hidden and scanning is
        // re-enabled before any request is sent.
        String jsonStr;
        try {
            showProgressDialog(getString(R.string.query_data_title));
            DepotTransferReq depotTransferRepealReq = new DepotTransferReq();
            depotTransferRepealReq.setWaybillNo(scanNo);
            depotTransferRepealReq.setSiteCode(mOrgCode);
            jsonStr = JsonUtils.toJson(depotTransferRepealReq);
        } catch (Exception ex) {
            Log.e(ExceptionMessageUtils.errorTrackSpace(ex));
            hideProgressDialog();
            isScan = true;
            ToastUtil.showToast(RepealDepotTransferActivity.this, "数据异常，请重试");
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(RepealDepotTransferActivity.this, Common.queryDepotTransfer, jsonStr,
                new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException err) {
                        isScan = true;
                        hideProgressDialog();
                        soundToastError(err.getErrMsg());
                    }

                    @Override
                    public void onResponse(String responseJson) {
                        try {
                            // Dates in the response are parsed with the "yyyy-MM-dd HH:mm"
                            // pattern.
                            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                            Type type = new TypeToken<ResponseBaseEntity<DepotTransferModel>>() {
                            }.getType();
                            ResponseBaseEntity<DepotTransferModel> result = gson.fromJson(responseJson, type);
                            if (result.isSuccess()) {
                                checkDepotTransfer(scanNo, result.getResult());
                            } else {
                                String msg = result.getMsg();
                                // If the server gives no message, the raw response text is shown
                                // instead.
                                String showMsg = null != msg && !msg.isEmpty() ? msg : responseJson;
                                isScan = true;
                                soundToastError(showMsg);
                            }
                        } catch (Exception ex) {
                            isScan = true;
                            Log.e(String.format("DepotTransferActivity  在线查询货调信息，数据解析失败:%s", ex.getMessage()));
                            soundToastError("系统异常，请重试或联系管理员");
                        } finally {
                            hideProgressDialog();
                        }
                    }
                });
    }

    /**
     * 校验货调运单情况
     *
     * @param scanNo              scanNo
     * @param depotTransferModel depotTransferModel
     */
    private void checkDepotTransfer(String scanNo, DepotTransferModel depotTransferModel) {
        // 如果查不到下一网点
        if (depotTransferModel == null || TextUtils.isEmpty(depotTransferModel.getChangeNextCode())) {
            // With no next-station code, the server record is treated as nothing to cancel online,
            // and only the local record is removed.
            refreshDepotTransfer(scanNo);
            isScan = true;
            return;
        }
        // 如果查不到状态
        if (TextUtils.isEmpty(depotTransferModel.getCargoAuditStatus())) {
            // A missing audit status is handled the same way, by removing only the local record.
            refreshDepotTransfer(scanNo);
            isScan = true;
            return;
        }
        // 只有下一网点审核状态才可以撤销
        if (!CargoApplyEnums.NEXT_STATION_AUDIT.getCode().equals(depotTransferModel.getCargoAuditStatus())) {
            // 如果不是，则不可以撤销
            soundToastError("当前运单状态已被审核，不可撤销");
            isScan = true;
            return;
        }
        // 可以撤销
        repealDepotTransfer(scanNo, depotTransferModel);
    }

    /**
     * 在线撤销货调方法
     *
     * @param scanNo              scanNo
     * @param depotTransferModel depotTransferModel
     */
    private void repealDepotTransfer(String scanNo, DepotTransferModel depotTransferModel) {
        String jsonStr;
        try {
            showProgressDialog(getString(R.string.upload_data_title));
            List<String> applyIdList = new ArrayList<>();
            // The cancellation request body is a JSON array holding this record's single apply ID.
            applyIdList.add(depotTransferModel.getApplyId());
            jsonStr = JsonUtils.toJson(applyIdList);
        } catch (Exception ex) {
            Log.e(ExceptionMessageUtils.errorTrackSpace(ex));
            hideProgressDialog();
            isScan = true;
            ToastUtil.showToast(RepealDepotTransferActivity.this, "数据异常，请重试");
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(RepealDepotTransferActivity.this, Common.revocationDepotTransfer, jsonStr,
                new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException err) {
                        isScan = true;
                        hideProgressDialog();
                        soundToastError(err.getErrMsg());
                    }

                    @Override
                    public void onResponse(String responseJson) {
                        try {
                            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                            Type type = new TypeToken<ResponseBaseEntity<String>>() {
                            }.getType();
                            ResponseBaseEntity<String> result = gson.fromJson(responseJson, type);
                            if (result.isSuccess()) {
                                // The local record is deleted and the list updated only after the
                                // server reports success.
                                refreshDepotTransfer(scanNo);
                            } else {
                                String msg = result.getMsg();
                                String showMsg = null != msg && !msg.isEmpty() ? msg : responseJson;
                                soundToastError(showMsg);
                            }
                        } catch (Exception ex) {
                            Log.e(String.format("DepotTransferActivity  在线撤销货调信息，数据解析失败:%s", ex.getMessage()));
                            soundToastError("系统异常，请重试或联系管理员");
                        } finally {
                            // Scanning is re-enabled in finally, so a success, a server refusal
                            // and a parse error all end with isScan true.
                            isScan = true;
                            hideProgressDialog();
                        }
                    }
                });
    }

    /**
     * 撤销成功刷新列表
     *
     * @param waybillNo waybillNo
     */
    private void refreshDepotTransfer(String waybillNo) {
        // The number is added and the count updated only when the delete reports success, so the
        // displayed count matches the local deletions.
        if (PdaDepotTransferDB.deleteByWaybill(waybillNo, mOrgCode)) {
            // 往撤销列表里添加撤销过的单号
            mRepealScanList.add(waybillNo);
            mRepealAdapter.notifyDataSetChanged();
            mScanNumTv.setText(String.valueOf(mRepealScanList.size()));
        }
    }

    @Override
    protected int contentViewId() {
        return R.layout.activity_repeal_depot_transfer_scan;
    }
}

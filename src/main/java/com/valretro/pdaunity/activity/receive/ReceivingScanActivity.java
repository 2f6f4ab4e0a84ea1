/*
 * Runs a receiving scan screen. Each barcode, whether it comes from the scanner callback or is
 * typed into the field, is validated and checked against what was already scanned. It may first go
 * through an order lookup, then it is looked up on the server, given a picture-upload flag, stored
 * in the local scan database and shown in the list. Network steps chain through callbacks: order
 * lookup, then waybill lookup, then picture check. The inherited isScan flag is set false while a
 * step runs and set back to true on each path that ends the chain. On every onResume, the list,
 * the set of scanned codes and the waybill-to-record map are rebuilt from the database's
 * not-yet-uploaded records. Submit posts all listed records in one request and, on success,
 * empties the list.
 */
package com.valretro.pdaunity.activity.receive;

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
import com.valretro.pdaunity.activity.adapter.ScanWaybillRecyclerAdapter;
import com.valretro.pdaunity.activity.menu.OnItemClickListener;
import com.valretro.pdaunity.activity.personnel.OperatingPersonnelActivity;
import com.valretro.pdaunity.activity.receivePicture.ReceivingPictureActivity;
import com.valretro.pdaunity.activity.revocation.RevocationScanActivity;
import com.valretro.pdaunity.activity.scanRecord.ScanRecordActivity;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaScanDataDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.remote.PdaEmployee;
import com.valretro.pdaunity.model.req.ReceivingPictureReq;
import com.valretro.pdaunity.model.resp.ReceivingPictureExistResp;
import com.valretro.pdaunity.model.scan.PdaScanData;
import com.valretro.pdaunity.model.scan.PdaScanUploadData;
import com.valretro.pdaunity.model.scan.PdaScanWaybillData;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.common.SystemClockUtils;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.SharedPreUtils;
import com.valretro.pdaunity.utils.tools.ToastUtil;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;
import com.valretro.pdaunity.view.CustomDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The receiver named in mUserTv is mPdaEmployee. Its name and login mobile are sent as the
 * operator on every waybill lookup and upload, and are stamped on every saved record.
 */
public class ReceivingScanActivity extends BaseActivity implements View.OnClickListener {
    private TextView mScanNumTv;
    private EditText mScanWaybillEt;
    private TextView mUserTv;
    private RecyclerView mReceivingScanListView;
    /**
     * Set in onResume while the receiver label is still empty, and replaced by the result of the
     * personnel screen.
     */
    private PdaEmployee mPdaEmployee;

    /**
     * Records of the current session in scan order. The adapter displays this list, it is the
     * source of the upload payload, and row positions index into it.
     */
    private List<PdaScanData> mPdaScanData;
    /**
     * Scanned codes, after son-bill decoding, used to reject duplicates. Filled by saveScanData
     * and onResume, and cleared after a successful upload.
     */
    private Set<String> mScanNumSet;
    /**
     * Keyed by the server's waybill number. Holds the record whose picture flag is reused, so a
     * waybill already checked is not queried again. Filled by checkUploadImage and onResume.
     */
    private Map<String, PdaScanData> mScanWaybillMap;

    /**
     * Request code for the personnel screen, the only result handled in onActivityResult. Changes
     * made on the revocation screen reach this screen through the database reload in onResume.
     */
    private int RECEIVING_REQUESTCODE = 2000;
    private int REVOCATION_REQUESTCODE = 2001;
    private ScanWaybillRecyclerAdapter mRecyclerAdapter;

    //订单特殊规则
    private List<String> mOrderPrefixList = null;

    @Override
    protected int contentViewId() {
        return R.layout.activity_receiving_scan;
    }

    @Override
    protected void afterView() {
        // initParam must run before initRecyclerView, because it creates the list handed to the
        // adapter and the prefix list used by every scan.
        initParam();
        //初始化View
        initView();
        //初始化监听
        initViewListener();
        //初始化列表
        initRecyclerView();
    }

    /**
     * 初始化
     */
    private void initView() {
        customTitle(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE, "", getString(R.string.operating_query), getResources().getString(R.string.scan_receiving));

        mScanWaybillEt = (EditText) findViewById(R.id.activity_receiving_scan_waybill_no_et);
        mUserTv = (TextView) findViewById(R.id.activity_receiving_scan_query_user_tv);
        mScanNumTv = (TextView) findViewById(R.id.activity_receiving_scan_show_num_tv);
        mReceivingScanListView = (RecyclerView) findViewById(R.id.activity_receiving_scan_list_view);
    }

    /**
     * 初始化监听
     */
    private void initViewListener() {
        mBackIV.setOnClickListener(this);                   //返回键
        mRightTv.setOnClickListener(this);                  //扫描记录
        findViewById(R.id.activity_receiving_scan_revocation_btn).setOnClickListener(this);         //撤销
        findViewById(R.id.activity_receiving_scan_submit_btn).setOnClickListener(this);             //提交
        findViewById(R.id.activity_receiving_scan_query_user_btn).setOnClickListener(this);         //查询用户
        findViewById(R.id.activity_receiving_scan_query_btn).setOnClickListener(this);              //手动查询
    }

    /**
     * 初始化列表
     */
    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mReceivingScanListView.setLayoutManager(layoutManager);
        //添加分隔线
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        mReceivingScanListView.addItemDecoration(itemDecoration);
        mRecyclerAdapter = new ScanWaybillRecyclerAdapter();
        // Later code only clears or adds to this same list, never assigns a new one, and
        // refreshShowList merely calls notifyDataSetChanged.
        mRecyclerAdapter.setRefreshDataList(mPdaScanData);
        mReceivingScanListView.setAdapter(mRecyclerAdapter);
        mRecyclerAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position, View view) {
                PdaScanData scanData = mPdaScanData.get(position);
                // Only records with flag 1, set by checkUploadImage when a picture is required but
                // not yet uploaded, open the picture screen with the record as the "waybill"
                // extra. Taps on other rows do nothing.
                if (scanData.getUploadPicFlag() == 1) {
                    Intent intent = new Intent(ReceivingScanActivity.this, ReceivingPictureActivity.class);
                    intent.putExtra("waybill", scanData);
                    startActivity(intent);
                }
            }

            @Override
            public void onItemLongClick(int position) {

            }
        });
    }

    private void initParam() {
        mPdaScanData = new ArrayList<>();
        mScanNumSet = new HashSet<>();
        mScanWaybillMap = new HashMap<>();
        mOrderPrefixList = new ArrayList<>();
        // For example, "AB,CD" gives the prefixes AB and CD. A missing or empty preference leaves
        // the list empty, so isOrderWaybill is always false. Arrays.asList returns a fixed-size
        // list, which this code only reads.
        String orderStr = SharedPreUtils.getString(this, "orderRule", "");
        if (!TextUtils.isEmpty(orderStr)) {
            mOrderPrefixList = Arrays.asList(orderStr.split(","));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back_iv:
                finishActivity();
                break;
            case R.id.top_right_tv:
                startScanRecord();
                break;
            case R.id.activity_receiving_scan_revocation_btn:
                // Revocation is offered only when the session holds at least one record.
                if (mPdaScanData.size() == 0) {
                    ToastUtil.showToast(ReceivingScanActivity.this, "此次扫描操作暂无撤销数据");
                    return;
                }
                startRevocationScan();
                break;
            case R.id.activity_receiving_scan_submit_btn:
                uploadCheck();
                break;
            case R.id.activity_receiving_scan_query_user_btn:
                // With no records the picker opens at once. Otherwise dialog code 1 is shown, and
                // confirming it invalidates the records before the picker opens.
                if (mPdaScanData.size() == 0) {
                    startOperatingPersonnel();
                } else {
                    CustomDialog.showDialogDiyTwoMessage("扫描列表中已存在扫描记录，切换收件员则扫描数据清空，是否继续操作", "确定", "取消", ReceivingScanActivity.this, 1);
                }
                break;
            case R.id.activity_receiving_scan_query_btn:
                // Manual entry is trimmed and then takes the same validation path as a hardware
                // scan.
                checkQueryWaybill(mScanWaybillEt.getText().toString().trim());
                break;
        }
    }

    private void uploadCheck() {
        if (mPdaScanData.size() == 0) {
            ToastUtil.showToast(this, "暂无数据要提交");
            return;
        }
        String jsonStr;
        try {
            // isScan is cleared before the payload is built. A build failure, a network failure
            // and the end of response handling each set it back.
            isScan = false;
            showProgressDialog("收件扫描数据上传");
            PdaScanUploadData scanUploadData = new PdaScanUploadData();
            scanUploadData.setScanOperatorName(mPdaEmployee.getName());               //扫描操作人员姓名
            scanUploadData.setScanOperatorNo(mPdaEmployee.getLoginMobile());          //扫描操作人员工号
            scanUploadData.setCurrentOrgCode(mOrgCode);                          //当前自然网点编号
            scanUploadData.setCurrentOrgName(mOrgName);                          //当前自然网点名称
            scanUploadData.setScanEquipment(SharedPreUtils.getString(this, "manufacturer", ""));
            List<PdaScanWaybillData> waybillDataList = new ArrayList<>();
            // One upload entry per record. The scanned code, not the server waybill number, goes
            // in as ewbNo, along with the scan time and scanData, which holds the son-bill code
            // from queryWayBill or null.
            for (PdaScanData bean : mPdaScanData) {
                PdaScanWaybillData scanWaybillData = new PdaScanWaybillData();
                scanWaybillData.setEwbNo(bean.getScanNum());
                scanWaybillData.setScanTime(bean.getScanTime());
                scanWaybillData.setScanData(bean.getScanData());
                waybillDataList.add(scanWaybillData);
            }
            scanUploadData.setEwbNoList(waybillDataList);
            jsonStr = JsonUtils.toJson(scanUploadData);
        } catch (Exception e) {
            isScan = true;
            Log.e("ReceivingScanActivity" + " 数据提交:" + e.toString());
            soundToastError("请求数据异常，请核对数据格式");
            hideProgressDialog();
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(ReceivingScanActivity.this, Common.uploadReceivingScan, jsonStr, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                isScan = true;
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String result) {
                try {
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<Object> responseEntity = gson.fromJson(result, new TypeToken<ResponseBaseEntity<Object>>() {
                    }.getType());
                    if (responseEntity.isSuccess()) {
                        // A separate copy is handed to the database call, so clearing mPdaScanData
                        // right after cannot change the collection it was given.
                        List<PdaScanData> unsendList = new ArrayList<>();
                        unsendList.addAll(mPdaScanData);
                        PdaScanDataDB.updateUploadStateByScanBill(unsendList);
                        mPdaScanData.clear();
                        // Clearing the list and the code set lets the same codes be scanned again.
                        // A failed response keeps everything and only shows the server message.
                        mScanNumSet.clear();
                        mScanWaybillEt.setText("");
                        refreshShowList();
                        soundToastSucceed("数据上传成功");
                    } else {
                        soundToastError(responseEntity.getMsg());
                    }
                } catch (Exception e) {
                    // A response that cannot be parsed is only logged: no toast is shown, the list
                    // is kept, and the finally block still hides the dialog and restores isScan.
                    Log.e(String.format("ReceivingScanActivity  提交返回，数据解析失败:%s", e.toString()));
                } finally {
                    hideProgressDialog();
                    isScan = true;
                }
            }
        });

    }

    private void finishActivity() {
        // isScan stays false while the exit dialog is open and is set back only in dialogCancel.
        // Dialog code 0 tells dialogOnclick this is the exit case.
        isScan = false;
        if (mPdaScanData.size() > 0) {
            CustomDialog.showDialogDiyTwoMessage("已存在扫描数据，退出会清空原有扫描数据", "确定", "取消", ReceivingScanActivity.this, 0);
        } else {
            finish();
        }
    }

    @Override
    protected void onScan(String result) {
        super.onScan(result);
        // Hardware scans clear isScan before handling. Each branch of the chain below sets it back
        // when it stops.
        isScan = false;
        checkQueryWaybill(result);
    }

    /**
     * 查询运单信息
     */
    private void checkQueryWaybill(String billNum) {
        hideInputWindow(mScanWaybillEt);
        // A non-null result from checkScanBill is an error message: it is shown and the scan is
        // abandoned.
        String checkScanData = checkScanBill(billNum);
        if (checkScanData != null) {
            soundToastError(checkScanData);
            isScan = true;
            return;
        }
        String sonBillNo = null;
        // For a son-bill code, the raw code is kept in sonBillNo and billNum becomes the result of
        // getScanNoDecrypt. All later checks and lookups use that decoded value, while the raw
        // code travels along to be stored as scanData.
        if (RegexTool.isSonBill(billNum, ReceivingScanActivity.this)) {
            sonBillNo = billNum;
            billNum = VerifyBarCodeUtils.getScanNoDecrypt(billNum);
        }
        //判断是否已经有添加的相同的运单号，如果有则提示
        if (mScanNumSet.contains(billNum)) {
            soundToastError("此单已扫描，不可重复扫描");
            isScan = true;
            return;
        }
        // If the decoded value still matches the son-bill pattern, its main waybill from
        // getWaybillNo is checked. For example, once main number M is in the set, any son of M is
        // rejected.
        if (RegexTool.isSonBill(billNum, ReceivingScanActivity.this)) {
            if (mScanNumSet.contains(VerifyBarCodeUtils.getWaybillNo(billNum))) {
                soundToastError("此子单的主单已扫描，不可重复扫描");
                isScan = true;
                return;
            }
        }
        //校验是否为订单特殊规则
        boolean isOrderBill = isOrderWaybill(billNum);
        // Order-prefixed codes are checked by orderToWaybill first, which then calls queryWayBill
        // on success.
        if (isOrderBill) {
            orderToWaybill(billNum, sonBillNo);
        } else {
            queryWayBill(billNum, sonBillNo);
        }
    }

    private boolean isOrderWaybill(String billNum) {
        // With prefixes [AB, CD], "AB123" returns true at the first prefix and "XY1" returns
        // false. An empty list always returns false.
        for (String prefix : mOrderPrefixList) {
            if (billNum.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 查运单信息
     */
    private void queryWayBill(String billNum, String sonBillNo) {
        String jsonStr;
        try {
            showProgressDialog("数据请求");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ewbNo", billNum);                                                                       //待查询运单号
            jsonObject.put("scanOperatorNo", mPdaEmployee.getLoginMobile());                                        //扫描操作人员工号
            jsonObject.put("scanOperatorName", mPdaEmployee.getName());                                             //扫描操作人员姓名
            jsonObject.put("currentOrgCode", mOrgCode);                                                             //当前自然网点编号
            jsonStr = jsonObject.toString();
        } catch (JSONException e) {
            Log.e(String.format("ReceivingScanActivity 获取运单信息 数据请求，参数异常:%s", e.toString()));
            isScan = true;
            hideProgressDialog();
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(ReceivingScanActivity.this, Common.getReceivingWayBill, jsonStr, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                isScan = true;
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String result) {
                boolean pictureCheckPending = false;
                try {
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<PdaScanData> responseEntity = gson.fromJson(result, new TypeToken<ResponseBaseEntity<PdaScanData>>() {
                    }.getType());
                    if (responseEntity.isSuccess()) {
                        PdaScanData scanData = responseEntity.getResult();
                        // scanData receives the raw son-bill code, or null for a plain scan, and
                        // is sent with the upload.
                        scanData.setScanData(sonBillNo);
                        String ewbNo = scanData.getEwbNo();
                        // The server's ewbNo differs from billNum when the scanned code resolves
                        // to another waybill. For example, scanning S returns ewbNo M, and if M is
                        // already in the set nothing is saved.
                        if (!billNum.equals(ewbNo) && mScanNumSet.contains(ewbNo)) {
                            soundToastError("此子单的主单已扫描，不可重复扫描");
                        } else {
                            // Back bills skip the picture check and are saved with flag 0.
                            if (RegexTool.isBackBill(billNum, ReceivingScanActivity.this)) {
                                scanData.setUploadPicFlag(0);
                                saveScanData(billNum, scanData);
                            } else {
                                // A waybill already checked in this session reuses its stored
                                // flag, avoiding another request.
                                if (mScanWaybillMap.containsKey(ewbNo)) {
                                    scanData.setUploadPicFlag(mScanWaybillMap.get(ewbNo).getUploadPicFlag());
                                    saveScanData(billNum, scanData);
                                    isScan = true;
                                } else {
                                    // Otherwise the picture check decides the flag and saves the
                                    // record from its own callback.
                                    checkUploadImage(billNum, scanData);
                                    pictureCheckPending = true;
                                }
                            }
                        }
                    } else {
                        isScan = true;
                        String msg = responseEntity.getMsg();
                        // An empty server message falls back to showing the raw response body.
                        if (msg == null || msg.length() == 0) {
                            msg = result;
                        }
                        soundToastError(msg);
                    }
                } catch (Exception e) {
                    isScan = true;
                    Log.e(String.format("ReceivingScanActivity 扫描条码 数据解析失败:%s", e.toString()));
                } finally {
                    // checkUploadImage re-enables scanning and hides its dialog when it finishes.
                    if (!pictureCheckPending) {
                        isScan = true;
                        hideProgressDialog();
                    }
                }
            }
        });
    }

    private void checkUploadImage(String billNum, PdaScanData scanData) {
        String jsonStr;
        try {
            showProgressDialog(getString(R.string.query_data_title));
            // The request is a one-element list holding the waybill number and product type code,
            // and only the first element of the response is read.
            List<ReceivingPictureReq> pictureReqs = new ArrayList<>();
            ReceivingPictureReq receivingPictureReq = new ReceivingPictureReq();
            receivingPictureReq.setWaybillNo(scanData.getEwbNo());
            receivingPictureReq.setProductType(scanData.getProductTypeCode());
            pictureReqs.add(receivingPictureReq);
            jsonStr = JsonUtils.toJson(pictureReqs);
        } catch (Exception e) {
            Log.e("ReceivingScanActivity 校验是否已做揽收图片上传 : " + ExceptionMessageUtils.errorTrackSpace(e));
            ToastUtil.showToast(ReceivingScanActivity.this, "揽收图片校验是否已上传异常,请联系管理员");
            isScan = true;
            hideProgressDialog();
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(ReceivingScanActivity.this, Common.queryWaybillReceivingPicture, jsonStr, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                soundToastError(e.getErrMsg());
                isScan = true;
                hideProgressDialog();
            }

            @Override
            public void onResponse(String result) {
                try {
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<List<ReceivingPictureExistResp>> response = gson.fromJson(result,
                            new TypeToken<ResponseBaseEntity<List<ReceivingPictureExistResp>>>() {
                            }.getType());
                    if (response.isSuccess()) {
                        List<ReceivingPictureExistResp> existRespList = response.getResult();
                        if (existRespList != null && existRespList.size() != 0) {
                            ReceivingPictureExistResp existResp = existRespList.get(0);
                            // Needed and uploaded gives 2, needed and not uploaded gives 1, and
                            // not needed gives 0. Only 1 makes the list row open the picture
                            // screen.
                            if (existResp.isNeedUploadImg()) {
                                if (existResp.isUploadedImg())
                                    scanData.setUploadPicFlag(2);  //已经上传图片
                                else
                                    scanData.setUploadPicFlag(1);       //未上传图片
                            } else
                                scanData.setUploadPicFlag(0);      //不需要上传图片
                            // Caching by waybill number sends later scans resolving to the same
                            // waybill through the reuse branch in queryWayBill.
                            mScanWaybillMap.put(scanData.getEwbNo(), scanData);
                            saveScanData(billNum, scanData);
                        } else {
                            // An empty result list shows an error and saves nothing.
                            soundToastError("未查询到此运单信息,无法进行收件扫描操作");
                        }
                    } else {
                        String msgStr = response.getMsg();
                        if (msgStr == null || msgStr.length() == 0) {
                            msgStr = result;
                        }
                        soundToastError(msgStr);
                    }
                } catch (Exception e) {
                    Log.e(String.format("ReceivingScanActivity揽收图片校验是否已上传:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                    // A parse failure shows a retry toast and saves nothing. The finally block
                    // still restores isScan and hides the dialog.
                    ToastUtil.showToast(ReceivingScanActivity.this, "揽收图片校验失败，请重试");
                } finally {
                    isScan = true;
                    hideProgressDialog();
                }
            }
        });
    }

    private void saveScanData(String billNum, PdaScanData scanData) {
        // billNum is the scanned code after son-bill decoding. Scan type 1100 is the same value
        // used for the database query in onResume and passed to the other screens.
        scanData.setScanNum(billNum);                                   //扫描条码
        scanData.setScanType(1100);      //扫描类型
        scanData.setCreateOrgCode(mOrgCode);                       //操作网点代码
        scanData.setCreateUser(mLoginCode);                        //操作人工号
        scanData.setReceiveName(mPdaEmployee.getName());
        scanData.setReceiveUserNo(mPdaEmployee.getLoginMobile());
        // Scan time comes from SystemClockUtils.getServerTime and is sent unchanged in the upload.
        scanData.setScanTime(SystemClockUtils.getInstance().getServerTime());
        // The database insert happens before the list add, so the onResume reload also brings back
        // records saved here.
        PdaScanDataDB.insertScanData(scanData);                 //保存扫描记录
        mScanWaybillEt.setText(billNum);

        mPdaScanData.add(scanData);
        // Back bills play the generic success sound. Other scans play a tone chosen by the
        // record's temperature range code.
        if (RegexTool.isBackBill(billNum, ReceivingScanActivity.this)) {
            soundSucceed();
        } else {
            soundToneByProduct(scanData.getTemperatureRangeCode());
        }
        refreshShowList();
        // Adding the code to the set is what makes a later scan of the same code hit the duplicate
        // check.
        mScanNumSet.add(billNum);
    }

    /**
     * 判断是否已经存在
     *
     * @param ewbNo 运单号
     */
    private boolean isExit(String ewbNo) {
        boolean flag = false;
        for (PdaScanData pdaScanData : mPdaScanData) {
            if (pdaScanData.getEwbNo().equals(ewbNo)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * 订单转运单信息
     */
    private void orderToWaybill(String billNum, String sonBillNo) {
        String notOrderNum = billNum;
        // The order lookup sends the main number of a son-bill code, as given by getWaybillNo,
        // together with the fixed channel "PDA".
        if (RegexTool.isSonBill(billNum, ReceivingScanActivity.this)) {
            notOrderNum = VerifyBarCodeUtils.getWaybillNo(billNum);
        }
        String jsonStr;
        try {
            showProgressDialog(getString(R.string.query_data_title));
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("orderNo", notOrderNum);                                                                    //待查询订单号
            jsonObject.put("channel", "PDA");                                                                          //来源渠道
            jsonStr = jsonObject.toString();
        } catch (JSONException e) {
            Log.e(String.format("ReceivingScanActivity 订单转运单信息 数据请求，参数异常:%s", e.toString()));
            isScan = true;
            hideProgressDialog();
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(ReceivingScanActivity.this, Common.queryOrderToWaybill, jsonStr, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                isScan = true;
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String result) {
                try {
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<String> responseEntity = gson.fromJson(result, new TypeToken<ResponseBaseEntity<String>>() {
                    }.getType());
                    // Success and the code WAYBILL_ERROR_100100 both continue to the waybill
                    // lookup with the original billNum and sonBillNo. Any other failure ends the
                    // chain with the message, or with the raw body if the message is empty.
                    if (responseEntity.isSuccess()) {
                        queryWayBill(billNum, sonBillNo);
                    } else {
                        if ("WAYBILL_ERROR_100100".equals(responseEntity.getCode())) {
                            queryWayBill(billNum, sonBillNo);
                        } else {
                            isScan = true;
                            String msg = responseEntity.getMsg();
                            if (msg == null || msg.length() == 0) {
                                msg = result;
                            }
                            soundToastError(msg);
                        }
                    }
                } catch (Exception e) {
                    isScan = true;
                    Log.e(String.format("ReceivingScanActivity 订单转运单 数据解析失败:%s", e.toString()));
                } finally {
                    hideProgressDialog();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        //查询列表数据
        List<PdaScanData> NoUploadList = PdaScanDataDB.queryNoUpload(String.valueOf(1100));
        //对数据进行更新
        mPdaScanData.clear();
        mScanNumSet.clear();
        mScanWaybillMap.clear();
        mPdaScanData.addAll(NoUploadList);
        // The set is keyed by scanned code and the map by server waybill number, matching what
        // saveScanData and checkUploadImage store.
        for (PdaScanData scanData : mPdaScanData) {
            mScanNumSet.add(scanData.getScanNum());
            mScanWaybillMap.put(scanData.getEwbNo(), scanData);
        }
        refreshShowList();
        // The receiver is chosen only while the label is empty. It comes from the first pending
        // record's receiver, otherwise from the "employee_no" and "employee_name" preferences.
        if (mUserTv.getText().toString().length() == 0) {
            String userID;
            String userName;
            if (mPdaScanData.size() != 0) {
                PdaScanData scanData = mPdaScanData.get(0);
                userID = scanData.getReceiveUserNo();
                userName = scanData.getReceiveName();
            } else {
                userID = SharedPreUtils.getString(this, "employee_no", "");
                userName = SharedPreUtils.getString(this, "employee_name", "");
            }
            mPdaEmployee = new PdaEmployee();
            mPdaEmployee.setLoginMobile(userID);
            mPdaEmployee.setName(userName);
            mUserTv.setText(mPdaEmployee.getName());
        }
    }

    /**
     * 跳转撤销页面
     */
    private void startRevocationScan() {
        Intent intent = new Intent(ReceivingScanActivity.this, RevocationScanActivity.class);
        // Every screen opened from here receives scan type 1100 under "scanType".
        intent.putExtra("scanType", 1100);
        startActivityForResult(intent, REVOCATION_REQUESTCODE);
    }

    /**
     * 跳转人员查询页面
     */
    private void startOperatingPersonnel() {
        Intent intent = new Intent(ReceivingScanActivity.this, OperatingPersonnelActivity.class);
        intent.putExtra("scanType", 1100);
        startActivityForResult(intent, RECEIVING_REQUESTCODE);
    }

    /**
     * 跳转扫描记录页面
     */
    private void startScanRecord() {
        Intent intent = new Intent(ReceivingScanActivity.this, ScanRecordActivity.class);
        intent.putExtra("scanType", 1100);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, keeping the current receiver.
        if (resultCode != RESULT_OK)
            return;
        //跳转收件人员查询页面
        if (requestCode == RECEIVING_REQUESTCODE) {
            // The label changes only when a non-null employee came back.
            mPdaEmployee = (PdaEmployee) data.getSerializableExtra("employee");
            if (mPdaEmployee != null)
                mUserTv.setText(mPdaEmployee.getName());
        }
    }

    private void refreshShowList() {
        mRecyclerAdapter.notifyDataSetChanged();
        // The counter label always shows the size of mPdaScanData.
        mScanNumTv.setText(String.valueOf(mPdaScanData.size()));
    }

    @Override
    public void onBackPressed() {
        finishActivity();
    }

    @Override
    public void dialogCancel(int num) {
        // Either dialog's cancel restores isScan and keeps the records.
        isScan = true;
    }

    @Override
    public void dialogOnclick(int num) {
        // Code 0 (exit) invalidates all listed records and finishes. Code 1 (switch receiver)
        // invalidates them and opens the picker. mPdaScanData is not cleared here; onResume
        // rebuilds it from the database afterwards.
        if (num == 0) {
            PdaScanDataDB.invalidByScanBill(mPdaScanData);
            finish();
        } else if (num == 1) {
            PdaScanDataDB.invalidByScanBill(mPdaScanData);
            startOperatingPersonnel();
        }
    }
}

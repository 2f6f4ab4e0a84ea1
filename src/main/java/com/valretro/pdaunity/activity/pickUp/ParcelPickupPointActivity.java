/*
 * Records parcel arrivals at a pickup point on a scanning device. The operator first picks a
 * pickup point from a server-loaded list shown in a dialog, then scans master, sub or return bill
 * numbers; each number is looked up on the server and appended to an on-screen list. Scanned
 * numbers are tracked in three structures that must change together: the row list backing the
 * waybill adapter, a map from scanned number (and master number) to waybill, and the shared
 * sequence set used for duplicate checks and handed to the revoke screen. The isScan flag is
 * turned off while a request or dialog is active and is turned back on when it finishes.
 * Submitting uploads the whole row list and then clears it, while the revoke screen returns
 * numbers to drop from all three structures.
 */
package com.valretro.pdaunity.activity.pickUp;

import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.pickUp.adapter.PickUpPointAdapter;
import com.valretro.pdaunity.activity.pickUp.adapter.PickUpWaybillAdapter;
import com.valretro.pdaunity.activity.pickUp.entity.PickUpWaybill;
import com.valretro.pdaunity.activity.pickUp.entity.PickupPoint;
import com.valretro.pdaunity.activity.pickUp.entity.UploadPickupWaybill;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.utils.common.BusinessArrayList;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.common.SystemClockUtils;
import com.valretro.pdaunity.utils.tools.GsonUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;
import com.valretro.pdaunity.view.CustomDialog;
import com.valretro.pdaunity.view.dialog.DialogFragmentProvider;
import com.valretro.pdaunity.view.listener.ViewClickListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 包裹代收点到货
 *
 */

public class ParcelPickupPointActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 撤销代收点到货返回请求代码
     */
    private final static int mRevokeRequestCode = 10001;
    /**
     * 提交对话框请求代码
     */
    private final static int mSubmitRequestCode = 10002;
    /**
     * 返回结束对话框请求代码
     */
    private final static int mBackFinishRequestCode = 10003;

    /**
     * Built once in initParam and reused to parse the reply to every waybill query.
     */
    private TypeToken<ResponseBaseEntity<PickUpWaybill>> pickupWaybillType;
    /**
     * Keys are the scanned number of each row, plus the master number when a master bill is
     * scanned, so a master key marks that the whole waybill is already in the list;
     * onActivityResult looks up revoked numbers here to find the rows to remove.
     */
    private Map<String, PickUpWaybill> mScanPickupWaybillMap;
    /**
     * The point adapter holds this same list object, so it is cleared and refilled in place rather
     * than replaced.
     */
    private List<PickupPoint> mPickupPointList;
    /**
     * Rows shown by the waybill adapter in scan order, and the exact list that submit uploads;
     * since the adapter holds this object, change it only in place and then notify the adapter.
     */
    private List<PickUpWaybill> mScanPickUpWaybillList;
    /**
     * Stays null until a point is confirmed in the dialog; onScan rejects every scan while it is
     * null, and its code and name are copied onto each waybill added.
     */
    private PickupPoint mPickupPoint;
    /**
     * 单号清单
     */
    private Set<String> mScanMasterSet;
    /**
     * Refers to the static BusinessArrayList.mScanSequenceSet itself, so its contents outlive this
     * screen; it is cleared on start, on leaving and after a successful submit, and holds scanned
     * numbers (decrypted for sub bills) plus master numbers.
     */
    private Set<String> mScanDataSet;

    private PickUpPointAdapter mPickUpPointAdapter;

    private PickUpWaybillAdapter mPickUpWaybillAdapter;


    private TextView mStationTv;
    private TextView mWaybillTv;
    private TextView mQuantityTv;
    private TextView mPreviousStationTv;
    private TextView mTicketNumTv;
    private TextView mShowQtyTv;
    private RecyclerView mScanWaybillListView;


    @Override
    protected int contentViewId() {
        return R.layout.activity_parcel_pick_up_point;
    }

    @Override
    protected void afterView() {
        super.afterView();
        // initParam must run before initRecyclerView because the adapters are given the lists it
        // creates, and initView before initViewListener because a listener is set on mStationTv.
        initParam();
        initView();
        initViewListener();
        initRecyclerView();

    }

    private void initParam() {
        mScanPickUpWaybillList = new ArrayList<>();
        mScanPickupWaybillMap = new HashMap<>();
        mPickupPointList = new ArrayList<>();
        mScanMasterSet = new HashSet<>();
        mScanDataSet = BusinessArrayList.mScanSequenceSet;
        mScanDataSet.clear();
        // The anonymous subclass keeps the full generic type at runtime so Gson can build the
        // nested result object.
        pickupWaybillType = new TypeToken<ResponseBaseEntity<PickUpWaybill>>() {
        };
    }

    private void initView() {
        customTitle(View.VISIBLE, View.GONE, null, getString(R.string.parcel_pick_up_point_store));
        mStationTv = findViewById(R.id.activity_parcel_pick_up_point_next_station_tv);
        mWaybillTv = findViewById(R.id.activity_parcel_pick_up_point_waybill_tv);
        mQuantityTv = findViewById(R.id.activity_parcel_pick_up_point_waybill_quantity_tv);
        mPreviousStationTv = findViewById(R.id.activity_parcel_pick_up_point_previous_station_tv);
        mTicketNumTv = findViewById(R.id.activity_parcel_pick_up_point_show_ticket_num_tv);
        mShowQtyTv = findViewById(R.id.activity_parcel_pick_up_point_show_num_tv);
        mScanWaybillListView = findViewById(R.id.activity_parcel_pick_up_point_list_view);
    }

    private void initViewListener() {
        mBackIV.setOnClickListener(this);
        findViewById(R.id.activity_parcel_pick_up_point_revocation_btn).setOnClickListener(this);
        findViewById(R.id.activity_parcel_pick_up_point_submit_btn).setOnClickListener(this);
        mStationTv.setOnClickListener(this);
    }

    private void initRecyclerView() {
        mPickUpWaybillAdapter = new PickUpWaybillAdapter(mScanPickUpWaybillList);
        mScanWaybillListView.setAdapter(mPickUpWaybillAdapter);

        // Every selection is cleared before the clicked row is marked, so at most one point is
        // selected; the dialog's submit button reads that flag through getSelectItem.
        mPickUpPointAdapter = new PickUpPointAdapter(mPickupPointList, new ViewClickListener() {
            @Override
            public void onClickListener(int position) {
                resetPickupPointSelected();
                mPickupPointList.get(position).setSelected(true);
                mPickUpPointAdapter.notifyDataSetChanged();
            }
        });
    }


    @Override
    protected void onScan(String scanData) {
        Log.i(String.format("扫描状态：%b 扫描数据：%s", isScan, scanData));
        // Scanning is turned off while this scan is handled; each rejecting branch below turns it
        // back on, and a valid scan leaves it off until the queryPickupWaybill callback finishes.
        isScan = false;
        if (mPickupPoint == null) {
            soundToastError("请选择自提点信息");
            isScan = true;
            return;
        }
        // The three checks are independent: only isSonBill changes the number used as a key (by
        // decryption), and only isWaybill selects master handling in queryPickupWaybill.
        boolean isSonBill = RegexTool.isSonBill(scanData, this);
        boolean isReverseSession = RegexTool.isBackBill(scanData, this);
        boolean isWaybill = RegexTool.isMasterBill(scanData, this);

        if (!isWaybill && !isSonBill && !isReverseSession) {
            soundToastError("请扫描正确的子单/回单/主单号");
            isScan = true;
            return;
        }
        String mScanData;
        if (isSonBill) {
            // A sub bill code is decrypted to the number used for duplicate checks and display,
            // while the raw scan is still what the server receives.
            mScanData = VerifyBarCodeUtils.getScanNoDecrypt(scanData);
        } else {
            mScanData = scanData;
        }
        // This catches a repeat of the same number only; whether a sub bill's master is already in
        // the list is known only after the server returns its waybill number.
        if (mScanDataSet.contains(mScanData)) {
            soundToastError("此单已扫描，不可重复扫描");
            isScan = true;
            return;
        }

        queryPickupWaybill(scanData, mScanData, isWaybill);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back_iv://返回
                // Leaving with no rows needs no confirmation; otherwise a dialog opens with
                // mBackFinishRequestCode, and its answer arrives in dialogOnclick or dialogCancel.
                if (mScanPickUpWaybillList.isEmpty()) {
                    backFinish();
                } else {
                    isScan = false;
                    CustomDialog.showDialogDiyTwoMessage("存在未提交数据，是否确认退出", getString(R.string.yes_title), getString(R.string.no_title), this, mBackFinishRequestCode);
                }
                break;
            case R.id.activity_parcel_pick_up_point_next_station_tv: {
                // The point list is fetched from the server only while it is empty; later clicks
                // reuse the cached list and just reopen the dialog.
                if (mPickupPointList == null || mPickupPointList.isEmpty()) {
                    // 没有查询到自提点信息
                    queryPickupPoint();
                } else {
                    showPickupPointDialog();
                }

                break;

            }
            case R.id.activity_parcel_pick_up_point_revocation_btn: {
                // With rows present, the revoke screen opens, and its result is handled in
                // onActivityResult.
                if (mScanPickUpWaybillList.isEmpty()) {
                    soundToastError("暂无扫描数据");
                } else {
                    // 撤销代收点操作
                    startRevokePickUp();
                }
                break;
            }
            case R.id.activity_parcel_pick_up_point_submit_btn: {
                if (mScanPickUpWaybillList.isEmpty()) {
                    soundToastError("暂无扫描数据");
                } else {
                    // Scanning stays off until the dialog is answered: cancel re-enables it
                    // directly, and confirm goes through submitPickupPointWaybill, which
                    // re-enables it when the upload finishes.
                    isScan = false;
                    CustomDialog.showDialogDiyTwoMessage("确认提交", getString(R.string.yes_title), getString(R.string.no_title), this, mSubmitRequestCode);
                }
                break;
            }
            default:
                break;

        }
    }

    @Override
    public void dialogCancel(int requestCode) {
        // Both cancellations only need to re-enable scanning, because onClick turned it off before
        // showing the dialog.
        if (requestCode == mSubmitRequestCode) {
            // 提交数据取消
            isScan = true;
        } else if (requestCode == mBackFinishRequestCode) {
            // 返回关闭界面取消
            isScan = true;
        }
    }

    @Override
    public void dialogOnclick(int requestCode) {
        if (requestCode == mSubmitRequestCode) {
            // 提交数据
            submitPickupPointWaybill();
        } else if (requestCode == mBackFinishRequestCode) {
            // 返回关闭界面
            backFinish();
        }
    }

    /**
     * The shared set is static, so it is emptied here before the screen closes.
     */
    private void backFinish() {
        // 清空扫描数据
        mScanDataSet.clear();
        finish();
    }

    /**
     * 查询自提点数据
     */
    private void queryPickupPoint() {
        // 关闭扫描
        isScan = false;
        // 发送请求
        Map<String, Object> parameter;
        // The try covers only building the request; a failure there restores scanning and hides
        // the progress dialog before returning, so no request is sent.
        try {
            showProgressDialog(getString(R.string.query_data_title));
            parameter = new HashMap<>();
            parameter.put("orgCode", mOrgCode);

        } catch (Exception e) {
            isScan = true;
            hideProgressDialog();
            Log.e(String.format("ParcelPickupPointActivity 获取自提点信息下载异常：%s", e.toString()));
            soundToastError("获取自提点信息异常，请联系管理员");
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForFormData(this, Common.queryPickupPoint(), parameter, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException businessException) {
                soundToastError(businessException.getErrMsg());
                hideProgressDialog();
                isScan = true;
            }

            @Override
            public void onResponse(String responseData) {
                try {
                    ResponseBaseEntity<List<PickupPoint>> entity = GsonUtils.fromJson(responseData, new TypeToken<ResponseBaseEntity<List<PickupPoint>>>() {
                    });
                    // A null entity or an empty result shows a message and re-enables scanning,
                    // and a failed reply shows the server message or, if that is empty, the raw
                    // reply; on success scanning stays off because the point dialog opens and its
                    // buttons turn it back on.
                    if (entity != null) {
                        if (entity.isSuccess()) {
                            List<PickupPoint> pickupPointList = entity.getResult();
                            if (pickupPointList == null || pickupPointList.isEmpty()) {
                                soundToastError("未查询到相应的自提点信息");
                                isScan = true;
                            } else {
                                // The list is refilled in place because the point adapter holds
                                // this list object.
                                mPickupPointList.clear();
                                mPickupPointList.addAll(pickupPointList);
                                // 展示弹出窗口
                                showPickupPointDialog();
                            }
                        } else {
                            isScan = true;
                            String errorMessage = entity.getMsg();
                            if (errorMessage == null || errorMessage.length() == 0) {
                                errorMessage = responseData;
                            }
                            soundToastError(errorMessage);
                        }
                    } else {
                        soundToastError("未查询到相应的自提点信息");
                        isScan = true;
                    }
                } catch (Exception e) {
                    Log.e(String.format("ParcelPickupPointActivity 数据查询，数据解析失败:%s", e.toString()));
                    soundToastError("数据解析异常，请重试");
                    isScan = true;
                } finally {
                    // Hides the progress dialog in every outcome of the reply, including a parse
                    // exception.
                    hideProgressDialog();
                }
            }
        });
    }

    /**
     * 查询运单数据
     *
     * @param scanData 原始扫描数据
     * @param mWaybill 扫描运单号
     * @param isWaybill 判断是否主单号 {@code true}是{@code false}否
     */
    private void queryPickupWaybill(String scanData, final String mWaybill, final boolean isWaybill) {
        // The request body is JSON with the point code, the raw scan, the org code and the server
        // time; onScan has already ensured mPickupPoint is set.
        String stringData;
        try {
            isScan = false;
            showProgressDialog(getString(R.string.query_data_title));
            Map<String, Object> pickupWaybill = new HashMap<>();
            pickupWaybill.put("pickUpPointCode", mPickupPoint.getPickupPointCode());
            pickupWaybill.put("scanData", scanData);
            pickupWaybill.put("orgCode", mOrgCode);
            pickupWaybill.put("scanTime", SystemClockUtils.getInstance().getServerTime());
            stringData = JsonUtils.toJson(pickupWaybill);
        } catch (Exception e) {
            isScan = true;
            hideProgressDialog();
            Log.e(String.format("ParcelPickupPointActivity 查询运单信息下载异常：%s", e.toString()));
            soundToastError("查询运单信息异常，请联系管理员");
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryPickupWaybill(), stringData, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException businessException) {
                soundToastError(businessException.getErrMsg());
                hideProgressDialog();
                isScan = true;
            }

            @Override
            public void onResponse(String responseData) {
                try {
                    hideProgressDialog();
                    ResponseBaseEntity<PickUpWaybill> entity = GsonUtils.fromJson(responseData, pickupWaybillType);
                    if (entity != null) {
                        if (entity.isSuccess()) {
                            PickUpWaybill mPickUpWaybill = entity.getResult();
                            if (mPickUpWaybill == null) {
                                soundToastError("未查询到相应的运单信息");
                                isScan = true;
                            } else {
                                String waybillNo = mPickUpWaybill.getWaybillNo();
                                // For a master scan, a map entry for the returned waybill number
                                // means the waybill was already added; otherwise its sub rows are
                                // dropped. Example, assuming the server returns M for master M:
                                // after sub S1 the set is {S1}; scanning M adds M,
                                // removeShowScanWaybill drops the S1 row and S1 from set and map,
                                // and the row added below leaves set {M} and map {M}.
                                if (isWaybill) {
                                    // 扫描主单号，先判断主单是否已扫描，再剔除已扫描的子单
                                    if (mScanPickupWaybillMap.containsKey(waybillNo)) {
                                        soundToastError(String.format("%s对应的主单%s已扫描", mWaybill, waybillNo));
                                        isScan = true;
                                        return;
                                    } else {
                                        mScanDataSet.add(waybillNo);
                                        mScanPickupWaybillMap.put(waybillNo, mPickUpWaybill);
                                        // 需要将子单进行剔除操作
                                        removeShowScanWaybill(waybillNo);
                                    }
                                } else {
                                    // A sub or return scan is rejected once its master number is
                                    // in the set, so in the example above a later sub S2 of M is
                                    // refused; before that, several subs of one waybill may each
                                    // get their own row.
                                    if (mScanDataSet.contains(waybillNo)) {
                                        soundToastError(String.format("子单%s的主单%s已扫描", mWaybill, waybillNo));
                                        isScan = true;
                                        return;
                                    }
                                }

                                // removeShowScanWaybill reads the master flag to leave master rows
                                // untouched, and uses the scanned number kept as showData as the
                                // key to delete from the set and map.
                                mPickUpWaybill.setMaster(isWaybill);
                                mPickUpWaybill.setShowData(mWaybill);
                                // 对应自提点名称、自提点编码信息进行填充
                                mPickUpWaybill.setPickUpPointCode(mPickupPoint.getPickupPointCode());
                                mPickUpWaybill.setPickUpPointName(mPickupPoint.getPickupPointName());
                                // These three updates keep the row list, the shared set and the
                                // map in step, with the map key equal to the row's showData.
                                mScanPickUpWaybillList.add(mPickUpWaybill);
                                mScanDataSet.add(mWaybill);
                                mScanPickupWaybillMap.put(mWaybill, mPickUpWaybill);
                                // 展示数据
                                mPickUpWaybillAdapter.notifyDataSetChanged();
                                // Called after notifying the adapter so the scroll uses the new
                                // row count.
                                showQuantity();
                                setPickUpWaybill(mPickUpWaybill);
                                soundSucceed();
                                isScan = true;
                            }
                        } else {
                            String errorMessage = entity.getMsg();
                            if (errorMessage == null || errorMessage.length() == 0) {
                                errorMessage = responseData;
                            }
                            soundToastError(errorMessage);
                            isScan = true;
                        }
                    } else {
                        soundToastError("未查询到相应的运单信息");
                        isScan = true;
                    }
                } catch (Exception e) {
                    Log.e(String.format("ParcelPickupPointActivity 查询运单信息数据查询，数据解析失败:%s", e.toString()));
                    soundToastError("数据解析异常，请重试");
                    isScan = true;
                } finally {
                    hideProgressDialog();
                }

            }
        });
    }

    /**
     * 提交代收点到货信息，并根据提交结果进行相应的处理。
     */
    private void submitPickupPointWaybill() {
        String stringData;
        try {
            isScan = false;
            showProgressDialog(getString(R.string.upload_data_title));
            // The org code is written into every row just before upload, changing the list
            // elements themselves.
            for (PickUpWaybill pickUpWaybill : mScanPickUpWaybillList) {
                pickUpWaybill.setOrgCode(mOrgCode);
            }

            // The upload body carries the whole row list plus the device serial number.
            UploadPickupWaybill uploadPickupWaybill = new UploadPickupWaybill();
            uploadPickupWaybill.setInPickUpPointUploadReqList(mScanPickUpWaybillList);
            uploadPickupWaybill.setScanEquipment(mMobileSN);
            stringData = JsonUtils.toJson(uploadPickupWaybill);
        } catch (Exception e) {
            isScan = true;
            hideProgressDialog();
            Log.e(String.format("ParcelPickupPointActivity 提交入库运单信息异常：%s", e.toString()));
            soundToastError("提交入库运单信息异常，请联系管理员");
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.submitPickupPointWaybill(), stringData, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException businessException) {
                soundToastError(businessException.getErrMsg());
                hideProgressDialog();
                isScan = true;
            }

            @Override
            public void onResponse(String responseData) {
                try {
                    ResponseBaseEntity<Object> entity = GsonUtils.fromJson(responseData, new TypeToken<ResponseBaseEntity<Object>>() {
                    });
                    // On success resetScanData empties the list, map and shared set and zeroes the
                    // counters; on failure the rows stay, so a later confirm uploads the same rows
                    // again.
                    if (entity.isSuccess()) {
                        resetScanData();
                        setPickUpWaybill(null);
                    } else {
                        String errorMessage = entity.getMsg();
                        if (errorMessage == null || errorMessage.length() == 0) {
                            errorMessage = responseData;
                        }
                        soundToastError(errorMessage);
                    }
                } catch (Exception e) {
                    Log.e(String.format("ParcelPickupPointActivity 提交入库运单信息异常，数据解析失败:%s", e.toString()));
                    soundToastError("数据解析异常，请重试");
                    isScan = true;
                } finally {
                    // Re-enables scanning for every kind of reply; onFailure does the same when
                    // the request itself fails.
                    isScan = true;
                    hideProgressDialog();
                }
            }
        });
    }

    /**
     * 重置扫描数据
     */
    private void resetScanData() {
        // The selected pickup point is kept, so the next batch is recorded for the same point
        // without reopening the dialog.
        mScanPickUpWaybillList.clear();
        mScanPickupWaybillMap.clear();
        mScanDataSet.clear();
        mPickUpWaybillAdapter.notifyDataSetChanged();
        mTicketNumTv.setText("0");
        mShowQtyTv.setText("0");
    }

    /**
     * 设置PDA界面数据展示
     *
     * @param waybill 需要展示运单信息
     */
    private void setPickUpWaybill(PickUpWaybill waybill) {
        // Fields are blanked first, so passing null clears the panel and a row with a missing
        // value leaves no text from the previous waybill.
        mWaybillTv.setText("");
        mQuantityTv.setText("");
        mPreviousStationTv.setText("");
        if (waybill != null) {
            mWaybillTv.setText(waybill.getWaybillNo());
            mQuantityTv.setText(String.valueOf(waybill.getPiece()));
            mPreviousStationTv.setText(waybill.getPriorOrgName());
        }
    }

    private void showPickupPointDialog() {
        // 关闭扫描功能
        isScan = false;
        // The dialog spans the full width and 80% of the screen height, so a 1280-pixel-high
        // screen gives 1024 pixels.
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        final DialogFragmentProvider dialogFragmentProvider = DialogFragmentProvider.getInstance(this).
                layoutId(R.layout.dialog_parcel_pickup_point_layout).position(1).
                canceledOnTouchOutside(false).
                layoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) (displayMetrics.heightPixels * 0.8));
        dialogFragmentProvider.show(getSupportFragmentManager(), "pickupPointDialogFragment");
        View contentView = dialogFragmentProvider.contentView();
        RecyclerView pickupPointListView = contentView.findViewById(R.id.dialog_parcel_pickup_point_rv);
        // The same adapter is reused each time the dialog opens, so selection flags live on the
        // objects in mPickupPointList.
        pickupPointListView.setAdapter(mPickUpPointAdapter);
        // 返回关闭dialog对话框
        contentView.findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 清除选择
                resetPickupPointSelected();
                dialogFragmentProvider.dismiss();
                // 开启扫码功能
                isScan = true;
            }
        });

        // 提交dialog对话框
        contentView.findViewById(R.id.dialog_parcel_pickup_point_submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing the point does not alter rows already scanned, since each row keeps the
                // code and name copied when it was added.
                PickupPoint selectItem = mPickUpPointAdapter.getSelectItem();
                if (selectItem == null) {
                    soundToastError("请选择自提点信息");
                } else {
                    setPickupPoint(selectItem);
                    resetPickupPointSelected();
                    // 开启扫码功能
                    isScan = true;
                    dialogFragmentProvider.dismiss();
                }
            }
        });

    }

    /**
     * 设置选中自提点数据
     *
     * @param pickupPoint 需要设置的自提点对象
     */
    private void setPickupPoint(PickupPoint pickupPoint) {
        if (pickupPoint == null) {
            mStationTv.setText("");
        }
        mPickupPoint = pickupPoint;
        String pickupPointName = mPickupPoint.getPickupPointName();
        // A null or empty name is shown as a blank field.
        if (TextUtils.isEmpty(pickupPointName)) {
            pickupPointName = "";
        }
        mStationTv.setText(pickupPointName);
    }

    /**
     * 重置自提点列表展示信息
     */
    private void resetPickupPointSelected() {
        // Only the selection flags change here; the adapter is not notified, so callers that need
        // a redraw must do it.
        for (PickupPoint pickupPoint : mPickupPointList) {
            pickupPoint.setSelected(false);
        }
    }

    /**
     * 根据主单号剔除显示数据中的子单数据
     *
     * @param masterBill 主单号
     */
    private void removeShowScanWaybill(String masterBill) {
        List<PickUpWaybill> removeList = new ArrayList<>();
        String scanNo;
        String waybillNo;

        // Only non-master rows whose waybill number equals the master are removed, together with
        // their set and map entries keyed by showData; rows are collected first and removed after
        // the loop, because removing inside a for-each over the same list would throw
        // ConcurrentModificationException.
        for (PickUpWaybill pickupWaybill : mScanPickUpWaybillList) {
            if (!pickupWaybill.isMaster()) {
                waybillNo = pickupWaybill.getWaybillNo();
                if (masterBill.equals(waybillNo)) {
                    // 对mScanDataSet进行相应的调整
                    removeList.add(pickupWaybill);
                    scanNo = pickupWaybill.getShowData();
                    mScanDataSet.remove(scanNo);
                    mScanPickupWaybillMap.remove(scanNo);
                }
            }
        }
        if (removeList.isEmpty()) {
            return;
        }
        mScanPickUpWaybillList.removeAll(removeList);
    }

    /**
     * Pieces are summed over all rows while tickets count distinct waybill numbers; for example, a
     * row of waybill A with 2 pieces and one of waybill B with 1 piece show 3 pieces and 2
     * tickets.
     */
    private void showQuantity() {
        mScanMasterSet.clear();
        int quantity = 0;
        String waybillNo;
        for (PickUpWaybill mInVanWaybillVsOut : mScanPickUpWaybillList) {
            waybillNo = mInVanWaybillVsOut.getWaybillNo();
            quantity += mInVanWaybillVsOut.getPiece();
            mScanMasterSet.add(waybillNo);
        }

        int totalWaybill = mScanMasterSet.size();
        mShowQtyTv.setText(String.format("%d", quantity));
        mTicketNumTv.setText(String.format("%d", totalWaybill));
        int dataCount = mPickUpWaybillAdapter.getItemCount();
        // Scrolls to the last row so the newest scan is visible; nothing is scrolled when the list
        // is empty or the list view has no layout manager.
        if (dataCount - 1 >= 0) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) mScanWaybillListView.getLayoutManager();
            if (layoutManager == null) {
                return;
            }
            layoutManager.scrollToPositionWithOffset(dataCount - 1, 0);
        }
    }

    /**
     * 开启撤销代收点到货操作
     */
    private void startRevokePickUp() {
        Intent mScanRevokeIntent = new Intent(this, ParcelPickupRevokeActivity.class);
        // The shared set is passed as the extra, and the revoke screen returns its chosen numbers
        // under the same key as a list.
        mScanRevokeIntent.putExtra("scanData", (Serializable) mScanDataSet);
        startActivityForResult(mScanRevokeIntent, mRevokeRequestCode);
    }


    /**
     * 处理撤销界面返回的数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK goes on; any other result returns without touching the scan data or the
        // isScan flag.
        switch (resultCode) {
            case RESULT_OK:
                break;
            default:
                // 不需要复原相应数据，中断执行
                return;
        }

        if (requestCode == mRevokeRequestCode) {
            //说明在撤销界面对运单进行了修改。
            List<String> revokeDataSet = (List<String>) data.getSerializableExtra("scanData");
            if (revokeDataSet == null || revokeDataSet.isEmpty()) {
                isScan = true;
            } else {
                PickUpWaybill pickUpWaybill;
                List<PickUpWaybill> removeList = new ArrayList<>();
                for (String mData : revokeDataSet) {
                    // 获取对应的运单
                    if (mScanPickupWaybillMap.containsKey(mData)) {
                        pickUpWaybill = mScanPickupWaybillMap.get(mData);
                        if (pickUpWaybill == null) {
                            continue;
                        }
                        removeList.add(pickUpWaybill);
                        mScanPickupWaybillMap.remove(mData);
                    }
                }
                if (removeList.isEmpty()) {
                    return;
                }
                mScanPickUpWaybillList.removeAll(removeList);
                // Removes every returned number from the set, including numbers that had no map
                // entry.
                mScanDataSet.removeAll(revokeDataSet);
                mPickUpWaybillAdapter.notifyDataSetChanged();
                showQuantity();
                setPickUpWaybill(null);

            }
        }
    }

    /**
     * 测试自提点数据列表
     */
    private void testPoint() {
        // Builds twenty sample points whose code is "p000" followed by the index, so index 1 gives
        // "p0001" and index 20 gives "p00020".
        for (int i = 1; i < 21; i++) {
            PickupPoint pickupPoint = new PickupPoint();
            pickupPoint.setPickupPointCode("p000" + i);
            pickupPoint.setPickupPointName("自提点" + i);
            mPickupPointList.add(pickupPoint);
        }
    }
}

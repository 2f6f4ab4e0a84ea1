/*
 * Drives a two-tab screen for packing parcels into packaging material and printing their labels on
 * a Bluetooth printer. On the first tab a material code and a sub-waybill number are each looked
 * up on the server and shown with their sizes. The pair is then bound, and the record that comes
 * back is printed at once. The second tab pages through existing packing records, lets up to ten
 * be selected and prints their labels together. Submit and print only set connectSuccess and
 * reconnect the printer; the handler's connect-success message then binds or prints according to
 * mTabIndex, while the inherited isScan flag is cleared during each request or blocking dialog and
 * set again afterwards.
 */
package com.valretro.pdaunity.activity.parcel;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.bluetooth.BluetoothManagerActivity;
import com.valretro.pdaunity.activity.bluetooth.BluetoothUtils;
import com.valretro.pdaunity.activity.parcel.adapter.RepackageManageAdapter;
import com.valretro.pdaunity.activity.parcel.entity.BindRepackageReq;
import com.valretro.pdaunity.activity.parcel.entity.PrintRepackageCPCLReq;
import com.valretro.pdaunity.activity.parcel.entity.RepackageMaterialReq;
import com.valretro.pdaunity.activity.parcel.entity.RepackageMaterialResult;
import com.valretro.pdaunity.activity.parcel.entity.RepackageRecord;
import com.valretro.pdaunity.activity.parcel.entity.RepackageRecordPageResult;
import com.valretro.pdaunity.activity.parcel.entity.RepackageRecordReq;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.http.ResponseStatusDataBaseEntity;
import com.valretro.pdaunity.model.enums.PrintServiceCode;
import com.valretro.pdaunity.model.enums.PrintTemplateTypeEnums;
import com.valretro.pdaunity.model.setting.BluetoothModel;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.common.WeakRefHandler;
import com.valretro.pdaunity.utils.tools.DateUtils;
import com.valretro.pdaunity.utils.tools.GsonUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.SharedPreUtils;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;
import com.valretro.pdaunity.view.CustomDialog;
import com.valretro.pdaunity.view.listener.ViewClickListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 描述：包装支持
 */


public class RepackageManageActivity extends BaseActivity implements View.OnClickListener {
    // 重新打印或拆包
    private final int mRepackageUnbindOrPrint = 10002;
    // 重试或取消
    private final int mRepackageUnbindOrRetry = 10003;
    /**
     * Dialog id for the prompt that offers printer setup; confirming it opens
     * BluetoothManagerActivity, cancelling it only re-enables scanning.
     */
    private final int mBluetoothConnect = 10004;
    /**
     * Dialog id for the blocking server notice from queryRepackageMaterial; scanning stays off
     * until its button is pressed.
     */
    private final int mToastMsg = 10005;
    /**
     * Records per page, sent with every record query and used by onLoadMore to tell whether the
     * last page came back full.
     */
    private final int mPageSize = 20;
    /**
     * Material code input on the packing tab; scanMaterialNo reads it as the partner value when a
     * sub-waybill number is looked up.
     */
    private EditText mMaterialCodeEt;
    private EditText mWaybillEt;
    /**
     * Search box on the records tab; its text is the filter for refresh, load-more and the query
     * button.
     */
    private EditText mWaybillTrayEt;
    private RecyclerView mRecordRecyclerView;
    private SmartRefreshLayout mSmartRefreshLayout;
    private Button mAddRepackagingBtn, mRepackagingRecordBtn;

    /**
     * Detail panel on the packing tab. Its visibility doubles as the flag checkSubmitRepackage
     * tests for a looked-up pair, and restRepackageMaterial hides it.
     */
    private LinearLayout mAddRepackageDetailsLayout;
    private RelativeLayout mAddRepackageLayout;
    private RelativeLayout mRepackageRecordLayout;
    /**
     * Read-only copies of the material code and sub-waybill number, filled only from server lookup
     * results. bindRepackage sends these rather than the editable inputs, so typed text that was
     * never looked up is not bound.
     */
    private TextView mAddMaterialCodeTv, mAddMaterialDetailsTv;
    private TextView mAddWaybillTv, mAddWaybillDetailsTv;
    /**
     * Select-all box of the records tab; deselecting any single row clears it.
     */
    private CheckBox mRecordPrintCheck;

    /**
     * 1 is the packing tab and 2 the records tab; onScan, changeTab and the connect-success
     * handler branch on it.
     */
    private int mTabIndex = 1;
    /**
     * Last page loaded successfully. It only moves inside the query's success branch, so a failed
     * load-more asks for the same page again.
     */
    private int mPageIndex = 1;
    private RepackageManageAdapter mRepackageManageAdapter;
    /**
     * The record list is the same instance the adapter displays, so each change to it is followed
     * by a notify call; the selection list is rebuilt by selectRepackageRecord on each call.
     */
    private List<RepackageRecord> mRepackageRecordList, mSelectRepackageRecordList;
    /**
     * Gson type tokens for the generic response envelopes, built once in initParam and reused for
     * every parse.
     */
    private TypeToken<ResponseBaseEntity<RepackageMaterialResult>> mRepackageMaterialType;
    private TypeToken<ResponseBaseEntity<RepackageRecordPageResult>> mRepackageRecordPageType;
    private TypeToken<ResponseBaseEntity<RepackageRecord>> mBindRepackageRecordType;
    private TypeToken<ResponseBaseEntity<Object>> mUnBindRepackageType;
    private TypeToken<ResponseStatusDataBaseEntity<List<String>>> mPrintRepackageType;

    /**
     * Printer chosen in the Bluetooth screen, parsed from the blueToothMac preference. It stays
     * null until one has been saved, and queryPrintCPCL reads its brand and title.
     */
    protected BluetoothModel mBluetoothModel;
    /**
     * Request code for BluetoothManagerActivity, matched only in onActivityResult.
     */
    private final int mBluetoothRequest = 1001;

    /**
     * 蓝牙连接打印完成跳转
     */
    private boolean connectSuccess = false;

    /**
     * Runs setup in dependency order: initParam creates the record list before initView hands it
     * to the adapter, and the printer connection starts last. connectSuccess is still false at
     * this point, so a successful connect at startup only shows a toast.
     */
    @Override
    protected void afterView() {
        super.afterView();
        initParam();
        initView();
        initViewListener();
        connectBluetooth();
    }


    /**
     * Each TypeToken is an anonymous subclass so that Gson can read the full generic type at
     * runtime.
     */
    private void initParam() {
        mRepackageRecordList = new ArrayList<>();
        mSelectRepackageRecordList = new ArrayList<>();
        mRepackageMaterialType = new TypeToken<ResponseBaseEntity<RepackageMaterialResult>>() {
        };
        mRepackageRecordPageType = new TypeToken<ResponseBaseEntity<RepackageRecordPageResult>>() {
        };
        mBindRepackageRecordType = new TypeToken<ResponseBaseEntity<RepackageRecord>>() {
        };
        mUnBindRepackageType = new TypeToken<ResponseBaseEntity<Object>>() {
        };
        mPrintRepackageType = new TypeToken<ResponseStatusDataBaseEntity<List<String>>>() {
        };
    }

    /**
     * Finds the views and wires the adapter, paging, select-all and keyboard listeners; the
     * title's right-hand text is routed to printer setup through onClick.
     */
    private void initView() {
        customTitle(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE, "", "打印机", getString(R.string.parcel_title));
        mAddRepackagingBtn = findViewById(R.id.activity_repackaging_add_btn);
        mRepackagingRecordBtn = findViewById(R.id.activity_repackaging_record_btn);
        mAddRepackageLayout = findViewById(R.id.activity_repackaging_add_layout);
        mRepackageRecordLayout = findViewById(R.id.activity_repackaging_record_layout);
        mAddRepackageDetailsLayout = findViewById(R.id.activity_repackaging_add_scan_layout);
        mMaterialCodeEt = findViewById(R.id.activity_repackaging_material_code_et);
        mWaybillEt = findViewById(R.id.activity_repackaging_waybill_et);
        mAddMaterialCodeTv = findViewById(R.id.activity_repackaging_material_tv);
        mAddMaterialDetailsTv = findViewById(R.id.activity_repackaging_add_material_details_tv);
        mAddWaybillTv = findViewById(R.id.activity_repackaging_add_waybill_tv);
        mAddWaybillDetailsTv = findViewById(R.id.activity_repackaging_add_waybill_details_tv);
        mWaybillTrayEt = findViewById(R.id.activity_repackaging_record_scan_waybill_tray_no_et);
        mRecordRecyclerView = findViewById(R.id.activity_repackaging_record_recycler_view);
        mSmartRefreshLayout = findViewById(R.id.smart_refresh);
        mRecordPrintCheck = findViewById(R.id.activity_repackaging_record_bottom_layout_check);
        // A row click toggles selection. Selecting is refused once ten rows are already selected,
        // while deselecting is always allowed: with 10 selected, tapping an unselected row only
        // shows the error, and tapping a selected one drops the count to 9.
        mRepackageManageAdapter = new RepackageManageAdapter(mRepackageRecordList, new ViewClickListener() {
            @Override
            public void onClickListener(int position) {
                RepackageRecord item = mRepackageManageAdapter.getItem(position);
                List<RepackageRecord> selectRecordList = selectRepackageRecord();
                if (!item.isSelect() && selectRecordList.size() >= 10) {
                    soundToastError("一次打印打包条码不能超过10个");
                    return;
                }
                item.setSelect(!item.isSelect());
                mRepackageManageAdapter.notifyItemChanged(position);
                // Any deselection means not every row is selected, so the select-all box is
                // cleared.
                if (!item.isSelect()) {
                    mRecordPrintCheck.setChecked(false);
                }
            }
        });
        mRecordRecyclerView.setAdapter(mRepackageManageAdapter);
        mSmartRefreshLayout.setEnableLoadMore(true);
        mSmartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // A short page marks the end. On page 2 with 35 records loaded, 2*20=40 > 35 stops
                // here; with exactly 40 loaded, page 3 is requested.
                if (mPageIndex * mPageSize > mRepackageRecordList.size()) {
                    mSmartRefreshLayout.finishLoadMore();
                    return;
                }
                queryRepackageRecord(mWaybillTrayEt.getText().toString(), mPageIndex + 1);
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh restarts from page 1, which queryRepackageRecord treats as a
                // reset of the list.
                mSmartRefreshLayout.finishLoadMore();
                mPageIndex = 1;
                queryRepackageRecord(mWaybillTrayEt.getText().toString(), mPageIndex);
            }
        });
        mRecordPrintCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is loaded, so undo the tick the click just made and stop.
                if (mRepackageRecordList == null || mRepackageRecordList.isEmpty()) {
                    soundToastError("暂无需要打印数据");
                    if (mRecordPrintCheck.isChecked()) {
                        mRecordPrintCheck.setChecked(false);
                    }
                    return;
                }
                // Select-all is only allowed when the whole list fits the ten-label limit; with 11
                // or more rows the box is forced back off and no row changes.
                if (mRepackageManageAdapter.getItemCount() > 10) {
                    mRecordPrintCheck.setChecked(false);
                    soundToastError("一次打印打包条码不能超过10个");
                    return;
                }
                // The box has already toggled by the time onClick runs, so its new state is copied
                // to every row.
                boolean checked = mRecordPrintCheck.isChecked();
                for (RepackageRecord repackageRecord : mRepackageRecordList) {
                    repackageRecord.setSelect(checked);
                }
                mRepackageManageAdapter.notifyDataSetChanged();
            }
        });
        // Each scan field submits on the keyboard's search action. onScan routes by the current
        // tab, not by which field fired.
        mMaterialCodeEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    onScan(mMaterialCodeEt.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        mWaybillEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    onScan(mWaybillEt.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        mWaybillTrayEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    onScan(mWaybillTrayEt.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Routes the back arrow, the title's printer text, both tab buttons, the record query button,
     * the print button and the submit button to onClick.
     */
    private void initViewListener() {
        findViewById(R.id.top_back_iv).setOnClickListener(this);
        findViewById(R.id.top_right_tv).setOnClickListener(this);
        findViewById(R.id.activity_repackaging_add_btn).setOnClickListener(this);
        findViewById(R.id.activity_repackaging_record_btn).setOnClickListener(this);
        findViewById(R.id.activity_repackaging_record_query_btn).setOnClickListener(this);
        findViewById(R.id.activity_repackaging_record_bottom_layout_print_btn).setOnClickListener(this);
        findViewById(R.id.activity_repackaging_submit).setOnClickListener(this);
    }

    /**
     * The query button passes the search text untrimmed, unlike the keyboard path. Submit and
     * print only validate and start a printer connection; the real work waits for the handler's
     * connect-success message.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back_iv:
                finishBack();
                break;
            case R.id.top_right_tv:
                startBluetoothActivity();
                break;
            case R.id.activity_repackaging_add_btn:
                changeTab(1);
                break;
            case R.id.activity_repackaging_record_btn:
                changeTab(2);
                break;
            case R.id.activity_repackaging_record_query_btn:
                onScan(mWaybillTrayEt.getText().toString());
                break;
            case R.id.activity_repackaging_submit:
                checkSubmitRepackage();
                break;
            case R.id.activity_repackaging_record_bottom_layout_print_btn:
                checkSelectRepackageRecord();
                break;
        }
    }

    /**
     * Closing the printer-setup prompt just re-enables scanning.
     */
    @Override
    public void dialogCancel(int dialogId) {
        if (dialogId == mBluetoothConnect) {
            isScan = true;
        }
    }

    /**
     * On the already-packed dialog, the cancel action unpacks the record the dialog carries; with
     * no record it only re-enables scanning. On the retry dialog, cancel gives up and clears the
     * packing tab.
     */
    @Override
    public void dialogCancel(int dialogId, Object data) {
        if (dialogId == mRepackageUnbindOrPrint) {
            RepackageRecord record = (RepackageRecord) data;
            if (record == null) {
                isScan = true;
                return;
            }
            unBindRepackage(record);
        } else if (dialogId == mRepackageUnbindOrRetry) {
            isScan = true;
            restRepackageMaterial();
        }
    }

    /**
     * Confirm without a payload either opens printer setup or dismisses the blocking server notice
     * and re-enables scanning.
     */
    @Override
    public void dialogOnclick(int dialogId) {
        if (dialogId == mBluetoothConnect) {
            startBluetoothActivity();
        } else if (dialogId == mToastMsg) {
            isScan = true;
        }
    }

    /**
     * Confirm with a payload reprints the packed record or asks the server to regenerate its task
     * number. The reprint goes straight to queryPrintCPCL without reconnecting, so it relies on
     * mBluetoothModel already being loaded; when that is null, building the request throws and the
     * catch there reports a parameter error.
     */
    @Override
    public void dialogOnclick(int dialogId, Object data) {
        if (dialogId == mRepackageUnbindOrPrint) {
            queryPrintCPCL((RepackageRecord) data);
        } else if (dialogId == mRepackageUnbindOrRetry) {
            retryBindRepackage((RepackageRecord) data);
        }
    }

    /**
     * Hiding the already-packed dialog also clears the packing tab so the next scan starts fresh;
     * hiding the retry dialog only re-enables scanning.
     */
    @Override
    public void dialogHide(int dialogId, Object data) {
        super.dialogHide(dialogId, data);
        if (dialogId == mRepackageUnbindOrPrint) {
            isScan = true;
            restRepackageMaterial();
        } else if (dialogId == mRepackageUnbindOrRetry) {
            isScan = true;
        }
    }

    /**
     * @param scanCode 扫码的信息
     */
    @Override
    protected void onScan(String scanCode) {
        // Scanning is switched off first so a second scan cannot start another request. Each
        // branch below either hands off to a request that turns scanning back on or turns it on
        // itself. A sub-waybill code is decoded by VerifyBarCodeUtils before any lookup, so the
        // server receives the decoded number.
        super.onScan(scanCode);
        isScan = false;
        Log.i(String.format("%s中%d扫描数据:%s", TAG, mTabIndex, scanCode));
        boolean material = RegexTool.isMaterial(scanCode);
        boolean sonBill = RegexTool.isSonBill(scanCode, this);
        if (material || sonBill) {
            // 非明码司内单号转换
            if (sonBill) {
                scanCode = VerifyBarCodeUtils.getScanNoDecrypt(scanCode);
            }
            // On the packing tab the code is looked up for binding; on the records tab it becomes
            // a fresh page-1 search that replaces the list.
            if (mTabIndex == 1) {
                queryRepackageMaterial(scanCode, material, sonBill);
            } else {
                queryRepackageRecord(scanCode, 1);
            }
        } else {
            // Neither a material code nor a sub-waybill number, so scanning is re-enabled and the
            // error is reported.
            isScan = true;
            soundToastError("请扫描正确的物资码或运单号");
        }
    }

    private void finishBack() {
        finish();
    }

    /**
     * Swaps the layouts and button backgrounds only when the target layout is hidden, so tapping
     * the active tab does nothing beyond setting mTabIndex. Opening the records tab loads page 1
     * only if no records are held yet, so earlier results and selections survive tab switches.
     */
    private void changeTab(int tab) {
        mTabIndex = tab;
        // 打包
        if (tab == 1) {
            if (mAddRepackageLayout.getVisibility() == View.GONE) {
                Drawable tabSelect = getDrawable(R.drawable.bg_btn_green_no_radius);
                Drawable tabNoSelect = getDrawable(R.drawable.bg_btn_no_radius);
                mAddRepackagingBtn.setBackground(tabSelect);
                mRepackagingRecordBtn.setBackground(tabNoSelect);
                mAddRepackageLayout.setVisibility(View.VISIBLE);
                mRepackageRecordLayout.setVisibility(View.GONE);
            }
        } else {
            if (mRepackageRecordLayout.getVisibility() == View.GONE) {
                Drawable tabSelect = getDrawable(R.drawable.bg_btn_green_no_radius);
                Drawable tabNoSelect = getDrawable(R.drawable.bg_btn_no_radius);
                mRepackagingRecordBtn.setBackground(tabSelect);
                mAddRepackagingBtn.setBackground(tabNoSelect);
                mAddRepackageLayout.setVisibility(View.GONE);
                mRepackageRecordLayout.setVisibility(View.VISIBLE);
                if (mRepackageRecordList.isEmpty()) {
                    queryRepackageRecord(mWaybillTrayEt.getText().toString().trim(), 1);
                }
            }
        }
    }

    /**
     * Partner values read from the input fields when only one side of the pair has been scanned.
     */
    private String scanMaterialNo() {
        return mMaterialCodeEt.getText().toString().trim();
    }

    private String scanSubWaybillNo() {
        return mWaybillEt.getText().toString().trim();
    }

    /**
     * 根据运单号或者物资号查询物质信息
     *
     * @param scanNo     扫描运单号或者物资号
     * @param isMaterial 是否是物资号
     * @param isSonBill  是否是子运单号
     */
    private void queryRepackageMaterial(String scanNo, boolean isMaterial, boolean isSonBill) {
        // Looks up one side of a pair and sends the scanned code together with whatever the other
        // input currently holds. For example, scanning a material code while the sub-waybill input
        // is filled sends both, so the server can answer for the pair. Request-building errors and
        // transport failures both hide the progress dialog and restore scanning.
        String dataStr;
        try {
            isScan = false;
            showProgressDialog(getString(R.string.query_data_title));
            RepackageMaterialReq req = new RepackageMaterialReq();
            req.setOrgCode(mOrgCode);
            // isMaterial is checked first, so a code that matches both patterns is sent as the
            // material number.
            if (isMaterial) {
                req.setMaterialNo(scanNo);
                req.setSubWaybillNo(scanSubWaybillNo());
            } else {
                req.setSubWaybillNo(scanNo);
                req.setMaterialNo(scanMaterialNo());
            }
            dataStr = JsonUtils.toJson(req);
        } catch (Exception e) {
            soundToastError("系统异常，请联系管理员");
            Log.e(String.format("RepackageManageActivity&queryRepackageMaterial 根据物资号查询物质信息异常：%s", e.toString()));
            hideProgressDialog();
            isScan = true;
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryMaterialWaybill(), dataStr, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException be) {
                isScan = true;
                hideProgressDialog();
                soundToastError(be.getErrMsg());
            }

            @Override
            public void onResponse(String response) {
                try {
                    isScan = true;
                    hideProgressDialog();
                    // A malformed body throws inside this try and lands in the catch below;
                    // scanning was already restored just above.
                    ResponseBaseEntity<RepackageMaterialResult> res = GsonUtils.fromJson(response, mRepackageMaterialType);
                    if (res.isSuccess()) {
                        RepackageMaterialResult result = res.getResult();
                        setRepackageMaterial(result, isMaterial, isSonBill);
                    } else {
                        String msg = res.getMsg();
                        // An empty server message falls back to the raw response body so the
                        // operator still sees something.
                        if (msg == null || msg.length() == 0) {
                            msg = response;
                        }
                        // Messages about non-express freight, interception or waiting for notice
                        // are shown in a modal dialog instead of a toast. Scanning is held off
                        // until the dialog is acknowledged under the mToastMsg id.
                        if (!TextUtils.isEmpty(msg) && (msg.contains("非快运") || msg.contains("拦截") || msg.contains("等通知"))) {
                            isScan = false;
                            CustomDialog.showDialogDiyMessage(msg, getString(R.string.rational_btn), RepackageManageActivity.this, mToastMsg);
                        } else {
                            soundToastError(msg);
                        }
                    }
                } catch (Exception e) {
                    Log.e(String.format("RepackageManageActivity&queryRepackageMaterial 根据物资号查询物质信息，数据解析失败:%s", e.toString()));
                    soundToastError("系统异常，请重试或联系管理员");
                }
            }
        });
    }

    /**
     * A non-empty id means the server already holds a record for the pair: both detail blocks are
     * filled, and a missing task number opens the retry dialog. Any result with a task number is
     * already packed and opens the reprint-or-unpack dialog, worded for a waybill or a box by
     * isSonBill. Otherwise only the scanned side is filled; for example, a material scan with no
     * id and no task number fills just the material block and waits for the waybill.
     */
    private void setRepackageMaterial(RepackageMaterialResult result, boolean isMaterial, boolean isSonBill) {
        mAddRepackageDetailsLayout.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(result.getId())) {
            setMaterialDetails(result);
            setWaybillDetails(result);
            soundSucceed();
            // 重新生成任务号
            if (TextUtils.isEmpty(result.getPackageTaskNo())) {
                isScan = false;
                // convertRecord gives the dialog a record payload that comes back to
                // retryBindRepackage on confirm; on cancel the tab is simply cleared.
                CustomDialog.showDialogDiyTwoMessage("任务号生成失败，请重试", "重试", "取消", this, mRepackageUnbindOrRetry, convertRecord(result));
                return;
            }
        }
        if (!TextUtils.isEmpty(result.getPackageTaskNo())) {
            isScan = false;
            CustomDialog.showDialogDiyThreeMessage(isSonBill ? "当前单号已打包，请打印或拆包" : "当前箱号已打包，请打印或拆包",
                    "重新打印", "拆包", this, mRepackageUnbindOrPrint, convertRecord(result));
        } else {
            if (isMaterial) {
                setMaterialDetails(result);
                soundSucceed();
            }
            if (isSonBill) {
                setWaybillDetails(result);
                soundSucceed();
            }
        }
    }

    /**
     * Copies the material code into both the input and the confirmed label, then builds a summary
     * of length*width*height in mm and weight in kg, leaving missing parts blank. Values 600, 400,
     * 300 and 1.5 give "600*400*300mm | 1.5KG"; all missing gives "**mm | KG".
     */
    private void setMaterialDetails(RepackageMaterialResult result) {
        String materialNo = TextUtils.isEmpty(result.getMaterialNo()) ? "" : result.getMaterialNo();
        mMaterialCodeEt.setText(materialNo);
        mAddMaterialCodeTv.setText(materialNo);
        String materialInnerLength = result.getMaterialInnerLength();
        String materialInnerWidth = result.getMaterialInnerWidth();
        String materialInnerHeight = result.getMaterialInnerHeight();
        String materialWeight = result.getMaterialWeight();
        String details = String.format("%s*%s*%smm | %sKG",
                TextUtils.isEmpty(materialInnerLength) ? "" : materialInnerLength,
                TextUtils.isEmpty(materialInnerWidth) ? "" : materialInnerWidth,
                TextUtils.isEmpty(materialInnerHeight) ? "" : materialInnerHeight,
                TextUtils.isEmpty(materialWeight) ? "" : materialWeight);
        mAddMaterialDetailsTv.setText(details);
    }

    /**
     * Builds the same summary for the waybill side, but returns early when the result has no
     * sub-waybill number, leaving the waybill input, label and details as they were.
     */
    private void setWaybillDetails(RepackageMaterialResult result) {
        String waybillNo = !TextUtils.isEmpty(result.getWaybillNo()) ? result.getWaybillNo() : "";
        String subWaybillNo = TextUtils.isEmpty(result.getSubWaybillNo()) ? "" : result.getSubWaybillNo();
        if (!TextUtils.isEmpty(subWaybillNo)) {
            mWaybillEt.setText(subWaybillNo);
            mAddWaybillTv.setText(subWaybillNo);
        } else {
            return;
        }
        String waybillInnerLength = result.getWaybillInnerLength();
        String waybillInnerWidth = result.getWaybillInnerWidth();
        String waybillInnerHeight = result.getWaybillInnerHeight();
        String waybillWeight = result.getWaybillWeight();
        String details = String.format("%s*%s*%smm | %sKG",
                TextUtils.isEmpty(waybillInnerLength) ? "" : waybillInnerLength,
                TextUtils.isEmpty(waybillInnerWidth) ? "" : waybillInnerWidth,
                TextUtils.isEmpty(waybillInnerHeight) ? "" : waybillInnerHeight,
                TextUtils.isEmpty(waybillWeight) ? "" : waybillWeight);
        mAddWaybillDetailsTv.setText(details);
    }

    /**
     * 重置第一个TAB
     */
    private void restRepackageMaterial() {
        // Returns the packing tab to its empty state. Hiding the detail panel is what makes
        // checkSubmitRepackage refuse to submit until a new lookup succeeds.
        mAddRepackageDetailsLayout.setVisibility(View.GONE);
        mMaterialCodeEt.setText("");
        mAddMaterialCodeTv.setText("");
        mAddMaterialDetailsTv.setText("");
        mWaybillEt.setText("");
        mAddWaybillTv.setText("");
        mAddWaybillTv.setTag("");
        mAddWaybillDetailsTv.setText("");
    }

    /**
     * Builds the dialog payload from a lookup result and adds mMobileSN as the equipment code;
     * unbind and retry serialize this record as their request body.
     */
    private RepackageRecord convertRecord(RepackageMaterialResult result) {
        RepackageRecord repackageRecord = new RepackageRecord();
        repackageRecord.setId(result.getId());
        repackageRecord.setMaterialNo(result.getMaterialNo());
        repackageRecord.setWaybillNo(result.getWaybillNo());
        repackageRecord.setSubWaybillNo(result.getSubWaybillNo());
        repackageRecord.setPackageTaskNo(result.getPackageTaskNo());
        repackageRecord.setOrgCode(result.getOrgCode());
        repackageRecord.setOrgName(result.getOrgName());
        repackageRecord.setEquipCode(mMobileSN);
        return repackageRecord;
    }

    /**
     * 查询打包集合
     *
     * @param queryNo 查询字符串
     * @param pageNo  页码
     */
    private void queryRepackageRecord(String queryNo, int pageNo) {
        // Fetches one page of records for this org and device, filtered by queryNo. Page 1 empties
        // the list before the request, so a refresh, a new search or a failed first page leaves
        // only the new results or none. Later pages append, and every path ends both refresh
        // spinners and restores scanning.
        String dataStr;
        try {
            isScan = false;
            showProgressDialog(getString(R.string.query_data_title));
            if (pageNo == 1) {
                mRepackageRecordList.clear();
                mRepackageManageAdapter.notifyDataSetChanged();
            }
            RepackageRecordReq req = new RepackageRecordReq();
            req.setOrgCode(mOrgCode);
            req.setQueryNo(queryNo);
            req.setPageIndex(pageNo);
            req.setPageSize(mPageSize);
            req.setEquipCode(mMobileSN);
            dataStr = JsonUtils.toJson(req);
        } catch (Exception e) {
            soundToastError("系统异常，请联系管理员");
            Log.e(String.format("RepackageManageActivity&queryRepackageRecord 根据物资号或运单号查询打包记录信息异常：%s", e.toString()));
            hideProgressDialog();
            mSmartRefreshLayout.finishRefresh();
            mSmartRefreshLayout.finishLoadMore();
            isScan = true;
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryRepackageRecord(), dataStr, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException be) {
                isScan = true;
                hideProgressDialog();
                soundToastError(be.getErrMsg());
                mSmartRefreshLayout.finishRefresh();
                mSmartRefreshLayout.finishLoadMore();
            }

            @Override
            public void onResponse(String response) {
                try {
                    mSmartRefreshLayout.finishRefresh();
                    mSmartRefreshLayout.finishLoadMore();
                    ResponseBaseEntity<RepackageRecordPageResult> res = GsonUtils.fromJson(response, mRepackageRecordPageType);
                    if (res.isSuccess()) {
                        // mPageIndex moves only on success, so onLoadMore's next-page arithmetic
                        // rests on pages actually received.
                        mPageIndex = pageNo;
                        RepackageRecordPageResult result = res.getResult();
                        if (result != null) {
                            List<RepackageRecord> list = result.getItems();
                            // An empty page adds nothing, so the next onLoadMore check sees a
                            // short list and stops.
                            if (list != null && !list.isEmpty()) {
                                // Rows are appended in server order after any rows already held.
                                mRepackageRecordList.addAll(list);
                                mRepackageManageAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        String msg = res.getMsg();
                        if (msg == null || msg.length() == 0) {
                            msg = response;
                        }
                        soundToastError(msg);
                    }
                } catch (Exception e) {
                    Log.e(String.format("RepackageManageActivity&queryRepackageRecord 根据物资号或运单号查询打包记录信息，数据解析失败:%s", e.toString()));
                    soundToastError("系统异常，请重试或联系管理员");
                } finally {
                    hideProgressDialog();
                    isScan = true;
                }
            }
        });
    }

    /**
     * 进行包装
     */
    private void bindRepackage() {
        // Binds the confirmed material code and sub-waybill number; it is called from the handler
        // once the printer has connected. On success with a task number the record is listed, the
        // packing tab is cleared and its label is printed. Without a task number the retry dialog
        // takes over, and scanning stays off until that dialog closes.
        String dataStr;
        try {
            isScan = false;
            showProgressDialog(getString(R.string.upload_data_title));
            BindRepackageReq req = new BindRepackageReq();
            req.setEquipCode(mMobileSN);
            req.setMaterialNo(mAddMaterialCodeTv.getText().toString());
            req.setSubWaybillNo(mAddWaybillTv.getText().toString());
            req.setOrgCode(mOrgCode);
            req.setOrgName(mOrgName);
            dataStr = JsonUtils.toJson(req);
        } catch (Exception e) {
            soundToastError("系统异常，请联系管理员");
            Log.e(String.format("RepackageManageActivity&bindRepackage 进行打包信息异常：%s", e.toString()));
            hideProgressDialog();
            isScan = true;
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.bindRepackage(), dataStr, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException be) {
                isScan = true;
                hideProgressDialog();
                soundToastError(be.getErrMsg());
            }

            @Override
            public void onResponse(String response) {
                try {
                    hideProgressDialog();
                    ResponseBaseEntity<RepackageRecord> res = GsonUtils.fromJson(response, mBindRepackageRecordType);
                    if (res.isSuccess()) {
                        RepackageRecord result = res.getResult();
                        // 重新生成任务号
                        if (TextUtils.isEmpty(result.getPackageTaskNo())) {
                            CustomDialog.showDialogDiyTwoMessage("任务号生成失败，请重试", "重试", "取消", RepackageManageActivity.this, mRepackageUnbindOrRetry, result);
                        } else {
                            // packageTime is filled locally from the current time in the
                            // DateUtils.monthDayHour format, so the new row shows a time without
                            // reloading the list.
                            String packageTime = DateUtils.getDateStringFormat(DateUtils.monthDayHour, new Date());
                            result.setPackageTime(packageTime);
                            mRepackageRecordList.add(result);
                            mRepackageManageAdapter.notifyDataSetChanged();
                            restRepackageMaterial();
                            queryPrintCPCL(result);
                        }
                    } else {
                        isScan = true;
                        String msg = res.getMsg();
                        if (msg == null || msg.length() == 0) {
                            msg = response;
                        }
                        soundToastError(msg);
                    }
                } catch (Exception e) {
                    isScan = true;
                    Log.e(String.format("RepackageManageActivity&bindRepackage 进行打包信息，数据解析失败:%s", e.toString()));
                    soundToastError("系统异常，请重试或联系管理员");
                }
            }
        });
    }

    /**
     * 进行拆包
     */
    private void unBindRepackage(RepackageRecord record) {
        // Sends the dialog's record to the unpack endpoint; on success the packing tab is cleared
        // so the material and waybill can be scanned again.
        String dataStr;
        try {
            isScan = false;
            showProgressDialog(getString(R.string.upload_data_title));
            dataStr = JsonUtils.toJson(record);
        } catch (Exception e) {
            soundToastError("系统异常，请联系管理员");
            Log.e(String.format("RepackageManageActivity&unBindRepackage 进行拆包信息异常：%s", e.toString()));
            hideProgressDialog();
            isScan = true;
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.unBindRepackage(), dataStr, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException be) {
                isScan = true;
                hideProgressDialog();
                soundToastError(be.getErrMsg());
            }

            @Override
            public void onResponse(String response) {
                try {
                    hideProgressDialog();
                    isScan = true;
                    ResponseBaseEntity<Object> res = GsonUtils.fromJson(response, mUnBindRepackageType);
                    if (res.isSuccess()) {
                        restRepackageMaterial();
                        soundSucceed();
                    } else {
                        String msg = res.getMsg();
                        if (msg == null || msg.length() == 0) {
                            msg = response;
                        }
                        soundToastError(msg);
                    }
                } catch (Exception e) {
                    Log.e(String.format("RepackageManageActivity&unBindRepackage 进行拆包，数据解析失败:%s", e.toString()));
                    soundToastError("系统异常，请重试或联系管理员");
                }
            }
        });
    }

    /**
     * 重新生成打包信息
     */
    private void retryBindRepackage(RepackageRecord record) {
        // Asks the server to regenerate a missing task number for the record. If the task number
        // is still empty, the retry dialog reopens with the new result. A good result is listed
        // and printed, and queryPrintCPCL then clears the packing tab.
        String dataStr;
        try {
            isScan = false;
            showProgressDialog(getString(R.string.upload_data_title));
            dataStr = JsonUtils.toJson(record);
        } catch (Exception e) {
            soundToastError("系统异常，请联系管理员");
            Log.e(String.format("RepackageManageActivity&retryBindRepackage 进行重新打包信息异常：%s", e.toString()));
            hideProgressDialog();
            isScan = true;
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.retryBindRepackage(), dataStr, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException be) {
                isScan = true;
                hideProgressDialog();
                soundToastError(be.getErrMsg());
            }

            @Override
            public void onResponse(String response) {
                try {
                    hideProgressDialog();
                    isScan = true;
                    ResponseBaseEntity<RepackageRecord> res = GsonUtils.fromJson(response, mBindRepackageRecordType);
                    if (res.isSuccess()) {
                        RepackageRecord result = res.getResult();
                        // 重新生成任务号
                        if (TextUtils.isEmpty(result.getPackageTaskNo())) {
                            // Scanning stays off while the retry dialog is up; dialogHide or
                            // dialogCancel turns it back on.
                            isScan = false;
                            CustomDialog.showDialogDiyThreeMessage("任务号生成失败，请重试", "重试", "取消", RepackageManageActivity.this, mRepackageUnbindOrRetry, result);
                        } else {
                            String packageTime = DateUtils.getDateStringFormat(DateUtils.monthDayHour, new Date());
                            result.setPackageTime(packageTime);
                            mRepackageRecordList.add(result);
                            mRepackageManageAdapter.notifyDataSetChanged();
                            queryPrintCPCL(result);
                        }
                    } else {
                        String msg = res.getMsg();
                        if (msg == null || msg.length() == 0) {
                            msg = response;
                        }
                        soundToastError(msg);
                    }
                } catch (Exception e) {
                    Log.e(String.format("RepackageManageActivity&retryBindRepackage 进行重新打包信息，数据解析失败:%s", e.toString()));
                    soundToastError("系统异常，请重试或联系管理员");
                }
            }
        });
    }

    /**
     * 查询打印条码
     */
    private void queryPrintCPCL(RepackageRecord record) {
        // Fetches printer commands for the given record, or for the records-tab selection when
        // record is null, and sends them to the printer. The selection is copied into a new list,
        // so later selectRepackageRecord calls cannot change this request. Whatever the outcome,
        // scanning is restored and the packing tab is cleared, even when printing from the records
        // tab.
        String dataStr;
        try {
            showProgressDialog(getString(R.string.query_data_title));
            List<RepackageRecord> taskNoList = new ArrayList<>();
            if (record == null) {
                taskNoList.addAll(selectRepackageRecord());
            } else {
                taskNoList.add(record);
            }
            PrintRepackageCPCLReq req = new PrintRepackageCPCLReq();
            req.setCurrentCode(mOrgCode);
            req.setCreatedBy(mLoginName);
            req.setLoginMobile(mLoginCode);
            req.setBase64(false);
            // A null mBluetoothModel throws here and is reported by the catch below as a parameter
            // error.
            req.setPrinterType(mBluetoothModel.getDeviceBrand());
            req.setTemplateType(PrintTemplateTypeEnums.REPACKAGE.getValue());
            req.setServiceCode(PrintServiceCode.REPACKAGE.getValue());
            req.setTaskNoList(taskNoList);
            req.setDeviceModel(mBluetoothModel.getTitle());
            dataStr = JsonUtils.toJson(req);
        } catch (Exception e) {
            isScan = true;
            hideProgressDialog();
            soundToastError("参数异常，请重试");
            Log.e(String.format("RepackageManageActivity#queryPrintCPCL 获取CPCL指令 数据请求，参数异常:%s", e.toString()));
            restRepackageMaterial();
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryPrintLabelCPCL(), dataStr, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException be) {
                isScan = true;
                hideProgressDialog();
                soundToastError(be.getErrMsg());
                restRepackageMaterial();
            }

            @Override
            public void onResponse(String response) {
                try {
                    ResponseStatusDataBaseEntity<List<String>> res = GsonUtils.fromJson(response, mPrintRepackageType);
                    // This endpoint uses the status/data envelope, so success, payload and message
                    // come from isStatus, getData and getErrMessage.
                    if (res.isStatus()) {
                        List<String> cpcl = res.getData();
                        if (cpcl == null || cpcl.isEmpty()) {
                            // An empty command list is not treated as an error, so the
                            // success-toned toast is used.
                            soundToastSucceed("暂未获取到打印指令");
                        } else {
                            // The server may split the commands into several strings; they are
                            // joined in order into one print job. printPage reports completion or
                            // failure back through mHandler as messages 1003 and 1004.
                            StringBuffer cpclInfo = new StringBuffer();
                            for (String cpclStr : cpcl) {
                                cpclInfo.append(cpclStr);
                            }
                            BluetoothUtils.getInstance().printPage(mHandler, cpclInfo.toString());
                        }
                    } else {
                        String msg = res.getErrMessage();
                        if (msg == null || msg.length() == 0) {
                            msg = response;
                        }
                        soundToastError(msg);
                    }
                } catch (Exception e) {
                    Log.e(String.format("RepackageManageActivity#queryPrintCPCL 获取CPCL指令，数据解析失败:%s", e.getMessage()));
                    soundToastError("系统异常，请重试或联系管理员");
                } finally {
                    isScan = true;
                    hideProgressDialog();
                    restRepackageMaterial();
                }
            }
        });
    }

    /**
     * 选中集合
     */
    private List<RepackageRecord> selectRepackageRecord() {
        // Rebuilds the shared selection list from each row's select flag and returns that same
        // list object, so a caller holding it sees it change on the next call. The row click uses
        // its size to enforce the ten-label limit.
        mSelectRepackageRecordList.clear();
        for (RepackageRecord bean : mRepackageRecordList) {
            if (bean.isSelect()) {
                mSelectRepackageRecordList.add(bean);
            }
        }
        return mSelectRepackageRecordList;
    }

    /**
     * 提交包装
     */
    protected void checkSubmitRepackage() {
        // Checks the packing tab in order: a looked-up pair must be showing, then its confirmed
        // material code, then its sub-waybill number. Only then does it arm connectSuccess and
        // reconnect the printer. bindRepackage runs from the handler's connect-success case, so
        // nothing is bound if the printer cannot be reached.
        isScan = false;
        if (mAddRepackageDetailsLayout.getVisibility() == View.GONE) {
            isScan = true;
            soundToastError("暂无待打包物资");
            return;
        }
        String materialStr = mAddMaterialCodeTv.getText().toString();
        if (TextUtils.isEmpty(materialStr)) {
            isScan = true;
            soundToastError("请扫描或手动录入物资码");
            return;
        }
        String waybillStr = mAddWaybillTv.getText().toString();
        if (TextUtils.isEmpty(waybillStr)) {
            isScan = true;
            soundToastError("扫描或手动录入运单号");
            return;
        }
        // 开启打印
        connectSuccess = true;
        connectBluetooth();
    }

    /**
     * 重新打印
     */
    private void checkSelectRepackageRecord() {
        // At least one record must be selected. The print itself runs from the connect-success
        // case as queryPrintCPCL(null), which reads the selection again at that point.
        List<RepackageRecord> taskNoList = selectRepackageRecord();
        if (taskNoList.isEmpty()) {
            soundToastError("请选择打印的打包记录");
            return;
        }
        // 开启打印
        connectSuccess = true;
        connectBluetooth();
    }

    /**
     * 连接打印机
     */
    private void connectBluetooth() {
        // Reloads the saved printer from the blueToothMac preference, stored as JSON, and connects
        // asynchronously; results arrive in mHandlerCallback, which also hides the progress dialog
        // shown here. With no printer known, it asks whether to open printer setup.
        String blueToothMac = SharedPreUtils.getString(this, "blueToothMac", "");
        if (!TextUtils.isEmpty(blueToothMac)) {
            mBluetoothModel = JsonUtils.toObject(blueToothMac, BluetoothModel.class);
        }
        // A model loaded earlier is reused when the preference is empty.
        if (mBluetoothModel != null) {
            showProgressDialog("连接蓝牙打印机");
            BluetoothUtils.getInstance().connect(mHandler, mBluetoothModel);
        } else {
            CustomDialog.showDialogDiyTwoMessage("蓝牙打印机连接失败，是否连接", "连接", "取消", this, mBluetoothConnect);
        }
    }

    /**
     * Receives printer events from BluetoothUtils and hides the progress dialog first for every
     * message. On connect success it continues the armed action by tab: binding on tab 1 and
     * printing the selection on tab 2. A connect failure blocks scanning behind the setup prompt,
     * Bluetooth being off re-enables it, and print results are only reported, using the message's
     * obj as the failure text when present.
     */
    private Handler.Callback mHandlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            hideProgressDialog();
            switch (msg.what) {
                // 连接成功
                case 1000:
                    soundToastSucceed("打印机连接成功");
                    if (connectSuccess) {
                        // 开启打印
                        if (mTabIndex == 1) {
                            bindRepackage();
                        } else {
                            queryPrintCPCL(null);
                        }
                    }
                    break;
                // 连接失败
                case 1001:
                    isScan = false;
                    soundToastError("打印机连接失败");
                    CustomDialog.showDialogDiyTwoMessage("蓝牙打印机连接失败，是否连接", "连接", "取消", RepackageManageActivity.this, mBluetoothConnect);
                    break;
                // 蓝牙未开启
                case 1002:
                    isScan = true;
                    soundToastError("蓝牙功能暂未开启，请先开启");
                    break;
                // 打印完成
                case 1003:
                    soundToastSucceed("打印完成");
                    break;
                // 打印失败
                case 1004:
                    Object data = msg.obj;
                    if (data != null) {
                        soundToastError(String.valueOf(data));
                    } else {
                        soundToastError("打印失败");
                    }
                    break;
            }
            return true;
        }
    };
    /**
     * Declared after mHandlerCallback so the callback is already assigned when this initializer
     * runs, since field initializers execute in textual order; moved above it, the handler would
     * receive null.
     */
    protected Handler mHandler = new WeakRefHandler(mHandlerCallback);

    /**
     * 打开蓝牙设置
     */
    private void startBluetoothActivity() {
        // Opened for a result so that onActivityResult can reload the printer the user picks.
        Intent startIntent = new Intent(this, BluetoothManagerActivity.class);
        startActivityForResult(startIntent, mBluetoothRequest);
    }

    /**
     * Any return re-enables scanning. On success it reloads the saved printer but does not
     * connect; the next submit or print does that.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        isScan = true;
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == mBluetoothRequest) {
            soundToastSucceed("蓝牙打印设备连接成功");
            String blueToothMac = SharedPreUtils.getString(this, "blueToothMac", "");
            if (!TextUtils.isEmpty(blueToothMac)) {
                mBluetoothModel = JsonUtils.toObject(blueToothMac, BluetoothModel.class);
            }
        }
    }

    /**
     * Drops the printer connection held by the shared BluetoothUtils instance when the screen is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        BluetoothUtils.getInstance().disconnect();
    }

    @Override
    protected int contentViewId() {
        return R.layout.activity_repackaging;
    }
}

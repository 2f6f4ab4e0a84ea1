/*
 * Drives a tray-merge screen: the user scans one or more source trays, or sub-waybill numbers that
 * resolve to a tray, and one target tray, then confirms and uploads a merge. Each scan goes from
 * onScan through queryTrayInfo, which fetches page 1 of the tray's sub-bills, into trayInfo.
 * trayInfo checks state, organization, temperature range and destination against the first source
 * tray and the target. Accepted source trays reach refreshSourceTrayShow directly, or through
 * queryTrayInfoBatchExecutor when the tray holds more records than one page. refreshSourceTrayShow
 * groups their sub-bills into waybill rows. Shared flags gate the flow: isScan pauses scanning,
 * isSource picks which slot a tray fills, and isMergeState locks the screen after a merge.
 */
package com.valretro.pdaunity.activity.tray;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.tray.adapter.TrayMergeScanAdapter;
import com.valretro.pdaunity.activity.tray.adapter.TrayMergeScanTrayNoAdapter;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.enums.TrayStateEnum;
import com.valretro.pdaunity.model.menu.TrayOperatesEnum;
import com.valretro.pdaunity.model.req.QueryTrayInfoPageReq;
import com.valretro.pdaunity.model.req.TrayMergeBatchUploadReq;
import com.valretro.pdaunity.model.tray.TrayInfoModel;
import com.valretro.pdaunity.model.tray.TrayMergeModel;
import com.valretro.pdaunity.model.tray.TrayWaybillInfo;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.common.SystemClockUtils;
import com.valretro.pdaunity.utils.common.ThreadPoolManager;
import com.valretro.pdaunity.utils.tools.DecimalUtil;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.GsonUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.ScanSound;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;
import com.valretro.pdaunity.view.CustomDialog;
import com.valretro.pdaunity.view.listener.ViewClickListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * @Description : TrayMergeScanActivity: 扫描合并托盘物资
 */
public class TrayMergeScanActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request tag for the merge confirmation dialog; dialogOnclick uploads on confirm, and
     * dialogCancel re-enables scanning on cancel.
     */
    private final int mTrayMergeReq = 10001;
    /**
     * Request tag for the reset confirmation dialog; confirm runs resetTray, and cancel re-enables
     * scanning.
     */
    private final int mTrayMergeResetReq = 10002;
    /**
     * Request tag for the organization-mismatch dialog raised in trayInfo; confirming it only
     * re-enables scanning.
     */
    private final int mTrayOrganReq = 10003;
    /**
     * Keyed by tray number and filled in refreshSourceTrayShow. The entry for
     * mSourceTrayNoList.get(0), the first source tray, is the reference that later source and
     * target scans are compared against.
     */
    private Map<String, TrayInfoModel> mSourceTrayMap;// 合托物资列表
    /**
     * True means the next accepted tray is added as a source; false means it becomes the target.
     * Only changeFocus and resetTray write it.
     */
    private boolean isSource = true;// 合托物资源
    /**
     * Set after a successful upload or once the merged tray is shown. While true, onScan and
     * checkSubmit refuse to work; only resetTray clears it.
     */
    private boolean isMergeState = false;// 是否是合并完成资源
    /**
     * Read from the "source" intent extra; when present, afterView loads it at start.
     */
    private String mSourceTrayNo;// 要合并的物资编码
    /**
     * Read from the "target" intent extra; queried automatically after the intent-provided source
     * tray loads.
     */
    private String mTargetTrayNo;// 合并到的物资编码
    /**
     * Set only after a scanned tray passes the target checks in trayInfo. checkSubmit requires it,
     * and showTrayMergeInfo and resetTray null it.
     */
    private TrayInfoModel mTargetTrayInfo;// 要合并到的物资信息

    private Button mSubmitBtn;
    private Button mResetBtn;
    private Button mBackBtn;
    private LinearLayout mSrcLayout;
    private LinearLayout mDstLayout;
    private TextView mSrcTrayNoTv;// 合托物资源编码
    private TextView mTargetTrayNoTv;// 合托到物资编码
    private TextView mWaybillPieceTv;// 运单件数显示
    private TextView mSubWaybillPieceTv;// 运单件数显示
    private RecyclerView mSourceRv;// 合托到物资源 列表
    private RecyclerView mRecyclerView;// 合托运单列表
    private LinearLayout mMergeBeforeLayout;

    /**
     * Built once so Gson can deserialize the generic response wrapper; both the single-page query
     * and the page workers reuse it.
     */
    private TypeToken<ResponseBaseEntity<TrayInfoModel>> mTrayInfoModelType;
    private TrayMergeScanAdapter mTrayMergeScanAdapter;
    private TrayMergeScanTrayNoAdapter mSourceTrayAdapter;
    /**
     * One row per waybill, shared by reference with mTrayMergeScanAdapter, so it is always cleared
     * and filled in place rather than replaced.
     */
    private List<TrayMergeModel> mTrayMergeWaybillList;
    /**
     * Source tray numbers in scan order, shared with mSourceTrayAdapter. Index 0 is the comparison
     * reference, and the whole list is uploaded as the source list.
     */
    private List<String> mSourceTrayNoList;
    /**
     * Lets a waybill that appears in several source trays stay a single row whose sub-bill list
     * grows.
     */
    private Map<String, TrayMergeModel> mWaybill2SubMap;// 运单编码与子单之间的映射关系
    private final int mTrayReDownload = 10013;
    /**
     * A tray whose totalCount exceeds this is fetched in pages of this size. Page 1 comes from
     * queryTrayInfo, and the remaining pages come from queryTrayInfoBatchExecutor.
     */
    private final int mTrayPageSize = 300;// 物资明细批量下载，每页大小
    /**
     * Volatile because pool workers write it and the coordinating thread and UI thread read it.
     * Once any page fails, later workers skip their request.
     */
    private volatile boolean mDownloadTrayFailed = false;

    @Override
    protected int contentViewId() {
        return R.layout.activity_tray_merge_scan;
    }

    @Override
    protected void afterView() {
        // initParam must come first because initView reads mTargetTrayNo and initRecyclerView
        // binds the collections it creates.
        initParam();
        initView();
        initViewListener();
        initRecyclerView();
        // With an intent-provided source, it is queried as a tray with isFirst true, so after it
        // loads trayInfo moves focus and chains a query for mTargetTrayNo.
        if (!TextUtils.isEmpty(mSourceTrayNo)) {
            queryTrayInfo(mSourceTrayNo, false, true, true);
        }
    }

    /**
     * 初始化参数
     */
    private void initParam() {
        mSourceTrayMap = new HashMap<>();
        mSourceTrayNoList = new ArrayList<>();
        mTrayMergeWaybillList = new ArrayList<>();
        mWaybill2SubMap = new HashMap<>();

        Intent intent = getIntent();
        // Both extras are read only when "source" exists; otherwise both fields stay null and the
        // screen starts empty with focus on the source box.
        if (intent.hasExtra("source")) {
            mSourceTrayNo = intent.getStringExtra("source");
            mTargetTrayNo = intent.getStringExtra("target");
        }

        mTrayInfoModelType = new TypeToken<ResponseBaseEntity<TrayInfoModel>>() {
        };
    }

    private void initView() {
        customTitle(0, View.GONE, null, getString(R.string.tray_merge_title));
        mSrcTrayNoTv = findViewById(R.id.activity_tray_merge_scan_src_tv);
        mSourceRv = findViewById(R.id.activity_tray_merge_scan_source_rv);
        mTargetTrayNoTv = findViewById(R.id.activity_tray_merge_scan_dst_tv);
        mWaybillPieceTv = findViewById(R.id.activity_tray_merge_scan_src_waybill_piece_tv);
        mSubWaybillPieceTv = findViewById(R.id.activity_tray_merge_scan_src_sub_waybill_piece_tv);
        mRecyclerView = findViewById(R.id.activity_tray_merge_scan_recycler_view);
        mSubmitBtn = findViewById(R.id.activity_tray_merge_scan_submit_btn);
        mResetBtn = findViewById(R.id.activity_tray_merge_scan_reset_btn);
        mBackBtn = findViewById(R.id.activity_tray_merge_scan_back_btn);
        mMergeBeforeLayout = findViewById(R.id.activity_tray_merge_scan_check_layout);
        mSrcLayout = findViewById(R.id.activity_tray_merge_scan_src_layout);
        mDstLayout = findViewById(R.id.activity_tray_merge_scan_dst_layout);
        // In launched-with-source mode reset is hidden. uploadTrayMerge later treats a GONE reset
        // button as the signal to swap the submit button for the back button.
        if (getIntent().hasExtra("source")) {
            mResetBtn.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mTargetTrayNo)) {
            mTargetTrayNoTv.setText(mTargetTrayNo);
        }
    }

    private void initViewListener() {
        mBackIV.setOnClickListener(this);// 返回
        findViewById(R.id.activity_tray_merge_scan_check_cb).setOnClickListener(this);
        mSubmitBtn.setOnClickListener(this);
        mResetBtn.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);
        mSrcLayout.setOnClickListener(this);// 要合并的托盘
        mDstLayout.setOnClickListener(this);// 要合并到的托盘
    }

    private void initRecyclerView() {
        // The adapters receive the field collections themselves, so every later
        // notifyDataSetChanged reflects in-place edits to those lists.
        mTrayMergeScanAdapter = new TrayMergeScanAdapter(mTrayMergeWaybillList);
        mRecyclerView.setAdapter(mTrayMergeScanAdapter);
        mTrayMergeScanAdapter.setViewClickListener(new ViewClickListener() {
            @Override
            public void onClickListener(int position) {
            }
        });
        mSourceTrayAdapter = new TrayMergeScanTrayNoAdapter(mSourceTrayNoList);
        mSourceTrayAdapter.setItemViewClickListener(new ViewClickListener() {
            @Override
            public void onClickListener(int position) {
            }
        });
        mSourceRv.setAdapter(mSourceTrayAdapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_tray_merge_scan_back_btn:// 再一次合并物资
            case R.id.top_back_iv:// 返回上一页面
                // The back button becomes visible only after a successful merge in launched mode,
                // so RESULT_OK tells the caller that a merge happened; otherwise the screen
                // finishes without a result.
                if (mBackBtn.getVisibility() == View.VISIBLE) {
                    setResult(RESULT_OK);
                }
                finish();
                break;
            case R.id.activity_tray_merge_scan_submit_btn:// 提交
                checkSubmit();
                break;
            case R.id.activity_tray_merge_scan_reset_btn:// 重置
                // Scanning stays paused until the dialog reports back through dialogOnclick or
                // dialogOnclick's counterpart dialogCancel.
                isScan = false;//暂停扫描
                CustomDialog.showDialogDiyTwoMessage("是否确认重置", getString(R.string.confirm), getString(R.string.cancel), this, mTrayMergeResetReq);
                break;
            case R.id.activity_tray_merge_scan_src_layout:// 要合并的托盘
            case R.id.activity_tray_merge_scan_dst_layout:// 要合并到的托盘
                // Both boxes share this case; comparing the clicked view with mSrcLayout decides
                // which box takes focus.
                changeFocus(view == mSrcLayout);
                break;
            default:
                break;
        }
    }

    /**
     * 更改焦点位置
     */
    private void changeFocus(boolean isSource) {
        // Only changes which slot the next scanned tray fills and which border is highlighted;
        // trays already collected are untouched.
        this.isSource = isSource;
        Drawable bgSelect = getDrawable(R.drawable.bg_stroke_green_solid_white);
        Drawable bgUnSelect = getDrawable(R.drawable.bg_stroke_gray_solid_white);
        if (isSource) {
            mSrcLayout.setBackground(bgSelect);
            mDstLayout.setBackground(bgUnSelect);
        } else {
            mSrcLayout.setBackground(bgUnSelect);
            mDstLayout.setBackground(bgSelect);
        }
    }

    /**
     * 提交之前判断
     */
    private void checkSubmit() {
        // The checks run in order: already merged, then no source waybills loaded, then no target
        // chosen. The first failing check reports its error and stops.
        if (isMergeState) {
            soundToastError("物资已合托完成");
            return;
        }

        if (mTrayMergeWaybillList == null || mTrayMergeWaybillList.isEmpty()) {
            soundToastError("请扫描需要合并的物资编码");
            return;
        }

        if (mTargetTrayInfo == null) {
            soundToastError("请扫描合并到的物资编码");
            return;
        }
        // Scanning is paused while the confirmation is open so no tray changes under the dialog.
        isScan = false;//暂停扫描
        CustomDialog.showDialogDiyTwoMessage("确认合并", getString(R.string.confirm), getString(R.string.cancel), this, mTrayMergeReq);
    }

    @Override
    public void dialogCancel(int requestTag) {
        switch (requestTag) {
            // Cancelling either confirmation simply resumes scanning with all collected data kept.
            case mTrayMergeReq:// 合托
                isScan = true;
                break;
            case mTrayMergeResetReq:// 重置
                isScan = true;
                break;
            default:
                break;
        }
    }

    @Override
    public void dialogOnclick(int requestTag) {
        switch (requestTag) {
            case mTrayMergeReq:// 合托
                uploadTrayMerge();
                break;
            case mTrayMergeResetReq:// 重置
                resetTray();
                break;
            // The mismatch dialog paused scanning in trayInfo; acknowledging it is what resumes.
            case mTrayOrganReq:
                isScan = true;
                break;
            // A failed paged download discards everything collected, including earlier trays,
            // through resetTray, which also re-enables scanning.
            case mTrayReDownload:// 物资明细批量下载失败，重新扫描
                soundToastSucceed("请重新扫描");
                resetTray();
                break;
            default:
                break;
        }
    }

    // 全选复选框(选中/取消) 所有合并到一个物资下的单号
    private void checkMergeTrayWaybill(boolean isChecked) {
        // Sets every waybill row to the same checked state, then recounts the totals shown.
        for (TrayMergeModel model : mTrayMergeWaybillList) {
            model.setChecked(isChecked);
        }
        mTrayMergeScanAdapter.notifyDataSetChanged();
        refreshSelectPiece();
    }

    @Override
    protected void onScan(String code) {
        Log.d(String.format("扫描状态：%b  扫描数据:%s", isScan, code));
        // Scanning is paused on entry. Every early return below restores it, and network paths
        // restore it in their callbacks.
        isScan = false;//暂停扫描
        if (isMergeState) {
            if (mBackBtn.getVisibility() == View.VISIBLE) {
                soundToastError("物资合并已完成，请返回");
            } else {
                soundToastError("物资合并已完成");
            }
            isScan = true;//恢复扫描
            return;
        }

        // A code is accepted if it is a tray code or a sub-bill number. Tray codes are normalized
        // by RegexTool.trayNo, while sub-bills go through VerifyBarCodeUtils.getScanNoDecrypt and
        // are queried by hewbNo.
        boolean isTray = RegexTool.isTray(code);
        boolean isSonBill = RegexTool.isSonBill(code, this);
        if (!isTray && !isSonBill) {
            soundToastError("请扫描正确的物资编码或子单号");
            isScan = true;//恢复扫描
            return;
        }
        if (isTray) {// 扫描到托盘
            String trayNo = RegexTool.trayNo(code);
            // Local checks before any request: a source may not repeat, and it may not equal the
            // current target. Sub-bill scans can only be checked after the server names their
            // tray, which happens in queryTrayInfo's onResponse.
            if (isSource) {// 合托物资源
                if (mSourceTrayNoList.contains(trayNo)) {
                    soundToastError("物资编码已扫描,请勿重复扫描");
                    isScan = true;//恢复扫描
                    return;
                }

                if (mTargetTrayInfo != null) {
                    if (trayNo.equals(mTargetTrayInfo.getTrayNo())) {
                        soundToastError(String.format("%s 合并目标已扫描", trayNo));
                        isScan = true;//恢复扫描
                        return;
                    }
                }
            } else {
                // In target focus, a tray already listed as a source is refused.
                if (mSourceTrayNoList.contains(trayNo)) {
                    soundToastError("合并目标物资编码不能在要合并物资列表中");
                    isScan = true;//恢复扫描
                    return;
                }
            }
            // isMergeState is false here because the merged case returned above, so this is always
            // a normal lookup.
            queryTrayInfo(trayNo, isMergeState, true, false);
        } else {
            String sonBillNo = VerifyBarCodeUtils.getScanNoDecrypt(code);
            queryTrayInfo(sonBillNo, isMergeState, false, false);
        }
    }

    /**
     * Builds a paged query with either trayNo or hewbNo set, never both. For example, code "T1",
     * isTray true, pageIndex 2 and pageSize 300 asks for the second block of 300 sub-bills of tray
     * T1, with stock search off.
     */
    private QueryTrayInfoPageReq getQueryTrayInfoPageReq(String code, boolean isTray, int pageIndex, int pageSize) {
        QueryTrayInfoPageReq req = new QueryTrayInfoPageReq();
        if (isTray) {
            req.setTrayNo(code);
        } else {
            req.setHewbNo(code);
        }
        req.setOperates(TrayOperatesEnum.NOT_CALCULATE_NEXT_ORG.getValue());
        req.setOrgCode(mOrgCode);
        req.setOrgName(mOrgName);
        req.setPageFlag(true);
        req.setPageSize(pageSize);// 每页查询条数
        req.setPageIndex(pageIndex);
        req.setSearchStockFlag(false);
        return req;
    }

    /**
     * isMerge true is used only after a successful upload to display the merged target. isFirst
     * true marks the intent-provided source, whose load chains the target query.
     */
    private void queryTrayInfo(String code, boolean isMerge, boolean isTray, boolean isFirst) {
        String json;
        try {
            showProgressDialog(getString(R.string.query_data_title));
            isScan = false;//暂停扫描
            // Always asks for page 1; the totalCount in the reply decides whether more pages are
            // needed.
            QueryTrayInfoPageReq req = getQueryTrayInfoPageReq(code, isTray, 1, mTrayPageSize);
            json = JsonUtils.toJson(req);
        } catch (Exception e) {
            Log.e(String.format("TrayMergeScanActivity 查询托盘信息:%s", ExceptionMessageUtils.errorTrackSpace(e)));
            soundToastError("系统异常，请联系管理员");
            isScan = true;//恢复扫描
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(TrayMergeScanActivity.this, Common.queryTrayHewbListInfo, json, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException businessException) {
                isScan = true;//恢复扫描
                hideProgressDialog();
                soundToastError(businessException.getErrMsg());
            }

            @Override
            public void onResponse(String result) {
                try {
                    hideProgressDialog();
                    ResponseBaseEntity<TrayInfoModel> model = GsonUtils.fromJson(result, mTrayInfoModelType);
                    if (model.isSuccess()) {
                        TrayInfoModel trayInfo = model.getResult();
                        isScan = true;//恢复扫描
                        // An empty tray number means nothing was found. The message wording
                        // depends on whether a sub-bill or a tray code was queried.
                        if (trayInfo == null || TextUtils.isEmpty(trayInfo.getTrayNo())) {
                            String format = !isTray ? "暂无查询到子单%s绑定的托盘信息" : "暂无查询到%s托盘信息";
                            soundToastError(String.format(format, code));
                            return;
                        }

                        String trayNo = trayInfo.getTrayNo();
                        if (!isMerge) {
                            // Catches sub-bill scans that resolve to a source tray already listed;
                            // tray scans were already checked in onScan.
                            if (!isTray && isSource && mSourceTrayNoList.contains(trayNo)) {
                                soundToastError("物资编码已扫描,请勿重复扫描");
                                isScan = true;//恢复扫描
                                return;
                            }

                            // Applies in either focus, so rescanning the current target, or a
                            // sub-bill inside it, is refused.
                            if (mTargetTrayInfo != null) {
                                if (trayNo.equals(mTargetTrayInfo.getTrayNo())) {
                                    soundToastError(String.format("%s 合并目标已扫描", trayNo));
                                    isScan = true;//恢复扫描
                                    return;
                                }
                            }
                            trayInfo(trayInfo, code, isTray, false, isFirst);
                        } else {// 如果是合并模式，只需要展示要合并到的物资的运单列表即可
                            // The reply describes the merged target tray. For example, with
                            // totalCount 650, which is greater than 300, the remaining pages are
                            // fetched before display; with 120, the tray is shown at once.
                            int totalCount = trayInfo.getTotalCount();
                            if (totalCount > mTrayPageSize) {// 分页下载
                                queryTrayInfoBatchExecutor(trayInfo, code, totalCount, true, isTray, isFirst);
                            } else {
                                soundToastSucceed("合并成功");
                                showTrayMergeInfo(trayInfo);
                            }
                        }
                    } else {
                        isScan = true;//恢复扫描
                        String msg = model.getMsg();
                        // Falls back to the raw response body when the server sends no message.
                        msg = TextUtils.isEmpty(msg) ? result : msg;
                        soundToastError(msg);
                    }
                } catch (Exception e) {
                    Log.e(String.format("TrayMergeScanActivity 查询托盘信息，数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                    soundToastError("系统异常，请重试或联系管理员");
                    isScan = true;//恢复扫描
                }
            }
        });
    }

    /**
     * Called only from queryTrayInfo's success path, which has already re-enabled scanning. Here
     * only the organization-mismatch branch pauses scanning again, until its dialog is
     * acknowledged.
     */
    private void trayInfo(TrayInfoModel trayInfo, String code, boolean isTray, boolean isMerge, boolean isFirst) {
        String trayNo = trayInfo.getTrayNo();
        // Callers already reject empty tray numbers, so this branch guards direct use.
        if (TextUtils.isEmpty(trayNo)) {
            soundToastError(isTray ? String.format("暂无查询到%s物资信息", trayNo) : String.format("暂无查询到%s物资信息", code));
            return;
        }

        // 只绑定运单的物资和循环物资，只能在所属机构使用
        if (RegexTool.isTrayOnlyBindWaybill(trayNo) || RegexTool.isCycleMaterials(trayNo)) {
            if (!RegexTool.isCanUsedTray(trayInfo.getOrgCode(), mOrgCode)) {
                isScan = false;// 异常情况下暂停扫描
                soundError();
                String orgErrorMessage = String.format("%s物资和PDA所属机构不一致,无法扫描", trayNo);
                CustomDialog.showDialogDiyMessage(isTray ? orgErrorMessage : String.format("", code, trayNo), getString(R.string.rational_btn), this, mTrayOrganReq);
                return;
            }
        }

        if (isSource) {
            int trayState = trayInfo.getState();
            String trayNoTemp = "";
            if (!TextUtils.isEmpty(trayInfo.getTrayNo())) {
                trayNoTemp = trayInfo.getTrayNo();
            }

            // Only in-use trays hold sub-bills that can be moved, and an in-use tray with no
            // sub-bill list is refused.
            if (trayState == TrayStateEnum.IN_USE.getValue()) {// 使用中
                List<TrayWaybillInfo> waybillNos = trayInfo.getWaybillNos();
                if (waybillNos == null || waybillNos.isEmpty()) {
                    String format = String.format("%s物资内无子单信息", trayNoTemp);
                    soundToastError(format);
                    return;
                }
                // 判断温层是否一致
                if (!mSourceTrayNoList.isEmpty()) {
                    String targetTrayNo = mSourceTrayNoList.get(0);
                    TrayInfoModel targetModel = mSourceTrayMap.get(targetTrayNo);
                    if (targetModel != null) {
                        // 判断温层
                        String targetTemperatureRange = targetModel.getTemperatureRangeCode();
                        String sourceTemperatureRange = trayInfo.getTemperatureRangeCode();
                        if (!RegexTool.isSameTemperature(targetTemperatureRange, sourceTemperatureRange)) {
                            // 温层不一致
                            soundToneBySoundType(ScanSound.SOUND_VALRETRO_ROUTE_TEMP, "温层不一致");
                            return;
                        }

                        // 目的站流向
                        String targetEndOrgCode = targetModel.getEndOrgCode();
                        if (TextUtils.isEmpty(targetEndOrgCode)) {
                            targetEndOrgCode = targetModel.getNextOrgCode();
                        }
                        String sourceEndOrgCode = trayInfo.getEndOrgCode();
                        if (TextUtils.isEmpty(sourceEndOrgCode)) {
                            sourceEndOrgCode = trayInfo.getNextOrgCode();
                        }
                        if (!targetEndOrgCode.equals(sourceEndOrgCode)) {
                            soundToneBySoundType(ScanSound.SOUND_VALRETRO_ROUTE_TEMP, "目的站流向不一致");
                            return;
                        }
                    }
                }

                // The target is compared only when it is in use; an unused target has no contents
                // to conflict with.
                if (mTargetTrayInfo != null && mTargetTrayInfo.getState() == TrayStateEnum.IN_USE.getValue()) {
                    // 判断温层
                    String targetTemperatureRange = trayInfo.getTemperatureRangeCode();
                    String sourceTemperatureRange = mTargetTrayInfo.getTemperatureRangeCode();
                    if (!RegexTool.isSameTemperature(targetTemperatureRange, sourceTemperatureRange)) {
                        // 温层不一致
                        soundToneBySoundType(ScanSound.SOUND_VALRETRO_ROUTE_TEMP, "温层不一致");
                        return;
                    }

                    // 目的站流向
                    String targetEndOrgCode = trayInfo.getEndOrgCode();
                    if (TextUtils.isEmpty(targetEndOrgCode)) {
                        targetEndOrgCode = trayInfo.getNextOrgCode();
                    }
                    String sourceEndOrgCode = mTargetTrayInfo.getEndOrgCode();
                    if (TextUtils.isEmpty(sourceEndOrgCode)) {
                        sourceEndOrgCode = mTargetTrayInfo.getNextOrgCode();
                    }
                    if (!targetEndOrgCode.equals(sourceEndOrgCode)) {
                        soundToneBySoundType(ScanSound.SOUND_VALRETRO_ROUTE_TEMP, "目的站流向不一致");
                        return;
                    }
                }

                // 显示托盘编码 和运单编码列表
                int totalCount = trayInfo.getTotalCount();
                // With more than one page, the batch executor finishes the add, the focus change
                // and the sounds once all pages arrive; returning here stops the tray from being
                // shown twice.
                if (totalCount > mTrayPageSize) {// 分页下载
                    queryTrayInfoBatchExecutor(trayInfo, code, totalCount, isMerge, isTray, isFirst);
                    return;
                }
                // Records the tray, builds its waybill rows and moves focus to the target box.
                refreshSourceTrayShow(trayInfo);
                // isMerge is always false from queryTrayInfo. For the intent-provided source, this
                // returns before the success sound because the chained target query reports the
                // result.
                if (!isMerge) {// 不是合并时，判断是否第一次点扫下载
                    if (isFirst) {// 扫描完当前托盘后，开始下载要拖入的托盘
                        changeFocus(false);// 焦点位置挪到合并到编码位置
                        queryTrayInfo(mTargetTrayNo, false, true, false);
                        return;
                    }
                }
                soundSucceed();
            } else if (trayState == TrayStateEnum.UNUSED.getValue()) {// 未使用
                // An unused tray has nothing to merge, so it cannot be a source.
                String format = String.format("%s当前物资内无绑定单号，如需集货请去集货功能操作", trayNoTemp);
                soundToastError(format);
            } else {// 其他状态
                soundToastError(String.format("%s物资状态%s,不可进行子单管理操作", trayNoTemp, TrayStateEnum.getStateName(trayState)));
            }
        } else {
            int trayState = trayInfo.getState();
            // Repeats the onScan check because a sub-bill scan can resolve to a tray already
            // listed as a source.
            if (mSourceTrayNoList.contains(trayNo)) {
                soundToastError("合并目标物资编码不能在要合并物资列表中");
                isScan = true;//恢复扫描
                return;
            }

            if (trayState == TrayStateEnum.IN_USE.getValue()) {// 使用中
                // An in-use target must agree with the first source tray on temperature range and
                // destination, using the same endOrgCode-then-nextOrgCode rule.
                if (!mSourceTrayNoList.isEmpty()) {
                    String targetTrayNo = mSourceTrayNoList.get(0);
                    TrayInfoModel targetModel = mSourceTrayMap.get(targetTrayNo);
                    if (targetModel != null) {
                        // 判断温层
                        String targetTemperatureRange = targetModel.getTemperatureRangeCode();
                        String sourceTemperatureRange = trayInfo.getTemperatureRangeCode();
                        if (!RegexTool.isSameTemperature(targetTemperatureRange, sourceTemperatureRange)) {
                            // 温层不一致
                            soundToneBySoundType(ScanSound.SOUND_VALRETRO_ROUTE_TEMP, "温层不一致");
                            return;
                        }

                        // 目的站流向
                        String targetEndOrgCode = targetModel.getEndOrgCode();
                        if (TextUtils.isEmpty(targetEndOrgCode)) {
                            targetEndOrgCode = targetModel.getNextOrgCode();
                        }
                        String sourceEndOrgCode = trayInfo.getEndOrgCode();
                        if (TextUtils.isEmpty(sourceEndOrgCode)) {
                            sourceEndOrgCode = trayInfo.getNextOrgCode();
                        }
                        if (!targetEndOrgCode.equals(sourceEndOrgCode)) {
                            soundToneBySoundType(ScanSound.SOUND_VALRETRO_ROUTE_TEMP, "目的站流向不一致");
                            return;
                        }
                    }
                }

                // The target is replaced only after all checks pass, so a rejected scan keeps the
                // previous target.
                mTargetTrayInfo = trayInfo;
                mTargetTrayNoTv.setText(trayNo);
                soundSucceed();
            } else if (trayState == TrayStateEnum.UNUSED.getValue()) {// 未使用
                // An unused target is accepted without comparison because it holds no sub-bills.
                mTargetTrayInfo = trayInfo;
                mTargetTrayNoTv.setText(trayNo);
                soundSucceed();
            } else {// 其他状态
                soundToastError(String.format("%s托盘状态%s 不可进行拖内子单管理操作", code, TrayStateEnum.getStateName(trayState)));
            }
        }
    }

    /**
     * 批量执行下载
     *
     * @param trayInfo    首次下载获取的物资对象
     * @param code        首次下载物资对应的运单编码或物资编码
     * @param totalCount  首次下载查询到的物资单号总数
     * @param isMerge     是否是合并流程查询物资
     * @param isTray      传递进来的搜索编码是物资码还是单号
     * @param firstQCode  下载完成后是否继续查询合并到的物资
     */
    private void queryTrayInfoBatchExecutor(TrayInfoModel trayInfo, String code, int totalCount, boolean isMerge, boolean isTray, boolean firstQCode) {
        // 显示进度条
        showProgressDialog(getString(R.string.query_data_title));
        // The flag is cleared first so a failure from an earlier run cannot cancel this one.
        mDownloadTrayFailed = false;
        isScan = false;//暂停扫描
        // Later pages are always queried by tray number, even when the first lookup used a
        // sub-bill, because the tray is now known.
        String trayNo = trayInfo.getTrayNo();

        // Page 1 is already inside trayInfo, so the latch waits for pageCount - 1 workers. When
        // pageCount is 3, the latch starts at 2 and workers request pages 2 and 3.
        int pageCount = DecimalUtil.divideCeiling(totalCount, mTrayPageSize);
        final CountDownLatch latch = new CountDownLatch(pageCount - 1);
        // 后台执行批量下载构建显示数据
        new Thread(new Runnable() {
            //完成批量下载 执行下一步操作
            @Override
            public void run() {
                Log.i("TrayMergeScanActivity$queryTrayInfoBatchExecutor 托盘信息下载开始 ");
                ThreadPoolManager executor = ThreadPoolManager.getInstance();
                String url = Common.queryTrayHewbListInfo;
                // Each worker must count the latch down exactly once on every path (skipped,
                // serialization error, failure, or response via finally), or the await below lasts
                // until its timeout.
                for (int pageNo = 1; pageNo < pageCount; pageNo++) {
                    // Loop index 1 maps to page 2; the copy is effectively final so the anonymous
                    // Runnable can capture it.
                    int finalPageNo = pageNo + 1;
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // After any failure, later workers skip their request but still count
                            // down.
                            if (mDownloadTrayFailed) {// 如果下载失败了，那么当前下载取消
                                latch.countDown();
                                return;
                            }
                            String json;
                            try {
                                QueryTrayInfoPageReq req = getQueryTrayInfoPageReq(trayNo, true, finalPageNo, mTrayPageSize);
                                json = JsonUtils.toJson(req);
                            } catch (Exception e) {
                                mDownloadTrayFailed = true;
                                latch.countDown();
                                Log.e(String.format("TrayMergeScanActivity$queryTrayInfoBatchExecutor" +
                                        "托盘信息下载 异常信息:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                                return;
                            }

                            // Uses the synchronous post, so the request runs on the pool thread
                            // that executes this worker.
                            OkHttpUtils.getInstance().doPostForJsonSync(TrayMergeScanActivity.this, url, json, new OkHttpResponseCallback() {
                                @Override
                                public void onFailure(BusinessException e) {
                                    mDownloadTrayFailed = true;
                                    latch.countDown();
                                }

                                @Override
                                public void onResponse(String result) {
                                    try {
                                        // This return is inside try, so the finally block below
                                        // still counts the latch down.
                                        if (mDownloadTrayFailed) return;
                                        ResponseBaseEntity<TrayInfoModel> model = GsonUtils.fromJson(result, mTrayInfoModelType);
                                        if (!model.isSuccess()) {// 如果失败了，退出查询请求
                                            String errorMsg = model.getMsg();
                                            errorMsg = TextUtils.isEmpty(errorMsg) ? result : errorMsg;
                                            Log.e(String.format("TrayMergeScanActivity$queryTrayInfoBatchExecutor" +
                                                    " 托盘信息下载：%s 异常信息：%s", trayNo, errorMsg));
                                            mDownloadTrayFailed = true;
                                            return;
                                        }

                                        TrayInfoModel trayInfoTemp = model.getResult();
                                        if (trayInfoTemp != null) {
                                            List<TrayWaybillInfo> list = trayInfoTemp.getWaybillNos();

                                            if (list != null && !list.isEmpty()) {
                                                // Several workers append to the same list at once,
                                                // so each append locks on trayInfo. Pages can finish
                                                // in any order, so sub-bill order need not follow
                                                // page order.
                                                synchronized (trayInfo) {
                                                    trayInfo.getWaybillNos().addAll(list);
                                                }
                                            }
                                        }
                                    } catch (Exception ex) {
                                        Log.e(String.format("TrayMergeScanActivity$queryTrayInfoBatchExecutor" +
                                                " 托盘信息下载：%s 异常信息：%s", trayNo, ExceptionMessageUtils.errorTrackSpace(ex)));
                                        mDownloadTrayFailed = true;
                                    } finally {
                                        latch.countDown();
                                    }
                                }
                            });

                        }
                    });
                }
                try {
                    // Waits up to ten minutes, then posts the outcome to the UI thread, judged by
                    // mDownloadTrayFailed.
                    latch.await(10, TimeUnit.MINUTES);// 设置最大超时时间10分钟
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On failure the flag is reset for the next run. Scanning stays paused
                            // until the dialog tagged mTrayReDownload runs resetTray.
                            if (mDownloadTrayFailed) {// 查询失败，物资批量下载失败，是否重新扫描
                                String trayMoreErrorMsg = String.format("查询%s所在托盘信息失败", code);
                                CustomDialog.showDialogDiyMessage(isTray ? String.format("查询%s托盘信息失败", code)
                                        : trayMoreErrorMsg, getString(R.string.rational_btn),
                                        TrayMergeScanActivity.this, mTrayReDownload);
                                soundError();
                                mDownloadTrayFailed = false;
                            } else {
                                isScan = true;
                                // Mirrors the single-page success paths: a source tray is added,
                                // with the chained target query for the intent-provided source,
                                // and merge mode shows the merged tray.
                                if (!isMerge) {// 不是合并时，判断是否第一次点扫下载
                                    refreshSourceTrayShow(trayInfo);
                                    if (firstQCode) {// 扫描完当前托盘后，开始下载要拖入的托盘
                                        changeFocus(false);// 焦点位置挪到合并到编码位置
                                        queryTrayInfo(mTargetTrayNo, false, true, false);
                                        return;
                                    }
                                    soundSucceed();
                                } else {// 如果是合并模式，只需要展示要合并到的物资的运单列表即可
                                    soundToastSucceed("合并成功");
                                    showTrayMergeInfo(trayInfo);
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.e(String.format("TrayMergeScanActivity$queryTrayInfoBatchExecutor" +
                            " 托盘信息下载：%s 异常信息：%s", trayNo, ExceptionMessageUtils.errorTrackSpace(e)));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 查询失败，物资批量下载失败，是否重新扫描
                            String trayMoreErrorMsg = String.format("查询%s所在托盘信息失败", code);
                            CustomDialog.showDialogDiyMessage(isTray ? String.format("查询%s托盘信息失败", code)
                                    : trayMoreErrorMsg, getString(R.string.rational_btn),
                                    TrayMergeScanActivity.this, mTrayReDownload);
                            soundError();
                            mDownloadTrayFailed = false;
                        }
                    });
                } finally {
                    // The progress dialog is hidden on every outcome of the background run.
                    hideProgressDialog();
                    Log.i("TrayMergeScanActivity$queryTrayInfoBatchExecutor 托盘信息下载结束 ");
                }
            }
        }).start();
    }

    /**
     * Adds one source tray and folds its sub-bills into waybill rows, stamping each sub-bill with
     * its tray number. For example, T1 holds h1 and h2 of W1 and h3 of W2; a later T2 holds h4 of
     * W1. This gives rows W1 [h1, h2, h4] and W2 [h3], each checked, for totals of 2 waybills and
     * 4 sub-bills.
     */
    private void refreshSourceTrayShow(TrayInfoModel infoModel) {
        String trayNo = infoModel.getTrayNo();
        mSourceTrayNoList.add(trayNo);// 记录底部托盘项数据
        mSourceTrayMap.put(trayNo, infoModel);

        // Focus moves to the target box after each added source, so the next scan fills the target
        // unless the user taps the source box.
        changeFocus(false);// 切换焦点

        // 加载当前托盘下的运单项，按运单进行分类
        Map<String, List<TrayWaybillInfo>> waybillToSonBillMap = new HashMap<>();
        List<TrayWaybillInfo> allHewbNos = infoModel.getWaybillNos();
        for (TrayWaybillInfo hewbNo : allHewbNos) {
            String ewbNo = hewbNo.getEwbNo();
            hewbNo.setTrayNo(trayNo);
            if (waybillToSonBillMap.get(ewbNo) == null) {
                waybillToSonBillMap.put(ewbNo, new ArrayList<>());
            }
            List<TrayWaybillInfo> tempList = waybillToSonBillMap.get(ewbNo);
            if (tempList != null) tempList.add(hewbNo);
        }

        // 使用一个list 显示所有的运单
        // 使用一个map 记录运单的托盘与子单对应关系，避免多个相同的运单
        for (Map.Entry<String, List<TrayWaybillInfo>> entry : waybillToSonBillMap.entrySet()) {
            String key = entry.getKey();
            List<TrayWaybillInfo> value = entry.getValue();
            // A waybill already seen in an earlier source tray reuses its existing row instead of
            // adding a duplicate.
            TrayMergeModel model = mWaybill2SubMap.get(key);// 从map中查找是否有运单的数据，如果没有，
            // 说明新的运单，需要添加到展示列表中 如果有，在子单中补充
            if (model == null) {// 如果没有这个运单，那么补充
                model = new TrayMergeModel();
                model.setWaybillNo(key);
                model.setHewbNoList(new ArrayList<>());
                mWaybill2SubMap.put(key, model);
                mTrayMergeWaybillList.add(model);
            }

            // 补充运单的子单项数据，默认勾选所有运单
            model = mWaybill2SubMap.get(key);
            if (model != null) {
                List<TrayWaybillInfo> hewbNoList = model.getHewbNoList();
                if (hewbNoList != null) {
                    hewbNoList.addAll(value);
                }
                // Rows are checked by default, including rows that already existed.
                model.setChecked(true);
            }
        }

        mTrayMergeScanAdapter.notifyDataSetChanged();
        refreshSelectPiece();// 刷新选中的单号总数

        // The list has just received a tray, so the source list view is the one shown here.
        if (mSourceTrayNoList.isEmpty()) {
            showSourceTray(false);
        } else {
            showSourceTray(true);
        }
    }

    /**
     * Shows either the placeholder text box, when no source tray is held, or the scrolled list of
     * source tray numbers.
     */
    private void showSourceTray(boolean hasTray) {
        if (hasTray) {
            mSourceRv.setVisibility(View.VISIBLE);
            mSrcTrayNoTv.setVisibility(View.GONE);
        } else {
            mSourceRv.setVisibility(View.GONE);
            mSrcTrayNoTv.setVisibility(View.VISIBLE);
        }
        mSourceTrayAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces the screen content with the merged target tray. Nulling the target and setting
     * isMergeState blocks both submit and further scans until a reset.
     */
    private void showTrayMergeInfo(TrayInfoModel trayInfo) {
        mTargetTrayInfo = null;// 合并完毕后 合并到的物资对象置空
        mSourceTrayNoList.clear();// 合并完成的情况下 源托盘编码都清空
        isMergeState = true;
        soundSucceed();
        String trayNo = trayInfo.getTrayNo();

        // 加载当前托盘下的运单项，按运单进行分类
        Map<String, List<TrayWaybillInfo>> waybillToSonBillMap = new HashMap<>();
        List<TrayWaybillInfo> allHewbNos = trayInfo.getWaybillNos();
        for (TrayWaybillInfo hewbNo : allHewbNos) {
            String ewbNo = hewbNo.getEwbNo();
            hewbNo.setTrayNo(trayNo);
            if (waybillToSonBillMap.get(ewbNo) == null) {
                waybillToSonBillMap.put(ewbNo, new ArrayList<>());
            }
            List<TrayWaybillInfo> tempList = waybillToSonBillMap.get(ewbNo);
            if (tempList != null) {
                tempList.add(hewbNo);
            }
        }

        // 使用一个list 显示所有的运单，运单列表重新构建
        mTrayMergeWaybillList.clear();
        for (Map.Entry<String, List<TrayWaybillInfo>> entry : waybillToSonBillMap.entrySet()) {
            String key = entry.getKey();
            List<TrayWaybillInfo> value = entry.getValue();

            // 补充运单的子单项数据，默认勾选所有运单
            TrayMergeModel model = new TrayMergeModel();
            model.setHewbNoList(value);
            model.setWaybillNo(key);
            model.setChecked(true);
            mTrayMergeWaybillList.add(model);
        }

        mTrayMergeScanAdapter.notifyDataSetChanged();
        refreshSelectPiece();// 刷新选中的单号总数
    }

    /**
     * Counts checked rows and the sum of their sub-bill list sizes; in the example above that
     * gives 2 and 4.
     */
    private void refreshSelectPiece() {
        int waybillNum = 0;
        int subWaybillNum = 0;
        for (TrayMergeModel model : mTrayMergeWaybillList) {
            if (model.isChecked()) {
                waybillNum++;
                subWaybillNum += model.getHewbNoList().size();
            }
        }
        mWaybillPieceTv.setText(String.valueOf(waybillNum));
        mSubWaybillPieceTv.setText(String.valueOf(subWaybillNum));
    }

    /**
     * Sends the target tray number taken from the target text view, the source list, the operator,
     * the organization, the server time and the device serial. On success the merged target is
     * reloaded for display.
     */
    private void uploadTrayMerge() {
        String json;
        try {
            showProgressDialog(getString(R.string.upload_data_title));
            TrayMergeBatchUploadReq req = new TrayMergeBatchUploadReq();
            req.setCreator(mLoginName);
            req.setOrgCode(mOrgCode);
            req.setOrgName(mOrgName);
            req.setTargetTrayNo(mTargetTrayNoTv.getText().toString());
            req.setTime(SystemClockUtils.getInstance().getServerTime());
            req.setScanEquipmentNo(mMobileSN);
            req.setSourceTrayNoList(mSourceTrayNoList);
            json = JsonUtils.toJson(req);
        } catch (Exception e) {
            hideProgressDialog();
            Log.e(String.format("TrayMergeScanActivity 合并物资上传异常:%s", ExceptionMessageUtils.errorTrackSpace(e)));
            soundToastError("系统异常，请联系管理员");
            isScan = true;//恢复扫描
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(TrayMergeScanActivity.this, Common.trayMergeBatch, json, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException businessException) {
                isScan = true;//恢复扫描
                hideProgressDialog();
                soundToastError(businessException.getErrMsg());
            }

            @Override
            public void onResponse(String result) {
                try {
                    // Only the success flag and the message are read from this reply, so a String
                    // payload type is enough.
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    Gson gson = gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm").create();
                    Type stringType = new TypeToken<ResponseBaseEntity<String>>() {
                    }.getType();
                    // 真正的数据对象
                    ResponseBaseEntity<String> model = gson.fromJson(result, stringType);
                    if (model.isSuccess()) {
                        isMergeState = true;// 合并完成
                        // Only in launched mode, where reset is hidden, does the submit button
                        // give way to the back button that returns RESULT_OK.
                        if (mResetBtn.getVisibility() == View.GONE) {
                            mSubmitBtn.setVisibility(View.GONE);
                            mBackBtn.setVisibility(View.VISIBLE);
                        }
                        // 查询一下当前合并完成的托盘，结构和实时数据
                        queryTrayInfo(mTargetTrayInfo.getTrayNo(), true, true, false);
                    } else {
                        String msg = model.getMsg();
                        msg = TextUtils.isEmpty(msg) ? result : msg;
                        soundToastError(msg);
                    }
                } catch (Exception e) {
                    Log.e(String.format("TrayMergeScanActivity 合并物资，数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                    soundToastError("系统异常，请重试或联系管理员");
                } finally {
                    isScan = true;//恢复扫描
                    hideProgressDialog();
                }
            }
        });
    }

    /**
     * 获取勾选的托盘运单列表
     */
    private Map<String, List<String>> getSelectTrayHewb() {
        // Builds a map from each source tray to the distinct sub-bill numbers of checked rows. For
        // example, rows W1 [h1@T1, h4@T2] and W2 [h3@T1], all checked, give T1 to [h1, h3] and T2
        // to [h4].
        Map<String, List<String>> map = new HashMap<>();
        for (TrayMergeModel model : mTrayMergeWaybillList) {
            if (model.isChecked()) {
                List<TrayWaybillInfo> hewbNoList = model.getHewbNoList();
                if (hewbNoList == null || hewbNoList.isEmpty()) continue;
                for (TrayWaybillInfo hewbNo : hewbNoList) {
                    if (hewbNo == null || TextUtils.isEmpty(hewbNo.getTrayNo())) continue;
                    String trayNo = hewbNo.getTrayNo();// 绑定的源托盘编码
                    String hewbNoStr = hewbNo.getHewbNo();// 子单号
                    // A tray key is created before the empty sub-bill check, so a tray can appear
                    // with an empty list.
                    if (map.get(trayNo) == null) {
                        map.put(trayNo, new ArrayList<>());
                    }
                    if (TextUtils.isEmpty(hewbNoStr)) continue;
                    List<String> hewbNoStrList = map.get(trayNo);
                    if (hewbNoStrList == null) continue;
                    if (!hewbNoStrList.contains(hewbNoStr)) {
                        hewbNoStrList.add(hewbNoStr);
                    }
                }
            }
        }
        return map;
    }


    /**
     * Restores the starting state. Collections are cleared in place so the adapters keep valid
     * references, and scanning and source focus are re-enabled.
     */
    private void resetTray() {
        isScan = true;// 恢复扫描
        isSource = true;
        mTargetTrayInfo = null;
        mSrcTrayNoTv.setText("");
        mTargetTrayNoTv.setText("");
        isMergeState = false;
        changeFocus(true);// 更改当前扫描物资的状态
        mWaybill2SubMap.clear();
        mTrayMergeWaybillList.clear();
        mSourceTrayNoList.clear();
        mSourceTrayMap.clear();
        mTrayMergeScanAdapter.notifyDataSetChanged();
        refreshSelectPiece();// 刷新选中的单号总数

        // The source list was just cleared, so this always shows the empty placeholder box.
        if (mSourceTrayNoList.isEmpty()) {
            showSourceTray(false);
        } else {
            showSourceTray(true);
        }
    }
}

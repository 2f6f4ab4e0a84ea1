/*
 * Screen for declaring a weight or volume error on a waybill. A scanned or typed number is checked
 * and resolved, then two chained requests load the waybill record and its route sites into
 * mCurrentWaybillMistake, which gates station choice, the weight computation and submission. The
 * user enters piece count, dimensions and weight; text watchers recompute the volume and clear the
 * server-computed review settlement weight on each edit of those fields, so that weight must be
 * computed again after the last change. Submission validates the form, uploads the photos one at a
 * time, each with its own token, and then posts the declaration. The isScan flag is set false
 * while a request or dialog is pending and set back to true when it ends.
 */
package com.valretro.pdaunity.activity.quality;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zto.filestorage.http.FileUploadCallback;
import com.zto.filestorage.http.HttpRepository;
import com.zto.filestorage.model.GenericResponse;
import com.zto.filestorage.model.UploadRequest;
import com.zto.filestorage.model.UploadResult;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.adapter.PopupWindowRecyclerAdapter;
import com.valretro.pdaunity.activity.camera.CameraUtils;
import com.valretro.pdaunity.activity.menu.OnItemClickListener;
import com.valretro.pdaunity.activity.station.StationMultiChooseActivity;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.http.ResponseQualityBaseEntity;
import com.valretro.pdaunity.model.quality.ComputeReviewSettWeightInfo;
import com.valretro.pdaunity.model.quality.QualityWidgetVolumeType;
import com.valretro.pdaunity.model.remote.PdaSite;
import com.valretro.pdaunity.model.req.QualitySettlementWeightReq;
import com.valretro.pdaunity.model.req.QualityWeightVolumeReq;
import com.valretro.pdaunity.model.req.ReceivingPictureWaybillReq;
import com.valretro.pdaunity.model.req.StockTakingReq;
import com.valretro.pdaunity.model.req.UploadImageModel;
import com.valretro.pdaunity.model.waybill.WaybillMistake;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.FileUtils;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.common.StringUtils;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;
import com.valretro.pdaunity.view.CustomDialog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 重体积差错申报
 */
public class WeightVolumeMistakeActivity extends BaseActivity implements View.OnClickListener {

    // 运单/子单输入框
    private EditText mWaybillNoEt;
    // 差错类型
    private TextView mMistakeTypeTv;
    // 差错责任网点
    private TextView mResponsibilityTv;
    // 页面滚动区域
    private ScrollView mScrollView;
    // 运单实体对象
    private WaybillMistake mCurrentWaybillMistake;
    // 差错责任网点
    private PdaSite mCurrentOrgSite;
    // 选择责任网点的返回标识
    private final int mStationReq = 0x2711;
    // 总件数
    private TextView mTotalPieceEt;
    // 总重量
    private TextView mTotalWeightEt;
    // 体积长度
    private EditText mVolLenEt;
    // 体积宽度
    private EditText mVolWidthEt;
    // 体积高度
    private EditText mVolHeightEt;
    // 单票体积件数
    private TextView mVolTotalPieceTv;
    // 统计体积
    private EditText mTotalVolumeEt;
    // 复核结算重量
    private TextView mTotalRealWeightTv;
    // 备注
    private EditText mRemarkEt;
    // 附件预览区域
    private RecyclerView mPhotoRecycler;
    // 图片管理工具
    private CameraUtils mAccessoryCameraUtils;
    // 差错类型的查询集合
    private List<QualityWidgetVolumeType> mQualityWidgetVolumeTypeList;
    // 差错类型名称集合
    private List<String> mQualityWidgetVolumeTypeNameList;
    // 选中的申报类型
    private QualityWidgetVolumeType mSelectQualityType;
    // 展示差错类型的弹框
    private PopupWindow mQualityTypePopupWindow;
    // 差错类型的适配器类
    private PopupWindowRecyclerAdapter mQualityTypeRecyclerAdapter;

    // 未上传的图片队列
    private LinkedList<UploadImageModel> mUnUploadFileSequence;
    // 上传成功的图片队列
    private LinkedList<UploadImageModel> mUploadFileList;
    /**
     * 清空页面信息
     */
    private final int mRESET_EMPTY = 0x2712;

    @Override
    protected int contentViewId() {
        return R.layout.activity_weight_volume_mistake;
    }

    /**
     * Order matters: initView must run first because the listeners, the camera helper and the
     * popup all use the views it looks up, and initParam must run before
     * initQualityTypePopupWindow because the popup's adapter is handed
     * mQualityWidgetVolumeTypeNameList, which initParam creates.
     */
    @Override
    protected void afterView() {
        super.afterView();
        initView();
        initViewListener();
        initParam();
        initCamera();
        initQualityTypePopupWindow();
    }

    /**
     * 控件初始化
     */
    private void initView() {
        customTitle(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE, null, "查询", getString(R.string.weight_volume_mistake_upload_title));
        mScrollView = findViewById(R.id.activity_weight_volume_mistake_scroll_view_layout);
        mWaybillNoEt = findViewById(R.id.activity_weight_volume_mistake_waybill_no_et);
        mMistakeTypeTv = findViewById(R.id.activity_weight_volume_mistake_type_tv);
        mResponsibilityTv = findViewById(R.id.activity_weight_volume_mistake_station_tv);
        mTotalPieceEt = findViewById(R.id.activity_weight_volume_mistake_waybill_total_piece_et);
        mTotalWeightEt = findViewById(R.id.activity_weight_volume_mistake_waybill_total_weight_et);
        mVolLenEt = findViewById(R.id.activity_weight_volume_mistake_waybill_vol_len_et);
        mVolWidthEt = findViewById(R.id.activity_weight_volume_mistake_waybill_vol_width_et);
        mVolHeightEt = findViewById(R.id.activity_weight_volume_mistake_waybill_vol_height_et);
        mVolTotalPieceTv = findViewById(R.id.activity_weight_volume_mistake_waybill_vol_total_piece_tv);
        mTotalVolumeEt = findViewById(R.id.activity_weight_volume_mistake_waybill_total_volume_et);
        mTotalRealWeightTv = findViewById(R.id.activity_weight_volume_mistake_waybill_total_real_weight_tv);
        mRemarkEt = findViewById(R.id.activity_weight_volume_mistake_remark_et);
        mPhotoRecycler = findViewById(R.id.activity_weight_volume_mistake_photo_recycler);
    }

    /**
     * 监听
     */
    private void initViewListener() {
        // mBackIV and mRightTv are inherited fields; every listener registered here is this
        // activity, so all these taps end in the onClick switch below.
        mBackIV.setOnClickListener(this);
        mRightTv.setOnClickListener(this);
        mResponsibilityTv.setOnClickListener(this);
        findViewById(R.id.activity_weight_volume_mistake_waybill_query_btn).setOnClickListener(this);
        findViewById(R.id.activity_weight_volume_mistake_waybill_total_weight_cut_down_btn).setOnClickListener(this);
        findViewById(R.id.activity_weight_volume_mistake_waybill_total_weight_add_btn).setOnClickListener(this);
        findViewById(R.id.activity_weight_volume_mistake_waybill_total_volume_cut_down_btn).setOnClickListener(this);
        findViewById(R.id.activity_weight_volume_mistake_waybill_total_volume_add_btn).setOnClickListener(this);
        findViewById(R.id.activity_weight_volume_mistake_vol_statistics_btn).setOnClickListener(this);
        findViewById(R.id.activity_weight_volume_mistake_station_layout).setOnClickListener(this);
        mMistakeTypeTv.setOnClickListener(this);
        findViewById(R.id.activity_weight_volume_mistake_bottom_tools_submit_btn).setOnClickListener(this);
        findViewById(R.id.activity_weight_volume_mistake_bottom_tools_delete_clear_btn).setOnClickListener(this);

        // One watcher serves all three dimension fields: any edit recomputes the total volume from
        // length, width, height and piece count and clears the review settlement weight.
        TextWatcher mWaybillWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                onAfterTextChanged(s);
            }
        };
        mVolLenEt.addTextChangedListener(mWaybillWatcher);
        mVolWidthEt.addTextChangedListener(mWaybillWatcher);
        mVolHeightEt.addTextChangedListener(mWaybillWatcher);

        // Typing directly into the weight or volume field also clears the review weight.
        TextWatcher mWeightVolumeWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setBalanceWeight("");
            }
        };
        mTotalWeightEt.addTextChangedListener(mWeightVolumeWatcher);
        mTotalVolumeEt.addTextChangedListener(mWeightVolumeWatcher);

        // The piece count feeds the volume: onTotalPieceAfterTextChanged mirrors it into
        // mVolTotalPieceTv, which statisticsVol reads, so changing the pieces also rescales the
        // volume.
        mTotalPieceEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                onTotalPieceAfterTextChanged(s);
            }
        });
    }

    /**
     * 参数初始化
     */
    private void initParam() {
        // These lists are created once and later refilled in place with clear and addAll rather
        // than reassigned, so the popup adapter and the item click handler keep working on the
        // same objects.
        mQualityWidgetVolumeTypeList = new ArrayList<>();
        mQualityWidgetVolumeTypeNameList = new ArrayList<>();
        // Images waiting for upload and images already uploaded; checkUploadWaybill fills the
        // first only when both are empty, uploadImageFile moves each image from the first to the
        // second, and resetClearEmpty empties both.
        mUnUploadFileSequence = new LinkedList<>();
        mUploadFileList = new LinkedList<>();
    }

    /**
     * 照相机初始化
     */
    private void initCamera() {
        // 附件部分的照相功能，最多 6 张
        mAccessoryCameraUtils = new CameraUtils<>(this, mPhotoRecycler, 6);
        // Photo type 0 pairs with onActivityResult, which passes request code 0 results to this
        // helper only when the returned photoType extra is 0.
        mAccessoryCameraUtils.setPhotoType(0);
        mAccessoryCameraUtils.startCamera();
    }

    /**
     * 展示差错类型
     */
    private void initQualityTypePopupWindow() {
        View mPopupWindowView = getLayoutInflater().inflate(R.layout.popup_window_layout, null, false);
        RecyclerView mListView = mPopupWindowView.findViewById(R.id.popup_window_layout_list_view);
        // The last argument makes the popup focusable; together with setOutsideTouchable(true)
        // this lets a tap outside the popup dismiss it.
        mQualityTypePopupWindow = new PopupWindow(mPopupWindowView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        mQualityTypePopupWindow.setOutsideTouchable(true);
        mQualityTypePopupWindow.setTouchable(true);
        // 设置动画
        mQualityTypePopupWindow.setAnimationStyle(R.style.ipopwindow_anim_style);
        // 设置listView
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mListView.setLayoutManager(mLayoutManager);
        DividerItemDecoration mDivider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        mDivider.setDrawable(getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        mListView.addItemDecoration(mDivider);

        mQualityTypeRecyclerAdapter = new PopupWindowRecyclerAdapter();
        // The name list is still empty at this point; queryQualityMistakeType fills it and hands
        // it to the adapter again before showing the popup.
        mQualityTypeRecyclerAdapter.setRefreshDataList(mQualityWidgetVolumeTypeNameList);
        mListView.setAdapter(mQualityTypeRecyclerAdapter);
        mQualityTypeRecyclerAdapter.setClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position, View childView) {
                WeightVolumeMistakeActivity.this.isScan = true;
                // Positions line up with mQualityWidgetVolumeTypeList because the name list is
                // built from it in the same order; the chosen object is kept so its code and name
                // can be sent on submit.
                QualityWidgetVolumeType mItemQualityType = mQualityWidgetVolumeTypeList.get(position);
                mSelectQualityType = mItemQualityType;
                mMistakeTypeTv.setText(mItemQualityType.getTypeName());
                hideQualityTypePopupWindow();
            }

            @Override
            public void onItemLongClick(int position) {

            }
        });
    }

    /**
     * 展示差错类型弹框
     */
    private void showQualityTypePopupWindow() {
        if (mQualityTypePopupWindow != null) {
            // update() refreshes the popup before it is shown along the bottom edge, anchored to
            // the window's decor view.
            mQualityTypePopupWindow.update();
            mQualityTypePopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * 关闭差错类型弹框
     */
    private void hideQualityTypePopupWindow() {
        if (mQualityTypePopupWindow != null) {
            mQualityTypePopupWindow.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back_iv:
                // 页面退出
                backFinish();
                break;
            case R.id.top_right_tv:
                // 差错录入查询
                startQuery();
                break;
            // The query button sends the typed number through the same onScan path as a scanned
            // code, including the number check and the form reset.
            case R.id.activity_weight_volume_mistake_waybill_query_btn:
                // 运单中心查询运单
                onScan(mWaybillNoEt.getText().toString().trim());
                break;
            case R.id.activity_weight_volume_mistake_station_tv:
                // 选择网点弹框
                startStation();
                break;
            case R.id.activity_weight_volume_mistake_type_tv:
                // 查询差错类型集合
                if (mQualityWidgetVolumeTypeList != null && mQualityWidgetVolumeTypeList.size() > 0) {
                    showQualityTypePopupWindow();
                } else {
                    queryQualityMistakeType();
                }
                break;
            // 重量
            case R.id.activity_weight_volume_mistake_waybill_total_weight_cut_down_btn:
                totalWeightChange(false);
                break;
            case R.id.activity_weight_volume_mistake_waybill_total_weight_add_btn:
                totalWeightChange(true);
                break;
            // 统计体积
            case R.id.activity_weight_volume_mistake_waybill_total_volume_cut_down_btn:
                totalVolumeChange(false);
                break;
            case R.id.activity_weight_volume_mistake_waybill_total_volume_add_btn:
                totalVolumeChange(true);
                break;
            case R.id.activity_weight_volume_mistake_vol_statistics_btn:
                // 计算复核结算重量
                if (checkBaseWaybill()) {
                    querySettlementWeight();
                }
                break;
            case R.id.activity_weight_volume_mistake_bottom_tools_submit_btn:
                // 提交数据
                checkUploadWaybill();
                break;
            case R.id.activity_weight_volume_mistake_bottom_tools_delete_clear_btn:
                // 确认后清空页面数据
                isScan = false;
                // The request code is echoed back to dialogCancel or dialogOnclick, which is how
                // this dialog's answer is told apart from other dialogs.
                CustomDialog.showDialogDiyTwoMessage("确认清空页面数据？", getString(R.string.confirm), getString(R.string.cancel),
                        this, mRESET_EMPTY);
                break;
            default:
                break;
        }
    }

    @Override
    public void dialogCancel(int requestCode) {
        super.dialogCancel(requestCode);
        switch (requestCode) {
            case mRESET_EMPTY:
                isScan = true;
                break;
            default:
                break;
        }
    }

    @Override
    public void dialogOnclick(int requestCode) {
        super.dialogOnclick(requestCode);
        switch (requestCode) {
            case mRESET_EMPTY:
                // Confirming clears the whole form, both image queues and the photos, but keeps
                // the cached mistake type list.
                resetClearEmpty();
                isScan = true;
                break;
            default:
                break;
        }
    }

    /**
     * Runs after any dimension edit; the Editable is not read because statisticsVol reads every
     * input field itself.
     */
    private void onAfterTextChanged(Editable editable) {
        // 统计体积
        statisticsVol();
        setBalanceWeight("");
    }

    private void onTotalPieceAfterTextChanged(Editable editable) {
        // The copy must come first, because statisticsVol reads the piece count from
        // mVolTotalPieceTv, not from mTotalPieceEt.
        mVolTotalPieceTv.setText(mTotalPieceEt.getText().toString().trim());
        setBalanceWeight("");
        statisticsVol();
    }

    /**
     * 扫描数据
     */
    @Override
    protected void onScan(String code) {
        super.onScan(code);
        // A sub-bill number is decrypted and reduced to its waybill number; a code that is neither
        // a sub-bill nor a master bill is rejected before the form is touched.
        if (RegexTool.isSonBill(code, this)) {
            code = VerifyBarCodeUtils.getWaybillNo(VerifyBarCodeUtils.getScanNoDecrypt(code));
        } else if (!RegexTool.isMasterBill(code, this)) {
            soundToastError("请扫描或输入正确的运单/子单号");
            return;
        }
        // The form is cleared before the query starts, so a failed or rejected query leaves an
        // empty form rather than the previous waybill.
        resetClearEmpty();
        queryWaybill(code);
    }

    /**
     * 根据运单号查询运单信息,重量，体积，运单状态
     * @param waybillNo 运单号
     */
    private void queryWaybill(final String waybillNo) {
        String json;
        try {
            // Scanning stays paused through both chained queries; each failure path and the final
            // success in queryWaybillDynamicRoute set it back to true.
            this.isScan = false;
            showProgressDialog(getString(R.string.query_data_title));
            // Exactly one waybill is requested, and the column list names the fields wanted back;
            // totalCargoCount caps the piece count in checkBaseWaybill, and the last three are
            // sent as the recorded values on submit.
            List<String> waybillList = new ArrayList<>(1);
            waybillList.add(waybillNo);
            List<String> columns = new ArrayList<>();
            columns.add("waybillNo");
            columns.add("sendOrgCode");
            columns.add("sendOrgName");
            columns.add("productTypeCode");
            columns.add("productTypeName");
            columns.add("temperatureRangeCode");
            columns.add("temperatureRangeName");
            columns.add("transportStatus");
            columns.add("totalCargoCount");
            // 实际重量
            columns.add("totalActWeight");
            // 结算体积
            columns.add("totalSettlementVolume");
            // 结算重量
            columns.add("totalSettlementWeight");

            ReceivingPictureWaybillReq receivingPictureWaybillReq = new ReceivingPictureWaybillReq();
            receivingPictureWaybillReq.setWaybillNos(waybillList);
            receivingPictureWaybillReq.setColumnNames(columns);
            json = JsonUtils.toJson(receivingPictureWaybillReq);
        } catch (Exception e) {
            Log.e(String.format("WeightVolumeMistakeActivity 根据运单号获取运单信息，参数异常:%s", e.toString()));
            this.isScan = true;
            hideProgressDialog();
            soundToastError("数据异常，请重试");
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this,
                Common.queryWaybillInfoByNo, json, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                // A network or business failure re-enables scanning, hides the progress dialog and
                // shows the error message from the exception.
                WeightVolumeMistakeActivity.this.isScan = true;
                WeightVolumeMistakeActivity.this.hideProgressDialog();
                WeightVolumeMistakeActivity.this.soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String response) {
                try {
                    hideProgressDialog();
                    // Parsed with Gson using the date format yyyy-MM-dd HH:mm; a parse error or an
                    // unexpected shape lands in the catch below.
                    ResponseBaseEntity<List<WaybillMistake>> result = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create().fromJson(response, new TypeToken<ResponseBaseEntity<List<WaybillMistake>>>() {
                    }.getType());
                    if (result.isSuccess()) {
                        List<WaybillMistake> data = result.getResult();
                        // A successful response with no records is treated as not found.
                        if (data == null || data.size() == 0) {
                            WeightVolumeMistakeActivity.this.soundToastError("未查询到此单信息");
                            WeightVolumeMistakeActivity.this.isScan = true;
                            return;
                        }
                        // Only the first record is used, even if several come back.
                        WaybillMistake mWaybillMistakeInfo = data.get(0);
                        // A waybill whose transportStatus is AL_CANCEL cannot be declared, so the
                        // flow stops here without loading its route.
                        if ("AL_CANCEL".equals(mWaybillMistakeInfo.getTransportStatus())) {
                            // 运单已作废，不允许申报
                            soundToastError("运单已作废,无法做差错差方申报");
                            WeightVolumeMistakeActivity.this.isScan = true;
                            return;
                        }
                        // 继续查询运单的途径的网点
                        queryWaybillDynamicRoute(waybillNo, mWaybillMistakeInfo);
                    } else {
                        WeightVolumeMistakeActivity.this.isScan = true;
                        String showMessage = result.getMsg();
                        // When the server gives no message, the raw response text is shown
                        // instead; the other requests in this screen fall back the same way.
                        if (showMessage == null || showMessage.length() == 0) {
                            showMessage = response;
                        }
                        WeightVolumeMistakeActivity.this.soundToastError(showMessage);
                    }
                } catch (Exception e) {
                    WeightVolumeMistakeActivity.this.isScan = true;
                    Log.e(String.format("WeightVolumeMistakeActivity 根据运单号获取运单信息 数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                    soundToastError("获取运单信息，数据异常请重试");
                }
            }
        });
    }

    /**
     * 根据运单号查询运单动态路由
     */
    private void queryWaybillDynamicRoute(final String waybillNo, final WaybillMistake mRecord) {
        String json;
        try {
            this.isScan = false;
            showProgressDialog(getString(R.string.query_data_title));
            StockTakingReq stockTakingReq = new StockTakingReq();
            stockTakingReq.setWaybillNo(waybillNo);
            json = JsonUtils.toJson(stockTakingReq);
        } catch (Exception e) {
            Log.e(String.format("WeightVolumeMistakeActivity 根据运单号获取运单实际扫描信息，参数异常:%s", e.toString()));
            this.isScan = true;
            hideProgressDialog();
            soundToastError("数据异常，请重试");
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this,
                Common.queryWaybillDynamicRoute, json, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                WeightVolumeMistakeActivity.this.isScan = true;
                WeightVolumeMistakeActivity.this.hideProgressDialog();
                WeightVolumeMistakeActivity.this.soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String response) {
                try {
                    hideProgressDialog();
                    ResponseBaseEntity<List<PdaSite>> result = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create().fromJson(response, new TypeToken<ResponseBaseEntity<List<PdaSite>>>() {
                    }.getType());

                    if (result.isSuccess()) {
                        List<PdaSite> data = result.getResult();
                        // The route sites are attached to the record so startStation can offer
                        // them as the choices for the responsible site; a null list is handled
                        // there.
                        mRecord.setRouteOrgList(data);
                        // 更新查询到的信息
                        String mWaybillNo = mRecord.getWaybillNo();
                        // Refills the number field, which resetClearEmpty emptied in onScan, with
                        // the waybill number from the record.
                        mWaybillNoEt.setText(mWaybillNo);
                        String mOrgName = mRecord.getSendOrgName();
                        String mOrgCode = mRecord.getSendOrgCode();
                        // The sending site is preset as the responsible site only when both its
                        // name and code are present; otherwise no site is set and the user must
                        // pick one before submitting.
                        if (!TextUtils.isEmpty(mOrgName) && !TextUtils.isEmpty(mOrgCode)) {
                            mResponsibilityTv.setText(mOrgName);
                            mCurrentOrgSite = new PdaSite();
                            mCurrentOrgSite.setOrgName(mOrgName);
                            mCurrentOrgSite.setOrgCode(mOrgCode);
                        } else {
                            mResponsibilityTv.setText("");
                            mCurrentOrgSite = null;
                        }
                        // Stored only after both queries succeed; this non-null record is what
                        // startStation, checkBaseWaybill and so submission check for.
                        mCurrentWaybillMistake = mRecord;
                        // Any review weight shown before this point does not belong to the newly
                        // loaded waybill, so it is cleared.
                        mTotalRealWeightTv.setText("");
                        soundSucceed();
                        WeightVolumeMistakeActivity.this.isScan = true;
                    } else {
                        WeightVolumeMistakeActivity.this.isScan = true;
                        String showMessage = result.getMsg();
                        if (showMessage == null || showMessage.length() == 0) {
                            showMessage = response;
                        }
                        WeightVolumeMistakeActivity.this.soundToastError(showMessage);
                    }
                } catch (Exception e) {
                    WeightVolumeMistakeActivity.this.isScan = true;
                    Log.e(String.format("WeightVolumeMistakeActivity 根据运单号获取运单实际扫描信息 数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                    soundToastError("获取运单信息，数据异常请重试");
                }
            }
        });
    }

    /**
     * 页面退出
     */
    private void backFinish() {
        finish();
    }

    /**
     * 启动差错网点查询
     */
    private void startStation() {
        // The chooser is fed from the loaded waybill's route sites, so a waybill must be loaded
        // first.
        if (mCurrentWaybillMistake == null) {
            soundToastError("请扫描或输入运单/子单号 进行查询运单信息");
            return;
        }
        Intent mStationIntent = new Intent(this, StationMultiChooseActivity.class);
        // The dataSource and selected_state values are passed as they are to
        // StationMultiChooseActivity, which decides how to use them.
        mStationIntent.putExtra("dataSource", 3);
        mStationIntent.putExtra("selected_state", false);
        List<PdaSite> mStationList = new ArrayList<>();
        List<PdaSite> mRouteOrgList = mCurrentWaybillMistake.getRouteOrgList();
        if (mRouteOrgList != null && mRouteOrgList.size() > 0) {
            mStationList.addAll(mRouteOrgList);
        }
        // station_org is added only when there is at least one route site; with none, the chooser
        // starts without that extra.
        if (mStationList.size() > 0) {
            mStationIntent.putExtra("station_org", (Serializable) mStationList);
        }
        // The chosen site comes back in onActivityResult under the request code mStationReq.
        startActivityForResult(mStationIntent, mStationReq);
    }

    /**
     * 启动差错记录查询页面
     */
    private void startQuery() {
        // Opens the list of earlier declarations; nothing is passed and no result is expected
        // back.
        Intent intent = new Intent(this, WeightVolumeMistakeQueryActivity.class);
        startActivity(intent);
    }

    /**
     * 改变重量
     *
     * @param isAdd false 减 true 加
     */
    private void totalWeightChange(boolean isAdd) {
        String mWeight = mTotalWeightEt.getText().toString().trim();
        // An empty field or a lone dot counts as 0; text that still fails to parse is logged and
        // also leaves the value at 0.
        if (TextUtils.isEmpty(mWeight) || mWeight.equals(".")) {
            mWeight = "0";
        }
        double mParseWeight = 0.0;
        try {
            mParseWeight = Double.parseDouble(mWeight);
        } catch (Exception e) {
            Log.e(String.format("WeightVolumeMistakeActivity#totalWeightChange 重量转换异常:%s", e.toString()));
        }
        // eSize counts the dot and the digits after it: "12." gives 1 and adds 1, "12.3" gives 2
        // and adds 0.1, and "12.34" or longer gives 3 or more and adds 0.01; text with no dot adds
        // 1.
        if (isAdd) {
            if (mWeight.contains(".")) {
                int dotIndex = mWeight.lastIndexOf(".");
                int eSize = mWeight.length() - dotIndex;
                if (eSize == 1) {
                    mParseWeight += 1;
                } else if (eSize == 2) {
                    mParseWeight += 0.1;
                } else {
                    mParseWeight += 0.01;
                }
            } else {
                mParseWeight += 1;
            }
        } else {
            // Decreasing never goes below 1; for example "1.5" steps by 0.1 to 1.4, while "1.0"
            // would reach 0.9, so it retries with 0.01 to 0.99, which is still below 1 and is
            // clamped to 1.
            double mNewWeight;
            if (mWeight.contains(".")) {
                int dotIndex = mWeight.lastIndexOf(".");
                int eSize = mWeight.length() - dotIndex;
                if (eSize == 1) {
                    mNewWeight = mParseWeight - 1;
                } else if (eSize == 2) {
                    mNewWeight = mParseWeight - 0.1;
                } else {
                    mNewWeight = mParseWeight - 0.01;
                }
                // 低于下限时改用更小的步长重新计算
                if (mNewWeight < 1) {
                    // The retry uses the next smaller step; with three or more characters from the
                    // dot on it goes straight to 1, and the clamp below catches any retry still
                    // under 1.
                    if (eSize == 1) {
                        mNewWeight = mParseWeight - 0.1;
                    } else if (eSize == 2) {
                        mNewWeight = mParseWeight - 0.01;
                    } else {
                        mNewWeight = 1;
                    }
                }
            } else {
                // Without a dot the step is always 1, so "3" becomes 2 and "1" would become 0 and
                // is clamped to 1.
                mNewWeight = mParseWeight - 1;
            }
            // 重量最小为 1
            mParseWeight = mNewWeight < 1 ? 1 : mNewWeight;
        }
        // The value goes through StringUtils.getBigDecimal with scale 2 before it is shown;
        // setting the text also fires the weight watcher, which clears the review weight just as
        // setBalanceWeight does.
        mTotalWeightEt.setText(StringUtils.getBigDecimal(mParseWeight, 2));
        setBalanceWeight("");
    }

    /**
     * 改变体积
     *
     * @param isAdd false 减 true 加
     */
    private void totalVolumeChange(boolean isAdd) {
        // Works like totalWeightChange, but with steps down to 0.0001 and different lower bounds;
        // empty, lone-dot or unparseable text again counts as 0.
        String mVolume = mTotalVolumeEt.getText().toString().trim();
        if (TextUtils.isEmpty(mVolume) || mVolume.equals(".")) {
            mVolume = "0";
        }
        double mParseVolume = 0.0;
        try {
            mParseVolume = Double.parseDouble(mVolume);
        } catch (Exception e) {
            Log.e(String.format("WeightVolumeMistakeActivity#totalVolumeChange 体积转换异常:%s", e.toString()));
        }
        if (isAdd) {
            // An eSize of 1 to 4 picks steps of 1, 0.1, 0.01 and 0.001, and five or more
            // characters from the dot on pick 0.0001; for example "0.25" adds 0.01 to give 0.26.
            if (mVolume.contains(".")) {
                int dotIndex = mVolume.lastIndexOf(".");
                int eSize = mVolume.length() - dotIndex;
                if (eSize == 1) {
                    mParseVolume += 1;
                } else if (eSize == 2) {
                    mParseVolume += 0.1;
                } else if (eSize == 3) {
                    mParseVolume += 0.01;
                } else if (eSize == 4) {
                    mParseVolume += 0.001;
                } else {
                    mParseVolume += 0.0001;
                }
            } else {
                mParseVolume += 1;
            }
        } else {
            if (mVolume.contains(".")) {
                int dotIndex = mVolume.lastIndexOf(".");
                int eSize = mVolume.length() - dotIndex;
                double mNewVolume;
                if (eSize == 1) {
                    mNewVolume = mParseVolume - 1;
                } else if (eSize == 2) {
                    mNewVolume = mParseVolume - 0.1;
                } else if (eSize == 3) {
                    mNewVolume = mParseVolume - 0.01;
                } else if (eSize == 4) {
                    mNewVolume = mParseVolume - 0.001;
                } else {
                    mNewVolume = mParseVolume - 0.0001;
                }
                // 低于下限时改用更小的步长重新计算
                if (mNewVolume < 0.0001) {
                    // If the first result is under 0.0001, the step shrinks by one place and the
                    // result is not checked again: "0.01" first gives 0, then retries with 0.001
                    // to give 0.009, while "0.0001" and "0." both fall to the last branch and
                    // become 0.0001.
                    if (eSize == 2) {
                        mNewVolume = mParseVolume - 0.01;
                    } else if (eSize == 3) {
                        mNewVolume = mParseVolume - 0.001;
                    } else if (eSize == 4) {
                        mNewVolume = mParseVolume - 0.0001;
                    } else {
                        mNewVolume = 0.0001;
                    }
                }
                mParseVolume = mNewVolume;
            } else {
                // Without a dot the step is 1 and any result below 1 becomes 0.9, so "1" steps to
                // 0.9 and "5" to 4.
                mParseVolume -= 1;
                if (mParseVolume < 1) {
                    mParseVolume = 0.9;
                }
            }
        }

        // The watcher on mTotalVolumeEt only clears the review weight, so this stepped value stays
        // until a dimension or the piece count changes. statisticsVol then overwrites it.
        mTotalVolumeEt.setText(StringUtils.getBigDecimal(mParseVolume, 4));
        setBalanceWeight("");
    }

    /**
     * 统计体积
     */
    private void statisticsVol() {
        // Reads the three dimensions and the mirrored piece count as whole numbers, treating empty
        // text or a lone dot as 0, so any missing input makes the volume 0.
        String mVolLenEtSTR = mVolLenEt.getText().toString().trim();
        String mVolWidthEtSTR = mVolWidthEt.getText().toString().trim();
        String mVolHeightEtSTR = mVolHeightEt.getText().toString().trim();
        String mVolTotalPieceTvSTR = mVolTotalPieceTv.getText().toString().trim();
        int mLenInt = 0;
        if (!TextUtils.isEmpty(mVolLenEtSTR) && !mVolLenEtSTR.equals(".")) {
            mLenInt = Integer.parseInt(mVolLenEtSTR);
        }
        int mWidthInt = 0;
        if (!TextUtils.isEmpty(mVolWidthEtSTR) && !mVolWidthEtSTR.equals(".")) {
            mWidthInt = Integer.parseInt(mVolWidthEtSTR);
        }
        int mHeightInt = 0;
        if (!TextUtils.isEmpty(mVolHeightEtSTR) && !mVolHeightEtSTR.equals(".")) {
            mHeightInt = Integer.parseInt(mVolHeightEtSTR);
        }
        int mPieceInt = 0;
        if (!TextUtils.isEmpty(mVolTotalPieceTvSTR) && !mVolTotalPieceTvSTR.equals(".")) {
            mPieceInt = Integer.parseInt(mVolTotalPieceTvSTR);
        }
        double mVolumeDouble = 0.0000;
        // The product is formed in int arithmetic and then divided by 1000000 as a float; for
        // example 50 × 40 × 30 × 2 = 120000 gives about 0.12, which is passed to
        // StringUtils.getBigDecimal with scale 4.
        mVolumeDouble = (mLenInt * mWidthInt * mHeightInt * mPieceInt) / 1000000f;
        // Writing this field fires its watcher, which clears the review weight, and replaces any
        // value set earlier by the volume step buttons.
        mTotalVolumeEt.setText(StringUtils.getBigDecimal(mVolumeDouble, 4));
    }

    /**
     * 基本输入数据验证 重量/体积
     *
     * @return false 不符合
     */
    private boolean checkBaseWaybill() {
        // Checks run in a fixed order and stop at the first failure with its own toast: loaded
        // waybill, piece count, then length, width and height.
        if (mCurrentWaybillMistake == null) {
            soundToastError("请扫描或输入运单/子单号 进行查询运单信息");
            return false;
        }
        // 重量体积检验
        String mTotalPieceEtSTR = mTotalPieceEt.getText().toString().trim();
        if (TextUtils.isEmpty(mTotalPieceEtSTR)) {
            soundToastError("请输入总件数");
            return false;
        }
        if (!StringUtils.isIntNumeric(mTotalPieceEtSTR)) {
            soundToastError("请输入正确的总件数");
            return false;
        }
        int mTotalPiece = Integer.parseInt(mTotalPieceEtSTR);
        // Zero pieces is rejected, and the count may not exceed the waybill's totalCargoCount; for
        // example 3 pieces on a 2-piece waybill fails.
        if (mTotalPiece == 0) {
            soundToastError("请输入正确的总件数");
            return false;
        }
        // 与运单的总件数比较
        if (mTotalPiece > mCurrentWaybillMistake.getTotalCargoCount()) {
            soundToastError("不可超过运单的总件数");
            return false;
        }

        // Each dimension must be non-empty, pass StringUtils.isIntNumeric and be non-zero; the
        // weight and volume fields are not checked in this method.
        String mVolLenEtSTR = mVolLenEt.getText().toString().trim();
        if (TextUtils.isEmpty(mVolLenEtSTR)) {
            soundToastError("请输入正确的长度");
            return false;
        }
        if (!StringUtils.isIntNumeric(mVolLenEtSTR)) {
            soundToastError("请输入正确的长度");
            return false;
        }
        int mVolLen = Integer.parseInt(mVolLenEtSTR);
        if (mVolLen == 0) {
            soundToastError("请输入正确的长度");
            return false;
        }

        String mVolWidthEtSTR = mVolWidthEt.getText().toString().trim();
        if (TextUtils.isEmpty(mVolWidthEtSTR)) {
            soundToastError("请输入正确的宽度");
            return false;
        }
        if (!StringUtils.isIntNumeric(mVolWidthEtSTR)) {
            soundToastError("请输入正确的宽度");
            return false;
        }
        int mVolWidth = Integer.parseInt(mVolWidthEtSTR);
        if (mVolWidth == 0) {
            soundToastError("请输入正确的宽度");
            return false;
        }

        String mVolHeightEtSTR = mVolHeightEt.getText().toString().trim();
        if (TextUtils.isEmpty(mVolHeightEtSTR)) {
            soundToastError("请输入正确的高度");
            return false;
        }
        if (!StringUtils.isIntNumeric(mVolHeightEtSTR)) {
            soundToastError("请输入正确的高度");
            return false;
        }
        int mVolHeight = Integer.parseInt(mVolHeightEtSTR);
        if (mVolHeight == 0) {
            soundToastError("请输入正确的高度");
            return false;
        }

        return true;
    }

    /**
     * 设置复核结算重量
     */
    private void setBalanceWeight(String mWeight) {
        // Null or empty input becomes an empty string; only the text is reset, while the tag
        // holding the last computation result is cleared only in querySettlementWeight.
        if (TextUtils.isEmpty(mWeight)) {
            mWeight = "";
        }
        mTotalRealWeightTv.setText(mWeight);
    }

    /**
     * 查询申报类型
     */
    private void queryQualityMistakeType() {
        String json;
        try {
            showProgressDialog(getString(R.string.query_data_title));
            this.isScan = false;
            // The type query takes no parameters, so the body is an empty string.
            json = "";
        } catch (Exception e) {
            Log.e(String.format("WeightVolumeMistakeActivity 获取申报类型，参数异常:%s", e.toString()));
            this.isScan = true;
            hideProgressDialog();
            soundToastError("数据异常，请重试");
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this,
                Common.queryWeightVolumeMistakeType, json, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                WeightVolumeMistakeActivity.this.isScan = true;
                WeightVolumeMistakeActivity.this.hideProgressDialog();
                WeightVolumeMistakeActivity.this.soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String response) {
                try {
                    hideProgressDialog();
                    ResponseQualityBaseEntity<List<QualityWidgetVolumeType>> result =
                            new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create()
                                    .fromJson(response, new TypeToken<ResponseQualityBaseEntity<List<QualityWidgetVolumeType>>>() {
                                    }.getType());
                    if (result.isSuccess()) {
                        List<QualityWidgetVolumeType> qualityTypeList = result.getData();
                        // An empty type list is reported and the cached list is left as it was, so
                        // the next tap queries again.
                        if (qualityTypeList == null || qualityTypeList.size() == 0) {
                            soundToastError("未查询到差错类别");
                            WeightVolumeMistakeActivity.this.isScan = true;
                            return;
                        }
                        // The lists are refilled in place, and the names are added in the same
                        // order as the types so the positions in the popup match the objects.
                        mQualityWidgetVolumeTypeList.clear();
                        mQualityWidgetVolumeTypeList.addAll(qualityTypeList);
                        mQualityWidgetVolumeTypeNameList.clear();
                        for (QualityWidgetVolumeType mType : mQualityWidgetVolumeTypeList) {
                            mQualityWidgetVolumeTypeNameList.add(mType.getTypeName());
                        }
                        mQualityTypeRecyclerAdapter.setRefreshDataList(mQualityWidgetVolumeTypeNameList);
                        // The popup opens right after a successful load, so the tap that started
                        // the query still ends with the choices on screen.
                        showQualityTypePopupWindow();
                    } else {
                        WeightVolumeMistakeActivity.this.isScan = true;
                        String showMessage = result.getMessage();
                        if (showMessage == null || showMessage.length() == 0) {
                            showMessage = response;
                        }
                        WeightVolumeMistakeActivity.this.soundToastError(showMessage);
                    }
                } catch (Exception e) {
                    WeightVolumeMistakeActivity.this.isScan = true;
                    Log.e(String.format("WeightVolumeMistakeActivity 获取申报类型 数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                    soundToastError("获取申报类型，数据异常请重试");
                } finally {
                    // The finally block sets isScan back to true on every response path, including
                    // success.
                    WeightVolumeMistakeActivity.this.isScan = true;
                }
            }
        });
    }

    /**
     * 查询复核结算重量
     */
    private void querySettlementWeight() {
        String json;
        try {
            showProgressDialog(getString(R.string.query_data_title));
            this.isScan = false;
            QualitySettlementWeightReq qualitySettlementWeightReq = new QualitySettlementWeightReq();
            // Sends the waybill number plus the typed weight, volume and piece count; a parse
            // error in any of them throws into the catch below, which shows a data error toast.
            qualitySettlementWeightReq.setWayBillNo(mCurrentWaybillMistake.getWaybillNo());
            String mTotalWeight = mTotalWeightEt.getText().toString().trim();
            String mTotalVolume = mTotalVolumeEt.getText().toString().trim();
            String mTotalPiece = mTotalPieceEt.getText().toString().trim();
            qualitySettlementWeightReq.setReviewWeight(Double.parseDouble(mTotalWeight));
            qualitySettlementWeightReq.setCheckVolume(Double.parseDouble(mTotalVolume));
            qualitySettlementWeightReq.setTotalCargoCount(Integer.parseInt(mTotalPiece));
            json = JsonUtils.toJson(qualitySettlementWeightReq);
            // 清空复核结算重量
            mTotalRealWeightTv.setText("");
            // The tag is cleared together with the text, so a failed computation cannot leave an
            // earlier ratio in place to be sent on submit.
            mTotalRealWeightTv.setTag(null);
        } catch (Exception e) {
            Log.e(String.format("WeightVolumeMistakeActivity 获取复核结算重量，参数异常:%s", e.toString()));
            this.isScan = true;
            hideProgressDialog();
            soundToastError("数据异常，请重试");
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this,
                Common.queryComputeReviewSettWeightInfo, json, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                WeightVolumeMistakeActivity.this.isScan = true;
                WeightVolumeMistakeActivity.this.hideProgressDialog();
                WeightVolumeMistakeActivity.this.soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String response) {
                try {
                    hideProgressDialog();
                    ResponseQualityBaseEntity<ComputeReviewSettWeightInfo> result =
                            new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create()
                                    .fromJson(response, new TypeToken<ResponseQualityBaseEntity<ComputeReviewSettWeightInfo>>() {
                                    }.getType());
                    if (result.isSuccess()) {
                        ComputeReviewSettWeightInfo computeReviewSettWeightInfo = result.getData();
                        // The converted weight is shown as the review settlement weight, and the
                        // whole result object is kept in the view's tag so uploadWeightVolume can
                        // send its weight ratio and ratio id.
                        String mConvertedWeight = computeReviewSettWeightInfo.getConvertedWeight();
                        mTotalRealWeightTv.setText(mConvertedWeight);
                        mTotalRealWeightTv.setTag(computeReviewSettWeightInfo);
                        // The settlement method is stored on the waybill record, from where
                        // uploadWeightVolume sends it.
                        mCurrentWaybillMistake.setSettledWeightMethod(computeReviewSettWeightInfo.getSettledWeightMethod());
                    } else {
                        WeightVolumeMistakeActivity.this.isScan = true;
                        String showMessage = result.getMessage();
                        if (showMessage == null || showMessage.length() == 0) {
                            showMessage = response;
                        }
                        WeightVolumeMistakeActivity.this.soundToastError(showMessage);
                    }
                } catch (Exception e) {
                    WeightVolumeMistakeActivity.this.isScan = true;
                    Log.e(String.format("WeightVolumeMistakeActivity 获取复核结算重量 数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                    soundToastError("获取复核结算重量，数据异常请重试");
                } finally {
                    WeightVolumeMistakeActivity.this.isScan = true;
                }
            }
        });
    }

    // 拍照、选择图片及选择责任网点的返回
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; a cancelled camera or station chooser changes
        // nothing.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            // Request code 0 carries photo results; they go to the camera helper only when
            // photoType is 0, the type set in initCamera.
            case 0:
                if (data.getIntExtra("photoType", -1) == 0) {
                    mAccessoryCameraUtils.onActivityResult(requestCode, resultCode, data);
                }
                break;
            case mStationReq:
                // If the chooser returns without the station_org extra, the current responsible
                // site is kept.
                if (data.hasExtra("station_org")) {
                    List<PdaSite> returnList = (List<PdaSite>) data.getSerializableExtra("station_org");
                    if (returnList != null && returnList.size() != 0) {
                        // Only the first returned site is used; a returned list that is empty
                        // clears the responsible site.
                        PdaSite mPdaSite = returnList.get(0);
                        if (mPdaSite != null) {
                            mCurrentOrgSite = mPdaSite;
                            mResponsibilityTv.setText(mPdaSite.getOrgName());
                        }
                    } else {
                        mCurrentOrgSite = null;
                        mResponsibilityTv.setText("");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 检测提交数据信息
     **/
    private void checkUploadWaybill() {
        // Validation order: base fields, mistake type, responsible site, a computed review weight,
        // a non-empty remark without special characters, and at least one photo.
        if (!checkBaseWaybill()) {
            return;
        }
        if (mSelectQualityType == null) {
            soundToastError("请选择申报类型信息");
            return;
        }
        if (mCurrentOrgSite == null) {
            soundToastError("请选择责任网点信息");
            return;
        }
        // The review weight text is empty whenever a weight, volume, dimension or piece edit
        // happened after the last computation, so this forces a fresh computation.
        if (TextUtils.isEmpty(mTotalRealWeightTv.getText().toString())) {
            soundToastError("请计算复核结算重量");
            return;
        }
        String mRemark = mRemarkEt.getText().toString().trim();
        if (TextUtils.isEmpty(mRemark)) {
            soundToastError("请输入问题描述信息");
            return;
        }
        if (RegexTool.hasSpecialChar(mRemark)) {
            soundToastError("问题描述信息中有特殊字符");
            return;
        }
        // Photo paths are read from the camera helper at the moment of submitting.
        final List<String> mPhotoPathList = mAccessoryCameraUtils.getImgPaths();
        if (mPhotoPathList == null || mPhotoPathList.size() == 0) {
            soundToastError("请拍附件照片信息");
            return;
        }

        // 未上传的为空，已上传的为空
        if (this.mUnUploadFileSequence.size() == 0
                && this.mUploadFileList.size() == 0) {
            // The queue is built only when both lists are empty, so a retry after a failed upload
            // or failed submission resumes from what is left and keeps the images already
            // uploaded; each entry gets file type "1".
            for (String fileItem : mPhotoPathList) {
                UploadImageModel mUploadImageModel = new UploadImageModel();
                mUploadImageModel.setFilePath(fileItem);
                mUploadImageModel.setFileType("1");
                this.mUnUploadFileSequence.add(mUploadImageModel);
            }
        }

        // With images pending, the chain starts with the first one and ends in uploadWeightVolume
        // once the queue is empty; when all were uploaded on an earlier attempt, the declaration
        // is sent straight away.
        if (this.mUnUploadFileSequence.size() > 0) {
            showProgressDialog(getString(R.string.upload_image_title));
            getImageToken(this.mUnUploadFileSequence.getFirst());
        } else {
            uploadWeightVolume();
        }
    }

    /**
     * 获取上传图片的令牌
     *
     * @param imageUpload 待上传的图片
     */
    private void getImageToken(UploadImageModel imageUpload) {
        // A fresh token is fetched for each image before it is uploaded; the call sends no
        // parameters.
        OkHttpUtils.getInstance().doGetZtoForJsonSync(this,
                Common.getQualityUploadImageToken, null, new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException e) {
                        // On failure the queues are left unchanged, so the next submit continues
                        // with the same image.
                        WeightVolumeMistakeActivity.this.soundToastError(e.getErrMsg());
                        WeightVolumeMistakeActivity.this.hideProgressDialog();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            ResponseQualityBaseEntity<String> result = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create().fromJson(response, new TypeToken<ResponseQualityBaseEntity<String>>() {
                            }.getType());
                            if (result.isSuccess()) {
                                String data = result.getData();
                                // The token returned in data is passed straight on to the upload
                                // of this one image.
                                uploadImageFile(imageUpload, data);
                            } else {
                                hideProgressDialog();
                                String showMessage = result.getMessage();
                                if (showMessage == null || showMessage.length() == 0) {
                                    showMessage = response;
                                }
                                WeightVolumeMistakeActivity.this.soundToastError(showMessage);
                            }
                        } catch (Exception e) {
                            Log.e(String.format("WeightVolumeMistakeActivity 获取token数据上传，数据解析失败:%s", e.getMessage()));
                            // A parse error here only logs and hides the progress dialog; no toast
                            // is shown.
                            hideProgressDialog();
                        }
                    }
                });
    }

    /**
     * 上传单张图片数据
     *
     * @param imageUpload 待上传的图片
     * @param token 上传令牌
     */
    private void uploadImageFile(final UploadImageModel imageUpload, final String token) {
        // URL_TYPE 0 selects the test environment with appId_quality, and any other value selects
        // production with release_appId_quality; the choice is made again before each upload.
        String appId = getString(R.string.appId_quality);

        if (Common.URL_TYPE == 0) {
            HttpRepository.bindEnvironment(HttpRepository.Environment.TEST);
        } else {
            HttpRepository.bindEnvironment(HttpRepository.Environment.PRODUCTION);
            appId = getString(R.string.release_appId_quality);
        }
        // The same token is given both to the request object and to uploadFile.
        UploadRequest mUploadRequest = new UploadRequest(new File(imageUpload.getFilePath()), token);
        HttpRepository.getInstance().uploadFile(token, appId, mUploadRequest, new FileUploadCallback<GenericResponse<UploadResult>>() {
            @Override
            public void onSuccess(GenericResponse<UploadResult> uploadResultGenericResponse) {
                //以下是成功的逻辑处理
                mUnUploadFileSequence.remove(imageUpload);
                imageUpload.setFileId(uploadResultGenericResponse.result.fileName);
                mUploadFileList.add(imageUpload);
                // The chain continues with a new token for the next pending image; after the last
                // one the dialog is hidden and the declaration is sent.
                if (mUnUploadFileSequence.size() > 0) {
                    getImageToken(mUnUploadFileSequence.getFirst());
                } else {
                    hideProgressDialog();
                    uploadWeightVolume();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                //以下是失败的逻辑处理
                Log.e(e.toString() + ExceptionMessageUtils.errorTrackSpace((Exception) e));
                // A failed upload stops the chain; the image stays first in the pending queue for
                // the next submit.
                WeightVolumeMistakeActivity.this.soundToastError("图片上传失败");
                WeightVolumeMistakeActivity.this.hideProgressDialog();
            }

            @Override
            public void onProgressChange(long current, long total) {
            }
        });
    }

    /**
     * 差错申报数据提交
     **/
    private void uploadWeightVolume() {
        String json;
        try {
            showProgressDialog(getString(R.string.upload_data_title));
            // Scanning is paused until the response; onFailure and the finally block in onResponse
            // set it back to true.
            this.isScan = false;
            QualityWeightVolumeReq qualityWeightVolumeReq = new QualityWeightVolumeReq();
            // 当前用户机构信息
            qualityWeightVolumeReq.setDeclareOrgCode(mOrgCode);
            // mOrgCode and mOrgName are inherited fields, not the local variables of the same
            // names in queryWaybillDynamicRoute.
            qualityWeightVolumeReq.setDeclareOrgName(mOrgName);
            // 运单号
            qualityWeightVolumeReq.setWayBillNo(mCurrentWaybillMistake.getWaybillNo());
            // 原始录入信息 结算体积/实际重量/结算重量
            qualityWeightVolumeReq.setRecordVol(mCurrentWaybillMistake.getTotalSettlementVolume());
            // The recorded volume, actual weight and settlement weight are the values fetched by
            // queryWaybill for the columns named there.
            qualityWeightVolumeReq.setRecordRealWeight(mCurrentWaybillMistake.getTotalActWeight());
            qualityWeightVolumeReq.setRecordSettWeight(mCurrentWaybillMistake.getTotalSettlementWeight());
            // settledWeightMethod is set only by a successful querySettlementWeight, which
            // submission requires through the non-empty review weight.
            qualityWeightVolumeReq.setSettledWeightMethod(mCurrentWaybillMistake.getSettledWeightMethod());
            // 申报类型
            qualityWeightVolumeReq.setDeclareTypeCode(mSelectQualityType.getTypeCode());
            qualityWeightVolumeReq.setDeclareTypeName(mSelectQualityType.getTypeName());
            //复核重量 复核体积
            qualityWeightVolumeReq.setReviewWeight(mTotalWeightEt.getText().toString().trim());
            qualityWeightVolumeReq.setReviewVol(mTotalVolumeEt.getText().toString().trim());
            //总件数
            String mTotalPieceEtSTR = mTotalPieceEt.getText().toString().trim();
            qualityWeightVolumeReq.setTotalPieces(mTotalPieceEtSTR);
            //复核结算重量
            qualityWeightVolumeReq.setReviewSettWeight(mTotalRealWeightTv.getText().toString());
            // The tag is non-null only after a successful computation; in that case its weight
            // ratio and ratio id are added.
            Object mComputeReviewSettWeightInfoTag = mTotalRealWeightTv.getTag();
            // 复核重量 系数id 系数
            if (mComputeReviewSettWeightInfoTag != null) {
                ComputeReviewSettWeightInfo computeReviewSettWeightInfo = (ComputeReviewSettWeightInfo) mComputeReviewSettWeightInfoTag;
                qualityWeightVolumeReq.setWeightRatio(computeReviewSettWeightInfo.getWeightRatio());
                qualityWeightVolumeReq.setWeightRatioId(computeReviewSettWeightInfo.getWeightRatioId());
            }

            // 责任网点
            qualityWeightVolumeReq.setResponsibleOrgCode(mCurrentOrgSite.getOrgCode());
            // mCurrentOrgSite is non-null here because checkUploadWaybill checked it before any
            // upload started.
            qualityWeightVolumeReq.setResponsibleOrgName(mCurrentOrgSite.getOrgName());
            qualityWeightVolumeReq.setProblemDescription(mRemarkEt.getText().toString().trim());
            //传入附件信息
            if (this.mUploadFileList != null && this.mUploadFileList.size() > 0) {
                // Both lists carry the uploaded file ids, one entry per uploaded image in upload
                // order.
                List<String> mFileList = new ArrayList<String>();
                List<String> mOriginFileNameList = new ArrayList<String>();
                for (UploadImageModel item : this.mUploadFileList) {
                    mFileList.add(item.getFileId());
                    mOriginFileNameList.add(item.getFileId());
                }
                qualityWeightVolumeReq.setFileList(mFileList);
                qualityWeightVolumeReq.setOriginFileNameList(mOriginFileNameList);
            }
            String mLen = mVolLenEt.getText().toString().trim();
            String mWidth = mVolWidthEt.getText().toString().trim();
            String mHeight = mVolHeightEt.getText().toString().trim();
            String mPiece = mTotalPieceEt.getText().toString().trim();
            // The goods info joins the raw dimension and piece texts with *, for example
            // 50*40*30*2.
            String mGoodsInfo = mLen + "*" + mWidth + "*" + mHeight + "*" + mPiece;
            //商品信息（长*宽*高*件数）
            qualityWeightVolumeReq.setGoodsInfo(mGoodsInfo);
            json = JsonUtils.toJson(qualityWeightVolumeReq);
        } catch (Exception e) {
            Log.e(String.format("WeightVolumeMistakeActivity 数据提交，参数异常:%s", e.toString()));
            this.isScan = true;
            hideProgressDialog();
            soundToastError("数据异常，请重试");
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this,
                Common.uploadWidgetVolumePubish, json, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                WeightVolumeMistakeActivity.this.isScan = true;
                WeightVolumeMistakeActivity.this.hideProgressDialog();
                WeightVolumeMistakeActivity.this.soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String response) {
                try {
                    ResponseQualityBaseEntity<String> result = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create().fromJson(response, new TypeToken<ResponseQualityBaseEntity<String>>() {
                    }.getType());
                    if (result.isSuccess()) {
                        WeightVolumeMistakeActivity.this.soundToastSucceed("数据提交成功");
                        // Local photo files are deleted before the reset, because resetClearEmpty
                        // empties mUploadFileList, which deleteFile walks.
                        deleteFile();
                        resetClearEmpty();
                    } else {
                        WeightVolumeMistakeActivity.this.isScan = true;
                        String showMessage = result.getMessage();
                        if (showMessage == null || showMessage.length() == 0) {
                            showMessage = response;
                        }
                        WeightVolumeMistakeActivity.this.soundToastError(showMessage);
                    }
                } catch (Exception e) {
                    WeightVolumeMistakeActivity.this.isScan = true;
                    Log.e(String.format("WeightVolumeMistakeActivity 数据提交 数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                    soundToastError("提交数据，数据异常请重试");
                } finally {
                    WeightVolumeMistakeActivity.this.isScan = true;
                    // The progress dialog is hidden on every response path here.
                    hideProgressDialog();
                }
            }
        });
    }

    /**
     * 清空数据
     */
    private void resetClearEmpty() {
        // 运单信息
        mCurrentWaybillMistake = null;
        // 运单/子单输入框
        mWaybillNoEt.setText("");
        // 差错类型
        mSelectQualityType = null;
        mMistakeTypeTv.setText("");
        // 差错责任网点
        mCurrentOrgSite = null;
        // Further down, the total volume field is not cleared directly: emptying the piece count
        // and dimensions fires their watchers, and statisticsVol then writes a zero volume.
        mResponsibilityTv.setText("");
        // 重量体积输入信息
        // 总件数
        mTotalPieceEt.setText("");
        // 总重量
        mTotalWeightEt.setText("");
        // 体积长度
        mVolLenEt.setText("");
        // 体积宽度
        mVolWidthEt.setText("");
        // 体积高度
        mVolHeightEt.setText("");
        // 复核结算重量
        mTotalRealWeightTv.setText("");
        // 问题描述信息
        mRemarkEt.setText("");

        // 上传或者等待上传的文件清空
        mUploadFileList.clear();
        // Both queues are emptied, so the next submit builds a new queue from the photos then on
        // screen.
        mUnUploadFileSequence.clear();
        // 图片在清空
        mAccessoryCameraUtils.refresh();
        // 滚动条在顶部
        mScrollView.fullScroll(ScrollView.FOCUS_UP);
        // 输入框获焦。
        mWaybillNoEt.requestFocus();

    }

    /**
     * 删除文件
     */
    private void deleteFile() {
        // Deletes the local copy of each uploaded image by its file path; one try wraps the whole
        // loop, so an exception is logged and the files after it are left in place.
        try {

            for (UploadImageModel item : this.mUploadFileList) {
                FileUtils.deleteFile(item.getFilePath());
            }
        } catch (Exception e) {
            Log.e(String.format("WeightVolumeMistakeActivity 图片删除操作:%s", ExceptionMessageUtils.errorTrackSpace(e)));
        }
    }


}

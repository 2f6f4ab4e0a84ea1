/*
 * Runs a form for reporting a quality mistake against a waybill or dispatch number. A scanned or
 * typed number is classified and looked up on the server, and the user then picks a responsible
 * site on another screen, a mistake type and a dependent class from two bottom popups, and takes
 * attachment photos. On submit the form is checked, each photo is uploaded one after another with
 * its own token, and the form is posted with the returned file ids only when the upload queue is
 * empty. The inherited isScan flag is cleared while a request runs and set back when it ends.
 */
package com.valretro.pdaunity.activity.quality;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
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
import com.valretro.pdaunity.model.center.DispatchInfoModel;
import com.valretro.pdaunity.model.enums.ProductType;
import com.valretro.pdaunity.model.enums.TransportStatus;
import com.valretro.pdaunity.model.quality.QualityMistakeUpload;
import com.valretro.pdaunity.model.quality.QualityType;
import com.valretro.pdaunity.model.quality.UploadFile;
import com.valretro.pdaunity.model.remote.PdaSite;
import com.valretro.pdaunity.model.req.QualityTypeClassReq;
import com.valretro.pdaunity.model.req.ReceivingPictureWaybillReq;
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
import com.valretro.pdaunity.utils.tools.ToastUtil;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;
import com.valretro.pdaunity.view.CustomDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * @description 质量 差错申报上传
 */
public class QualityMistakeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the site chooser screen; onActivityResult matches it to read the chosen
     * site.
     */
    private final int mStationReq = 10001;
    /**
     * Request code given to the clear-confirmation dialog, so dialogOnclick and dialogCancel act
     * only for that dialog and ignore others from the base class.
     */
    private final int mREST_REQ = 10002;

    private ScrollView mScrollView;
    private EditText mWaybillNoEt;// 运单号
    private EditText mUnusualPieceEt; // 异常件数
    private TextView mStationTv; // 责任网点
    private TextView mMistakeTypeTv; // 差错类型
    private TextView mMistakeStateTv; // 差错类别
    private EditText mMistakeRemarkEt; // 备注

    private RecyclerView mPhotoRecycler; // 照片
    private CameraUtils mAccessoryCameraUtils; // 相机工具类

    /**
     * Set only from the site chooser result and cleared by resetClear; submit refuses to go on
     * while it is null.
     */
    private PdaSite mCurrentOrgSite; // 选择的责任网点

    /**
     * Holds the type objects in the same order as mQualityTypeNameList, so a popup click position
     * indexes both lists.
     */
    private List<QualityType> mQualityTypeList; // 差错类型 集合
    private List<String> mQualityTypeNameList; // 差错类型 名称集合
    private PopupWindowRecyclerAdapter mQualityTypeRecyclerAdapter; // 差错类型 adapter
    private QualityType mSelectQualityType; // 选择的差错类型
    private PopupWindow mQualityTypePopupWindow;

    /**
     * Emptied whenever a new type is picked, so the next tap on the class field loads classes for
     * that type instead of showing the old ones.
     */
    private List<QualityType> mQualityClassList; // 差错类别 集合
    private List<String> mQualityClassNameList; // 差错类别 名称集合
    private PopupWindowRecyclerAdapter mQualityClassRecyclerAdapter; // 差错类别 adapter
    private QualityType mSelectQualityClass; // 选择的差错类别
    private PopupWindow mQualityClassPopupWindow;

    /**
     * After a lookup at most one of this and mDispatchNo is set. Which one is set decides the
     * piece limit on submit and the related number that is posted.
     */
    private WaybillMistake mMistakeWaybill; // 查询到的运单数据
    private String mDispatchNo; // 查询到的调度单信息

    /**
     * Photos still waiting to upload. The head is the next one sent, and an item moves to
     * mUploadFileList once its upload succeeds.
     */
    private LinkedList<UploadImageModel> mUnUploadFileSequence;
    /**
     * Photos already uploaded, each holding the file id returned by the storage service; those ids
     * become the file list of the posted form.
     */
    private LinkedList<UploadImageModel> mUploadFileList;

    @Override
    protected int contentViewId() {
        return R.layout.activity_quality_mistake;
    }

    @Override
    protected void afterView() {
        // Views are found first because initViewListener and initCamera both use fields that
        // initView assigns.
        super.afterView();
        initView();
        initViewListener();
        initCamera();
    }

    private void initView() {
        // The right-hand title text is the entry to the query screen; onClick routes its
        // top_right_tv id to startQuery.
        customTitle(0, View.GONE, View.GONE, View.VISIBLE, null, "查询", getString(R.string.quality_mistake_upload_title));

        mScrollView = findViewById(R.id.activity_quality_mistake_scroll_view_layout);
        mWaybillNoEt = findViewById(R.id.activity_quality_mistake_waybill_no_et);
        mUnusualPieceEt = findViewById(R.id.activity_quality_mistake_waybill_total_piece_et);
        mStationTv = findViewById(R.id.activity_quality_mistake_station_tv);
        mMistakeTypeTv = findViewById(R.id.activity_quality_mistake_type_tv);
        mMistakeStateTv = findViewById(R.id.activity_quality_mistake_error_state_tv);
        mMistakeRemarkEt = findViewById(R.id.activity_quality_mistake_remark_et);
        mPhotoRecycler = findViewById(R.id.activity_quality_mistake_photo_recycler);

        // The lists are created before the popups are built because each adapter is bound to its
        // name list during setup.
        mQualityTypeList = new ArrayList<>();
        mQualityTypeNameList = new ArrayList<>();
        mQualityClassList = new ArrayList<>();
        mQualityClassNameList = new ArrayList<>();

        mUnUploadFileSequence = new LinkedList<>();
        mUploadFileList = new LinkedList<>();

        initQualityTypePopupWindow();
        initQualityClassPopupWindow();
    }

    private void initViewListener() {
        // mBackIV and mRightTv come from the base title bar. Every click, theirs included, is
        // handled by this activity's onClick through a switch on view id.
        mBackIV.setOnClickListener(this);
        mRightTv.setOnClickListener(this);
        mMistakeTypeTv.setOnClickListener(this);
        findViewById(R.id.activity_quality_mistake_bottom_tools_delete_clear_btn).setOnClickListener(this);
        mMistakeStateTv.setOnClickListener(this);
        findViewById(R.id.activity_quality_mistake_waybill_query_btn).setOnClickListener(this);
        mStationTv.setOnClickListener(this);
        findViewById(R.id.activity_quality_mistake_bottom_tools_submit_btn).setOnClickListener(this);
    }

    private void initCamera() {
        // Binds the photo grid to the camera helper; the paths the helper collects are what submit
        // queues for upload.
        mAccessoryCameraUtils = new CameraUtils(this, mPhotoRecycler, 6);
        // onActivityResult forwards a photo result to this helper only when its photoType extra
        // equals this value.
        mAccessoryCameraUtils.setPhotoType(0); // 附件照片
        mAccessoryCameraUtils.startCamera();
    }

    /**
     * 初始化 差错类型
     */
    private void initQualityTypePopupWindow() {
        View view = getLayoutInflater().inflate(R.layout.popup_window_layout, null, false);
        RecyclerView recyclerView = view.findViewById(R.id.popup_window_layout_list_view);
        // A full-width popup whose height wraps its list; with outside touch enabled, a tap
        // outside it closes it.
        mQualityTypePopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mQualityTypePopupWindow.setOutsideTouchable(true);
        mQualityTypePopupWindow.setTouchable(true);
        mQualityTypePopupWindow.setAnimationStyle(R.style.ipopwindow_anim_style);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        recyclerView.addItemDecoration(dividerItemDecoration);
        mQualityTypeRecyclerAdapter = new PopupWindowRecyclerAdapter();
        // The adapter is given the name list here. queryQualityMistakeTypeClass later refills that
        // same list in place and passes it again to refresh the rows.
        mQualityTypeRecyclerAdapter.setRefreshDataList(mQualityTypeNameList);
        recyclerView.setAdapter(mQualityTypeRecyclerAdapter);
        mQualityTypeRecyclerAdapter.setClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position, View view) {
                // The position is a row of the name list, which is filled in the same order as
                // mQualityTypeList, so the index picks the matching type object.
                QualityType qualityType = mQualityTypeList.get(position);
                mSelectQualityType = qualityType;
                mMistakeTypeTv.setText(qualityType.getName());
                // 清空现有差错类别
                mSelectQualityClass = null;
                mMistakeStateTv.setText("");
                // Emptying the class list makes the next tap on the class field request classes
                // under the new type rather than reopen the previous type's list.
                mQualityClassList.clear();
                hideQualityTypePopupWindow();
            }
            @Override
            public void onItemLongClick(int position) {
            }
        });
    }

    /**
     * 显示 差错类型
     */
    private void showQualityTypePopupWindow() {
        if (mQualityTypePopupWindow != null) {
            // Both popups are anchored to the window's decor view at the bottom, so they open at
            // the same place no matter which field was tapped.
            mQualityTypePopupWindow.update();
            mQualityTypePopupWindow.showAtLocation(QualityMistakeActivity.this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * 消失 差错类型
     */
    private void hideQualityTypePopupWindow() {
        if (mQualityTypePopupWindow != null) {
            mQualityTypePopupWindow.dismiss();
        }
    }

    /**
     * 初始化 差错类别
     */
    private void initQualityClassPopupWindow() {
        View view = getLayoutInflater().inflate(R.layout.popup_window_layout, null, false);
        RecyclerView recyclerView = view.findViewById(R.id.popup_window_layout_list_view);
        mQualityClassPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mQualityClassPopupWindow.setOutsideTouchable(true);
        mQualityClassPopupWindow.setTouchable(true);
        mQualityClassPopupWindow.setAnimationStyle(R.style.ipopwindow_anim_style);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        recyclerView.addItemDecoration(dividerItemDecoration);
        mQualityClassRecyclerAdapter = new PopupWindowRecyclerAdapter();
        mQualityClassRecyclerAdapter.setRefreshDataList(mQualityClassNameList);
        recyclerView.setAdapter(mQualityClassRecyclerAdapter);
        mQualityClassRecyclerAdapter.setClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position, View view) {
                // Picking a class sets only the class; the chosen type and its text stay as they
                // were.
                QualityType qualityClass = mQualityClassList.get(position);
                mSelectQualityClass = qualityClass;
                mMistakeStateTv.setText(qualityClass.getName());
                // Closes the class popup, not an adapter, despite the method's name.
                hideQualityClassRecyclerAdapter();
            }
            @Override
            public void onItemLongClick(int position) {

            }
        });
    }

    /**
     * 显示 差错类别
     */
    private void showQualityClassPopupWindow() {
        if (mQualityClassPopupWindow != null) {
            mQualityClassPopupWindow.update();
            mQualityClassPopupWindow.showAtLocation(QualityMistakeActivity.this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * 消失 差错类别
     */
    private void hideQualityClassRecyclerAdapter() {
        if (mQualityClassPopupWindow != null) {
            mQualityClassPopupWindow.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Each case maps one view id to one step of the form; a click on any other view does
        // nothing.
        switch (v.getId()) {
            case R.id.top_back_iv: // 返回
                backFinish();
                break;
            case R.id.top_right_tv: // 查询
                startQuery();
                break;
            case R.id.activity_quality_mistake_type_tv: // 差错类型
                // The type list is loaded lazily. The first tap, and the first tap after a reset,
                // sends a request whose response opens the popup; later taps reopen the cached
                // list without a request.
                if (mQualityTypeList == null || mQualityTypeList.size() == 0) {
                    queryQualityMistakeTypeClass(null);
                } else {
                    showQualityTypePopupWindow();
                }
                break;
            case R.id.activity_quality_mistake_error_state_tv: // 差错类别
                // A class can only be loaded under a chosen type, because the type id is sent as
                // the parent id of the class request.
                if (mSelectQualityType == null) {
                    soundToastError("请先选择差错类型");
                    return;
                }
                if (mQualityClassList == null || mQualityClassList.size() == 0) {
                    queryQualityMistakeTypeClass(mSelectQualityType.getId());
                } else {
                    showQualityClassPopupWindow();
                }
                break;
            case R.id.activity_quality_mistake_waybill_query_btn: // 运单查询
                // A typed number goes through the same onScan path as a scanned barcode, with the
                // same checks.
                String nubmer = mWaybillNoEt.getText().toString().trim();
                onScan(nubmer);
                break;
            case R.id.activity_quality_mistake_station_tv: // 责任网点
                startStation();
                break;
            case R.id.activity_quality_mistake_bottom_tools_delete_clear_btn: // 清空
                // 弹出确认对话框
                isScan = false;
                CustomDialog.showDialogDiyTwoMessage("确认清空已采集数据？", getString(R.string.confirm), getString(R.string.cancel), QualityMistakeActivity.this, mREST_REQ);
                break;
            case R.id.activity_quality_mistake_bottom_tools_submit_btn: // 提交
                checkUploadQualityMistake();
                break;
        }
    }

    /**
     * 返回
     */
    private void backFinish() {
        finish();
    }

    /**
     * 差错申报上传查询
     */
    private void startQuery() {
        Intent intent = new Intent(this, QualityMistakeQueryActivity.class);
        startActivity(intent);
    }

    @Override
    public void dialogCancel(int requestCode) {
        super.dialogCancel(requestCode);
        // Only the clear dialog paused scanning, so only its request code turns it back on here.
        if (mREST_REQ == requestCode) {
            isScan = true;
        }
    }

    @Override
    public void dialogOnclick(int requestCode) {
        super.dialogOnclick(requestCode);
        // Confirming turns scanning back on and wipes all collected data and photos through
        // resetClear.
        if (requestCode == mREST_REQ) {
            isScan = true;
            resetClear();
        }
    }

    /**
     * 网点选择
     */
    private void startStation() {
        // Either field is set only after a waybill or dispatch lookup succeeds, so the site picker
        // opens only once a number has been found.
        if (mMistakeWaybill == null && TextUtils.isEmpty(mDispatchNo)) {
            soundToastError("请扫描或输入运单/子单/调度单号 进行查询信息");
            return;
        }
        Intent intent = new Intent(this, StationMultiChooseActivity.class);
        // The chooser reads dataSource and selected_state; its result comes back to
        // onActivityResult under mStationReq.
        intent.putExtra("dataSource", 3);
        intent.putExtra("selected_state", false); // 非默认选中
        startActivityForResult(intent, mStationReq);
    }

    @Override
    protected void onScan(String msg) {
        // Scanning is paused until this number is handled; the early returns below, and the query
        // methods and their callbacks, set isScan back.
        super.onScan(msg);
        isScan = false;
        // 单号校验
        boolean isSonBill = RegexTool.isSonBill(msg, this);
        boolean isWillBill = RegexTool.isMasterBill(msg, this);
        boolean isDispatch = RegexTool.isDispatch(msg);
        boolean isBackBill = RegexTool.isBackBill(msg, this);
        // The return-bill check runs first, so such a number is refused even if it would also
        // match another pattern, and the form is left untouched.
        if (isBackBill) {
            soundToastError("回单不可上报差错");
            isScan = true;
            return;
        }
        // A number that matches none of the son bill, master bill or dispatch patterns is refused
        // before the form is cleared.
        if (!isSonBill && !isWillBill && !isDispatch) {
            soundToastError("请扫描或输入运单/子单/调度单号");
            isScan = true;
            return;
        }

        // 重置清空信息
        resetClear();

        // The form has already been wiped at this point, so a failed lookup leaves it empty rather
        // than showing the previous number. The dispatch query is reached only when the number is
        // neither a son nor a master bill.
        if (!isSonBill && !isWillBill) { // 调度单号
            queryDispatch(msg);
        } else { // 运单号
            String waybillNo = msg;
            // A son bill is decrypted and then reduced to its waybill number, so the lookup is
            // made with the waybill number derived from it.
            if (isSonBill) {
                String deal = VerifyBarCodeUtils.getScanNoDecrypt(msg);
                waybillNo = VerifyBarCodeUtils.getWaybillNo(deal);
            }
            queryWaybill(waybillNo);
        }
    }

    /**
     * 查询运单信息
     */
    private void queryWaybill(String msg) {
        String param;

        try {
            isScan = false;
            showProgressDialog(getString(R.string.query_data_title));

            // The request takes a list of numbers but only this one is sent, so the response
            // handler reads just its first record.
            List<String> waybillNoList = new ArrayList<>(1);
            waybillNoList.add(msg);

            // Only these columns are asked for; the response handler reads the status, product
            // type, waybill number and total count from them.
            List<String> columnNames = new ArrayList<>();
            columnNames.add("waybillNo");
            columnNames.add("sendOrgCode");
            columnNames.add("sendOrgName");
            columnNames.add("productTypeCode");
            columnNames.add("productTypeName");
            columnNames.add("temperatureRangeCode");
            columnNames.add("temperatureRangeName");
            columnNames.add("transportStatus");
            columnNames.add("totalCargoCount");
            ReceivingPictureWaybillReq paramReq = new ReceivingPictureWaybillReq();
            paramReq.setWaybillNos(waybillNoList);
            paramReq.setColumnNames(columnNames);

            // The JSON is built inside the try so that a failure hides the dialog and turns
            // scanning back on before any request is sent.
            param = JsonUtils.toJson(paramReq);
        } catch (Exception e) {
            Log.e(String.format("QualityMistakeActivity 根据运单号获取运单信息，参数异常:%s", e.toString()));
            isScan = true;
            hideProgressDialog();
            soundToastError("数据异常，请重试");
            return;
        }

        // Both callbacks hide the progress dialog and set isScan back on every path, including the
        // finally block in onResponse.
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryWaybillInfoByNo, param, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                isScan = true;
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String response) {
                try {
                    hideProgressDialog();
                    // The response is parsed with Gson into a generic wrapper around a list of
                    // waybill records, using a minute-precision date format.
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<List<WaybillMistake>> responseBaseEntity = gson.fromJson(response, new TypeToken<ResponseBaseEntity<List<WaybillMistake>>>() {}.getType());

                    if (!responseBaseEntity.isSuccess()) {
                        isScan = true;
                        String errorMsg = responseBaseEntity.getMsg();
                        // When the server gives no message, the raw response text is shown
                        // instead, so the error toast is never empty.
                        if (errorMsg == null || errorMsg.length() == 0) {
                            errorMsg = response;
                        }
                        soundToastError(errorMsg);
                        return;
                    }

                    List<WaybillMistake> waybillUpload = responseBaseEntity.getResult();
                    if (waybillUpload == null || waybillUpload.size() == 0) {
                        soundToastError("未查询到此单信息");
                        isScan = true;
                        return;
                    }

                    // Only the first record is used, since the request carried a single number.
                    WaybillMistake mistakeWaybill = waybillUpload.get(0);
                    String transportStatusCode = mistakeWaybill.getTransportStatus();
                    // Cancelled, signed and abnormally signed waybills and return products are
                    // refused in that order; each leaves the form empty because it was cleared
                    // before the query.
                    if ("AL_CANCEL".equals(transportStatusCode)) {
                        soundToastError("运单已作废,无法做差错申报");
                        isScan = true;
                        return;
                    }
                    // 判断运单状态：已签收或异常签收
                    if (TransportStatus.TRANSPORT_STATUS_AL_SIGN.getCode().equals(transportStatusCode)
                            || TransportStatus.TRANSPORT_STATUS_ERR_SIGN.getCode().equals(transportStatusCode)) {
                        soundToastError("运单已签收不可差错上报");
                        isScan = true;
                        return;
                    }

                    String productTypeCode = mistakeWaybill.getProductTypeCode();
                    if (ProductType.PRODUCT_TYPE_RETURN.getCode().equals(productTypeCode)) {
                        soundToastError("回单不可上报差错");
                        isScan = true;
                        return;
                    }

                    // Only here is mMistakeWaybill set, and mDispatchNo is cleared so that submit
                    // treats the entry as a waybill.
                    soundSucceed();
                    mMistakeWaybill = mistakeWaybill;
                    // 运单号
                    String waybillNo = mMistakeWaybill.getWaybillNo();
                    // The number field shows the waybill number even when a son bill was scanned.
                    // The piece field is prefilled with the waybill's total count, which is also
                    // the upper limit checked on submit.
                    mWaybillNoEt.setText(waybillNo);
                    // 货物件数
                    mUnusualPieceEt.setText(String.valueOf(mistakeWaybill.getTotalCargoCount()));
                    mDispatchNo = null;
                } catch (Exception e) {
                    isScan = true;
                    Log.e(String.format("QualityMistakeActivity 根据运单号获取运单信息 数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                    soundToastError("获取运单信息，数据异常请重试");
                } finally {
                    // The finally block sets isScan back on every path out of the handler,
                    // including the success path where no earlier line does.
                    isScan = true;
                }
            }
        });
    }

    /**
     * 查询调度单信息
     */
    private void queryDispatch(String msg) {
        String param;

        try {
            isScan = false;
            showProgressDialog(getString(R.string.query_data_title));

            Map<String, String> paramMap = new HashMap<>();
            // The dispatch lookup sends only the number; apart from the success flag, the parsed
            // response body is not read.
            paramMap.put("dispatchNo", msg);

            param = JsonUtils.toJson(paramMap);
        } catch (Exception e) {
            Log.e(String.format("QualityMistakeActivity 根据调度单号获取调度单信息，参数异常:%s", e.toString()));
            isScan = true;
            hideProgressDialog();
            soundToastError("数据异常，请重试");
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryDispatchMainInfo, param, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                isScan = true;
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String response) {
                try {
                    hideProgressDialog();
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<DispatchInfoModel> responseBaseEntity = gson.fromJson(response, new TypeToken<ResponseBaseEntity<DispatchInfoModel>>() {}.getType());

                    if (responseBaseEntity.isSuccess()) {
                        soundSucceed();
                        // A found dispatch number clears mMistakeWaybill, and the piece field is
                        // set to 1, the most submit accepts for a dispatch entry.
                        mDispatchNo = msg;
                        isScan = true;
                        mWaybillNoEt.setText(msg);
                        mMistakeWaybill = null;
                        // 货物件数
                        mUnusualPieceEt.setText("1");
                    } else {
                        isScan = true;
                        String errorMsg = responseBaseEntity.getMsg();
                        if (errorMsg == null || errorMsg.length() == 0) {
                            errorMsg = response;
                        }
                        soundToastError(errorMsg);
                    }
                } catch (Exception e) {
                    isScan = true;
                    Log.e(String.format("QualityMistakeActivity 根据调度单号获取调度单信息 数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                    soundToastError("调度单信息获取，数据异常请重试");
                } finally {
                    isScan = true;
                }
            }
        });
    }

    /**
     * 查询差错类型 或 类别
     */
    private void queryQualityMistakeTypeClass(String typeId) {
        String jsonParam;

        try {
            showProgressDialog(getString(R.string.query_data_title));
            isScan = false;
            QualityTypeClassReq param = new QualityTypeClassReq();
            // An empty type id asks for the top-level types with typeLevel. Otherwise the id is
            // sent as the parent whose classes are wanted, together with isUseAuth.
            if (TextUtils.isEmpty(typeId)) {
                param.setTypeLevel("1"); // 查询差错类型范围
            } else {
                param.setParentId(typeId);
                param.setIsUseAuth("1");
            }
            jsonParam = JsonUtils.toJson(param);
        } catch (Exception e) {
            Log.e(String.format("QualityMistakeActivity 获取差错类型或类别，参数异常:%s", e.toString()));
            isScan = true;
            hideProgressDialog();
            soundToastError("数据异常，请重试");
            return;
        }

        String url = Common.queryQualityMistakeTypeClass;
        // The same callback serves both kinds of request; the captured typeId tells it which list
        // it is filling.
        OkHttpUtils.getInstance().doPostZtoForJson(this, url, jsonParam, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                isScan = true;
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String response) {
                try {
                    hideProgressDialog();
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseQualityBaseEntity<List<QualityType>> responseBaseEntity = gson.fromJson(response, new TypeToken<ResponseQualityBaseEntity<List<QualityType>>>() {}.getType());

                    if (!responseBaseEntity.isSuccess()) {
                        isScan = true;
                        String errorMsg = responseBaseEntity.getMessage();
                        if (errorMsg == null || errorMsg.length() == 0) {
                            errorMsg = response;
                        }
                        soundToastError(errorMsg);
                        return;
                    }

                    List<QualityType> qualityTypeList = responseBaseEntity.getData();
                    // An empty result reports which list was asked for and leaves the lists as
                    // they were, so the next tap on the field sends the query again.
                    if (qualityTypeList == null || qualityTypeList.size() == 0) {
                        if (TextUtils.isEmpty(typeId)) {
                            soundToastError("未查询到差错类型");
                        } else {
                            soundToastError("未查询到差错类别");
                        }
                        isScan = true;
                        return;
                    }

                    // Types fill the type lists and open their popup; classes fill the class lists
                    // and open theirs. Each pair is cleared and refilled in one pass, so names and
                    // objects keep the same order for click positions.
                    if (TextUtils.isEmpty(typeId)) {
                        mQualityTypeNameList.clear();
                        mQualityTypeList.clear();

                        for (QualityType item : qualityTypeList) {
                            mQualityTypeNameList.add(item.getName());
                        }
                        mQualityTypeList.addAll(qualityTypeList);
                        mQualityTypeRecyclerAdapter.setRefreshDataList(mQualityTypeNameList);
                        showQualityTypePopupWindow();
                    } else {
                        mQualityClassNameList.clear();
                        mQualityClassList.clear();

                        for (QualityType item : qualityTypeList) {
                            mQualityClassNameList.add(item.getName());
                        }
                        mQualityClassList.addAll(qualityTypeList);
                        mQualityClassRecyclerAdapter.setRefreshDataList(mQualityClassNameList);
                        showQualityClassPopupWindow();
                    }
                } catch (Exception e) {
                    isScan = true;
                    Log.e(String.format("QualityMistakeActivity 获取差错类型或类别 数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                    soundToastError("获取差错类型，数据异常请重试");
                } finally {
                    isScan = true;
                }
            }
        });
    }

    /**
     * 提交差错信息
     */
    private void checkUploadQualityMistake() {
        // Checks run in the order shown and stop at the first failure, before any photo is
        // uploaded or any request is sent.
        if (mMistakeWaybill == null && TextUtils.isEmpty(mDispatchNo)) {
            soundToastError("请扫描或输入运单/子单/调度单号");
            return;
        }
        String unusualPieceStr = mUnusualPieceEt.getText().toString().trim();
        if (TextUtils.isEmpty(unusualPieceStr) || !StringUtils.isIntNumeric(unusualPieceStr)) {
            soundToastError("请输入异常数");
            return;
        }
        // For example, a waybill with a total count of 3 accepts 3 but refuses 4, while a dispatch
        // entry accepts 1 and refuses 2.
        int unusualPiece = Integer.parseInt(unusualPieceStr);
        if (mMistakeWaybill != null) { // 运单
            if (mMistakeWaybill.getTotalCargoCount() < unusualPiece) {
                soundToastError("异常数不可超过运单的总件数");
                return;
            }
        } else { // 调度单号
            if (unusualPiece > 1) {
                soundToastError("异常数不可超过1");
                return;
            }
        }
        if (mCurrentOrgSite == null) {
            soundToastError("请选择责任网点");
            return;
        }
        if (mSelectQualityType == null) {
            soundToastError("请选择差错类型");
            return;
        }
        if (mSelectQualityClass == null) {
            soundToastError("请选择差错类别");
            return;
        }
        String remark = mMistakeRemarkEt.getText().toString().trim();
        // The remark may be empty; only special characters are refused.
        if (RegexTool.hasSpecialChar(remark)) {
            soundToastError("备注信息中有特殊字符");
            return;
        }
        List<String> imgPaths = mAccessoryCameraUtils.getImgPaths();
        // At least one attachment photo is required before anything is uploaded.
        if (imgPaths == null || imgPaths.size() == 0) {
            soundToastError("请拍附件照片信息");
            return;
        }

        // The queue is built only when both lists are empty, which is the first submit after a
        // reset. After a failed upload, a new submit resumes with the photos still queued and
        // keeps those already uploaded, so none of them is sent twice.
        if (mUnUploadFileSequence.size() == 0 && mUploadFileList.size() == 0) {
            for (String path : imgPaths) {
                UploadImageModel tag = new UploadImageModel();
                tag.setFilePath(path);
                tag.setFileType("1");
                mUnUploadFileSequence.add(tag);
            }
        }

        // When every photo has already been uploaded, for example after the form post itself
        // failed, a new submit goes straight to posting the form.
        if (mUnUploadFileSequence.size() > 0) { // 有未上传实体信息需要上传
            showProgressDialog(getString(R.string.upload_image_title));
            // Only the head is started here; each success in uploadImageFile starts the next one,
            // so uploads run one after another.
            getImageToken(mUnUploadFileSequence.getFirst());
        } else { // 可以提交表单数据
            uploadQualityMistake();
        }
    }

    /**
     * Gets a fresh upload token for one photo and passes it to uploadImageFile. On any failure the
     * dialog is hidden and the photo stays at the head of the queue for the next submit.
     */
    private void getImageToken(final UploadImageModel imgUpload) {
        String url = Common.getQualityUploadImageToken;
        OkHttpUtils.getInstance().doGetZtoForJsonSync(this, url, null, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                soundToastError(e.getErrMsg());
                hideProgressDialog();
            }

            @Override
            public void onResponse(String response) {
                try {
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseQualityBaseEntity<String> responseBaseEntity = gson.fromJson(response, new TypeToken<ResponseQualityBaseEntity<String>>() {}.getType());

                    if (!responseBaseEntity.isSuccess()) {
                        hideProgressDialog();
                        String errorMsg = responseBaseEntity.getMessage();
                        if (errorMsg == null || errorMsg.length() == 0) {
                            errorMsg = response;
                        }
                        soundToastError(errorMsg);
                        return;
                    }

                    // The token is the response's data field and is used right away for the upload
                    // of the same photo.
                    String token = responseBaseEntity.getData();
                    uploadImageFile(imgUpload, token);
                } catch (Exception e) {
                    Log.e(String.format("QualityMistakeActivity 获取token数据上传，数据解析失败:%s", e.getMessage()));
                    hideProgressDialog();
                    soundToastError("图片上传，数据异常请重试");
                }
            }
        });
    }

    private void uploadImageFile(final UploadImageModel imgUpload, final String token) {
        // The test app id is the default and is replaced only when the production environment is
        // bound.
        String appId = getString(R.string.appId_quality);

        // 配置接入环境
        if (Common.URL_TYPE == 0) {
            HttpRepository.bindEnvironment(HttpRepository.Environment.TEST);
        } else {
            HttpRepository.bindEnvironment(HttpRepository.Environment.PRODUCTION);
            appId = getString(R.string.release_appId_quality);
        }
        // The token goes both into the upload request and as the first argument of uploadFile.
        UploadRequest request = new UploadRequest(new File(imgUpload.getFilePath()), token);
        HttpRepository.getInstance().uploadFile(token, appId, request, new FileUploadCallback<GenericResponse<UploadResult>>() {
            @Override
            public void onSuccess(GenericResponse<UploadResult> response) {
                // The photo is removed from the queue by identity, given the returned file name as
                // its file id, and added to the done list. With three photos the queue shrinks
                // from 3 to 2 to 1 to 0, and the last success hides the dialog and posts the form.
                mUnUploadFileSequence.remove(imgUpload);
                imgUpload.setFileId(response.result.fileName);
                mUploadFileList.add(imgUpload);

                if (mUnUploadFileSequence.size() > 0) { // 有未上传实体信息需要上传
                    getImageToken(mUnUploadFileSequence.getFirst());
                } else {
                    hideProgressDialog();
                    uploadQualityMistake();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                // A failed upload leaves the photo at the head of the queue, so the next submit
                // asks for a new token and retries it.
                Log.e(throwable.toString() + ExceptionMessageUtils.errorTrackSpace((Exception) throwable));

                ToastUtil.showToast(QualityMistakeActivity.this, "图片上传失败");
                hideProgressDialog();
            }

            @Override
            public void onProgressChange(long progress, long total) {
            }
        });
    }

    /**
     * Builds the form from the state kept by the lookups, pickers and uploads, and posts it. It
     * relies on checkUploadQualityMistake having already checked that the site, type and class are
     * set.
     */
    private void uploadQualityMistake() {
        String jsonParam;

        try {
            isScan = false;
            showProgressDialog(getString(R.string.upload_data_title));
            QualityMistakeUpload param = new QualityMistakeUpload();
            // The related number is the waybill number when a waybill was found, otherwise the
            // dispatch number.
            if (mMistakeWaybill != null) {
                param.setRelateNo(mMistakeWaybill.getWaybillNo());
            } else {
                param.setRelateNo(mDispatchNo);
            }
            // The piece count is sent as the trimmed text that was checked as an integer on
            // submit.
            param.setErrorNum(mUnusualPieceEt.getText().toString().trim());
            param.setDutySiteId(mCurrentOrgSite.getOrgCode());
            param.setErrorTypeOne(mSelectQualityType.getId());
            param.setErrorTypeTwo(mSelectQualityClass.getId());
            param.setApplyRemark(mMistakeRemarkEt.getText().toString().trim());

            List<UploadFile> uploadFiles = new ArrayList<>();
            // Both file name fields get the storage file id; the local path is not sent.
            for (UploadImageModel uploadImg : mUploadFileList) {
                UploadFile uploadFile = new UploadFile();
                uploadFile.setFileName(uploadImg.getFileId());
                uploadFile.setOriginFileName(uploadImg.getFileId());
                uploadFiles.add(uploadFile);
            }
            param.setFileList(uploadFiles);
            param.setSource("PDA");

            jsonParam = JsonUtils.toJson(param);
        } catch (Exception e) {
            Log.e(String.format("QualityMistakeActivity 数据提交，参数异常:%s", e.toString()));
            isScan = true;
            hideProgressDialog();
            soundToastError("数据异常，请重试");
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadQualityMistake, jsonParam, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                isScan = true;
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String response) {
                try {
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseQualityBaseEntity<String> responseBaseEntity = gson.fromJson(response, new TypeToken<ResponseQualityBaseEntity<String>>() {}.getType());

                    // On success the local photo files are deleted before resetClear empties
                    // mUploadFileList, because deleteFile walks that list.
                    if (responseBaseEntity.isSuccess()) {
                        soundToastSucceed("差错申报成功");
                        deleteFile();
                        resetClear();
                    } else {
                        // A refused form keeps all its state, uploaded photos included, so a new
                        // submit posts again without uploading the photos a second time.
                        String errorMsg = responseBaseEntity.getMessage();
                        if (errorMsg == null || errorMsg.length() == 0) {
                            errorMsg = response;
                        }
                        soundToastError(errorMsg);
                    }
                } catch (Exception e) {
                    Log.e(String.format("QualityMistakeActivity 数据提交 数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                    soundToastError("数据提交，数据异常请重试");
                } finally {
                    // The dialog is hidden and scanning turned back on for every outcome of the
                    // response.
                    isScan = true;
                    hideProgressDialog();
                }
            }
        });
    }

    /**
     * Wipes the lookup results, selections, both upload lists and the photos held by the helper,
     * and empties every form field. Clearing the type and class lists makes the next tap on either
     * field query the server again.
     */
    private void resetClear() {
        // 清空已采集数据
        mMistakeWaybill = null;
        mDispatchNo = null;
        mSelectQualityClass = null;
        mSelectQualityType = null;
        mCurrentOrgSite = null;
        mQualityTypeList.clear();
        mQualityClassList.clear();

        // 清空界面数据
        mWaybillNoEt.setText("");
        mMistakeRemarkEt.setText("");
        mUnusualPieceEt.setText("");
        mStationTv.setText("");
        mMistakeTypeTv.setText("");
        mMistakeStateTv.setText("");

        mUnUploadFileSequence.clear();
        mUploadFileList.clear();
        mAccessoryCameraUtils.refresh();

        // 焦点 光标问题
        mScrollView.fullScroll(ScrollView.FOCUS_UP);
        mWaybillNoEt.requestFocus();
    }

    /**
     * 删除图片文件
     */
    private void deleteFile() {
        // A failure here is only logged; it ends the loop but does not stop the reset that the
        // caller runs next.
        try {
            for (UploadImageModel path : mUploadFileList) {
                FileUtils.deleteFile(path.getFilePath());
            }
        } catch (Exception e) {
            Log.e(String.format("QualityMistakeActivity 图片删除操作:%s", ExceptionMessageUtils.errorTrackSpace(e)));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK is ignored before the intent data is read.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }

        // 拍照
        if (requestCode == 0) {
            // Request code 0 is treated as a photo result, and only attachment photos (photoType
            // 0, as set in initCamera) are passed to the camera helper.
            int photoType = data.getIntExtra("photoType", -1);
            if (photoType == 0) { // 附件照片
                mAccessoryCameraUtils.onActivityResult(requestCode, resultCode, data);
            }
        }

        if (requestCode == mStationReq) { // 责任网点
            // An empty selection clears the site, so submit asks for one again; otherwise only the
            // first returned site is used, even when several are returned.
            if (data.hasExtra("station_org")) {
                List<PdaSite> siteList = (List<PdaSite>) data.getSerializableExtra("station_org");
                if (siteList == null || siteList.size() == 0) {
                    mStationTv.setText("");
                    mCurrentOrgSite = null;
                    return;
                }
                PdaSite site = siteList.get(0);
                // A null first entry leaves the previously chosen site in place.
                if (site != null) {
                    mCurrentOrgSite = site;
                    mStationTv.setText(site.getOrgName());
                }
            }
        }
    }
}

/*
 * Lets the user look up past scan records page by page. A search uses either a waybill number, or
 * a date plus a scan type, and can be narrowed to this device's manufacturer or to this employee.
 * afterView wires the views, the listeners, the result list and two bottom popups, then runs a
 * first query for today and for the scan type passed in the intent. Every query path (a hardware
 * scan, the confirm button, the load-more row) ends in queryScanRecord. It builds a
 * ScanRecordPageReq from the current widget state and appends the returned page to
 * mPadScanPageList, the same list object the adapter renders. isScan is cleared while a query is
 * checked or pending and set back to true when it is rejected or finishes.
 */
package com.valretro.pdaunity.activity.scanRecord;

import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.adapter.PopupWindowRecyclerAdapter;
import com.valretro.pdaunity.activity.menu.OnItemClickListener;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.remote.PdaPageResult;
import com.valretro.pdaunity.model.remote.PdaScanPage;
import com.valretro.pdaunity.model.req.ScanRecordPageReq;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.common.ScanType;
import com.valretro.pdaunity.utils.tools.DateUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.SharedPreUtils;
import com.valretro.pdaunity.utils.tools.ToastUtil;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 扫描记录查询页面
 */
public class ScanRecordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 查询结果列表view
     */
    private RecyclerView        mRecyclerViewView;

    /**
     * 使用的扫描枪
     */
    private View                mDeviceView;

    /**
     * 扫描操作用户
     */
    private View                mUserView;

    /**
     * 扫描类型：收件扫描、发件扫描、到件扫描、派件扫描
     */
    private TextView            mTypeTv;

    /**
     * 扫描日期：15天以内
     */
    private TextView            mDateTv;

    /**
     * 运单号/子单号
     */
    private EditText            mWaybillEt;

    /**
     * 扫描日期(15天以内) PopupWindow
     */
    private PopupWindow         mQueryDatePopupWindow;

    /**
     * 包含的4个扫描类型列表：收件扫描、发件扫描、到件扫描、派件扫描
     */
    private List<String>        mScanTypeList;

    /**
     * 15天内日期列表文本
     */
    private List<String>        mDateList;

    /**
     * 扫描类型 PopupWindow
     */
    private PopupWindow         mScanTypePopupWindow;

    /**
     * 扫描列表适配器
     */
    private ScanRecordRecyclerViewAdapter mRecyclerAdapter = null;

    /**
     * 搜索使用的扫描类型：1100：收件扫描 1200：发件扫描 1300：到件扫描 1400：派件扫描
     */
    private int                 mScanType                  = -1;

    /**
     * 当前页码
     */
    private int                 mCurrentPage               = 1;

    /**
     * 查询结果列表
     */
    private List<PdaScanPage>   mPadScanPageList           = null;

    /**
     * 每页加载条数
     */
    private int                 mLoadCount                 = 10;

    @Override
    protected int contentViewId() {
        return R.layout.activity_scan_record;
    }

    @Override
    protected void afterView() {
        super.afterView();

        initView();

        initViewListener();

        // initRecyclerView must run before initData, because initData ends with queryScanRecord,
        // which uses mRecyclerAdapter and mPadScanPageList and would fail on null without them.
        initRecyclerView();

        initData();
    }

    /**
     * 初始化控件
     */
    private void initView() {

        customTitle(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE, null, getString(R.string.confirm), getResources().getString(R.string.scan_record));

        // Only one of these two marker views is meant to be visible at a time. Their visibility,
        // not a field, decides whether queryScanRecord filters by device or by user.
        mDeviceView = findViewById(R.id.activity_scan_record_device_view);
        mUserView = findViewById(R.id.activity_scan_record_user_view);

        mTypeTv = findViewById(R.id.activity_scan_record_scan_type_tv);
        mDateTv = findViewById(R.id.activity_scan_record_scan_date_tv);
        mWaybillEt = findViewById(R.id.activity_scan_record_scan_waybill_no_et);

        mRecyclerViewView = findViewById(R.id.activity_scan_record_list_view);
    }

    /**
     * 初始化监听
     */
    private void initViewListener() {

        // Every tap handled in this screen goes to the single onClick below, which switches on the
        // view id.
        mBackIV.setOnClickListener(this);

        findViewById(R.id.activity_scan_record_scan_type_layout).setOnClickListener(this);
        findViewById(R.id.activity_scan_record_scan_date_layout).setOnClickListener(this);
        findViewById(R.id.activity_scan_record_device_view_layout).setOnClickListener(this);
        findViewById(R.id.activity_scan_record_user_view_layout).setOnClickListener(this);

        mRightTv.setOnClickListener(this);
    }

    /**
     * 初始化扫描列表控件
     */
    private void initRecyclerView() {

        // The adapter is given this same list object, so it must be cleared and refilled in place
        // and never reassigned, or the list view would stop reflecting new pages.
        this.mPadScanPageList = new ArrayList<>();

        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerViewView.setLayoutManager(mLinearLayoutManager);

        // 间隔线设置
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_4));
        mRecyclerViewView.addItemDecoration(dividerItemDecoration);

        // 设置adapter
        this.mRecyclerAdapter = new ScanRecordRecyclerViewAdapter(this.mPadScanPageList);
        mRecyclerViewView.setAdapter(mRecyclerAdapter);

        // 设置加载更多点击事件
        this.mRecyclerAdapter.setItemViewClickListener(new OnItemClickListener() {

            // The adapter attaches this listener only to the trailing load-more row, so a click
            // moves to the next page and appends it below the rows already shown; position is not
            // used.
            @Override
            public void onClick(int position, View view) {

                // 加载更多按钮
                mCurrentPage += 1;

                queryScanRecord();
            }

            @Override
            public void onItemLongClick(int position) {

            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {

        // 查询当日扫描
        String currentDateString = DateUtils.format(new Date(), "yyyy-MM-dd");
        // The date filter starts as today in yyyy-MM-dd, the same pattern the date popup entries
        // use, and queryScanRecord sends this label text unchanged as gmtCreate.
        this.mDateTv.setText(currentDateString);
        // -1 marks a missing extra. It falls back to 1100, so the first query always carries one
        // of the four known type codes.
        this.mScanType = getIntent().getIntExtra("scanType", -1);
        if (this.mScanType == -1) {

            this.mScanType = 1100;
        }

        // 扫描类型
        String currentScanType = ScanType.getSanTypeString(this.mScanType);

        this.mTypeTv.setText(currentScanType);

        // 扫描类型 PopupWindow
        initScanTypePopupWindow();

        // 查询日期 PopupWindow
        initQuerDatePopupWindow();

        // 查询扫描数据
        queryScanRecord();
    }

    /**
     * 初始化4个扫描类型 PopupWindow
     */
    private void initScanTypePopupWindow() {

        // 1.构造扫描类型信息
        this.mScanTypeList = new ArrayList<>();
        // The order of these labels must match the position-to-code switch in the click listener
        // below: position 0 maps to 1100, 1 to 1200, 2 to 1300 and 3 to 1400.
        this.mScanTypeList.add("收件扫描");
        this.mScanTypeList.add("发件扫描");
        this.mScanTypeList.add("到件扫描");
        this.mScanTypeList.add("派件扫描");

        // 2.构造 PopupWindow
        final View               popupWindowView = getLayoutInflater().inflate(R.layout.popup_window_layout, null, false);
        final RecyclerView listView        = popupWindowView.findViewById(R.id.popup_window_layout_list_view);

        // The popup is focusable and spans the screen width. Its height wraps the four rows.
        this.mScanTypePopupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // 点击 PopupWindow 外部时关闭
        this.mScanTypePopupWindow.setOutsideTouchable(true);

        // PopupWindow 可响应触摸
        this.mScanTypePopupWindow.setTouchable(true);

        // 设置popupwindow动画效果
        this.mScanTypePopupWindow.setAnimationStyle(R.style.ipopwindow_anim_style);

        // 3.设置 RecyclerView 属性
        // (1)设置 RecyclerView 布局管理器
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(linearLayoutManager);

        // (2)添加item间隔线
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        final Drawable        dividerDrawable       = getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2);

        dividerItemDecoration.setDrawable(dividerDrawable);
        listView.addItemDecoration(dividerItemDecoration);

        // 创建适配器
        PopupWindowRecyclerAdapter recyclerViewAdapter = new PopupWindowRecyclerAdapter();
        listView.setAdapter(recyclerViewAdapter);
        recyclerViewAdapter.setRefreshDataList(this.mScanTypeList);
        recyclerViewAdapter.setClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position, View view) {

                mTypeTv.setText(mScanTypeList.get(position));
                // Picking a type only updates the label and mScanType. No query runs until the
                // confirm button, a scan or load-more calls queryScanRecord.
                switch (position) {
                    case 0:
                        mScanType = 1100;
                        break;
                    case 1:
                        mScanType = 1200;
                        break;
                    case 2:
                        mScanType = 1300;
                        break;
                    case 3:
                        mScanType = 1400;
                        break;
                }

                // 关闭扫描记录类型 PopupWindow
                hideScanTypePopupWindow();
            }

            @Override
            public void onItemLongClick(int position) {

            }
        });
    }

    /**
     * 初始化扫描日期(15天以内)PopupWindow
     */
    private void initQuerDatePopupWindow() {

        // 1.构造扫描日期信息
        this.mDateList = DateUtils.getBeforeDate(new Date(), "yyyy-MM-dd", 15);

        // 2.构造 PopupWindow
        final View               popupWindowView = getLayoutInflater().inflate(R.layout.popup_window_layout, null, false);
        final RecyclerView listView        = popupWindowView.findViewById(R.id.popup_window_layout_list_view);

        // 设置窗口大小为屏幕的0.6
        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The height is fixed at 60% of the screen, so a long date list scrolls inside the popup.
        // For example, a 1280 px tall screen gives (int)(1280 * 0.6) = 768 px.
        this.mQueryDatePopupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, (int) (displayMetrics.heightPixels * 0.6), true);
        // 点击 PopupWindow 外部时关闭
        this.mQueryDatePopupWindow.setOutsideTouchable(true);

        // PopupWindow 可响应触摸
        this.mQueryDatePopupWindow.setTouchable(true);

        // 设置popupwindow动画效果
        this.mQueryDatePopupWindow.setAnimationStyle(R.style.ipopwindow_anim_style);

        // 3.设置 RecyclerView 属性
        // (1)设置 RecyclerView 布局管理器
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(linearLayoutManager);

        // (2)添加item间隔线
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        final Drawable        dividerDrawable       = getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2);

        dividerItemDecoration.setDrawable(dividerDrawable);
        listView.addItemDecoration(dividerItemDecoration);

        // 创建适配器
        final PopupWindowRecyclerAdapter recyclerViewAdapter = new PopupWindowRecyclerAdapter();

        listView.setAdapter(recyclerViewAdapter);
        // The date list is built once, when the activity starts, so its window stays anchored to
        // that day for as long as this screen stays open.
        recyclerViewAdapter.setRefreshDataList(this.mDateList);
        recyclerViewAdapter.setClickListener(new OnItemClickListener() {

            @Override
            public void onClick(int position, View view) {

                // Selecting a date only changes this label. queryScanRecord reads the label back
                // as the gmtCreate filter; nothing is queried here.
                mDateTv.setText(mDateList.get(position));

                // 关闭扫描列表日期 PopupWindow
                hideDatePopupWindow();
            }

            @Override
            public void onItemLongClick(int position) {

            }
        });
    }

    /**
     * 扫描回调
     *
     * @param barcode 条码信息
     */
    @Override
    protected void onScan(String barcode) {

        super.onScan(barcode);

        // Scanning is switched off while this barcode is handled. The early return below and the
        // end of every query switch it back on.
        isScan = false;

        // 检查barcode是否为有效信息
        String checkErrorMsg = checkScanBill(barcode);

        // A non-null message means the barcode failed validation. The error is announced and
        // scanning is restored, leaving the current results untouched.
        if (null != checkErrorMsg) {

            soundToastError(checkErrorMsg);

            isScan = true;

            return;
        }

        // 解密扫描信息
        String scanNoDecrypt = VerifyBarCodeUtils.getScanNoDecrypt(barcode);

        // The decrypted number goes into the waybill field, which queryScanRecord reads. A scan
        // therefore switches the search to waybill mode, where the date and type filters are not
        // sent.
        this.mWaybillEt.setText(scanNoDecrypt);

        // Starting a fresh search means resetting to page 1 and emptying the list. Otherwise
        // queryScanRecord would send the old last row's id as lastId and append the new rows below
        // the old ones.
        this.mCurrentPage = 1;

        this.mPadScanPageList.clear();

        // 远程查询数据
        queryScanRecord();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.top_back_iv:

                finish();
                break;
            // Confirm starts a fresh search with whatever filters are currently on screen. The
            // page is reset and the list cleared so that no lastId is sent.
            case R.id.top_right_tv:

                // 远程查询数据
                this.mCurrentPage = 1;

                this.mPadScanPageList.clear();

                queryScanRecord();
                break;
            case R.id.activity_scan_record_scan_type_layout:

                // 扫描类型
                showScanTypePopupWindow();
                break;
            case R.id.activity_scan_record_scan_date_layout:

                // 扫描日期
                showDatePopupWindow();
                break;
            // Switching between device and user clears the results and the waybill field, but
            // sends no query. The next confirm or scan applies the new filter.
            case R.id.activity_scan_record_device_view_layout:

                // 打开设备选择功能
                chooseOperationType(0);
                break;
            case R.id.activity_scan_record_user_view_layout:

                // 打开用户选择功能
                chooseOperationType(1);
                break;

        }
    }

    /**
     * 远程查询扫描数据
     */
    private void queryScanRecord() {

        this.isScan = false;

        // Redraws the list before the request, so a list that the caller has just cleared is
        // emptied on screen while the response is awaited.
        this.mRecyclerAdapter.notifyDataSetChanged();

        ScanRecordPageReq scanRecordPageReq = new ScanRecordPageReq();

        // 每页显示10条
        scanRecordPageReq.setPageSize(this.mLoadCount);

        // 页码
        scanRecordPageReq.setPageNo(this.mCurrentPage);

        // 已有数据时传入最后一条记录的id
        if (null != this.mPadScanPageList && !this.mPadScanPageList.isEmpty()) {

            // lastId is the id of the last row held. For example, with 20 rows loaded it comes
            // from index 19. An empty list sends no lastId, which is why fresh searches clear the
            // list first.
            int lastIndex = this.mPadScanPageList.size();

            scanRecordPageReq.setLastId(this.mPadScanPageList.get(lastIndex - 1).getId());
        }

        // 设备——扫描枪的生产商
        if (this.mDeviceView.getVisibility() == View.VISIBLE) {

            // The device and user filters depend only on which marker view is visible. If both are
            // hidden, neither filter is set and the stored values are not read.
            scanRecordPageReq.setScanEquipment(SharedPreUtils.getString(this, "manufacturer", ""));
        }

        // 用户（员工号）
        if (this.mUserView.getVisibility() == View.VISIBLE) {

            scanRecordPageReq.setCreateBy(SharedPreUtils.getString(this, "employee_no", ""));
        }

        // 扫描单号：运单号、分单号
        String scanBillNo = this.mWaybillEt.getText().toString().trim();

        // A non-empty waybill number takes precedence: it is sent on its own and the date and scan
        // type are skipped. An empty field sends the date and scan type instead.
        if (0 < scanBillNo.length()) {

            // 判断扫描信息是否为有效信息
            if (!RegexTool.isSonBill(scanBillNo, this) && !RegexTool.isBackBill(scanBillNo, this) && !RegexTool.isMasterBill(scanBillNo, this)) {

                // An invalid number stops the query before the progress dialog is shown and before
                // any request is made. isScan is restored, while mCurrentPage and the list keep
                // their current values.
                ToastUtil.showToast(this, "请扫描或输入正确的运单或子单号");
                this.isScan = true;
                return;
            }

            scanRecordPageReq.setEwbNoOrHEwbNo(scanBillNo);
        } else {

            // 日期
            scanRecordPageReq.setGmtCreate(this.mDateTv.getText().toString());
            // 扫描类型
            scanRecordPageReq.setScanType(this.mScanType);
        }

        // 关闭虚拟键盘
        hideInputWindow(this.mWaybillEt);

        // 关闭扫描
        this.isScan = false;

        showProgressDialog("扫描数据查询");

        String  reqJson             = JsonUtils.toJson(scanRecordPageReq);
        OkHttpUtils okHttpUtils = OkHttpUtils.getInstance();

        // The callback arrives asynchronously. Both the failure path and the response path restore
        // isScan and hide the progress dialog. A failure shows no message here and leaves the list
        // as it was.
        okHttpUtils.doPostZtoForJson(this, Common.getScanRecord, reqJson, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException exception) {

                // 重新扫描
                isScan = true;

                hideProgressDialog();
            }

            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void onResponse(String data) {

                try {

                    GsonBuilder         gsonBuilder            = new GsonBuilder();
                    // Dates in the response are parsed with the pattern yyyy-MM-dd HH:mm. A date
                    // in another format makes fromJson throw, which ends in the catch block below.
                    Gson                gson                   = gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm").create();
                    Type                type                   = new TypeToken<ResponseBaseEntity<PdaPageResult<List<PdaScanPage>>>>() {
                    }.getType();
                    // The TypeToken carries the full generic type, so Gson builds the result as a
                    // PdaPageResult of PdaScanPage items even though the variable is raw. The
                    // unchecked cast below relies on this.
                    ResponseBaseEntity responseScanRecordPage = gson.fromJson(data, type);

                    if (responseScanRecordPage.isSuccess()) {

                        // 成功信息
                        PdaPageResult<List<PdaScanPage>> tempPadScanPageResult = (PdaPageResult<List<PdaScanPage>>) responseScanRecordPage.getResult();
                        List<PdaScanPage>                tempPadScans          = tempPadScanPageResult.getItems();

                        // An empty or null page ends paging and hides the load-more row. The toast
                        // then says either that nothing was found (the list is still empty) or
                        // that everything has been loaded.
                        if (null == tempPadScans || tempPadScans.isEmpty()) {

                            mRecyclerAdapter.setShowMore(false);

                            if (mPadScanPageList.isEmpty()) {

                                ToastUtil.showToast(ScanRecordActivity.this, "暂未查询到扫描数据");
                            } else {

                                ToastUtil.showToast(ScanRecordActivity.this, "扫描数据已全部加载");
                            }
                        } else {

                            mPadScanPageList.addAll(tempPadScans);

                            // A short page means there is no more data. With mLoadCount at 10, a
                            // page of 7 rows hides the load-more row. A page of exactly 10 keeps
                            // it, and if the next page comes back empty the branch above reports
                            // that all data is loaded.
                            int currentSize = tempPadScans.size();
                            if (currentSize == 0 || currentSize < mLoadCount) {
                                mRecyclerAdapter.setShowMore(false);
                            } else {
                                mRecyclerAdapter.setShowMore(true);
                            }
                        }

                        // This redraw runs only when the response reports success. A failure
                        // message leaves the list as it was.
                        mRecyclerAdapter.notifyDataSetChanged();
                    } else {

                        // 失败信息
                        String reason = responseScanRecordPage.getMsg();
                        // Falls back to the raw response text when the server sends no message, so
                        // the error toast is never empty.
                        if (null == reason || 0 == reason.length()) {

                            reason = data;
                        }

                        soundToastError(reason);
                    }
                } catch (Exception exception) {

                    // Parse errors are only logged and the user sees no message. The finally block
                    // still restores scanning and closes the dialog.
                    Log.e(String.format("ScanRecordActivity 扫描数据查询 数据解析失败:%s", exception.toString()));
                } finally {

                    isScan = true;

                    hideProgressDialog();
                }
            }
        });
    }

    /**
     * 显示扫描日期 PopupWindow
     */
    private void showDatePopupWindow() {

        if (null != this.mQueryDatePopupWindow) {

            this.mQueryDatePopupWindow.update();

            // The popup is anchored to the window's decor view at the bottom edge, so it appears
            // over the whole screen whichever row opened it.
            this.mQueryDatePopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * 关闭扫描日期 PopupWindow
     */
    private void hideDatePopupWindow() {

        if (null != this.mQueryDatePopupWindow) {

            this.mQueryDatePopupWindow.dismiss();
        }
    }

    /**
     * 显示扫描类型 PopupWindow
     */
    private void showScanTypePopupWindow() {

        if (null != this.mScanTypePopupWindow) {

            this.mScanTypePopupWindow.update();

            // Shown the same way as the date popup: anchored at the bottom of the whole window.
            this.mScanTypePopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * 关闭扫描类型 PopupWindow
     */
    private void hideScanTypePopupWindow() {

        if (null != this.mScanTypePopupWindow) {

            this.mScanTypePopupWindow.dismiss();
        }
    }

    /**
     * 点击切换扫描设备或扫描用户
     *
     * @param type 0：设备，1：用户
     */
    private void chooseOperationType(int type) {

        // Both markers are hidden first, so at most one is visible afterwards. A type other than 0
        // or 1 leaves both hidden, which drops both filters from the next query.
        this.mDeviceView.setVisibility(View.INVISIBLE);
        this.mUserView.setVisibility(View.INVISIBLE);

        switch (type) {
            case 0:
                // 设备
                this.mDeviceView.setVisibility(View.VISIBLE);
                break;
            case 1:
                // 用户
                this.mUserView.setVisibility(View.VISIBLE);
                break;
        }

        // Clearing the waybill field returns the next query to date and type mode. The reset page
        // and empty list mean no stale lastId is sent.
        this.mCurrentPage = 1;

        this.mPadScanPageList.clear();

        this.mRecyclerAdapter.notifyDataSetChanged();

        this.mWaybillEt.setText("");
    }
}

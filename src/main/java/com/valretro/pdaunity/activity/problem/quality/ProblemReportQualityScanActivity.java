/*
 * Drives a problem-report form: a scanned or typed number is checked, then the server is asked for
 * notification stations and, for waybill numbers, for waybill details, which fill mProblemStation,
 * mSelectOrgList and mCurrentWaybill. The user then picks a two-level problem type from a popup,
 * and showBookDate uses that type to show or hide the appointment date/time, delivery method and
 * actual piece count sections. The visibility of those sections is the shared state that both
 * checkData and uploadProblemReport read. On submit, commit validates, then uploads photos one by
 * one through a token-then-upload chain, then posts the report and resets the form. The inherited
 * isScan flag is set false when a request starts and set back to true in its callbacks.
 */
package com.valretro.pdaunity.activity.problem.quality;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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
import com.valretro.pdaunity.activity.camera.CameraUtils;
import com.valretro.pdaunity.activity.menu.OnItemClickListener;
import com.valretro.pdaunity.activity.problem.adapter.DeliverTypeAdapter;
import com.valretro.pdaunity.activity.problem.adapter.ProblemTypeRecyclerViewAdapter;
import com.valretro.pdaunity.activity.station.StationMultiChooseTopActivity;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.http.ResponseQualityBaseEntity;
import com.valretro.pdaunity.model.enums.DeliverTypeEnum;
import com.valretro.pdaunity.model.enums.StationTypeEnum;
import com.valretro.pdaunity.model.problem.PdaProblemStation;
import com.valretro.pdaunity.model.problem.ProblemReportQualityReq;
import com.valretro.pdaunity.model.problem.ProblemType;
import com.valretro.pdaunity.model.remote.PdaSite;
import com.valretro.pdaunity.model.req.ProblemReportReq;
import com.valretro.pdaunity.model.req.ReceivingPictureWaybillReq;
import com.valretro.pdaunity.model.req.UploadImageModel;
import com.valretro.pdaunity.model.waybill.WaybillMistake;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.FileUtils;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.GsonUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;
import com.valretro.pdaunity.view.CustomDialog;
import com.valretro.pdaunity.view.dialog.DialogTimePicker;
import com.valretro.pdaunity.view.listener.ViewClickListener;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * The activity is its own click listener: initViewListener registers it on the title bar and form
 * views, and onClick dispatches on the view id.
 */
public class ProblemReportQualityScanActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the station chooser; onActivityResult matches it before treating any other
     * OK result as a possible camera result.
     */
    private static final int STATION_REQUEST = 0x65;

    private EditText mWaybillNoEt;
    private TextView mWaybillTotalPieceTv;
    private TextView mNotifySiteTv;
    private TextView mProblemTypeTv;
    /**
     * The book date view holds text written by the date dialog as "%d-%02d-%02d"; the time view
     * holds "start-end", which uploadProblemReport splits on "-".
     */
    private TextView mBookDateTv, mBookDateTimeTv;
    private EditText mRemarkEt;
    private RecyclerView mProblemRecycler;
    /**
     * Created once in initPopupWindow, so the "today" that choiceBookDate resets the dialog to is
     * the date the screen was set up, not the date of each click.
     */
    private Calendar mCalendar;
    private DatePickerDialog mDatePickerDialog;
    private DialogTimePicker mDialogTimePicker;
    private ScrollView mScrollView;
    private TextView mDeliveryMethodTv;
    private TextView mDeliveryMethodLabel;
    private TextView mBookDateLabel;
    private TextView mRealPieceLabel;
    /**
     * Shown only when the chosen problem type's component string contains "2"; when visible,
     * checkData requires a count no larger than the waybill total.
     */
    private EditText mRealPieceEt;
    /**
     * Its visibility is state: when visible, the time dialog applies the in-stock-join limit,
     * checkData requires a delivery choice, and uploadProblemReport sends the selected code and
     * name.
     */
    private RelativeLayout mDeliveryMethodRl;
    /**
     * When visible, checkData requires both a date and a time range and uploadProblemReport sends
     * appointment start and end; shown only for component strings containing "1".
     */
    private LinearLayout mBookDateRl;

    //问题件类型Adapter
    private ProblemTypeRecyclerViewAdapter mProblemTypeRecyclerAdapter;
    /**
     * Shows the children of the first-level type last clicked; item positions line up with
     * mSelectProblemType.getChildren().
     */
    private ProblemTypeRecyclerViewAdapter mProblemTypeTwoRecyclerAdapter;
    /**
     * Stays empty until queryQualityProblemType succeeds; while empty, choiceProblemType fetches
     * instead of opening the popup. resetUI does not clear it, so the list is fetched once per
     * screen.
     */
    private List<ProblemType> mProblemTypeList = null;
    private PopupWindow mProblemTypePopupWindow;
    private ProblemType mSelectProblemType;//第一级问题件类型
    /**
     * Set only at the same time as mProblemTypeTv's text, and cleared by resetUI when that text is
     * cleared, so checkData's non-empty type text check means this is set before it is
     * dereferenced.
     */
    private ProblemType mSelectTwoProblemType;//第二级问题件类型
    /**
     * Result of the station query; null before the first successful scan and after resetUI, and
     * choiceNotifySites refuses to open until it is set.
     */
    private PdaProblemStation mProblemStation;
    private CameraUtils<String> mCameraUtils;
    /**
     * Photos move from this queue to mUploadFileList one at a time in uploadImageFile.onSuccess; a
     * failed upload leaves the file at the head, so the next commit resumes from it.
     */
    private LinkedList<UploadImageModel> mUnUploadFileSequence;//待上传文件列表
    /**
     * Holds uploaded models with their server file ids; if it is non-empty and the pending queue
     * is empty, commit skips building the queue and goes straight to submitting the report.
     */
    private LinkedList<UploadImageModel> mUploadFileList;//已上传文件列表
    /**
     * Filled from the station's default sites or from the chooser result; checkData requires it
     * non-empty and rejects any entry whose org code equals the login org.
     */
    private List<PdaSite> mSelectOrgList;//选中通知网点
    /**
     * Event id passed to the exit confirmation dialog; dialogOnclick closes the screen only for
     * this id.
     */
    private int REQUEST_BACK = 11;
    /**
     * Set by queryWaybill from the lookup, or built in queryProblemStation with 1 piece for tray
     * and material codes; uploadProblemReport and the actual-piece check read it.
     */
    private WaybillMistake mCurrentWaybill;
    /**
     * Fixed to the three delivery types added in initParam; the delivery popup indexes it by
     * adapter position.
     */
    private List<DeliverTypeEnum> mShowDeliverTypeList;
    private PopupWindow mDeliverTypePopupWindow;
    private DeliverTypeAdapter mDeliverTypeAdapter;

    @Override
    protected int contentViewId() {
        return R.layout.activity_problem_report_quality;
    }

    @Override
    protected void afterView() {
        // Views are bound first because every later step touches them. initParam must run before
        // initDeliverTypePopupWindow, which hands mShowDeliverTypeList to its adapter, and
        // initPopupWindow must run before any resetUI or setBookDateTime call, which use
        // mDialogTimePicker.
        initView();
        initParam();
        initViewListener();
        initCamera();
        initPopupWindow();
        initProblemTypePopupWindow();
        initDeliverTypePopupWindow();
    }


    /**
     * 初始化View
     */
    private void initView() {
        // The right-hand title text is wired in initViewListener to open the query screen through
        // startScanRecord.
        customTitle(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE, null, getString(R.string.operating_query), getString(R.string.problem_report));
        mScrollView = findViewById(R.id.activity_problem_report_quality_scroll_view);
        mWaybillNoEt = findViewById(R.id.activity_problem_report_quality_waybill_no_et);
        mWaybillTotalPieceTv = findViewById(R.id.activity_problem_report_quality_waybill_piece_tv);
        mNotifySiteTv = findViewById(R.id.activity_problem_report_quality_notify_site_tv);
        mProblemTypeTv = findViewById(R.id.activity_problem_report_quality_problem_type_tv);
        mBookDateTv = findViewById(R.id.activity_problem_report_quality_book_date_tv);
        mBookDateLabel = findViewById(R.id.activity_problem_report_quality_book_date_label);
        mBookDateTimeTv = findViewById(R.id.activity_problem_report_quality_book_date_time_tv);
        mBookDateRl = findViewById(R.id.activity_problem_report_quality_book_date_layout);
        mDeliveryMethodLabel = findViewById(R.id.activity_problem_report_quality_delivery_method_label);
        mDeliveryMethodTv = findViewById(R.id.activity_problem_report_quality_delivery_method_tv);
        mDeliveryMethodRl = findViewById(R.id.activity_problem_report_quality_delivery_method_layout);
        mRealPieceLabel = findViewById(R.id.activity_problem_report_quality_waybill_real_piece_label);
        mRealPieceEt = findViewById(R.id.activity_problem_report_quality_waybill_real_piece_et);
        mRemarkEt = findViewById(R.id.activity_problem_report_quality_remark);
        mProblemRecycler = findViewById(R.id.activity_problem_report_quality_photo_recycler);
    }


    /**
     * 初始化事件
     */
    private void initViewListener() {
        mBackIV.setOnClickListener(this);
        // The title bar's right text opens the report query screen, and the back icon asks for
        // confirmation before closing.
        mRightTv.setOnClickListener(this);
        findViewById(R.id.activity_problem_report_quality_problem_type_layout).setOnClickListener(this);
        mBookDateRl.setOnClickListener(this);
        findViewById(R.id.activity_problem_report_quality_notify_site_layout).setOnClickListener(this);
        findViewById(R.id.activity_problem_report_quality_waybill_no_btn).setOnClickListener(this);
        findViewById(R.id.activity_problem_report_quality_execute_btn).setOnClickListener(this);
        mBookDateTimeTv.setOnClickListener(this);
        mDeliveryMethodRl.setOnClickListener(this);
    }

    private void initParam() {
        // An empty list, not null, is what choiceProblemType reads as "not yet fetched".
        mProblemTypeList = new ArrayList<>();
        mShowDeliverTypeList = new ArrayList<>();
        mShowDeliverTypeList.add(DeliverTypeEnum.DELIVER_TYPE_DELIVERY_CAR);
        mShowDeliverTypeList.add(DeliverTypeEnum.DELIVER_TYPE_IN_STOCK_CAR);
        mShowDeliverTypeList.add(DeliverTypeEnum.DELIVER_TYPE_IN_STOCK_JOIN);
    }

    /**
     * 初始化相机
     */
    private void initCamera() {
        mUnUploadFileSequence = new LinkedList<>();
        mUploadFileList = new LinkedList<>();
        mCameraUtils = new CameraUtils<>(this, mProblemRecycler, 6);
        // Photo type 0 matches onActivityResult, which forwards results to the camera helper only
        // when the "photoType" extra is 0 or missing.
        mCameraUtils.setPhotoType(0);//照片类型
        mCameraUtils.startCamera();
    }

    private void initDeliverTypePopupWindow() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.popup_window_deliver_type_layout, null, false);
        RecyclerView recyclerView = view.findViewById(R.id.popup_window_deliver_type_layout_list_view);
        // The popup is 40% of the screen height, for example 768 px on a 1920 px tall display, and
        // focusable so touches outside dismiss it.
        mDeliverTypePopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, (int) (dm.heightPixels * 0.4), true);
        mDeliverTypePopupWindow.setOutsideTouchable(true);
        mDeliverTypePopupWindow.setTouchable(true);
        //设置进入退出动画效果
        mDeliverTypePopupWindow.setAnimationStyle(R.style.ipopwindow_anim_style);

        mDeliverTypeAdapter = new DeliverTypeAdapter(mShowDeliverTypeList, new ViewClickListener() {
            @Override
            public void onClickListener(int position) {
                // The chosen type's name goes into the view's text and its code into the tag; the
                // time dialog and uploadProblemReport read the tag, and checkData reads the text.
                DeliverTypeEnum deliverTypeEnum = mShowDeliverTypeList.get(position);
                String code = deliverTypeEnum.getCode();
                mDeliveryMethodTv.setText(deliverTypeEnum.getName());
                mDeliveryMethodTv.setTag(code);
                hideDeliverTypeWindow();
                // Runs after the popup closes: for the in-stock-join code the time picker is
                // limited to hours 10–18 and any picked range is cleared; other codes reopen 0–23
                // without clearing.
                setBookDateTime(code);

            }
        });
        recyclerView.setAdapter(mDeliverTypeAdapter);
        view.findViewById(R.id.close_window_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDeliverTypeWindow();
            }
        });
    }

    /**
     * 初始化PopupWindow
     */
    private void initPopupWindow() {
        mCalendar = Calendar.getInstance(Locale.CHINA);//日历
        // Captured as finals for the listeners below, so "today" stays the date the screen was set
        // up.
        final int currentYear = mCalendar.get(Calendar.YEAR);
        final int currentMonth = mCalendar.get(Calendar.MONTH);
        final int currentDay = mCalendar.get(Calendar.DATE);
        mDatePickerDialog = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Compares year, then month, then day against today. With today's month index 5
                // and day 10, picking month 5 day 9 is rejected, while month 6 day 1 passes
                // because only equal months compare days.
                if (year < currentYear) {
                    soundToastError("选择日期不能小于当前");
                    return;
                }
                if (year == currentYear) {
                    if (monthOfYear < currentMonth) {
                        soundToastError("选择日期不能小于当前");
                        return;
                    } else if (monthOfYear == currentMonth) {
                        if (dayOfMonth < currentDay) {
                            soundToastError("选择日期不能小于当前");
                            return;
                        }
                    }
                }
                // DatePicker months are 0-based, so index 0 with day 5 is written as "...-01-05"
                // in the same format the time check rebuilds for today.
                monthOfYear = monthOfYear + 1;
                String waybillDate = String.format("%d-%02d-%02d", year, monthOfYear, dayOfMonth);
                mBookDateTv.setText(waybillDate);
                // A new date clears the range, because the check against the current time only
                // runs when a range is confirmed.
                mBookDateTimeTv.setText("");
            }
        }, currentYear, currentMonth, currentDay);
        DatePicker datePicker = mDatePickerDialog.getDatePicker();
        Calendar calendar = Calendar.getInstance();
        calendar.set(currentYear, currentMonth, currentDay, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long timeInMillis = calendar.getTimeInMillis();
        // Midnight today as the minimum date keeps the picker from offering past days; the
        // listener's own comparison is a second guard.
        datePicker.setMinDate(timeInMillis);

        mDialogTimePicker = new DialogTimePicker(this, new DialogTimePicker.OnNotarizeClickListener() {
            @Override
            public boolean onNotarize(String startTime, String endTime) {
                // Times are compared as strings, which orders them correctly only because both are
                // zero-padded "HH:mm"; for example "09:00" against "08:30" gives a positive result
                // and is rejected. The equality test is also covered by the compareTo check below.
                if (startTime.equals(endTime)) {
                    soundToastError("结束时间应大于开始时间");
                    return false;
                }
                int stringCompareTo = startTime.compareTo(endTime);
                if (stringCompareTo >= 0) {
                    soundToastError("结束时间应大于开始时间");
                    return false;
                }
                //校验送货车进仓-共配，派送时间应该在10-18点内
                if (mDeliveryMethodRl.getVisibility() == View.VISIBLE) {
                    // The tag set by the delivery popup or by the waybill decides whether the
                    // in-stock-join rule applies.
                    String deliverTypeCode = (String) mDeliveryMethodTv.getTag();
                    if (DeliverTypeEnum.DELIVER_TYPE_IN_STOCK_JOIN.getCode().equals(deliverTypeCode)) {
                        String startNoon = "18:00";
                        int stringCompareToStartNoon = startTime.compareTo(startNoon);
                        int stringCompareToEndNoon = startNoon.compareTo(endTime);
                        // Start must be before "18:00" and end must not be after it: "17:00-18:00"
                        // passes, and "17:00-18:30" fails because "18:00".compareTo("18:30") is
                        // negative. The 10:00 lower bound in the message comes from the picker
                        // hours set in setBookDateTime, not from this check.
                        if (stringCompareToStartNoon >= 0 || stringCompareToEndNoon < 0) {
                            soundToastError("送货进仓-共配 派送时间应该在10:00-18:00");
                            return false;
                        }
                    }
                }

                String bookDate = mBookDateTv.getText().toString().trim();

                if (!TextUtils.isEmpty(bookDate)) {
                    // Rebuilt in the same "%d-%02d-%02d" form as the date listener, so equal
                    // strings mean the booking is for the captured today; the clock time itself
                    // comes from a fresh Calendar.
                    String currentDate = String.format("%d-%02d-%02d", currentYear, currentMonth + 1, currentDay);
                    Calendar now = Calendar.getInstance(Locale.CHINA);
                    int hour = now.get(Calendar.HOUR_OF_DAY);
                    int minute = now.get(Calendar.MINUTE);
                    String currentTime = String.format("%02d:%02d", hour, minute);
                    if (bookDate.equals(currentDate)) {
                        // On a same-day booking the end must be later than the current minute: at
                        // 14:05, a range ending "14:00" is rejected, and one ending "14:30"
                        // passes.
                        if (currentTime.compareTo(endTime) >= 0) {
                            soundToastError("结束时间应大于当前时间");
                            return false;
                        }
                    }
                }

                // Stored as "start-end", for example "09:00-12:00", which uploadProblemReport
                // splits back into two parts.
                String timeString = String.format("%s-%s", startTime, endTime);
                mBookDateTimeTv.setText(timeString);
                return true;
            }
        });

    }

    /**
     * 初始化问题件类型POP
     */
    private void initProblemTypePopupWindow() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.popup_window_problem_type_layout, null, false);
        RecyclerView psTypeRecyclerView = view.findViewById(R.id.popup_window_problem_type_layout_list_view);
        RecyclerView psTypeTwoRecyclerView = view.findViewById(R.id.popup_window_problem_type_layout_two_list_view);
        // The popup is 90% of the screen height and holds both levels side by side in two lists.
        mProblemTypePopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, (int) (dm.heightPixels * 0.9), true);
        // 设置点击窗口外边窗口消失
        mProblemTypePopupWindow.setOutsideTouchable(true);
        // 设置获得焦点
        mProblemTypePopupWindow.setTouchable(true);
        // 设置进入退出动画效果
        mProblemTypePopupWindow.setAnimationStyle(R.style.ipopwindow_anim_style);

        LinearLayoutManager oneLayoutManager = new LinearLayoutManager(this);
        oneLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        psTypeRecyclerView.setLayoutManager(oneLayoutManager);
        DividerItemDecoration oneItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        oneItemDecoration.setDrawable(getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        psTypeRecyclerView.addItemDecoration(oneItemDecoration);

        LinearLayoutManager twoLayoutManager = new LinearLayoutManager(this);
        twoLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        psTypeTwoRecyclerView.setLayoutManager(twoLayoutManager);
        DividerItemDecoration twoItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        twoItemDecoration.setDrawable(getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        psTypeTwoRecyclerView.addItemDecoration(twoItemDecoration);

        mProblemTypeRecyclerAdapter = new ProblemTypeRecyclerViewAdapter(this);
        mProblemTypeRecyclerAdapter.setClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position, View view) {

                // Clears every first-level selection before marking the clicked one, so only one
                // row shows as selected; the children are also cleared before being shown in the
                // second list.
                restProblemTypeSelectState(mProblemTypeList);

                ProblemType problemType = mProblemTypeList.get(position);
                problemType.setSelected(true);
                mProblemTypeRecyclerAdapter.notifyDataSetChanged();
                List<ProblemType> children = problemType.getChildren();
                restProblemTypeSelectState(children);
                mProblemTypeTwoRecyclerAdapter.setRefreshDataList(children);
                // Remembered so the second-level click can index the same children list the second
                // adapter was given.
                mSelectProblemType = problemType;
            }

            @Override
            public void onItemLongClick(int position) {

            }
        });
        psTypeRecyclerView.setAdapter(mProblemTypeRecyclerAdapter);

        mProblemTypeTwoRecyclerAdapter = new ProblemTypeRecyclerViewAdapter(this);
        mProblemTypeTwoRecyclerAdapter.setClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position, View view) {
                // Positions in the second list come from the children set above, so this lookup
                // matches the row tapped.
                ProblemType problemType = mSelectProblemType.getChildren().get(position);
                mProblemTypeTv.setText(problemType.getLabel());
                mSelectTwoProblemType = problemType;
                hideProblemTypeWindow();
                // Reconfigures the optional sections for the chosen type and clears any values
                // entered for the previous type.
                showBookDate(problemType);
            }

            @Override
            public void onItemLongClick(int position) {

            }
        });
        psTypeTwoRecyclerView.setAdapter(mProblemTypeTwoRecyclerAdapter);

    }

    /**
     * 显示
     */
    private void showProblemTypeWindow() {
        if (mProblemTypePopupWindow != null) {
            // Reopening clears the first-level highlight and empties the second list so an earlier
            // pick does not stay shown; mSelectProblemType keeps its old value until a first-level
            // row is clicked.
            restProblemTypeSelectState(mProblemTypeList);
            mProblemTypeRecyclerAdapter.notifyDataSetChanged();
            mProblemTypeTwoRecyclerAdapter.setRefreshDataList(null);
            mProblemTypePopupWindow.update();
            mProblemTypePopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * 隐藏
     */
    private void hideProblemTypeWindow() {
        if (mProblemTypePopupWindow != null) {
            mProblemTypePopupWindow.dismiss();
        }
    }

    /**
     * 扫码结果
     */
    @Override
    protected void onScan(String waybillNo) {
        super.onScan(waybillNo);
        // Classifies the code as master, sub, return, tray or material; anything matching none of
        // these is rejected with the same message used for return bills below.
        boolean reg = RegexTool.isMasterBill(waybillNo, this);
        boolean son = RegexTool.isSonBill(waybillNo, this);
        boolean back = RegexTool.isBackBill(waybillNo, this);
        boolean isTrayNo = RegexTool.isTray(waybillNo);
        boolean isIndex = RegexTool.isMaterial(waybillNo);
        if (!reg && !back && !son && !isTrayNo && !isIndex) {
            soundToastError("请扫描或输入主单或子单号");
            return;
        }

        if (back) {
            soundToastError("请扫描或输入主单或子单号");
        } else {
            // Tray and material codes still get a station lookup but skip the waybill lookup; a
            // sub-bill is turned into its master number by VerifyBarCodeUtils before querying.
            boolean isQueryWaybill = !isIndex && !isTrayNo;
            String requestNo = son ? VerifyBarCodeUtils.getWaybillNo(waybillNo) : waybillNo;
            queryProblemStation(requestNo, isQueryWaybill);
        }
    }

    /**
     * 查询 问题件站点接口
     */
    private void queryProblemStation(final String waybillNo, final boolean isWaybill) {
        String json;
        try {
            // Every lookup starts by clearing the whole form and both upload queues, so scanning a
            // new number drops the previous entry and its photo state.
            resetUI();
            isScan = false;
            showProgressDialog(getString(R.string.query_data_title));
            ProblemReportReq req = new ProblemReportReq();
            req.setEwbNo(waybillNo);
            req.setCurrentOrgCode(mOrgCode);
            // Any failure while building the request restores isScan and the dialog, so the screen
            // is not left waiting.
            json = JsonUtils.toJson(req);
        } catch (Exception ex) {
            Log.e(String.format("ProblemReportScanActivity 根据运单号获取站点信息，参数异常:%s", ex.toString()));
            isScan = true;
            hideProgressDialog();
            soundToastError("数据异常，请重试");
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryPdaProblem, json, new OkHttpResponseCallback() {

            @Override
            public void onFailure(BusinessException e) {
                isScan = true;
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String result) {
                try {
                    ResponseBaseEntity<PdaProblemStation> responseContent = GsonUtils.fromJson(result, PdaProblemStationType);
                    if (responseContent.isSuccess()) {
                        String errorMessage;
                        mWaybillNoEt.setText(waybillNo);
                        // The tag keeps the queried number next to the editable text.
                        mWaybillNoEt.setTag(waybillNo);
                        mProblemStation = responseContent.getResult();

                        if (mProblemStation != null) {
                            List<PdaSite> defaultSites = mProblemStation.getDefaultSites();
                            // The default sites become the notification selection, and their names
                            // are shown joined by commas, for example "A,B"; a null or empty list
                            // leaves the selection unset.
                            if (defaultSites != null && defaultSites.size() > 0) {
                                mSelectOrgList = defaultSites;
                                int size = defaultSites.size();
                                StringBuffer selectedOrgCodes = new StringBuffer();
                                StringBuffer selectedOrgNames = new StringBuffer();

                                for (int i = 0; i < size; i++) {
                                    if (i != 0) {
                                        selectedOrgCodes.append(",");
                                        selectedOrgNames.append(",");
                                    }
                                    PdaSite site = defaultSites.get(i);
                                    selectedOrgCodes.append(site.getOrgCode());
                                    selectedOrgNames.append(site.getOrgName());
                                }

                                mNotifySiteTv.setText(selectedOrgNames.toString());
                            }

                            if (isWaybill) {
                                queryWaybill(waybillNo);
                            } else {
                                mCurrentWaybill = new WaybillMistake();
                                mCurrentWaybill.setWaybillNo(waybillNo);
                                mCurrentWaybill.setTotalCargoCount(1);
                                mWaybillTotalPieceTv.setText("1");
                                soundSucceed();
                            }
                            return;
                        } else {
                            // A successful response with no station result is reported as "no
                            // information yet for this number".
                            errorMessage = String.format("暂未获取到%s对应信息，请重试", waybillNo);
                        }
                        soundToastError(errorMessage);
                    } else {
                        String message = responseContent.getMsg();
                        // When the server gives no message, the raw response body is shown
                        // instead; the other callbacks below use the same fallback.
                        if (message == null || message.length() == 0) {
                            message = result;
                        }
                        soundToastError(message);
                    }
                } catch (Exception ex) {
                    Log.e(String.format("ProblemReportScanActivity 根据运单号获取站点信息 数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(ex)));
                    soundToastError("根据运单号获取站点信息，数据异常请重试");
                } finally {
                    hideProgressDialog();
                    isScan = true;
                }
            }

        });

    }

    /**
     * Keeps the generic type ResponseBaseEntity<PdaProblemStation> for Gson; as an instance field
     * it is ready before any callback runs.
     */
    private TypeToken<ResponseBaseEntity<PdaProblemStation>> PdaProblemStationType =
            new TypeToken<ResponseBaseEntity<PdaProblemStation>>() {
            };

    /**
     * 根据运单号获取运单信息
     */
    private void queryWaybill(final String waybillNo) {
        String json;
        try {
            isScan = false;
            showProgressDialog(getString(R.string.query_data_title));
            // Asks for a single waybill and only the columns listed, which cover what the form and
            // the report request read from WaybillMistake.
            List<String> waybillNoList = new ArrayList<>(1);
            waybillNoList.add(waybillNo);
            List<String> columnNames = new ArrayList<>();
            columnNames.add("waybillNo");//运单号
            columnNames.add("sendOrgCode");//发货网点代码
            columnNames.add("sendOrgName");//发货网点名称
            columnNames.add("productTypeCode");//产品类型标准代码
            columnNames.add("productTypeName");//产品类型标准名称
            columnNames.add("temperatureRangeCode");//温度范围代码
            columnNames.add("temperatureRangeName");//温度范围名称
            columnNames.add("transportStatus");//运单状态
            columnNames.add("totalCargoCount");//总件数
            columnNames.add("deliverTypeCode");//派送方式代码
            columnNames.add("deliverTypeName");//派送方式名称

            ReceivingPictureWaybillReq req = new ReceivingPictureWaybillReq();
            req.setWaybillNos(waybillNoList);
            req.setColumnNames(columnNames);
            json = JsonUtils.toJson(req);
        } catch (Exception ex) {
            Log.e(String.format("ProblemReportQualityScanActivity 根据运单号获取运单信息，参数异常:%s", ex.toString()));
            isScan = true;
            hideProgressDialog();
            soundToastError("数据异常，请重试");
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryWaybillInfoByNo, json, new OkHttpResponseCallback() {

            @Override
            public void onFailure(BusinessException e) {
                isScan = true;
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String result) {
                try {
                    hideProgressDialog();
                    //1.规范化解析
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    Type errorResponseType = new TypeToken<ResponseBaseEntity<List<WaybillMistake>>>() {
                    }.getType();
                    ResponseBaseEntity<List<WaybillMistake>> responseContent = gson.fromJson(result, errorResponseType);
                    if (responseContent.isSuccess()) {
                        List<WaybillMistake> waybillMistake = responseContent.getResult();
                        // An empty result list is reported as "no information found for this
                        // number", and mCurrentWaybill keeps whatever the station step set, which
                        // for waybills is null after resetUI.
                        if (waybillMistake == null || waybillMistake.size() == 0) {
                            soundToastError("未查询到此单信息");
                            isScan = true;
                            return;
                        }

                        mCurrentWaybill = waybillMistake.get(0);
                        //运单状态不为“已作废”实现正常逻辑，否则提示运单已作废
                        if ("AL_CANCEL".equals(mCurrentWaybill.getTransportStatus())) {
                            resetUI();
                            soundToastError("运单已作废,无法做差错申报");
                            isScan = true;
                        } else {
                            mWaybillTotalPieceTv.setText(String.valueOf(mCurrentWaybill.getTotalCargoCount()));
                            String waybillNo = mCurrentWaybill.getWaybillNo();
                            mWaybillNoEt.setText(waybillNo);
                            // Moves the cursor to the end of the number just written into the
                            // field.
                            mWaybillNoEt.setSelection(waybillNo.length());//索引移动到末尾
                            mWaybillNoEt.setTag(waybillNo);

                            // Only when the delivery section is already showing is it refilled
                            // from the waybill; if the type is chosen after the scan, showBookDate
                            // fills it from mCurrentWaybill instead, so either order ends with the
                            // same values.
                            if (mDeliveryMethodRl.getVisibility() == View.VISIBLE) {
                                String deliverTypeCode = mCurrentWaybill.getDeliverTypeCode();
                                String deliverTypeName = mCurrentWaybill.getDeliverTypeName();
                                mDeliveryMethodTv.setText(deliverTypeName);
                                mDeliveryMethodTv.setTag(deliverTypeCode);
                            }

                            soundSucceed();
                        }
                    } else {
                        isScan = true;
                        String message = responseContent.getMsg();
                        if (message == null || message.length() == 0) {
                            message = result;
                        }
                        soundToastError(message);
                    }
                } catch (Exception ex) {
                    isScan = true;
                    Log.e(String.format("ProblemReportQualityScanActivity 根据运单号获取运单信息 数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(ex)));
                    soundToastError("获取运单信息，数据异常请重试");
                } finally {
                    isScan = true;
                }
            }

        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back_iv:
                int imgListSize = mCameraUtils.getImgPaths().size();
                // The message depends on whether photos exist; confirming triggers dialogOnclick
                // with REQUEST_BACK, which deletes local photos and closes.
                String msg = (imgListSize == 0) ? "确认要退出此功能" : "已有拍照图片，退出会被清空";
                CustomDialog.showDialogDiyTwoMessage(msg, getString(R.string.confirm), getString(R.string.cancel), this, REQUEST_BACK);
                break;
            case R.id.top_right_tv:
                startScanRecord();
                break;
            case R.id.activity_problem_report_quality_problem_type_layout:
                choiceProblemType();
                break;
            case R.id.activity_problem_report_quality_book_date_layout:
                choiceBookDate();
                break;
            case R.id.activity_problem_report_quality_book_date_time_tv:
                choiceBookDateTime();
                break;
            case R.id.activity_problem_report_quality_notify_site_layout:
                choiceNotifySites();
                break;
            case R.id.activity_problem_report_quality_waybill_no_btn:
                // A typed number takes the same path as a scanned one.
                String waybillNo = mWaybillNoEt.getText().toString().trim();
                onScan(waybillNo);
                break;
            case R.id.activity_problem_report_quality_execute_btn:
                commit();
                break;
            case R.id.activity_problem_report_quality_delivery_method_layout:
                choiceDeliverType();
                break;
        }

    }

    private void choiceDeliverType() {
        // Needs a looked-up waybill, because the delivery choice here replaces the waybill's own
        // delivery code and name.
        if (mCurrentWaybill == null) {
            soundToastError("请扫描或输入运单号，获取运单送货方式信息");
            return;
        }
        showDeliverTypeWindow();
    }

    /**
     * 选择预约派送日期
     */
    private void choiceBookDate() {
        int currentYear = mCalendar.get(Calendar.YEAR);
        int currentMonth = mCalendar.get(Calendar.MONTH);
        int currentDay = mCalendar.get(Calendar.DATE);
        // Resets the dialog to the captured today each time it opens, so a previous choice is not
        // preselected.
        mDatePickerDialog.updateDate(currentYear, currentMonth, currentDay);
        mDatePickerDialog.show();
    }

    /**
     * 选择预约派送时间
     */
    private void choiceBookDateTime() {
        mDialogTimePicker.show();
    }

    /**
     * 选择问题件类型
     */
    private void choiceProblemType() {
        // Fetches lazily; on success the fetch callback opens the popup itself.
        if (mProblemTypeList == null || mProblemTypeList.size() == 0) {
            queryQualityProblemType();
        } else {
            showProblemTypeWindow();
        }
    }

    /**
     * 选择通知网点
     */
    private void choiceNotifySites() {
        // Route data comes from the station lookup, so nothing can be offered before a scan.
        if (mProblemStation == null) {
            soundToastError("请扫描或输入运单号，获取运单站点信息");
            return;
        }

        // Current selections are marked checked and placed first; dynamic routes, then planned
        // routes, are added with duplicate org codes dropped. The chooser gets the list as
        // "dataSource", with "maxSelected" set to 5 and a source type of all sites.
        List<PdaSite> pdaSites = new ArrayList<>();
        if (mSelectOrgList != null) {
            for (PdaSite site : mSelectOrgList) {
                site.setChecked(true);
            }
            pdaSites.addAll(mSelectOrgList);
        }

        routeIntegrate(pdaSites, mProblemStation.getTrackDynamicRoutes());
        routeIntegrate(pdaSites, mProblemStation.getTrackPlanRoutes());

        Intent intent = new Intent(this, StationMultiChooseTopActivity.class);
        intent.putExtra("dataSource", (Serializable) pdaSites);
        intent.putExtra("maxSelected", 5);
        intent.putExtra("source_type", StationTypeEnum.ALL_SITE.getValue());
        startActivityForResult(intent, STATION_REQUEST);
    }

    /**
     * 将路由站点中尚未包含的站点（按网点代码）合并到主列表
     */
    private void routeIntegrate(List<PdaSite> mainList, List<PdaSite> childList) {
        // Adds each child site whose org code is not yet in mainList. With mainList [A] and
        // childList [A, B, B, null, C], it ends as [A, B, C]: B is added once because added sites
        // are checked too, and null or code-less sites are skipped.
        if (childList != null) {
            if (!childList.isEmpty()) {
                for (PdaSite site : childList) {
                    if (site != null && !TextUtils.isEmpty(site.getOrgCode())) {
                        boolean isExit = false;
                        String currentOrgCode = site.getOrgCode();
                        for (PdaSite cSite : mainList) {
                            if (currentOrgCode.equals(cSite.getOrgCode())) {
                                isExit = true;
                                break;
                            }
                        }
                        if (!isExit) {
                            mainList.add(site);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void dialogOnclick(int eventId) {
        super.dialogOnclick(eventId);
        //返回
        if (REQUEST_BACK == eventId) {
            // Only the back-confirmation event closes the screen; other dialog events fall through
            // to the base class.
            finishActivity();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results with data are handled; a cancelled chooser leaves the previous selection
        // in place.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == STATION_REQUEST) {
                // The chooser's list and display names replace the current selection.
                mSelectOrgList = (List<PdaSite>) data.getSerializableExtra("PdaSite");
                mNotifySiteTv.setText(data.getStringExtra("selectedOrgNames"));

                if (mSelectOrgList != null) {
                    String mistake = null;
                    // The login org is warned about here but the selection is kept; checkData
                    // blocks submission until it is removed. Single and multiple selections differ
                    // only in the wording.
                    if (mSelectOrgList.size() == 1) {
                        for (PdaSite site : mSelectOrgList) {
                            if (mOrgCode.equals(site.getOrgCode())) {
                                mistake = "通知网点不能为登录网点";
                                break;
                            }
                        }
                    } else {
                        for (PdaSite site : mSelectOrgList) {
                            if (mOrgCode.equals(site.getOrgCode())) {
                                mistake = "通知网点不能包含登录网点";
                                break;
                            }
                        }
                    }

                    if (!TextUtils.isEmpty(mistake)) {
                        soundToastError(mistake);
                    }
                }
                return;
            }
            // Any other OK result whose "photoType" extra is 0 or missing goes to the camera
            // helper.
            int photoType = data.getIntExtra("photoType", 0);
            if (photoType == 0) {
                mCameraUtils.onActivityResult(requestCode, resultCode, data);
                return;
            }

        }
    }

    /**
     * 刷新页面
     */
    private void resetUI() {
        // Clears every input and tag, both upload queues, the station, waybill, second-level type
        // and site selection, hides all optional sections and reopens the time picker to hours
        // 0–23; the fetched problem type list is kept.
        mWaybillNoEt.setText("");
        mWaybillTotalPieceTv.setText("");
        mNotifySiteTv.setText("");
        mProblemTypeTv.setText("");
        mBookDateTv.setText("");
        mBookDateTimeTv.setText("");
        mDeliveryMethodTv.setText("");
        mDeliveryMethodTv.setTag("");
        mRemarkEt.setText("");
        mCameraUtils.refresh();
        mUnUploadFileSequence.clear();
        mUploadFileList.clear();
        mProblemStation = null;
        mBookDateLabel.setVisibility(View.GONE);
        mBookDateRl.setVisibility(View.GONE);
        mRealPieceLabel.setVisibility(View.GONE);
        mRealPieceEt.setVisibility(View.GONE);
        mDeliveryMethodLabel.setVisibility(View.GONE);
        mDeliveryMethodRl.setVisibility(View.GONE);
        mCurrentWaybill = null;
        mSelectTwoProblemType = null;
        mSelectOrgList = null;
        mScrollView.fullScroll(ScrollView.FOCUS_UP);
        mWaybillNoEt.requestFocus();
        mDialogTimePicker.updateHour(0, 23);
    }

    private void finishActivity() {
        // Deletes the captured photo files before closing, so leaving the screen does not keep
        // them on disk.
        clearLocalPhotos();
        finish();
    }

    private void clearLocalPhotos() {
        List<String> photoFileList = mCameraUtils.getImgPaths();
        // A null or empty path list deletes nothing.
        if (photoFileList != null && photoFileList.size() > 0) {
            for (String fileName : photoFileList) {
                FileUtils.deleteFile(fileName);
            }
        }
    }

    /**
     * 跳转到问题件上报查询
     */
    private void startScanRecord() {
        Intent intent = new Intent(this, ProblemReportQualityQueryActivity.class);
        startActivity(intent);
    }

    /**
     * 设置预约派送布局
     */
    private void showBookDate(ProblemType problemType) {
        // The component string controls which sections appear: containing "1" shows the
        // appointment date and time, plus the delivery method when getDeliverTypeShowFlag() is 1;
        // containing "2" shows actual pieces. For example, "12" shows both.
        String mistakeProp = problemType.getComponent();
        //默认隐藏预约派送布局
        mBookDateTv.setText("");
        mBookDateTimeTv.setText("");
        mBookDateRl.setVisibility(View.GONE);
        mBookDateLabel.setVisibility(View.GONE);
        mDeliveryMethodLabel.setVisibility(View.GONE);
        mDeliveryMethodRl.setVisibility(View.GONE);
        mDeliveryMethodTv.setText("");
        mRealPieceEt.setText("");
        mRealPieceLabel.setVisibility(View.GONE);
        mRealPieceEt.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(mistakeProp)) {
            if (mistakeProp.contains("1")) {
                mBookDateRl.setVisibility(View.VISIBLE);
                mBookDateLabel.setVisibility(View.VISIBLE);
                if (problemType.getDeliverTypeShowFlag() != 1) {
                    return;
                }
                mDeliveryMethodRl.setVisibility(View.VISIBLE);
                mDeliveryMethodLabel.setVisibility(View.VISIBLE);
                // With a known waybill, the delivery method is prefilled from it and the time
                // picker hours are set for its code.
                if (mCurrentWaybill != null) {
                    String deliverTypeCode = mCurrentWaybill.getDeliverTypeCode();
                    mDeliveryMethodTv.setTag(deliverTypeCode);
                    mDeliveryMethodTv.setText(mCurrentWaybill.getDeliverTypeName());
                    //设置时间
                    setBookDateTime(deliverTypeCode);
                }
            }

            if (mistakeProp.contains("2")) {
                mRealPieceLabel.setVisibility(View.VISIBLE);
                mRealPieceEt.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * 校验数据
     */
    public String checkData() {
        // Returns the first failing rule's message, or "" when the form is complete; commit treats
        // any non-empty result as a refusal. Checks run in the order the form is filled.
        String wayBillNo = mWaybillNoEt.getText().toString().trim();
        if (TextUtils.isEmpty(wayBillNo)) {
            return "请输入运单号";
        }
        // Non-empty type text means mSelectTwoProblemType was set alongside it, which the photo
        // rule at the end relies on.
        String problemTypeName = mProblemTypeTv.getText().toString().trim();
        if (TextUtils.isEmpty(problemTypeName)) {
            return "请选择问题类型";
        }

        if (mSelectOrgList == null || mSelectOrgList.isEmpty()) {
            return "通知网点为空,";
        }

        // Any notification site equal to the login org blocks submission; only the message differs
        // between one site and several.
        if (mSelectOrgList.size() == 1) {
            for (PdaSite site : mSelectOrgList) {
                if (mOrgCode.equals(site.getOrgCode())) {
                    return "通知网点不能为登录网点";
                }
            }
        } else {
            for (PdaSite site : mSelectOrgList) {
                if (mOrgCode.equals(site.getOrgCode())) {
                    return "通知网点不能包含登录网点";
                }
            }
        }

        if (mDeliveryMethodRl.getVisibility() == View.VISIBLE) {
            String deliverMethodName = mDeliveryMethodTv.getText().toString();
            String bookDate = mBookDateTv.getText().toString().trim();
            // The delivery rule fails only when both the method text and the book date are empty.
            if (TextUtils.isEmpty(deliverMethodName) && TextUtils.isEmpty(bookDate)) {
                return "请选择送货方式";
            }
        }

        if (mBookDateRl.getVisibility() == View.VISIBLE) {
            String bookDate = mBookDateTv.getText().toString().trim();
            if (TextUtils.isEmpty(bookDate)) {
                return "请选择预约派送时间";
            }

            // Both parts are required, because uploadProblemReport splits the range and reads both
            // halves.
            String bookDateTime = mBookDateTimeTv.getText().toString().trim();
            if (TextUtils.isEmpty(bookDateTime)) {
                return "请选择预约派送时间";
            }
        }

        if (mRealPieceEt.getVisibility() == View.VISIBLE) {
            String realPiece = mRealPieceEt.getText().toString().trim();

            if (TextUtils.isEmpty(realPiece)) {
                return "请输入实际件数";
            }

            try {
                // Non-numeric or out-of-int-range input falls into the catch and asks for a valid
                // count; with 3 total pieces, entering 4 is rejected and entering 3 passes.
                int realNum = Integer.parseInt(realPiece);
                int totalCount = mCurrentWaybill.getTotalCargoCount();
                if (realNum > totalCount) {
                    return "实际件数不能大于开单件数";
                }
            } catch (Exception e) {
                return "请输入正确件数";
            }
        }

        String mark = mRemarkEt.getText().toString().trim();
        if (TextUtils.isEmpty(mark)) {
            return "请说明问题件原因(备注)";
        }

        // The remark must be non-empty and must pass RegexTool's special-character test.
        if (RegexTool.hasSpecialChar(mark)) {
            return "问题件原因(备注)中有特殊字符";
        }

        // A second-level type whose upload flag contains "1" requires at least one photo; a null
        // path list counts as zero.
        String uploadFile = mSelectTwoProblemType.getUploadFile();
        if (!TextUtils.isEmpty(uploadFile)) {
            if (uploadFile.contains("1")) {
                int imgListSize = mCameraUtils.getImgPaths() == null ? 0 : mCameraUtils.getImgPaths().size();
                if (imgListSize == 0) {
                    return "请拍摄问题件图片";
                }

            }
        }
        return "";
    }

    private void queryQualityProblemType() {
        try {
            showProgressDialog(getString(R.string.query_data_title));
            // The type query sends an empty body and blocks scanning while it runs.
            isScan = false;
        } catch (Exception ex) {
            Log.e(String.format("ProblemReportQualityScanActivity 获取问题件类型，参数异常:%s", ex.toString()));
            isScan = true;
            hideProgressDialog();
            soundToastError("数据异常，请重试");
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryProblemType, "", new OkHttpResponseCallback() {

            @Override
            public void onFailure(BusinessException e) {
                isScan = true;
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String result) {
                try {
                    hideProgressDialog();
                    //1.规范化解析
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    Type faultCodeResponseType = new TypeToken<ResponseQualityBaseEntity<List<ProblemType>>>() {
                    }.getType();
                    ResponseQualityBaseEntity<List<ProblemType>> responseContent = gson.fromJson(result, faultCodeResponseType);
                    if (responseContent.isSuccess()) {
                        List<ProblemType> problemTypes = responseContent.getData();
                        if (problemTypes == null || problemTypes.size() == 0) {
                            soundToastError("未查询到问题件类型");
                            return;
                        }

                        // The fetched tree replaces the cached list, feeds the first-level
                        // adapter, and opens the popup in one step, so the click that started the
                        // fetch also shows the choices.
                        mProblemTypeList = problemTypes;
                        mProblemTypeRecyclerAdapter.setRefreshDataList(mProblemTypeList);
                        showProblemTypeWindow();
                    } else {
                        isScan = true;
                        String message = responseContent.getMessage();
                        if (message == null || message.length() == 0) {
                            message = result;
                        }
                        soundToastError(message);
                    }
                } catch (Exception ex) {
                    isScan = true;
                    Log.e(String.format("ProblemReportQualityScanActivity 获取问题件类型 数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(ex)));
                    soundToastError("获取差错类型，数据异常请重试");
                } finally {
                    isScan = true;
                }
            }

        });

    }

    /**
     * 重置数据
     */
    private void restProblemTypeSelectState(List<ProblemType> problemTypes) {
        if (problemTypes != null) {
            for (ProblemType type : problemTypes) {
                type.setSelected(false);
            }
        }
    }


    /**
     * 提交
     */
    private void commit() {
        String dataMessage = checkData();
        if (!TextUtils.isEmpty(dataMessage)) {
            soundToastError(dataMessage);
            return;
        }

        List<String> imgPaths = mCameraUtils.getImgPaths();
        // The queue is built from the camera paths only when both lists are empty, each entry with
        // file type "1". A retry after a failed upload continues the remaining queue, and a retry
        // after a failed report submission skips straight to the report.
        if (mUnUploadFileSequence.size() == 0 && mUploadFileList.size() == 0) {
            for (String path : imgPaths) {
                UploadImageModel model = new UploadImageModel();
                model.setFilePath(path);
                model.setFileType("1");
                mUnUploadFileSequence.add(model);
            }
        }

        // Starts the chain with the head of the queue; uploadImageFile's success callback moves on
        // to the next file or submits the report.
        if (mUnUploadFileSequence.size() > 0) {
            //进入上传程序
            isScan = false;
            showProgressDialog(getString(R.string.upload_image_title));
            UploadImageModel uploadImageModel = mUnUploadFileSequence.getFirst();
            getImageToken(uploadImageModel);
        } else {
            uploadProblemReport();
        }

    }

    /**
     * 获取图片上传token
     */
    private void getImageToken(final UploadImageModel imageUpload) {

        // A new upload token is requested for each file before its upload.
        OkHttpUtils.getInstance().doGetZtoForJsonSync(this, Common.getQualityUploadImageToken, null, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                soundToastError(e.getErrMsg());
                hideProgressDialog();
                isScan = true;
            }

            @Override
            public void onResponse(String result) {
                try {
                    //1.规范化解析
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    Type faultCodeResponseType = new TypeToken<ResponseQualityBaseEntity<String>>() {
                    }.getType();
                    ResponseQualityBaseEntity<String> responseContent = gson.fromJson(result, faultCodeResponseType);
                    if (responseContent.isSuccess()) {

                        String token = responseContent.getData();
                        // The token is used both in the upload request and in the call to the
                        // storage client.
                        uploadImageFile(imageUpload, token);
                    } else {
                        isScan = true;
                        hideProgressDialog();
                        String message = responseContent.getMessage();
                        if (message == null || message.length() == 0) {
                            message = result;
                        }
                        soundToastError(message);
                    }
                } catch (Exception ex) {
                    isScan = true;
                    Log.e(String.format("ProblemReportQualityScanActivity 获取token数据上传，数据解析失败:%s", ex.getMessage()));
                    soundToastError("图片上传失败");
                    hideProgressDialog();
                }
            }
        });
    }

    /**
     * 上传
     */
    private void uploadImageFile(final UploadImageModel imageUpload, String token) {
        // Common.URL_TYPE 0 selects the test environment with the test app id; any other value
        // selects production with the release app id. The environment is bound before every
        // upload.
        String appId = getString(R.string.appId_quality);
        if (Common.URL_TYPE == 0) {
            HttpRepository.bindEnvironment(HttpRepository.Environment.TEST);
        } else {
            HttpRepository.bindEnvironment(HttpRepository.Environment.PRODUCTION);
            appId = getString(R.string.release_appId_quality);
        }
        UploadRequest request = new UploadRequest(new File(imageUpload.getFilePath()), token);

        HttpRepository.getInstance().uploadFile(token, appId, request, new FileUploadCallback<GenericResponse<UploadResult>>() {
            @Override
            public void onSuccess(final GenericResponse<UploadResult> data) {
                // The uploaded model moves from the pending queue to the done list and stores the
                // server file name as its id, which becomes part of the report's file list.
                mUnUploadFileSequence.remove(imageUpload);
                imageUpload.setFileId(data.result.fileName);
                mUploadFileList.add(imageUpload);
                // Another pending file restarts the token step for it; an empty queue closes the
                // progress dialog and submits the report.
                if (mUnUploadFileSequence.size() > 0) {
                    //进入上传程序
                    UploadImageModel uploadImageModel = mUnUploadFileSequence.getFirst();
                    getImageToken(uploadImageModel);
                } else {
                    hideProgressDialog();
                    uploadProblemReport();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                // On failure the file stays at the head of the pending queue, so the next commit
                // retries it without repeating finished uploads.
                isScan = true;
                Log.e(throwable.toString() + ExceptionMessageUtils.errorTrackSpace((Exception) throwable));
                soundToastError("图片上传失败");
                hideProgressDialog();
            }

            @Override
            public void onProgressChange(long l, long l1) {

            }
        });
    }

    /**
     * 上传问题件
     */
    private void uploadProblemReport() {
        String json;
        try {
            isScan = false;
            showProgressDialog(getString(R.string.upload_data_title));
            ProblemReportQualityReq req = new ProblemReportQualityReq();
            // The report is built from the looked-up waybill, the login org, user and device, the
            // chosen second-level type and the notification sites.
            req.setWayBillNo(mCurrentWaybill.getWaybillNo());
            req.setSubOrderQuantity(String.valueOf(mCurrentWaybill.getTotalCargoCount()));
            req.setSendOrgCode(mCurrentWaybill.getSendOrgCode());
            req.setSendOrgName(mCurrentWaybill.getSendOrgName());
            req.setCreateOrg(mOrgCode);
            req.setLoginCode(mLoginCode);
            req.setScanEquipment(mMobileSN);
            req.setConfigCode(mSelectTwoProblemType.getValue());
            req.setConfigName(mSelectTwoProblemType.getLabel());
            req.setNoticeOrgCodeList(mSelectOrgList);

            // The uploaded file ids are sent both as the file list and as the original file name
            // list.
            if (mUploadFileList.size() > 0) {
                List<String> fileNameList = new ArrayList<>();
                for (UploadImageModel model : mUploadFileList) {
                    fileNameList.add(model.getFileId());
                }
                req.setFileList(fileNameList);
                req.setOriginFileNameList(fileNameList);
            }

            if (mDeliveryMethodRl.getVisibility() == View.VISIBLE) {
                String deliverMethodName = mDeliveryMethodTv.getText().toString();
                // The tag holds either the code from the waybill or the one picked in the delivery
                // popup.
                req.setSelectDeliverTypeCode(mDeliveryMethodTv.getTag().toString());
                req.setSelectDeliverTypeName(deliverMethodName);
            }

            if (mBookDateRl.getVisibility() == View.VISIBLE) {
                String bookDate = mBookDateTv.getText().toString().trim();
                String bookDateTime = mBookDateTimeTv.getText().toString().trim();
                // A range "09:00-12:00" with date D becomes a start of "D 09:00:00" and an
                // appointment date of "D 12:00:00".
                String[] bookDateTimeArrays = bookDateTime.split("-");
                req.setAppointmentStartDate(String.format("%s %s:00", bookDate, bookDateTimeArrays[0]));
                req.setAppointmentDate(String.format("%s %s:00", bookDate, bookDateTimeArrays[1]));
            }

            // Actual pieces are sent as entered text, already checked by checkData.
            if (mRealPieceEt.getVisibility() == View.VISIBLE) {
                String actualNumber = mRealPieceEt.getText().toString().trim();
                req.setActualNumber(actualNumber);
            }

            String mark = mRemarkEt.getText().toString().trim();
            req.setProblemMsg(mark);
            json = JsonUtils.toJson(req);
        } catch (Exception ex) {
            Log.e(String.format("ProblemReportQualityScanActivity 问题件数据提交，参数异常:%s", ex.toString()));
            isScan = true;
            hideProgressDialog();
            soundToastError("数据异常，请重试");
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadProblemReport, json, new OkHttpResponseCallback() {

            @Override
            public void onFailure(BusinessException e) {
                isScan = true;
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String result) {
                try {
                    hideProgressDialog();
                    //1.规范化解析
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    Type faultCodeResponseType = new TypeToken<ResponseQualityBaseEntity<Object>>() {
                    }.getType();
                    ResponseQualityBaseEntity<Object> responseContent = gson.fromJson(result, faultCodeResponseType);
                    // On success the form is reset for the next report. On failure the form and
                    // uploaded file ids are kept, so resubmitting skips the photo uploads.
                    if (responseContent.isSuccess()) {
                        soundToastSucceed("问题件上报成功");
                        resetUI();
                    } else {
                        String message = responseContent.getMessage();
                        if (message == null || message.length() == 0) {
                            message = result;
                        }
                        soundToastError(message);
                    }
                } catch (Exception ex) {
                    Log.e(String.format("ProblemReportQualityScanActivity 问题件数据提交 数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(ex)));
                    soundToastError("数据提交，数据异常请重试");
                } finally {
                    isScan = true;
                }
            }

        });

    }

    /**
     * 设置预约派送时间
     */
    private void setBookDateTime(String deliverTypeCode) {
        // The in-stock-join code limits the picker to hours 10–18 and clears any range picked
        // under the wider hours; any other code, including null, restores 0–23 and keeps the
        // current range.
        if (DeliverTypeEnum.DELIVER_TYPE_IN_STOCK_JOIN.getCode().equals(deliverTypeCode)) {
            mDialogTimePicker.updateHour(10, 18);
            mBookDateTimeTv.setText("");
        } else {
            mDialogTimePicker.updateHour(0, 23);
        }
    }

    private void showDeliverTypeWindow() {
        if (mDeliverTypePopupWindow != null) {
            // Refreshes the popup, then shows it at the bottom of the window's decor view.
            mDeliverTypePopupWindow.update();
            mDeliverTypePopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * 隐藏
     */
    private void hideDeliverTypeWindow() {
        // Dismisses only when showing, so calling it on a closed popup does nothing.
        if (mDeliverTypePopupWindow != null && mDeliverTypePopupWindow.isShowing()) {
            mDeliverTypePopupWindow.dismiss();
        }
    }
}

/*
 * Runs the parcel (bag tag) management screen: a tray list filtered by state tab, date range or
 * one scanned code, creation of new bag codes, and Bluetooth label printing. Queries go through
 * queryMaterials, which posts to the server and refills mParcelTrayList, the list the adapter
 * shows. Labels come either from mTrayNoPrintList (new codes or one row's print action) or, when
 * that list is empty, from the rows the user has ticked. Printing is a chain: printLabel connects
 * the printer, the handler callback calls queryPrintCPCL on success, and the returned CPCL text
 * goes to the printer with completion reported back through the same handler. The shared isScan
 * flag is lowered while a dialog or request is active and raised again on every exit path.
 */
package com.valretro.pdaunity.activity.parcel;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.bluetooth.BluetoothManagerActivity;
import com.valretro.pdaunity.activity.bluetooth.BluetoothUtils;
import com.valretro.pdaunity.activity.parcel.adapter.ParcelAdapter;
import com.valretro.pdaunity.activity.tray.TrayWaybillScanActivity;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.http.ResponseStatusDataBaseEntity;
import com.valretro.pdaunity.model.enums.MaterialEnum;
import com.valretro.pdaunity.model.enums.PrintTemplateTypeEnums;
import com.valretro.pdaunity.model.enums.TrayStateEnum;
import com.valretro.pdaunity.model.parcel.ParcelModel;
import com.valretro.pdaunity.model.parcel.ParcelTrayModel;
import com.valretro.pdaunity.model.req.MaterialTempReq;
import com.valretro.pdaunity.model.req.PrintLabelCPCLReq;
import com.valretro.pdaunity.model.setting.BluetoothModel;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.common.WeakRefHandler;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.SharedPreUtils;
import com.valretro.pdaunity.view.CustomDialog;
import com.valretro.pdaunity.view.SwitchButton;
import com.valretro.pdaunity.view.dialog.DialogFragmentProvider;
import com.valretro.pdaunity.view.listener.MultitaskViewClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Title: 集包管理
 */
public class ParcelActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the tray or material code; whether it is empty decides whether loadParcelTray asks for
     * one code or for a state and date filter.
     */
    private EditText mTrayNoEt;
    private TextView mDateRangeTv;

    private SwipeRefreshLayout mSwipeRefresh;
    private RecyclerView mParcelRecordRecycler;

    /**
     * Each state tab has a title label and a count label, which changeState colours together and
     * setStateCount or changeStateCount fill.
     */
    private TextView mUnUsedTv, mUnUsedCountTv, mInUseTv, mInUseCountTv, mTuringTv;
    private TextView mTuringCountTv, mFinishTv, mFinishCountTv;

    private ParcelAdapter mParcelAdapter;
    private List<ParcelTrayModel> mParcelTrayList;

    private CheckBox mSelectCheckBox;
    private RelativeLayout mBottomToolsLayout;

    /**
     * Upper limit for one print batch; it is used both when select-all ticks rows and when
     * printLabel checks the batch size.
     */
    private final int mSelectCount = 10;
    /**
     * Current state filter sent as "state" when no code is entered; it starts at 2 and only
     * changeState alters it, so no tab is highlighted until one is tapped or a single code is
     * found.
     */
    private int mTrayState = 2;
    /**
     * Date filter sent as "tag"; the dialog offers 0 for the same day and 3, 7 or 30 for that many
     * recent days, and 7 is the starting value.
     */
    private int mDateRange = 7;

    /**
     * Printer settings read from shared preferences in printLabel; they stay from the last read
     * when the stored value is empty.
     */
    protected BluetoothModel mBluetoothModel;
    /**
     * Request code for the Bluetooth manager screen, matched in onActivityResult.
     */
    private final int mBluetoothRequest = 1001;
    /**
     * Dialog id for the over-limit notice shown by selectCheckBox, matched in dialogOnclick to
     * restore the scan flag.
     */
    private final int mTotalToast = 1002;

    /**
     * Tray codes queued for printing ahead of ticked rows; queryPrintCPCL and printLabel read it
     * first, and it is cleared on every reload, before each create, and when printing finishes.
     */
    private List<String> mTrayNoPrintList = new ArrayList<>();

    @Override
    protected void afterView() {
        // Views must be bound and listeners set before the first load, because loadParcelTray
        // reads mTrayNoEt and the response handler writes to the count labels and adapter.
        super.afterView();

        initView();
        initViewListener();

        loadParcelTray();
    }

    private void initView() {
        customTitle(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE, "",
                "建包", this.getString(R.string.parcel_title));

        mTrayNoEt = findViewById(R.id.activity_parcel_tray_no_et);
        mDateRangeTv = findViewById(R.id.activity_parcel_date_tv);
        mSwipeRefresh = findViewById(R.id.activity_parcel_swipe_refresh);
        mParcelRecordRecycler = findViewById(R.id.activity_parcel_recycler_view);

        mUnUsedTv = findViewById(R.id.activity_parcel_state_unused_tv);
        mUnUsedCountTv = findViewById(R.id.activity_parcel_state_unused_count_tv);
        mInUseTv = findViewById(R.id.activity_parcel_state_in_use_tv);
        mInUseCountTv = findViewById(R.id.activity_parcel_state_in_use_count_tv);
        mTuringTv = findViewById(R.id.activity_parcel_state_turing_tv);
        mTuringCountTv = findViewById(R.id.activity_parcel_state_turing_count_tv);
        mFinishTv = findViewById(R.id.activity_parcel_state_finish_tv);
        mFinishCountTv = findViewById(R.id.activity_parcel_state_finish_count_tv);

        mSelectCheckBox = findViewById(R.id.activity_parcel_select_cb);
        mBottomToolsLayout = findViewById(R.id.activity_parcel_bottom_tools_layout);

        // The adapter is built around this same list instance, so the code clears or refills
        // mParcelTrayList in place and then calls a notify method, rather than assigning a new
        // list.
        mParcelTrayList = new ArrayList<>();
        mParcelAdapter = new ParcelAdapter(mParcelTrayList);
        mParcelRecordRecycler.setAdapter(mParcelAdapter);
        mParcelAdapter.setItemViewClickListener(new MultitaskViewClickListener() {
            @Override
            public void onClickListener(int position, int action) {
                // Action 1 flips the row's tick, action 2 opens collecting for that tray, and
                // action 3 prints only that tray's label.
                ParcelTrayModel item = mParcelTrayList.get(position);
                // 1: toggle selection, 2: start collecting, 3: print label
                if (action == 1) {
                    boolean select = item.isSelect();
                    item.setSelect(!select);
                    mParcelAdapter.notifyItemChanged(position);

                    // Unticking any row means not all rows are ticked, so the select-all box is
                    // cleared; ticking a row leaves the box as it is.
                    if (select)
                        mSelectCheckBox.setChecked(false);
                } else if (action == 2) {
                    startBindTray(item.getTrayNo());
                } else if (action == 3) {
                    String trayNo = item.getTrayNo();

                    // Replacing the queue with this one code makes printLabel ignore any ticked
                    // rows and print this label alone.
                    mTrayNoPrintList.clear();
                    mTrayNoPrintList.add(trayNo);

                    printLabel();
                }
            }
        });

        // Pull-to-refresh reruns the same query with the current field text and filters;
        // queryMaterials stops the spinner on every outcome.
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadParcelTray();
            }
        });
    }

    private void initViewListener() {
        // mBackIV and mRightTv are the title bar views set up by customTitle; the right one reads
        // "建包" and opens the create dialog.
        mBackIV.setOnClickListener(this);
        mRightTv.setOnClickListener(this);
        findViewById(R.id.activity_parcel_tray_query_btn).setOnClickListener(this);
        mUnUsedTv.setOnClickListener(this);
        mInUseTv.setOnClickListener(this);
        mTuringTv.setOnClickListener(this);
        mFinishTv.setOnClickListener(this);
        mDateRangeTv.setOnClickListener(this);
        findViewById(R.id.activity_parcel_print_btn).setOnClickListener(this);
        mSelectCheckBox.setOnClickListener(this);
    }

    /**
     * @description: 开始集货
     */
    private void startBindTray(String trayNo) {
        // Opens the collecting screen for one tray, passing its code as "trayNo" and a fixed menu
        // title.
        Intent intent = new Intent(this, TrayWaybillScanActivity.class);
        intent.putExtra("menuTitle", "集货");
        intent.putExtra("trayNo", trayNo);
        startActivity(intent);
    }

    /**
     * @description: 载入集包托盘数据
     */
    private void loadParcelTray() {
        // Clearing the print queue first means later prints fall back to the ticked rows of the
        // new result.
        mTrayNoPrintList.clear();
        queryMaterials(mTrayNoEt.getText().toString().trim(), mDateRange, mTrayState);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.top_back_iv:
                backFinish();
                break;
            case R.id.top_right_tv:
                showCreateMaterials();
                break;
            case R.id.activity_parcel_state_unused_tv:
                // Each tab clears the code field and recolours the tabs through changeState, so
                // the following load sends the state and date filter rather than a code.
                changeState(TrayStateEnum.UNUSED.getValue());
                loadParcelTray();
                break;
            case R.id.activity_parcel_state_in_use_tv:
                changeState(TrayStateEnum.IN_USE.getValue());
                loadParcelTray();
                break;
            case R.id.activity_parcel_state_turing_tv:
                changeState(TrayStateEnum.TURING.getValue());
                loadParcelTray();
                break;
            case R.id.activity_parcel_state_finish_tv:
                changeState(TrayStateEnum.FINISH.getValue());
                loadParcelTray();
                break;
            case R.id.activity_parcel_date_tv:
                showParcelRangeDate();
                break;
            case R.id.activity_parcel_tray_query_btn:
                // The query button only searches by code; with an empty field it reports an error
                // instead of loading the whole filter.
                if (TextUtils.isEmpty(mTrayNoEt.getText().toString().trim())) {
                    soundToastError("请输入或扫描物资编码");
                    return;
                }
                loadParcelTray();
                break;
            case R.id.activity_parcel_select_cb:
                // The box has already toggled when the click arrives, so isChecked is the new
                // state.
                selectCheckBox(mSelectCheckBox.isChecked());
                break;
            case R.id.activity_parcel_print_btn:
                printLabel();
                break;
            default:
                break;
        }
    }

    @Override
    public void dialogOnclick(int dialogId) {
        super.dialogOnclick(dialogId);
        // Only the over-limit notice raises the scan flag here; other dialog ids are left to the
        // base class.
        if (dialogId == mTotalToast) {
            isScan = true;
        }
    }

    /**
     * @description: 选择状态
     */
    private void selectCheckBox(boolean check) {
        // Ticking selects at most mSelectCount rows; unticking clears every row. Example: with 6
        // rows all 6 are ticked; with 14 rows the first 10 are ticked, the last 4 stay clear and a
        // notice explains the limit.
        if (check) {
            if (mParcelTrayList.size() > mSelectCount) {
                isScan = false;
                // The box is kept checked although only part of the list is ticked, and the scan
                // flag stays down until the notice is confirmed.
                mSelectCheckBox.setChecked(true);
                CustomDialog.showDialogDiyMessage(
                        String.format("打印物资编码，一次打印数量不能超过%d条", mSelectCount),
                        getString(R.string.confirm), this, mTotalToast);
                selectCheckPrintLabelCount(mSelectCount);
                mParcelAdapter.notifyDataSetChanged();
                return;
            } else {
                selectCheckPrintLabelCount(mSelectCount);
            }
        } else {
            for (ParcelTrayModel item : mParcelTrayList) {
                item.setSelect(false);
            }
        }

        mParcelAdapter.notifyDataSetChanged();
    }

    /**
     * @param count 默认选择数
     * @description: 默认选择打印标签数
     */
    private void selectCheckPrintLabelCount(int count) {
        // Ticks rows by position. Example with count 10 and 12 rows: indexes 0 to 9 are ticked, 10
        // and 11 are unticked, so rows ticked earlier beyond the limit are cleared.
        int index = 0;
        for (ParcelTrayModel item : mParcelTrayList) {
            if (index >= count)
                item.setSelect(false);
            else
                item.setSelect(true);
            index++;
        }
    }

    /**
     * @param state 状态
     * @description: 状态切换
     */
    private void changeState(int state) {
        // Clearing the code field makes the next loadParcelTray send state and tag instead of a
        // single code.
        mTrayNoEt.setText("");

        this.mTrayState = state;
        mUnUsedTv.setTextColor(getResources().getColor(R.color.color_black));
        mUnUsedCountTv.setTextColor(getResources().getColor(R.color.color_black));

        mInUseTv.setTextColor(getResources().getColor(R.color.color_black));
        mInUseCountTv.setTextColor(getResources().getColor(R.color.color_black));

        mTuringTv.setTextColor(getResources().getColor(R.color.color_black));
        mTuringCountTv.setTextColor(getResources().getColor(R.color.color_black));

        mFinishTv.setTextColor(getResources().getColor(R.color.color_black));
        mFinishCountTv.setTextColor(getResources().getColor(R.color.color_black));

        // The bottom print tools are shown for every state except FINISH, which hides them.
        mBottomToolsLayout.setVisibility(View.VISIBLE);
        if (state == TrayStateEnum.UNUSED.getValue()) {
            mUnUsedTv.setTextColor(getResources().getColor(R.color.color_green_mint));
            mUnUsedCountTv.setTextColor(getResources().getColor(R.color.color_green_mint));
        } else if (state == TrayStateEnum.IN_USE.getValue()) {
            mInUseTv.setTextColor(getResources().getColor(R.color.color_green_mint));
            mInUseCountTv.setTextColor(getResources().getColor(R.color.color_green_mint));
        } else if (state == TrayStateEnum.TURING.getValue()) {
            mTuringTv.setTextColor(getResources().getColor(R.color.color_green_mint));
            mTuringCountTv.setTextColor(getResources().getColor(R.color.color_green_mint));
        } else if (state == TrayStateEnum.FINISH.getValue()) {
            mFinishTv.setTextColor(getResources().getColor(R.color.color_green_mint));
            mFinishCountTv.setTextColor(getResources().getColor(R.color.color_green_mint));

            mBottomToolsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the count of one tab only; the single-code search uses it to show 1 for the found
     * tray's state and leaves the other counts as they were.
     */
    private void changeStateCount(int state, int count) {
        if (state == TrayStateEnum.UNUSED.getValue()) {
            mUnUsedCountTv.setText(String.format("%d", count));
        } else if (state == TrayStateEnum.IN_USE.getValue()) {
            mInUseCountTv.setText(String.format("%d", count));
        } else if (state == TrayStateEnum.TURING.getValue()) {
            mTuringCountTv.setText(String.format("%d", count));
        } else if (state == TrayStateEnum.FINISH.getValue()) {
            mFinishCountTv.setText(String.format("%d", count));
        }
    }

    /**
     * Fills all four counts from a filter query, in the order unused, in use, in transit,
     * finished.
     */
    private void setStateCount(int un, int use, int turn, int finish) {
        mUnUsedCountTv.setText(String.format("%d", un));
        mInUseCountTv.setText(String.format("%d", use));
        mTuringCountTv.setText(String.format("%d", turn));
        mFinishCountTv.setText(String.format("%d", finish));
    }

    private void backFinish() {
        finish();
    }

    @Override
    protected void onScan(String code) {
        super.onScan(code);
        // The scan flag is lowered first and raised again only on rejection; on success
        // queryMaterials restores it when its request ends.
        isScan = false;
        // Codes that fail RegexTool.isCycleMaterials are rejected before any request, and the
        // field keeps its previous text.
        if (!RegexTool.isCycleMaterials(code)) {
            isScan = true;
            soundToastError("请输入或扫描正确的物资编码");
            return;
        }

        mTrayNoEt.setText(code);
        loadParcelTray();
    }

    private void showParcelRangeDate() {
        isScan = false;
        // Shows a date-range dialog that cannot be closed by tapping outside; only the cancel or
        // save buttons end it.
        DialogFragmentProvider dialogFragmentProvider = DialogFragmentProvider.getInstance(this)
                .layoutId(R.layout.dialog_create_date_range_layout)
                .position(1)
                .canceledOnTouchOutside(false);
        dialogFragmentProvider.show(getSupportFragmentManager(), "createDateRangeDialogFragment");

        View view = dialogFragmentProvider.contentView();

        TextView todayTv = view.findViewById(R.id.dialog_create_date_range_today_tv);
        TextView day3Tv = view.findViewById(R.id.dialog_create_date_range_3day_tv);
        TextView day7Tv = view.findViewById(R.id.dialog_create_date_range_7day_tv);
        TextView day30Tv = view.findViewById(R.id.dialog_create_date_range_30day_tv);//近30天

        // A one-element array lets the click listeners change the choice; it starts at 0, so
        // saving without tapping an option selects the same day even if 7 was active.
        final int[] dateRange = {0};
        todayTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectDateState(0, todayTv, day3Tv, day7Tv, day30Tv);
                dateRange[0] = 0;
            }
        });
        day3Tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectDateState(3, todayTv, day3Tv, day7Tv, day30Tv);
                dateRange[0] = 3;
            }
        });
        day7Tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectDateState(7, todayTv, day3Tv, day7Tv, day30Tv);
                dateRange[0] = 7;
            }
        });
        day30Tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectDateState(30, todayTv, day3Tv, day7Tv, day30Tv);
                dateRange[0] = 30;
            }
        });

        //取消
        view.findViewById(R.id.dialog_create_date_range_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFragmentProvider.dismiss();
                isScan = true;
            }
        });
        //保存
        view.findViewById(R.id.dialog_create_date_range_submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving stores the choice, updates the label ("当天" for 0, otherwise "近N天", e.g.
                // 30 gives "近30天"), and queries with an empty code so the state and date filters
                // apply whatever the field holds.
                mDateRange = dateRange[0];
                if (mDateRange == 0)
                    mDateRangeTv.setText("当天");
                else
                    mDateRangeTv.setText(String.format("近%d天", mDateRange));
                mTrayNoPrintList.clear();
                // The scan flag is not raised here; queryMaterials raises it when its request
                // finishes.
                queryMaterials("", mDateRange, mTrayState);
                dialogFragmentProvider.dismiss();
            }
        });
    }

    /**
     * Clears all four backgrounds, then highlights the option equal to num; a value other than 0,
     * 3, 7 or 30 leaves none highlighted.
     */
    private void setSelectDateState(int num, TextView todayTv, TextView day3Tv, TextView day7Tv, TextView day30Tv) {
        todayTv.setBackgroundColor(getResources().getColor(R.color.transparent));
        day3Tv.setBackgroundColor(getResources().getColor(R.color.transparent));
        day7Tv.setBackgroundColor(getResources().getColor(R.color.transparent));
        day30Tv.setBackgroundColor(getResources().getColor(R.color.transparent));

        if (num == 0)
            todayTv.setBackgroundColor(getResources().getColor(R.color.color_green_mint));
        else if (num == 3)
            day3Tv.setBackgroundColor(getResources().getColor(R.color.color_green_mint));
        else if (num == 7)
            day7Tv.setBackgroundColor(getResources().getColor(R.color.color_green_mint));
        else if (num == 30)
            day30Tv.setBackgroundColor(getResources().getColor(R.color.color_green_mint));
    }

    /**
     * @description: 创建包牌号
     */
    private void showCreateMaterials() {
        // Dialog for creating bag codes: a count field and a switch that decides whether the new
        // codes print at once.
        isScan = false;
        DialogFragmentProvider dialogFragmentProvider = DialogFragmentProvider.getInstance(this)
                .layoutId(R.layout.dialog_create_materials_layout)
                .position(1)
                .canceledOnTouchOutside(false);
        dialogFragmentProvider.show(getSupportFragmentManager(), "createMaterialDialogFragment");

        View view = dialogFragmentProvider.contentView();

        final EditText countEt = view.findViewById(R.id.dialog_create_materials_count_et);
        final SwitchButton printState = view.findViewById(R.id.dialog_create_materials_print_state_select_btn);

        //取消
        view.findViewById(R.id.dialog_create_materials_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFragmentProvider.dismiss();
                isScan = true;
            }
        });
        //生成包牌号
        view.findViewById(R.id.dialog_create_materials_submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTrayNoPrintList.clear();
                // The dialog stays open on invalid input so the user can correct it; it is
                // dismissed only after createMaterials is started.
                String number = countEt.getText().toString();

                if (TextUtils.isEmpty(number)) {
                    soundToastError("请输入建包数");
                    return;
                }

                int count = Integer.parseInt(number);
                // Rejects zero and counts above 20; the empty case was handled above.
                if (count > 20 || count == 0) {
                    soundToastError("建包数范围1-20");
                    return;
                }

                createMaterials(printState.isChecked(), count);
                dialogFragmentProvider.dismiss();
            }
        });
    }

    /**
     * Posts a create request for a number of temporary bag codes for this organisation; on success
     * it either prints the returned codes or reloads the list, depending on printState.
     */
    private void createMaterials(final boolean printState, int number) {
        String requestJson;
        try {
            showProgressDialog(getString(R.string.query_data_title));

            mTrayNoPrintList.clear();
            isScan = false;

            // The request carries the count, the TEMP_BAG material code and the organisation code
            // and name from the base activity.
            MaterialTempReq req = new MaterialTempReq();
            req.setNum(number);
            req.setMaterialCode(MaterialEnum.TEMP_BAG.getCode());
            req.setOrgCode(mOrgCode);
            req.setOrgName(mOrgName);
            requestJson = JsonUtils.toJson(req);
        } catch (Exception e) {
            Log.e(String.format("%s 获取包牌号信息异常:%s", "ParcelActivity", ExceptionMessageUtils.errorTrackSpace(e)));
            isScan = true;
            return;
        }
        // Both callbacks hide the progress dialog opened above and raise the scan flag, so the
        // screen never stays blocked after a reply or failure.
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.createMaterial, requestJson,
                new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException businessException) {
                        isScan = true;
                        hideProgressDialog();
                        soundToastError(businessException.getErrMsg());
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            hideProgressDialog();
                            isScan = true;
                            // The response is parsed as a generic entity whose result is the list
                            // of newly created codes.
                            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                            ResponseBaseEntity<List<String>> responseEntity = gson.fromJson(response,
                                    new TypeToken<ResponseBaseEntity<List<String>>>() {}.getType());

                            if (responseEntity.isSuccess()) {
                                List<String> items = responseEntity.getResult();
                                // With printing on, the new codes become the print queue and
                                // printLabel prints them instead of any ticked rows; the list is
                                // not reloaded in that branch.
                                if (printState) {
                                    mTrayNoPrintList.addAll(items);
                                    printLabel();
                                } else {
                                    // Without printing, the code field is cleared so the reload
                                    // uses the state and date filter and shows the new entries.
                                    mTrayNoEt.setText("");
                                    loadParcelTray();

                                    soundToastSucceed("新建包牌成功");
                                }
                            } else {
                                String messages = responseEntity.getMsg();
                                // When the server gives no message, the raw response text is shown
                                // so the user still sees why the call failed.
                                if (messages == null || messages.length() == 0) {
                                    messages = response;
                                }

                                soundToastError(messages);
                                isScan = true;
                            }
                        } catch (Exception exception) {
                            isScan = true;
                            Log.e(String.format("%s 获取包牌号信息异常，数据解析失败:%s","ParcelActivity",
                                    ExceptionMessageUtils.errorTrackSpace(exception)));
                            soundToastError("系统异常，请重试或联系管理员");
                        }
                    }
                });
    }

    /**
     * 获取临时托盘码信息
     */
    private void queryMaterials(final String trayNo, int tag, int state) {
        // Builds the list query: with a code it sends only trayNo and orgCode; without one it
        // sends state, tag (the day range) and orgCode. The response refills mParcelTrayList and
        // the tab counts.
        String requestJson;
        try {
            isScan = false;
            showProgressDialog(getString(R.string.query_data_title));

            Map<String, Object> params = new HashMap<>();
            if (TextUtils.isEmpty(trayNo)) {
                params.put("state", state);
                params.put("tag", tag);
            } else {
                params.put("trayNo", trayNo);
            }
            // The organisation code is sent in both modes.
            params.put("orgCode", mOrgCode);
            requestJson = JsonUtils.toJson(params);
        } catch (Exception e) {
            // On a build failure the swipe spinner is stopped here, because no callback will run
            // to stop it.
            mSwipeRefresh.setRefreshing(false);
            Log.e(String.format("%s 获取临时托盘码信息异常:%s", "ParcelActivity", ExceptionMessageUtils.errorTrackSpace(e)));
            isScan = true;
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryParcelList, requestJson,
                new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException businessException) {
                        isScan = true;
                        hideProgressDialog();
                        soundToastError(businessException.getErrMsg());
                        mSwipeRefresh.setRefreshing(false);
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            // The swipe spinner is stopped at the start of the handler so it ends
                            // even if parsing throws.
                            mSwipeRefresh.setRefreshing(false);
                            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                            ResponseBaseEntity<ParcelModel> responseEntity = gson.fromJson(response,
                                    new TypeToken<ResponseBaseEntity<ParcelModel>>() {}.getType());

                            if (responseEntity.isSuccess()) {
                                // The old rows are dropped and the select-all box unchecked only
                                // on success; on an error reply the previous list stays on screen.
                                mParcelTrayList.clear();
                                mSelectCheckBox.setChecked(false);

                                ParcelModel parcelModel = responseEntity.getResult();
                                if (parcelModel != null) {
                                    //全部
                                    if (TextUtils.isEmpty(trayNo)) {
                                        // In filter mode all four counts come from the response
                                        // and every returned row is listed.
                                        setStateCount(parcelModel.getUnused(), parcelModel.getInUse(),
                                                parcelModel.getInTransit(), parcelModel.getCompleted());

                                        List<ParcelTrayModel> items = parcelModel.getItems();
                                        if (items != null && !items.isEmpty()) {
                                            mParcelTrayList.addAll(items);
                                        }
                                    } else {
                                        //扫描托盘码
                                        List<ParcelTrayModel> items = parcelModel.getItems();
                                        if (items != null && !items.isEmpty()) {
                                            // In code mode only the first match is used: the tab
                                            // switches to that tray's state, its count shows 1,
                                            // and one row is listed.
                                            ParcelTrayModel item = items.get(0);

                                            int trayState = item.getState();
                                            changeState(trayState);
                                            changeStateCount(trayState, 1);

                                            mParcelTrayList.add(item);
                                        }
                                    }

                                    mParcelAdapter.notifyDataSetChanged();
                                } else {
                                    // A success reply with no result zeroes every count and shows
                                    // the now empty list.
                                    setStateCount(0, 0, 0, 0);
                                    mParcelAdapter.notifyDataSetChanged();
                                }
                            } else {
                                String messages = responseEntity.getMsg();
                                if (messages == null || messages.length() == 0) {
                                    messages = response;
                                }

                                soundToastError(messages);
                            }
                        } catch (Exception exception) {
                            Log.e(String.format("%s 获取临时托盘码信息异常，数据解析失败:%s",
                                    "ParcelActivity", ExceptionMessageUtils.errorTrackSpace(exception)));
                            soundToastError("系统异常，请重试或联系管理员");
                        } finally {
                            // The finally block hides the progress dialog and raises the scan flag
                            // on success, error reply and parse failure alike.
                            hideProgressDialog();
                            isScan = true;
                        }
                    }
                });
    }

    /*******************************************************************************************
     *                                  CPCL指令生成部分
     ******************************************************************************************/
    /**
     * 获取标签打印指令
     */
    protected void queryPrintCPCL() {
        // Requests CPCL print commands for the queued codes, or for the ticked rows when the queue
        // is empty, and sends the returned text to the printer. It runs only from the handler
        // after the printer connects.
        String requestJson;
        try {
            showProgressDialog(getString(R.string.query_data_title));

            List<String> trayNoList;
            if (mTrayNoPrintList.isEmpty()) {
                trayNoList = getPrintList();
            } else {
                trayNoList = mTrayNoPrintList;
            }

            PrintLabelCPCLReq req = new PrintLabelCPCLReq();
            req.setCurrentCode(mOrgCode);
            req.setCreatedBy(mLoginName);
            req.setBase64(false);
            // Printer brand and title come from mBluetoothModel, which printLabel has set before
            // connecting.
            req.setPrinterType(mBluetoothModel.getDeviceBrand());
            // The template type and service code both use the BAG template value.
            req.setTemplateType(PrintTemplateTypeEnums.BAG.getValue());
            req.setServiceCode(PrintTemplateTypeEnums.BAG.getValue());
            req.setTrayNoList(trayNoList);
            req.setDeviceModel(mBluetoothModel.getTitle());
            requestJson = JsonUtils.toJson(req);
        } catch (Exception e) {
            isScan = true;
            hideProgressDialog();
            soundToastError("参数异常，请重试");
            Log.e(String.format("%s#queryPrintCPCL 获取CPCL指令 数据请求，参数异常:%s", "ParcelActivity", e.toString()));
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryPrintLabelCPCL(), requestJson,
                new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException businessException) {
                        isScan = true;
                        hideProgressDialog();
                        soundToastError(businessException.getErrMsg());
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                            ResponseStatusDataBaseEntity<List<String>> responseEntity = gson.fromJson(response,
                                    new TypeToken<ResponseStatusDataBaseEntity<List<String>>>() {}.getType());

                            if (responseEntity.isStatus()) {
                                List<String> items = responseEntity.getData();
                                if (items != null && !items.isEmpty()) {
                                    // The server returns the commands in pieces; they are joined
                                    // in order into one string before printing.
                                    StringBuilder builder = new StringBuilder();
                                    for (String info : items) {
                                        builder.append(info);
                                    }

                                    // A list of empty strings joins to length zero and is treated
                                    // like no commands.
                                    if (builder.length() == 0) {
                                        soundToastSucceed("暂未获取到打印指令");
                                    } else {
                                        // Completion is reported through mHandler, which handles
                                        // the finish message by clearing the print queue.
                                        BluetoothUtils.getInstance().printPage(mHandler, builder.toString());
                                    }
                                } else {
                                    soundToastSucceed("暂未获取到打印指令");
                                }
                            } else {
                                // This entity reports errors through getErrMessage; an empty
                                // message falls back to the raw response.
                                String messages = responseEntity.getErrMessage();
                                if (messages == null || messages.length() == 0) {
                                    messages = response;
                                }

                                soundToastError(messages);
                            }
                        } catch (Exception exception) {
                            Log.e(String.format("%s#queryPrintCPCL 获取CPCL指令，数据解析失败:%s",
                                    "ParcelActivity", exception.getMessage()));
                            soundToastError("系统异常，请重试或联系管理员");
                        } finally {
                            isScan = true;
                            hideProgressDialog();
                        }
                    }
                });
    }

    /**
     * @description: 获取选中的标签
     * @return 已经选中的标签列表
     */
    private List<String> getPrintList() {
        // Collects the codes of ticked rows in list order; with no ticks it returns an empty list,
        // which printLabel reports as nothing to print.
        List<String> stringList = new ArrayList<>();
        for (ParcelTrayModel item : mParcelTrayList) {
            if (item.isSelect()) {
                stringList.add(item.getTrayNo());
            }
        }

        return stringList;
    }

    /***********************************************************************************************
     *                                       蓝牙打印
     **********************************************************************************************/
    private final int BLUETOOTH_CONNECT_SUCCESS = 1000;
    /**
     * Handler message codes used between this screen and the Bluetooth helper; connect and print
     * results arrive as these what values.
     */
    private final int BLUETOOTH_CONNECT_FAIL = 1001;
    private final int BLUETOOTH_OPEN = 1002;
    private final int BLUETOOTH_PRINT_FINISH = 1003;

    /**
     * Every message hides the progress dialog first, since each one ends the connect or print step
     * that opened it.
     */
    private Handler.Callback mHandlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            hideProgressDialog();

            int what = message.what;
            switch (what) {
                case BLUETOOTH_CONNECT_SUCCESS:
                    soundToastSucceed("打印机连接成功");
                    // A successful connection continues the chain by fetching the print commands.
                    queryPrintCPCL();
                    break;
                case BLUETOOTH_CONNECT_FAIL:
                    soundToastError("打印机连接失败");
                    // A failed connection opens the Bluetooth manager so another printer can be
                    // chosen.
                    startBluetoothActivity();
                    break;
                case BLUETOOTH_OPEN:
                    isScan = true;
                    soundToastError("蓝牙功能暂未开启，请先开启");
                    break;
                case BLUETOOTH_PRINT_FINISH:
                    soundToastSucceed("打印完成");
                    // Emptying the queue after printing makes the next print use the ticked rows
                    // again.
                    mTrayNoPrintList.clear();
                    break;
            }
            return true;
        }
    };
    /**
     * The callback field is declared above this line, so it already holds its value when the
     * handler is built; Java runs field initialisers in order of declaration.
     */
    protected Handler mHandler = new WeakRefHandler(mHandlerCallback);

    /**
     * @description 打印标签
     */
    protected void printLabel() {
        // Chooses what to print (queue first, ticked rows otherwise), checks the batch is
        // non-empty and at most mSelectCount, then connects to the saved printer or opens the
        // Bluetooth manager when none is saved.
        isScan = false;
        List<String> trayNoList;
        if (mTrayNoPrintList.isEmpty()) {
            trayNoList = getPrintList();
        } else {
            trayNoList = mTrayNoPrintList;
        }

        if (trayNoList == null || trayNoList.isEmpty()) {
            soundToastError("暂无需要打印信息");
            isScan = true;
            return;
        }

        // Example: a queue of 12 codes is refused outright; nothing is trimmed to the limit.
        if (trayNoList.size() > mSelectCount) {
            soundToastError(String.format("每次打印数不能超过%d条", mSelectCount));
            isScan = true;
            return;
        }

        // The saved printer is a JSON string under "blueToothMac"; an empty value keeps any model
        // read earlier.
        String blueToothMac = SharedPreUtils.getString(this, "blueToothMac", "");
        if (!TextUtils.isEmpty(blueToothMac))
            mBluetoothModel = JsonUtils.toObject(blueToothMac, BluetoothModel.class);

        if (mBluetoothModel != null) {
            showProgressDialog("连接蓝牙打印机");

            // Connecting is asynchronous; its outcome comes back as a handler message, which
            // continues with queryPrintCPCL.
            BluetoothUtils.getInstance().connect(mHandler, mBluetoothModel);
        } else {
            startBluetoothActivity();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scan flag is raised for any returning screen and result code; a successful return
        // from the Bluetooth manager only shows a toast and does not restart printing.
        isScan = true;

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case mBluetoothRequest:
                    //跳转蓝牙管理界面，连接
                    soundToastSucceed("蓝牙打印设备连接成功");
                    break;
                default:
                    break;
            }
        }
    }

    private void startBluetoothActivity() {
        Intent intent = new Intent(this, BluetoothManagerActivity.class);
        // The result comes back to onActivityResult under mBluetoothRequest.
        startActivityForResult(intent, mBluetoothRequest);
    }

    @Override
    protected int contentViewId() {
        return R.layout.activity_parcel;
    }
}

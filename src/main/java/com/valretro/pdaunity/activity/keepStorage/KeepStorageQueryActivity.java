/*
 * Runs a query screen for retained items. The user picks a retention type and a date from popup
 * lists, enters or scans a waybill number, and the list is filled from a server call. Scanner
 * input and the confirm button both go through doAfterScan. It checks and decodes the number,
 * reads the chosen type name and date from the text views, and maps the name to its code through
 * stayTypeMap. doQuery then posts the request, parses the paged JSON reply with Gson and turns
 * each record into a KeepStayModel for the adapter. Each query is bracketed by setScanState(false)
 * in doAfterScan and setScanState(true) on every exit path.
 */
package com.valretro.pdaunity.activity.keepStorage;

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
import com.valretro.pdaunity.activity.keepStorage.adapter.KeepStorageRecyclerViewAdapter;
import com.valretro.pdaunity.activity.menu.OnItemClickListener;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaDicDataDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.remote.PdaDict;
import com.valretro.pdaunity.model.remote.PdaKeepStorage;
import com.valretro.pdaunity.model.remote.PdaPageResult;
import com.valretro.pdaunity.model.req.KeepStorageQueryReq;
import com.valretro.pdaunity.model.stay.KeepStayModel;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.tools.DateUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.ScanSound;
import com.valretro.pdaunity.utils.tools.ToastUtil;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;
import com.valretro.pdaunity.view.CustomPopupWindow;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 留守件查询
 */
public class KeepStorageQueryActivity extends BaseActivity implements View.OnClickListener {

    private TextView mStayTypeTv;
    private TextView mDateTv;
    private EditText mWaybillNoEt;

    private RecyclerView mScanListView;    //扫描列表

    private List<PdaDict> stayTypeDicts = new ArrayList<>();//下载保存留守件类型
    /**
     * Also holds 全部 mapped to "-1", which doQuery turns into a null cause. If two dictionary
     * entries share a display name, the later one's code wins.
     */
    private Map<String, String> stayTypeMap = new HashMap<>();//key(类型名称)----value(类型编号)


    private CustomPopupWindow mStayTypePopupWindow;               //留守件类型选择窗口
    private CustomPopupWindow mTimePopupWindow;

    private KeepStorageRecyclerViewAdapter mRecyclerAdapter;   //RecyclerView适配器
    private List<KeepStayModel> mScanList = new ArrayList<KeepStayModel>();

    @Override
    protected int contentViewId() {
        return R.layout.activity_keep_storage_query;
    }

    @Override
    protected void afterView() {
        // initView has to run first because the listener, RecyclerView and data setup all use the
        // views it looks up.
        initView();
        initViewListener();
        initRecyclerView();
        initData();
    }

    private void initView() {
        customTitle(View.VISIBLE, View.GONE, View.GONE, View.GONE, null,
                getString(R.string.operating_query), getResources().getString(R.string.keep_storage_query));
        mStayTypeTv = (TextView) findViewById(R.id.activity_keep_storage_query_type_tv);
        mWaybillNoEt = (EditText) findViewById(R.id.activity_keep_storage_query_waybill_no_et);
        mDateTv = (TextView) findViewById(R.id.activity_keep_storage_query_time_tv);
        mScanListView = (RecyclerView) findViewById(R.id.activity_keep_storage_query_list_view);
    }

    private void initViewListener() {
        mBackIV.setOnClickListener(this);
        findViewById(R.id.activity_keep_storage_query_confirm_btn).setOnClickListener(this);
        findViewById(R.id.activity_keep_storage_query_time_layout).setOnClickListener(this);
        findViewById(R.id.activity_keep_storage_query_type_layout).setOnClickListener(this);
    }

    private void initData() {

        // Defaults the query date to today, in the same yyyy-MM-dd pattern used for the date popup
        // entries.
        String dateStr = DateUtils.format(new Date(), "yyyy-MM-dd");
        mDateTv.setText(dateStr);

        initStayTypePopupWindow();
        initQueryDatePopupWindow();
        // The label doubles as the lookup key in stayTypeMap, where initStayTypePopupWindow has
        // mapped it to "-1". A query made before any choice therefore sends no retention cause.
        mStayTypeTv.setText("全部");
    }

    private void initQueryDatePopupWindow() {
        List<String> list = DateUtils.getBeforeDate(new Date(), "yyyy-MM-dd", 15);
        mTimePopupWindow = new CustomPopupWindow(getLayoutInflater(), this, list, new OnItemClickListener() {
            @Override
            public void onClick(int position, View view) {
                // The position indexes the same list the popup was built from, so the shown text
                // is exactly the chosen entry.
                mDateTv.setText(list.get(position));
            }

            @Override
            public void onItemLongClick(int position) {
            }
        });
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mScanListView.setLayoutManager(layoutManager);

        //添加RecyclerView分割线
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        mScanListView.addItemDecoration(dividerItemDecoration);

        mRecyclerAdapter = new KeepStorageRecyclerViewAdapter();
        mScanListView.setAdapter(mRecyclerAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_back_iv:   //返回
                finishActivity();
                break;
            case R.id.activity_keep_storage_query_type_layout:
                choiceStayType();
                break;
            case R.id.activity_keep_storage_query_time_layout:
                choiceStayDate();
                break;
            case R.id.activity_keep_storage_query_confirm_btn:
                String scanNo = mWaybillNoEt.getText().toString().trim();
                // An empty field is rejected before doAfterScan, so scanning is never paused and
                // no request is sent.
                if (scanNo.length() == 0) {
                    ToastUtil.showToast(KeepStorageQueryActivity.this, "请先扫描或输入运单号");
                    return;
                }
                // The manual path passes 1 here, while the scanner path in onScan passes 0.
                doAfterScan(scanNo, 1);
                break;
        }
    }

    /**
     * 执行查询留守件接口
     */
    private void doQuery(String stayNo, String gmtCreate, String ewbNo) {
        showProgressDialog("数据请求中");

        KeepStorageQueryReq keepReq = new KeepStorageQueryReq();
        keepReq.setKeepCause(stayNo);
        // "-1" is the 全部 code, so choosing 全部 leaves keepCause null. A type name missing from
        // stayTypeMap also arrives here as null.
        if ("-1".equals(stayNo)) {
            keepReq.setKeepCause(null);
        }
        keepReq.setGmtCreate(gmtCreate);
        keepReq.setEwbNoOrHEwbNo(ewbNo);

        String json = JsonUtils.toJson(keepReq);
        OkHttpUtils.getInstance().doPostZtoForJson(Common.queryKeepStorage, json, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                // On transport failure the dialog is closed and scanning re-enabled here, because
                // the finally block in onResponse does not run for this path.
                setScanState(true);
                soundToastError(e.getErrMsg());
                hideProgressDialog();
            }

            @Override
            public void onResponse(String urlStr) {  //处理返回数据

                try {
                    // Response dates must match yyyy-MM-dd HH:mm:ss. Any other form throws inside
                    // fromJson and ends in the catch block with the parse-error toast.
                    Gson gson = new GsonBuilder()
                            .setDateFormat("yyyy-MM-dd HH:mm:ss")
                            .create();
                    // A TypeToken is needed so Gson keeps the nested generic types that erasure
                    // would otherwise drop.
                    ResponseBaseEntity<PdaPageResult<List<PdaKeepStorage>>> result = gson.fromJson(urlStr, new TypeToken<ResponseBaseEntity<PdaPageResult<List<PdaKeepStorage>>>>() {
                    }.getType());

                    if (!result.isSuccess()) {
                        setScanState(true);
                        String msg = result.getMsg();
                        // Falls back to the raw response text when the server message is null or
                        // empty, so the toast is never blank.
                        if (msg == null || msg.length() == 0) {
                            msg = urlStr;
                        }
                        soundToastError(msg);
                        return;
                    }

                    // If the result page itself is null, this throws and is reported through the
                    // catch block as a parse error.
                    List<PdaKeepStorage> stayList = result.getResult().getItems();


                    // An empty or missing item list clears the screen by giving the adapter a
                    // count of 0 and an empty list.
                    if (stayList == null || stayList.size() < 1) {
                        soundToastError("暂无数据");
                        //清空
                        refreshRecyclerView(0, new ArrayList<>());
                        return;
                    }

                    List<KeepStayModel> recordList = new ArrayList<>();
                    // Copies each record field by field; keepDate becomes scanTime and keepCause
                    // becomes stayType.
                    stayList.forEach(action -> {
                        KeepStayModel model = new KeepStayModel();
                        model.setScanNo(action.getScanNo());
                        model.setScanTime(action.getKeepDate());
                        model.setStayType(action.getKeepCause());
                        model.setStayTypeName(action.getKeepCauseName());
                        model.setUploadStatus(action.getUploadStatus());
                        model.setUploadMessage(action.getUploadMessage());
                        recordList.add(model);
                    });

                    if (stayList.size() > 0) {
                        // One model is added per record, so stayList.size() equals
                        // recordList.size(); with 3 records the adapter gets 3 and a 3-element
                        // list.
                        refreshRecyclerView(stayList.size(), recordList);
                    }

                } catch (Exception e) {
                    setScanState(true);
                    Log.e(String.format("KeepStorageQueryActivity 获取运单信息，数据解析失败:%s", e.toString()));
                    soundToastError("查询数据解析异常，请联系管理员");
                } finally {
                    // The finally block runs after every branch, including the early returns
                    // above. The progress dialog is therefore always hidden and scanning resumed
                    // once a response arrives.
                    hideProgressDialog();
                    setScanState(true);
                }
            }
        });

    }

    /***
     * 选择留守件类型
     */
    private void choiceStayType() {
        mStayTypePopupWindow.show();
    }

    /***
     * 选择日期
     */
    private void choiceStayDate() {
        mTimePopupWindow.show();
    }

    private void doAfterScan(String scanNo, Integer scanType) {
        // Scanning stays paused from here until an error branch below or the request callback
        // re-enables it.
        setScanState(false);
        String checkResult = checkScanBill(scanNo);
        if (checkResult != null) {
            soundToastError(checkResult);
            setScanState(true);
            return;
        }

        // Validation runs on the raw input, and only afterwards is the number decoded for the
        // query.
        scanNo = VerifyBarCodeUtils.getScanNoDecrypt(scanNo);
        // Writes the decoded number back into the field, so it shows what was actually queried.
        mWaybillNoEt.setText(scanNo);
        // The displayed type name is the stayTypeMap key; the code lookup happens on the next call
        // to doQuery.
        String stayType = mStayTypeTv.getText().toString();
        String time = mDateTv.getText().toString().trim();
        if (time.length() == 0) {
            setScanState(true);
            ToastUtil.showToastAndSound(this, "请先选择查询时间", ScanSound.SOUND_TYPE_ERR);
            return;
        }
        doQuery(stayTypeMap.get(stayType), time, scanNo);
    }

    @Override
    protected void onScan(String scanNo) {
        doAfterScan(scanNo, 0);
    }

    /**
     * 初始化留守件类型
     */
    private void initStayTypePopupWindow() {
        // Dictionary values are display names and keys are codes, so the map is filled
        // value-to-key for reverse lookup from the chosen text.
        stayTypeDicts = PdaDicDataDB.queryPdaDictByCode("WarehouseRetentiontReason");//存储所有的留守件类型
        List<String> list = new ArrayList<>(stayTypeDicts.size());
        for (PdaDict dict : stayTypeDicts) {
            stayTypeMap.put(dict.getValue(), dict.getKey());
            list.add(dict.getValue());
        }
        // 全部 goes in at index 0, making it the first popup entry. Because its map entry is written
        // after the loop, it overrides any dictionary item with the same name.
        list.add(0, "全部");
        stayTypeMap.put("全部", "-1");

        mStayTypePopupWindow = new CustomPopupWindow(getLayoutInflater(), this, list, new OnItemClickListener() {
            @Override
            public void onClick(int position, View view) {
                mStayTypeTv.setText(list.get(position));
            }

            @Override
            public void onItemLongClick(int position) {
            }
        });
    }

    /***
     * 刷新RecyclerView
     */
    private void refreshRecyclerView(int resultCount, List<KeepStayModel> resultList) {
        // The count is passed separately from the list; callers give 0 with an empty list to clear
        // the view.
        mRecyclerAdapter.setRefreshData(resultCount, resultList);
    }

    /**
     * finish事件
     */
    private void finishActivity() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // The hardware back key takes the same path as the title-bar back icon.
        finishActivity();
    }
}

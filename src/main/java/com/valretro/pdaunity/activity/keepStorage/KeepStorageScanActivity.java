/*
 * Records warehouse-retention scans: each waybill number that is scanned or typed in is checked,
 * saved to the local PdaStayScanDB table and uploaded to the server straight away. A scan or the
 * confirm button calls doAfterScan. It validates the number, picks a retention type from the
 * dictionary-backed popup and rejects a number already scanned today with that type. It then
 * inserts a TO_UPLOAD record, reads it back and hands it to doUpload. The server returns a status
 * for each item, which is written back to the local table before a result dialog appears. The
 * on-screen list always holds this organisation's records that are not yet uploaded successfully,
 * and it is reloaded after uploads, deletions and onResume.
 */
package com.valretro.pdaunity.activity.keepStorage;

import android.content.Intent;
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
import com.valretro.pdaunity.db.dbhelper.PdaStayScanDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.enums.UploadStatus;
import com.valretro.pdaunity.model.remote.PdaDict;
import com.valretro.pdaunity.model.remote.PdaKeepStorage;
import com.valretro.pdaunity.model.req.KeepStorageAddReq;
import com.valretro.pdaunity.model.stay.KeepStayModel;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.tools.DateUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.ScanSound;
import com.valretro.pdaunity.utils.tools.ToastUtil;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;
import com.valretro.pdaunity.view.CustomDialog;
import com.valretro.pdaunity.view.CustomPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles clicks on the title bar and the layout buttons. Dialog results come back through request
 * code 101 (delete confirmation, with the record as payload) and 102 (upload result message).
 */
public class KeepStorageScanActivity extends BaseActivity implements View.OnClickListener {


    private TextView mStayTypeTv;
    private EditText mWaybillNoEt;
    private TextView mNotUploadTv;
    private RecyclerView mScanListView;
    private KeepStorageRecyclerViewAdapter mRecyclerAdapter;

    /**
     * Filled by initStayTypePopupWindow from the dictionary entries for the retention-reason code.
     */
    private  List<PdaDict> stayTypeDicts= new ArrayList<>();
    /**
     * Maps a displayed type name (the dict value) to its dict key. doAfterScan and
     * initKeepStayModel use it to turn the text in mStayTypeTv into the stored type code. If two
     * entries share a value, the later key wins.
     */
    private Map<String,String> stayTypeMap=new HashMap<>();
    /**
     * The same list object is handed to the adapter, so click positions from the adapter index
     * into it; refreshRecyclerView clears and refills it in place.
     */
    private List<KeepStayModel> mScanList= new ArrayList<>() ;
    private CustomPopupWindow mStayTypePopupWindow;


    /**
     * initView must run first, because the listener and adapter setup use the view fields it
     * assigns.
     */
    @Override
    protected void afterView() {
        initView();
        initViewListener();
        initRecyclerView();
        initData();
    }

    private void initView() {

        customTitle(0, View.GONE,View.GONE, View.VISIBLE, null,getString( R.string.operating_query),
                getResources().getString(R.string.keep_storage));
        mStayTypeTv = findViewById(R.id.activity_keep_storage_type_tv);
        mWaybillNoEt = findViewById(R.id.activity_keep_storage_waybill_no_et);
        mNotUploadTv = findViewById(R.id.activity_keep_storage_not_upload_count_tv);
        mScanListView = findViewById(R.id.activity_keep_storage_list_view);

    }

    private void initViewListener() {
        // mBackIV and mRightTv come from the base activity's title bar; their ids, top_back_iv and
        // top_right_tv, are matched in onClick.
        mBackIV.setOnClickListener(this);
        mRightTv.setOnClickListener(this);
        findViewById(R.id.activity_keep_storage_upload_btn).setOnClickListener(this);
        findViewById(R.id.activity_keep_storage_confirm_btn).setOnClickListener(this);
        findViewById(R.id.activity_keep_storage_type_layout).setOnClickListener(this);
    }

    private void initData() {
        initStayTypePopupWindow();
    }
    private void initRecyclerView() {
        LinearLayoutManager linearLayout = new LinearLayoutManager(this);
        linearLayout.setOrientation(LinearLayoutManager.VERTICAL);
        mScanListView.setLayoutManager(linearLayout);
        //分割线
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this,DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        mScanListView.addItemDecoration(itemDecoration);
        //创建adapter  初始化Listener
        mRecyclerAdapter = new KeepStorageRecyclerViewAdapter();
        // Tapping a row asks whether to delete it. The record goes along as the dialog payload and
        // comes back in dialogOnclick or dialogCancel with code 101.
        mRecyclerAdapter.setItemViewClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position, View v) {
                // Valid because the adapter shows exactly mScanList, rebuilt together in
                // refreshRecyclerView.
                KeepStayModel keepStayModel = mScanList.get(position);
                CustomDialog.showDialogDiyTwoMessage("确认是否要删除此单号吗？","确定","取消",
                        KeepStorageScanActivity.this, 101,keepStayModel);
            }

            @Override
            public void onItemLongClick(int position) {

            }
        });
        mScanListView.setAdapter(mRecyclerAdapter);
    }


    /**
     * Reloads the pending list and count so records changed while this screen was in the
     * background show up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshRecyclerView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.top_back_iv:
                finishActivity();
                break;
            case R.id.top_right_tv:
                startKeepStayQuery();
                break;
            case R.id.activity_keep_storage_type_layout:
                choiceStayType();
                break;
            case R.id.activity_keep_storage_confirm_btn:
                // Only the confirm button reads the text box, and it does not disable scanning; an
                // empty entry just shows a prompt. Button-triggered scans pass scanType 1.
                String waybillNo = mWaybillNoEt.getText().toString().trim();
                if (waybillNo.length()==0){
                    ToastUtil.showToast(KeepStorageScanActivity.this,"请先扫描或输入运单号");
                    return;
                }
                doAfterScan(waybillNo,1);
                break;
            case R.id.activity_keep_storage_upload_btn:
                uploadManual();
                break;
            default:
        }
    }

    @Override
    public void dialogCancel(int requestCode, Object object) {
        // Cancelling a delete only turns scanning back on; the record stays in the table.
        if (requestCode == 101) {
            setScanState(true);
        }
    }

    @Override
    public void dialogOnclick(int requestCode, Object object) {
        // Deletes the local row by its database id, then reloads the list so the pending count
        // drops.
        if (requestCode == 101) {
            KeepStayModel keepStayModel = (KeepStayModel) object;
            PdaStayScanDB.deleteById(keepStayModel.getId());
            refreshRecyclerView();
            setScanState(true);
        }
    }

    @Override
    public void dialogCancel(int requestCode) {
        super.dialogCancel(requestCode);
        if (requestCode == 102) {
            setScanState(true);
        }
    }


    /**
     * 手动上传
     */
    private void uploadManual() {
        setScanState(false);
        // Retries every record of this organisation not yet uploaded successfully, which is the
        // same set shown in the list, including earlier failures.
        List<KeepStayModel> keepStayModelList = PdaStayScanDB.queryNoUploadSuccess(mOrgCode);
        if (keepStayModelList.size() < 1) {
            soundToastError("暂无需要上传的数据");
            setScanState(true);
            return;
        }
        doUpload(keepStayModelList);

    }
    /**
     * 上传操作
     *
     * @param uploadList 需要上传的数据列表
     */
    private void doUpload(List<KeepStayModel> uploadList) {
        if (uploadList.size() < 1) {
            soundToastError("暂无需要上传的数据");
            return;
        }
        showProgressDialog("数据请求中");
        KeepStorageAddReq req=new KeepStorageAddReq();
        req.setAddList(uploadList);
        req.setSn(mMobileSN);
        // The body carries the whole record list plus the device serial mMobileSN, serialized by
        // JsonUtils.
        String json = JsonUtils.toJson(req);
        OkHttpUtils.getInstance().doPostZtoForJson(Common.uploadKeepStorage, json, new OkHttpResponseCallback() {

            @Override
            public void onFailure(BusinessException exception) {
                // On a request failure no local status changes, so the records stay pending and
                // can be sent again with the upload button.
                setScanState(true);
                soundToastError(exception.getErrMsg());
                hideProgressDialog();
                refreshRecyclerView();
            }

            @Override
            public void onResponse(String result) {
                try {
                    // The date format lets Gson parse date fields in the returned PdaKeepStorage
                    // items from strings like "yyyy-MM-dd HH:mm:ss".
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                    ResponseBaseEntity base = gson.fromJson(result, new TypeToken<ResponseBaseEntity<List<PdaKeepStorage>>>() {
                    }.getType());
                    if (base.isSuccess()) {
                        List<PdaKeepStorage> resultList = (List<PdaKeepStorage>) base.getResult();
                        List<String> failList=new ArrayList<>();
                        //成功上传的数量
                        int successCount = 0;
                        //上传失败的数量
                        int failCount = 0;
                        List<PdaKeepStorage> successDataList = new ArrayList<>();
                        List<PdaKeepStorage> failDataList = new ArrayList<>();
                        // Each returned item is tested for UPLOAD_FAIL first, then UPLOAD_SUCCESS.
                        // An item with any other status is counted in neither and leaves its local
                        // row untouched. Example: statuses fail, success, success give failCount
                        // 1, successCount 2 and one scan number in failList.
                        for (PdaKeepStorage pdaKeepStorage : resultList) {
                            //获取上传失败的数据集合
                            if (UploadStatus.UPLOAD_FAIL.getValue()==pdaKeepStorage.getUploadStatus()) {
                                failCount++;
                                failDataList.add(pdaKeepStorage);
                                failList.add(pdaKeepStorage.getScanNo());
                                continue;
                            }
                            //获取上传成功的数据集合
                            if (UploadStatus.UPLOAD_SUCCESS.getValue()==pdaKeepStorage.getUploadStatus()) {
                                successCount++;
                                successDataList.add(pdaKeepStorage);
                            }
                        }
                        // Only non-empty lists are written back to the local table.
                        if (successDataList.size() > 0) {
                            PdaStayScanDB.updateUploadStateSuccess(successDataList);
                        }
                        if (failDataList.size() > 0) {
                            PdaStayScanDB.updateUploadStateFail(failDataList);
                        }
                        showResult(successCount, failCount, failList);
                    } else {
                        // A response marked unsuccessful shows the server message, or the raw
                        // response body when the message is null or empty.
                        setScanState(true);
                        String errMsg = base.getMsg();
                        if (null == errMsg || errMsg.length() == 0) {
                            errMsg = result;
                        }
                        soundToastError(errMsg);
                    }
                    hideProgressDialog();
                } catch (Exception e) {
                    hideProgressDialog();
                    Log.e(String.format("KeepStorageQueryActivity 获取运单信息，数据解析失败:%s", e.toString()));
                    soundToastError("查询数据解析异常，请联系管理员");
                } finally {
                    // Runs after either branch and after a parse exception, so the progress dialog
                    // is hidden, scanning is re-enabled and the list is reloaded in all three
                    // cases.
                    hideProgressDialog();
                    setScanState(true);
                    refreshRecyclerView();
                }
            }
        });
    }
    /**
     * 提示结果
     * @param i 成功数量
     * @param j 失败数量
     * @param list 失败单号
     */
    private void showResult(int i, int j, List<String> list) {
        // With i=2, j=2 and list [A, B], the text becomes "成功上传2条, 上传失败 2条,分别是：A和B,请查看对应失败列表原因!".
        // Numbers are joined by "和" and the last is followed by the closing sentence. When j is 0,
        // only the success count is shown.
        StringBuilder sb=new StringBuilder();
        sb.append("成功上传");
        sb.append(i);
        sb.append("条");
        if (j > 0) {
            sb.append(", 上传失败 ");
            sb.append(j);
            sb.append("条,分别是：");
            for (int x = 0; x < list.size(); x++) {
                String s = list.get(x);
                if (x == list.size() - 1) {
                    sb.append(s);
                    sb.append(",请查看对应失败列表原因!");
                } else {
                    sb.append(s);
                    sb.append("和");
                }
            }
        }
        // Request code 102 routes the dismissal to dialogCancel(int).
        CustomDialog.showDialogDiyMessage(sb.toString(), "我知道了", this, 102);
    }

    /**
     * 选择留仓类型
     */
    private void choiceStayType() {
        mStayTypePopupWindow.show();
    }
    /**
     *  处理输入或扫描后的单号
     * @param scanNo 运单号
     * @param scanType  0为扫描触发，1为点击确认按钮触发
     */
    private void doAfterScan(String scanNo,Integer scanType) {
        // Scanning stays off for the whole check. Each early return switches it back on, while the
        // upload path leaves that to doUpload's callbacks.
        setScanState(false);
        //判断单号的合法性
        String checkResult = checkScanBill(scanNo);
        if (checkResult != null) {
            soundToastError(checkResult);
            setScanState(true);
            return;
        }
        //是子单的处理
        if (RegexTool.isSonBill(scanNo,this)) {
            scanNo=VerifyBarCodeUtils.getScanNoDecrypt(scanNo);
        }
        mWaybillNoEt.setText(scanNo);
        String stayType = mStayTypeTv.getText().toString();
        if (stayType.length() == 0 ) {
            ToastUtil.showToastAndSound(this, "请先选择留仓类型", ScanSound.SOUND_TYPE_ERR);
            setScanState(true);
            return;
        }
        // The label must be a known dictionary value with a non-blank key; otherwise the scan is
        // refused.
        String stayTypeKey = stayTypeMap.get(stayType);
        if (stayTypeKey == null || "".equals(stayTypeKey.trim())){
            ToastUtil.showToastAndSound(this, "留仓类型错误", ScanSound.SOUND_TYPE_ERR);
            setScanState(true);
            return;
        }
        // The one "today" string is used both for the duplicate check and for looking up the
        // inserted row.
        String now = DateUtils.getNowDaySimpleStringFormat();
        String repeatResult = checkRepeatScan(scanNo, stayTypeKey, now);
        if (repeatResult != null){
            soundToastError(repeatResult);
            setScanState(true);
            return;
        }
        // After inserting, the row is read back by number, type, date and organisation to get the
        // stored record, including its id, for upload.
        PdaStayScanDB.insertScanData(initKeepStayModel(scanNo, stayType, scanType));
        List<KeepStayModel> keepStayModels = new ArrayList<>(1);
        KeepStayModel lastInsert = PdaStayScanDB.queryLastInsert(scanNo, stayTypeKey, now, mOrgCode);
        keepStayModels.add(lastInsert);
        doUpload(keepStayModels);
    }
    /**
     * 重写扫描方法
     * @param scanNo 运单号
     */
    @Override
    protected void onScan(String scanNo) {
        // Scanner input goes through the same path as the confirm button, with scanType 0.
        doAfterScan(scanNo,0);
    }

    /**
     * 检查重复扫描,同一天，同一类型的留仓信息，不能重复插入
     *
     * @param scanNo 运单
     * @param stayType 留仓类型
     * @param stayDate 留仓日期
     */
    protected String checkRepeatScan(String scanNo, String stayType, String stayDate) {
        // A repeat means the same number, stay type key, date and organisation already exist in
        // the local table.
        if (PdaStayScanDB.hasRepeatScan(scanNo, stayType, stayDate, mOrgCode)) {
            return "当前单号今天已存在同类型的留仓扫描";
        }
        return null;
    }


    /**
     * 初始化留仓类型弹出框
     */
    private void initStayTypePopupWindow() {
        // The dict values become the popup labels, and the first one is preselected when any
        // exist.
        stayTypeDicts = PdaDicDataDB.queryPdaDictByCode("WarehouseRetentiontReason");
        List<String> list=new ArrayList<>(stayTypeDicts.size());
        for (PdaDict dict:stayTypeDicts) {
            stayTypeMap.put(dict.getValue(),dict.getKey());
            list.add(dict.getValue());
        }

        if (list.size()>0){
            mStayTypeTv.setText(list.get(0));
        }
        // Choosing an item only sets the label text, which doAfterScan reads at the next scan.
        mStayTypePopupWindow  = new CustomPopupWindow(getLayoutInflater(), this, list, new OnItemClickListener() {
            @Override
            public void onClick(int position, View v) {
                mStayTypeTv.setText(list.get(position));
            }
            @Override
            public void onItemLongClick(int position) {

            }
        });
    }

    /**
     * 刷新列表，及未传数量
     */
    private void refreshRecyclerView() {
        // Cleared and refilled in place instead of replaced, because the adapter holds this same
        // list.
        mScanList.clear();
        mScanList.addAll(PdaStayScanDB.queryNoUploadSuccess(mOrgCode));
        // The pending count shown is simply the size of the reloaded list.
        mNotUploadTv.setText(""+mScanList.size());
        mRecyclerAdapter.setRefreshData(mScanList.size(), mScanList);
    }

    private void finishActivity() {
        finish();
    }

    @Override
    public void onBackPressed() {
        finishActivity();
    }


    private void startKeepStayQuery () {
        Intent intent = new Intent(this, KeepStorageQueryActivity.class);
        startActivity(intent);
    }

    /**
     * Builds a new record with status TO_UPLOAD. The type key is looked up again from the
     * displayed name, scan time and stay date come from the current clock, and organisation and
     * user codes come from the base activity.
     */
    private KeepStayModel initKeepStayModel(String mWaybillNo, String stayType, Integer scanType) {
        KeepStayModel keepStayModel = new KeepStayModel();
        keepStayModel.setScanNo(mWaybillNo);
        keepStayModel.setScanType(scanType);
        keepStayModel.setStayTypeName(stayType);
        keepStayModel.setStayType(stayTypeMap.get(keepStayModel.getStayTypeName()));
        keepStayModel.setScanTime(DateUtils.getNowTimeSimpleStringFormat());
        keepStayModel.setStayDate(DateUtils.getNowDaySimpleStringFormat());
        keepStayModel.setCreateOrgCode(mOrgCode);
        keepStayModel.setCreateUserCode(mLoginCode);
        keepStayModel.setUploadStatus(UploadStatus.TO_UPLOAD.getValue());
        return keepStayModel;
    }

    @Override
    protected int contentViewId() {
        return R.layout.activity_keep_storage;
    }
}

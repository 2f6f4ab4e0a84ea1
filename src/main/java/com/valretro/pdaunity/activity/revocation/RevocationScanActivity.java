/*
 * Collects numbers scanned by the user, fetches each one's stored scan record for the current scan
 * type from PdaScanDataDB, and on submit passes the whole batch to
 * PdaScanDataDB.invalidByScanBill. The scan type comes from the launching intent. It decides which
 * numbers onScan accepts and which records it looks up. mPdaScanList and mPdaScanSet grow together
 * in onScan and are cleared together after a successful submit, and refreshListView pushes the
 * list to the adapter and the counter. Leaving while records are pending opens a confirmation
 * dialog, and only its confirm callback finishes the activity.
 */
package com.valretro.pdaunity.activity.revocation;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.adapter.ScanWaybillRecyclerAdapter;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaScanDataDB;
import com.valretro.pdaunity.model.scan.PdaScanData;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;
import com.valretro.pdaunity.view.CustomDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RevocationScanActivity extends BaseActivity implements View.OnClickListener {

    private EditText mWaybillNoEt;// 运单编号输入框
    private RecyclerView mScanListView;
    private TextView mScanNumTv;// 运单扫描数量统计
    private ScanWaybillRecyclerAdapter mRecyclerAdapter;

    //数据源列表
    private List<PdaScanData> mPdaScanList = null;
    /**
     * Numbers already held in mPdaScanList, stored in the same normalized form used for lookup, so
     * duplicate checks do not scan the list; it must be changed whenever the list is.
     */
    private Set<String> mPdaScanSet = null;

    /**
     * Stays 0 when the intent has no "scanType" extra; types 1200 and 1300 get the relaxed
     * validation in onScan.
     */
    private int mScanType ;// 撤销类型

    @Override
    protected void afterView() {
        // Must run before initView, which reads mScanType to configure the adapter.
        initParam();
        initView();
        initViewListener();
    }

    private void initParam(){
        Intent intent = getIntent();
        if(intent.hasExtra("scanType")){
            mScanType = intent.getIntExtra("scanType",0);
        }
        mPdaScanList = new ArrayList<>();
        mPdaScanSet = new HashSet<>();
    }

    // 界面view加载
    private void initView(){
        customTitle(0,8,"",getString(R.string.revocation_scan));
        mWaybillNoEt = findViewById(R.id.activity_revocation_scan_waybill_no_et);
        mScanListView = findViewById(R.id.activity_revocation_scan_list_view);
        mScanNumTv = findViewById(R.id.activity_revocation_scan_show_num_tv);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);//设置RecyclerView 布局
        mScanListView.setLayoutManager(layoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);//设置分割线
        itemDecoration.setDrawable(this.getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        mScanListView.addItemDecoration(itemDecoration);
        mRecyclerAdapter = new ScanWaybillRecyclerAdapter();
        // Only scan type 1300 hides the unit column; every other type keeps the adapter's default.
        if(mScanType == 1300){
            mRecyclerAdapter.setShowUnit(false);
        }
        mScanListView.setAdapter(mRecyclerAdapter);
    }

    // view 设置监听器
    private void initViewListener(){
        mBackIV.setOnClickListener(this);
        findViewById(R.id.activity_revocation_scan_submit_btn).setOnClickListener(this);
        findViewById(R.id.activity_revocation_scan_query_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_revocation_scan_query_btn:
                onScan(mWaybillNoEt.getText().toString().trim());
                break;
            case R.id.activity_revocation_scan_submit_btn:
                // An empty batch does nothing; if invalidByScanBill returns false the list and set
                // are kept, so the same batch can be submitted again.
                if(mPdaScanList.size() > 0){
                    boolean invalidFlag = PdaScanDataDB.invalidByScanBill(mPdaScanList);

                    if(invalidFlag){
                        mPdaScanList.clear();
                        mPdaScanSet.clear();
                        mWaybillNoEt.setText("");
                        refreshListView();
                        soundToastSucceed("撤销成功");
                        isScan = true;
                    }
                }
                break;
            case R.id.top_back_iv:
                finishActivity();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finishActivity();
    }

    private void finishActivity(){
        if(mPdaScanList.size()>0){
            // Dialog id 0; confirming reaches dialogOnclick, which finishes, while cancelling
            // leaves the batch and the screen as they are.
            CustomDialog.showDialogDiyTwoMessage("已存在扫描数据，是否确认退出","确定", "取消",this,0);
        }else{
           finish();
        }
    }

    @Override
    public void dialogCancel(int num) {
        super.dialogCancel(num);
    }

    @Override
    public void dialogOnclick(int num) {
        super.dialogOnclick(num);
        // Finishes for any dialog id, since this screen opens only one dialog.
        finish();
    }

    @Override
    protected void onScan(String scanNo) {
        try {
            // isScan is cleared while the number is processed, and the finally block restores it
            // on every exit, including the early returns and exceptions.
            isScan = false ;
            if(mScanType == 1200 || mScanType == 1300){// 子单、回单、托盘和物资编码都支持
                boolean sonBill = RegexTool.isSonBill(scanNo,this);
                boolean backBill = RegexTool.isBackBill(scanNo,this);
                boolean tray = RegexTool.isTray(scanNo);
                boolean material = RegexTool.isMaterial(scanNo);
                if(!backBill && !sonBill && !tray && !material){
                    soundToastError("请扫描正确的子单、回单号或物资编码");
                    isScan = true ;
                    return;
                }
                // Tray codes are reduced by RegexTool.trayNo before the duplicate check, so the
                // set and the lookup both see the reduced number.
                if(tray) scanNo = RegexTool.trayNo(scanNo);
            }else {// 常规单号校验
                // A non-null result is the message to show; null means the number passed the
                // regular checks.
                String errorMsg = checkScanBill(scanNo);
                if(errorMsg != null){
                    soundToastError(errorMsg);
                    return;
                }
            }

            // Son-bill numbers are decoded after validation, so a son bill scanned twice is caught
            // as a duplicate on its decoded form.
            if(RegexTool.isSonBill(scanNo,this)){
                scanNo = VerifyBarCodeUtils.getScanNoDecrypt(scanNo);
            }

            if(!mPdaScanSet.contains(scanNo)){
                // The record is looked up by number and scan type together; null means no record
                // matches.
                PdaScanData lastPdaScan = PdaScanDataDB.queryByScanType2Bill(scanNo,mScanType);
                if(null != lastPdaScan){
                    // The flag is reset only on the in-memory copy that joins the batch.
                    lastPdaScan.setUploadPicFlag(0);
                    soundToneByProduct(lastPdaScan.getTemperatureRangeCode());
                    mPdaScanSet.add(scanNo);
                    // Echoes the accepted, normalized number in the input box.
                    mWaybillNoEt.setText(scanNo);
                    mPdaScanList.add(lastPdaScan);
                    refreshListView();
                }else{
                    soundToastError(String.format("%s该单号未被扫描或已上传，无法扫描",scanNo));
                }
            }else{
                soundToastError("已扫描，请勿重复扫描");
            }
        }catch (Exception e){
            // Only the scan type is logged; the number is not added, and isScan is still restored
            // by finally.
            Log.e(String.format("RevocationScanActivity 进行撤销操作,撤销类型:%d",mScanType));
        }finally {
            isScan = true;
        }
    }

    private void refreshListView(){
        // Hands over the whole list each time rather than single changes.
        mRecyclerAdapter.setRefreshDataList(mPdaScanList);
        int size = mPdaScanList.size();
        mScanNumTv.setText(String.valueOf(size));
        // Keeps the newest entry visible, for example size 3 scrolls to position 2; a single item
        // needs no scroll.
        if(size > 1){
            mScanListView.scrollToPosition(size-1);
        }
    }

    @Override
    protected int contentViewId() {
        return R.layout.activity_revocation_scan;
    }
}

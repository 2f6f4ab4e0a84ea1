/*
 * Abstract base screen for printing labels from a list of PrintLabelItemModel rows, with row
 * selection, paging buttons, deletion behind a confirm dialog, and printing to a Bluetooth
 * printer. The print path runs from printLabel, which checks the selection and a per-subclass
 * batch cap, loads the saved printer and connects through mHandler. The connect messages then
 * drive the subclass hooks queryPrintCPCL and printRecord. The inherited isScan flag is cleared
 * while a confirm dialog is open and set again when it is answered or cancelled, or when a print
 * check fails. Subclasses supply row clicks, data queries, row removal and select-all handling,
 * and may override the paging and record hooks.
 */
package com.valretro.pdaunity.activity.print;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.bluetooth.BluetoothManagerActivity;
import com.valretro.pdaunity.activity.bluetooth.BluetoothUtils;
import com.valretro.pdaunity.activity.print.adapter.PrintLabelListAdapter;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.model.center.PrintLabelItemModel;
import com.valretro.pdaunity.model.setting.BluetoothModel;
import com.valretro.pdaunity.utils.common.WeakRefHandler;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.SharedPreUtils;
import com.valretro.pdaunity.view.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @desc 标签打印父类
 */

public abstract class BaseLabelPrintActivity extends BaseActivity implements View.OnClickListener {

    // 标签List
    protected List<PrintLabelItemModel> mPrintLabelList;
    /**
     * Built over the same mPrintLabelList instance, so edits to the list appear once
     * notifyDataSetChanged is called.
     */
    protected PrintLabelListAdapter mPrintLabelListAdapter;

    // 存放展示的运单号，防止重复存放
    protected Map<String, PrintLabelItemModel> mScanWaybillMap;


    protected EditText mWaybillEt;
    protected ListView mRecyclerView;
    protected LinearLayout mPageLayout;
    protected TextView mPrePageBtn;
    protected TextView mNextPageBtn;
    protected CheckBox mSelectCheckBox;

    /**
     * Only overwritten when a saved device string exists, so once set it is reused by later prints
     * even if the stored entry is gone.
     */
    protected BluetoothModel mBluetoothModel;
    /**
     * Request code for the Bluetooth device screen; onActivityResult compares against it to
     * recognise that screen's result.
     */
    private int mBluetoothRequest = 1001;

    protected final int mTotalToast = 1;

    /**
     * Dialog codes passed to CustomDialog and handed back in dialogOnclick and dialogCancel,
     * telling which dialog was answered.
     */
    protected final int mDelQueCode = 11;
    private final int mFinishQueCode = 101;

    @Override
    protected int contentViewId() {
        return R.layout.activity_label_print;
    }

    @Override
    protected void afterView() {
        // Order matters: views must exist before listeners are attached, and initParam must create
        // the list before the adapter wraps it. A subclass overriding initParam has to keep
        // creating both collections.
        initView();
        initParam();
        initViewListener();
        initRecyclerView();
    }

    /**
     * 初始化View
     */
    private void initView() {
        // The right-hand title text reads "打印机"; clicking it (top_right_tv) opens the Bluetooth
        // device screen.
        customTitle(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE, null, "打印机", getCurrentTitle());
        mWaybillEt = findViewById(R.id.activity_label_print_waybill_et);
        mRecyclerView = findViewById(R.id.activity_label_print_recycler_view);
        mPageLayout = findViewById(R.id.activity_label_print_page_layout);
        mPrePageBtn = findViewById(R.id.activity_label_print_pre_page_btn);
        mNextPageBtn = findViewById(R.id.activity_label_print_next_page_btn);
        mSelectCheckBox = findViewById(R.id.activity_label_print_bottom_layout_check);
    }

    /**
     * view监听
     */
    private void initViewListener() {
        mBackIV.setOnClickListener(this);
        mRightTv.setOnClickListener(this);
        findViewById(R.id.activity_label_print_query_confirm_btn).setOnClickListener(this);
        mPrePageBtn.setOnClickListener(this);
        mNextPageBtn.setOnClickListener(this);
        mSelectCheckBox.setOnClickListener(this);
        findViewById(R.id.activity_label_print_bottom_layout_delete_btn).setOnClickListener(this);
        findViewById(R.id.activity_label_print_bottom_layout_print_btn).setOnClickListener(this);
    }

    protected void initParam() {
        mPrintLabelList = new ArrayList<>();
        mScanWaybillMap = new HashMap<>();
    }

    private void initRecyclerView() {
        mPrintLabelListAdapter = new PrintLabelListAdapter(this, mPrintLabelList);
        mRecyclerView.setAdapter(mPrintLabelListAdapter);

        mRecyclerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Row clicks go straight to the subclass, which decides whether to toggle
                // selection through selectPrintLabel.
                listViewItemClick(parent, view, position, id);
            }
        });
    }


    /**
     * 展示界面时，点击行选择打印对象
     *
     * @param position
     */
    protected void selectPrintLabel(int position) {
        // Toggles one row. Deselecting a row while select-all is checked unchecks select-all, but
        // selecting every row by hand never checks it.
        PrintLabelItemModel model = (PrintLabelItemModel) mPrintLabelListAdapter.getItem(position);
        if (model != null) {
            boolean isSelect = model.isSelect();
            model.setSelect(!isSelect);
            // 全选状态下取消选中某行时，取消全选
            if (mSelectCheckBox.isChecked() && isSelect) {
                mSelectCheckBox.setChecked(false);
            }
        }
        // Refreshes even when the row lookup gave null.
        mPrintLabelListAdapter.notifyDataSetChanged();
    }

    /**
     * 获取界面中选中的打印元素
     *
     * @return
     */
    protected List<PrintLabelItemModel> getSelectPrintLabel() {
        // Returns a new list in display order, so changing it does not add or remove screen rows.
        List<PrintLabelItemModel> selectLabelList = new ArrayList<>();
        for (PrintLabelItemModel model : mPrintLabelList) {
            if (model.isSelect()) {
                selectLabelList.add(model);
            }
        }
        return selectLabelList;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_label_print_bottom_layout_check:
                selectCheckBoxState(mSelectCheckBox.isChecked());
                break;
            case R.id.activity_label_print_bottom_layout_delete_btn:
                deletePrint();
                break;
            case R.id.activity_label_print_bottom_layout_print_btn:
                printLabel();
                break;
            case R.id.activity_label_print_next_page_btn:
                // changePage only highlights the pressed button; the actual paging is in nextPage
                // and prePage, which do nothing unless overridden.
                changePage(1);
                nextPage();
                break;
            case R.id.activity_label_print_pre_page_btn:
                changePage(0);
                prePage();
                break;
            case R.id.activity_label_print_query_confirm_btn:
                String content = mWaybillEt.getText().toString();
                // Trims only when something remains after trimming, so whitespace-only input such
                // as "  " is passed on untrimmed.
                onScan(!TextUtils.isEmpty(content) && !TextUtils.isEmpty(content.trim()) ? content.trim() : content);
                break;
            case R.id.top_back_iv:
                // Exit needs confirmation only while rows are listed; scanning pauses until the
                // dialog answers.
                if(mPrintLabelList.size()>0){
                    isScan = false;
                    CustomDialog.showDialogDiyTwoMessage("是否确认退出?", getString(R.string.confirm), getString(R.string.cancel), BaseLabelPrintActivity.this, mFinishQueCode);
                }else{
                    finish();
                }


                break;
            case R.id.top_right_tv:
                startBluetoothActivity();
                break;
        }
    }

    private void startBluetoothActivity() {
        Intent mIntent = new Intent(this, BluetoothManagerActivity.class);
        startActivityForResult(mIntent, mBluetoothRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Scanning resumes on any returned result, including cancellation, before the result code
        // is checked.
        isScan = true;


        if (resultCode != RESULT_OK) {
            return;
        }

        // 蓝牙
        if (requestCode == mBluetoothRequest) {
            soundToastSucceed("蓝牙打印设备连接成功");
        }
    }

    /**
     * 获取界面标题
     *
     * @return
     */
    private String getCurrentTitle() {
        // Falls back to the default title string only when the screen title text is empty.
        String title = String.valueOf(getTitle());
        if (TextUtils.isEmpty(title)) {
            return getString(R.string.replenish_print_label_title);
        }
        return title;
    }

    /**
     * 切换页面
     *
     * @param type 0 上一页，1下一页
     */
    private void changePage(int type) {
        // Resets both buttons first so only the one just pressed stays highlighted.
        mPrePageBtn.setBackground(getDrawable(R.drawable.bg_btn_no_radius));
        mNextPageBtn.setBackground(getDrawable(R.drawable.bg_btn_no_radius));
        if (type == 0) {
            mPrePageBtn.setBackground(getDrawable(R.drawable.bg_btn_green_no_radius));
        } else {
            mNextPageBtn.setBackground(getDrawable(R.drawable.bg_btn_green_no_radius));
        }
    }

    /**
     * 单选打印数量选择
     *
     * @param checkCount 选中几个打印对象
     */
    protected void selectCheckPrintLabelCount(int checkCount) {
        // Selects the first checkCount rows and clears the rest. With 5 rows and checkCount 3,
        // rows 0 to 2 are selected and rows 3 and 4 cleared. A count of 0 clears all, and a count
        // above the size selects all.
        int position = 0;
        for (PrintLabelItemModel model : mPrintLabelList) {
            if (position >= checkCount) {
                model.setSelect(false);
            } else {
                model.setSelect(true);
            }
            position++;
        }
        mPrintLabelListAdapter.notifyDataSetChanged();
    }

    /**
     * 删除打印信息
     */
    protected void deletePrint() {
        // The empty-list check comes before the selection check, so each case gets its own
        // message; removal itself waits for the dialog and is done in removePrintItem.
        if (mPrintLabelListAdapter.getCount() == 0) {
            soundToastError("暂无需要删除的数据");
            return;
        }
        List<PrintLabelItemModel> list = new ArrayList<>();
        for (PrintLabelItemModel model : mPrintLabelList) {
            if (model.isSelect()) {
                list.add(model);
            }
        }

        if (list.isEmpty()) {
            soundToastError("请选择需要删除的数据");
            return;
        }

        isScan = false;
        CustomDialog.showDialogDiyTwoMessage("确认删除选择的数据？", getString(R.string.confirm), getString(R.string.cancel), BaseLabelPrintActivity.this, mDelQueCode);
    }

    @Override
    public void dialogOnclick(int dialogCode) {
        super.dialogOnclick(dialogCode);
        // Code 1 only restores scanning; confirming deletion calls the subclass removal, and
        // confirming exit closes the screen.
        if (dialogCode == 1) {
            isScan = true;
        } else if (mDelQueCode == dialogCode) {
            removePrintItem();
        }else if(mFinishQueCode == dialogCode){
            finish();
        }
    }

    @Override
    public void dialogCancel(int dialogCode) {
        super.dialogCancel(dialogCode);
        // Cancelling either the delete or the exit dialog resumes scanning.
        if (mDelQueCode == dialogCode) {
            isScan = true;
        }else if(mFinishQueCode == dialogCode){
            isScan = true;
        }
    }

    /**
     * 打印标签
     */
    protected void printLabel() {
        // Every rejected print request sets isScan back to true before returning.
        if (mPrintLabelList == null || mPrintLabelList.size() == 0) {
            soundToastError("暂无打印信息");
            isScan = true;
            return;
        }
        int selectCount = 0;
        for (PrintLabelItemModel model : mPrintLabelList) {
            if (model.isSelect()) {
                selectCount++;
            }
        }

        if (selectCount == 0) {
            soundToastError("请选择要打印的信息");
            isScan = true;
            return;
        }

        // The cap depends on the concrete screen: 10 for these four subclasses, 20 for
        // PrintSubWaybillActivity, and none for any other. For example, 12 selected rows are
        // rejected in PrintWaybillActivity but accepted in PrintSubWaybillActivity.
        if (this instanceof PrintWaybillActivity || this instanceof PrintReturnWaybillActivity || this instanceof PrintSignActivity || this instanceof PrintDispatchNoActivity) {
            if (selectCount > 10) {
                soundToastError("每次打印数不能超过10条");
                isScan = true;
                return;
            }
        } else if (this instanceof PrintSubWaybillActivity) {
            if (selectCount > 20) {
                isScan = true;
                soundToastError("每次打印数不能超过20条");
                return;
            }
        }


        // The saved printer is stored as JSON under "blueToothMac". When none is stored and no
        // model was loaded earlier, the device screen opens instead of connecting.
        String localMac = SharedPreUtils.getString(BaseLabelPrintActivity.this, "blueToothMac", "");
        if (!TextUtils.isEmpty(localMac)) {
            mBluetoothModel = JsonUtils.toObject(localMac, BluetoothModel.class);
        }

        if (mBluetoothModel != null) {
            // The progress dialog is closed by the handler callback when the connect result
            // arrives.
            showProgressDialog("连接蓝牙打印机");
            BluetoothUtils.getInstance().connect(mHandler, mBluetoothModel);
        } else {
            startBluetoothActivity();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the shared printer connection when the screen is destroyed so it does not outlive
        // it.
        BluetoothUtils.getInstance().disconnect();
    }

    /**
     * 蓝牙连接回调
     */
    private Handler.Callback mHandlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Runs for every message code, including ones not listed below, and always reports the
            // message as handled.
            hideProgressDialog();
            switch (msg.what) {
                // 连接成功
                case 1000:
                    soundToastSucceed("打印机连接成功");
                    // Connection is made per print, and only then does the subclass fetch and send
                    // the label data. Code 1003 then records the print, which removes the printed rows.
                    queryPrintCPCL();
                    break;
                // 连接失败
                case 1001:
                    soundToastError("打印机连接失败");
                    // A failed connect sends the user to the device screen to pick a printer
                    // again.
                    startBluetoothActivity();
                    break;
                // 蓝牙未开启
                case 1002:
                    soundToastError("蓝牙功能暂未开启，请先开启");
                    break;
                // 打印完成
                case 1003:
                    soundToastSucceed("打印完成");
                    printRecord();
                    break;
            }
            return true;
        }
    };

    /**
     * Field initialisers run in text order, so mHandlerCallback must stay declared above this line
     * or a null callback would be passed. BluetoothUtils.connect reports its results through this
     * handler.
     */
    protected Handler mHandler = new WeakRefHandler(mHandlerCallback);

    // CPCL 标签样例脚本
    String str = "! 0 200 200 1040 1\r\nPAGE-WIDTH 584\r\nSETMAG 1 1\r\nLEFT\r\nLINE 0 100 620 100 1\r\nLINE 0 170 620 170 1\r\nLINE 0 320 620 320 1\r\nLINE 0 420 620 420 1\r\nLINE 0 520 620 520 1\r\nLINE 0 670 620 670 1\r\nLINE 0 730 620 730 1\r\nLINE 0 790 620 790 1\r\nLINE 0 880 620 880 1\r\nLINE 450 100 450 170 1\r\nLINE 60 520 60 670 1\r\nLINE 190 670 190 730 1\r\nLINE 414 670 414 730 1\r\nLINE 260 730 260 790 1\r\nT 2 0 20 345 上海\r\nT 2 0 20 369 \r\nT 2 0 20 450 A008\r\nT 2 0 100 345 杭州\r\nT 2 0 100 369 钱塘\r\nT 2 0 100 393 \r\nT 2 0 100 450 A675\r\nT 2 0 180 345 广州\r\nT 2 0 180 369 \r\nT 2 0 180 450 A002\r\nT 2 0 10 70 运单号:80010026\r\nSETBOLD 0\r\nSETMAG 2 2\r\nT 3 1 190 55 9736\r\nSETBOLD 0\r\nSETMAG 1 1\r\nT 6 0 465 110 1\r\nT 6 0 485 110 /\r\nSETBOLD 0\r\nSETMAG 2 2\r\nT 7 0 500 90 1\r\nSETBOLD 0\r\nSETMAG 1 1\r\nT 2 0 5 690 检疫证:无\r\nT 2 0 191 690 回单类型:\r\nT 2 0 415 690 付款方式:现金\r\nT 2 0 5 750 品名:物资\r\nT 2 0 270 750 重量:1kg/0.10m3\r\nT 2 0 80 580 示例省示例市示例区示例路1号\r\nSETBOLD 2\r\nSETMAG 2 2\r\nT 2 0 5 570 收\r\nSETBOLD 0\r\nSETMAG 1 1\r\nSETBOLD 2\r\nSETMAG 1 1\r\nT 2 0 80 540 长沙收件 138****0000\r\nSETBOLD 0\r\nSETMAG 1 1\r\nSETBOLD 2\r\nSETMAG 1 1\r\nT 2 0 20 800 备注:\r\nSETBOLD 0\r\nSETMAG 1 1\r\nT 2 0 470 140 派送\r\nSETBOLD 1\r\nSETMAG 1 1\r\nT 2 0 20 110 佛山分部网点\r\nSETBOLD 0\r\nSETMAG 1 1\r\nCENTER\r\nBARCODE-TEXT 7 0 5\r\nBARCODE 128 2 0 88 0 195 80010026973600010001\r\nBARCODE-TEXT OFF\r\nSETBOLD 2\r\nSETMAG 3 3\r\nRIGHT\r\nTR 3 0 0 10 冷冻零担\r\nLEFT\r\nSETBOLD 0\r\nSETMAG 1 1\r\nRIGHT\r\nT 2 0 0 885 2022-10-11 17:07:19\r\nLEFT\r\nRIGHT\r\nT 2 0 0 915 中通冷链携手太平洋保险为您保驾护航\r\nLEFT\r\nSETMAG 3 3\r\nBACKGROUND 130\r\nBKT 80 0 140 600 广州\r\nSETMAG 1 1\r\nFORM\r\nPRINT\r\n";

    /**
     * 列表行点击，由子类处理
     */
    abstract void listViewItemClick(AdapterView<?> parent, View view, int position, long id);

    /**
     * 查询打印数据，由子类判断调用接口及数据
     */
    protected abstract void queryPrintCPCL();

    /**
     * 移除打印列表中的数据
     */
    protected abstract void removePrintItem();

    /**
     * 全选框状态变化，由子类处理
     */
    protected abstract void selectCheckBoxState(boolean isChecked);

    /**
     * Called on print completion (1003); does nothing unless a subclass overrides it.
     */
    protected void printRecord() {
    }

    /**
     * Called after the next-page button is highlighted; the default does nothing.
     */
    protected void nextPage() {
    }

    /**
     * Called after the previous-page button is highlighted; the default does nothing.
     */
    protected void prePage() {
    }

}

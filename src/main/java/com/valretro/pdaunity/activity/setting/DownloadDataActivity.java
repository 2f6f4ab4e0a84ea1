/*
 * Lets the user choose which reference data sets to download and then runs them through a single
 * PrimaryDataAsyncTask while a progress dialog is shown. The selected rows are joined into a
 * comma-separated code string that is handed to the task. The task reports back through mHandler
 * with one message per finished code (what 1) or a stop message (what 2). The handler counts
 * completions against mCount, collects failure texts into mDownloadResult, reloads waybill rules
 * when the rule download succeeds, and restores the button and dialog when the run ends.
 */
package com.valretro.pdaunity.activity.setting;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.setting.adapter.DownloadDataBaseAdapter;
import com.valretro.pdaunity.asynctask.PrimaryDataAsyncTask;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.base.PdaApplication;
import com.valretro.pdaunity.db.dbhelper.PdaDicDataDB;
import com.valretro.pdaunity.model.base.LabelRule;
import com.valretro.pdaunity.model.remote.PdaDict;
import com.valretro.pdaunity.model.setting.DownloadDataItemModel;
import com.valretro.pdaunity.utils.common.WeakRefHandler;
import com.valretro.pdaunity.utils.tools.DateUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.SharedPreUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 描述：数据下载Activity
 */
public class DownloadDataActivity extends BaseActivity implements View.OnClickListener {

    private ListView mListView; //列表
    private Button mBtnDataDownload; //数据下载
    private CheckBox mCheckBox; // 全选
    private DownloadDataBaseAdapter mDownloadAdapter; // 适配器
    /**
     * Only one task runs at a time: starting a download or pressing back cancels the previous task
     * before it is replaced or the screen closes.
     */
    private PrimaryDataAsyncTask mPrimaryDataAsyncTask;
    /**
     * Counts comma-separated codes, not selected rows; a row such as 网点数据 adds two codes.
     */
    private int mCount = 0; //选中后子项总数
    /**
     * Advanced once per completion message (what 1); the run ends when a completion arrives with
     * mIndex equal to mCount - 1.
     */
    private int mIndex = 0; //当前子项索引
    /**
     * Collects failure texts across one run and is cleared at the start of each download.
     */
    private StringBuffer mDownloadResult; //下载结果反馈

    @Override
    protected int contentViewId() {
        return R.layout.activity_download_data;
    }

    @Override
    protected void afterView() {
        initView();
        initViewListener();
    }

    /**
     * 初始化界面控件
     */
    private void initView() {
        customTitle(View.VISIBLE, View.GONE, View.GONE, View.GONE, null, null, "数据下载");
        mListView = findViewById(R.id.activity_download_data_list_view);
        mBtnDataDownload = findViewById(R.id.activity_download_data_download_btn);
        mCheckBox = findViewById(R.id.activity_download_data_check);
        mDownloadAdapter = new DownloadDataBaseAdapter(getDownloadList(), this);
        mListView.setAdapter(mDownloadAdapter);
        mDownloadResult = new StringBuffer();
    }

    /**
     * 初始化控件点击事件
     */
    private void initViewListener() {
        mBtnDataDownload.setOnClickListener(this);
        mBackIV.setOnClickListener(this);
        mCheckBox.setOnClickListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggles one row; unselecting a row while select-all is ticked clears the
                // select-all box, but selecting every row by hand does not tick it.
                DownloadDataItemModel model = (DownloadDataItemModel) mDownloadAdapter.getItem(position);
                if (model != null) {
                    boolean isSelect = model.isSelect();
                    model.setSelect(!isSelect);
                    if (mCheckBox.isChecked() && isSelect) {
                        mCheckBox.setChecked(false);
                    }
                }
                mDownloadAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 点击事件
     *
     * @param view 控件视图
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_download_data_download_btn: //数据下载
                download();
                break;
            case R.id.activity_download_data_check: //全选
                checkChange();
                break;
            case R.id.top_back_iv: //返回按钮
                if (mPrimaryDataAsyncTask != null) {
                    // Stops the running task so it does not keep posting to this screen after it
                    // closes.
                    mPrimaryDataAsyncTask.cancel(true);
                }
                DownloadDataActivity.this.finish();
                break;
        }
    }

    /**
     * 全选选中状态改变
     */
    private void checkChange() {
        // Copies the select-all box's state onto every row; a CheckBox has already toggled by the
        // time its click listener runs, so isChecked gives the new state.
        int count = mDownloadAdapter.getCount();
        boolean isCheck = mCheckBox.isChecked();
        for (int i = 0; i < count; i++) {
            DownloadDataItemModel model = (DownloadDataItemModel) mDownloadAdapter.getItem(i);
            if (model != null) {
                model.setSelect(isCheck);
            }
        }
        mDownloadAdapter.notifyDataSetChanged();
    }

    /**
     * 数据下载
     */
    private void download() {
        List<DownloadDataItemModel> modelList = mDownloadAdapter.getItemAllData();
        StringBuffer buffer = new StringBuffer();
        mCount = 0; //待下载总数
        if (modelList != null) {
            // Example: selecting 网点数据 and 员工数据 builds "site,allSite,employee,"; split drops the
            // trailing empty element, so codeArray has 3 entries and mCount is 3.
            for (DownloadDataItemModel model : modelList) {
                if (model.isSelect()) {
                    buffer.append(model.getCode());
                    buffer.append(",");
                }
            }
        }
        String downloadCode = buffer.toString();
        //没有选中
        if (TextUtils.isEmpty(downloadCode) || downloadCode.isEmpty()) {
            soundToastError("请选择要下载的数据");
            return;
        }
        String[] codeArray = downloadCode.split(",");
        mCount = codeArray.length;
        //任务
        if (mPrimaryDataAsyncTask != null) {
            mPrimaryDataAsyncTask.cancel(true);
        }
        // Progress and results are reset before the new task exists, so messages from this run
        // start counting from zero.
        mIndex = 0;
        mDownloadResult.setLength(0);
        mPrimaryDataAsyncTask = new PrimaryDataAsyncTask(mHandler, this, downloadCode);
        // Besides the codes given to the constructor, the task gets the end of the current day as
        // "yyyy-MM-dd 23:59:59" and the mode string dataDownload.
        String time = DateUtils.format(new Date(), "yyyy-MM-dd") + " 23:59:59";
        String[] params = {time, "dataDownload"};
        showProgressDialog("数据下载中");
        mPrimaryDataAsyncTask.execute(params);
        // The button stays disabled until the handler sees the last completion or a what 2
        // message.
        setDownloadBtn(false);
    }

    /**
     * 设置数据下载按钮文本
     *
     * @param flag true-可下载 false-下载中
     */
    private void setDownloadBtn(boolean flag) {
        if (!flag) {
            mBtnDataDownload.setText("下载中");
            mBtnDataDownload.setBackgroundColor(Color.parseColor("#FFFFCC2F"));
        } else {
            mBtnDataDownload.setText("下载");
            mBtnDataDownload.setBackground(getResources().getDrawable(R.drawable.bg_btn_green_no_radius));
        }
        mBtnDataDownload.setEnabled(flag);
    }

    /**
     * 获取下载列表集合
     *
     * @return 下载项列表
     */
    private List<DownloadDataItemModel> getDownloadList() {
        List<DownloadDataItemModel> lists = new ArrayList<>();
        // Only when orgType is true is the 月台号 row added, so the platform code is offered only
        // then.
        boolean b = SharedPreUtils.getBoolean(this, "orgType", false);
        lists.add(new DownloadDataItemModel("网点数据", false, "site,allSite"));
        lists.add(new DownloadDataItemModel("员工数据", false, "employee"));
        lists.add(new DownloadDataItemModel("留仓类型数据", false, "stayType"));
        lists.add(new DownloadDataItemModel("运单校验规则", false, "rule"));
        lists.add(new DownloadDataItemModel("签收异常原因", false, "sign"));
        lists.add(new DownloadDataItemModel("离线调度单", false, "offlineDisplay,offlineDisplayUpload"));
        if (b) {
            lists.add(new DownloadDataItemModel("月台号", false, "platform"));
        }
        lists.add(new DownloadDataItemModel("货物包装", false, "goodsPackaging"));
        return lists;
    }

    /**
     * 数据获取同步消息
     */
    private Handler.Callback mCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // what 1 means one code finished and what 2 means the whole run stopped; msg.obj is
            // the status text, and a null obj becomes the string "null".
            int flag = msg.what;
            String content = String.valueOf(msg.obj);
            Log.d(content);
            if (mDownloadResult.length() > 0) {
                mDownloadResult.append(",");
            }
            //有问题
            if (!TextUtils.isEmpty(content) && content.contains("失败")) {
                // Failures that mention any of the three site sources collapse into one 网点数据下载失败
                // entry, and offline dispatch failures collapse into one 离线调度单下载失败 entry, so the
                // same row is not listed twice; other failure texts are appended as received.
                if (content.contains("全量网点")
                        || content.contains("分拨站点")
                        || content.contains("收发网点")) {
                    if (!mDownloadResult.toString().contains("网点数据")) {
                        mDownloadResult.append("网点数据下载失败");
                    }
                } else if (content.contains("离线调度单")) {
                    if (!mDownloadResult.toString().contains("离线调度单")) {
                        mDownloadResult.append("离线调度单下载失败");
                    }
                } else {
                    mDownloadResult.append(content);
                }
            }

            //操作结束
            if (flag == 2) {
                // A what 2 message ends the run at once, whatever mIndex is, and shows the
                // collected text as an error.
                hideProgressDialog();
                setDownloadBtn(true);
                soundToastError(mDownloadResult.toString());
                return true;
            }

            // This check comes before the completion count, so the rules are reloaded even when
            // the rule download is the last code.
            if (!TextUtils.isEmpty(content) && content.contains("运单校验规则") && content.contains("成功")) {
                //初始化运单校验规则
                initWayBillRule();
            }

            //当前行数完成
            if (flag == 1) {
                // Example: with mCount 3, the first two completions raise mIndex to 2, and the
                // third sees mIndex == 2 and finishes; an empty result means no message contained
                // 失败.
                if (mIndex == mCount - 1) {
                    setDownloadBtn(true);
                    hideProgressDialog();
                    if (mDownloadResult.length() == 0) {
                        soundToastSucceed("数据下载完成");
                    } else {
                        soundToastError(mDownloadResult.toString());
                    }
                } else {
                    mIndex++;
                }
            }
            return true;
        }
    };
    /**
     * Declared after mCallback so this initializer gets a non-null callback, because field
     * initializers run in the order they appear.
     */
    private Handler mHandler = new WeakRefHandler(mCallback);

    /**
     * 初始化运单校验规则
     */
    private void initWayBillRule() {
        // Rebuilds the waybill patterns from the newly downloaded dictionary: for each code the
        // values are joined with "|", stored in preferences and, for the first three, also set on
        // the shared LabelRule.
        LabelRule labelRule = PdaApplication.getInstance().getLabelRule();
        //主单规则
        List<PdaDict> lists = PdaDicDataDB.queryPdaDictByCode("billRule");
        int index = 0;
        StringBuffer bufferRule = new StringBuffer();
        int size = lists.size();
        for (PdaDict dict : lists) {
            // Example: values A, B, C give index 1 and 2, both below size 3, so a separator
            // follows only A and B and the result is "A|B|C".
            index++;
            String value = dict.getValue();
            bufferRule.append(value);
            if (index < size) {
                bufferRule.append("|");
            }
        }
        String zhuRule = bufferRule.toString();
        SharedPreUtils.setString(this, "zhuRule", zhuRule);
        labelRule.setMasterBill(zhuRule);

        //子单规则
        List<PdaDict> ziLists = PdaDicDataDB.queryPdaDictByCode("billSubRule");
        int ziIndex = 0;
        StringBuffer bufferZiRule = new StringBuffer();
        int ziSize = ziLists.size();
        for (PdaDict ziDict : ziLists) {
            ziIndex++;
            String value = ziDict.getValue();
            bufferZiRule.append(value);
            if (ziIndex < ziSize) {
                bufferZiRule.append("|");
            }
        }
        String ziRule = bufferZiRule.toString();
        SharedPreUtils.setString(this, "ziRule", ziRule);
        labelRule.setSonBill(ziRule);

        //回单规则
        List<PdaDict> lists2 = PdaDicDataDB.queryPdaDictByCode("billHdRule");
        int index2 = 0;
        StringBuffer bufferRule2 = new StringBuffer();
        int size2 = lists2.size();
        for (PdaDict dict : lists2) {
            index2++;
            String value = dict.getValue();
            bufferRule2.append(value);
            if (index2 < size2) {
                bufferRule2.append("|");
            }
        }
        String huiRule = bufferRule2.toString();
        SharedPreUtils.setString(this, "huiRule", huiRule);
        labelRule.setBackBill(huiRule);

        //母单字段对应的正则表达式
        List<PdaDict> lists4 = PdaDicDataDB.queryPdaDictByCode("ORDER_WAYBIILL");
        int index4 = 0;
        StringBuilder bufferRule4 = new StringBuilder();
        int size4 = lists4.size();
        for (PdaDict dict : lists4) {
            index4++;
            String value = dict.getValue();
            bufferRule4.append(value);
            if (index4 < size4) {
                bufferRule4.append("|");
            }
        }
        // Unlike the three rules above, this pattern is only saved to preferences and is not set
        // on LabelRule.
        String orderRule = bufferRule4.toString();
        SharedPreUtils.setString(this, "orderRule", orderRule);
    }
}

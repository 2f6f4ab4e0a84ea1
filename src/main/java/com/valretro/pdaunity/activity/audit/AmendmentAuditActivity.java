/*
 * Lists amendment audit records for the current organisation under three tabs, waiting, passed and
 * rejected, and loads them page by page from a server endpoint. The selected tab is marked by a
 * "1" tag that changeAuditState sets on its button, and onClickListener and onActivityResult read
 * those tags to learn the current status. queryAuditRecord builds a JSON request and posts it; on
 * success refreshRecyclerView appends the page to mAuditRecordList, the list handed to the
 * adapter. Page 1 empties the list first, and loadMoreListener derives the next page number from
 * the list size. Opening a row starts the detail screen, and a RESULT_OK return reloads page 1 of
 * the current tab.
 */
package com.valretro.pdaunity.activity.audit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.audit.adapter.AuditRecordAdapter;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.audit.AuditRecordModel;
import com.valretro.pdaunity.model.audit.AuditRecordPage;
import com.valretro.pdaunity.model.menu.AuditStatusEnum;
import com.valretro.pdaunity.model.req.AuditRecordReq;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.view.listener.ViewClickListener;
import com.valretro.pdaunity.view.listener.ViewLoadListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 改单审核列表界面
 */
public class AmendmentAuditActivity extends BaseActivity implements ViewClickListener, View.OnClickListener, ViewLoadListener {

    /**
     * Request code that onActivityResult matches to recognise a return from the detail screen.
     */
    final private int mWaybillCode = 0x1003;   //改单详情界面请求码
    /**
     * Sent with every request and used by loadMoreListener to turn the loaded record count into a
     * page number.
     */
    final private int mPageSize = 10;         //一页记录数

    private RecyclerView mRecordRecyclerView;
    private AuditRecordAdapter mAuditRecordAdapter;

    private TextView mEmptyTv;

    private Button mAuditWaitingBtn;     //待审核
    private Button mAuditPassBtn;       //审核通过
    private Button mAuditRejectBtn;       //审核驳回

    /**
     * Created in initParam and handed to the adapter in initRecyclerView; queryAuditRecord clears
     * and appends to this same instance rather than replacing it.
     */
    private List<AuditRecordModel> mAuditRecordList;

    @Override
    protected int contentViewId() {
        return R.layout.activity_amendment_audit;
    }

    @Override
    protected void afterView() {
        super.afterView();

        //设置页面标题
        customTitle(0, View.GONE, null, getString(R.string.waybill_change_title));

        // Order matters: initParam creates the list the adapter receives, and initView finds the
        // views that initRecyclerView and initViewListener use.
        initParam();
        initView();
        initRecyclerView();
        initViewListener();

        //查询数据并刷新界面
        queryAuditRecord(AuditStatusEnum.AWAIT_AUDIT, 1);
    }

    /**
     * 初始化参数
     */
    private void initParam() {
        this.mAuditRecordList = new ArrayList<>();
    }

    /**
     * 初始化视图组件
     */
    private void initView() {
        this.mAuditWaitingBtn = (Button) findViewById(R.id.activity_amendment_audit_waiting_btn);
        this.mAuditPassBtn = (Button) findViewById(R.id.activity_amendment_audit_pass_btn);
        this.mAuditRejectBtn = findViewById(R.id.activity_amendment_audit_reject_btn);

        this.mRecordRecyclerView = (RecyclerView) findViewById(R.id.activity_amendment_recycler_view);
        this.mEmptyTv = (TextView) findViewById(R.id.activity_amendment_audit_empty_tv);
    }

    /**
     * 初始化监听
     */
    private void initViewListener() {
        this.mAuditWaitingBtn.setOnClickListener(this);
        this.mAuditPassBtn.setOnClickListener(this);
        this.mAuditRejectBtn.setOnClickListener(this);

        // mBackIV is inherited from BaseActivity; its click is handled in the same onClick switch
        // as the tab buttons.
        this.mBackIV.setOnClickListener(this);
    }

    /**
     * 初始化滚动列表
     */
    private void initRecyclerView() {
        //线性布局
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.mRecordRecyclerView.setLayoutManager(linearLayoutManager);    //设置布局管理器

        //分割线
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        this.mRecordRecyclerView.addItemDecoration(dividerItemDecoration);

        //设置记录数据
        this.mAuditRecordAdapter = new AuditRecordAdapter(this.mAuditRecordList, this);
        // Registers this activity so the adapter can call loadMoreListener; when it calls is
        // decided inside the adapter.
        this.mAuditRecordAdapter.addLoadMoreListener(this);
        this.mRecordRecyclerView.setAdapter(this.mAuditRecordAdapter);        //设置数据适配器
    }

    @Override
    public void onClick(View v) {

        //变更状态赛选
        switch (v.getId()) {
            case R.id.activity_amendment_audit_pass_btn:      //通过
                this.changeAuditState(AuditStatusEnum.PASS_AUDIT);
                break;
            case R.id.activity_amendment_audit_reject_btn:   //驳回
                this.changeAuditState(AuditStatusEnum.REJECT_AUDIT);
                break;
            case R.id.activity_amendment_audit_waiting_btn:   //待办
                this.changeAuditState(AuditStatusEnum.AWAIT_AUDIT);
                break;
            case R.id.top_back_iv:   //返回键
                finish();
                break;
        }
    }

    /**
     * 变更审核状态
     *
     * @param auditStatus 审核状态
     */
    private void changeAuditState(AuditStatusEnum auditStatus) {
        // A tab counts as selected when the string form of its button's tag is non-empty; this
        // method sets "1" on the chosen button and "" on the others.
        Boolean hasWaitingTag = !TextUtils.isEmpty(String.valueOf(this.mAuditWaitingBtn.getTag()));
        Boolean hasPassTag = !TextUtils.isEmpty(String.valueOf(this.mAuditPassBtn.getTag()));
        Boolean hasRejectTag = !TextUtils.isEmpty(String.valueOf(this.mAuditRejectBtn.getTag()));

        //防止重复点击
        if (auditStatus == AuditStatusEnum.AWAIT_AUDIT && hasWaitingTag) {
            return;
        }
        if (auditStatus == AuditStatusEnum.PASS_AUDIT && hasPassTag) {
            return;
        }
        if (auditStatus == AuditStatusEnum.REJECT_AUDIT && hasRejectTag) {
            return;
        }

        //1.还原默认值
        Drawable waybillNoStyle = getDrawable(R.drawable.bg_btn_no_radius);
        Drawable waybillNoGreenStyle = getDrawable(R.drawable.bg_btn_green_no_radius);
        this.mAuditWaitingBtn.setBackground(waybillNoStyle);
        this.mAuditPassBtn.setBackground(waybillNoStyle);
        this.mAuditRejectBtn.setBackground(waybillNoStyle);

        // All tags are cleared before one is set, so after this method only one button carries
        // "1".
        this.mAuditWaitingBtn.setTag("");
        this.mAuditPassBtn.setTag("");
        this.mAuditRejectBtn.setTag("");

        //2.改变状态
        if (auditStatus == AuditStatusEnum.AWAIT_AUDIT) {
            this.mAuditWaitingBtn.setBackground(waybillNoGreenStyle);
            this.mAuditWaitingBtn.setTag("1");
        } else if (auditStatus == AuditStatusEnum.PASS_AUDIT) {
            this.mAuditPassBtn.setBackground(waybillNoGreenStyle);
            this.mAuditPassBtn.setTag("1");
        } else {
            this.mAuditRejectBtn.setBackground(waybillNoGreenStyle);
            this.mAuditRejectBtn.setTag("1");
        }

        //3.刷新列表
        this.mAuditRecordAdapter.setAuditStatus(auditStatus);

        //查询数据
        this.queryAuditRecord(auditStatus, 1);
    }

    @Override
    public void onClickListener(int position) {
        //获取待修改运单的内容
        AuditRecordModel auditRecordModel = this.mAuditRecordAdapter.getItem(position);

        //获取当前列表类型
        Boolean hasWaitingTag = !TextUtils.isEmpty(String.valueOf(this.mAuditWaitingBtn.getTag()));

        //跳转
        Intent intent = new Intent(this, AmendmentAuditDetailsActivity.class);
        intent.putExtra("auditId", auditRecordModel.getId());
        // The "operation" extra is added only on the waiting tab; on the other tabs the detail
        // screen receives just the audit id.
        if (hasWaitingTag) {         //待审核
            intent.putExtra("operation", "1");
        }
        // The outcome returns through onActivityResult under this request code.
        startActivityForResult(intent, this.mWaybillCode);
    }

    /**
     * 获取当前机构下待我审核的改单记录
     *
     * @param auditStatus 审核登记枚举类型
     * @param pageNum     请求分页页码
     */
    private void queryAuditRecord(AuditStatusEnum auditStatus, int pageNum) {
        String requestData;
        try {
            // Page 1 is a fresh load: the list is emptied and the adapter notified before the
            // request, so rows from the previous tab do not stay on screen while it runs.
            if (pageNum == 1) {
                this.mAuditRecordList.clear();
                this.mAuditRecordAdapter.notifyDataSetChanged();
            }
            this.showProgressDialog(getString(R.string.query_data_title));
            AuditRecordReq auditRecordReq = new AuditRecordReq();
            auditRecordReq.setOrgCode(mOrgCode);
            auditRecordReq.setAuditStatus(auditStatus.getValue());
            // The request covers the last 7 days, passed as the string "7", with type
            // "process_self" and the page number and size below.
            auditRecordReq.setWithinDays("7");  //最近7天数据
            auditRecordReq.setType("process_self");
            auditRecordReq.setPageIndex(pageNum);
            auditRecordReq.setPageSize(this.mPageSize);

            requestData = JsonUtils.toJson(auditRecordReq);
        } catch (Exception e) {
            hideProgressDialog();

            //声音提示
            soundToastError("参数异常，请重新扫描");
            Log.e(String.format("AmendmentAuditActivity 进行查询改单信息：查询类型：%s,错误日志：%s", auditStatus.getName(), ExceptionMessageUtils.errorTrackSpace(e)));
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryAmendmentAuditRecordPage, requestData,
                new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException e) {
                        soundToastError(e.getErrMsg());
                        hideProgressDialog();
                    }

                    @Override
                    public void onResponse(String val) {

                        try {
                            // Response dates are parsed with the pattern yyyy-MM-dd HH:mm; another
                            // format throws and falls to the catch below.
                            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                            ResponseBaseEntity<AuditRecordPage> responsePage
                                    = gson.fromJson(val, new TypeToken<ResponseBaseEntity<AuditRecordPage>>() {
                            }.getType());
                            if (responsePage.isSuccess()) {      //请求成功
                                AuditRecordPage page = responsePage.getResult();
                                // A successful response with a null result changes nothing
                                // further, so on page 1 the list stays empty and the empty message
                                // is not updated.
                                if (page != null) {
                                    //刷新界面数据
                                    refreshRecyclerView(auditStatus, page);
                                }
                            } else {
                                String errMsg = responsePage.getMsg();
                                if (errMsg == null || errMsg.length() == 0) {
                                    // When the server sends no message, the raw response body is
                                    // shown instead.
                                    errMsg = val;
                                }
                                soundToastError(errMsg);
                            }
                        } catch (Exception e) {
                            Log.e(String.format("AmendmentAuditActivity 获取指定类型的运单审核，数据解析失败:%s", e.toString()));
                            soundToastError("查询数据解析异常，请联系管理员");
                        } finally {
                            // The finally block hides the progress dialog after success, server
                            // error and parse failure alike.
                            hideProgressDialog();
                        }
                    }
                }
        );
    }

    /**
     * 刷新界面数据
     */
    private void refreshRecyclerView(AuditStatusEnum auditStatus, AuditRecordPage page) {
        // runOnUiThread makes the list and view updates happen on the main thread, whatever thread
        // the response callback ran on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                List<AuditRecordModel> auditRecordList = page.getItems();
                int totalRecord = page.getTotal();
                int indexPage = page.getCurrentPage();

                if (auditRecordList != null && !auditRecordList.isEmpty()) {
                    // Items are only appended here; clearing for page 1 already happened in
                    // queryAuditRecord.
                    mAuditRecordList.addAll(auditRecordList);
                }

                //1.设置总记录数
                mAuditRecordAdapter.setTotal(totalRecord);

                //2.刷新列表
                mAuditRecordAdapter.notifyDataSetChanged();

                //3.判断空记录
                if (!mAuditRecordList.isEmpty()) {
                    mEmptyTv.setVisibility(View.GONE);
                } else {
                    // The empty text follows the queried status: waiting, passed, and anything
                    // else is treated as rejected.
                    if (auditStatus == AuditStatusEnum.AWAIT_AUDIT) {
                        mEmptyTv.setText("暂无待审核数据");
                    } else if (auditStatus == AuditStatusEnum.PASS_AUDIT) {
                        mEmptyTv.setText("暂无已审核数据");
                    } else {
                        mEmptyTv.setText("暂无审核不通过数据");
                    }
                    mEmptyTv.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK triggers a reload; that case then falls through to default, which only
        // breaks.
        switch (resultCode) {
            case Activity.RESULT_OK: {
                //判断全局请求码
                if (this.mWaybillCode == requestCode) {
                    //获取当前页面是在待审核的列表中还是已审核的列表中
                    Boolean hasWaitingTag = !TextUtils.isEmpty(String.valueOf(this.mAuditWaitingBtn.getTag()));
                    Boolean hasPassTag = !TextUtils.isEmpty(String.valueOf(this.mAuditPassBtn.getTag()));

                    // Rejected is the fallback when neither the waiting nor the passed tag is set,
                    // matching the else branch in changeAuditState.
                    AuditStatusEnum tempAuditStatus = AuditStatusEnum.REJECT_AUDIT;
                    if (hasWaitingTag) {           //待审核
                        tempAuditStatus = AuditStatusEnum.AWAIT_AUDIT;
                    } else if (hasPassTag) {     //已审核
                        tempAuditStatus = AuditStatusEnum.PASS_AUDIT;
                    }
                    //刷新审核列表
                    this.queryAuditRecord(tempAuditStatus, 1);
                }
            }
            default:
                break;
        }
    }

    @Override
    public void loadMoreListener() {
        //当前总记录数
        int total = mAuditRecordList.size();
        // Integer division of loaded records by page size: with 20 records and a page size of 10,
        // pageNum is 2, so page 3 is requested next.
        int pageNum = total / mPageSize;

        //获取当前请求的审核状态
        AuditStatusEnum tempAuditStatus = mAuditRecordAdapter.getAuditStatus();

        //查询数据
        queryAuditRecord(tempAuditStatus, pageNum + 1);
    }
}

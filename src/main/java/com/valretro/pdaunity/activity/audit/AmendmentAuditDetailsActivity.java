/*
 * Shows the details of one waybill amendment audit and lets the user pass or reject it. The audit
 * id, and whether the pass and reject buttons appear, come from the launching intent. On start it
 * queries the server by audit id and fills the header text views and the list of modified fields.
 * Pressing reject or pass opens a confirmation dialog tagged with a request code. Confirming sends
 * the matching update request, and on success the screen closes with RESULT_OK.
 */
package com.valretro.pdaunity.activity.audit;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.audit.adapter.AmendmentAuditModifyAdapter;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.audit.AmendmentAuditDetails;
import com.valretro.pdaunity.model.audit.AmendmentAuditUpdateDetails;
import com.valretro.pdaunity.model.audit.AuditRecordModel;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.view.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AmendmentAuditDetailsActivity extends BaseActivity implements View.OnClickListener {
    private TextView mWaybillNoTv;
    private TextView mSubmitterTv;
    private TextView mSubmitOrgTv;
    private TextView mStatusTv;
    private RecyclerView mModifyRecycler;
    private LinearLayout mOperationLayout;
    private Button mRejectBtn;
    private Button mPassBtn;
    /**
     * Distinct codes handed to the confirmation dialogs in onClick and compared again in
     * dialogOnclick to tell which action was confirmed; they must differ from each other.
     */
    private final int mRejectCode = 0x3e9;
    private final int mPassCode = 0x3ea;

    /**
     * Sent as "auditId" by the query and as "id" by the update; stays null if the intent has no
     * "auditId" extra.
     */
    private String mAuditId;
    /**
     * True when the intent carries an "operation" extra, whatever its value; only then are the
     * pass and reject buttons shown.
     */
    private boolean mOperation;

    /**
     * The same list instance is handed to the adapter, so refreshView must change it in place and
     * never replace it, or the adapter would keep showing the old list.
     */
    private List<AmendmentAuditUpdateDetails> mDetailsList;
    private AmendmentAuditModifyAdapter modifyAdapter;

    @Override
    protected int contentViewId() {
        return R.layout.activity_amendment_audit_details;
    }

    @Override
    protected void afterView() {
        super.afterView();

        // Must run before initView and initRecyclerView, because those read mOperation and
        // mDetailsList, which are set here.
        initParam();

        customTitle(View.VISIBLE, View.GONE, "", getString(R.string.waybill_change_details_title));

        initView();
        initRecyclerView();
        initViewListener();

        //查询改单审核详情
        queryAuditDetails();
    }

    private void initView() {
        mWaybillNoTv = (TextView) findViewById(R.id.activity_amendment_audit_details_waybill_tv);
        mSubmitterTv = (TextView) findViewById(R.id.activity_amendment_audit_details_submitter_tv);
        mSubmitOrgTv = (TextView) findViewById(R.id.activity_amendment_audit_details_Submitting_org_tv);
        mStatusTv = (TextView) findViewById(R.id.activity_amendment_audit_details_status_tv);
        mModifyRecycler = (RecyclerView) findViewById(R.id.activity_amendment_audit_details_recycler_view);

        mOperationLayout = (LinearLayout) findViewById(R.id.activity_amendment_audit_details_audit_layout);
        mRejectBtn = (Button) findViewById(R.id.activity_amendment_audit_details_audit_reject_btn);
        mPassBtn = (Button) findViewById(R.id.activity_amendment_audit_details_audit_pass_btn);

        // Hiding the whole layout removes both buttons, so onClick can then only see the back
        // button.
        if (!mOperation) {
            mOperationLayout.setVisibility(View.GONE);
        }
    }

    private void initViewListener() {
        // The back icon from the base title bar routes into onClick, whose top_back_iv case
        // finishes the screen.
        mBackIV.setOnClickListener(this);
        mRejectBtn.setOnClickListener(this);
        mPassBtn.setOnClickListener(this);
    }

    private void initRecyclerView() {
        // The adapter starts with the empty list from initParam and is filled later by refreshView
        // after the query returns.
        modifyAdapter = new AmendmentAuditModifyAdapter(mDetailsList);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mModifyRecycler.setLayoutManager(manager);

        DividerItemDecoration decoration = new DividerItemDecoration(this,
                LinearLayoutManager.VERTICAL);
        //自定义分割线样式
        decoration.setDrawable(getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        mModifyRecycler.addItemDecoration(decoration);

        mModifyRecycler.setAdapter(modifyAdapter);
    }

    private void initParam() {
        Intent intent = getIntent();
        if (intent.hasExtra("auditId")) {
            mAuditId = intent.getStringExtra("auditId");
        }

        mOperation = intent.hasExtra("operation");

        mDetailsList = new ArrayList<>();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_amendment_audit_details_audit_reject_btn:
                //拒绝审核
                CustomDialog.showDialogDiyTwoMessage("确认审核不通过", getString(R.string.confirm), getString(R.string.cancel), this, mRejectCode);
                break;
            case R.id.activity_amendment_audit_details_audit_pass_btn:
                //审核通过
                CustomDialog.showDialogDiyTwoMessage("确认审核通过", getString(R.string.confirm), getString(R.string.cancel), this, mPassCode);
                break;
            case R.id.top_back_iv:
                finish();
                break;
        }

    }

    @Override
    public void dialogOnclick(int brtType) {
        super.dialogOnclick(brtType);

        // Any other code passes through after the base handling without sending a request.
        switch (brtType) {
            case mRejectCode:
                //拒绝审核
                updateAmendmentWaybillState(mRejectCode);
                break;
            case mPassCode:
                //审核通过
                updateAmendmentWaybillState(mPassCode);
                break;
        }

    }

    /**
     * 查询改单审核详情
     */
    private void queryAuditDetails() {
        // If the progress dialog or the parameter map throws, the progress is hidden, an error is
        // shown and no request is sent.
        Map<String, Object> map;
        try {

            showProgressDialog(getString(R.string.query_data_title));

            map = new HashMap<>();
            map.put("auditId", mAuditId);

        } catch (Exception e) {
            hideProgressDialog();
            soundToastError("参数异常，请重新扫描");
            Log.e(String.format("AmendmentAuditActivity 进行查询改单信息：%s", ExceptionMessageUtils.errorTrackSpace(e)));
            return;
        }

        // Success or failure arrives only through this callback, so each path hides the progress
        // dialog itself.
        OkHttpUtils.getInstance().doGetZtoForJsonSync(this, Common.queryWaybillAuditById, map, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                soundToastError(e.getErrMsg());
                hideProgressDialog();
            }

            @Override
            public void onResponse(String json) {
                try {
                    // Dates in the response are parsed with minute precision in the "yyyy-MM-dd
                    // HH:mm" pattern; a date in another format makes fromJson throw, which lands
                    // in the catch below.
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<AmendmentAuditDetails> baseEntity = gson.fromJson(json, new TypeToken<ResponseBaseEntity<AmendmentAuditDetails>>() {
                    }.getType());

                    if (baseEntity.isSuccess()) {
                        AmendmentAuditDetails details = baseEntity.getResult();
                        refreshView(details);
                    } else {
                        String errMsg = baseEntity.getMsg();
                        // If the server gives no message, the raw response text is shown so the
                        // user still sees something.
                        if (errMsg == null || errMsg.length() == 0) {
                            errMsg = json;
                        }
                        soundToastError(errMsg);
                    }

                } catch (Exception e) {
                    Log.e(String.format("AmendmentAuditActivity 进行查询改单信息，数据解析失败:%s", e.toString()));
                    soundToastError("查询数据解析异常，请联系管理员");
                } finally {
                    // Runs after success, a server error and a parse error alike, so the progress
                    // dialog never stays open after a response.
                    hideProgressDialog();
                }
            }
        });
    }

    /**
     * 更新控件数据
     */
    private void refreshView(AmendmentAuditDetails amendmentAuditDetails) {
        // Widget and adapter updates are posted to the UI thread, so this works on whichever
        // thread the response callback runs.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AuditRecordModel record = amendmentAuditDetails.getWaybillAuditQueryResultVO();
                mWaybillNoTv.setText(record.getWaybillNo());
                mSubmitterTv.setText(record.getCreatedBy());
                mSubmitOrgTv.setText(record.getModifyOrgName());
                mStatusTv.setText(record.getAuditStatusName());

                // A null or empty update list leaves the cleared list empty, so the screen shows
                // no rows rather than the rows of an earlier load.
                List<AmendmentAuditUpdateDetails> details = amendmentAuditDetails.getUpdateDetails();
                mDetailsList.clear();
                if (details != null && !details.isEmpty()) {
                    mDetailsList.addAll(details);
                }
                // A full refresh is needed because the whole list was cleared and refilled.
                modifyAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * 改单审核操作
     */
    private void updateAmendmentWaybillState(int type) {
        Map<String, Object> map;
        try {
            showProgressDialog(getString(R.string.upload_data_title));

            map = new HashMap<>();
            map.put("id", mAuditId);

        } catch (Exception e) {
            hideProgressDialog();
            soundToastError("参数异常，请重新扫描");
            Log.e(String.format("AmendmentAuditActivity 进行审核状态变更：%s", ExceptionMessageUtils.errorTrackSpace(e)));
            return;
        }

        // The reject URL is the default, so any code other than mPassCode sends a rejection.
        String auditRejectUrl = Common.updateRejectWaybillAuditById;
        if (type == mPassCode) {
            //通过接口
            auditRejectUrl = Common.updatePassWaybillAuditById;
        }

        OkHttpUtils.getInstance().doGetZtoForJsonSync(this, auditRejectUrl, map, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                soundToastError(e.getErrMsg());
                hideProgressDialog();
            }

            @Override
            public void onResponse(String json) {
                try {
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<String> baseEntity = gson.fromJson(json, new TypeToken<ResponseBaseEntity<String>>() {
                    }.getType());

                    if (baseEntity.isSuccess()) {
                        String successMsg = "审核成功";
                        // The success text depends on the same code that chose the URL, so the
                        // message matches the request that was sent.
                        if (type == mRejectCode) {
                            successMsg = "审核拒绝成功";
                        }

                        soundToastSucceed(successMsg);

                        Intent intent = getIntent();
                        // The launching intent is returned unchanged with RESULT_OK. The caller
                        // gets this result only after a successful pass or reject, never after a
                        // failure.
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        String errMsg = baseEntity.getMsg();
                        if (errMsg == null || errMsg.length() == 0) {
                            errMsg = json;
                        }
                        // The screen stays open on a server-side failure, so the user can retry
                        // from the dialog.
                        soundToastError(errMsg);
                    }

                } catch (Exception e) {
                    // A parse failure on the update response is logged and shown with the same
                    // text used by the query.
                    Log.e(String.format("AmendmentAuditActivity 进行查询改单信息，数据解析失败:%s", e.toString()));
                    soundToastError("查询数据解析异常，请联系管理员");
                } finally {
                    hideProgressDialog();
                }
            }
        });
    }

}

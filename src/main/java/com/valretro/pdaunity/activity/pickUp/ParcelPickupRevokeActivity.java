/*
 * Collects waybill numbers to revoke from an earlier pickup scan and hands them back to the
 * calling activity. Each scanned or typed number goes through onScan. A number that passes the
 * sub-bill check is first converted by VerifyBarCodeUtils. onScan then rejects repeats and any
 * number missing from the shared scan set in BusinessArrayList, and otherwise appends it to the
 * list shown by ParcelPickupRevokeAdapter. The submit button returns that list as the "scanData"
 * extra with RESULT_OK, and the back arrow finishes without a result. The shared set is only read
 * here, never changed.
 */
package com.valretro.pdaunity.activity.pickUp;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.pickUp.adapter.ParcelPickupRevokeAdapter;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.utils.common.BusinessArrayList;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 包裹提货撤销
 */
public class ParcelPickupRevokeActivity extends BaseActivity implements View.OnClickListener {

    // 软键盘输入框
    private EditText mScanWaybillNoEt;
    // 已扫运单号
    private RecyclerView mRevokeWaybillRv;
    // 撤销数量
    private TextView mRevokeShowNumTv;
    // 提货集合
    private Set<String> mPickupWaybillList;
    // 撤销运单数据
    private List<String> mShowRemoveWaybillList;
    // 撤销适配器
    private ParcelPickupRevokeAdapter mRevokeAdapter;

    @Override
    protected int contentViewId() {
        return R.layout.activity_parcel_pickup_revoke_scan;
    }

    /**
     * 视图加载后执行初始化
     */
    @Override
    protected void afterView() {
        // initRecyclerAdapter must run after initParam and initView, because it needs the revoke
        // list and the RecyclerView they set up.
        initParam();
        initView();
        initViewListener();
        initRecyclerAdapter();
    }

    /**
     * 参数初始化
     */
    private void initParam() {
        // Keeps a reference to the static set, so each scan checks its current contents rather
        // than a snapshot.
        mPickupWaybillList = BusinessArrayList.mScanSequenceSet;
        // The adapter and the submit result use this same list object, so it is changed in place
        // and never replaced.
        mShowRemoveWaybillList = new ArrayList<>();
    }

    /**
     * 视图初始化
     */
    private void initView() {
        customTitle(View.VISIBLE, View.GONE,
                "", getString(R.string.revocation_scan));
        mScanWaybillNoEt = (EditText) findViewById(R.id.activity_parcel_pickup_revoke_scan_waybill_no_et);
        mRevokeWaybillRv = (RecyclerView) findViewById(R.id.activity_parcel_pickup_revoke_scan_list_view);
        mRevokeShowNumTv = (TextView) findViewById(R.id.activity_parcel_pickup_revoke_scan_show_num_tv);
    }

    /**
     * 视图添加监听事件
     */
    private void initViewListener() {
        mBackIV.setOnClickListener(this);
        findViewById(R.id.activity_parcel_pickup_revoke_scan_submit_btn).setOnClickListener(this);
        findViewById(R.id.activity_parcel_pickup_revoke_scan_query_btn).setOnClickListener(this);
    }

    /**
     * 初始化列表视图适配器
     */
    private void initRecyclerAdapter() {
        mRevokeAdapter = new ParcelPickupRevokeAdapter(mShowRemoveWaybillList);
        mRevokeWaybillRv.setAdapter(mRevokeAdapter);
    }

    /**
     * 撤销扫描单号
     *
     * @param data 扫描数据
     */
    @Override
    protected void onScan(String data) {
        try {
            Log.i(String.format("%s扫描状态：%b 扫描数据：%s", TAG, isScan, data));
            // isScan is cleared while the scan is processed and restored in finally. The finally
            // block runs on success, on both early returns and on exceptions.
            isScan = false;
            // When the sub-bill check returns true, the converted number replaces the raw scan,
            // and every later check uses it.
            if (RegexTool.isSonBill(data, this))
                data = VerifyBarCodeUtils.getScanNoDecrypt(data);

            // The duplicate check comes first, so a number already in the revoke list gets the
            // repeat message even though it is also in the pickup set.
            if (mShowRemoveWaybillList.contains(data)) {
                soundToastError("已扫描，请勿重复扫描");
                return;
            }

            // 判断是否是扫描单号内
            if (!mPickupWaybillList.contains(data)) {
                // For example, scanning a number that is not in the pickup set shows that number
                // followed by the error text, and nothing is added.
                soundToastError(String.format("%s该单号未被扫描或已上传，无法扫描", data));
                return;
            }

            // 添加扫描视图
            addShowRecycler(data);
            // addShowRecycler has just written the number into the input, and this line clears it
            // again, so the field is empty after an accepted scan.
            mScanWaybillNoEt.setText("");

        } catch (Exception ex) {
            isScan = true;
        } finally {
            isScan = true;
        }
    }

    /**
     * 监听视图点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back_iv:
                backFinish();
                break;
            case R.id.activity_parcel_pickup_revoke_scan_submit_btn:
                // Submitting with nothing scanned only plays the error, and the activity stays
                // open.
                if (mShowRemoveWaybillList.isEmpty()) {
                    soundToastError("暂无扫描数据");
                    return;
                }
                // 把扫描数据返回给调用者
                Intent intent = getIntent();
                // The list is an ArrayList, which is Serializable, so the cast holds. The caller
                // reads the numbers under the "scanData" key.
                intent.putExtra("scanData", (Serializable) mShowRemoveWaybillList);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            case R.id.activity_parcel_pickup_revoke_scan_query_btn:
                // Typed input is trimmed and then takes the same path as a scanned number. Blank
                // input is ignored without any message.
                String data = mScanWaybillNoEt.getText().toString().trim();
                if (TextUtils.isEmpty(data)) return;
                onScan(data);
                break;
        }
    }

    /**
     * 返回
     */
    private void backFinish() {
        finish();
    }

    /**
     * 添加数据至扫描列表视图
     *
     * @param data 扫描数据
     */
    private void addShowRecycler(String data) {
        mShowRemoveWaybillList.add(data);
        // Every row is redrawn after each append, and the count label then shows the new list
        // size, e.g. 3 after the third accepted number.
        mRevokeAdapter.notifyDataSetChanged();
        mRevokeShowNumTv.setText(String.format("%d", mShowRemoveWaybillList.size()));
        mScanWaybillNoEt.setText(data);
    }
}

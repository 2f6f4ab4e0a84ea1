/*
 * Screen where the user scans or types a waybill number and sees the problem reports recorded for
 * it. Input from a scan, or from the query button (which passes the typed text through onScan), is
 * checked, turned into its waybill number when it is a sub-bill, and shown in the input field. It
 * is then sent as a signed form post, and the JSON reply is turned into ProblemScan objects for
 * the recycler adapter. While a request runs, a progress dialog is shown and scanning is off;
 * every exit path hides the dialog and turns scanning back on.
 */
package com.valretro.pdaunity.activity.problem;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.problem.adapter.ProblemQueryRecyclerViewAdapter;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.model.problem.ProblemScan;
import com.valretro.pdaunity.utils.common.Base64;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.MD5;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.ToastUtil;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 问题件查询界面
 */
public class ProblemReportQueryActivity extends BaseActivity implements View.OnClickListener{

    private EditText mWaybillNoEt;
    private RecyclerView mRecyclerView;
    private ProblemQueryRecyclerViewAdapter queryRecyclerViewAdapter;

    @Override
    protected int contentViewId() {
        return R.layout.activity_problem_report_query;
    }

    @Override
    protected void afterView() {
        // Order matters: initView assigns mRecyclerView and mWaybillNoEt, which the listener setup
        // and the recycler setup then use.
        initView();
        initViewListener();
        initSealSendLoadRecycler();
    }

    private void initView() {
        customTitle(View.VISIBLE,View.GONE,"",getString(R.string.problem_report_query));
        mWaybillNoEt=(EditText) findViewById(R.id.activity_problem_report_query_waybill_no_et);
        mRecyclerView=(RecyclerView) findViewById(R.id.activity_problem_report_query_recycler_view);
    }
    /**
     * 初始化监听
     */
    private void initViewListener() {
        // mBackIV comes from BaseActivity; its clicks are handled in onClick under the top_back_iv
        // case.
        mBackIV.setOnClickListener(this);
        findViewById(R.id.activity_problem_report_query_waybill_no_btn).setOnClickListener(this);
    }
    /**
     * 初始化recyclerView
     */
    private void initSealSendLoadRecycler(){
        // 1.获取管理器
        RecyclerView.LayoutManager layoutManager=new LinearLayoutManager(this);
        // 1.1设置为纵向排列
        ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        // 2.设置管理器
        mRecyclerView.setLayoutManager(layoutManager);
        // 3.添加分割线
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        // 3.1设置分割线样式
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        mRecyclerView.addItemDecoration(itemDecoration);
        // 4.配置recycler适配器
        queryRecyclerViewAdapter = new ProblemQueryRecyclerViewAdapter(this);
        mRecyclerView.setAdapter(queryRecyclerViewAdapter);
    }

    @Override
    protected void onScan(String barcode) {
        super.onScan(barcode);
        // Any non-null result from checkScanBill counts as a rejection, and the method returns
        // before the success sound, the field update and the request.
        if (checkScanBill(barcode) != null) {
            ToastUtil.showToast(this, "请扫描或输入正确的运单信息");
            return;
        }
        ToastUtil.soundSuccess();
        // For a sub-bill barcode, the waybill number derived from it is what gets shown and
        // queried.
        if(RegexTool.isSonBill(barcode,this)){//如果是子单号验证解析运单号
            barcode= VerifyBarCodeUtils.getWaybillNo(barcode);
        }
        this.mWaybillNoEt.setText(barcode);
        queryProblem(barcode);
    }
    /**
     * 根据运单号查询问题件
     */
    private void queryProblem(String waybillNo) {
        showProgressDialog("正在处理...");
        // Scanning stays off until the error catch, onFailure or the finally block of onResponse
        // turns it back on, so a second scan cannot start another request meanwhile.
        setScanState(false);
        Map<String, String> dataMap = new HashMap<>();
        String sign;
        JSONObject json = new JSONObject();
        try {
            json.put("ewbNo", waybillNo);
            json.put("userSiteCode", mOrgCode);
            json.put("employeeCode",mEmployeeCode);
            // The signed text is the same JSON string that is sent as param plus a fixed suffix;
            // both toString calls read the unchanged object, so the signature and the param match.
            sign = json.toString() + "YOUR_SIGN_SALT";
            dataMap.put("param", json.toString());
            // 签名：参数加盐后MD5再Base64
            dataMap.put("data_digest",
                    Base64.encryptBASE64(MD5.encryptMD5(sign.getBytes())).trim());
            // Names the service requested from Common.backgroundAddressUrl in the same form.
            dataMap.put("service_code", "QUERY_PDA_PROBLEM_QYUER_NEW");
        } catch (Exception e) {
            // Reached if building the JSON fails; the dialog and scan state are restored here
            // because no request is sent.
            Log.e("ProblemReportQueryActivity.selectProblem"+e.toString());
            ToastUtil.showToast(this,"QUERY_PDA_PROBLEM_QYUER_NEW参数异常,请联系管理员");
            hideProgressDialog();
            setScanState(true);
            return;
        }
        OkHttpUtils.getInstance().doPostForFormZto(ProblemReportQueryActivity.this, Common.backgroundAddressUrl, dataMap, new OkHttpResponseCallback() {

            @Override
            public void onFailure(BusinessException exception) {
                Log.e("ProblemReportQueryActivity.selectProblem"+exception.toString());
                soundToastError("服务器或网络错误，请联系管理员");
                hideProgressDialog();
                setScanState(true);
            }

            @Override
            public void onResponse(String response) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    // A missing status reads as false through optBoolean and goes to the error
                    // branch.
                    if (jsonObject.optBoolean("status")) {
                        // The result array is read from date.result in the reply.
                        JSONObject dataJsonObject = jsonObject.optJSONObject("date");
                        JSONArray resultJsonArray = dataJsonObject.optJSONArray("result");
                        List<ProblemScan> resultScanList=new ArrayList<>();
                        // A missing result array leaves the list empty, and the adapter is still
                        // refreshed with a count of 0.
                        if(resultJsonArray!=null) {//增加判空
                            for (int i = 0; i < resultJsonArray.length(); i++) {
                                JSONObject resultJSONObject = resultJsonArray.getJSONObject(i);
                                ProblemScan resultScan=new ProblemScan();
                                // getString and getJSONArray throw when problemTypeName,
                                // informSiteNames, problemText or urlList is missing, which drops
                                // the whole reply into the catch. bookingTime and problemStatus
                                // use opt calls and fall back to an empty string and 0, and 0 is
                                // shown as 未回复.
                                resultScan.setProblemTypeName(resultJSONObject.getString("problemTypeName"));
                                resultScan.setNoticeSiteNames(resultJSONObject.getString("informSiteNames"));
                                resultScan.setProblemDesc(resultJSONObject.getString("problemText"));
                                resultScan.setAppointmentTime(resultJSONObject.optString("bookingTime"));
                                resultScan.setReplayStatusName(convertStatus(resultJSONObject.optInt("problemStatus")));
                                JSONArray urlListJsonArray = resultJSONObject.getJSONArray("urlList");
                                // Sized to the array length, so adding the URLs never grows the
                                // list.
                                List<String>urlList =new ArrayList<>(urlListJsonArray.length());
                                for (int j = 0; j < urlListJsonArray.length(); j++) {
                                    String s = urlListJsonArray.getString(j);
                                    urlList.add(s);
                                }
                                resultScan.setUrlList(urlList);
                                resultScanList.add(resultScan);
                            }
                        }
                        //刷新查询控件
                        queryRecyclerViewAdapter.setRefreshData(resultScanList.size(),resultScanList);
                    } else {
                        // A missing errMessage adds an empty string, so only the fixed prefix is
                        // shown.
                        soundToastError("处理失败"+jsonObject.optString("errMessage"));
                    }
                } catch (Exception e) {
                    Log.e("ProblemReportQueryActivity.uploadProblemReport"+e.toString());
                    // Any parsing error ends here and its message is shown with the error sound;
                    // rows already parsed are not passed to the adapter.
                    soundToastError(e.getLocalizedMessage());
                }finally {
                    // Runs after both branches and after a parsing error, so the dialog always
                    // closes and scanning always comes back on.
                    hideProgressDialog();
                    setScanState(true);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back_iv:
                finishActivity();
                break;
            case R.id.activity_problem_report_query_waybill_no_btn:
                // Passing the trimmed text through onScan gives typed input the same checks and
                // sub-bill conversion as a scanned barcode.
                onScan(this.mWaybillNoEt.getText().toString().trim());
                break;
        }
    }

    private void finishActivity() {
        finish();
    }

    //根据返回的状态转化为业务名称
    private String convertStatus(Integer status){
        // Receives the int from optInt, boxed, so it is never null; codes 0 to 3 map to labels,
        // and any other code, e.g. 7, returns 未知.
        if(status==0){
            return "未回复";
        }else if(1==status){
            return "处理中";
        }else if(2==status){
            return "已处理";
        }else if(3==status){
            return "已撤销";
        }
        return "未知";
    }
}

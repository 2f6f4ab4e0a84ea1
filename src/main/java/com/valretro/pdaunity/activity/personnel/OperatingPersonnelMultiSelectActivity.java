/*
 * Multi-choice picker for loaders that lists ZXG-type employees from the local PdaEmployee table,
 * filtered by typed text, lets the user tick several, and hands the picks back on confirm. Each
 * tap flips the employee's select flag and adds it to, or removes it from, a map keyed by login
 * mobile, and confirm reads the picks from that map. When the launching intent sets choiceType 1,
 * confirm first posts the picks with a dispatch number and a load or unload business type. They
 * are returned only after a successful reply; otherwise they go straight back on the launching
 * intent.
 */
package com.valretro.pdaunity.activity.personnel;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.menu.OnItemClickListener;
import com.valretro.pdaunity.activity.personnel.adapter.OperatingPersonnelMultiSelectRecyclerViewAdapter;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaEmployeeDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.center.DispatchInfoModel;
import com.valretro.pdaunity.model.remote.PdaEmployee;
import com.valretro.pdaunity.model.req.DispatchChangeStevedoresReq;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.BusinessType;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.dispatch.DispatchUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OperatingPersonnelMultiSelectActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Backing list for the adapter; queryEmployee clears and refills it in place, so the adapter
     * keeps the same reference.
     */
    private List<PdaEmployee> mPdaEmployeeList;
    /**
     * Selected employees keyed by login mobile; the map is never cleared by a search, so picks
     * made before a new search are still returned at confirm.
     */
    private Map<String, PdaEmployee> mSelectEmployeeMap;
    private EditText mQueryKeyEt;
    private RecyclerView mListView;
    private DispatchInfoModel mDispatchInfo;
    private List<DispatchInfoModel> mDispatchInfoList;
    private OperatingPersonnelMultiSelectRecyclerViewAdapter mMultiSelectRecyclerAdapter;
    /**
     * A value of 1 means the selection is uploaded to the dispatch before returning; any other
     * value returns it directly.
     */
    private int mChoiceType = 0;

    @Override
    protected int contentViewId() {
        return R.layout.activity_operating_personnel_multi_select;
    }

    @Override
    protected void afterView() {
        super.afterView();
        // initParam creates the list and map that initRecyclerView and the click handlers use, so
        // it must run before them.
        initParam();
        initView();
        initViewListener();
        initRecyclerView();
        queryEmployee("");
    }

    private void initView() {
        customTitle(View.VISIBLE, View.GONE, View.GONE, View.GONE, "", "", "装卸工");
        mQueryKeyEt = findViewById(R.id.activity_operating_personnel_multi_select_user_et);
        mListView = findViewById(R.id.activity_operating_personnel_multi_select_list_view);
    }

    private void initViewListener() {
        mBackIV.setOnClickListener(this);
        findViewById(R.id.activity_operating_personnel_multi_select_query_btn)
                .setOnClickListener(this);
        findViewById(R.id.activity_operating_personnel_multi_select_confirm_btn)
                .setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back_iv:
                finish();
                break;
            case R.id.activity_operating_personnel_multi_select_query_btn:
                queryEmployee(mQueryKeyEt.getText().toString());
                break;
            case R.id.activity_operating_personnel_multi_select_confirm_btn:
                List<PdaEmployee> selectEmployee = getSelectEmployee();
                // getSelectEmployee returns null, not an empty list, when nothing is picked, and
                // that is the case this check catches.
                if (selectEmployee == null) {
                    soundToastError("请选择装卸工");
                    return;
                }
                if (mChoiceType == 1) {
                    uploadChangeStevedores(selectEmployee);
                    return;
                }
                resultForBack();
                break;
        }
    }

    private void initParam() {
        mPdaEmployeeList = new ArrayList<>();
        mSelectEmployeeMap = new HashMap<>();
        Intent intent = getIntent();
        // Both forms arrive under the changePersonnel key; a scanType extra, whatever its value,
        // means the key holds a list of dispatches instead of one.
        if (!intent.hasExtra("scanType")) {
            mDispatchInfo = (DispatchInfoModel) intent.getSerializableExtra("changePersonnel");
        } else {
            mDispatchInfoList = (List<DispatchInfoModel>) intent.getSerializableExtra("changePersonnel");
        }
        if (intent.hasExtra("choiceType")) {
            //手工更新调度信息装卸工
            mChoiceType = intent.getIntExtra("choiceType", 0);
        }
    }


    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mListView.setLayoutManager(linearLayoutManager);

        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        decoration.setDrawable(getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        mListView.addItemDecoration(decoration);

        mMultiSelectRecyclerAdapter = new OperatingPersonnelMultiSelectRecyclerViewAdapter(mPdaEmployeeList);
        mListView.setAdapter(mMultiSelectRecyclerAdapter);
        mMultiSelectRecyclerAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemLongClick(int pos) {

            }

            @Override
            public void onClick(int pos, View view) {
                // Toggle trace: tapping an unselected employee flips the flag to true and the put
                // adds it; tapping again flips it to false, and with the key present and the flag
                // false the entry is removed. Employees sharing a login mobile share one map slot.
                PdaEmployee pdaEmployee = mPdaEmployeeList.get(pos);
                pdaEmployee.setSelectStatus(!pdaEmployee.isSelectStatus());
                mMultiSelectRecyclerAdapter.notifyDataSetChanged();

                if (!mSelectEmployeeMap.containsKey(pdaEmployee.getLoginMobile()) || pdaEmployee.isSelectStatus()) {
                    mSelectEmployeeMap.put(pdaEmployee.getLoginMobile(), pdaEmployee);
                } else {
                    mSelectEmployeeMap.remove(pdaEmployee.getLoginMobile());
                }
            }
        });
    }

    private void queryEmployee(String queryStr) {
        // Only the ZXG type code is queried here, whatever the choice type.
        List<PdaEmployee> list = PdaEmployeeDB.queryEmployee(queryStr, "ZXG");
        mPdaEmployeeList.clear();
        if (list != null && list.size() != 0) {
            mPdaEmployeeList.addAll(list);
        }
        mMultiSelectRecyclerAdapter.notifyDataSetChanged();
    }

    private List<PdaEmployee> getSelectEmployee() {
        List<PdaEmployee> selectEmployee = null;
        // The returned list follows HashMap iteration order, not the order of taps or of the
        // displayed list.
        if (!mSelectEmployeeMap.isEmpty()) {
            selectEmployee = new ArrayList<>();
            Iterator<Map.Entry<String, PdaEmployee>> iterator = mSelectEmployeeMap.entrySet().iterator();
            while (iterator.hasNext()) {
                selectEmployee.add(iterator.next().getValue());
            }
        }

        return selectEmployee;
    }

    private void resultForBack() {
        Intent intent = getIntent();
        // The selected employees replace the changePersonnel extra on the launching intent; the
        // cast holds because getSelectEmployee builds an ArrayList, and every path here has
        // already passed the non-null check at confirm.
        intent.putExtra("changePersonnel", (Serializable) getSelectEmployee());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 调度单更新装卸工 上传数据
     */
    private void uploadChangeStevedores(List<PdaEmployee> pdaEmployees) {
        String requestJson;
        try {
            // The dialog is shown before the request is built, so both the catch below and the
            // response callback have to hide it.
            showProgressDialog(getString(R.string.upload_data_title));
            DispatchChangeStevedoresReq req = new DispatchChangeStevedoresReq();
            req.setCurrentOrgCode(mOrgCode);
            // Scan type 18 on a single dispatch uploads as a load scan with that dispatch number.
            // Every other case uploads as an unload scan, with the number taken from the single
            // dispatch when there is one, otherwise from the list.
            if (mDispatchInfo != null && 18 == mDispatchInfo.getScanType()) {
                req.setDispatchNo(mDispatchInfo.getDispatchNo());
                req.setBusinessType(BusinessType.REAL_LOAD_SCAN);
            } else {
                req.setBusinessType(BusinessType.REAL_UNLOAD_SCAN);
                // With no single dispatch, the number comes from DispatchUtils.getDispatchNo on
                // the list; if neither form was passed, that list is null too, and any exception
                // from the call is caught below.
                req.setDispatchNo(mDispatchInfo != null ? mDispatchInfo.getDispatchNo()
                        : DispatchUtils.getDispatchNo(mDispatchInfoList));
            }

            List<String> loadingAndUnloadingManList = new ArrayList<>();
            //loginMobile-name
            for (PdaEmployee pdaEmployee : pdaEmployees) {
                // For a login mobile of 100 and a name of Wang the entry is "100-Wang"; a null
                // part prints as the text null.
                String operator = String.format("%s-%s", pdaEmployee.getLoginMobile(), pdaEmployee.getName());
                loadingAndUnloadingManList.add(operator);
            }
            req.setLoadingAndUnloadingManList(loadingAndUnloadingManList);

            requestJson = JsonUtils.toJson(req);
        } catch (Exception e) {
            // Building or serializing the request failed: log it, hide the dialog shown above and
            // stop without sending.
            Log.e(String.format("OperatingPersonnelMultiSelectActivity  " +
                    "装卸员工信息修改数据，失败:%s", e.getMessage()));
            hideProgressDialog();
            soundToastError("请求数据异常，请核对数据格式");
            return;
        }

        // The post runs asynchronously; the selection goes back to the caller only from onResponse
        // on success, so a failure leaves this screen open for another try.
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadDispatchStevedores, requestJson, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String response) {
                try {
                    Gson gson = new GsonBuilder()
                            .setDateFormat("yyyy-MM-dd HH:mm")
                            .create();
                    // The body is read as a ResponseBaseEntity with a String payload; the date
                    // format matters only if the body carries dates in that shape.
                    ResponseBaseEntity<String> res = gson.fromJson(response, new TypeToken<ResponseBaseEntity<String>>() {}.getType());
                    if (res.isSuccess()) {
                        resultForBack();
                    } else {
                        String errMsg = res.getMsg();
                        // An error reply without a message shows the raw response text instead.
                        if (errMsg == null || errMsg.length() == 0) {
                            errMsg = response;
                        }
                        soundToastError(errMsg);
                    }
                } catch (Exception e) {
                    // A body that cannot be parsed is only logged: no error toast is played and
                    // the screen stays open.
                    Log.e(String.format("OperatingPersonnelMultiSelectActivity  " +
                            "装卸员工信息修改数据返回，数据解析失败:%s", e.toString()));
                } finally {
                    // Runs on every outcome, including after resultForBack has called finish on
                    // success.
                    hideProgressDialog();
                }
            }
        });
    }


}

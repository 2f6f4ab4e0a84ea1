/*
 * Loads the refrigerant records of the operator's org into a list, lets one record be picked, and
 * saves edited counts for it. afterView builds the views and adapter, then starts the query. A
 * successful query reply clears any selection and the inputs before refilling the list, so the
 * selection is always an item of the current list or null. Picking a record copies its two
 * material names and counts onto the screen. Submit reads and checks the count inputs, posts them
 * with the record's waybill number and materials, and on success runs the query again, which
 * resets the screen.
 */
package com.valretro.pdaunity.activity.additive;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.additive.adapter.AddRefrigerantAdapter;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.additive.AddRefrigerant;
import com.valretro.pdaunity.model.remote.PdaPageResult;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.view.listener.MultitaskViewClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 添加冷媒
 * Lists the refrigerant records of the current org. Tapping a record selects it and puts its two
 * material counts in the inputs; submit saves the changed counts for that waybill and reloads the
 * list. The copy icon copies the record's waybill number.
 */
public class AddRefrigerantActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Sent as pageSize with pageIndex 1 on every query; no other page is ever requested.
     */
    private final int mPageSize = 100;

    private TextView mMaterial1Tv, mMaterial2Tv;
    private EditText mCount1Et, mCount2Et;

    /**
     * The adapter holds this same list object. It is cleared and refilled in place, never
     * replaced, so each change needs only a notify.
     */
    private List<AddRefrigerant> mAddRefrigerantList;
    private AddRefrigerantAdapter mAddRefrigerantAdapter;
    /**
     * The record whose counts are being edited. It is null until a row is tapped and again after
     * each successful query, and submit refuses to run while it is null.
     */
    private AddRefrigerant mSelectRefrigerant;

    @Override
    protected int contentViewId() {
        return R.layout.activity_add_refrigerant;
    }

    @Override
    protected void afterView() {
        // Views and adapter must exist before the query starts, because its reply writes to both.
        initView();
        queryAddRefrigerant();
    }

    private void initView() {
        customTitle(View.VISIBLE, View.GONE, "", "添加冷媒");
        mMaterial1Tv = findViewById(R.id.activity_add_refrigerant_material1_tv);
        mMaterial2Tv = findViewById(R.id.activity_add_refrigerant_material2_tv);
        mCount1Et = findViewById(R.id.activity_add_refrigerant_count1_et);
        mCount2Et = findViewById(R.id.activity_add_refrigerant_count2_et);
        RecyclerView recyclerView = findViewById(R.id.activity_add_refrigerant_recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        decoration.setDrawable(getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        recyclerView.addItemDecoration(decoration);

        mAddRefrigerantList = new ArrayList<>();
        mAddRefrigerantAdapter = new AddRefrigerantAdapter(mAddRefrigerantList, new MultitaskViewClickListener() {
            @Override
            public void onClickListener(int position, int action) {
                // The index comes from the adapter and is read against the same list the adapter
                // shows.
                AddRefrigerant item = mAddRefrigerantList.get(position);
                // 1: select the row, 2: copy its waybill number
                if (action == 1) {
                    selectRefrigerant(item);
                } else if (action == 2) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // The clipboard holds the raw waybill number; the "waybillNo" label only
                    // describes the clip.
                    clipboard.setPrimaryClip(ClipData.newPlainText("waybillNo", item.getWaybillNo()));
                    soundToastSucceed(String.format("已复制运单号%s", item.getWaybillNo()));
                }
            }
        });
        recyclerView.setAdapter(mAddRefrigerantAdapter);

        mBackIV.setOnClickListener(this);
        findViewById(R.id.activity_add_refrigerant_submit_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back_iv:
                finish();
                break;
            case R.id.activity_add_refrigerant_submit_btn:
                uploadRefrigerantRecord();
                break;
        }
    }

    /**
     * Single selection: the tapped record is marked and its counts fill the inputs.
     */
    private void selectRefrigerant(AddRefrigerant item) {
        for (AddRefrigerant addRefrigerant : mAddRefrigerantList) {
            // Compared by reference, so only the tapped object is marked and every other one, even
            // an equal-looking copy, is cleared.
            addRefrigerant.setSelect(addRefrigerant == item);
        }
        mSelectRefrigerant = item;
        mMaterial1Tv.setText(item.getMaterial1());
        mMaterial2Tv.setText(item.getMaterial2());
        // Counts are shown as editable text; submit parses them back from the inputs.
        mCount1Et.setText(String.valueOf(item.getMaterialCount1()));
        mCount2Et.setText(String.valueOf(item.getMaterialCount2()));
        // Redraws every row because both the old and the new selection changed their mark.
        mAddRefrigerantAdapter.notifyDataSetChanged();
    }

    /**
     * Resets selection and inputs. It runs before the list is refilled, so a record from the old
     * list can never be submitted.
     */
    private void clearSelect() {
        mSelectRefrigerant = null;
        mMaterial1Tv.setText("");
        mMaterial2Tv.setText("");
        mCount1Et.setText("");
        mCount2Et.setText("");
    }

    /**
     * 查询本网点的冷媒记录
     */
    private void queryAddRefrigerant() {
        Map<String, Object> params = new HashMap<>();
        // mOrgCode is inherited and limits the records to the current org.
        params.put("orgCode", mOrgCode);
        params.put("pageIndex", 1);
        params.put("pageSize", mPageSize);
        showProgressDialog(getString(R.string.query_data_title));
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryAddRefrigerantDetails, JsonUtils.toJson(params),
                new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException businessException) {
                        hideProgressDialog();
                        soundToastError(businessException.getErrMsg());
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            ResponseBaseEntity<PdaPageResult<List<AddRefrigerant>>> result = new Gson().fromJson(response,
                                    new TypeToken<ResponseBaseEntity<PdaPageResult<List<AddRefrigerant>>>>() {
                                    }.getType());
                            // On a failed reply the list and selection are left as they were. The
                            // server message is shown, or the raw reply if the message is empty.
                            if (!result.isSuccess()) {
                                String msg = result.getMsg();
                                soundToastError(TextUtils.isEmpty(msg) ? response : msg);
                                return;
                            }
                            // Cleared only after a successful reply, just before the new items go
                            // in.
                            clearSelect();
                            mAddRefrigerantList.clear();
                            // A missing page result and an empty item list are handled the same
                            // way: the list ends up empty and a no-data toast plays.
                            List<AddRefrigerant> items = result.getResult() == null ? null : result.getResult().getItems();
                            if (items == null || items.isEmpty()) {
                                soundToastError("暂无数据");
                            } else {
                                mAddRefrigerantList.addAll(items);
                            }
                            // Notified in both branches, so rows of the old list disappear even
                            // when no data came back.
                            mAddRefrigerantAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            Log.e(String.format("AddRefrigerantActivity 查询冷媒记录，数据解析失败:%s", e.toString()));
                            soundToastError("查询数据解析异常，请联系管理员");
                        } finally {
                            // Closes the dialog on every path through onResponse, including the
                            // early return and a parse error.
                            hideProgressDialog();
                        }
                    }
                });
    }

    /**
     * 保存所选记录修改后的冷媒数量
     */
    private void uploadRefrigerantRecord() {
        if (mSelectRefrigerant == null) {
            soundToastError("请选择冷媒记录");
            return;
        }
        String count1 = mCount1Et.getText().toString().trim();
        String count2 = mCount2Et.getText().toString().trim();
        int materialCount1, materialCount2;
        try {
            // Empty input counts as 0. Text that is not a whole number, including one beyond the
            // int range such as 3000000000, throws and is rejected. Example: " 12 " is trimmed to
            // "12" and sent as 12.
            materialCount1 = TextUtils.isEmpty(count1) ? 0 : Integer.parseInt(count1);
            materialCount2 = TextUtils.isEmpty(count2) ? 0 : Integer.parseInt(count2);
        } catch (NumberFormatException e) {
            soundToastError("请输入正确的数量");
            return;
        }
        // Negative numbers parse without error, so they are rejected here; 0 is allowed.
        if (materialCount1 < 0 || materialCount2 < 0) {
            soundToastError("请输入正确的数量");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("orgCode", mOrgCode);
        // The record is identified by waybill number and org. Material names come from the record,
        // not from the inputs, and material3 is sent back unchanged with no count.
        params.put("waybillNo", mSelectRefrigerant.getWaybillNo());
        params.put("material1", mSelectRefrigerant.getMaterial1());
        params.put("materialCount1", materialCount1);
        params.put("material2", mSelectRefrigerant.getMaterial2());
        params.put("materialCount2", materialCount2);
        params.put("material3", mSelectRefrigerant.getMaterial3());
        showProgressDialog(getString(R.string.query_data_title));
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadRefrigerantRecord, JsonUtils.toJson(params),
                new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException businessException) {
                        hideProgressDialog();
                        soundToastError(businessException.getErrMsg());
                    }

                    @Override
                    public void onResponse(String response) {
                        // Hidden before the reload starts, so the dialog shown by
                        // queryAddRefrigerant stays up until that query ends.
                        hideProgressDialog();
                        try {
                            ResponseBaseEntity<Object> result = new Gson().fromJson(response,
                                    new TypeToken<ResponseBaseEntity<Object>>() {
                                    }.getType());
                            if (result.isSuccess()) {
                                soundToastSucceed("保存成功");
                                // The reload's reply also clears the selection and the inputs.
                                queryAddRefrigerant();
                            } else {
                                // A rejected save keeps the selection and the typed counts, so the
                                // user can correct them and submit again.
                                String msg = result.getMsg();
                                soundToastError(TextUtils.isEmpty(msg) ? response : msg);
                            }
                        } catch (Exception e) {
                            Log.e(String.format("AddRefrigerantActivity 保存冷媒记录，数据解析失败:%s", e.toString()));
                            soundToastError("系统异常，请重试或联系管理员");
                        }
                    }
                });
    }
}

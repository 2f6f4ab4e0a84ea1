/*
 * Lets the user search stations in the offline dispatch-plan data by keyword and returns the
 * chosen one to the caller. afterView reads the station type from the launch intent, sets the
 * title from it, wires the back and query buttons, builds the RecyclerView, and then runs an
 * empty-key query to fill the list at once. Each query asks PdaOfflineDispatchPlanDB with the
 * type, key and the inherited mOrgCode, copies the result into mStationList and hands that list to
 * the adapter. Tapping a row puts the PdaSite under "pdaSite" into the activity's own launch
 * intent, sets RESULT_OK and finishes.
 */
package com.valretro.pdaunity.activity.station;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.menu.OnItemClickListener;
import com.valretro.pdaunity.activity.station.adapter.StationChooseRecyclerViewAdapter;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaOfflineDispatchPlanDB;
import com.valretro.pdaunity.model.remote.PdaSite;
import com.valretro.pdaunity.utils.tools.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 描    述：离线站点选择
 */
public class OfflineStationChooseActivity extends BaseActivity implements View.OnClickListener {
    private EditText mStationEt;
    private RecyclerView mStationListView;

    private StationChooseRecyclerViewAdapter mStationRecyclerAdapter;
    /**
     * Created once in initView and reused: each query clears and refills it instead of replacing
     * it.
     */
    private List<PdaSite> mStationList = null;//站点数据

    //站点类型(1:上一站)
    private int mStationType;

    @Override
    protected void afterView() {
        super.afterView();
        // initParam must run before initView, because the title depends on the type; initView and
        // initRecyclerView must run before queryStation, which needs mStationList and the adapter
        // to exist.
        initParam();
        initView();
        initViewListener();
        initRecyclerView();
        queryStation("");
    }

    private void initParam() {
        Intent intent = getIntent();
        mStationType = intent.getIntExtra("stationType", 0);
    }

    private void initView() {
        String title = getStationTitle(mStationType);
        customTitle(0, 8, null, title);

        mStationEt = (EditText) findViewById(R.id.activity_offline_station_choose_key_et);
        mStationListView = (RecyclerView) findViewById(R.id.activity_offline_station_choose_list_view);

        // Must exist before the first queryStation call, which clears it.
        mStationList = new ArrayList<>();
    }

    private void initViewListener() {
        mBackIV.setOnClickListener(this);
        findViewById(R.id.activity_offline_station_choose_query_btn).setOnClickListener(this);
    }

    private void initRecyclerView() {
        LinearLayoutManager lm = new LinearLayoutManager(this);

        //设置为垂直布局，这也是默认的
        lm.setOrientation(LinearLayoutManager.VERTICAL);

        mStationListView.setLayoutManager(lm);

        DividerItemDecoration decoration = new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL);
        Drawable drawable = getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2);
        decoration.setDrawable(drawable);

        mStationListView.addItemDecoration(decoration);

        mStationRecyclerAdapter = new StationChooseRecyclerViewAdapter();
        mStationListView.setAdapter(mStationRecyclerAdapter);

        // The result reuses getIntent(), so the caller receives its original extras, such as
        // stationType, alongside the chosen site.
        mStationRecyclerAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position, View v) {
                PdaSite data = mStationRecyclerAdapter.getItem(position);
                Intent it = getIntent();
                it.putExtra("pdaSite", data);
                setResult(RESULT_OK, it);
                finish();
            }

            @Override
            public void onItemLongClick(int position) {

            }
        });
    }

    private void queryStation(String key) {
        // Old results are removed first, so each search replaces the list rather than adding to
        // it.
        mStationList.clear();
        mStationList.addAll(PdaOfflineDispatchPlanDB.queryPdaStation(
                mStationType,
                key,
                mOrgCode
        ));
        // The same list object is passed on every query.
        mStationRecyclerAdapter.refreshData(mStationList);

        // The adapter is refreshed before this check, so an empty search clears the old rows and
        // then shows the toast.
        if (mStationList == null || mStationList.size() == 0) {
            ToastUtil.showToast(this, "暂无查到相关的数据");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_offline_station_choose_query_btn:
                // The keyboard is hidden before searching; the key is trimmed, so " A1 " searches
                // for "A1".
                hideInputWindow(mStationEt);
                String key = mStationEt.getText().toString().trim();
                queryStation(key);
                break;
            case R.id.top_back_iv:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Type 1 gives the previous-station title; 0 and every other value keep the next-station
     * title.
     */
    private String getStationTitle(int stationType) {
        String title = "下一站查询";
        switch (stationType) {
            case 1:
                title = "上一站查询";
                break;
            default:
                break;
        }
        return title;
    }

    @Override
    protected int contentViewId() {
        return R.layout.activity_offline_station_choose;
    }
}

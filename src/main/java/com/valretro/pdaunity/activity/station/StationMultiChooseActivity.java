/*
 * Shows a searchable list of sites loaded from PdaSiteDB and lets the user check up to maxSelected
 * of them, returning the checked sites as "station_org" in the result intent. Launch extras set
 * the query type, which of three PdaSiteDB queries runs, the limit, and the sites already chosen.
 * queryStation loads rows for a keyword, and refreshRv moves previously chosen sites to the top;
 * when "selected_state" is true it also checks them and seeds mSelectSiteMap. The item click
 * handler then adds sites to or removes them from mSelectSiteMap, which finishWithResult turns
 * into the result list.
 */
package com.valretro.pdaunity.activity.station;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.menu.OnItemClickListener;
import com.valretro.pdaunity.activity.station.adapter.StationMultiChooseRecyclerViewAdapter;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaSiteDB;
import com.valretro.pdaunity.model.remote.PdaSite;
import com.valretro.pdaunity.utils.tools.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网点上一站/下一站/通知网点/选择网点 单选/多选
 */
public class StationMultiChooseActivity extends BaseActivity implements View.OnClickListener {
    //网点列表
    private RecyclerView mStationListView;
    private StationMultiChooseRecyclerViewAdapter mStationRecyclerAdapter;
    private EditText mStationEt;
    /**
     * Rows currently shown. The click handler looks sites up here by adapter position, and every
     * query replaces this list.
     */
    private List<PdaSite> pdaSiteList;
    /**
     * Passed to the PdaSiteDB queries and used for the title: 0, 1 and 2 pick fixed titles, and
     * any other value gets the general one.
     */
    private int mStationType;
    /**
     * 0 and 1 pick the typed queries in queryStation, and any other value, including the default
     * 2, searches all sites by keyword only.
     */
    private int mDataSource;
    private int maxSelected = 1;//可勾选的站点数量
    // 已选择的数据
    private Map<String, PdaSite> mSelectedSiteMap;
    // 当前勾选的数据
    private Map<String, PdaSite> mSelectSiteMap;
    private boolean mSelected = true;//是否选中已勾选的站点，默认是

    @Override
    protected int contentViewId() {
        return R.layout.activity_station_choose;
    }

    @Override
    protected void afterView() {
        // initParam must run first, since the title, the list setup and the first query all read
        // the extras and maps it fills.
        initParam();
        initView();
        initViewListener();
        initRecyclerView();
        queryStation(mStationType, "");
    }

    private void initParam() {
        pdaSiteList = new ArrayList<>();
        mSelectedSiteMap = new HashMap<>();
        mSelectSiteMap = new HashMap<>();

        Intent intent = getIntent();
        // Missing extras fall back to 2 for both type and source, so a bare launch gets the
        // notification-site title and the all-sites query.
        mStationType = intent.getIntExtra("stationType", 2);
        mDataSource = intent.getIntExtra("dataSource", 2);
        // 默认值为1，单选
        maxSelected = intent.getIntExtra("maxSelected", 1);
        // 是否选中数据，默认是
        mSelected = intent.getBooleanExtra("selected_state", true);

        // Sites passed in are keyed by org code, so a repeated code keeps the last one. They are
        // only matched against query results later in refreshRv and are not checked here.
        if (intent.hasExtra("station_org")) {
            List<PdaSite> list = (List<PdaSite>) intent.getSerializableExtra("station_org");
            for (PdaSite stationOrg : list) {
                mSelectedSiteMap.put(stationOrg.getOrgCode(), stationOrg);
            }
        }
    }

    private void initView() {
        customTitle(0, View.GONE, View.GONE, 0, null, getString(R.string.confirm), getStationTitle(mStationType));
        mStationEt = findViewById(R.id.activity_station_choose_key_et);
        mStationListView = findViewById(R.id.activity_station_choose_list_view);
    }

    private void initViewListener() {
        mBackIV.setOnClickListener(this);
        findViewById(R.id.activity_station_choose_query_btn).setOnClickListener(this);
        mRightTv.setOnClickListener(this);
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mStationListView.setLayoutManager(layoutManager);
        //添加分割线
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(this.getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        mStationListView.addItemDecoration(itemDecoration);
        mStationRecyclerAdapter = new StationMultiChooseRecyclerViewAdapter();
        mStationListView.setAdapter(mStationRecyclerAdapter);
        mStationRecyclerAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int pos, View view) {
                PdaSite site = pdaSiteList.get(pos);
                // The site is flipped first and flipped back if the limit is hit. The map still
                // holds only the old selection when the size test runs, so with maxSelected 1 and
                // one site checked, tapping a second site reverts it and shows the toast, while
                // unchecking the first frees the slot.
                site.setChecked(!site.isChecked());
                if (site.isChecked()) {
                    //判断是否超过可打的个数
                    if (mSelectSiteMap.size() >= maxSelected) {
                        ToastUtil.showToast(StationMultiChooseActivity.this, "最多只能选" + maxSelected + "条");
                        site.setChecked(!site.isChecked());
                        mStationRecyclerAdapter.notifyItemChanged(pos);
                        return;
                    }
                    mSelectSiteMap.put(site.getOrgCode(), site);
                } else {
                    //删除
                    mSelectSiteMap.remove(site.getOrgCode());
                }
                mStationRecyclerAdapter.notifyItemChanged(pos);
            }

            @Override
            public void onItemLongClick(int pos) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.activity_station_choose_query_btn) {
            // The keyword is trimmed before the query, so a field of spaces searches the same as
            // an empty one.
            String key = mStationEt.getText().toString();
            queryStation(mStationType, key.trim());
        } else if (id == R.id.top_back_iv) {
            // Back closes without setResult, so the caller receives no selection.
            finish();
        } else if (id == R.id.top_right_tv) {
            finishWithResult();
        }
    }

    /**
     * 返回
     */
    private void finishWithResult() {
        // The launching intent is sent back, so all its extras return with it. "station_org" is
        // replaced by the checked sites, and is empty when nothing is checked.
        Intent intent = getIntent();
        if (mSelectSiteMap != null) {
            // HashMap order is unspecified, so the returned list need not follow the on-screen
            // order.
            List<PdaSite> selectList = new ArrayList<>();
            for (Map.Entry<String, PdaSite> item : mSelectSiteMap.entrySet()) {
                selectList.add(item.getValue());
            }
            intent.putExtra("station_org", (Serializable) selectList);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    private void queryStation(int stationType, String key) {
        // Each branch replaces pdaSiteList with a new result, so no rows from the previous query
        // remain.
        if (mDataSource == 0) {
            pdaSiteList = PdaSiteDB.queryByType2Key(stationType, key);
        } else if (mDataSource == 1) {
            pdaSiteList = PdaSiteDB.queryByType2KeyUnion(stationType, key);
        } else {
            //全部网点
            pdaSiteList = PdaSiteDB.queryAllSiteByKey(key);
        }
        refreshRv();
        // The adapter is refreshed before the empty check, so an empty or null result is still
        // handed to it.
        if (pdaSiteList == null || pdaSiteList.size() == 0) {
            ToastUtil.showToast(this, "暂无查到相关的数据");
        }
    }

    private void refreshRv() {
        if (pdaSiteList != null && pdaSiteList.size() > 0) {
            // On every non-empty query the current selection is rebuilt from the passed-in sites
            // only, so sites checked by hand before a new search drop out of mSelectSiteMap. An
            // empty result leaves the map as it was.
            mSelectSiteMap.clear();
            //传入的选中的集合
            if (mSelectedSiteMap != null && mSelectedSiteMap.size() > 0) {
                for (int i = 0; i < pdaSiteList.size(); i++) {
                    PdaSite pdaSite = pdaSiteList.get(i);
                    //如果站点是选中的，提到前面
                    if (mSelectedSiteMap.containsKey(pdaSite.getOrgCode())) {
                        // Moving the row at i to the front shifts the rows before it down by one,
                        // so the next unvisited row stays at i + 1 and none is skipped or visited
                        // twice. Matches end up in reverse query order: [A, B, C] with A and C
                        // preselected becomes [C, A, B].
                        pdaSiteList.remove(pdaSite);
                        pdaSiteList.add(0, pdaSite);
                        //设置站点选中
                        if (mSelected) {
                            mSelectSiteMap.put(pdaSite.getOrgCode(), pdaSite);
                            pdaSite.setChecked(true);
                        }
                    }
                }
            }
        }
        mStationRecyclerAdapter.refreshData(pdaSiteList);
    }

    /**
     * 根据通知网点类型获取标题
     */
    private String getStationTitle(int stationType) {
        // Type 1 gets the previous-station title, 0 the next-station title, 2 the
        // notification-site title, and any other value the general site-selection title.
        String title;
        if (stationType == 1) {
            title = "上一站查询";
        } else if (stationType == 0) {
            title = "下一站查询";
        } else if (stationType == 2) {
            title = "通知网点查询";
        } else {
            title = "选择网点查询";
        }
        return title;
    }
}

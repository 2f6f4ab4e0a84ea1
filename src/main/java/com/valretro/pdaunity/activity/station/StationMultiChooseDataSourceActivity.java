/*
 * Lets the user check up to maxSelected notification sites taken from a PdaProblemStation in the
 * "dataSource" extra, and returns the choice as joined codes, joined names and a PdaSite list.
 * initParam merges the default, dynamic-track and plan-track lists into one list with no repeated
 * org code, checking any site whose code appears in "selectedOrgCodes" and lifting it to the top.
 * mShowSiteList keeps that full merged list, while mPdaSiteList is the list shown on screen, which
 * the keyword search rebuilds from it. Clicks toggle sites and update the code and name sets, and
 * finishWithResult writes these back along with the checked sites of the full list.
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
import com.valretro.pdaunity.model.problem.PdaProblemStation;
import com.valretro.pdaunity.model.remote.PdaSite;
import com.valretro.pdaunity.utils.common.StringUtils;
import com.valretro.pdaunity.utils.tools.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 通知网点多选
 */
public class StationMultiChooseDataSourceActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView mStationListView;

    private StationMultiChooseRecyclerViewAdapter mStationRecyclerAdapter;

    private EditText mStationEt;
    private int maxSelected = 1;//可勾选的站点数量
    //站点数据源
    private List<PdaSite> mPdaSiteList;
    //站点编码
    private Set<String> mPdaSiteCodeSet;
    //已选择的站点编码
    private HashSet<String> mSelectedOrgCode;
    //已选择的站点名字
    private HashSet<String> mSelectedOrgName;
    /**
     * The full merged list, filled once in initParam. The search filters from it and the result is
     * built from it, while mPdaSiteList holds only the rows on screen.
     */
    private List<PdaSite> mShowSiteList;

    @Override
    protected int contentViewId() {
        return R.layout.activity_station_choose_data_source;
    }

    @Override
    protected void afterView() {
        initParam();
        initView();
        initViewListener();
        initRecyclerView();
    }

    private void initParam() {
        mSelectedOrgCode = new HashSet<>();
        mSelectedOrgName = new HashSet<>();
        mPdaSiteList = new ArrayList<>();
        mPdaSiteCodeSet = new HashSet<>();
        mShowSiteList = new ArrayList<>();

        Intent intent = getIntent();
        // Without this extra the limit stays 1, so only one site can be checked.
        if (intent.hasExtra("maxSelected")) {
            // 最大勾选数量
            maxSelected = intent.getIntExtra("maxSelected", 1);
        }
        // 已勾选的站点
        if (intent.hasExtra("selectedOrgCodes")) {
            String selectedOrgCode = intent.getStringExtra("selectedOrgCodes");
            // Codes are split on commas as given, without trimming, and an empty string adds
            // nothing. These codes count toward the limit even when no listed site carries them.
            if (selectedOrgCode != null && selectedOrgCode.length() > 0) {
                mSelectedOrgCode.addAll(Arrays.asList(selectedOrgCode.split(",")));
            }
        }
        // 数据源
        if (intent.hasExtra("dataSource")) {
            PdaProblemStation problemStation = (PdaProblemStation) intent.getSerializableExtra("dataSource");
            // A null station returns before mShowSiteList is filled, so both lists stay empty and
            // any search shows nothing.
            if (problemStation == null) {
                return;
            }
            // 默认站点
            List<PdaSite> defaultSites = problemStation.getDefaultSites();
            if (defaultSites != null) {
                filterRoutes(defaultSites);
            }
            List<PdaSite> trackDynamicRoutes = problemStation.getTrackDynamicRoutes();
            if (trackDynamicRoutes != null) {
                filterRoutes(trackDynamicRoutes);
            }
            List<PdaSite> trackPlanRoutes = problemStation.getTrackPlanRoutes();
            if (trackPlanRoutes != null) {
                filterRoutes(trackPlanRoutes);
            }
        }
        // This runs after all three lists are merged, so the copy holds each code once with its
        // preselected state.
        mShowSiteList.addAll(mPdaSiteList);
    }

    private void initView() {
        customTitle(0, View.GONE, View.GONE, 0, null, getString(R.string.confirm), "通知网点查询");
        mStationEt = findViewById(R.id.activity_station_choose_data_source_key_et);
        mStationListView = findViewById(R.id.activity_station_choose_data_source_list_view);
    }

    private void initViewListener() {
        mBackIV.setOnClickListener(this);
        mRightTv.setOnClickListener(this);
        findViewById(R.id.activity_station_choose_data_source_query_btn).setOnClickListener(this);
    }

    /**
     * 过滤重复站点，已勾选的站点放在前面
     */
    private void filterRoutes(List<PdaSite> routes) {
        for (PdaSite s : routes) {
            String orgCode = s.getOrgCode();
            // mPdaSiteCodeSet keeps every code seen across all filterRoutes calls, so repeats are
            // dropped both within one list and across lists.
            if (mPdaSiteCodeSet.contains(orgCode)) {
                continue;
            }
            mPdaSiteCodeSet.add(orgCode);
            if (mSelectedOrgCode.contains(orgCode)) {
                mSelectedOrgName.add(s.getOrgName());
                s.setChecked(true);
                // Each preselected site is inserted at index 0, so preselected sites appear in
                // reverse arrival order: codes A then B give [B, A, ...others].
                mPdaSiteList.add(0, s);
            } else {
                mPdaSiteList.add(s);
            }
        }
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
        // The click handler reads sites from mPdaSiteList by position, so this list must stay in
        // the same order as the rows the adapter shows.
        mStationRecyclerAdapter.refreshData(mPdaSiteList);
        mStationListView.setAdapter(mStationRecyclerAdapter);

        mStationRecyclerAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int pos, View view) {
                PdaSite s = mPdaSiteList.get(pos);
                // The site is flipped first and undone if the limit is hit. The set size is tested
                // before the new code is added, so with maxSelected 2 and codes A and B chosen, a
                // third tap reverts and shows the toast.
                s.setChecked(!s.isChecked());
                if (s.isChecked()) {
                    //判断是否超过可打的个数
                    if (mSelectedOrgCode.size() >= maxSelected) {
                        ToastUtil.showToast(StationMultiChooseDataSourceActivity.this, "最多只能选" + maxSelected + "条");
                        s.setChecked(!s.isChecked());
                        mStationRecyclerAdapter.notifyItemChanged(pos);
                        return;
                    }
                    //选中添加至集合中
                    mSelectedOrgCode.add(s.getOrgCode());
                    mSelectedOrgName.add(s.getOrgName());
                } else {
                    //删除
                    mSelectedOrgCode.remove(s.getOrgCode());
                    mSelectedOrgName.remove(s.getOrgName());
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
        if (id == R.id.activity_station_choose_data_source_query_btn) {
            queryPdaSite();
        } else if (id == R.id.top_back_iv) {
            finish();
        } else if (id == R.id.top_right_tv) {
            finishWithResult();
        }
    }

    /**
     * 返回
     */
    private void finishWithResult() {
        // The launching intent is returned, so the caller gets its own extras back, with the
        // selection keys overwriting any passed in.
        Intent backIntent = getIntent();
        // Codes and names cover every selection, and "PdaSite" holds the checked sites from the
        // full merged list. A checked site hidden by the last search is still included.
        backIntent.putExtra("selectedOrgCodes", StringUtils.join(mSelectedOrgCode.iterator()));
        backIntent.putExtra("selectedOrgNames", StringUtils.join(mSelectedOrgName.iterator()));
        List<PdaSite> selectPdaSiteList = new ArrayList<>();
        for (PdaSite pdaSite : mShowSiteList) {
            if (pdaSite.isChecked()) {
                selectPdaSiteList.add(pdaSite);
            }
        }
        backIntent.putExtra("PdaSite", (Serializable) selectPdaSiteList);
        setResult(RESULT_OK, backIntent);
        finish();
    }

    private void queryPdaSite() {
        // mPdaSiteList is cleared and refilled in place from the full list, and the adapter is
        // then told that the whole data set changed.
        mPdaSiteList.clear();
        String key = mStationEt.getText().toString().trim();
        for (PdaSite item : mShowSiteList) {
            String codeName = item.getOrgCode();
            String orgName = item.getOrgName();
            // Matching is a case-sensitive substring test on code or name, so an empty keyword
            // matches every site and restores the full list. Checked matches go to the top, in
            // reverse of their order in the full list.
            if (codeName.contains(key) || orgName.contains(key)) {
                if (item.isChecked()) {
                    mPdaSiteList.add(0, item);
                } else {
                    mPdaSiteList.add(item);
                }
            }
        }
        mStationRecyclerAdapter.notifyDataSetChanged();
    }
}

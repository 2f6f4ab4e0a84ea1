/*
 * Lets the user check up to maxSelected sites from a list that starts with the sites passed in the
 * "dataSource" extra. When "source_type" is the all-sites value, it is followed by every PdaSiteDB
 * site not already among them. Sites that arrive checked seed the selected code and name sets.
 * mPdaSiteList holds the full merged list, and mShowSiteList is the shown copy that the keyword
 * search rebuilds and the click handler indexes into. finishWithResult returns the joined codes,
 * the joined names and the checked sites of the full list in the launching intent.
 */
package com.valretro.pdaunity.activity.station;

import android.content.Intent;
import android.text.TextUtils;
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
import com.valretro.pdaunity.model.enums.StationTypeEnum;
import com.valretro.pdaunity.model.remote.PdaSite;
import com.valretro.pdaunity.utils.common.StringUtils;
import com.valretro.pdaunity.utils.tools.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 网点多选页面
 */
public class StationMultiChooseTopActivity extends BaseActivity implements View.OnClickListener {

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
    //当前加载的数据源
    private List<PdaSite> mShowSiteList;
    //优先显示的数据
    private List<PdaSite> mShowTopList;
    //数据源类型
    private int mSourceType;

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

    private void initParam() {
        mSelectedOrgCode = new HashSet<>();
        mSelectedOrgName = new HashSet<>();
        mPdaSiteList = new ArrayList<>();
        mPdaSiteCodeSet = new HashSet<>();
        mShowSiteList = new ArrayList<>();

        // Codes of every passed-in site, checked or not, used below to drop the database copies of
        // those sites.
        List<String> orgCodeList = new ArrayList<>();
        Intent intent = getIntent();
        if (intent.hasExtra("maxSelected")) {
            // 最大勾选数量
            maxSelected = intent.getIntExtra("maxSelected", 1);
        }
        // 数据源
        if (intent.hasExtra("dataSource")) {
            mShowTopList = (List<PdaSite>) intent.getSerializableExtra("dataSource");
            if (mShowTopList != null) {
                for (PdaSite site : mShowTopList) {
                    // Only sites that arrive checked count as selected, so they use up part of
                    // maxSelected from the start.
                    if (site.isChecked()) {
                        mPdaSiteCodeSet.add(site.getOrgCode());
                        mSelectedOrgCode.add(site.getOrgCode());
                        mSelectedOrgName.add(site.getOrgName());
                    }
                    orgCodeList.add(site.getOrgCode());
                }
            }
        }

        // 数据源为全部网点
        mSourceType = intent.getIntExtra("source_type", StationTypeEnum.ALL_SITE.getValue());
        if (mSourceType == StationTypeEnum.ALL_SITE.getValue()) {
            mPdaSiteList.addAll(PdaSiteDB.queryAllSiteByKey(""));
        }
        //将传入的站点去重后显示在前面
        if (mShowTopList != null) {
            List<PdaSite> sites = new ArrayList<>();
            for (PdaSite site : mPdaSiteList) {
                // Rows that are null or have an empty code are never matched, so they stay in the
                // list.
                if (site != null && !TextUtils.isEmpty(site.getOrgCode())) {
                    if (orgCodeList.contains(site.getOrgCode())) {
                        sites.add(site);
                    }
                }
            }
            // The database copies are dropped and the passed-in objects are put first in their
            // given order, so their checked state is the one shown. Database rows [A, B, C] with
            // passed-in [C, D] give [C, D, A, B].
            mPdaSiteList.removeAll(sites);
            mPdaSiteList.addAll(0, mShowTopList);
        }
        // mShowSiteList starts as a full copy of the merged list, and it is the list the adapter
        // is given.
        mShowSiteList.addAll(mPdaSiteList);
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
        mStationRecyclerAdapter.refreshData(mShowSiteList);
        mStationListView.setAdapter(mStationRecyclerAdapter);

        mStationRecyclerAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int pos, View view) {
                // Positions refer to mShowSiteList, which the search reorders. Both lists hold the
                // same PdaSite objects, so a toggle made here is seen by finishWithResult.
                PdaSite s = mShowSiteList.get(pos);
                s.setChecked(!s.isChecked());
                if (s.isChecked()) {
                    //判断是否超过可打的个数
                    if (mSelectedOrgCode.size() >= maxSelected) {
                        ToastUtil.showToast(StationMultiChooseTopActivity.this, "最多只能选" + maxSelected + "条");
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
        List<PdaSite> selectPdaSiteList = new ArrayList<>();
        // Scanning the full list rather than the shown one keeps checked sites that the last
        // search hid.
        for (PdaSite pdaSite : mPdaSiteList) {
            if (pdaSite.isChecked()) {
                selectPdaSiteList.add(pdaSite);
            }
        }
        // The launching intent is returned, so the caller gets its own extras back along with the
        // three selection keys.
        Intent intent = getIntent();
        intent.putExtra("selectedOrgCodes", StringUtils.join(mSelectedOrgCode.iterator()));
        intent.putExtra("selectedOrgNames", StringUtils.join(mSelectedOrgName.iterator()));
        intent.putExtra("PdaSite", (Serializable) selectPdaSiteList);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void queryPdaSite() {
        hideInputWindow(mStationEt);
        // mShowSiteList is cleared and refilled in place from the full list, and the adapter is
        // then told that the whole data set changed.
        mShowSiteList.clear();
        String key = mStationEt.getText().toString().trim();
        for (PdaSite item : mPdaSiteList) {
            String codeName = item.getOrgCode();
            String orgName = item.getOrgName();
            // Matching is a case-sensitive substring test on code or name, so an empty keyword
            // matches all sites. Checked matches are inserted at the top, in reverse of their
            // order in the full list.
            if (codeName.contains(key) || orgName.contains(key)) {
                if (item.isChecked()) {
                    mShowSiteList.add(0, item);
                } else {
                    mShowSiteList.add(item);
                }
            }
        }
        mStationRecyclerAdapter.notifyDataSetChanged();
    }
}

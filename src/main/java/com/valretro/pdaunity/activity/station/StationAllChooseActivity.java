/*
 * Station picker with two modes chosen by the launch intent. If a list is passed under
 * "PdaShowSite", searches filter that list in memory by org code or name; otherwise each search
 * calls PdaSiteDB.queryAllSiteByKey. mPdaSiteList is the single list handed to the adapter once in
 * initRecyclerView; queryStation clears and refills that same list and then only calls
 * notifyDataSetChanged. Every text change and each query-button press reruns the search, and
 * tapping a row returns the PdaSite under "pdaSite" with RESULT_OK.
 */
package com.valretro.pdaunity.activity.station;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.menu.OnItemClickListener;
import com.valretro.pdaunity.activity.station.adapter.StationChooseRecyclerViewAdapter;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaSiteDB;
import com.valretro.pdaunity.model.remote.PdaSite;
import com.valretro.pdaunity.utils.tools.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 描    述：站点ALL查询
 */
public class StationAllChooseActivity extends BaseActivity implements View.OnClickListener {

    private EditText mStationEt;
    private RecyclerView mStationListView;

    private StationChooseRecyclerViewAdapter mStationRecyclerAdapter;

    /**
     * The list the adapter displays; created in initParam and mutated in place by queryStation,
     * never reassigned.
     */
    private List<PdaSite> mPdaSiteList;
    /**
     * Non-null means filter mode: searches run over this caller-supplied list instead of the
     * database.
     */
    private List<PdaSite> mShowPdaSiteList;


    @Override
    protected void afterView() {
        super.afterView();

        // initView must come before initViewListener, which attaches to mStationEt; initParam must
        // come before initRecyclerView, which hands mPdaSiteList to the adapter.
        initView();
        initParam();
        initViewListener();
        initRecyclerView();

        // In filter mode the whole passed list is already shown, copied in initParam, so only the
        // database mode needs a first empty-key query.
        if (mShowPdaSiteList == null) {
            queryStation();
        }

    }

    private void initView(){
        customTitle(0, 8, null, "下一站查询");
        mStationEt = (EditText)findViewById(R.id.activity_station_choose_key_et);
        mStationListView = (RecyclerView) findViewById(R.id.activity_station_choose_list_view);
    }

    @SuppressWarnings("unchecked")
    private void initParam() {
        mPdaSiteList = new ArrayList<>();

        Intent intent = getIntent();
        // If the extra exists but holds null, mShowPdaSiteList stays null and the screen falls
        // back to database mode.
        if (intent.hasExtra("PdaShowSite")) {
            mShowPdaSiteList = (List<PdaSite>) intent.getSerializableExtra("PdaShowSite");
            if (mShowPdaSiteList != null) {
                mPdaSiteList.addAll(mShowPdaSiteList);
            }
        }


    }

    private void initViewListener(){
        mBackIV.setOnClickListener(this);
        findViewById(R.id.activity_station_choose_query_btn).setOnClickListener(this);
        mStationEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, so in database mode each typed or deleted character triggers
                // a new query.
                queryStation();
            }
        });
    }

    private void initRecyclerView(){
        mStationRecyclerAdapter = new StationChooseRecyclerViewAdapter();
        mStationListView.setAdapter(mStationRecyclerAdapter);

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

        mStationRecyclerAdapter.refreshData(mPdaSiteList);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_station_choose_query_btn:
                // Reruns the same search as typing does, with the current text as it stands.
                hideInputWindow(mStationEt);

                queryStation();
                break;
            case R.id.top_back_iv:
                finish();
                break;
            default:
                break;
        }
    }

    private void queryStation() {
        // The key is not trimmed, and matching is case-sensitive.
        String key = mStationEt.getText().toString();

        // Cleared in both modes, so the displayed rows always reflect only the current key.
        mPdaSiteList.clear();
        if (mShowPdaSiteList == null) {
            List<PdaSite> sites = PdaSiteDB.queryAllSiteByKey(key);
            // Nothing found notifies the emptied list, gives a toast and returns.
            if (sites == null || sites.size() == 0) {
                mStationRecyclerAdapter.notifyDataSetChanged();
                ToastUtil.showToast(this, "暂无查到相关的数据");
                return;
            }
            mPdaSiteList.addAll(sites);

        } else {
            // Null entries in the passed list are skipped.
            for (PdaSite site : mShowPdaSiteList) {
                if (site == null) {
                    continue;
                }

                String routeCode = site.getOrgCode();
                String routeOrg = site.getOrgName();
                // A site is kept if its non-empty code or non-empty name contains the key; with
                // key "01", code "A0123" is kept, while code "B9" with name "East" is skipped.
                // With an empty key, any site whose code or name is non-empty is kept, and sites
                // where both are empty are dropped.
                if (!(!TextUtils.isEmpty(routeCode) && routeCode.contains(key))
                        && !(!TextUtils.isEmpty(routeOrg) && routeOrg.contains(key))) {
                    continue;
                }
                mPdaSiteList.add(site);
            }
        }

        // Needed because the list was changed in place rather than passed to refreshData again.
        mStationRecyclerAdapter.notifyDataSetChanged();
    }


    @Override
    protected int contentViewId() {
        return R.layout.activity_station_choose;
    }
}

/*
 * Station picker configured by two extras: stationType sets the title and is passed to every
 * query, and dataSource picks which PdaSiteDB query runs. afterView reads both extras, builds the
 * views and listeners, sets up the RecyclerView, and then runs an empty-key query. Each text
 * change and each press of the query button reruns the query with the current text, and the result
 * replaces the adapter's data through refreshData. Tapping a row puts the PdaSite under "pdaSite"
 * into the launch intent and finishes with RESULT_OK.
 */
package com.valretro.pdaunity.activity.station;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.menu.OnItemClickListener;
import com.valretro.pdaunity.activity.station.adapter.StationChooseRecyclerViewAdapter;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaSiteDB;
import com.valretro.pdaunity.model.remote.PdaSite;
import com.valretro.pdaunity.utils.tools.ToastUtil;

import java.util.List;

/**
 * 描    述：站点选择
 */
public class StationChooseActivity extends BaseActivity implements View.OnClickListener {

    private EditText mStationEt;
    private RecyclerView mStationListView;

    private StationChooseRecyclerViewAdapter mStationRecyclerAdapter;

    //站点类型(1:上一站; 2目的站)
    private int mStationType;
    /**
     * From the "dataSource" extra, default 0: 0 uses queryByType2Key, 2 uses
     * queryAllSiteByKey2Type, and any other value, such as 1, uses queryByType2KeyUnion.
     */
    private int mDataSource;


    @Override
    protected void afterView() {
        // initParam must run first, because the title and every query depend on the two extras;
        // initRecyclerView must run before queryStation, which uses the adapter.
        initParam();
        initView();
        initViewListener();
        initRecyclerView();

        queryStation(mStationType, "");
    }

    private void initParam(){
        Intent intent = getIntent();
        mStationType = intent.getIntExtra("stationType", 0);
        mDataSource = intent.getIntExtra("dataSource", 0);
    }

    private void initView(){
        String title = getStationTitle(mStationType);
        customTitle(0, 8, null, title);
        mStationEt = (EditText)findViewById(R.id.activity_station_choose_key_et);
        mStationListView = (RecyclerView) findViewById(R.id.activity_station_choose_list_view);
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
                // Receives the whole current text, so typing "AB" runs two queries, first with "A"
                // and then with "AB".
                editTextChanged(s);
            }
        });
    }

    private void initRecyclerView(){
        LinearLayoutManager lm = new LinearLayoutManager(this);

        //设置为垂直布局，这也是默认的
        lm.setOrientation(LinearLayoutManager.VERTICAL);

        mStationListView.setLayoutManager(lm);

        DividerItemDecoration decoration = new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL);
        Drawable drawable=getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2);
        decoration.setDrawable(drawable);

        mStationListView.addItemDecoration(decoration);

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
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_station_choose_query_btn:
                hideInputWindow(mStationEt);
                // Unlike typing, this path passes the text as it stands, untrimmed, directly from
                // the field.
                String key = mStationEt.getText().toString();
                queryStation(mStationType, key);
                break;
            case R.id.top_back_iv:
                finish();
                break;
            default:
                break;
        }
    }

    private void editTextChanged(CharSequence s){
        // String.valueOf turns the Editable into its current text.
        queryStation(mStationType, String.valueOf(s));
    }

    private void queryStation(int stationType, String key){
        List<PdaSite> queryList;
        // The data source is fixed for the activity's lifetime, so every search on this screen
        // uses the same query method.
        if (mDataSource == 0){
            queryList = PdaSiteDB.queryByType2Key(stationType, key);
        }else if(mDataSource == 2){
            // This branch reads the field mStationType rather than the parameter; both callers
            // pass mStationType, so the value is the same.
            queryList = PdaSiteDB.queryAllSiteByKey2Type(mStationType, key);
        }else{
            queryList = PdaSiteDB.queryByType2KeyUnion(stationType, key);
        }

        // The adapter receives the result before the empty check, so an empty search replaces the
        // old rows and then shows the toast.
        mStationRecyclerAdapter.refreshData(queryList);
        if (queryList == null || queryList.size() == 0){
            ToastUtil.showToast(this, "暂无查到相关的数据");
        }
    }

    /**
     * There is no default case: 0 and any value other than 1, 2 or 3 keep the initial next-station
     * title.
     */
    private String getStationTitle(int stationType){
        String title = "下一站查询";
        switch (stationType){
            case 1:
                title = "上一站查询";
                break;
            case 2:
            case 3:
                title = "目的站";
                break;
        }
        return title;
    }

    @Override
    protected int contentViewId() {
        return R.layout.activity_station_choose;
    }
}

/*
 * Single-choice employee picker that lists employees from the local PdaEmployee table, filtered by
 * a job type taken from the launching intent and by optional search text, and returns the tapped
 * employee to the caller. afterView runs the setup steps in order, then loads the full list for
 * the job type with an empty search. The query button reruns the search with the typed text.
 */
package com.valretro.pdaunity.activity.personnel;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.menu.OnItemClickListener;
import com.valretro.pdaunity.activity.personnel.adapter.OperatingPersonnelRecyclerViewAdapter;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaEmployeeDB;
import com.valretro.pdaunity.model.remote.PdaEmployee;

import java.util.List;

public class OperatingPersonnelActivity extends BaseActivity implements View.OnClickListener {

    private EditText mQueryKeyEt;
    private RecyclerView mListView;
    private OperatingPersonnelRecyclerViewAdapter mRecyclerAdapter;
    /**
     * Job type from the JobType extra: 1 selects the stowage title and the ZXG type code, 2 passes
     * an empty type code, and 0 or any other value keeps the default title and the LSY code.
     */
    private int mJobType = 0;

    @Override
    protected int contentViewId() {
        return R.layout.activity_operating_personnel;
    }

    @Override
    protected void afterView() {
        super.afterView();
        // initParam must run first because initView picks the title from mJobType, and
        // initRecyclerView must come before the first query, which hands its results to the
        // adapter.
        initParam();
        initView();
        initViewListener();
        initRecyclerView();
        queryEmployee("", mJobType);
    }

    private void initParam() {
        Intent intent = getIntent();
        // Without the extra, the default of 0 stays in place.
        if (intent.hasExtra("JobType")) {
            mJobType = intent.getIntExtra("JobType", 0);
        }
    }

    private void initView() {
        String title = getString(R.string.operating_personnel);
        if (mJobType == 1) {
            title = getString(R.string.stowage_personnel);
        }

        customTitle(View.VISIBLE, View.GONE, null, title);
        mQueryKeyEt = findViewById(R.id.activity_operating_personnel_user_et);
        mListView = findViewById(R.id.activity_operating_personnel_list_view);
    }

    private void initViewListener() {
        mBackIV.setOnClickListener(this);
        findViewById(R.id.activity_operating_personnel_query_btn).setOnClickListener(this);
    }

    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mListView.setLayoutManager(linearLayoutManager);

        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        decoration.setDrawable(getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        mListView.addItemDecoration(decoration);

        mRecyclerAdapter = new OperatingPersonnelRecyclerViewAdapter();
        mListView.setAdapter(mRecyclerAdapter);
        mRecyclerAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemLongClick(int pos) {

            }

            @Override
            public void onClick(int pos, View view) {
                // The chosen employee goes onto the same intent that launched this screen, under
                // the employee key, so the caller reads it from its result with RESULT_OK; leaving
                // by the back arrow sets no result.
                PdaEmployee pdaEmployee = mRecyclerAdapter.getItem(pos);
                Intent intent = getIntent();
                intent.putExtra("employee", pdaEmployee);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back_iv:
                finish();
                break;
            case R.id.activity_operating_personnel_query_btn:
                queryEmployee();
                break;
        }
    }

    private void queryEmployee() {
        // The typed text is used as is, with no trimming, so leading or trailing spaces reach the
        // database query.
        queryEmployee(mQueryKeyEt.getText().toString(), mJobType);
    }

    private void queryEmployee(String queryStr, int jobType) {
        String operatingType;
        if (jobType == 1) {
            operatingType = "ZXG";
        } else if (jobType == 2) {
            operatingType = "";
        } else {
            operatingType = "LSY";
        }

        // The list goes to the adapter as returned, with no check here for null or empty.
        List<PdaEmployee> list = PdaEmployeeDB.queryEmployee(queryStr, operatingType);
        mRecyclerAdapter.refreshData(list);
    }
}

/*
 * Fragment for the platform query. getInstance stores an optional IntegratedQueryModel under the
 * "source" argument key, and afterView reads it back out of the arguments; onScan takes no action.
 */
package com.valretro.pdaunity.activity.integratedQuery.platform;

import android.os.Bundle;
import android.view.View;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.base.BaseScanFragment;
import com.valretro.pdaunity.model.integratedQuery.IntegratedQueryModel;

/**
 * 月台-查询
 */
public class PlatformQueryFragment extends BaseScanFragment {

    public static PlatformQueryFragment getInstance(IntegratedQueryModel data) {
        // The bundle is always attached, so getArguments is non-null later. Null data leaves
        // "source" absent, so getSerializable returns null.
        Bundle args = new Bundle();
        if (data != null) {
            args.putSerializable("source", data);
        }
        PlatformQueryFragment fragment = new PlatformQueryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int setLayoutResourceID() {
        return R.layout.fragment_tray_query;
    }

    @Override
    protected void afterView(View view) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // The cast needs whatever is stored under "source" to be an IntegratedQueryModel,
            // which getInstance ensures.
            IntegratedQueryModel data = (IntegratedQueryModel) arguments.getSerializable("source");
        }
    }

    @Override
    public void onScan(String code) {

    }
}

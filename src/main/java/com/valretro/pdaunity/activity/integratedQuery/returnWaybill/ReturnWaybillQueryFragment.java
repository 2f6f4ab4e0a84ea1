/*
 * Builds a scan fragment through a static factory that stores an optional IntegratedQueryModel in
 * its arguments Bundle under the key "source". Once the view exists, afterView reads the model
 * back from that Bundle with the same key.
 */
package com.valretro.pdaunity.activity.integratedQuery.returnWaybill;

import android.os.Bundle;
import android.view.View;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.base.BaseScanFragment;
import com.valretro.pdaunity.model.integratedQuery.IntegratedQueryModel;

public class ReturnWaybillQueryFragment extends BaseScanFragment {

    /**
     * A null source leaves the Bundle empty, so the later lookup yields null. The Bundle is
     * attached in every case, so getArguments is non-null for instances made here.
     */
    public static ReturnWaybillQueryFragment getInstance(IntegratedQueryModel source) {
        Bundle args = new Bundle();
        if (source != null) {
            args.putSerializable("source", source);
        }
        ReturnWaybillQueryFragment fragment = new ReturnWaybillQueryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int setLayoutResourceID() {
        return R.layout.fragment_tray_query;
    }

    @Override
    protected void afterView(View view) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The cast needs the stored value to be an IntegratedQueryModel, and the key must
            // match the one written in getInstance.
            IntegratedQueryModel model = (IntegratedQueryModel) bundle.getSerializable("source");
        }
    }

    @Override
    public void onScan(String scanNo) {

    }

}

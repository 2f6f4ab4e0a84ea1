/*
 * Binds the query-miss-scan screen's views into its activity and sends taps on the back icon and
 * the query button to the activity's onClick. The constructor looks up each view by resource id
 * under a root view. It stores three of them in activity fields and keeps the two clickable views
 * here. unbind later reverses every step and can be called only once.
 */
package com.valretro.pdaunity.activity.stowage.miss;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valretro.pdaunity.R;

public class QueryMissScanActivity_ViewBinding implements Unbinder {

    private QueryMissScanActivity target;
    private View topBackView;
    private View queryBtnView;

    public QueryMissScanActivity_ViewBinding(QueryMissScanActivity target) {
        // The window's decor view is the lookup root, so this must run after the activity's layout
        // is set, or the required lookups fail.
        this(target, target.getWindow().getDecorView());
    }

    public QueryMissScanActivity_ViewBinding(final QueryMissScanActivity target, View view) {
        this.target = target;

        // Each required lookup fails with an error that quotes the description string when the id
        // is missing or holds another view type.
        target.mWaybillNoEt = Utils.findRequiredViewAsType(view, R.id.activity_query_miss_scan_waybill_no_et,
                "field 'mWaybillNoEt'", EditText.class);
        target.mShowNumTv = Utils.findRequiredViewAsType(view, R.id.activity_query_miss_scan_show_num_tv,
                "field 'mShowNumTv'", TextView.class);
        target.mMissScanRecycler = Utils.findRequiredViewAsType(view, R.id.activity_query_miss_scan_list_view,
                "field 'mMissScanRecycler'", RecyclerView.class);
        View boundView = Utils.findRequiredView(view, R.id.top_back_iv, "method 'onClick'");
        topBackView = boundView;
        // DebouncingOnClickListener drops rapid repeat taps, so a double tap on a button reaches
        // onClick only once.
        boundView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        boundView = Utils.findRequiredView(view, R.id.activity_query_miss_scan_query_btn, "method 'onClick'");
        queryBtnView = boundView;
        boundView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        QueryMissScanActivity target = this.target;
        // Setting target to null first makes a second unbind call hit this exception instead of
        // clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mWaybillNoEt = null;
        target.mShowNumTv = null;
        target.mMissScanRecycler = null;

        // Removing the listener drops the anonymous class that holds the captured target, so this
        // view no longer keeps the activity reachable.
        topBackView.setOnClickListener(null);
        topBackView = null;
        queryBtnView.setOnClickListener(null);
        queryBtnView = null;
    }
}

/*
 * Binds the repeal-scan screen by storing the waybill-number input, the list and the count text in
 * activity fields. Taps on the back, query and submit views are forwarded to the activity's
 * onClick. The constructor does every lookup and listener setup at once. unbind clears the
 * activity fields and detaches all three listeners, after which this object cannot be unbound
 * again.
 */
package com.valretro.pdaunity.activity.stowage.repeal;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valretro.pdaunity.R;

public class RepealScanActivity_ViewBinding implements Unbinder {

    private RepealScanActivity target;
    private View topBackView;
    private View queryBtnView;
    private View submitBtnView;

    public RepealScanActivity_ViewBinding(RepealScanActivity target) {
        // The whole window is searched from its decor view, so the content layout must already be
        // in place.
        this(target, target.getWindow().getDecorView());
    }

    public RepealScanActivity_ViewBinding(final RepealScanActivity target, View view) {
        this.target = target;

        // The description string serves only as the label in the error raised when this id is
        // absent or is not an EditText.
        target.mWaybillNoEt = Utils.findRequiredViewAsType(view, R.id.activity_repeal_scan_waybill_no_et,
                "field 'mWaybillNoEt'", EditText.class);
        target.mRepealScanRecyclerView = Utils.findRequiredViewAsType(view, R.id.activity_repeal_scan_list_view,
                "field 'mRepealScanRecyclerView'", RecyclerView.class);
        target.mRepealScanTv = Utils.findRequiredViewAsType(view, R.id.activity_repeal_scan_show_num_tv,
                "field 'mRepealScanTv'", TextView.class);
        // All three click views (back, query, submit) go to the single onClick method, which
        // must tell them apart by view id.
        View boundView = Utils.findRequiredView(view, R.id.top_back_iv, "method 'onClick'");
        // The view is kept so that unbind can later detach its listener.
        topBackView = boundView;
        boundView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        boundView = Utils.findRequiredView(view, R.id.activity_repeal_scan_query_btn, "method 'onClick'");
        queryBtnView = boundView;
        boundView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        boundView = Utils.findRequiredView(view, R.id.activity_repeal_scan_submit_btn, "method 'onClick'");
        submitBtnView = boundView;
        boundView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        RepealScanActivity target = this.target;
        // A second unbind throws here, since the first call already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mWaybillNoEt = null;
        target.mRepealScanRecyclerView = null;
        target.mRepealScanTv = null;

        // Detaching each listener ends the reference that its anonymous class holds to the
        // activity.
        topBackView.setOnClickListener(null);
        topBackView = null;
        queryBtnView.setOnClickListener(null);
        queryBtnView = null;
        submitBtnView.setOnClickListener(null);
        submitBtnView = null;
    }
}

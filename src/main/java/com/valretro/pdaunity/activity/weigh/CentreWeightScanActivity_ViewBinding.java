/*
 * Wires the weigh-scan activity to its inflated layout. The constructor stores seven views in the
 * activity's fields and sends clicks from four views to the activity's single onClick handler. The
 * binding keeps the activity and the four clicked views until unbind, which clears the fields and
 * detaches every listener and may run only once.
 */
package com.valretro.pdaunity.activity.weigh;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valretro.pdaunity.R;

/**
 * Binds the weigh-scan screen's views into the activity and sends clicks on the upload button, the
 * cancel button, the top back view and the top right view to onClick. Every click goes through
 * DebouncingOnClickListener.
 */
public class CentreWeightScanActivity_ViewBinding implements Unbinder {
    /**
     * Read by unbind to reach the activity's fields. The first unbind sets it to null, which is
     * how a second call is detected.
     */
    private CentreWeightScanActivity target;

    /**
     * Kept so unbind can detach each listener. The listeners capture the activity, so a view still
     * holding one keeps the activity reachable.
     */
    private View uploadBtnView;
    private View cancelBtnView;
    private View backIvView;
    private View rightTvView;

    /**
     * Searches the window's decor view, so the lookups succeed only after the activity's content
     * view has been set.
     */
    public CentreWeightScanActivity_ViewBinding(CentreWeightScanActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public CentreWeightScanActivity_ViewBinding(final CentreWeightScanActivity target, View source) {
        this.target = target;

        // Each required lookup throws if the id is missing or the view has another type. The
        // quoted text names the field in that error.
        target.mBottomBar = Utils.findRequiredViewAsType(source, R.id.activity_centre_weight_scan_bottom_bar, "field 'mBottomBar'", LinearLayout.class);
        target.mListView = Utils.findRequiredViewAsType(source, R.id.activity_centre_weight_scan_list_view, "field 'mListView'", ListView.class);
        target.mEmptyTv = Utils.findRequiredViewAsType(source, R.id.activity_centre_weight_scan_empty_tv, "field 'mEmptyTv'", TextView.class);
        target.mBillNumberTv = Utils.findRequiredViewAsType(source, R.id.activity_centre_weight_scan_tv_bill_number, "field 'mBillNumberTv'", TextView.class);
        target.mWeightTv = Utils.findRequiredViewAsType(source, R.id.activity_centre_weight_scan_bill_weight, "field 'mWeightTv'", TextView.class);
        // The button needs both a field and a listener, so the view is found once and the same
        // object is then cast to Button.
        View uploadBtnView = Utils.findRequiredView(source, R.id.activity_centre_weight_scan_btn_upload, "field 'scanBtnUpload' and method 'onClick'");
        target.scanBtnUpload = Utils.castView(uploadBtnView, R.id.activity_centre_weight_scan_btn_upload, "field 'scanBtnUpload'", Button.class);
        this.uploadBtnView = uploadBtnView;
        // The debouncing listener drops a click that arrives before its pending re-enable has run,
        // so a fast double tap reaches onClick once.
        uploadBtnView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        View cancelBtnView = Utils.findRequiredView(source, R.id.activity_centre_weight_scan_cancel, "field 'scanBtnCanel' and method 'onClick'");
        target.scanBtnCanel = Utils.castView(cancelBtnView, R.id.activity_centre_weight_scan_cancel, "field 'scanBtnCanel'", Button.class);
        this.cancelBtnView = cancelBtnView;
        cancelBtnView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        View view;
        // The back and top right views have no field in the activity. They are looked up only to
        // attach the listener and are remembered so unbind can remove it.
        view = Utils.findRequiredView(source, R.id.top_back_iv, "method 'onClick'");
        backIvView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.top_right_tv, "method 'onClick'");
        rightTvView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        CentreWeightScanActivity target = this.target;
        // target is nulled before any clearing, so a repeated unbind throws here instead of
        // touching the views again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBottomBar = null;
        target.mListView = null;
        target.mEmptyTv = null;
        target.mBillNumberTv = null;
        target.mWeightTv = null;
        target.scanBtnUpload = null;
        target.scanBtnCanel = null;

        uploadBtnView.setOnClickListener(null);
        uploadBtnView = null;
        cancelBtnView.setOnClickListener(null);
        cancelBtnView = null;

        backIvView.setOnClickListener(null);
        backIvView = null;
        rightTvView.setOnClickListener(null);
        rightTvView = null;
    }
}

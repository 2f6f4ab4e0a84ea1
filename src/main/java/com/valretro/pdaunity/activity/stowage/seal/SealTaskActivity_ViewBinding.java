/*
 * Binds the seal task screen: eight views become activity fields and five views forward taps to
 * the activity's onClick. Two of them, the station text and the delete-station icon, are both
 * fields and click targets, so a single lookup feeds both. The constructor runs every lookup and
 * listener setup in order. unbind nulls all eight fields and detaches all five listeners, and it
 * can run only once.
 */
package com.valretro.pdaunity.activity.stowage.seal;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valretro.pdaunity.R;

public class SealTaskActivity_ViewBinding implements Unbinder {

    private SealTaskActivity target;
    private View topBackView;
    private View topRightView;
    private View executeBtnView;
    private View stationTvView;
    private View deleteStationIvView;

    public SealTaskActivity_ViewBinding(SealTaskActivity target) {
        // The decor view is the search root, so the activity's content layout must be set first.
        this(target, target.getWindow().getDecorView());
    }

    public SealTaskActivity_ViewBinding(final SealTaskActivity target, View view) {
        this.target = target;

        // Any absent id or wrong view type stops binding with an error that names the description
        // string.
        target.mTaskPlanNoEt = Utils.findRequiredViewAsType(view, R.id.activity_seal_task_plan_no_et,
                "field 'mTaskPlanNoEt'", EditText.class);
        target.mStationLabel = Utils.findRequiredViewAsType(view, R.id.activity_seal_task_plan_station_label,
                "field 'mStationLabel'", TextView.class);
        // The description names both the field and the method because this one lookup serves both
        // bindings.
        View boundView = Utils.findRequiredView(view, R.id.activity_seal_task_plan_station_tv,
                "field 'mStationTV' and method 'onClick'");
        // castView converts the view already found to a TextView and fails with the field
        // description if it is another type.
        target.mStationTV = Utils.castView(boundView, R.id.activity_seal_task_plan_station_tv,
                "field 'mStationTV'", TextView.class);
        // The untyped view is also kept here so that unbind can detach its listener separately
        // from clearing mStationTV.
        stationTvView = boundView;
        boundView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        target.mRecyclerView = Utils.findRequiredViewAsType(view, R.id.activity_seal_task_plan_recycler_view,
                "field 'mRecyclerView'", RecyclerView.class);
        boundView = Utils.findRequiredView(view, R.id.activity_seal_task_plan_station_delete_iv,
                "field 'mDeleteStationIV' and method 'onClick'");
        // Same pattern as the station text: one lookup, then a cast for the field and a listener
        // on the same view.
        target.mDeleteStationIV = Utils.castView(boundView, R.id.activity_seal_task_plan_station_delete_iv,
                "field 'mDeleteStationIV'", ImageView.class);
        deleteStationIvView = boundView;
        boundView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        // The arrow icon, the weight-volume layout and its text below are fields only, with no
        // click handling.
        target.mArrowStationIV = Utils.findRequiredViewAsType(view, R.id.activity_seal_task_plan_station_arrow_iv,
                "field 'mArrowStationIV'", ImageView.class);
        target.mWeightVolLayout = Utils.findRequiredViewAsType(view, R.id.activity_seal_task_plan_weight_vol_layout,
                "field 'mWeightVolLayout'", LinearLayout.class);
        target.mWeightVolTv = Utils.findRequiredViewAsType(view, R.id.activity_seal_task_plan_weight_vol_tv,
                "field 'mWeightVolTv'", TextView.class);
        boundView = Utils.findRequiredView(view, R.id.top_back_iv, "method 'onClick'");
        topBackView = boundView;
        boundView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        // The right-hand title view also calls onClick, so onClick must tell it apart from the
        // other four click views by id.
        boundView = Utils.findRequiredView(view, R.id.top_right_tv, "method 'onClick'");
        topRightView = boundView;
        boundView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        boundView = Utils.findRequiredView(view, R.id.activity_seal_task_plan_execute_btn, "method 'onClick'");
        executeBtnView = boundView;
        boundView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        SealTaskActivity target = this.target;
        // A null target means unbind already ran, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTaskPlanNoEt = null;
        target.mStationLabel = null;
        target.mStationTV = null;
        target.mRecyclerView = null;
        target.mDeleteStationIV = null;
        target.mArrowStationIV = null;
        target.mWeightVolLayout = null;
        target.mWeightVolTv = null;

        // The click views are released after the fields, and since each anonymous listener holds
        // target, detaching it removes that reference.
        stationTvView.setOnClickListener(null);
        stationTvView = null;
        deleteStationIvView.setOnClickListener(null);
        deleteStationIvView = null;
        topBackView.setOnClickListener(null);
        topBackView = null;
        topRightView.setOnClickListener(null);
        topRightView = null;
        executeBtnView.setOnClickListener(null);
        executeBtnView = null;
    }
}

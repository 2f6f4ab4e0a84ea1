/*
 * Connects the unload-side seal check screen to its activity. The seal-number input, the photo
 * list, an EnlargedRecyclerView for seal bar codes and a remark input are stored in activity
 * fields. The back, seal-number and execute buttons forward taps to the activity's onClick. The
 * activity can rely on these fields only between construction and unbind, which sets all four back
 * to null and detaches the three listeners.
 */
package com.valretro.pdaunity.activity.stowage.seal;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.view.EnlargedRecyclerView;

public class SealCheckUnloadScanActivity_ViewBinding implements Unbinder {

    private SealCheckUnloadScanActivity target;
    private View topBackView;
    private View sealNoBtnView;
    private View executeBtnView;

    public SealCheckUnloadScanActivity_ViewBinding(SealCheckUnloadScanActivity target) {
        // Views are looked up from the window's decor view, which holds them only once the
        // activity's layout is set.
        this(target, target.getWindow().getDecorView());
    }

    public SealCheckUnloadScanActivity_ViewBinding(final SealCheckUnloadScanActivity target, View view) {
        this.target = target;

        target.mUnloadScanSealEt = Utils.findRequiredViewAsType(view, R.id.activity_seal_check_unload_scan_seal_no_et,
                "field 'mUnloadScanSealEt'", EditText.class);
        target.mScanPhotoRecycler = Utils.findRequiredViewAsType(view, R.id.activity_seal_check_unload_scan_photo_recycler,
                "field 'mScanPhotoRecycler'", RecyclerView.class);
        // This lookup checks for EnlargedRecyclerView, so the layout must declare that view class
        // at this id, not a plain RecyclerView.
        target.mSealBarCodeRecycler = Utils.findRequiredViewAsType(view, R.id.activity_seal_check_unload_scan_recycler_view,
                "field 'mSealBarCodeRecycler'", EnlargedRecyclerView.class);
        // Lookups run in the order written, and the first missing id stops the constructor with an
        // error, leaving the later fields unset.
        target.mRemarkEt = Utils.findRequiredViewAsType(view, R.id.activity_seal_check_unload_scan_remark,
                "field 'mRemarkEt'", EditText.class);
        // The back, seal-number and execute buttons all call onClick; the receiver must branch
        // on the clicked view's id.
        View boundView = Utils.findRequiredView(view, R.id.top_back_iv, "method 'onClick'");
        topBackView = boundView;
        boundView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        boundView = Utils.findRequiredView(view, R.id.activity_seal_check_unload_scan_seal_no_btn, "method 'onClick'");
        sealNoBtnView = boundView;
        boundView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        boundView = Utils.findRequiredView(view, R.id.activity_seal_check_unload_scan_execute_btn, "method 'onClick'");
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
        SealCheckUnloadScanActivity target = this.target;
        // Guards against a double unbind, because the first call leaves target null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mUnloadScanSealEt = null;
        target.mScanPhotoRecycler = null;
        target.mSealBarCodeRecycler = null;
        target.mRemarkEt = null;

        // Each listener's anonymous class holds the activity, so clearing the listener breaks that
        // link from the view to the activity.
        topBackView.setOnClickListener(null);
        topBackView = null;
        sealNoBtnView.setOnClickListener(null);
        sealNoBtnView = null;
        executeBtnView.setOnClickListener(null);
        executeBtnView = null;
    }
}

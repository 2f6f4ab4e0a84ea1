/*
 * Binds the load-side seal send screen's views. A seal-number input, an EnlargedRecyclerView of
 * scanned seal numbers and a photo list go into activity fields. The back, seal-number and execute
 * buttons send their taps to the activity's onClick. All binding happens in the constructor, and
 * unbind undoes it in one pass and works only once.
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

public class SealSendLoadScanActivity_ViewBinding implements Unbinder {

    private SealSendLoadScanActivity target;
    private View topBackView;
    private View sealNoBtnView;
    private View executeBtnView;

    public SealSendLoadScanActivity_ViewBinding(SealSendLoadScanActivity target) {
        // The lookup root defaults to the window's decor view, which must already contain the
        // content layout.
        this(target, target.getWindow().getDecorView());
    }

    public SealSendLoadScanActivity_ViewBinding(final SealSendLoadScanActivity target, View view) {
        this.target = target;

        target.mSealNoEt = Utils.findRequiredViewAsType(view, R.id.activity_seal_send_load_scan_seal_no_et,
                "field 'mSealNoEt'", EditText.class);
        // The type check here is EnlargedRecyclerView, so this id must hold that class or binding
        // fails with an error that quotes the description.
        target.mScanSealNoRecyclerView = Utils.findRequiredViewAsType(view, R.id.activity_seal_send_load_scan_recycler_view,
                "field 'mScanSealNoRecyclerView'", EnlargedRecyclerView.class);
        target.mSealPhoneRecycler = Utils.findRequiredViewAsType(view, R.id.activity_seal_send_load_scan_photo_recycler,
                "field 'mSealPhoneRecycler'", RecyclerView.class);
        View boundView = Utils.findRequiredView(view, R.id.top_back_iv, "method 'onClick'");
        // Kept in a field so that unbind can reach the view after construction and detach its
        // listener.
        topBackView = boundView;
        boundView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        // The seal-number and execute buttons share onClick with the back button, so handling
        // depends on the clicked view's id.
        boundView = Utils.findRequiredView(view, R.id.activity_seal_send_load_scan_seal_no_btn, "method 'onClick'");
        sealNoBtnView = boundView;
        boundView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        boundView = Utils.findRequiredView(view, R.id.activity_seal_send_load_scan_execute_btn, "method 'onClick'");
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
        SealSendLoadScanActivity target = this.target;
        // The null check makes unbind one-shot, so a repeat call throws rather than touching views
        // that were already released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSealNoEt = null;
        target.mScanSealNoRecyclerView = null;
        target.mSealPhoneRecycler = null;

        // Clearing the listener also frees the captured target held by the anonymous class.
        topBackView.setOnClickListener(null);
        topBackView = null;
        sealNoBtnView.setOnClickListener(null);
        sealNoBtnView = null;
        executeBtnView.setOnClickListener(null);
        executeBtnView = null;
    }
}

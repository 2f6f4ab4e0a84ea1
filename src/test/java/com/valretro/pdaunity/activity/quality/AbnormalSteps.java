/*
 * Drives Robolectric screens through the abnormal-management steps that several tests share: it
 * picks rows in lists, answers a started-for-result site picker or camera screen, confirms a
 * dialog and reads the latest toast. Every list lookup goes through rowWithText or row, which
 * first force a full layout so that each adapter row has a bound view holder. After each click the
 * main looper is idled, so posted work and delivered results have run before the next step reads
 * the screen. Failures throw AssertionError, and most of them carry the latest toast, which is
 * usually the app's reason for refusing.
 */
package com.valretro.pdaunity.activity.quality;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.camera.TakePictureActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * What the abnormal-management tests do on screens: pick a row of the open popup list, pick sites in
 * the site picker that a screen opened, take a photo, answer the confirm dialog, read the toast.
 */
public final class AbnormalSteps {

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private AbnormalSteps() {
    }

    /** Taps the row with this text in the list (given by id) of the popup window that opened last. */
    public static void popupRow(int listId, String text) {
        // Asks the application's shadow for the popup that opened most recently. A popup that has
        // been dismissed can still be returned, which is why isShowing is checked as well.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup == null || !popup.isShowing()) {
            throw new AssertionError("no popup is open; last toast: " + toast());
        }
        // The view found by listId is passed on as a RecyclerView, so a popup whose list is some
        // other kind of view fails with a ClassCastException.
        rowWithText(popup.getContentView().findViewById(listId), text);
    }

    /** The site picker that the screen opened for a result: taps the sites with these names, 确定, back to the screen. */
    public static void pickSites(Activity screen, int listId, String... names) {
        // Takes the next for-result request off the screen's shadow queue, so one call consumes
        // one request. A second pickSites with no new click finds nothing.
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        if (asked == null) {
            throw new AssertionError("no site picker was opened; last toast: " + toast());
        }
        Activity picker;
        try {
            // Builds the picker from the class named in the requested intent and passes that same
            // intent, so it sees the extras the screen sent; setup runs it through create, start
            // and resume.
            picker = Robolectric.buildActivity(Class.forName(asked.intent.getComponent().getClassName()).asSubclass(Activity.class),
                    asked.intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        // Names are tapped in the order given, and each one must match a row exactly; the first
        // missing name stops the call.
        for (String name : names) {
            rowWithText(picker.findViewById(listId), name);
        }
        picker.findViewById(R.id.top_right_tv).performClick();
        // Idles after the confirm tap so the picker's click handling, including setting its
        // result, has run before that result is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Hands the picker's result code and intent back to the screen as the answer to the
        // original request; the second idle lets the screen process it.
        shadowOf(screen).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The add cell of a photo grid, then the camera screen it opens (Robolectric's camera shadow): shutter and 完成.
     * The shadow camera delivers an empty JPEG, so the file it saved gets a few bytes, as a sensor would give.
     */
    public static void takePhoto(Activity screen, RecyclerView grid) {
        // The add cell is taken to be the last position of the grid. On an empty adapter the
        // position is -1, and row fails for lack of a holder.
        rowAt(grid, grid.getAdapter().getItemCount() - 1);
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        // The request must name TakePictureActivity; any other started screen, or none, fails
        // here.
        if (asked == null || !TakePictureActivity.class.getName().equals(asked.intent.getComponent().getClassName())) {
            throw new AssertionError("the add cell did not open the camera: " + toast());
        }
        TakePictureActivity camera = Robolectric.buildActivity(TakePictureActivity.class, asked.intent).setup().get();
        SurfaceView surface = camera.findViewById(R.id.surfaceview);
        // The fake surface holder never creates a surface by itself, so each registered callback
        // is told surfaceCreated by hand before the shutter is pressed.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        camera.findViewById(R.id.btnScan).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The 完成 button is pressed only if the shutter did not already finish the camera screen.
        if (!camera.isFinishing()) {
            camera.findViewById(R.id.finish).performClick();
        }
        Intent result = shadowOf(camera).getResultIntent();
        // The saved photo paths come back in the picture_list extra; a missing result intent is
        // handled as an empty list.
        ArrayList<String> paths = result == null ? null : result.getStringArrayListExtra("picture_list");
        if (paths == null || paths.isEmpty()) {
            throw new AssertionError("the camera took no photo");
        }
        for (String path : paths) {
            // Opens each file in append mode, so the four bytes are added after whatever the
            // camera saved instead of replacing it.
            try (FileOutputStream out = new FileOutputStream(path, true)) {
                out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
        // Delivers RESULT_OK with the camera's own result intent, whatever result code the camera
        // set.
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The confirm button of the open CustomDialog, tapped; returns the dialog's message. */
    public static String confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Requiring the confirm button rejects any other kind of dialog that happens to be the
        // latest one.
        if (dialog == null || !dialog.isShowing() || dialog.findViewById(R.id.dialog_custom_layout_confirm_btn) == null) {
            throw new AssertionError("no dialog is open; last toast: " + toast());
        }
        // Reads the message before the tap, since the tap may dismiss the dialog.
        String message = String.valueOf(((TextView) dialog.findViewById(R.id.dialog_custom_layout_message_tv)).getText());
        dialog.findViewById(R.id.dialog_custom_layout_confirm_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    /**
     * Returns the text of the latest toast. When no toast has been shown, String.valueOf turns the
     * null into the text "null", so callers can build failure messages without a null check.
     */
    public static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** Lays the list out and taps the first row that shows this text. */
    public static void rowWithText(RecyclerView list, String text) {
        // Taps at most one row: the first position in adapter order whose view holds the exact
        // text, with later duplicates ignored.
        layout(list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Positions that still have no bound holder after the layout are skipped rather than
            // failing.
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && shows(holder.itemView, text)) {
                holder.itemView.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row shows " + text + " among " + list.getAdapter().getItemCount());
    }

    /** Lays the list out and returns the row view at this position. */
    public static View row(RecyclerView list, int position) {
        layout(list);
        // Returns null for a position outside the adapter, or one below the laid-out height, and
        // that becomes the assertion.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            throw new AssertionError("the list shows no row " + position + " of " + list.getAdapter().getItemCount());
        }
        return holder.itemView;
    }

    private static void rowAt(RecyclerView list, int position) {
        row(list, position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Measures and lays the list out at 1080 by 20000 pixels exactly, so RecyclerView binds every
     * row that fits in that height instead of only a phone screen's worth. Rows beyond 20000
     * pixels would stay unbound.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
    }

    /**
     * Searches the view tree depth first for a TextView, EditText included, whose whole text
     * equals the given text. Partial matches do not count.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}

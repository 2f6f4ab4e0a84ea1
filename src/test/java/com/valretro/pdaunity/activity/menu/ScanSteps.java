/*
 * Static helpers for screens reached from the menu: openQuery starts a fixed 常用 entry by title,
 * clickRow forces a layout so a row can be tapped, confirm answers the newest showing custom
 * dialog, and startedForResult reads a started-for-result request. Each tap is followed by idling
 * the main looper, so work the tap posted has run before the test goes on. customDialog is shared
 * by confirm and dialogShown and looks only at dialogs that carry the custom message view.
 */
package com.valretro.pdaunity.activity.menu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * What the scan-management tests do on screens: open a fixed query of the 常用 tab by its title (as
 * MenuRoutes opens a server menu entry), tap a list row, answer the app's confirm dialog, read the toast.
 */
public final class ScanSteps {

    /**
     * Only static helpers; no instances.
     */
    private ScanSteps() {
    }

    /** A tap on a fixed entry of the 常用 tab: MenuBaseFragment.startIntent with its title. */
    public static void openQuery(MenuFragmentActivity menu, String title) {
        // As in MenuRoutes, the first MenuBaseFragment found handles the title.
        for (Fragment fragment : menu.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MenuBaseFragment) {
                ((MenuBaseFragment) fragment).startIntent(title);
                return;
            }
        }
        throw new AssertionError("the menu shows no fragment");
    }

    /** Lays the list out as a frame would and taps the row at that position. */
    public static void clickRow(RecyclerView list, int position) {
        // RecyclerView binds rows only during layout, and a list that was never drawn has none; a
        // measure and layout at 1080 by 4000 pixels makes the rows that fit exist, so
        // findViewHolderForAdapterPosition can return them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            throw new AssertionError("the list shows no row " + position + " of " + list.getAdapter().getItemCount());
        }
        holder.itemView.performClick();
        // Work the click posted runs before the caller reads the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The CustomDialog open last (other screens of the test may show their own dialogs), or null. */
    private static Dialog customDialog() {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Goes from newest to oldest, so the latest showing custom dialog wins over older ones
        // still open.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            if (dialog.isShowing() && dialog.findViewById(R.id.dialog_custom_layout_message_tv) != null) {
                return dialog;
            }
        }
        return null;
    }

    /** The open CustomDialog's message; its confirm button is tapped. */
    public static String confirm() {
        Dialog dialog = customDialog();
        if (dialog == null) {
            // The last toast goes into the failure, since a screen may have answered with a toast
            // instead of a dialog.
            throw new AssertionError("no dialog is open; last toast: " + toast());
        }
        // The message is read before the click, because confirming may dismiss the dialog.
        String message = String.valueOf(((TextView) dialog.findViewById(R.id.dialog_custom_layout_message_tv)).getText());
        dialog.findViewById(R.id.dialog_custom_layout_confirm_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    /**
     * The request of the screen to start that activity for a result, or null (Robolectric keeps one list
     * of such requests for all activities; the others are skipped).
     */
    public static ShadowActivity.IntentForResult startedForResult(Activity screen, Class<? extends Activity> target) {
        ShadowActivity.IntentForResult next;
        // Each call removes a request from Robolectric's list, so any request skipped here is gone
        // for later calls too.
        while ((next = shadowOf(screen).getNextStartedActivityForResult()) != null) {
            if (target.getName().equals(next.intent.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    public static boolean dialogShown() {
        return customDialog() != null;
    }

    public static String toast() {
        // String.valueOf gives "null" when no toast was shown, so comparing it does not throw.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Drives the app's screens under Robolectric the way a user would, for the stowage tests. `open`
 * logs in and routes a menu uri. `next` starts whatever the current screen asked for and keeps its
 * controller in `screens`. The other helpers press dialogs, rows, popups and pickers. Shared data
 * lives in `BackendServer.state()`: `plan` reads it, and tests change it before a screen queries
 * it. Calls must follow the screens' own order, since `next` only finds an intent that the
 * previous screen has just started.
 */
package com.valretro.pdaunity.activity.stowage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.valretro.pdaunity.AppTestBase;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.menu.MenuFragmentActivity;
import com.valretro.pdaunity.activity.menu.MenuRoutes;
import com.valretro.pdaunity.activity.menu.ScanSteps;
import com.valretro.pdaunity.activity.personnel.OperatingPersonnelActivity;
import com.valretro.pdaunity.activity.stowage.task.RealUnloadTaskActivity;
import com.valretro.pdaunity.activity.stowage.unload.RealUnloadScanDispatchBatchActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.BackendServer;

/** The steps that the stowage and offline job tests share: screens started in turn, plans, lists, dialogs, pickers. */
public abstract class StowageTestBase extends AppTestBase {

    /** The controllers of the screens that {@link #next} started, for the tests to pause and resume them. */
    protected final Map<Activity, ActivityController<?>> screens = new HashMap<>();

    /** Logs in as the seeded user and starts the menu entry with this uri. */
    protected <T extends Activity> T open(String uri, Class<T> screen) {
        // The menu that `login` returns is the screen that `MenuRoutes.open` starts the route
        // from, so `next` reads the started intent from it.
        MenuFragmentActivity menu = login(USER, PASSWORD);
        MenuRoutes.open(menu, uri);
        return next(menu, screen);
    }

    /** Starts what {@code from} asked for and pauses {@code from}, so that only the new screen gets scans. */
    protected <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A refused step usually shows a toast instead of starting a screen, so the failure
        // message carries the latest toast from `ScanSteps`.
        assertNotNull("nothing started from " + from.getClass().getSimpleName() + ", toast " + ScanSteps.toast(), intent);
        // The intent only names its component, so the expected screen is checked by class name.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<?> previous = screens.get(from);
        // A screen that `next` did not build, such as the menu from `login`, has no controller
        // here and is not paused. A screen that is already finishing is left alone.
        if (previous != null && !from.isFinishing()) {
            previous.pause();
        }
        // `setup` takes the new screen through create, start and resume, so its views exist and it
        // can take scans when this returns.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        // Keyed by the activity instance, so that a later `next` from this screen finds the
        // controller to pause.
        screens.put(controller.get(), controller);
        return controller.get();
    }

    /** A seeded arriving plan of one waybill, already unloading, found by its car's plate and opened on its scan screen. */
    protected RealUnloadScanDispatchBatchActivity openUnloading(String dispatchNo) {
        JsonObject plan = plan(dispatchNo);
        // The status is written into the shared server object before the task screen searches, so
        // the search already sees it.
        plan.addProperty("taskStatus", "55");
        RealUnloadTaskActivity task = open("/pda/unloadScan", RealUnloadTaskActivity.class);
        ((EditText) task.findViewById(R.id.activity_real_unload_layout_no_et)).setText(plan.get("licensePlate").getAsString());
        task.findViewById(R.id.top_right_tv).performClick();
        // Exactly one matching row and an idle screen are both needed before the row can be
        // selected.
        waitFor("the plan", () -> rows(task, R.id.activity_real_unload_layout_recycler_view) == 1 && ready(task));
        clickRow(task.findViewById(R.id.activity_real_unload_layout_recycler_view), 0);
        task.findViewById(R.id.activity_real_unload_layout_execute_btn).performClick();
        // Execute shows the seal-collate dialog, so the latest dialog is that one, and confirming
        // it starts the scan screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_seal_collate_layout_bottom_confirm_btn).performClick();
        RealUnloadScanDispatchBatchActivity unload = next(task, RealUnloadScanDispatchBatchActivity.class);
        waitFor("the carried waybill", () -> rows(unload, R.id.activity_real_unload_scan_waybill_recycler_view) == 1 && ready(unload));
        return unload;
    }

    protected static void waitForToast(String text) {
        // Only the latest toast counts. An earlier toast with this text that a later one replaced
        // does not end the wait.
        waitFor("the message " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static JsonObject plan(String dispatchNo) {
        // Returns the plan record held in the server state, so property changes on it are what the
        // screens later load.
        return BackendServer.state().find("dispatchPlans", "dispatchNo", dispatchNo);
    }

    protected static String text(Activity a, int id) {
        // Also works for `EditText` and buttons, which are `TextView` subclasses.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static int rows(Activity a, int id) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) a.findViewById(id)).getAdapter();
        // A list with no adapter yet counts as zero rows, so wait conditions can poll before the
        // screen fills it.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** Waits for the custom dialog with this message and presses its confirm button. */
    protected static void confirm(String message) {
        // The latest dialog may be a different kind, or one already closed, so the check needs it
        // showing, with the message view present and the message equal.
        waitFor("the dialog " + message, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.dialog_custom_layout_message_tv) != null
                    && message.equals(((TextView) d.findViewById(R.id.dialog_custom_layout_message_tv)).getText().toString());
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_layout_confirm_btn).performClick();
    }

    /** The text of a view in a row of the list. */
    protected static String rowText(RecyclerView list, int position, int id) {
        // A list that has never been laid out has no view holders, so it is measured to 480 by
        // 1600 and laid out first. A row past what fits in that height has no holder, and the cast
        // line then throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    protected static void clickRow(RecyclerView list, int position) {
        // Layout is done only when the row is not bound yet, so an already laid-out list keeps its
        // scroll state.
        if (list.findViewHolderForAdapterPosition(position) == null) {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 1600);
        }
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        holder.itemView.performClick();
    }

    /** Opens the platform list of the screen, checks the platforms it offers and picks the first. */
    protected static void choosePlatform(Activity a, int platformTv, String... offered) {
        // Tapping the platform view opens the popup whose list is read below.
        a.findViewById(platformTv).performClick();
        RecyclerView list = popupList(a, "mPlatformPopupWindow");
        // The first row is clicked before the rows are read; `rowText` lays the list out again for
        // each row it reads.
        clickRow(list, 0);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            shown.add(rowText(list, i, R.id.popup_window_layout_list_view_title));
        }
        // Order matters: the offered platforms must match the rows top to bottom.
        assertEquals(Arrays.asList(offered), shown);
        // After the pick, the platform view shows the first offered platform.
        assertEquals(offered[0], text(a, platformTv));
    }

    /** The list of a screen's popup window (platforms, more menu). */
    protected static RecyclerView popupList(Activity a, String popupField) {
        try {
            // `getDeclaredField` looks only at the screen's own class, not its superclasses. A
            // wrong name becomes an `AssertionError`.
            Field field = a.getClass().getDeclaredField(popupField);
            field.setAccessible(true);
            return ((PopupWindow) field.get(a)).getContentView().findViewById(R.id.popup_window_layout_list_view);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Adds the seeded stevedore through the personnel picker. */
    protected static void addLoader(Activity a, int addButton) {
        a.findViewById(addButton).performClick();
        // The picker is built straight from the request instead of through `next`, so it is not
        // kept in `screens` and `a` is not paused.
        Intent request = shadowOf(a).getNextStartedActivity();
        OperatingPersonnelActivity picker = Robolectric.buildActivity(OperatingPersonnelActivity.class, request).setup().get();
        clickRow(picker.findViewById(R.id.activity_operating_personnel_list_view), 0);
        // Picking a row must finish the picker, otherwise it has set no result to pass back.
        assertTrue(picker.isFinishing());
        // Hands the picker's result code and intent back to `a` as the answer to its own request.
        shadowOf(a).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Taps the add cell of a photo strip and returns what the camera screen returns: one saved picture. */
    protected static void takePhoto(Activity a, int photoRecycler) throws IOException {
        RecyclerView strip = a.findViewById(photoRecycler);
        // The add cell is the last item of the strip, after any pictures already taken.
        clickRow(strip, strip.getAdapter().getItemCount() - 1);
        Intent camera = shadowOf(a).getNextStartedActivity();
        assertNotNull("the camera did not start", camera);
        // The picture is written into the folder that the screen named in its camera request.
        File folder = new File(camera.getStringExtra("folderPath"));
        folder.mkdirs();
        // A `nanoTime` name keeps pictures from repeated calls in the same folder apart.
        File picture = new File(folder, System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A few bytes are written so that the file exists and is not empty.
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picture.getPath());
        // The result is a copy of the camera request with the saved path added under the key the
        // screen reads.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent(camera).putStringArrayListExtra("picture_list", paths));
    }
}

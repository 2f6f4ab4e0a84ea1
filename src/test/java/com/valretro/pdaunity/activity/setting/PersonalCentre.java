/*
 * Shared steps for the settings tests: switch the menu's pager to the personal-centre page, tap
 * its entries and list rows by id or title, and find the dialog that is showing. Every tap idles
 * the main looper afterwards, so work the app posts has run before the caller asserts.
 */
package com.valretro.pdaunity.activity.setting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.menu.MenuFragmentActivity;
import com.valretro.pdaunity.model.setting.SettingItemModel;

import org.robolectric.shadows.ShadowDialog;

/** What a user does on the menu's 个人中心 tab and in the lists and dialogs of the settings screens. */
public final class PersonalCentre {

    /**
     * Holds only static helpers.
     */
    private PersonalCentre() {
    }

    /** Shows the 个人中心 tab and taps one of its entries (R.id.activity_personal_center_list_...). */
    public static void tap(MenuFragmentActivity menu, int entryId) {
        ((ViewPager) menu.findViewById(R.id.activity_menu_view_pager)).setCurrentItem(2);
        // Idling after the page change lets the page's views exist before the entry is looked up
        // and clicked.
        shadowOf(Looper.getMainLooper()).idle();
        // The entry id must belong to the page at pager index 2.
        menu.findViewById(entryId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row of a list, as its item click does. */
    public static void tapRow(ListView list, int position) {
        // A fresh row view is built through the adapter, and the position is passed as the row id
        // as well.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the settings entry with this title. */
    public static void tapSetting(SettingActivity setting, String title) {
        ListView list = setting.findViewById(R.id.activity_setting_list_view);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are matched by title, so entries that appear only in some modes (such as the
            // image-upload entry) can be tapped wherever they are in the list.
            if (title.equals(((SettingItemModel) adapter.getItem(i)).getTitle())) {
                tapRow(list, i);
                return;
            }
        }
        throw new AssertionError("the settings list has no entry " + title);
    }

    /** The dialog on top, if it is showing. */
    public static Dialog showingDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null both when no dialog was created and when the latest one has been dismissed,
        // so callers can assert that nothing is open.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }
}

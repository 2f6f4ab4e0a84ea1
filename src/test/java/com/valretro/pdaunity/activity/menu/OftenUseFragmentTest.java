/*
 * Checks the favourites grid on the menu's 常用 tab: three seeded favourites, adding through the
 * picker dialog up to the limit of eight, and removing one by long press. Each change is checked
 * both in the grid, through the shown helper, and in the employee's favouriteMenuIds on the
 * backend.
 */
package com.valretro.pdaunity.activity.menu;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.AppTestBase;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.menu.adapter.OftenUserMenuFavoritesAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/**
 * The grid is the recycler in the first section of the 常用 content.
 */
public class OftenUseFragmentTest extends AppTestBase {

    @Test
    public void favouritesAreAddedFromThePickerUpToEightAndRemovedByLongPress() {
        MenuFragmentActivity menu = login(USER, PASSWORD);
        RecyclerView favourites = ((ViewGroup) menu.findViewById(R.id.activity_often_use_content)).getChildAt(0)
                .findViewById(R.id.item_category_recycler);
        // The backend seeds three favourites for this user, and the grid fills after the menu
        // loads.
        waitFor("the seeded favourites", () -> shown(favourites) == 3);

        // the add tile after the favourites opens the picker
        tile(favourites, 3).findViewById(R.id.item_category_recycler_item_add_iv).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = picker.findViewById(R.id.dialog_menu_favourite_list_view);
        int added = 0;
        // Rows already checked are the current favourites, so they are skipped; i keeps rising
        // until six unchecked rows have been selected.
        for (int i = 0; added < 6; i++) {
            View select = list.getAdapter().getView(i, null, list).findViewById(R.id.dialog_menu_favourite_item_select_btn);
            if (!((Checkable) select).isChecked()) {
                select.performClick();
                added++;
            }
        }
        // 3 + 6 = 9: refused, the picker stays
        picker.findViewById(R.id.dialog_menu_favourite_confirm_tv).performClick();
        assertEquals("设置常用菜单最多不能超过8个", ShadowToast.getTextOfLatestToast());
        // one less: 8 go to the server
        list.getAdapter().getView(0, null, list).findViewById(R.id.dialog_menu_favourite_item_select_btn).performClick();
        picker.findViewById(R.id.dialog_menu_favourite_confirm_tv).performClick();
        waitFor("eight favourites", () -> favouritesOnServer() == 8 && shown(favourites) == 8);

        // a long press asks, and the answer removes it on the server
        tile(favourites, 0).performLongClick();
        // Confirming the question removes the favourite on the server, and the grid then drops its
        // tile.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_layout_confirm_btn).performClick();
        waitFor("seven favourites", () -> favouritesOnServer() == 7 && shown(favourites) == 7);
    }

    private static View tile(RecyclerView grid, int position) {
        // Only holders that have been laid out are found; a null holder throws here.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Favourites on screen: the grid's tiles less the add tile. */
    private static int shown(RecyclerView grid) {
        int count = grid.getAdapter().getItemCount();
        // A null last item is the add tile: three favourites give 4 items and 3 shown; at eight
        // the grid shows no add tile, so all 8 items count.
        return ((OftenUserMenuFavoritesAdapter) grid.getAdapter()).getItem(count - 1) == null ? count - 1 : count;
    }

    private static int favouritesOnServer() {
        // The favourites are read from the employee record found by the user's mobile.
        return BackendServer.state().find("employees", "mobile", USER).getAsJsonArray("favouriteMenuIds").size();
    }
}

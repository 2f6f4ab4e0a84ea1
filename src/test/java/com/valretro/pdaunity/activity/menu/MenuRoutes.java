/*
 * Finds a menu entry by its URI in the categories the server sent (kept in
 * BusinessArrayList.categoryMenuList) and hands it to the first MenuBaseFragment the menu shows,
 * so a test reaches a screen through the same route as a tap. Either lookup failing ends the test
 * with an AssertionError naming what was missing.
 */
package com.valretro.pdaunity.activity.menu;

import androidx.fragment.app.Fragment;

import com.valretro.pdaunity.model.menu.MenuCategorySSO;
import com.valretro.pdaunity.model.menu.PlatformMenuSSO;
import com.valretro.pdaunity.utils.common.BusinessArrayList;

/** Opens a menu entry the way a tap on it does: MenuBaseFragment.startIntent with the server's entry. */
public final class MenuRoutes {

    /**
     * Only static helpers; no instances.
     */
    private MenuRoutes() {
    }

    public static void open(MenuFragmentActivity menu, String uri) {
        PlatformMenuSSO entry = null;
        for (MenuCategorySSO category : BusinessArrayList.categoryMenuList) {
            // Categories without children are skipped rather than iterated.
            if (category.getChilePlatformMenuList() != null) {
                for (PlatformMenuSSO item : category.getChilePlatformMenuList()) {
                    if (uri.equals(item.getUri())) {
                        // There is no break, so if several entries share the URI, the last one
                        // found is used.
                        entry = item;
                    }
                }
            }
        }
        if (entry == null) {
            throw new AssertionError("the server's menu has no entry " + uri);
        }
        // The first MenuBaseFragment among the manager's fragments gets the entry, whichever tab
        // it belongs to.
        for (Fragment fragment : menu.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MenuBaseFragment) {
                ((MenuBaseFragment) fragment).startIntent(entry);
                return;
            }
        }
        throw new AssertionError("the menu shows no fragment");
    }
}

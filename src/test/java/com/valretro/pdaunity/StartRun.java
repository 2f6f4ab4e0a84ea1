/*
 * Runs the app from launch through login to the menu, then prints the device, org and user that
 * login stored and each menu category with its entries and uris. It asserts nothing beyond what
 * login itself waits for.
 */
package com.valretro.pdaunity;

import com.valretro.pdaunity.activity.menu.MenuFragmentActivity;
import com.valretro.pdaunity.model.menu.MenuCategorySSO;
import com.valretro.pdaunity.model.menu.PlatformMenuSSO;
import com.valretro.pdaunity.utils.common.BusinessArrayList;
import com.valretro.pdaunity.utils.tools.SharedPreUtils;

import org.junit.Test;

/**
 * The start run of README.md (not part of `mvn test`): the backend stand-in and the app under
 * Robolectric, MainActivity -> LoginActivity as the seeded user -> the menu, printed.
 */
public class StartRun extends AppTestBase {

    @Test
    public void start() {
        MenuFragmentActivity menu = login(USER, PASSWORD);
        // Each value is read from the app's preferences under the key login stored it with, with
        // an empty string as the default.
        System.out.println("device " + SharedPreUtils.getString(menu, "manufacturer", "")
                + ", org " + SharedPreUtils.getString(menu, "orgName", "")
                + ", user " + SharedPreUtils.getString(menu, "employee_name", ""));
        // The list login waited to become non-empty; each category prints with its entries
        // indented under it.
        for (MenuCategorySSO category : BusinessArrayList.categoryMenuList) {
            System.out.println(category.getCategoryName());
            // Each entry prints with its uri, the value that openJob and MenuRoutes.open take to
            // reach that screen.
            for (PlatformMenuSSO entry : category.getChilePlatformMenuList()) {
                System.out.println("  " + entry.getMenuName() + "  (" + entry.getUri() + ")");
            }
        }
    }
}

/*
 * Logs in, opens the third tab and checks that the personal centre shows the site's name, the
 * user's name and account, the version text and the device serial from TestPdaApplication.
 */
package com.valretro.pdaunity.activity.menu.fragment;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import com.valretro.pdaunity.AppTestBase;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.TestPdaApplication;
import com.valretro.pdaunity.activity.menu.MenuFragmentActivity;

import org.junit.Test;

/**
 * All values come from the backend's seed data for USER and from the test application.
 */
public class PersonalCenterFragmentTest extends AppTestBase {

    @Test
    public void showsWhoIsLoggedInWhereOnWhichDevice() {
        MenuFragmentActivity menu = login(USER, PASSWORD);
        ((ViewGroup) menu.findViewById(R.id.activity_menu_tab)).getChildAt(2).performClick();
        // Its views exist only once the fragment is added, so the serial's view appearing marks it
        // ready.
        waitFor("the personal centre", () -> menu.findViewById(R.id.activity_personal_center_sn_tv) != null);
        assertEquals("上海青浦分拨中心", text(menu, R.id.activity_personal_center_org_name_tv));
        assertEquals("张伟", text(menu, R.id.activity_personal_center_user_name_tv));
        assertEquals(USER, text(menu, R.id.activity_personal_center_account_number_tv));
        assertEquals("版本信息(TEST_1.10.1)", text(menu, R.id.activity_personal_center_version_tv));
        assertEquals(TestPdaApplication.DEVICE_SN, text(menu, R.id.activity_personal_center_sn_tv));
    }

    private static String text(MenuFragmentActivity menu, int id) {
        return ((TextView) menu.findViewById(id)).getText().toString();
    }
}

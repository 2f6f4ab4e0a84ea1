package com.valretro.pdaunity.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.valretro.pdaunity.AppTestBase;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.menu.MenuFragmentActivity;
import com.valretro.pdaunity.db.dbhelper.PdaSiteDB;

import org.junit.Test;

public class LoginActivityTest extends AppTestBase {

    @Test
    public void accountLoginReachesTheMenu() {
        MenuFragmentActivity menu = login(USER, PASSWORD);
        assertTrue(menu != null);
    }
}

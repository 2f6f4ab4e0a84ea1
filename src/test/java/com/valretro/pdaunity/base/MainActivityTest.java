/*
 * Checks that the launcher entry point hands straight over to login: MainActivity, started with a
 * MAIN/LAUNCHER intent, starts LoginActivity and finishes itself.
 */
package com.valretro.pdaunity.base;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.valretro.pdaunity.AppTestBase;
import com.valretro.pdaunity.activity.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestBase {

    @Test
    public void launcherOpensLogin() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, MainActivity.class.getName());
        // setup runs the full create, start and resume sequence before the wait begins.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        waitFor("login to be started", () -> shadowOf(main).peekNextStartedActivity() != null);
        LoginActivity login = startNext(main, LoginActivity.class);
        assertTrue(main.isFinishing());
        assertTrue(login != null);
    }
}

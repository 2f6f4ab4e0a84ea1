/*
 * Checks what logging in starts beside the menu: BackgroundService, which must go to the
 * foreground, and the log clean-up that runs when the date changes. The test builds the service
 * from the recorded start intent. It then creates two dated log folders and broadcasts
 * ACTION_DATE_CHANGED.
 */
package com.valretro.pdaunity.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.valretro.pdaunity.AppTestBase;
import com.valretro.pdaunity.activity.menu.MenuFragmentActivity;
import com.valretro.pdaunity.utils.common.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.time.LocalDate;

/** What the menu starts beside itself: the foreground service and the date-change clean-up. */
public class BackgroundServiceTest extends AppTestBase {

    @Test
    public void menuStartsTheServiceAndCleansUpOnANewDay() {
        MenuFragmentActivity menu = login(USER, PASSWORD);
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(BackgroundService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run started services by itself, so the service is built from the
        // recorded intent and given one start command (flags 0, start id 1).
        BackgroundService service = Robolectric.buildService(BackgroundService.class, started).create().startCommand(0, 1).get();
        // started in the foreground, as startForegroundService requires
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        // logs of eleven days ago go on a new day, yesterday's stay
        String logs = FileUtils.getLogFilePath(app);
        // Folder names use LocalDate's ISO yyyy-MM-dd form. The folder from 11 days back must be
        // removed and the one from 1 day back kept.
        File old = new File(logs, LocalDate.now().minusDays(11).toString());
        File recent = new File(logs, LocalDate.now().minusDays(1).toString());
        assertTrue(old.mkdirs() && recent.mkdirs());
        menu.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        waitFor("the clean-up", () -> !old.exists());
        assertTrue(recent.exists());
    }
}

/*
 * Creates a dated log folder under the app's log path and opens the operating-record screen.
 * Tapping the top-right action with nothing chosen only warns. With the folder's row chosen, the
 * folder is zipped and uploaded. Afterwards the row and the local zip are gone, and the server
 * holds one operatingLogs entry whose stored file unzips back to the original text.
 */
package com.valretro.pdaunity.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valretro.pdaunity.AppTestBase;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.TestPdaApplication;
import com.valretro.pdaunity.activity.menu.MenuFragmentActivity;
import com.valretro.pdaunity.model.setting.OperatingRecordItemModel;
import com.valretro.pdaunity.utils.common.FileUtils;
import com.valretro.pdaunity.utils.tools.SharedPreUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import server.BackendServer;

/** 操作日志 on the 个人中心 tab: the dated log folders, one zipped and uploaded. */
public class OperatingRecordActivityTest extends AppTestBase {

    @Test
    public void chosenLogFolderIsZippedAndUploaded() throws Exception {
        MenuFragmentActivity menu = login(USER, PASSWORD);
        // LocalDate.toString gives yyyy-MM-dd, and that string is used both as the folder name and
        // as the list title that row() looks for.
        String day = LocalDate.now().minusDays(1).toString();
        File folder = new File(FileUtils.getLogFilePath(app), day);
        // mkdirs returns false when the folder already exists, so a leftover folder stops the test
        // here.
        assertTrue(folder.mkdirs());
        // One log file with known text, so its content can be compared after the server's copy is
        // unzipped.
        Files.write(new File(folder, "log-" + day + ".txt").toPath(), "扫描 100000000001 成功".getBytes(StandardCharsets.UTF_8));

        PersonalCentre.tap(menu, R.id.activity_personal_center_list_log_record);
        OperatingRecordActivity screen = startNext(menu, OperatingRecordActivity.class);
        ListView list = screen.findViewById(R.id.activity_operation_record_list_view);
        // nothing chosen yet
        screen.findViewById(R.id.top_right_tv).performClick();
        assertEquals("请选中要上传的文件", ShadowToast.getTextOfLatestToast());

        PersonalCentre.tapRow(list, row(list, day));
        screen.findViewById(R.id.top_right_tv).performClick();
        waitFor("the upload", () -> "日志上传成功".equals(ShadowToast.getTextOfLatestToast()));

        // -1 from row means the uploaded folder's row has left the list.
        assertEquals(-1, row(list, day));
        // The zip named after the folder is not left behind after the upload.
        assertFalse(new File(FileUtils.getLogFilePath(app), day + ".zip").exists());
        JsonArray logs = BackendServer.state().list("operatingLogs");
        assertEquals(1, logs.size());
        JsonObject log = logs.get(0).getAsJsonObject();
        assertEquals(day + ".zip", log.get("fileName").getAsString());
        assertEquals(TestPdaApplication.DEVICE_SN, log.get("pdaSn").getAsString());
        assertEquals("S001", log.get("orgCode").getAsString());
        assertEquals(SharedPreUtils.getString(app, "employee_no", null), log.get("operatorNo").getAsString());
        // storedAs names the file the server kept. Its bytes are unzipped into a map from entry
        // name to text.
        Map<String, String> zipped = unzip(BackendServer.state().file(log.get("storedAs").getAsString()));
        assertEquals("扫描 100000000001 成功", zipped.get("log-" + day + ".txt"));
    }

    /**
     * Returns the index of the first row whose model title matches, or -1 when none does.
     */
    private static int row(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((OperatingRecordItemModel) list.getAdapter().getItem(i)).getTitle())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Each entry is read to its end with readAllBytes and decoded as UTF-8. If two entries share a
     * name, the later one wins.
     */
    private static Map<String, String> unzip(byte[] zip) throws Exception {
        Map<String, String> entries = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                entries.put(entry.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        return entries;
    }
}

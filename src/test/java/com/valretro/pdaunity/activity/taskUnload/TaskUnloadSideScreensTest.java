package com.valretro.pdaunity.activity.taskUnload;

import static com.valretro.pdaunity.activity.camera.CameraSteps.takePhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.valretro.pdaunity.AppTestBase;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.camera.JpegCamera;
import com.valretro.pdaunity.activity.menu.ScanSteps;
import com.valretro.pdaunity.activity.taskPicture.TaskPictureActivity;
import com.valretro.pdaunity.db.dbhelper.PdaTaskTakeRemarkDB;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import server.BackendServer;

/** J1 卸车任务, the screens of 更多: 温度照片 and 问题件上报. */
@Config(shadows = JpegCamera.class)
public class TaskUnloadSideScreensTest extends AppTestBase {

    private static final String TASK = "DP202612140101";

    @Test
    public void photosWithARemarkAreUploadedAndShownAgain() throws Exception {
        TaskUnloadScanActivity screen = openScanScreen();
        TaskPictureActivity pictures = more(screen, 2, TaskPictureActivity.class);
        pictures.findViewById(R.id.activity_task_picture_other_btn).performClick();
        takePhoto(pictures, pictures.findViewById(R.id.activity_task_picture_other_photo_recycler));
        pictures.findViewById(R.id.activity_task_picture_submit_btn).performClick();
        assertEquals("其他类中，请填写备注信息", ScanSteps.toast());

        ((EditText) pictures.findViewById(R.id.activity_task_picture_remark_et)).setText("车厢温度-18℃");
        pictures.findViewById(R.id.activity_task_picture_submit_btn).performClick();
        assertEquals("确认数据提交", ScanSteps.confirm());
        waitFor("the upload", pictures::isFinishing);
        assertEquals("数据上传成功", ScanSteps.toast());
        JsonObject row = BackendServer.state().list("taskPictures").get(0).getAsJsonObject();
        assertEquals("[\"" + TASK + "\"]", row.get("dispatchNoList").toString());
        assertEquals("车厢温度-18℃", row.get("remark").getAsString());
        assertNotNull(BackendServer.state().file(row.getAsJsonArray("fileNameList").get(0).getAsString()));
        assertEquals("车厢温度-18℃", PdaTaskTakeRemarkDB.queryRemarkList(10).get(0).getName());

        // opened again: the stand-in's record is listed, the remark is offered as a label
        new Instrumentation().callActivityOnResume(screen);
        TaskPictureActivity again = more(screen, 2, TaskPictureActivity.class);
        RecyclerView history = again.findViewById(R.id.activity_task_picture_history_pic_recycler_view);
        waitFor("the photo history", () -> history.getAdapter().getItemCount() == 1);
        again.findViewById(R.id.activity_task_picture_other_btn).performClick();
        RecyclerView labels = again.findViewById(R.id.activity_task_picture_remark_history_recycler_view);
        assertEquals(1, labels.getAdapter().getItemCount());
    }

    /** Picks a row of the scan screen's 更多 menu (0 箱签管理, 1 解绑, 2 温度照片, 3 反交接, 4 问题件上报). */
    private static <T extends Activity> T more(TaskUnloadScanActivity screen, int row, Class<T> next) throws Exception {
        screen.findViewById(R.id.activity_task_unload_scan_more_btn).performClick();
        Field field = TaskUnloadScanActivity.class.getDeclaredField("mMoreItemPopupWindow");
        field.setAccessible(true);
        ScanSteps.clickRow(((PopupWindow) field.get(screen)).getContentView().findViewById(R.id.popup_window_layout_list_view), row);
        // the scan screen goes to the background and stops taking scans
        new Instrumentation().callActivityOnPause(screen);
        return startNext(screen, next);
    }

    private TaskUnloadScanActivity openScanScreen() {
        UnloadTaskActivity list = openJob("/pda/unloadTask", UnloadTaskActivity.class);
        RecyclerView rows = list.findViewById(R.id.activity_unload_task_recycler_view);
        waitFor("the task list", () -> rows.getAdapter().getItemCount() == 1);
        TaskUnloadJobTest.clickRow(rows, 0);
        UnloadPlatformActivity platform = startNext(list, UnloadPlatformActivity.class);
        scan("A01+balcony");
        waitFor("the scan screen", () -> shadowOf(platform).peekNextStartedActivity() != null);
        TaskUnloadScanActivity screen = startNext(platform, TaskUnloadScanActivity.class);
        TextView sent = screen.findViewById(R.id.activity_task_unload_scan_send_piece_unit_tv);
        waitFor("the task download", () -> sent.getText().toString().equals("1/3"));
        return screen;
    }
}

/*
 * Covers the unload scan screen's 更多 menu screens and the problem-shipment report of a cancelled
 * waybill. The class registers JpegCamera as a Robolectric shadow, which takePhoto relies on.
 * openScanScreen takes TASK through the platform check by reusing TaskUnloadJobTest.openTask.
 * more() taps a menu row reached by reflection, pauses the scan screen and starts the next screen.
 * Results are checked on screen, in BackendServer's state (taskPictures, problemReports, stored
 * files) and in PdaTaskTakeRemarkDB.
 */
package com.valretro.pdaunity.activity.taskUnload;

import static com.valretro.pdaunity.activity.camera.CameraSteps.takePhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.valretro.pdaunity.AppTestBase;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.camera.JpegCamera;
import com.valretro.pdaunity.activity.camera.ReviewPhotoActivity;
import com.valretro.pdaunity.activity.menu.ScanSteps;
import com.valretro.pdaunity.activity.taskPicture.TaskPictureActivity;
import com.valretro.pdaunity.db.dbhelper.PdaTaskTakeRemarkDB;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import server.BackendServer;

/** 卸车任务, the screens of 更多 (温度照片, 问题件上报) and the problem-shipment report of a cancelled waybill. */
@Config(shadows = JpegCamera.class)
public class TaskUnloadSideScreensTest extends AppTestBase {

    private static final String TASK = "DP202612140101";
    /**
     * This piece belongs to a waybill that was cancelled after loading, on the sorting-line task.
     */
    private static final String CANCELLED_PIECE = "10000000006200010001";

    @Test
    public void photosWithARemarkAreUploadedAndShownAgain() throws Exception {
        TaskUnloadScanActivity screen = openScanScreen();
        // Row 2 of the menu opens the photo screen.
        TaskPictureActivity pictures = more(screen, 2, TaskPictureActivity.class);
        // A photo in the "other" group needs a remark, so submitting without one is refused by
        // toast.
        pictures.findViewById(R.id.activity_task_picture_other_btn).performClick();
        takePhoto(pictures, pictures.findViewById(R.id.activity_task_picture_other_photo_recycler));
        pictures.findViewById(R.id.activity_task_picture_submit_btn).performClick();
        assertEquals("其他类中，请填写备注信息", ScanSteps.toast());

        ((EditText) pictures.findViewById(R.id.activity_task_picture_remark_et)).setText("车厢温度-18℃");
        pictures.findViewById(R.id.activity_task_picture_submit_btn).performClick();
        // With the remark set, submit asks for confirmation, then uploads and closes the screen.
        assertEquals("确认数据提交", ScanSteps.confirm());
        waitFor("the upload", pictures::isFinishing);
        assertEquals("数据上传成功", ScanSteps.toast());
        // The first record holds the task number, the remark, and a file name whose file is stored
        // in BackendServer.
        JsonObject row = BackendServer.state().list("taskPictures").get(0).getAsJsonObject();
        assertEquals("[\"" + TASK + "\"]", row.get("dispatchNoList").toString());
        assertEquals("车厢温度-18℃", row.get("remark").getAsString());
        assertNotNull(BackendServer.state().file(row.getAsJsonArray("fileNameList").get(0).getAsString()));
        // The remark is also saved on the device, and it is the first of the listed remarks.
        assertEquals("车厢温度-18℃", PdaTaskTakeRemarkDB.queryRemarkList(10).get(0).getName());

        // opened again: the stand-in's record is listed, the remark is offered as a label
        new Instrumentation().callActivityOnResume(screen);
        TaskPictureActivity again = more(screen, 2, TaskPictureActivity.class);
        RecyclerView history = again.findViewById(R.id.activity_task_picture_history_pic_recycler_view);
        // The history is loaded asynchronously and holds the one uploaded record.
        waitFor("the photo history", () -> history.getAdapter().getItemCount() == 1);
        again.findViewById(R.id.activity_task_picture_other_btn).performClick();
        RecyclerView labels = again.findViewById(R.id.activity_task_picture_remark_history_recycler_view);
        // The saved remark is offered once as a label under the "other" group.
        assertEquals(1, labels.getAdapter().getItemCount());

        // a photo of the record opens, at the current address of its stored file
        ScanSteps.clickRow(history, 0);
        RecyclerView photos = history.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.activity_task_picture_history_item_pic_recycler_view);
        ScanSteps.clickRow(photos, 0);
        ReviewPhotoActivity review = startNext(again, ReviewPhotoActivity.class);
        ViewPager pager = review.findViewById(R.id.pager);
        waitFor("the photo", () -> pager.getAdapter().getCount() == 1);
        assertFalse(review.isFinishing());
        // The counter reads "/1", one photo in all.
        assertEquals("/1", ((TextView) review.findViewById(R.id.count)).getText().toString());
        // the page shows the stored photo, loaded from the file storage and cropped to fill the page (on an
        // unanswered address the page keeps the 64x64 logo)
        ImageView page = (ImageView) pager.getChildAt(0);
        // The wait ends only when the page holds a bitmap that is exactly the page's size, which
        // shows the stored photo was loaded and cropped to fill the page.
        waitFor("the stored photo", () -> page.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth() == page.getWidth()
                && ((BitmapDrawable) page.getDrawable()).getBitmap().getHeight() == page.getHeight());
    }

    @Test
    public void cancelledWaybillIsReportedAsAProblemShipment() {
        TaskUnloadScanActivity screen = TaskUnloadJobTest.openSortingTask(openJob("/pda/unloadTask", UnloadTaskActivity.class));
        // a piece of a waybill cancelled after loading: the task no longer lists it, the waybill query says AL_CANCEL
        scan(CANCELLED_PIECE);
        // Scanning the cancelled piece starts the problem screen by itself, once the waybill query
        // has answered.
        waitFor("the problem-shipment screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
        new Instrumentation().callActivityOnPause(screen);
        TaskUnloadProblemShipmentActivity problem = startNext(screen, TaskUnloadProblemShipmentActivity.class);
        problem.findViewById(R.id.activity_problem_shipment_submit_btn).performClick();
        // A report without a photo is refused.
        assertEquals("图片不能为空", ScanSteps.toast());

        takePhoto(problem, problem.findViewById(R.id.activity_problem_shipment_photo_recycler));
        problem.findViewById(R.id.activity_problem_shipment_submit_btn).performClick();
        waitFor("the report", problem::isFinishing);
        assertEquals("问题件上报成功", ScanSteps.toast());
        // The report is filed under the waybill number, with the problem type, the notice site
        // S003 and the description that the screen fills in.
        JsonObject report = BackendServer.state().find("problemReports", "ewbNo", "100000000062");
        assertEquals("有货无单", report.get("problemTypeName").getAsString());
        assertEquals("S003", report.get("noticeSiteCodes").getAsString());
        assertEquals("运单已取消，已被上海青浦分拨中心拦截，请寄件网点联系货物所在机构处理", report.get("problemDesc").getAsString());
        // The one photo taken is uploaded with the report.
        assertEquals(1, report.getAsJsonArray("urlList").size());

        // reported once: the scan screen now refuses the waybill
        new Instrumentation().callActivityOnResume(screen);
        scan(CANCELLED_PIECE);
        // Once reported, the waybill is refused on the scan screen with its number in the toast.
        assertEquals("100000000062运单已删除，请确认运单信息", ScanSteps.toast());
    }

    /** Picks a row of the scan screen's 更多 menu (0 箱签管理, 1 解绑, 2 温度照片, 3 反交接, 4 问题件上报). */
    private static <T extends Activity> T more(TaskUnloadScanActivity screen, int row, Class<T> next) throws Exception {
        screen.findViewById(R.id.activity_task_unload_scan_more_btn).performClick();
        // The PopupWindow's list lives in its own window, so the private field is read by
        // reflection to reach it.
        Field field = TaskUnloadScanActivity.class.getDeclaredField("mMoreItemPopupWindow");
        field.setAccessible(true);
        ScanSteps.clickRow(((PopupWindow) field.get(screen)).getContentView().findViewById(R.id.popup_window_layout_list_view), row);
        // the scan screen goes to the background and stops taking scans
        new Instrumentation().callActivityOnPause(screen);
        return startNext(screen, next);
    }

    private TaskUnloadScanActivity openScanScreen() {
        UnloadTaskActivity list = openJob("/pda/unloadTask", UnloadTaskActivity.class);
        TaskUnloadJobTest.openTask(list, TASK);
        // TASK has no platform scanned, so the platform screen opens first.
        UnloadPlatformActivity platform = startNext(list, UnloadPlatformActivity.class);
        scan("A01+balcony");
        // The scan screen starts only after the platform check has answered.
        waitFor("the scan screen", () -> shadowOf(platform).peekNextStartedActivity() != null);
        TaskUnloadScanActivity screen = startNext(platform, TaskUnloadScanActivity.class);
        TextView sent = screen.findViewById(R.id.activity_task_unload_scan_send_piece_unit_tv);
        // The sent-pieces label reads "1/3" once the task has been downloaded.
        waitFor("the task download", () -> sent.getText().toString().equals("1/3"));
        return screen;
    }
}

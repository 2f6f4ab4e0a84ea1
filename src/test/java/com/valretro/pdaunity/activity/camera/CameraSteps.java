/*
 * Simulates a user taking a photo from a CameraUtils grid. The last cell opens TakePictureActivity
 * for result, and the surface callbacks are fired by hand. The shutter is pressed, 完成 is pressed
 * unless the camera has already finished, and the paths come back to the screen as its result. A
 * screen that takes photos this way needs JpegCamera as its camera shadow, otherwise the photo is
 * empty.
 */
package com.valretro.pdaunity.activity.camera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.menu.ScanSteps;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * Taking a photo as the user does: the add cell of a CameraUtils grid opens TakePictureActivity, the
 * surface comes up (Robolectric's camera shadow), the shutter is pressed, 完成 returns the paths to the screen.
 */
public final class CameraSteps {

    private CameraSteps() {
    }

    public static void takePhoto(Activity screen, RecyclerView grid) {
        // The add cell is always the last cell in the grid, after any photos already taken.
        ScanSteps.clickRow(grid, grid.getAdapter().getItemCount() - 1);
        ShadowActivity.IntentForResult asked = ScanSteps.startedForResult(screen, TakePictureActivity.class);
        // When the screen opens no camera, its toast gives the reason in the failure.
        if (asked == null) {
            throw new AssertionError("the add cell did not open the camera: " + ScanSteps.toast());
        }
        TakePictureActivity camera = Robolectric.buildActivity(TakePictureActivity.class, asked.intent).setup().get();
        SurfaceView surface = camera.findViewById(R.id.surfaceview);
        // There is no real surface, so each registered callback is told the surface exists, which
        // is where the preview starts.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        camera.findViewById(R.id.btnScan).performClick();
        // Runs the picture callback and any work it posts before checking whether the camera
        // finished.
        shadowOf(Looper.getMainLooper()).idle();
        // Pressed only if the shot did not already finish the screen.
        if (!camera.isFinishing()) {
            camera.findViewById(R.id.finish).performClick();
        }
        Intent result = shadowOf(camera).getResultIntent();
        // A missing or empty path list means no file reached the screen.
        if (result == null || result.getStringArrayListExtra("picture_list") == null
                || result.getStringArrayListExtra("picture_list").isEmpty()) {
            throw new AssertionError("the camera took no photo");
        }
        // Delivers the paths as the system would, so the grid adds the photo.
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Swaps Robolectric's empty picture for a real JPEG frame, so TakePictureActivity writes a
 * non-empty file.
 */
package com.valretro.pdaunity.activity.camera;

import android.graphics.Bitmap;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

/**
 * Robolectric's camera shadow, except that a picture comes out as a small JPEG frame (the plain shadow
 * delivers an empty array, which TakePictureActivity would store as an empty file). Tests that take
 * photos use it with @Config(shadows = JpegCamera.class).
 */
@Implements(Camera.class)
public class JpegCamera extends ShadowCamera {

    /**
     * Injected by Robolectric with the Camera this shadow stands behind, so callbacks get the real
     * instance.
     */
    @RealObject
    private Camera camera;

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        // Callbacks fire in the platform order, shutter before jpeg; the raw callback is never
        // called.
        if (shutter != null) {
            shutter.onShutter();
        }
        if (jpeg != null) {
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            // A blank 64x48 bitmap compressed at quality 90, enough to be a valid, non-empty JPEG.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, frame);
            jpeg.onPictureTaken(frame.toByteArray(), camera);
        }
    }
}

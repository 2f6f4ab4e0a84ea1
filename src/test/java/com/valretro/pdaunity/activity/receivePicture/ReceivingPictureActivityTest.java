/*
 * Tests the 揽收图片 screen with JpegCamera as the camera shadow. A waybill from another site and an
 * unknown one are refused, and then a waybill of this site is checked through the number field and
 * OK button. With a temperature typed, upload is refused until photos exist; one photo is then
 * taken in each of the three grids, and the record, temperature and stored files are verified. A
 * later scan of a sub-waybill of the same waybill brings up a dialog refusing a second upload.
 */
package com.valretro.pdaunity.activity.receivePicture;

import static com.valretro.pdaunity.activity.camera.CameraSteps.takePhoto;
import static com.valretro.pdaunity.activity.menu.ScanSteps.confirm;
import static com.valretro.pdaunity.activity.menu.ScanSteps.dialogShown;
import static com.valretro.pdaunity.activity.menu.ScanSteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valretro.pdaunity.AppTestBase;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.camera.JpegCamera;

import org.junit.Test;
import org.robolectric.annotation.Config;

import server.BackendServer;

/** 揽收图片: a waybill of this site checked, three photo groups taken and uploaded, the photos recorded. */
@Config(shadows = JpegCamera.class)
public class ReceivingPictureActivityTest extends AppTestBase {


    /**
     * The number field, which the screen also marks by setting its tag once a waybill is checked.
     */
    private static EditText bill(ReceivingPictureActivity screen) {
        return screen.findViewById(R.id.cargo_picture_bill_number_et);
    }

    @Test
    public void uploadsThePickupPhotosOfAWaybillOnce() {
        ReceivingPictureActivity screen = openJob("/pda/pdaReceivePicture", ReceivingPictureActivity.class);
        scan("100000000012");
        waitFor("another site's waybill refused", () -> "运单寄件网点:上海浦东网点,此站不是寄件网点，请在寄件网点操作揽收图片".equals(toast()));
        scan("100000000099");
        waitFor("the unknown waybill refused", () -> "未查询到此单信息".equals(toast()));
        bill(screen).setText("100000000011");
        screen.findViewById(R.id.activity_receiving_picture_ok_btn).performClick();
        // The tag, not the text, shows the check passed; String.valueOf makes a missing tag read
        // as "null" rather than throw.
        waitFor("the waybill checked", () -> "100000000011".equals(String.valueOf(bill(screen).getTag())));

        ((EditText) screen.findViewById(R.id.cargo_picture_temperature_et)).setText("-18.5");
        screen.findViewById(R.id.activity_receiving_picture_upload_btn).performClick();
        // With no photos yet, upload is refused at once, asking first for the whole-goods photo.
        assertEquals("请拍摄货物整体图片", toast());
        takePhoto(screen, screen.findViewById(R.id.activity_receiving_picture_cargo_photo_recycler));
        takePhoto(screen, screen.findViewById(R.id.activity_receiving_picture_temperature_photo_recycler));
        takePhoto(screen, screen.findViewById(R.id.activity_receiving_picture_in_box_photo_recycler));
        screen.findViewById(R.id.activity_receiving_picture_upload_btn).performClick();
        waitFor("the photos uploaded", () -> "揽收图片上传成功".equals(toast()));

        JsonObject record = BackendServer.state().find("receivePictures", "wayBillNo", "100000000011");
        assertEquals("-18.5", record.get("signTemperature").getAsString());
        // The three grids map to these three lists in the record, and each must hold one name that
        // resolves to a stored file.
        for (String group : new String[]{"outSideGoodUrlList", "collectTemperatureUrlList", "inSideGoodUrlList"}) {
            JsonArray names = record.getAsJsonArray(group);
            assertEquals(1, names.size());
            assertNotNull(BackendServer.state().file(names.get(0).getAsString()));
        }
        // The number field is cleared after a successful upload.
        assertEquals("", bill(screen).getText().toString());

        scan("10000000001100020001");
        waitFor("the second upload refused", () -> dialogShown());
        // confirm returns the dialog's message, which names the main waybill even though a
        // sub-waybill was scanned.
        assertEquals("100000000011 已上传揽收图片，不需重复上传", confirm());
    }
}

/*
 * Drives the sign screen through two paths. One is a normal sign with a sign code that is sent,
 * rejected when wrong and then verified. The other is an abnormal sign with a reason, a remark and
 * photos, followed by refusals of signed and unknown waybills. JpegCamera is installed as a shadow
 * so takePhoto yields pictures. Each submit is checked against the server's signRecords, and the
 * photo names stored there must resolve to uploaded files.
 */
package com.valretro.pdaunity.activity.sign;

import static com.valretro.pdaunity.activity.camera.CameraSteps.takePhoto;
import static com.valretro.pdaunity.activity.menu.ScanSteps.clickRow;
import static com.valretro.pdaunity.activity.menu.ScanSteps.confirm;
import static com.valretro.pdaunity.activity.menu.ScanSteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valretro.pdaunity.AppTestBase;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.camera.JpegCamera;

import org.junit.Test;
import org.robolectric.annotation.Config;

import server.BackendServer;

/** 签收扫描: the waybill looked up, the sign code sent and verified, photos uploaded, the sign recorded. */
@Config(shadows = JpegCamera.class)
public class SignScanActivityNewTest extends AppTestBase {


    /**
     * Reads any TextView on the screen by id as a plain string.
     */
    private static String text(SignScanActivityNew screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Puts one character of the code into each of the four boxes. The code must have at least four
     * characters, or substring throws.
     */
    private static void signCode(SignScanActivityNew screen, String code) {
        int[] boxes = {R.id.activity_sign_scan_layout_sign_code1_et, R.id.activity_sign_scan_layout_sign_code2_et,
                R.id.activity_sign_scan_layout_sign_code3_et, R.id.activity_sign_scan_layout_sign_code4_et};
        for (int i = 0; i < 4; i++) {
            ((EditText) screen.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
    }

    /**
     * Returns the first signRecords entry for this waybill number, or null.
     */
    private static JsonObject sign(String waybillNo) {
        return BackendServer.state().find("signRecords", "ewbNo", waybillNo);
    }

    @Test
    public void signsAWaybillWithItsSignCodeAndPhotos() {
        SignScanActivityNew screen = openJob("/pda/pdaSignScan", SignScanActivityNew.class);
        // Scanning the 20-digit sub-waybill fills the waybill field with the 12-digit number it
        // begins with, as checked two lines below.
        scan("10000000001200020001");
        waitFor("the waybill to sign", () -> "王芳".equals(text(screen, R.id.activity_sign_scan_layout_receiver_tv)));
        assertEquals("100000000012", text(screen, R.id.activity_sign_scan_layout_waybill_no_et));
        assertEquals("25.0", text(screen, R.id.activity_sign_scan_layout_payment_tv));
        // The sign-code boxes are shown for this waybill; for 100000000013 they are hidden.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.activity_sign_scan_layout_sign_code_layout).getVisibility());

        screen.findViewById(R.id.activity_sign_scan_layout_send_sign_code_tv).performClick();
        assertEquals("是否重新发送运单签收码", confirm());
        waitFor("the code sent", () -> "签收码发送成功,请注意查收".equals(toast()));
        // The code that was sent is read back from the server's signCodes record.
        String code = BackendServer.state().find("signCodes", "waybillNo", "100000000012").get("signCode").getAsString();
        // Keeps the first three digits and raises the fourth by one modulo 10, so a code ending in
        // 4 becomes …5 and one ending in 9 becomes …0. This relies on the fourth character being a
        // digit.
        String wrong = code.substring(0, 3) + (char) ('0' + (code.charAt(3) - '0' + 1) % 10);
        signCode(screen, wrong);
        waitFor("the wrong code refused", () -> "当前运单签收码错误或失效，请确认并重新输入".equals(toast()));
        ((EditText) screen.findViewById(R.id.activity_sign_scan_layout_sign_code4_et)).setText(code.substring(3));
        waitFor("the code verified", () -> "签收码校验成功".equals(toast()));

        screen.findViewById(R.id.activity_sign_scan_layout_normal_btn).performClick();
        ((EditText) screen.findViewById(R.id.activity_sign_scan_layout_signer_et)).setText("王芳");
        screen.findViewById(R.id.activity_sign_scan_layout_submit_btn).performClick();
        // Submitting without photos is refused at once, so the toast is read without waiting.
        assertEquals("请上传签收照片", toast());
        // One photo goes into each of the two picture lists; submit needs both.
        takePhoto(screen, screen.findViewById(R.id.activity_sign_personnel_picture_sign_photo_recycler));
        takePhoto(screen, screen.findViewById(R.id.activity_sign_personnel_picture_temperature_photo_recycler));
        screen.findViewById(R.id.activity_sign_scan_layout_submit_btn).performClick();
        waitFor("the sign uploaded", () -> "数据上传成功".equals(toast()));

        JsonObject sign = sign("100000000012");
        // A normal sign is stored as signType 0; the abnormal one below is stored as 1.
        assertEquals(0, sign.get("signType").getAsInt());
        assertEquals("王芳", sign.get("signerName").getAsString());
        assertNotNull(BackendServer.state().file(sign.getAsJsonArray("signPictures").get(0).getAsString()));
        assertNotNull(BackendServer.state().file(sign.getAsJsonArray("signTemperatures").get(0).getAsString()));
        // After a successful upload the screen clears the receiver, ready for the next waybill.
        assertEquals("", text(screen, R.id.activity_sign_scan_layout_receiver_tv));
    }

    @Test
    public void signsAbnormallyWithAReasonAndRefusesSignedAndUnknownWaybills() {
        SignScanActivityNew screen = openJob("/pda/pdaSignScan", SignScanActivityNew.class);
        scan("100000000099");
        waitFor("the unknown waybill refused", () -> "运单100000000099不存在".equals(toast()));
        ((EditText) screen.findViewById(R.id.activity_sign_scan_layout_waybill_no_et)).setText("100000000013");
        screen.findViewById(R.id.activity_sign_scan_layout_query_btn).performClick();
        waitFor("the waybill to sign", () -> "刘洋".equals(text(screen, R.id.activity_sign_scan_layout_receiver_tv)));
        assertEquals(View.GONE, screen.findViewById(R.id.activity_sign_scan_layout_sign_code_layout).getVisibility());

        screen.findViewById(R.id.activity_sign_scan_layout_un_normal_btn).performClick();
        screen.findViewById(R.id.activity_sign_scan_layout_un_normal_reason_tv).performClick();
        PopupWindow reasons = shadowOf(app).getLatestPopupWindow();
        // The first reason in the popup shows its label on the screen and is stored as DAMAGE.
        clickRow(reasons.getContentView().findViewById(R.id.popup_window_layout_list_view), 0);
        assertEquals("外包装破损", text(screen, R.id.activity_sign_scan_layout_un_normal_reason_tv));
        ((EditText) screen.findViewById(R.id.activity_sign_scan_layout_signer_et)).setText("刘洋");
        screen.findViewById(R.id.activity_sign_scan_layout_submit_btn).performClick();
        // An abnormal sign needs a remark, and this check comes before any photo check.
        assertEquals("请录入异常问题描述信息", toast());
        ((TextView) screen.findViewById(R.id.activity_sign_scan_layout_un_normal_remark_et)).setText("外箱一角压坏");
        takePhoto(screen, screen.findViewById(R.id.activity_sign_personnel_picture_sign_photo_recycler));
        takePhoto(screen, screen.findViewById(R.id.activity_sign_personnel_picture_temperature_photo_recycler));
        screen.findViewById(R.id.activity_sign_scan_layout_submit_btn).performClick();
        waitFor("the sign uploaded", () -> "数据上传成功".equals(toast()));
        JsonObject sign = sign("100000000013");
        assertEquals(1, sign.get("signType").getAsInt());
        assertEquals("DAMAGE", sign.get("exceptionReasonCode").getAsString());
        assertEquals("外箱一角压坏", sign.get("remark").getAsString());

        // A sub-waybill of the waybill just signed is refused with the waybill number in the
        // message.
        scan("10000000001300030002");
        waitFor("the signed waybill refused", () -> "运单100000000013已签收，请勿重复签收".equals(toast()));
    }
}

/*
 * Registers goods of unknown source through UnknownSourceActivity and checks what BackendServer
 * stores, using AbnormalSteps for popups, photos, the confirmation and toasts. fill sets the
 * packaging and colour from popup lists, plus the weight, volume and key text. Each test then adds
 * a nearby waybill and two photos before submitting. The second test shows two refusals: one on
 * the screen before any confirmation, and one from the server after it.
 */
package com.valretro.pdaunity.activity.unknownSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.valretro.pdaunity.AppTestBase;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.quality.AbnormalSteps;

import org.junit.Test;

import server.BackendServer;

/** 无头件: goods of unknown source registered with packaging and colour from the dictionaries and two photos. */
public class UnknownSourceActivityTest extends AppTestBase {

    @Test
    public void goodsAreRegisteredWithTheirPhotos() {
        UnknownSourceActivity screen = openJob("/pda/unknownSource", UnknownSourceActivity.class);
        fill(screen, "12.5");
        ((EditText) screen.findViewById(R.id.activity_unknown_source_other_waybill_no_et)).setText("100000000002");
        RecyclerView photos = screen.findViewById(R.id.activity_unknown_source_photo_recycler);
        AbnormalSteps.takePhoto(screen, photos);
        AbnormalSteps.takePhoto(screen, photos);

        screen.findViewById(R.id.activity_unknown_source_submit_btn).performClick();
        // Submitting asks for confirmation first, and the dialog text that AbnormalSteps.confirm
        // returns is checked here.
        assertEquals("确认数据提交", AbnormalSteps.confirm());
        waitFor("the registration", () -> "已完成登记".equals(AbnormalSteps.toast()));
        JsonObject goods = BackendServer.state().list("noHeadGoods").get(0).getAsJsonObject();
        // The packaging is stored as a number, while the colour is stored by the name picked in
        // the popup, 白色.
        assertEquals(2, goods.get("goodsPacking").getAsInt());
        assertEquals("白色", goods.get("packagingColorName").getAsString());
        assertEquals("100000000002", goods.get("nearEwbNo").getAsString());
        // pic holds the uploaded file names joined by commas, one per photo. The second name is
        // checked to exist among the server's files.
        String[] pics = goods.get("pic").getAsString().split(",");
        assertEquals(2, pics.length);
        assertNotNull(BackendServer.state().file(pics[1]));
        // After a successful registration the form is cleared, as the empty packaging text shows.
        assertEquals("", ((TextView) screen.findViewById(R.id.activity_unknown_source_goods_packaging_tv)).getText().toString());
    }

    @Test
    public void missingWeightAndUnknownNearbyWaybillAreRefused() {
        UnknownSourceActivity screen = openJob("/pda/unknownSource", UnknownSourceActivity.class);
        fill(screen, "");
        screen.findViewById(R.id.activity_unknown_source_submit_btn).performClick();
        // An empty weight is refused with this toast straight after the click, with no
        // confirmation in between.
        assertEquals("请录入货物重量信息", AbnormalSteps.toast());

        ((EditText) screen.findViewById(R.id.activity_unknown_source_goods_packaging_weight_et)).setText("3");
        ((EditText) screen.findViewById(R.id.activity_unknown_source_other_waybill_no_et)).setText("100000000009");
        RecyclerView photos = screen.findViewById(R.id.activity_unknown_source_photo_recycler);
        AbnormalSteps.takePhoto(screen, photos);
        AbnormalSteps.takePhoto(screen, photos);
        screen.findViewById(R.id.activity_unknown_source_submit_btn).performClick();
        AbnormalSteps.confirm();
        // This refusal comes only after confirming. Nearby waybill 100000000009 is not in the
        // server data, and nothing is written to noHeadGoods.
        waitFor("the refusal", () -> "运单100000000009不存在".equals(AbnormalSteps.toast()));
        assertTrue(BackendServer.state().list("noHeadGoods").isEmpty());
    }

    /**
     * Fills every field except the nearby waybill and the photos. The weight is the only value a
     * test varies: an empty string brings the missing-weight refusal.
     */
    private static void fill(UnknownSourceActivity screen, String weight) {
        screen.findViewById(R.id.activity_unknown_source_goods_packaging_layout).performClick();
        AbnormalSteps.popupRow(R.id.popup_window_layout_list_view, "泡沫箱");
        screen.findViewById(R.id.activity_unknown_source_goods_packaging_color_layout).performClick();
        AbnormalSteps.popupRow(R.id.popup_window_layout_list_view, "白色");
        ((EditText) screen.findViewById(R.id.activity_unknown_source_goods_packaging_weight_et)).setText(weight);
        ((EditText) screen.findViewById(R.id.activity_unknown_source_goods_packaging_volume_et)).setText("0.3");
        ((EditText) screen.findViewById(R.id.activity_unknown_source_goods_packaging_key_et)).setText("蓝色泡沫箱海鲜");
    }
}

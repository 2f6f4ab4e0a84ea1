/*
 * Broadcast receiver that turns scanner intents into a barcode string and passes it to the Message
 * listener set through setMeg. The action decides which extra holds the data. A non-empty result
 * is logged and passed on, and the code type is stored in Common.codeType for every broadcast that
 * has an action.
 */
package com.valretro.pdaunity.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.tools.Log;

public class PdaBroadcastReceiver extends BroadcastReceiver {

    private Message message;

    @Override
    public void onReceive(Context context, Intent intent) {

        // 获取二维码类型
        String codeType = intent.getStringExtra("codetype");
        String action = intent.getAction();
        Log.d("获取二维码类型:" + codeType + "  action:" + action);
        // Broadcasts with no action are dropped here and leave Common.codeType unchanged.
        if (TextUtils.isEmpty(action))
            return;

        String msg = "";
        if ("com.android.receive_pda_sn".equals(action)) {

        } else if ("com.android.receive_kl_scan_action".equals(action)) {
            msg = intent.getStringExtra("data");
        } else if ("com.norbeto.cenon.receivescanaction".equals(action)) {
            msg = intent.getStringExtra("data");
        } else if ("com.android.server.scannerservice.broad".equals(action)) {
            msg = intent.getStringExtra("scannerdata");
        } else if ("nlscan.action.SCANNER_RESULT".equals(action)) {
            // This action carries data only when SCAN_STATE equals "ok", ignoring case; it also
            // replaces codeType with the reported barcode type name.
            if ("ok".equalsIgnoreCase(intent.getStringExtra("SCAN_STATE"))) {
                msg = intent.getStringExtra("SCAN_BARCODE1");
                codeType = intent.getStringExtra("SCAN_BARCODE_TYPE_NAME");
            }
        } else if ("com.android.server.scanBroad".equals(action)) {
            msg = intent.getStringExtra("scannerdata");
        } else if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
            // Power-connected sends the fixed string "1" to the listener, apart from the scan path
            // below.
            message.getMeg("1");
        } else if ("android.intent.ACTION_DECODE_DATA".equals(action)) {
            msg = intent.getStringExtra("barcode_string");
        }

        if (!TextUtils.isEmpty(msg)) {
            Log.d("扫描信息：" + msg);
            message.getMeg(msg);
        }
        // Set even when no barcode was found, so a broadcast without a "codetype" extra replaces
        // the previous code type with null.
        Common.codeType = codeType;
    }

    public void setMeg(Message message) {
        this.message = message;
    }

    interface Message {
        void getMeg(String barCode);
    }

    public Message getMeg() {
        return message;
    }
}

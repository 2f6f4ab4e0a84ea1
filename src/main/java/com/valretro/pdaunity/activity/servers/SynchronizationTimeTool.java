/*
 * Fetches the current time from the backend and pushes it into the device clock through whichever
 * vendor mechanism the device matches. synchronizationTime posts a signed form whose param is an
 * empty JSON object. It converts the returned time text to a long with DateUtils.getLong. It then
 * picks a delivery branch by manufacturer first and Build.MODEL second. The result is reported by
 * toast, and failures also play the error sound.
 */
package com.valretro.pdaunity.activity.servers;

import android.content.Intent;
import android.os.Build;

import com.evrovel.hardware.util.VersionUtils;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.utils.common.Base64;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.MD5;
import com.valretro.pdaunity.utils.tools.DateUtils;
import com.valretro.pdaunity.utils.tools.DeviceManagerMy;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.ScanSound;
import com.valretro.pdaunity.utils.tools.ScanSoundUtils;
import com.valretro.pdaunity.utils.tools.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import norbeto.android.app.NorbetoJNI;

import org.json.JSONException;
import org.json.JSONObject;

public class SynchronizationTimeTool {
    private static final SynchronizationTimeTool ourInstance = null;

    public static SynchronizationTimeTool getInstance() {
        return ourInstance == null ? new SynchronizationTimeTool() : ourInstance;
    }

    // 请求后台时间并同步设备系统时间
    public void synchronizationTime(final BaseActivity context) {

        // The param is an empty JSON object, so the digest covers its text "{}" plus the fixed
        // suffix; QUERY_CURRENTTIME selects the time operation.
        Map<String, String> map = new HashMap<String, String>();
        try {
            JSONObject js = new JSONObject();
            String string = js.toString() + "DIGEST_SALT_PLACEHOLDER";
            map.put("param", js.toString());
            map.put("data_digest", Base64.encryptBASE64(MD5.encryptMD5(string.getBytes())).trim());
            map.put("service_code", "QUERY_CURRENTTIME");
        } catch (Exception e) {
            Log.e("SynchronizationTimeTool.synchronizationTime" + e.toString());
        }

        OkHttpUtils.getInstance().doPostForFormZto(context, Common.backgroundAddressUrl, map, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                ScanSoundUtils.getInstance(context).playSound(ScanSound.SOUND_TYPE_ERR);
                ToastUtil.showToast(context, "服务器或网络错误，请联系管理员");
            }

            @Override
            public void onResponse(String body) {
                try {
                    JSONObject json = new JSONObject(body);
                    // getBoolean and getJSONObject throw JSONException when a field is missing or
                    // has the wrong type; that goes to the catch, which shows the raw body in the
                    // toast.
                    boolean status = json.getBoolean("status");
                    if (status) {
                        JSONObject date = json.getJSONObject("date");
                        String time = date.optString("time");
                        // Every branch below uses this same long and differs only in how the value
                        // is delivered.
                        long pda_systime = DateUtils.getLong(time);

                        //时间同步
                        if ("NORBETO".equals(DeviceManagerMy.getManufacturer())) {
                            if ("585P".equals(DeviceManagerMy.DEVICE_ID)) {
                                // The 585P model sets the clock directly through the vendor JNI
                                // call and passes the long as a decimal string.
                                NorbetoJNI.getInstance(context).SetSystemTime(String.valueOf(pda_systime));
                            } else {
                                Intent intent = new Intent("com.android.service_settings");
                                // This receiver gets the time as a string extra named pda_systime,
                                // and the Seuic action uses a string extra named time; the
                                // Evrovel-style actions below send a long extra named datetime,
                                // and each extra's type has to match what its receiver reads.
                                intent.putExtra("pda_systime", "" + pda_systime);
                                context.sendBroadcast(intent);
                            }
                            // The success toast means the call or broadcast was issued, not that
                            // the clock was confirmed as changed; a device that matches none of
                            // the branches gets no clock change and no toast.
                            ToastUtil.showToast(context, "时间同步成功");
                        } else if ("Seuic".equals(DeviceManagerMy.getManufacturer())) {
                            Intent intent = new Intent("com.sf.fss.SETTIME_ACTION");
                            intent.putExtra("time", "" + pda_systime);
                            context.sendBroadcast(intent);
                            ToastUtil.showToast(context, "时间同步成功");
                        } else if ("EVROVEL_X9S".equals(Build.MODEL) || "EVROVEL_G2".equals(Build.MODEL)) {
                            Intent intent = new Intent("com.evrovel.action.SET_DATETIME");
                            intent.putExtra("datetime", pda_systime);
                            context.sendBroadcast(intent);
                            ToastUtil.showToast(context, "时间同步成功");
                        } else if ("S9".equals(Build.MODEL) || "R330".equals(Build.MODEL) || "S570".equals(Build.MODEL) || "S10".equals(Build.MODEL)) {
                            // For these models VersionUtils.isOldBuildVersion chooses the action:
                            // old builds use com.yto.action.SET_DATETIME and newer ones use the
                            // same Evrovel action as above, and both send the long datetime extra.
                            if (VersionUtils.isOldBuildVersion()) {
                                Intent intent = new Intent("com.yto.action.SET_DATETIME");
                                intent.putExtra("datetime", pda_systime);
                                context.sendBroadcast(intent);
                                ToastUtil.showToast(context, "时间同步成功");
                            } else {
                                Intent intent = new Intent("com.evrovel.action.SET_DATETIME");
                                intent.putExtra("datetime", pda_systime);
                                context.sendBroadcast(intent);
                                ToastUtil.showToast(context, "时间同步成功");
                            }
                        }
                    } else {
                        ScanSoundUtils.getInstance(context).playSound(ScanSound.SOUND_TYPE_ERR);
                        // When status is false, the backend's errMessage is appended to the toast;
                        // getString throws if errMessage is missing, which also ends in the catch.
                        ToastUtil.showToast(context, "时间同步失败" + json.getString("errMessage"));
                    }
                } catch (JSONException e) {
                    Log.e("SynchronizationTimeTool.synchronizationTime" + e.toString());
                    ScanSoundUtils.getInstance(context).playSound(ScanSound.SOUND_TYPE_ERR);
                    ToastUtil.showToast(context, "时间同步失败" + body + "异常" + e);
                }
            }
        });
    }
}

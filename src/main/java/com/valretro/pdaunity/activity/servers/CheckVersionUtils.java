/*
 * Queries a backend for the newest app version and downloads the update APK behind a progress
 * dialog. getPostVersionTwo posts a signed form request and reports through CheckCallBack whether
 * a newer version exists, passing the download link as the message when one does. updateAPK shows
 * the dialog and marks a download in progress in shared preferences under "pda_is_update". It
 * clears that mark when DownloadUtils reports success or failure. The version check reads the mark
 * first, so it answers false while a download is underway.
 */
package com.valretro.pdaunity.activity.servers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.WindowManager;

import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.utils.common.Base64;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.DownloadUtils;
import com.valretro.pdaunity.utils.common.MD5;
import com.valretro.pdaunity.utils.common.impl.DownloadApkInterface;
import com.valretro.pdaunity.utils.tools.DeviceManagerMy;
import com.valretro.pdaunity.utils.tools.SharedPreUtils;
import com.valretro.pdaunity.utils.tools.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CheckVersionUtils {

    private static final CheckVersionUtils ourInstance = null;
    private ProgressDialog progressDialog = null;
    private DownloadUtils downloadUtils;

    /**
     * Since ourInstance is a final field holding null, each call builds a new instance, so the
     * dialog and downloader fields belong only to the instance whose updateAPK was called.
     */
    public static CheckVersionUtils getInstance() {
        return ourInstance == null ? new CheckVersionUtils() : ourInstance;
    }

    /**
     * 定义回调接口
     */
    public interface CheckCallBack {
        /**
         * 接口回调
         *
         * @param flag true表示有新版本，false代表无更新及异常
         */
        void isFlag(boolean flag, String message);
    }

    // 请求后台地址获取最新版本号
    public void getPostVersionTwo(final BaseActivity activity, final CheckCallBack callBack) {
        //如果正在下载中，不再请求版本号
        if ("1".equals(SharedPreUtils.getString(activity, "pda_is_update", "0"))) {
            callBack.isFlag(false, "App下载中...");
            return;
        }
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject js = new JSONObject();
            js.put("manufacturer", DeviceManagerMy.getManufacturer());
            js.put("sys_Sn", SharedPreUtils.getString(activity,"manufacturer",""));
            // The same 100 is the threshold that the reply's versionNo is compared against below.
            js.put("u_Code", 100);
            // The digest covers the JSON text plus a fixed suffix string, while the param entry
            // carries the JSON alone; the digest is the MD5 of those bytes, Base64-encoded and
            // trimmed.
            String string = js.toString() + "DIGEST_SALT_PLACEHOLDER";
            map.put("param", js.toString());
            map.put("data_digest", Base64.encryptBASE64(MD5.encryptMD5(string.getBytes())).trim());
            map.put("service_code", "QUERY_JK_QUERY_SITE");
        } catch (Exception e) {
            // If building fails here, the request below is still sent with whichever entries were
            // put before the exception.
            e.printStackTrace();
        }
        OkHttpUtils.getInstance().doPostForFormZto(activity, Common.backgroundAddressUrl, map, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                callBack.isFlag(false, "服务器或网络错误");
            }

            @Override
            public void onResponse(String body) {
                try {
                    JSONObject json = new JSONObject(body);
                    // optBoolean yields false when status is missing, so a reply without it is
                    // reported as an error, with errMessage passed on (empty if absent).
                    boolean status = json.optBoolean("status");
                    if (!status) {
                        callBack.isFlag(false, json.optString("errMessage"));
                        return;
                    }

                    if (status) {
                        JSONObject date = json.optJSONObject("date");
                        if (date == null) {
                            callBack.isFlag(false, json.optString("errMessage"));
                            return;
                        }
                        String versionNo = date.optString("versionNo", "0");
                        if (versionNo == null) {
                            callBack.isFlag(false, "暂无更新,后台无更新版本");
                            return;
                        }
                        //当前版本小于后台版本，更新
                        if (Integer.valueOf(versionNo) > 100) {
                            callBack.isFlag(true, date.optString("downloadLink"));
                        } else {
                            callBack.isFlag(false, "暂无更新,当前已是最新版本");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.isFlag(false, "更新接口参数解析错误");
                }
            }
        });

    }

    /**
     * Creates and shows a dialog tied to context, so it runs on the UI thread. The non-cancelable
     * dialog stays up until the success or failure callback dismisses it.
     */
    public void updateAPK(final Activity context, String url, String httpurl) {
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕长亮
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("下载中");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Set before the download starts so that a version check during it returns early; only
        // downloadSuccess and downloadFail reset it to "0".
        SharedPreUtils.setString(context, "pda_is_update", "1");
        ToastUtil.showToast(context,"正在下载新版本。。。");
        downloadUtils = new DownloadUtils(context, httpurl, new DownloadApkInterface() {
            @Override
            public void downloadSuccess() {
                SharedPreUtils.setString(context, "pda_is_update", "0");
                // Dismissal is skipped when the activity is finishing or the dialog is no longer
                // showing, avoiding a dismiss on a window being torn down.
                if (!context.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void downloadFail() {
                SharedPreUtils.setString(context, "pda_is_update", "0");
                if (!context.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ToastUtil.showToast(context, "下载失败请联系管理员");
            }

            @Override
            public void downloadRunning() {
                ToastUtil.showToast(context, "downloadRunning");
            }

            @Override
            public void downloadDelay() {
                ToastUtil.showToast(context, "downloadDelay");
            }

            @Override
            public void downloadPause() {
                ToastUtil.showToast(context, "downloadPause");
            }

            @Override
            public void downloadProgress(float rate) {
                // rate is treated as a fraction and scaled onto the dialog's default 0–100 range,
                // e.g. 0.37 becomes 37.
                progressDialog.setProgress((int) (rate * 100));
            }
        });
        //上面要赋下载热更的dialog等属性
        downloadUtils.downloadAPK(context, url, "软件更新中");
    }
}

/*
 * Sends requests through OkHttpUtils to the server used by the tests. Each callback records the
 * body or error message and whether it ran on the main looper. call waits until one of the
 * callbacks sets done. The tests cover a JSON post that succeeds, one to an unknown path, and a
 * form whose param holds reserved characters.
 */
package com.valretro.pdaunity.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.valretro.pdaunity.AppTestBase;
import com.valretro.pdaunity.TestPdaApplication;
import com.valretro.pdaunity.activity.login.LoginActivity;
import com.valretro.pdaunity.utils.common.Base64;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.MD5;

import org.json.JSONObject;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

/** A request of the screens through OkHttpUtils: to the stand-in and back on the main thread. */
public class OkHttpUtilsTest extends AppTestBase {

    @Test
    public void answerAndServerErrorComeBackOnTheMainThread() throws Exception {
        LoginActivity login = openLogin();
        Outcome ok = post(login, Common.getSiteInfoOfGK, "{\"sys_Sn\":\"" + TestPdaApplication.DEVICE_SN + "\"}");
        assertNull(ok.failure);
        assertTrue(ok.onMainThread);
        JSONObject answer = new JSONObject(ok.body);
        assertTrue(answer.getBoolean("success"));
        assertEquals("S001", answer.getJSONObject("result").getString("belongSiteCode"));

        // a path the server does not have: 404, which the screens show as this message
        Outcome notFound = post(login, Common.getSiteInfoOfGK.replace("getSiteInfoOfGK", "noSuchService"), "{}");
        assertNull(notFound.body);
        assertTrue(notFound.onMainThread);
        assertEquals("服务器或网络错误，请重试或联系管理员", notFound.failure);
    }

    @Test
    public void formValuesArriveWhole() throws Exception {
        // the version check's form, its param carrying '&', '=' and '%': the stand-in checks the
        // digest over the param it received
        String param = "{\"sys_Sn\":\"" + TestPdaApplication.DEVICE_SN + "\",\"note\":\"a&b=c 100%\"}";
        Map<String, String> form = new HashMap<>();
        form.put("param", param);
        // The digest is the trimmed Base64 of the MD5 of param plus the salt string. The server
        // checks it against the param it received, so any change to '&', '=' or '%' in transit
        // shows up there.
        form.put("data_digest", Base64.encryptBASE64(MD5.encryptMD5((param + "DIGEST_SALT_PLACEHOLDER").getBytes())).trim());
        form.put("service_code", "QUERY_JK_QUERY_SITE");
        Outcome site = call(callback -> OkHttpUtils.getInstance().doPostForForm(Common.backgroundAddressUrl, form, callback));
        assertTrue(site.body, site.body.contains("\"siteCode\":\"S001\""));
    }

    /**
     * The fields are volatile because a callback may write them on another thread while waitFor
     * reads them.
     */
    private static final class Outcome {
        volatile String body;
        volatile String failure;
        volatile boolean onMainThread;
        /**
         * done is set last in each callback, so once it reads true the other fields are already
         * written.
         */
        volatile boolean done;
    }

    private static Outcome post(LoginActivity activity, String url, String json) {
        return call(callback -> OkHttpUtils.getInstance().doPostZtoForJson(activity, url, json, callback));
    }

    private static Outcome call(Consumer<OkHttpResponseCallback> request) {
        Outcome outcome = new Outcome();
        request.accept(new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                outcome.failure = e.getErrMsg();
                // Recorded in both callbacks so that the tests can assert that delivery happened
                // on the main looper.
                outcome.onMainThread = Looper.getMainLooper().isCurrentThread();
                outcome.done = true;
            }

            @Override
            public void onResponse(String body) {
                outcome.body = body;
                outcome.onMainThread = Looper.getMainLooper().isCurrentThread();
                outcome.done = true;
            }
        });
        waitFor("the answer", () -> outcome.done);
        return outcome;
    }
}

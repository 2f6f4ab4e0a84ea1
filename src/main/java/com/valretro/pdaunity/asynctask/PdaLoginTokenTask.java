/*
 * Reads the saved employee id, password and org code from SharedPreferences and builds a JSON
 * login body. It posts that body to Common.loginWithAccount through
 * OkHttpUtils.doPostZtoForJsonSync. On a successful response, the returned token is written to
 * SharedPreferences under "login_token" and set on PdaApplication as the access token. Any
 * failure, whether building the body, in the request or in parsing, is only logged, and the stored
 * token is left as it was.
 */
package com.valretro.pdaunity.asynctask;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.base.BaseSyncTask;
import com.valretro.pdaunity.base.PdaApplication;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.remote.LoginAccount;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.SharedPreUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;

/**
 * 账户登录请求
 */
public class PdaLoginTokenTask extends BaseSyncTask {

    @Override
    public void run() {
        // Declared final so the anonymous callback below can capture it when it saves the token.
        final Context context = PdaApplication.getInstance().getApplicationContext();
        String employeeId, password, orgCode, params;
        try {
            employeeId = SharedPreUtils.getString(context, "employee_id", "");
            password = SharedPreUtils.getString(context, "PASSWORD", "");
            orgCode = SharedPreUtils.getString(context, "orgCode", "");
            SharedPreUtils.getString(context, "manufacturer", "");

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("platformCode", getPlatformCode(context));
            jsonObject.put("userName", employeeId);
            // If no password is saved (empty or null), the app's current access token is sent
            // under "token" instead, and no "password" key is added. With a saved password of
            // "abc" the body gets "password":"abc" and no "token".
            if (TextUtils.isEmpty(password)) {
                jsonObject.put("token", PdaApplication.getInstance().getAccessToken());
            } else {
                jsonObject.put("password", password);
            }
            jsonObject.put("orgCode", orgCode);
            jsonObject.put("clientCode", "PDA");

            params = jsonObject.toString();
        } catch (JSONException e) {
            Log.e(String.format("PdaLoginTokenTask 登录 数据请求，参数异常:%s", e.toString()));
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJsonSync(Common.loginWithAccount, params, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                // The request failed, so the previously saved token and in-memory token stay in
                // effect.
                Log.e(String.format("PdaLoginTokenTask 登录 数据请求，参数异常:%s", e.toString()));
            }

            @Override
            public void onResponse(String response) {
                try {
                    // The date pattern only affects Date fields that Gson maps in the response.
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    // A TypeToken subclass keeps the generic type
                    // ResponseBaseEntity<LoginAccount>, which would be lost to erasure with a
                    // plain class literal.
                    Type jsonType = new TypeToken<ResponseBaseEntity<LoginAccount>>() {
                    }.getType();
                    ResponseBaseEntity<LoginAccount> result = gson.fromJson(response, jsonType);
                    // On a non-success flag the whole raw response is logged and nothing is
                    // stored.
                    if (result.isSuccess()) {
                        LoginAccount loginAccount = result.getResult();
                        // A successful response with no result object leaves both stored tokens
                        // unchanged.
                        if (loginAccount != null) {
                            String token = loginAccount.getToken();
                            // The token is persisted first, then set on the application instance,
                            // so both places hold the same value after this branch.
                            SharedPreUtils.setString(context, "login_token", token);
                            PdaApplication.getInstance().setAccessToken(token);
                        }
                    } else {
                        Log.e("PdaLoginTokenTask 登录失败:" + response);
                    }
                } catch (Exception e) {
                    Log.e(String.format("PdaLoginTokenTask 登录 数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                }
            }
        });
    }

    /**
     * URL type 0 selects the debug platform code, and any other value selects the official one;
     * BaseFragmentActivity uses the same rule.
     */
    private String getPlatformCode(Context context) {
        if (PdaApplication.getInstance().getURLType() == 0) {
            return context.getString(R.string.platform_code_debug);
        } else {
            return context.getString(R.string.platform_code_official);
        }
    }
}

/*
 * Builds a copy of each outgoing request with fixed client headers plus session values read from
 * PdaApplication at send time. Because of that, a new login or token applies to the next request
 * without rebuilding the client.
 */
package com.valretro.pdaunity.http;

import android.text.TextUtils;

import com.valretro.pdaunity.base.PdaApplication;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds to every request of OkHttpProvider the same headers that OkHttpUtils.addRequestHeader adds,
 * read from PdaApplication when the request goes out.
 */
public class HeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        String token = PdaApplication.getInstance().getAccessToken();
        String platformCode = PdaApplication.getInstance().getPlatformCode();
        String loginUser = PdaApplication.getInstance().getLoginUserCode();
        String ingressTag = PdaApplication.getInstance().getIngressTag();
        // A null or empty ingress tag is sent as "base", so x-ingress-tag always has a value.
        if (TextUtils.isEmpty(ingressTag)) {
            ingressTag = "base";
        }
        // addHeader appends, so a header already on the request is sent twice rather than
        // replaced. The token goes out under both authtoken and Authorization.
        Request request = chain.request().newBuilder()
                .addHeader("version", String.valueOf(100))
                .addHeader("dataSource", "PDA")
                .addHeader("authtoken", token)
                .addHeader("Authorization", token)
                .addHeader("client-Type", "pda")
                .addHeader("PlatformCode", platformCode)
                .addHeader("z-authorization", "YOUR_Z_AUTHORIZATION")
                .addHeader("loginUser", TextUtils.isEmpty(loginUser) ? "" : loginUser)
                .addHeader("x-ingress-tag", ingressTag)
                .build();
        return chain.proceed(request);
    }
}

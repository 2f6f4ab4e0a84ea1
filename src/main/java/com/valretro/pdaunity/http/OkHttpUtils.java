/*
 * Sends form, JSON, query-string GET and multipart POST requests through one shared OkHttp client
 * and hands the body text, or a BusinessException, to an OkHttpResponseCallback. Every request
 * passes through addRequestHeader, which reads the token, platform code, login user and ingress
 * tag from PdaApplication at call time, so each request carries the current session values. Most
 * enqueued methods re-post results through a main-looper Handler so callbacks run on the UI
 * thread. doPostForFormZtoSync and doPostForJsonSync block on execute() and call back on the
 * caller's thread, while doPostZtoForJsonSync and doPostZtoForJsonAsync enqueue but call back
 * directly on OkHttp's worker thread. Each call tags its log lines with a time-based id so a
 * request line can be matched to its result line.
 */
package com.valretro.pdaunity.http;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.valretro.pdaunity.base.PdaApplication;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.tools.DateUtils;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpUtils implements IValretroOkhttpRequest {

    /**
     * Timeouts in milliseconds: 120 s read, 40 s write, 30 s connect. As instance initializers
     * they are assigned before the constructor body runs, so the builder below sees these values;
     * changing them afterwards has no effect on the client that is already built.
     */
    private int readTime = 120 * 1000;
    private int writeTime = 40 * 1000;
    private int connectTime = 30 * 1000;
    /**
     * Bound to the main looper: a Runnable posted here runs on the UI thread. This is how results
     * produced on OkHttp's dispatcher threads reach callbacks that may touch views.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The one client shared by every request method, so all requests use the same connection pool,
     * dispatcher and timeout settings.
     */
    private OkHttpClient mOkHttpClient;

    private static OkHttpUtils _instance;

    private OkHttpUtils() {
        // With retryOnConnectionFailure(false), OkHttp does not silently repeat an attempt after a
        // connection problem. The failure goes straight to the call's onFailure, so a request is
        // not sent twice without the caller knowing.
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(connectTime, TimeUnit.MILLISECONDS)
                .readTimeout(readTime, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTime, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(false)
                .build();
    }

    /**
     * Holder idiom: the JVM initialises this nested class only on the first getInstance call, and
     * class initialisation is thread-safe. The single instance is therefore created lazily and
     * without explicit locking.
     */
    private static class OkHttpUtilsHolder {
        private final static OkHttpUtils instance = new OkHttpUtils();
    }

    public static OkHttpUtils getInstance() {
        return OkHttpUtilsHolder.instance;
    }

    private OkHttpClient newOkhttpClient(boolean isRetry) {
        return mOkHttpClient.newBuilder()
                .retryOnConnectionFailure(isRetry)
                .build();
    }

    /**
     * The form body: pairs joined as key=value& with each key and value URL-encoded, keeping the
     * trailing '&', in the map's iteration order. For example {a=1, b=x+y&z} gives
     * "a=1&b=x%2By%26z&"; a null map gives "".
     */
    private static String formText(Map<String, String> params) {
        StringBuilder formText = new StringBuilder();
        if (params != null) {
            for (String key : params.keySet()) {
                formText.append(Uri.encode(key) + "=" + Uri.encode(params.get(key)) + "&");
            }
        }
        return formText.toString();
    }

    @Override
    public void doPostForForm(final String url, final Map<String, String> params, final OkHttpResponseCallback okCallback) {
        // 请求时间标识
        final String timeId = "请求时间--" + DateUtils.getMillis(new Date());
        // Everything up to enqueue sits in this try. A null params map fails at params.toString(),
        // and an invalid URL or a null header value fails while the request is built; all of these
        // land in the outer catch, which reports the request-exception message rather than the
        // network one.
        try {

            Log.i(String.format("%s %s 参数:%s", timeId, url, params.toString()));

            // The media type names utf-8, so RequestBody.create encodes the form string as UTF-8
            // bytes; the percent-encoding inside formText keeps those bytes ASCII anyway.
            RequestBody formBody = RequestBody.create(
                    MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"),
                    formText(params));

            // 创建请求对象
            Request request = addRequestHeader(new Request.Builder())
                    .url(url)
                    .post(formBody)
                    .build();

            // 获取reponse
            mOkHttpClient.newCall(request).enqueue(new Callback() {
                // Invoked on an OkHttp dispatcher thread, not the caller's thread. The result is
                // therefore wrapped in mHandler.post, so okCallback always runs on the main
                // thread.
                @Override
                public void onFailure(Call call, final IOException e) {
                    Log.e(String.format("%s %s 返回结果: %s", timeId, url, e.toString()));
                    if (okCallback != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                okCallback.onFailure(new BusinessException("服务器或网络错误，请重试或联系管理员"));
                            }
                        });
                    }
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        // isSuccessful is true only for codes 200 to 299. string() reads the whole
                        // body into memory and closes it, so the body can be consumed only once,
                        // here.
                        if (response != null && response.isSuccessful()) {
                            final String result = response.body().string();
                            Log.i(String.format("%s %s返回结果: %s", timeId, url, result));
                            if (okCallback != null) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        okCallback.onResponse(result);
                                    }
                                });
                            }
                        } else {
                            // For a non-2xx status, the body is read only to log it. The caller
                            // gets the fixed BusinessException message, so a 500 response with a
                            // JSON error body reaches okCallback only as that generic text.
                            String result = response.body().string();
                            Log.e(String.format("%s   返回结果: %s", timeId, result));
                            if (mHandler != null && okCallback != null) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        okCallback.onFailure(new BusinessException("服务器或网络错误，请重试或联系管理员"));
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        // An exception while reading or logging the body is reported with the same
                        // message as a transport failure, so the caller cannot tell these cases
                        // apart.
                        Log.e(String.format("%s  返回结果: %s", timeId, e.toString()));
                        if (okCallback != null) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    okCallback.onFailure(new BusinessException("服务器或网络错误，请重试或联系管理员"));
                                }
                            });
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Only failures before enqueue returns reach this catch, and they carry a different
            // message from transport errors. The failure is still posted through mHandler, so
            // okCallback runs on the main thread after this method has returned, never during the
            // call itself.
            Log.e(String.format("%s  返回结果: %s", timeId, ExceptionMessageUtils.errorTrackSpace(e)));
            if (mHandler != null && okCallback != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        okCallback.onFailure(new BusinessException("本次数据请求异常，请重试或联系管理员"));
                    }
                });
            }
        }
    }

    @Override
    public void doPostForFormZto(final Activity activity, final String url, final Map<String, String> params, final OkHttpResponseCallback okCallback) {
        // 请求时间标识
        final String timeId = "请求时间--" + DateUtils.getMillis(new Date());
        // params and activity must be non-null: containsKey and getLocalClassName would otherwise
        // throw, and the outer catch turns that into the request-exception failure. A service_code
        // key mapped to null fails the same way at codeValue.equals.
        try {

            // Parameters are logged here only when a service_code key exists. For
            // UPLOAD_PDA_LOG_INFO only the code itself is written, so
            // {service_code=UPLOAD_PDA_LOG_INFO, log=...} logs just "UPLOAD_PDA_LOG_INFO", while
            // {service_code=X, a=1} logs the whole map text.
            if (params.containsKey("service_code")) {
                String codeValue = params.get("service_code");
                String paramsText = codeValue;
                if (!codeValue.equals("UPLOAD_PDA_LOG_INFO")) {
                    paramsText = params.toString();
                }
                Log.i(String.format("%s %s 参数:%s", timeId, activity.getLocalClassName(), paramsText));
            }

            // The encoded body is built once and used both for the log line below and as the
            // request body, so what is logged is exactly what is sent.
            String formText = formText(params);
            // This line logs the full encoded body for every service code except
            // UPLOAD_PDA_LOG_INFO.
            if (!"UPLOAD_PDA_LOG_INFO".equals(params.get("service_code"))) {
                Log.i(String.format("%s %s 参数:%s", timeId, activity.getLocalClassName(), formText));
            }


            RequestBody formBody = RequestBody.create(
                    MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"),
                    formText);

            // 创建请求对象
            Request request = addRequestHeader(new Request.Builder())
                    .url(url)
                    .post(formBody)
                    .build();

            // 获取reponse
            mOkHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    // These log lines carry the calling activity's class name instead of the URL,
                    // so they identify the screen that issued the request.
                    Log.e(String.format("%s %s 返回结果: %s", timeId, activity.getLocalClassName(), e.toString()));
                    if (okCallback != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                okCallback.onFailure(new BusinessException("服务器或网络错误，请重试或联系管理员"));
                            }
                        });
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Only an IOException from reading the body is caught here.
                    try {
                    if (response != null && response.isSuccessful()) {
                        final String result = response.body().string();
                        Log.i(String.format("%s %s 返回结果: %s", timeId, activity.getLocalClassName(), result));
                        if (okCallback != null) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    okCallback.onResponse(result);
                                }
                            });
                        }
                    } else {
                        String result = response.body().string();
                        Log.e(String.format("%s %s 返回结果: %s", timeId, activity.getLocalClassName(), result));
                        if (mHandler != null && okCallback != null) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    okCallback.onFailure(new BusinessException("服务器或网络错误，请重试或联系管理员"));
                                }
                            });
                        }
                    }
                    } catch (IOException e) {
                        // Calls this anonymous Callback's own onFailure, not okCallback's, so a
                        // body read error is logged and reported exactly like a transport failure,
                        // with the same message.
                        onFailure(call, e);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(String.format("%s %s 返回结果: %s", timeId, activity.getLocalClassName(), e.toString()));
            if (mHandler != null && okCallback != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        okCallback.onFailure(new BusinessException("本次数据请求异常，请重试或联系管理员"));
                    }
                });
            }
        }
    }

    /**
     * Blocking variant: execute() performs the request on the calling thread. It must therefore
     * run off the main thread, since Android rejects network I/O there. The callback is invoked
     * directly on that thread before this method returns.
     */
    @Override
    public void doPostForFormZtoSync(final String url, final Map<String, String> params, final OkHttpResponseCallback callback) {
        // 请求时间标识
        final String timeId = "请求时间--" + DateUtils.getMillis(new Date());
        try {
            Log.i(String.format("%s 参数:%s", timeId, params.toString()));

            RequestBody formBody = RequestBody.create(
                    MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"),
                    formText(params));

            // 创建请求对象
            Request request = addRequestHeader(new Request.Builder())
                    .url(url)
                    .post(formBody)
                    .build();

            Response response = mOkHttpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                String result = response.body().string();
                Log.i(String.format("%s  返回结果: %s", timeId, result));
                // callback.onResponse runs inside the try, so an exception thrown by the callback
                // itself is caught below and followed by callback.onFailure. One request can
                // therefore reach both callback methods.
                if (callback != null) {
                    callback.onResponse(result);
                }
            } else {
                // The unsuccessful response is closed without reading its body, which releases its
                // connection. On the success path, string() closes the body itself.
                response.close();
                if (callback != null) {
                    callback.onFailure(new BusinessException("服务器或网络错误，请重试或联系管理员"));
                }
            }
        } catch (Exception e) {
            Log.e(String.format("%s  返回结果: %s", timeId, e.toString()));
            if (callback != null) {
                callback.onFailure(new BusinessException("本次数据请求异常，请重试或联系管理员"));
            }
        }
    }

    /**
     * Blocking like doPostForFormZtoSync: it must be called off the main thread, and the callback
     * runs on the caller's thread. activity and url must be non-null, since both are used for
     * logging before the request is sent.
     */
    @Override
    public void doPostForJsonSync(Activity activity, String url, String jsonContent, OkHttpResponseCallback callback) {
        // 请求时间标识
        final String timeId = "请求时间--" + DateUtils.getMillis(new Date());
        try {
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonContent);
            PdaApplication.getInstance().getAccessToken();

            Request request = addRequestHeader(new Request.Builder()).post(requestBody).url(url).build();
            String requestHeaderTxt = printHeaderLog(request);
            // For URLs containing the log-upload path, the request body is replaced in the log by
            // fixed text, so an uploaded log payload is not written back into the log.
            if (!url.contains("/operates-service/pda/log/upload")) {
                Log.i(String.format("%s %s 请求地址：%s  请求Header：%s  请求内容: %s", timeId, activity.getLocalClassName(), url, requestHeaderTxt, jsonContent));
            } else {
                Log.i(String.format("%s %s 请求地址：%s  请求Header：%s  请求内容: %s", timeId, activity.getLocalClassName(), url, requestHeaderTxt, "日志上传请求数据"));
            }

            // Response handling matches doPostForFormZtoSync: only 2xx codes reach onResponse, an
            // unsuccessful response is closed unread, and an exception thrown by the callback
            // leads to onFailure as well.
            Response response = mOkHttpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                String result = response.body().string();
                Log.i(String.format("%s %s 返回结果: %s", timeId, activity.getLocalClassName(), result));
                if (callback != null) {
                    callback.onResponse(result);
                }
            } else {
                response.close();
                if (callback != null) {
                    callback.onFailure(new BusinessException("服务器或网络错误，请重试或联系管理员"));
                }
            }
        } catch (Exception e) {
            Log.e(String.format("%s %s 返回结果: %s", timeId, activity.getLocalClassName(), e.toString()));
            if (callback != null) {
                callback.onFailure(new BusinessException("本次数据请求异常，请重试或联系管理员"));
            }
        }
    }


    /**
     * There is no try around request construction. A malformed URL, a null jsonContent or a null
     * header value throws straight to the caller instead of reaching okCallback. Only outcomes
     * after enqueue are delivered, on the main thread.
     */
    @Override
    public void doPostZtoForJson(final Activity context, final String url, String jsonContent, final OkHttpResponseCallback okCallback) {
        // 请求时间标识
        final String timeId = "请求时间--" + DateUtils.getMillis(new Date());

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonContent);
        PdaApplication.getInstance().getAccessToken();

        Request request = addRequestHeader(new Request.Builder()).post(requestBody).url(url).build();
        String requestHeaderTxt = printHeaderLog(request);
        if (!url.contains("/operates-service/pda/log/upload")) {
            Log.i(String.format("%s %s 请求地址：%s 请求Header：%s  请求内容: %s", timeId, context.getLocalClassName(), url, requestHeaderTxt, jsonContent));
        } else {
            Log.i(String.format("%s %s 请求地址：%s 请求Header：%s  请求内容: %s", timeId, context.getLocalClassName(), url, requestHeaderTxt, "日志上传请求数据"));
        }
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(String.format("%s %s 返回结果: %s", timeId, context.getLocalClassName(), e.toString()));
                if (okCallback != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Transport failures here use a shorter network message that differs
                            // from the non-2xx message. The form methods use one message for both
                            // cases.
                            okCallback.onFailure(new BusinessException("网络异常，请重试"));
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                if (response != null && response.isSuccessful()) {
                    final String result = response.body().string();
                    Log.i(String.format("%s %s 返回结果: %s", timeId, context.getLocalClassName(), result));
                    if (okCallback != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                okCallback.onResponse(result);
                            }
                        });
                    }
                } else {
                    // The error body is read only for the log, and reading it also closes the
                    // response.
                    String exResult = response.body().string();
                    Log.e(String.format("%s %s 返回结果: %s", timeId, context.getLocalClassName(), exResult));
                    if (mHandler != null && okCallback != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                okCallback.onFailure(new BusinessException("服务器或网络错误，请重试或联系管理员"));
                            }
                        });
                    }
                }

                } catch (IOException e) {
                    // Routes a body read error through this Callback's onFailure, so okCallback
                    // sees the network message for it.
                    onFailure(call, e);
                }
            }
        });
    }


    /**
     * Same flow as the Activity overload, but log lines carry only the time id and URL, so no
     * activity is needed.
     */
    @Override
    public void doPostZtoForJson(final String url, final String jsonContent, final OkHttpResponseCallback okCallback) {
        // 请求时间标识
        final String timeId = "请求时间--" + DateUtils.getMillis(new Date());

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonContent);
        PdaApplication.getInstance().getAccessToken();

        Request request = addRequestHeader(new Request.Builder()).post(requestBody).url(url).build();
        Log.i(String.format("%s 请求地址：%s 请求Header:%s 请求内容: %s", timeId, url, printHeaderLog(request), jsonContent));
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(String.format("%s  返回结果: %s", timeId, e.toString()));
                if (okCallback != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            okCallback.onFailure(new BusinessException("网络异常，请重试"));
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                if (response != null && response.isSuccessful()) {
                    final String result = response.body().string();
                    Log.i(String.format("%s 返回结果: %s", timeId, result));
                    if (okCallback != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                okCallback.onResponse(result);
                            }
                        });
                    }
                } else {
                    String exResult = response.body().string();
                    Log.e(String.format("%s   返回结果: %s", timeId, exResult));
                    if (mHandler != null && okCallback != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                okCallback.onFailure(new BusinessException("服务器或网络错误，请重试或联系管理员"));
                            }
                        });
                    }
                }
                } catch (IOException e) {
                    onFailure(call, e);
                }
            }
        });
    }

    /**
     * Enqueues rather than executing, so this method returns before the response arrives. Both
     * callback methods run directly on OkHttp's worker thread with no mHandler post, so a caller
     * that updates views must switch threads itself.
     */
    @Override
    public void doPostZtoForJsonSync(final String url, final String jsonContent, final OkHttpResponseCallback okCallback) {
        // 请求时间标识
        final String timeId = "请求时间--" + DateUtils.getMillis(new Date());

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonContent);
        PdaApplication.getInstance().getAccessToken();
        Request request = addRequestHeader(new Request.Builder()).post(requestBody).url(url).build();

        Log.i(String.format("%s  请求地址：%s 请求Header:%s 请求内容: %s", timeId, url, printHeaderLog(request), jsonContent));
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(String.format("%s  返回结果: %s", timeId, e.toString()));
                if (okCallback != null) {
                    okCallback.onFailure(new BusinessException("网络异常，请重试"));
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The status code is not checked. Any response, including 4xx and 5xx, goes to
                    // onResponse with its body text, and only transport or body read errors reach
                    // onFailure.
                    String result = response.body().string();
                    Log.d(String.format("%s   返回结果: %s", timeId, result));
                    if (okCallback != null) {
                        okCallback.onResponse(result);
                    }
                } catch (IOException e) {
                    Log.e(timeId + "--" + url + "返回结果,请求异常:" + ExceptionMessageUtils.errorTrackSpace(e));
                    if (okCallback != null) {
                        okCallback.onFailure(new BusinessException("网络异常，请重试"));
                    }
                }
            }
        });
    }

    /**
     * Enqueued, and results are posted to the main thread like the other UI-facing methods. url is
     * expected to carry no query of its own, because the built query string, starting with '?', is
     * appended to it directly.
     */
    @Override
    public void doGetZtoForJsonSync(final Activity activity, final String url, Map<String, Object> params, final OkHttpResponseCallback okCallback) {
        // 请求时间标识
        final String timeId = "请求时间--" + DateUtils.getMillis(new Date());

        // Builds "?" followed by "&key=value" for each entry whose key and value text are
        // non-empty. Keys are appended as they are, and only values are URL-encoded. For {a=1,
        // b="", c="x y"} this gives "?&a=1&c=x%20y". A null map gives just "?". A null value
        // becomes the text "null" through String.valueOf and is therefore sent.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("?");
        if (params != null) {
            for (String key : params.keySet()) {
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(String.valueOf(params.get(key)))) {
                    stringBuffer.append("&");
                    stringBuffer.append(key);
                    stringBuffer.append("=");
                    stringBuffer.append(Uri.encode(String.valueOf(params.get(key))));
                }
            }
        }

        PdaApplication.getInstance().getAccessToken();
        Request request = addRequestHeader(new Request.Builder())
                .url(url + stringBuffer.toString())
                .get()
                .build();

        // The base URL and the query string are logged as separate fields.
        Log.i(String.format("%s  请求地址：%s 请求Header:%s 请求内容: %s", timeId, url, printHeaderLog(request), stringBuffer.toString()));
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failures are logged with the activity's class name, while the request line above
                // logs only the URL.
                Log.e(String.format("%s %s 返回结果: %s", timeId, activity.getLocalClassName(), e.toString()));
                if (okCallback != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            okCallback.onFailure(new BusinessException("网络异常，请重试"));
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                if (response != null && response.isSuccessful()) {
                    final String result = response.body().string();
                    Log.i(String.format("%s %s 返回结果: %s", timeId, activity.getLocalClassName(), result));
                    if (okCallback != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                okCallback.onResponse(result);
                            }
                        });
                    }
                } else {
                    String exResult = response.body().string();
                    Log.e(String.format("%s %s 返回结果: %s", timeId, activity.getLocalClassName(), exResult));
                    if (mHandler != null && okCallback != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                okCallback.onFailure(new BusinessException("服务器或网络错误，请重试或联系管理员"));
                            }
                        });
                    }
                }
                } catch (IOException e) {
                    // A body read error follows the same path as a transport failure, with the
                    // network message.
                    onFailure(call, e);
                }
            }
        });
    }

    /**
     * No Handler post here: both callbacks run on OkHttp's worker thread. The request is logged
     * before its body is built, so the log line appears even if building the request then throws
     * to the caller.
     */
    @Override
    public void doPostZtoForJsonAsync(final String url, String jsonContent, final OkHttpResponseCallback okCallback) {
        // 请求时间标识
        final String timeId = "请求时间--" + DateUtils.getMillis(new Date());

        Log.i(String.format("%s  请求地址：%s 请求内容: %s", timeId, url, jsonContent));
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonContent);
        Request request = addRequestHeader(new Request.Builder()).post(requestBody).url(url).build();

        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(String.format("%s  返回结果: %s", timeId, e.toString()));
                if (okCallback != null) {
                    okCallback.onFailure(new BusinessException("网络异常，请重试"));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Like doPostZtoForJsonSync, this ignores the status code. Every response body is
                // passed to onResponse, so the caller must judge success from the content.
                String result = response.body().string();
                Log.d(String.format("%s   返回结果: %s", timeId, result));
                if (okCallback != null) {
                    okCallback.onResponse(result);
                }
            }
        });
    }

    @Override
    public void doPostZtoForFormData(final Activity activity, final String url, final Map<String, Object> params, final OkHttpResponseCallback okCallback) {

        // Marks this method's log lines with its own fixed prefix plus the time, so they can be
        // told apart from the other request methods' lines.
        final String timeId = "参反时对--" + DateUtils.getMillis(new Date());
        Log.i(timeId + "请求地址:" + url);
        // The parameters are serialised with JsonUtils for the log only. The request itself
        // carries them as separate multipart fields.
        Log.i(timeId + "请求参数:" + JsonUtils.toJson(params));

        // MultipartBody.FORM makes the body multipart/form-data. Each map entry becomes one text
        // part, in the map's iteration order.
        MultipartBody.Builder builderFile = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // 拼接普通表单数据
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Each value passes through String.valueOf, so a null value is sent as the text
            // "null". A null params map throws here, before enqueue, and reaches the caller
            // instead of okCallback.
            builderFile.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
        }

        // 创建RequestBody
        RequestBody requestBody = builderFile.build();
        Request request = addRequestHeader(new Request.Builder()).url(url).post(requestBody).build();

        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(timeId + "--异常 :" + ExceptionMessageUtils.errorTrackSpace(e));
                if (okCallback != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            okCallback.onFailure(new BusinessException("网络异常，请重试"));
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The response is logged inside the posted Runnable, on the main thread, and
                    // only when okCallback is non-null, so a call without a callback leaves no
                    // result in the log.
                    if (response != null && response.isSuccessful()) {
                        final String result = response.body().string();
                        if (okCallback != null) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i(timeId + " 返回结果: " + result);
                                    okCallback.onResponse(result);
                                }
                            });
                        }
                    } else {
                        if (okCallback != null) {
                            // The error body is read only when a callback exists. Otherwise the
                            // unsuccessful response is left unread.
                            final String result = response.body().string();
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i(timeId + "返回结果,请求异常:" + result);
                                    okCallback.onFailure(new BusinessException("服务器或网络错误，请重试或联系管理员"));
                                }
                            });
                        }
                    }
                } catch (IOException ex) {
                    // A body read error gets the server-error message, not the network message
                    // that onFailure uses for transport errors.
                    if (okCallback != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Log.i(timeId + "返回结果,请求异常:" + ex.getMessage());
                                okCallback.onFailure(new BusinessException("服务器或网络错误，请重试或联系管理员"));
                            }
                        });
                    }
                }
            }
        });
    }


    /**
     * File parts are added first and plain fields after, so the multipart body lists files before
     * form fields. Every file part uses the same mediaType. fileMap and params must be non-null,
     * because a null map throws here, before enqueue, to the caller.
     */
    @Override
    public void doPostZtoForFormData(final Activity activity, final String url, final Map<String, Object> params, final Map<String, List<File>> fileMap, final MediaType mediaType, final OkHttpResponseCallback okCallback) {
        final String timeId = "参反时对--" + DateUtils.getMillis(new Date());
        // Only a fixed upload marker is logged, not the parameters or file names.
        Log.i(timeId + "--" + url + " 参数:文件上传 ");

        MultipartBody.Builder builderFile = new MultipartBody.Builder().setType(MultipartBody.FORM);

        //拼接文件流
        for (Map.Entry<String, List<File>> entry : fileMap.entrySet()) {
            String keyValue = entry.getKey();           //key
            List<File> fileList = entry.getValue();     //value
            // A key whose list is null or empty contributes no part, so it is absent from the
            // request rather than sent empty.
            if (fileList == null || fileList.size() == 0) {
                continue;
            }
            for (File file : fileList) {
                // The file's content is read when OkHttp writes the request on its worker thread,
                // not here. A missing or unreadable file therefore surfaces as an IOException in
                // onFailure, with the network message.
                RequestBody fileBody = RequestBody.create(mediaType, file);
                // The part's filename is the file's own name, so two files with the same name
                // under one key are sent as two parts with the same filename.
                builderFile.addFormDataPart(keyValue, file.getName(), fileBody);
            }
        }

        // 拼接普通表单数据
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            builderFile.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
        }

        // 创建RequestBody
        RequestBody requestBody = builderFile.build();
        Request request = addRequestHeader(new Request.Builder()).url(url).post(requestBody).build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(timeId + "--" + url + "异常 :" + ExceptionMessageUtils.errorTrackSpace(e));
                if (okCallback != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            okCallback.onFailure(new BusinessException("网络异常，请重试"));
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Handling matches the no-file overload: the result is logged on the main
                    // thread, and only when okCallback is non-null.
                    if (response != null && response.isSuccessful()) {
                        final String result = response.body().string();
                        if (okCallback != null) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i(timeId + "--" + url + " 返回结果: " + result);
                                    okCallback.onResponse(result);
                                }
                            });
                        }
                    } else {
                        if (okCallback != null) {
                            final String result = response.body().string();
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i(timeId + "--" + url + "返回结果,请求异常:" + result);
                                    okCallback.onFailure(new BusinessException("服务器或网络错误，请重试或联系管理员"));
                                }
                            });
                        }
                    }
                } catch (IOException ex) {
                    if (okCallback != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Log.i(timeId + "--" + url + "返回结果,请求异常:" + ex.getMessage());
                                okCallback.onFailure(new BusinessException("服务器或网络错误，请重试或联系管理员"));
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * 给每个请求添加请求头
     *
     * @param builder 请求Builder对象
     */
    private Request.Builder addRequestHeader(Request.Builder builder) {
        // All header values are read from PdaApplication on every request, so a new login or token
        // takes effect from the next call without rebuilding the client.
        String token = PdaApplication.getInstance().getAccessToken();
        String platformCode = PdaApplication.getInstance().getPlatformCode();
        String loginUser = PdaApplication.getInstance().getLoginUserCode();
        String ingressTag = PdaApplication.getInstance().getIngressTag();
        // An empty or null ingress tag falls back to "base", so the x-ingress-tag header is always
        // sent with a non-empty value.
        if (TextUtils.isEmpty(ingressTag)) {
            ingressTag = "base";
        }
        // OkHttp's addHeader throws NullPointerException for a null value. The token and platform
        // code must therefore be non-null, while loginUser is guarded by substituting an empty
        // string. The same token goes into both authtoken and Authorization. addHeader appends
        // rather than replaces, so passing one builder through here twice would duplicate every
        // header.
        return builder.addHeader("version", String.valueOf(100))
                .addHeader("dataSource", "PDA")
                .addHeader("authtoken", token)
                .addHeader("Authorization", token)
                .addHeader("client-Type", "pda")
                .addHeader("PlatformCode", platformCode)
                .addHeader("z-authorization", "YOUR_Z_AUTHORIZATION")
                .addHeader("loginUser", TextUtils.isEmpty(loginUser) ? "" : loginUser)
                .addHeader("x-ingress-tag", ingressTag);
    }

    /**
     * Ignores the request and returns an empty string, so the header field in every request log
     * line is blank.
     */
    private String printHeaderLog(Request request) {
        return "";
    }
}

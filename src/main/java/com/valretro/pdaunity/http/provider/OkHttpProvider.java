/*
 * Sends HTTP requests through one shared OkHttp client, parses each JSON reply with Gson into the
 * type GenericsTypeUtils derives from the ResponseCallback, and hands it to onResponse. Any
 * network error, non-2xx status or parse error becomes onFailure with a BusinessException carrying
 * a fixed message. Every public method builds a body or query string, logs the request under a
 * per-call time tag, runs the call, reads the body as text, parses it and calls back. The plain
 * async methods post both outcomes to the main thread through the shared Handler. The NoMain
 * variants call back on OkHttp's worker thread, and the sync methods block and call back on the
 * caller's thread before returning.
 */
package com.valretro.pdaunity.http.provider;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.valretro.pdaunity.http.HeaderInterceptor;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.GenericsTypeUtils;
import com.valretro.pdaunity.utils.tools.DateUtils;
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
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Singleton reached only through getInstance, since the constructor is private. Every method
 * shares the one client, with its timeouts and HeaderInterceptor, and the one main-thread Handler.
 */
public class OkHttpProvider {
    //读取超时
    private int readTime = 60 * 1000;
    //写入超时
    private int writeTime = 40 * 1000;
    //连接超时
    private int connectTime = 30 * 1000;
    /**
     * Bound to the main looper. The async methods without the NoMain suffix post their callback
     * invocations through it, so their callers may update UI inside onResponse and onFailure.
     */
    private final Handler mHandler;
    /**
     * Built once in the constructor and reused by every request, so all calls share its connection
     * pool, dispatcher threads, timeouts and interceptor.
     */
    private OkHttpClient mOkHttpClient;

    /**
     * Runs once, during the holder class's initialization. Field initializers run before this
     * body, so the builder reads 30000 ms for connect, 60000 ms for read and 40000 ms for write.
     * Changing those fields afterwards has no effect on the client already built.
     */
    private OkHttpProvider() {
        mHandler = new Handler(Looper.getMainLooper());
        // With retryOnConnectionFailure(false), OkHttp does not silently re-send a request after a
        // connection problem, so such a failure goes straight to onFailure. HeaderInterceptor is
        // applied to every request made by every method here.
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(connectTime, TimeUnit.MILLISECONDS)
                .readTimeout(readTime, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTime, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(false)
                .addInterceptor(new HeaderInterceptor())
                .build();
    }

    /**
     * 获取单例
     *
     * @return OkHttpProvider
     */
    public static OkHttpProvider getInstance() {
        // The first call triggers initialization of the holder class, and so the constructor. The
        // JVM's class-initialization lock makes concurrent first calls all receive the same single
        // instance.
        return OkHttpProviderHelper.instance;
    }

    /**
     * 静态内部类 使用 Helper 封装法，只有在调用时，才会初始化，且只初始化一次
     * JVM加载这个外部类时，并不会初始化这个静态内部类，
     * 而是在调用 OkHttpProvider.getInstance() 方法时，才会装载这个静态内部类
     */
    private static class OkHttpProviderHelper {
        private static OkHttpProvider instance = new OkHttpProvider();
    }

    /**
     * 异步Post请求，请求内容为 json ，回调在主线程执行
     *
     * @param classAc    当前调用请求的类 可为null
     * @param urlAddress URL地址
     * @param params     请求参数，以 Json 格式的数据
     * @param okCallback 请求回调接口
     */
    public <T> void doPostForJsonAsync(final Activity classAc, final String urlAddress, String params, final ResponseCallback<T> okCallback) {
        // Built once per call and put at the start of every log line for this request, so the
        // request line and its result or error line can be matched. The value is whatever
        // DateUtils.getMillis returns for the current time.
        final String token = "请求时间--" + DateUtils.getMillis(new Date());
        String activityName = "";
        if (classAc != null) {
            // getLocalClassName gives the activity's class name relative to the app package. When
            // classAc is null the name stays empty and the log slot is blank.
            activityName = classAc.getLocalClassName();
        }
        // The anonymous Callback below can capture only effectively final locals, and activityName
        // is reassigned above, so it is copied into a final variable first.
        final String finalActivityName = activityName;
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // Because the media type names charset utf-8, OkHttp encodes the params string as UTF-8
        // bytes for the body.
        RequestBody body = RequestBody.create(JSON, params);
        Request request = new Request.Builder()
                .post(body)
                .url(urlAddress)
                .build();
        // When the URL contains the log-upload path, the logged payload is replaced by a fixed
        // placeholder, so the uploaded log content is not written back into the log. Every other
        // URL has its full JSON body logged.
        if (!urlAddress.contains("/operates-service/pda/log/upload")) {
            Log.i(String.format("%s %s 请求地址：%s  请求内容: %s", token, finalActivityName,
                    urlAddress, params));
        } else {
            Log.i(String.format("%s %s 请求地址：%s  请求内容: %s", token, finalActivityName,
                    urlAddress, "日志上传请求数据"));
        }
        // enqueue returns at once. OkHttp runs exactly one of onFailure or onResponse later on one
        // of its dispatcher threads, never on the caller's thread.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Reached for IOExceptions such as a connect, read or write timeout, an
                // unreachable host, or a cancelled call. The cause is only logged here, because
                // the callback receives a fixed message without the original exception.
                Log.e(String.format("%s %s 异常信息: %s", token, finalActivityName, e.toString()));
                if (okCallback != null) {
                    // Posting moves the callback onto the main thread. When okCallback is null the
                    // failure is only logged.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            okCallback.onFailure(new BusinessException("网络异常，请重试"));
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                String result = "";
                try {
                    if (response != null && response.isSuccessful()) {
                        // string() reads the whole body into memory and closes it, and a body can
                        // be read only once. The text is therefore kept in result for both the log
                        // and the parse-error message.
                        result = response.body().string();
                        Log.i(String.format("%s %s 返回结果: %s", token, finalActivityName, result));
                        if (okCallback != null) {
                            // A new Gson is built per response. With this date format, Date fields
                            // must arrive as minute-precision text in the yyyy-MM-dd HH:mm
                            // pattern. Any other date text throws and ends in the catch below.
                            final Gson gson = new GsonBuilder()
                                    .setDateFormat("yyyy-MM-dd HH:mm")
                                    .create();
                            // Parsing happens on the worker thread before posting, so only the
                            // finished object crosses to the main thread. An empty body makes Gson
                            // return null, which is passed on to onResponse. Malformed JSON throws
                            // into the catch.
                            final T dataResult = gson.fromJson(result, GenericsTypeUtils.queryParamGenericsType(okCallback));
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // This runs later on the main thread, outside the try block.
                                    // An exception thrown by the caller's onResponse is therefore
                                    // not caught here.
                                    okCallback.onResponse(dataResult);
                                }
                            });
                        }
                    } else {
                        // For a non-2xx status the body is read only to log it. The callback gets
                        // a generic server-error message, without the status code or the body.
                        final String json = response.body().string();
                        Log.e(String.format("%s %s 返回结果: %s", token, finalActivityName, json));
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
                    // result is still the empty string if the failure happened before or while
                    // reading the body. Otherwise it holds the raw text that Gson could not parse.
                    Log.e(String.format("数据解析错误:%s %s %s 返回结果: %s", token, finalActivityName, urlAddress, result));
                    if (mHandler != null && okCallback != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                okCallback.onFailure(new BusinessException("数据解析错误"));
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * 异步Post请求，请求内容为 json ，回调在请求线程执行
     *
     * @param classAc    当前调用请求的类 可为null
     * @param urlAddress URL地址
     * @param params     请求参数，以 Json 格式的数据
     * @param okCallback 请求回调接口
     */
    public <T> void doPostForJsonAsyncNoMain(final Activity classAc, final String urlAddress, String params, final ResponseCallback<T> okCallback) {
        // Same request building and logging as doPostForJsonAsync. Only the thread the callback
        // runs on differs.
        final String token = "请求时间--" + DateUtils.getMillis(new Date());
        String activityName = "";
        if (classAc != null) {
            activityName = classAc.getLocalClassName();
        }
        final String finalActivityName = activityName;
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, params);
        Request request = new Request.Builder()
                .post(body)
                .url(urlAddress)
                .build();
        if (!urlAddress.contains("/operates-service/pda/log/upload")) {
            Log.i(String.format("%s %s 请求地址：%s  请求内容: %s", token, finalActivityName,
                    urlAddress, params));
        } else {
            Log.i(String.format("%s %s 请求地址：%s  请求内容: %s", token, finalActivityName,
                    urlAddress, "日志上传请求数据"));
        }
        // Callbacks here run directly on OkHttp's worker thread. Callers must switch threads
        // themselves before touching UI, and a slow callback keeps that worker busy.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(String.format("%s %s 异常信息: %s", token, finalActivityName, e.toString()));
                if (okCallback != null) {
                    // Runs on the worker thread, unlike the posted version in doPostForJsonAsync.
                    okCallback.onFailure(new BusinessException("网络异常，请重试"));
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                String result = "";
                try {
                    if (response != null && response.isSuccessful()) {
                        result = response.body().string();
                        Log.i(String.format("%s %s 返回结果: %s", token, finalActivityName, result));
                        if (okCallback != null) {
                            final Gson gson = new GsonBuilder()
                                    .setDateFormat("yyyy-MM-dd HH:mm")
                                    .create();
                            T dataResult = gson.fromJson(result, GenericsTypeUtils.queryParamGenericsType(okCallback));
                            // onResponse is called inside the try block. If the callback itself
                            // throws, the catch below also calls onFailure with the parse-error
                            // message, after onResponse has already run.
                            okCallback.onResponse(dataResult);
                        }
                    } else {
                        final String json = response.body().string();
                        Log.e(String.format("%s %s 返回结果: %s", token, finalActivityName, json));
                        if (okCallback != null) {
                            okCallback.onFailure(new BusinessException("服务器或网络错误，请重试或联系管理员"));
                        }
                    }
                } catch (Exception e) {
                    // The catch also covers IOExceptions from reading the body, which are reported
                    // with the same parse-error message.
                    Log.e(String.format("数据解析错误:%s %s %s 返回结果: %s", token, finalActivityName, urlAddress, result));
                    if (okCallback != null) {
                        okCallback.onFailure(new BusinessException("数据解析错误"));
                    }
                }
            }
        });
    }

    /**
     * 异步Get请求，参数拼接在 URL 上，回调在主线程执行
     *
     * @param classAc    当前调用请求的类 可为null
     * @param urlAddress URL地址
     * @param paramsMap  请求参数
     * @param okCallback 请求回调接口，拥有泛型，可以不传
     */
    public <T> void doGetFormDataAsync(final Activity classAc, final String urlAddress,
                                       Map<String, Object> paramsMap, final ResponseCallback<T> okCallback) {
        // The per-call tag and activity name serve only the log lines.
        final String token = "请求时间--" + DateUtils.getMillis(new Date());
        String activityName = "";
        if (classAc != null) {
            activityName = classAc.getLocalClassName();
        }
        final String finalActivityName = activityName;
        //添加参数
        StringBuffer paramsBuffer = new StringBuffer();
        // A null map produces an empty query, so the URL becomes urlAddress followed by a lone
        // question mark.
        if (paramsMap != null) {
            // Parameters follow the map's iteration order: insertion order for a LinkedHashMap, no
            // fixed order for a HashMap.
            for (String key : paramsMap.keySet()) {
                // Pairs are skipped when the key is empty or the value's text is empty. A null
                // value turns into the text null through String.valueOf and is sent. For example,
                // {id=5, name=""} sends only id=5.
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(String.valueOf(paramsMap.get(key)))) {
                    // Each kept pair is prefixed with an ampersand, so the query starts with one.
                    // URL U with {id=5} becomes U?&id=5.
                    paramsBuffer.append("&");
                    paramsBuffer.append(key).append("=").append(paramsMap.get(key));
                }
            }
        }
        // The query text is joined onto the URL as key=value strings, with no escaping added by
        // this method.
        Request request = new Request.Builder()
                .url(String.format("%s?%s", urlAddress, paramsBuffer.toString()))
                .get()
                .build();
        // The URL and the query are logged separately. No log-upload check is made here, so the
        // full query is always logged.
        Log.i(String.format("%s %s 请求地址：%s  请求内容: %s", token, finalActivityName,
                urlAddress, paramsBuffer.toString()));
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(String.format("%s %s 异常信息: %s", token, finalActivityName, e.toString()));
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
                String result = "";
                try {
                    if (response != null && response.isSuccessful()) {
                        result = response.body().string();
                        Log.i(String.format("%s %s 返回结果: %s", token, finalActivityName, result));
                        if (okCallback != null) {
                            final Gson gson = new GsonBuilder()
                                    .setDateFormat("yyyy-MM-dd HH:mm")
                                    .create();
                            // Parsed on the worker thread and posted as a finished object, as in
                            // doPostForJsonAsync.
                            final T dataResult = gson.fromJson(result, GenericsTypeUtils.queryParamGenericsType(okCallback));
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    okCallback.onResponse(dataResult);
                                }
                            });
                        }
                    } else {
                        final String json = response.body().string();
                        Log.e(String.format("%s %s 返回结果: %s", token, finalActivityName, json));
                        // The message and thread handling match doPostForJsonAsync for a non-2xx
                        // status.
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
                    Log.e(String.format("数据解析错误:%s %s %s 返回结果: %s", token, finalActivityName, urlAddress, result));
                    if (mHandler != null && okCallback != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                okCallback.onFailure(new BusinessException("数据解析错误"));
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * 异步Get请求，参数拼接在 URL 上，回调在请求线程执行
     *
     * @param classAc    当前调用请求的类 可为null
     * @param urlAddress URL地址
     * @param paramsMap  请求参数
     * @param okCallback 请求回调接口，拥有泛型，可以不传
     */
    public <T> void doGetFormDataAsyncNoMain(final Activity classAc, final String urlAddress,
                                             Map<String, Object> paramsMap, final ResponseCallback<T> okCallback) {
        // Builds the same query as doGetFormDataAsync but runs the callback on OkHttp's worker
        // thread.
        final String token = "请求时间--" + DateUtils.getMillis(new Date());
        String activityName = "";
        if (classAc != null) {
            activityName = classAc.getLocalClassName();
        }
        final String finalActivityName = activityName;
        //添加参数
        StringBuffer paramsBuffer = new StringBuffer();
        // Applies the same skip rules: empty keys and empty value text are dropped, and null
        // values are sent as the text null.
        if (paramsMap != null) {
            for (String key : paramsMap.keySet()) {
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(String.valueOf(paramsMap.get(key)))) {
                    paramsBuffer.append("&");
                    paramsBuffer.append(key).append("=").append(paramsMap.get(key));
                }
            }
        }
        Request request = new Request.Builder()
                .url(String.format("%s?%s", urlAddress, paramsBuffer.toString()))
                .get()
                .build();
        Log.i(String.format("%s %s 请求地址：%s  请求内容: %s", token, finalActivityName,
                urlAddress, paramsBuffer.toString()));
        // Both callbacks below run on OkHttp's worker thread, so UI work must be handed off by the
        // caller.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(String.format("%s %s 异常信息: %s", token, finalActivityName, e.toString()));
                if (okCallback != null) {
                    okCallback.onFailure(new BusinessException("网络异常，请重试"));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = "";
                try {
                    if (response != null && response.isSuccessful()) {
                        result = response.body().string();
                        Log.i(String.format("%s %s 返回结果: %s", token, finalActivityName, result));
                        if (okCallback != null) {
                            final Gson gson = new GsonBuilder()
                                    .setDateFormat("yyyy-MM-dd HH:mm")
                                    .create();
                            T dataResult = gson.fromJson(result, GenericsTypeUtils.queryParamGenericsType(okCallback));
                            // Because this call sits inside the try block, an exception from the
                            // callback's onResponse becomes an onFailure call with the parse-error
                            // message.
                            okCallback.onResponse(dataResult);
                        }
                    } else {
                        final String json = response.body().string();
                        Log.e(String.format("%s %s 返回结果: %s", token, finalActivityName, json));
                        if (okCallback != null) {
                            okCallback.onFailure(new BusinessException("服务器或网络错误，请重试或联系管理员"));
                        }
                    }
                } catch (Exception e) {
                    Log.e(String.format("数据解析错误:%s %s %s 返回结果: %s", token, finalActivityName, urlAddress, result));
                    if (okCallback != null) {
                        okCallback.onFailure(new BusinessException("数据解析错误"));
                    }
                }
            }
        });
    }

    /**
     * 异步Post请求，请求内容为 form-data ，回调在主线程执行
     *
     * @param classAc      当前调用请求的类 可为null
     * @param urlAddress   URL地址
     * @param paramsMap    请求参数
     * @param paramsList   上传的文件参数
     * @param mediaTypeStr 上传文件数据类型
     * @param okCallback   请求回调接口，拥有泛型，可以不传
     */
    public <T> void doPostForFormDataAsync(final Activity classAc, final String urlAddress, Map<String, Object> paramsMap,
                                           Map<String, List<File>> paramsList, MediaType mediaTypeStr, final ResponseCallback<T> okCallback) {
        // Builds a multipart request from files and text fields, logs only the URL, and posts the
        // outcome to the main thread.
        final String token = "请求时间--" + DateUtils.getMillis(new Date());
        String activityName = "";
        if (classAc != null) {
            activityName = classAc.getLocalClassName();
        }
        final String finalActivityName = activityName;
        // FORM gives the body the multipart/form-data content type, with a generated boundary
        // between parts.
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        //添加文件
        if (paramsList != null && !paramsList.isEmpty()) {
            // One media type is used for every file in the request. It is the given mediaTypeStr,
            // or application/octet-stream when that is null.
            MediaType mediaType;
            if (mediaTypeStr != null) {
                mediaType = mediaTypeStr;
            } else {
                mediaType = MediaType.parse("application/octet-stream");
            }
            for (Map.Entry<String, List<File>> map : paramsList.entrySet()) {
                String name = map.getKey();
                List<File> files = map.getValue();
                // A null or empty list is skipped. Each file becomes its own part under the shared
                // field name, with the file's name as the part's filename, so two files under
                // "img" give two "img" parts.
                if (files != null && files.size() != 0) {
                    for (File file : files) {
                        // A file-backed body is read only when OkHttp writes the request. The file
                        // must stay present and readable until the upload, and a read error then
                        // arrives through onFailure.
                        RequestBody body = RequestBody.create(mediaType, file);
                        builder.addFormDataPart(name, file.getName(), body);
                    }
                }
            }
        }
        //添加参数
        if (paramsMap != null && !paramsMap.isEmpty()) {
            for (Map.Entry<String, Object> map : paramsMap.entrySet()) {
                // Text fields are added after all file parts. Keys are not filtered, and a null
                // value is sent as the text null.
                builder.addFormDataPart(map.getKey(), String.valueOf(map.getValue()));
            }
        }
        MultipartBody multipartBody = builder.build();
        Request request = new Request.Builder()
                .url(urlAddress)
                .post(multipartBody)
                .build();
        // Only the URL is logged. Neither the field values nor the file contents appear in the
        // log.
        Log.i(String.format("%s %s 请求地址：%s ", token, finalActivityName,
                urlAddress));
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(String.format("%s %s 异常信息: %s", token, finalActivityName, e.toString()));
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
            public void onResponse(Call call, Response response) {
                String result = "";
                try {
                    if (response != null && response.isSuccessful()) {
                        result = response.body().string();
                        Log.i(String.format("%s %s 返回结果: %s", token, finalActivityName, result));
                        if (okCallback != null) {
                            final Gson gson = new GsonBuilder()
                                    .setDateFormat("yyyy-MM-dd HH:mm")
                                    .create();
                            final T dataResult = gson.fromJson(result, GenericsTypeUtils.queryParamGenericsType(okCallback));
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    okCallback.onResponse(dataResult);
                                }
                            });
                        }
                    } else {
                        // For a non-2xx status the body is read only when a callback exists. Both
                        // the info-level log and onFailure then run inside the posted runnable on
                        // the main thread.
                        if (okCallback != null) {
                            final String json = response.body().string();
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i(String.format("%s %s 返回结果,请求异常:%s", token, finalActivityName, json));
                                    okCallback.onFailure(new BusinessException("服务器或网络错误，请重试或联系管理员"));
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    Log.e(String.format("数据解析错误:%s %s %s 返回结果: %s", token, finalActivityName, urlAddress, result));
                    // Unlike the other branches, this one has no Handler check. The Handler is
                    // assigned once in the constructor.
                    if (okCallback != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                okCallback.onFailure(new BusinessException("数据解析错误"));
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * 同步Post请求，请求内容为 json
     *
     * @param classAc    当前调用请求的类 可为null
     * @param urlAddress URL地址
     * @param params     请求参数，以 Json 格式的数据
     * @param okCallback 请求回调接口，拥有泛型，可以不传
     */
    public <T> void doPostForJsonSync(final Activity classAc, final String urlAddress, String params, final ResponseCallback<T> okCallback) {
        // Blocks the calling thread for the whole exchange and calls okCallback on that thread
        // before returning.
        final String token = "请求时间--" + DateUtils.getMillis(new Date());
        String result = "";
        String activityName = "";
        if (classAc != null) {
            activityName = classAc.getLocalClassName();
        }
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, params);
        Request request = new Request.Builder()
                .post(body)
                .url(urlAddress)
                .build();
        if (!urlAddress.contains("/operates-service/pda/log/upload")) {
            Log.i(String.format("%s %s 请求地址：%s  请求内容: %s", token, activityName,
                    urlAddress, params));
        } else {
            Log.i(String.format("%s %s 请求地址：%s  请求内容: %s", token, activityName,
                    urlAddress, "日志上传请求数据"));
        }
        // execute() blocks until the reply or a timeout: up to 30 s to connect and 60 s per read.
        // Android forbids network calls on the main thread, so this method belongs on a background
        // thread.
        Call call = mOkHttpClient.newCall(request);
        try {
            Response response = call.execute();
            if (response != null && response.isSuccessful()) {
                // This inner try separates parse failures, which get the parse-error message, from
                // network failures, which the outer catch handles.
                try {
                    result = response.body().string();
                    Log.i(String.format("%s %s 返回结果: %s", token, activityName, result));
                    if (okCallback != null) {
                        final Gson gson = new GsonBuilder()
                                .setDateFormat("yyyy-MM-dd HH:mm")
                                .create();
                        final T data = gson.fromJson(result, GenericsTypeUtils.queryParamGenericsType(okCallback));
                        // onResponse runs inside the inner try, so an exception thrown by the
                        // callback is reported again as a parse failure through onFailure.
                        okCallback.onResponse(data);
                    }
                } catch (Exception e) {
                    Log.e(String.format("数据解析错误:%s %s %s 返回结果: %s", token, activityName, urlAddress, result));
                    if (okCallback != null) {
                        okCallback.onFailure(new BusinessException("数据解析错误"));
                    }
                }
            } else {
                // A non-2xx status is reported with the same network-error message as an
                // IOException, unlike the async methods' server-error message. The body is read
                // here only for the log line.
                Log.e(String.format("%s %s 返回结果: %s", token, activityName, response != null ? response.body().string() : result));
                if (okCallback != null) {
                    okCallback.onFailure(new BusinessException("网络异常，请重试"));
                }
            }
        } catch (IOException e) {
            Log.e(String.format("%s %s 异常信息: %s", token, activityName, e.toString()));
            if (okCallback != null) {
                okCallback.onFailure(new BusinessException("网络异常，请重试"));
            }
        }
    }

    /**
     * 同步Post请求，请求内容为表单
     *
     * @param classAc    当前调用请求的类 可为null
     * @param urlAddress URL地址
     * @param paramsMap  请求参数
     * @param okCallback 请求回调接口，拥有泛型，可以不传
     */
    public <T> void doPostFormDataSync(final Activity classAc, final String urlAddress, Map<String, Object> paramsMap, final ResponseCallback<T> okCallback) {
        // Sends the map as a URL-encoded form body with a blocking call and reports the outcome on
        // the caller's thread.
        final String token = "请求时间--" + DateUtils.getMillis(new Date());
        String result = "";
        String activityName = "";
        if (classAc != null) {
            activityName = classAc.getLocalClassName();
        }
        // FormBody produces an application/x-www-form-urlencoded body and encodes the names and
        // values itself.
        FormBody.Builder builder = new FormBody.Builder();

        //往builder里面添加K-V
        if (paramsMap != null && paramsMap.size() > 0) {
            for (String key : paramsMap.keySet()) {
                // Only empty keys are skipped. Values are not filtered, so an empty string is sent
                // as an empty field and null is sent as the text null, unlike the GET methods.
                if (!TextUtils.isEmpty(key)) {
                    builder.add(key, String.valueOf(paramsMap.get(key)));
                }
            }
        }
        //使用builder生成我们的requestBody。
        RequestBody body = builder.build();
        Request request = new Request.Builder()
                .post(body)
                .url(urlAddress)
                .build();
        // The log shows the map converted to JSON by JsonUtils, not the encoded form body. A null
        // map logs the URL alone, and the log-upload path still gets the placeholder.
        if (paramsMap != null) {
            if (!urlAddress.contains("/operates-service/pda/log/upload")) {
                Log.i(String.format("%s %s 请求地址：%s  请求内容: %s", token, activityName,
                        urlAddress, JsonUtils.toJson(paramsMap)));
            } else {
                Log.i(String.format("%s %s 请求地址：%s  请求内容: %s", token, activityName,
                        urlAddress, "日志上传请求数据"));
            }

        } else {
            if (!urlAddress.contains("/operates-service/pda/log/upload")) {
                Log.i(String.format("%s %s 请求地址：%s", token, activityName,
                        urlAddress));
            } else {
                Log.i(String.format("%s %s 请求地址：%s  请求内容: %s", token, activityName,
                        urlAddress, "日志上传请求数据"));
            }
        }
        // As in doPostForJsonSync, this blocks the caller until the reply or a timeout.
        Call call = mOkHttpClient.newCall(request);
        try {
            Response response = call.execute();
            if (response != null && response.isSuccessful()) {
                try {
                    result = response.body().string();
                    Log.i(String.format("%s %s 返回结果: %s", token, activityName, result));
                    if (okCallback != null) {
                        final Gson gson = new GsonBuilder()
                                .setDateFormat("yyyy-MM-dd HH:mm")
                                .create();
                        final T data = gson.fromJson(result, GenericsTypeUtils.queryParamGenericsType(okCallback));
                        // The callback runs inside the parse try block, so an exception it throws
                        // is reported as a parse failure.
                        okCallback.onResponse(data);
                    }
                } catch (Exception e) {
                    Log.e(String.format("数据解析错误:%s %s %s 返回结果: %s", token, activityName, urlAddress, result));
                    if (okCallback != null) {
                        okCallback.onFailure(new BusinessException("数据解析错误"));
                    }
                }
            } else {
                // A non-2xx status gets the network-error message. The body is read only to log
                // it.
                Log.e(String.format("%s %s 返回结果: %s", token, activityName, response != null ? response.body().string() : result));
                if (okCallback != null) {
                    okCallback.onFailure(new BusinessException("网络异常，请重试"));
                }
            }
        } catch (IOException e) {
            Log.e(String.format("%s %s 异常信息: %s", token, activityName, e.toString()));
            if (okCallback != null) {
                okCallback.onFailure(new BusinessException("网络异常，请重试"));
            }
        }
    }

    /**
     * 同步Get请求，参数拼接在 URL 上
     *
     * @param classAc    当前调用请求的类 可为null
     * @param urlAddress URL地址
     * @param paramsMap  请求参数
     * @param okCallback 请求回调接口，拥有泛型，可以不传
     */
    public <T> void doGetDataSync(final Activity classAc, final String urlAddress, Map<String, Object> paramsMap, final ResponseCallback<T> okCallback) {
        // Sends a blocking GET whose query is built the same way as in doGetFormDataAsync, then
        // parses the reply and calls back on the caller's thread.
        final String token = "请求时间--" + DateUtils.getMillis(new Date());
        String result = "";
        String activityName = "";
        if (classAc != null) {
            activityName = classAc.getLocalClassName();
        }
        //添加参数
        StringBuffer paramsBuffer = new StringBuffer();
        if (paramsMap != null) {
            for (String key : paramsMap.keySet()) {
                // Empty keys and empty value text are dropped. A null value is sent as null, and
                // every pair starts with an ampersand.
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(String.valueOf(paramsMap.get(key)))) {
                    paramsBuffer.append("&");
                    paramsBuffer.append(key).append("=").append(paramsMap.get(key));
                }
            }
        }
        // With an empty or null map the URL ends in a bare question mark.
        Request request = new Request.Builder()
                .url(String.format("%s?%s", urlAddress, paramsBuffer.toString()))
                .get()
                .build();
        // Unlike the async GET methods, this one replaces the query in the log with the
        // placeholder for the log-upload path.
        if (!urlAddress.contains("/operates-service/pda/log/upload")) {
            Log.i(String.format("%s %s 请求地址：%s  请求内容: %s", token, activityName,
                    urlAddress, paramsBuffer.toString()));
        } else {
            Log.i(String.format("%s %s 请求地址：%s  请求内容: %s", token, activityName,
                    urlAddress, "日志上传请求数据"));
        }
        Call call = mOkHttpClient.newCall(request);
        try {
            // The call blocks here and must not run on the main thread. Every callback below fires
            // before the method returns.
            Response response = call.execute();
            if (response != null && response.isSuccessful()) {
                try {
                    result = response.body().string();
                    Log.i(String.format("%s %s 返回结果: %s", token, activityName, result));
                    if (okCallback != null) {
                        final Gson gson = new GsonBuilder()
                                .setDateFormat("yyyy-MM-dd HH:mm")
                                .create();
                        final T data = gson.fromJson(result, GenericsTypeUtils.queryParamGenericsType(okCallback));
                        // An exception from the callback is caught by the surrounding block and
                        // reported through onFailure.
                        okCallback.onResponse(data);
                    }
                } catch (Exception e) {
                    Log.e(String.format("数据解析错误:%s %s %s 返回结果: %s", token, activityName, urlAddress, result));
                    if (okCallback != null) {
                        okCallback.onFailure(new BusinessException("数据解析错误"));
                    }
                }
            } else {
                // A non-2xx status gets the same network-error message as a connection failure.
                // The body is read only to log it.
                Log.e(String.format("%s %s 返回结果: %s", token, activityName, response != null ? response.body().string() : result));
                if (okCallback != null) {
                    okCallback.onFailure(new BusinessException("网络异常，请重试"));
                }
            }
        } catch (IOException e) {
            Log.e(String.format("%s %s 异常信息: %s", token, activityName, e.toString()));
            if (okCallback != null) {
                okCallback.onFailure(new BusinessException("网络异常，请重试"));
            }
        }
    }
}

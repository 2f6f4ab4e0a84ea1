package com.valretro.pdaunity.http;

import android.app.Activity;

import java.io.File;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;

/**
 * The requests the app sends through OkHttpUtils. Each answer comes back through the
 * OkHttpResponseCallback: the raw body on onResponse, the message to show on onFailure.
 */
public interface IValretroOkhttpRequest {

    /**
     * 表单 Post 请求（异步，主线程回调）
     */
    void doPostForForm(String url, Map<String, String> params, OkHttpResponseCallback okCallback);

    /**
     * 表单 Post 请求（异步，主线程回调），日志带页面名称
     */
    void doPostForFormZto(Activity activity, String url, Map<String, String> params, OkHttpResponseCallback okCallback);

    /**
     * 表单 Post 请求（同步，调用线程回调）
     */
    void doPostForFormZtoSync(String url, Map<String, String> params, OkHttpResponseCallback callback);

    /**
     * Json Post 请求（同步，调用线程回调）
     */
    void doPostForJsonSync(Activity activity, String url, String jsonContent, OkHttpResponseCallback callback);

    /**
     * Json Post 请求（异步，主线程回调），日志带页面名称
     */
    void doPostZtoForJson(Activity context, String url, String jsonContent, OkHttpResponseCallback okCallback);

    /**
     * Json Post 请求（异步，主线程回调）
     */
    void doPostZtoForJson(String url, String jsonContent, OkHttpResponseCallback okCallback);

    /**
     * Json Post 请求（异步，OkHttp 线程回调）
     */
    void doPostZtoForJsonSync(String url, String jsonContent, OkHttpResponseCallback okCallback);

    /**
     * Get 请求，参数拼接在 URL 上（异步，主线程回调）
     */
    void doGetZtoForJsonSync(Activity activity, String url, Map<String, Object> params, OkHttpResponseCallback okCallback);

    /**
     * Json Post 请求（异步，OkHttp 线程回调）
     */
    void doPostZtoForJsonAsync(String url, String jsonContent, OkHttpResponseCallback okCallback);

    /**
     * multipart/form-data 请求，无文件（异步，主线程回调）
     */
    void doPostZtoForFormData(Activity activity, String url, Map<String, Object> params, OkHttpResponseCallback okCallback);

    /**
     * multipart/form-data 文件上传（异步，主线程回调）
     */
    void doPostZtoForFormData(Activity activity, String url, Map<String, Object> params, Map<String, List<File>> fileMap, MediaType mediaType, OkHttpResponseCallback okCallback);
}

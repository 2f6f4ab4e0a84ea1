/*
 * Shows the integrated query as a web page in a WebView instead of native fragments. afterView
 * reads the access token from the application, sets the title, and sets up the WebView with
 * JavaScript, DOM storage, zoom and no cache. It then loads the start URL, built from
 * Common.integratedQueryWeb with the token and org code. Each non-empty scan reloads the page from
 * mReloadURL with a timestamp, the token and the code; isScan is cleared for that load and set
 * back in onPageFinished. Links stay inside the WebView, the token is replaced with *** in logs,
 * and page titles are passed to the activity title.
 */
package com.valretro.pdaunity.activity.integratedQuery;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.base.PdaApplication;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.tools.Log;

/**
 * 综合-查询（跳转外链接方式）
 */
public class IntegratedQueryWebActivity extends BaseActivity implements View.OnClickListener {
    private WebView mWebView;
    private WebSettings mWebSetting;
    /**
     * Read once in initParam. It is put into both URLs and also masked out of the logged URLs.
     */
    private String mToken;        // token信息
    /**
     * Filled in onScan with, in order, a timestamp, the token and the scanned code.
     */
    private String mReloadURL = Common.integratedQueryWebUrl;   // 刷新地址

    @Override
    protected int contentViewId() {
        return R.layout.activity_integrated_query_web;
    }

    @Override
    protected void afterView() {
        // Must run before initView, since initWebView puts mToken into the first URL.
        initParam();
        initView();
        initViewListener();
    }

    private void initParam() {
        mToken = PdaApplication.getInstance().getAccessToken();
    }

    private void initView() {
        customTitle(0, View.GONE, View.GONE, View.GONE, null, null, getString(R.string.integrated_query_title));
        mWebView = (WebView) findViewById(R.id.activity_integrated_query_web_webView);
        mWebView.setVisibility(View.VISIBLE);
        initWebView();
    }

    private void initViewListener() {
        mBackIV.setOnClickListener(this);
    }

    private void initWebView() {
        //M端-综合：查询
        mWebSetting = mWebView.getSettings();
        // Stops pages loaded from file URLs from reaching content of other origins.
        mWebSetting.setAllowUniversalAccessFromFileURLs(false);
        mWebSetting.setJavaScriptEnabled(true);
        mWebSetting.setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口
        mWebSetting.setCacheMode(WebSettings.LOAD_NO_CACHE); // 关闭webview中缓存
        mWebSetting.setUseWideViewPort(true); // 将图片调整到适合webview的大小
        mWebSetting.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        mWebSetting.setSupportZoom(true); // 支持缩放
        mWebSetting.setBuiltInZoomControls(true); // 设置内置的缩放控件.此处为true时，则webview可以缩放
        mWebSetting.setDisplayZoomControls(false); // 隐藏能原生的缩放控件
        mWebSetting.setDomStorageEnabled(true); // 支持DomStorage
        mWebSetting.setAllowFileAccess(true);// 设置可以访问文件
        mWebSetting.setDatabaseEnabled(true);//允许访问数据库
        mWebSetting.setPluginState(WebSettings.PluginState.ON); // 支持插件
        mWebSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 设置页面的布局渲染方式
        // This call and the next keep the WebView from storing passwords and form data.
        mWebSetting.setSavePassword(false);
        mWebSetting.setSaveFormData(false);
        mWebSetting.setLoadsImagesAutomatically(true); // 支持自动加载图片
        mWebSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); // 设置自适应屏幕，适用于高分辨率机型
        // setMixedContentMode exists only from API 21; compatibility mode lets an HTTPS page load
        // some HTTP subresources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        //缓存问题
        mWebView.clearCache(true);
        // Clearing history and form data before the first load means nothing left over from an
        // earlier page is shown.
        mWebView.clearHistory();
        mWebView.clearFormData();
        mWebView.setWebChromeClient(new QueryWebChromeClient());
        mWebView.setWebViewClient(new QueryWebViewClient());
        // Keeps the WebView's state out of the activity's saved instance state.
        mWebView.setSaveEnabled(false);
        // mOrgCode is inherited from BaseActivity; the start URL carries the token and org code
        // but no scanned code.
        mWebView.loadUrl(String.format(Common.integratedQueryWeb, mToken, mOrgCode));
    }

    @Override
    protected void onScan(String code) {
        super.onScan(code);
        Log.d("扫描数据：" + code);
        if (TextUtils.isEmpty(code)) {
            soundToastError("请扫描相对应的二维码信息");
            return;
        }
        // Cleared here and set true again in onPageFinished, which marks the time the reloaded
        // page is loading.
        isScan = false;
        soundSucceed();
        // The timestamp makes each reload URL different: scanning the same code twice a second
        // apart gives two distinct URLs.
        String timestamp = String.valueOf(System.currentTimeMillis());
        String url = String.format(mReloadURL, timestamp, mToken, code);
        // 日志中隐藏token
        Log.i(String.format("IntegratedQueryWebActivity 综合查询访问路径：%s", String.format(mReloadURL, timestamp, "***", code)));
        mWebView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null check because mWebView is only assigned in initView.
        if (mWebView != null) {
            mWebView.clearCache(true);
            mWebView.clearHistory();
            mWebView.clearFormData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back_iv:
                finish();
                break;
        }
    }

    class QueryWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String target;
            // WebResourceRequest.getUrl is available from API 21. Both overloads load only
            // http/https targets in this WebView and return true, so links with any other scheme
            // go nowhere.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                target = request.getUrl().toString();
            } else {
                target = request.toString();
            }
            if (isWebUrl(target)) {
                view.loadUrl(target);
            }
            return true;// 重新加载
        }

        /**
         * 重写此方法表明点击网页里面的链接还是在当前的webView里跳转，不跳到浏览器那边
         *
         * @param view
         * @param url
         * @return
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (isWebUrl(url)) {
                view.loadUrl(url);
            }
            // Logs the URL even when isWebUrl rejected it and nothing was loaded.
            Log.i(String.format("IntegratedQueryWebActivity 综合查询访问路径：%s", maskToken(url)));
            return true;// 重新加载
        }

        private boolean isWebUrl(String url) {
            return URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.d(String.format("WebView stater:%s", maskToken(url)));
        }

        private String maskToken(String url) {
            // A null url is returned as is, since replace would throw on it. With no token there
            // is nothing to hide.
            if (url == null || TextUtils.isEmpty(mToken)) {
                return url;
            }
            // Replaces every occurrence: with token "abc", ".../q?t=abc&x=1" is logged as
            // ".../q?t=***&x=1".
            return url.replace(mToken, "***");
        }

        /**
         * 页面加载完成调用
         *
         * @param view
         * @param url
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d(String.format("WebView finished:%s", maskToken(url)));
            // Runs after every finished page, including the start page and link navigations, not
            // only after scans.
            isScan = true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Stops the load of any page whose certificate fails; no path calls proceed.
            handler.cancel(); // 证书校验失败时不继续加载
        }
    }

    class QueryWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Passes each title the page reports to the activity's setTitle.
            setTitle(title);
        }

    }
}

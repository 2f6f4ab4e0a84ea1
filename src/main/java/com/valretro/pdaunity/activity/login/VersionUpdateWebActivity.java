/*
 * Reads two intent extras, sets the title from one and loads the other as the page, then waits for
 * the page to start a download. Control leaves this screen only through the download listener,
 * which passes the link to CheckVersionUtils.updateAPK, or through the back icon.
 */
package com.valretro.pdaunity.activity.login;

import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.servers.CheckVersionUtils;
import com.valretro.pdaunity.base.BaseActivity;

/**
 * 版本更新（外部链接方式）
 * Shows the update page of the link "version_update_url"; a download started on the page is
 * fetched and installed like the in-app update. "version_update_strategy" 2 is an optional update,
 * any other value a required one, which only changes the title.
 */
public class VersionUpdateWebActivity extends BaseActivity implements View.OnClickListener {

    private WebView mWebView;

    @Override
    protected int contentViewId() {
        return R.layout.activity_version_update_web;
    }

    @Override
    protected void afterView() {
        // A missing extra defaults to 1, so the title reads as a required update unless 2 is
        // passed.
        int strategy = getIntent().getIntExtra("version_update_strategy", 1);
        String url = getIntent().getStringExtra("version_update_url");
        customTitle(View.VISIBLE, View.GONE, "", getString(strategy == 2
                ? R.string.version_update_later_upgrade : R.string.version_update_must_upgrade));
        mBackIV.setOnClickListener(this);

        mWebView = findViewById(R.id.activity_version_update_web_view);
        // Script and DOM storage are turned on so that pages relying on them can run and start
        // their download.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // Links open in this view rather than in a browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String downloadUrl, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                // Only the download link is used; the page's user agent, disposition, MIME type
                // and length are ignored, and the file name comes from a string resource.
                CheckVersionUtils.getInstance().updateAPK(VersionUpdateWebActivity.this, downloadUrl,
                        getString(R.string.app_file_name));
            }
        });
        // Loaded only after the client and the download listener are set, so the first page and
        // any download it starts already use them.
        mWebView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_back_iv) {
            finish();
        }
    }
}

/*
 * Logs in, opens 综合查询 from the 常用 tab and checks each URL its WebView loads, read back through
 * Robolectric's shadow of the last loaded URL. The token in those URLs is read from PdaApplication
 * after login, so the expected strings follow whatever the login stored.
 */
package com.valretro.pdaunity.activity.integratedQuery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.valretro.pdaunity.AppTestBase;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.menu.MenuFragmentActivity;
import com.valretro.pdaunity.activity.menu.ScanSteps;
import com.valretro.pdaunity.base.PdaApplication;

import org.junit.Test;

/** 综合查询: the H5 page loads with the login token and the site, then with each scanned code. */
public class IntegratedQueryWebActivityTest extends AppTestBase {

    @Test
    public void loadsTheQueryPageWithTheTokenAndTheScannedCode() {
        MenuFragmentActivity menu = login(USER, PASSWORD);
        ScanSteps.openQuery(menu, "综合查询");
        // startNext takes the activity the menu asked to start, so openQuery must have run just
        // before.
        IntegratedQueryWebActivity screen = startNext(menu, IntegratedQueryWebActivity.class);
        WebView web = screen.findViewById(R.id.activity_integrated_query_web_webView);
        String token = PdaApplication.getInstance().getAccessToken();
        // An empty token would still let the URL comparison pass with a bare authtoken=, so this
        // first shows the login really stored one.
        assertTrue(!token.isEmpty());
        assertEquals("http://h5-test.example/#/page_operates/pages/comprehensiveQuery/index?dataSource=PDA&authtoken="
                + token + "&scanData=S001", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        // Robolectric never finishes a page by itself, so onPageFinished is fired by hand; only
        // then is the first scan below taken.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        scan("10000000001200020001");
        String url = shadowOf(web).getLastLoadedUrl();
        // The reloaded URL gets a time query before the fragment, and \d+ accepts any value of it,
        // so the match does not depend on the clock.
        assertTrue(url, url.matches("http://h5-test\\.example/\\?time=\\d+/#/page_operates/pages/comprehensiveQuery/index"
                + "\\?dataSource=PDA&authtoken=" + token + "&scanData=10000000001200020001"));
        // until that page has loaded, a new scan is not taken
        scan("100000000013");
        // No onPageFinished was fired for the reloaded page, so the second scan is dropped and the
        // last URL is still the one from the first scan.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }
}

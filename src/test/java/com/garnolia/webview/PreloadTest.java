/*
 * Checks that onPagePreloadFinish is reported exactly once, and only after each preloaded URL's
 * view has finished loading at least once. A repeated finish of one view does not count for the
 * other view, and finishes after the report are not heard again.
 */
package com.garnolia.webview;

import static org.junit.Assert.assertEquals;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PreloadTest {
    private static final String FIRST = "https://example.com/a";
    private static final String SECOND = "https://example.com/b";

    @Test
    public void finishesOnceWhenEveryPageHasLoaded() throws Exception {
        Unity unity = new Unity();
        MixWebViewBridge.bridgeProloadWebView("[\"" + FIRST + "\",\"" + SECOND + "\"]", unity);
        WebView first = MixWebViewPreload.shareInstance().getWebView(FIRST);
        WebView second = MixWebViewPreload.shareInstance().getWebView(SECOND);

        Unity.load(first, FIRST);
        // A redirect finishes the same page again; the second page is still loading.
        Unity.load(first, FIRST + "/redirect");
        assertEquals(Collections.emptyList(), unity.calls);
        Unity.load(second, SECOND);
        // Both views have now finished at least once, so the report arrives.
        assertEquals(Arrays.asList("onPagePreloadFinish"), unity.calls);
        // A later navigation finishes too, and is not heard again.
        Unity.load(first, FIRST + "/next");
        assertEquals(Arrays.asList("onPagePreloadFinish"), unity.calls);
    }
}

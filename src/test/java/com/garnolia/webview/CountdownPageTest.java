/*
 * Tests the countdown page that bridgeJumpWebView opens. It checks that the loading panel follows
 * the page's start and finish, and that closing early shows tips with the seconds left and the
 * amount. It also checks that back first steps through the page's history, that a URL which was
 * not preloaded finishes the page at once, and that errors and key events reach the listener. Each
 * test gets a new Unity, whose calls list records the callbacks in order, and preloads the one
 * URL.
 */
package com.garnolia.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.garnolia.h5.webview.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CountdownPageTest {
    private static final String URL = "https://example.com/offer";
    private Unity unity;

    @Before
    public void preload() throws Exception {
        unity = new Unity();
        // Preloading alone reports nothing, because no load is played here; calls therefore starts
        // empty in each test.
        MixWebViewBridge.bridgeProloadWebView("[\"" + URL + "\"]", unity);
    }

    private MixWebViewActivity jump(String url, int seconds) {
        // The amount 1.5 appears in the tips text as "$1.5".
        MixWebViewBridge.bridgeJumpWebView(url, seconds, 1.5, unity);
        return unity.started(MixWebViewActivity.class);
    }

    // the activity adds the page at index 1
    private static WebView pageView(MixWebViewActivity page) {
        return (WebView) ((ViewGroup) page.findViewById(R.id.mix_id_panel_activity)).getChildAt(1);
    }

    private static int visibility(MixWebViewActivity page, int id) {
        return page.findViewById(id).getVisibility();
    }

    @Test
    public void earlyCloseShowsTipsUntilAbandon() {
        MixWebViewActivity page = jump(URL, 30);
        WebView view = pageView(page);
        WebViewClient client = shadowOf(view).getWebViewClient();

        client.onPageStarted(view, URL, null);
        assertEquals(View.VISIBLE, visibility(page, R.id.mix_id_panel_loading));
        client.onPageFinished(view, URL);
        assertEquals(View.GONE, visibility(page, R.id.mix_id_panel_loading));

        page.findViewById(R.id.mix_id_btn_close).performClick();
        assertEquals(View.VISIBLE, visibility(page, R.id.mix_id_panel_tips));
        // 30 s less the few ms since the jump, rounded up.
        assertEquals("Play for 30 more seconds to win $1.5",
                ((TextView) page.findViewById(R.id.mix_id_text_seconds)).getText().toString());
        // Showing the tips keeps the page open.
        assertFalse(page.isFinishing());

        // Continue hides the tips and leaves the page running.
        page.findViewById(R.id.mix_id_btn_continue).performClick();
        assertEquals(View.GONE, visibility(page, R.id.mix_id_panel_tips));

        page.findViewById(R.id.mix_id_btn_close).performClick();
        // Abandon after a second early close finishes the page and reports onPageClose with
        // timeOut false.
        page.findViewById(R.id.mix_id_btn_abandon).performClick();
        assertTrue(page.isFinishing());
        assertEquals(Arrays.asList("onPageStarted " + URL, "onPageFinished " + URL, "onPageClose " + URL + " false"),
                unity.calls);
    }

    @Test
    public void backWhileTipsShowTakesTheTimeOffOnce() throws Exception {
        MixWebViewActivity page = jump(URL, 30);
        // 30 s less 1.1 s leaves 28.9 s, shown rounded up as 29; taking the elapsed time off twice
        // would show a smaller number.
        Thread.sleep(1100);
        // The first back press opens the tips; the second comes while they show and must leave the
        // text unchanged.
        page.onBackPressed();
        page.onBackPressed();
        assertEquals("Play for 29 more seconds to win $1.5",
                ((TextView) page.findViewById(R.id.mix_id_text_seconds)).getText().toString());
    }

    @Test
    public void pageFinishesWithoutAListener() {
        // A null listener: the page must still react to its client's callbacks without reporting
        // to anyone.
        MixWebViewBridge.bridgeJumpWebView(URL, 30, 1.5, null);
        MixWebViewActivity page = unity.started(MixWebViewActivity.class);
        WebView view = pageView(page);
        shadowOf(view).getWebViewClient().onPageFinished(view, URL);
        assertEquals(View.GONE, visibility(page, R.id.mix_id_panel_loading));
    }

    @Test
    public void backGoesBackInThePageFirstThenClosesAfterTheTime() {
        // Zero seconds means the time is already up when the page opens.
        MixWebViewActivity page = jump(URL, 0);
        WebView view = pageView(page);
        shadowOf(view).pushEntryToHistory(URL);
        shadowOf(view).pushEntryToHistory("https://example.com/next");

        // With two history entries, back steps the page back once and keeps the activity open.
        page.onBackPressed();
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(page.isFinishing());

        // With no history left, back closes the page and reports timeOut true.
        page.onBackPressed();
        assertTrue(page.isFinishing());
        assertEquals(Arrays.asList("onPageClose " + URL + " true"), unity.calls);
    }

    @Test
    public void urlNotPreloadedFinishesAtOnce() {
        // The URL is not in the preload map, so the page finishes during creation.
        assertTrue(jump("https://example.com/other", 30).isFinishing());
    }

    @Test
    public void errorsAndKeysReachTheListener() {
        MixWebViewActivity page = jump(URL, 30);
        WebView view = pageView(page);
        WebViewClient client = shadowOf(view).getWebViewClient();

        // A proxy whose every method returns false, so the request reads as not the main frame;
        // the test shows such a subresource error is still reported.
        WebResourceRequest subresource = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> false);
        client.onReceivedError(view, subresource, new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
        // The listener gets the status code and the encoding passed to the response, here 404 and
        // utf-8.
        client.onReceivedHttpError(view, null, new WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null));
        // The client returns the listener's answer: true for BACK (code 4) and false for A (code
        // 29).
        assertTrue(client.shouldOverrideKeyEvent(view, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(client.shouldOverrideKeyEvent(view, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertEquals(Arrays.asList("onReceivedError -2 net::ERR_NAME_NOT_RESOLVED", "onReceivedHttpError 404 utf-8",
                "shouldOverrideKeyEvent 4", "shouldOverrideKeyEvent 29"), unity.calls);
    }
}

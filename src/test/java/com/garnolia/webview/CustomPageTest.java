/*
 * Tests the custom page opened by bridgeJumpCustomWebView. It is shown at the rect in INFO with
 * its history rewound, a tap moves it full screen and close brings it back.
 * bridgeCloseCustomWebView detaches it and reports once, the countdown page closes it silently,
 * and a URL that was not preloaded shows nothing. The preloaded view is kept from the setup so
 * that each test can check it is the same object that moves.
 */
package com.garnolia.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.garnolia.h5.webview.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CustomPageTest {
    private static final String URL = "https://example.com/custom";
    private static final String INFO = "{\"posX\":10,\"posY\":20,\"width\":300,\"height\":200,\"url\":\"" + URL + "\"}";
    private Unity unity;
    private ViewGroup content;
    private WebView view;

    @Before
    public void preload() throws Exception {
        unity = new Unity();
        content = unity.activity.findViewById(android.R.id.content);
        MixWebViewBridge.bridgeProloadWebView("[\"" + URL + "\"]", unity);
        view = MixWebViewPreload.shareInstance().getWebView(URL);
    }

    /**
     * The expected values are INFO's posX, posY, width and height.
     */
    private void assertShownInRect() {
        assertSame(content, view.getParent());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(Arrays.asList(10, 20, 300, 200),
                Arrays.asList(params.leftMargin, params.topMargin, params.width, params.height));
    }

    @Test
    public void tapOpensFullScreenAndCloseBringsItBack() {
        // Two entries give showAndReset history to rewind.
        shadowOf(view).pushEntryToHistory(URL);
        shadowOf(view).pushEntryToHistory(URL + "/next");
        MixWebViewBridge.bridgeJumpCustomWebView(INFO, unity);
        assertShownInRect();
        assertFalse(view.canGoBack());
        assertTrue(MixCustomWebView.shareInstance().isShowing());

        Unity.tap(view);
        MixCustomWebViewActivity full = unity.started(MixCustomWebViewActivity.class);
        assertSame(full.findViewById(R.id.mix_id_panel_activity), view.getParent());
        // The full-screen activity puts the view at index 2 of its panel.
        assertEquals(2, ((ViewGroup) view.getParent()).indexOfChild(view));
        // A tap on the full-screen page opens nothing more.
        Unity.tap(view);
        // The first started() took the earlier intent, so null here means the second tap started
        // no activity.
        assertNull(shadowOf(unity.activity).getNextStartedActivity());

        // Refresh reloads the page once.
        full.findViewById(R.id.mix_id_btn_refresh).performClick();
        assertEquals(1, shadowOf(view).getReloadInvocations());
        full.findViewById(R.id.mix_id_btn_close).performClick();
        assertTrue(full.isFinishing());
        assertShownInRect();

        MixWebViewBridge.bridgeCloseCustomWebView();
        assertNull(view.getParent());
        assertFalse(MixCustomWebView.shareInstance().isShowing());
        assertEquals(Arrays.asList("onPageClose " + URL + " false"), unity.calls);
        // With the touch listener gone, a tap on the detached view starts nothing.
        Unity.tap(view);
        assertNull(shadowOf(unity.activity).getNextStartedActivity());
    }

    @Test
    public void countdownPageClosesItWithoutTelling() {
        MixWebViewBridge.bridgeJumpCustomWebView(INFO, unity);
        // Opening the countdown page for the same URL takes the view, closing the custom page
        // without any callback.
        MixWebViewBridge.bridgeJumpWebView(URL, 30, 1, unity);
        assertFalse(MixCustomWebView.shareInstance().isShowing());
        unity.started(MixWebViewActivity.class);
        assertEquals(Collections.emptyList(), unity.calls);
    }

    @Test
    public void urlNotPreloadedShowsNothing() {
        // Count the children first, so that the check shows nothing was added.
        int before = content.getChildCount();
        MixWebViewBridge.bridgeJumpCustomWebView(INFO.replace(URL, "https://example.com/other"), unity);
        assertEquals(before, content.getChildCount());
        assertFalse(MixCustomWebView.shareInstance().isShowing());
    }
}

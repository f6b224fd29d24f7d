/*
 * Creates one WebView per URL ahead of use, keeps them in a map keyed by URL, and tells the
 * listener, if one is set, once all have finished their first page. preload resets the counters,
 * sets total to the list size and tracks each new view in loadingViews; the shared client moves a
 * view out of that set on its first finished page and fires onPagePreloadFinish when the count
 * reaches total. getWebView hands out the stored view after detaching it from any parent,
 * returning the same object on later calls. The state lives in the singleton and is changed from
 * WebView callbacks, which run on the UI thread.
 */
package com.garnolia.webview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class MixWebViewPreload {
    private final static String TAG = "UniWebView";

    /**
     * Keyed by the exact URL string; a later preload of the same URL replaces its entry, and
     * nothing removes entries.
     */
    private HashMap<String,WebView> webViewHashMap = new HashMap<String,WebView>();
    private HashMap<String,WebView> layerWebViewHashMap = new HashMap<String,WebView>();

    /**
     * Replaced on each preload, so only the latest caller hears of completion.
     */
    private IWebViewListenter listenter = null;

    //预加载是否已经完成
    private boolean isPreloadFinish = false;
    private int total = 999;
    private int finishCount = 0;
    // Views of the current preload whose first page has not finished yet.
    private HashSet<WebView> loadingViews = new HashSet<WebView>();

    private MixWebViewPreload() {
    }

    //单例
    public static class Singleton {
        public final static MixWebViewPreload INSTANCE = new MixWebViewPreload();

        private Singleton() {}
    }

    public static MixWebViewPreload shareInstance() {
        return MixWebViewPreload.Singleton.INSTANCE;
    }

    /**
     * Builds a view on the activity's context with JavaScript, DOM storage and an app cache under
     * the files directory, zoom off and a white background, and starts loading so the page is
     * ready before it is shown.
     */
    public WebView createWebView(Activity activity, String url) {
        WebView webview = new WebView(activity);
        WebSettings webSettings = webview.getSettings();
        //缓存路径
        String cacheDir = activity.getFilesDir().getAbsolutePath() + "/cache/";

        webSettings.setAppCachePath(cacheDir);
        //启用缓存
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        //启用JS
        webSettings.setJavaScriptEnabled(true);
        //关闭WebView中缩放按钮
        webSettings.setSupportZoom(false);
        webview.setBackgroundColor(Color.WHITE);

        // MixWebViewActivity swaps in its own client when it shows the view, ending the counting
        // for it.
        webview.setWebViewClient(new MixWebViewPreload.MixWebViewclient());

        webview.loadUrl(url);
        return webview;
    }

    public static class MixWebViewclient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.i(TAG, String.format("preload onPageFinished ----- %s;", url));
            // Each view counts once, on its first finished page; redirects and later navigations
            // do not count.
            if (MixWebViewPreload.shareInstance().loadingViews.remove(view)) {
                MixWebViewPreload.shareInstance().finishCount += 1;
            }
            // Fires once a preload, on the finishCount that equals total: with 3 URLs, when the third
            // view finishes. An empty list never fires, because the count starts above 0.
            if (MixWebViewPreload.shareInstance().finishCount == MixWebViewPreload.shareInstance().total &&
                    !MixWebViewPreload.shareInstance().isPreloadFinish && MixWebViewPreload.shareInstance().listenter != null) {
                MixWebViewPreload.shareInstance().isPreloadFinish = true;
                MixWebViewPreload.shareInstance().listenter.onPagePreloadFinish();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.i(TAG, String.format("preload onPageStarted ----- %s;", url));
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Log.i(TAG, "shouldOverrideUrlLoading ----- ");

            String requestingUrl = request.getUrl().toString();
            String requestingScheme = request.getUrl().getScheme();

            // Non-web schemes reload the original URL, as in the activity's client.
            view.loadUrl(("http".equals(requestingScheme) || "https".equals(requestingScheme)) ? requestingUrl : view.getOriginalUrl());
            return true;
        }
    }

    // get preload webview by url
    public WebView getWebView(String url) {
        // A URL not passed to preload yields null.
        if (!this.webViewHashMap.containsKey(url)) {
            Log.e(TAG, "The urls need to be preloaded " + url);
            return null;
        }
        WebView webview = this.webViewHashMap.get(url);
        // Detached so the caller can add it to its own layout.
        if (webview.getParent() != null) {
            ((ViewGroup) webview.getParent()).removeView(webview);
        }
        return webview;
    }

    //preload
    public void preload(Activity activity, List<String> urls, IWebViewListenter listenter) {
        // The list is read before any reset, so a null list throws before state changes.
        Log.i(TAG, String.format("start preload url size: %d;", urls.size()));
        // Duplicate URLs keep only the last WebView in the map, but each still loads and counts
        // toward total.
        this.total = urls.size();
        this.listenter = listenter;
        // A new preload starts its own count.
        this.finishCount = 0;
        this.isPreloadFinish = false;
        this.loadingViews.clear();
        int size = urls.size();
        for (int i = 0; i < size; i++) {
            String url = urls.get(i);
            WebView webview = createWebView(activity, url);
            this.webViewHashMap.put(url, webview);
            // Tracked by view rather than URL, so duplicate URLs each count once.
            this.loadingViews.add(webview);
            Log.i(TAG, String.format("start preload url: %s;", url));
        }
    }
}

package com.garnolia.webview;

/**
 * Callbacks to the game. Unity implements this interface and hands it to MixWebViewBridge.
 */
public interface IWebViewListenter {
    void onPagePreloadFinish();

    void onPageStarted(String url);

    void onPageFinished(String url);

    void onPageClose(String url, boolean timeOut);

    void onReceivedError(int code, String description);

    void onReceivedHttpError(int statusCode, String encoding);

    /**
     * Returning true keeps the key from the page.
     */
    boolean shouldOverrideKeyEvent(int keyCode);
}

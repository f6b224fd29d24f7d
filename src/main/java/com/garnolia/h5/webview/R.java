package com.garnolia.h5.webview;

public final class R {
    private R() {}
}

/*
 * Mutable record of position, size, time, amount and URL, with no logic.
 */
package com.garnolia.webview;

public class MixWebInfo {
    public int posX;
    public int posY;
    public int width;
    public int height;
    public long seconds;
    public double amount;
    public String url;
}

package com.ralmerex.config;

/**
 * Screen size in pixels, set by MyApplication from the display metrics.
 */
public class ScreenUtil {
    public static int screenWidth;
    public static int screenHeight;
}

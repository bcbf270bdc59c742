/*
 * Returns the display width in pixels from system resources, without needing a Context.
 */
package com.alvero.tm.utils;

import android.content.res.Resources;

/**
 * 屏幕尺寸
 */
public class ScreenUtils {

    /**
     * 屏幕宽度（像素）
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}

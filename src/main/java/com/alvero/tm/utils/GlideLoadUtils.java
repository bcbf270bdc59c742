/*
 * Loads images into an ImageView with Glide, with a cross-fade and an error image, and skips the
 * load when the context is an Activity that is finishing or destroyed. The instance is a lazily
 * created singleton that holds no state.
 */
package com.alvero.tm.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Glide加载图片，失败时显示错误图
 */
public class GlideLoadUtils {

    private static GlideLoadUtils instance;

    private GlideLoadUtils() {
    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized GlideLoadUtils getInstance() {
        if (instance == null) {
            instance = new GlideLoadUtils();
        }
        return instance;
    }

    /**
     * 加载网络或本地路径的图片
     */
    public void glideLoad(Context context, String url, ImageView imageView, int errorRes) {
        if (isDestroyed(context)) {
            return;
        }
        Glide.with(context).load(url).error(errorRes).crossFade().into(imageView);
    }

    /**
     * 加载资源图片
     */
    public void glideLoad(Context context, int resId, ImageView imageView, int errorRes) {
        if (isDestroyed(context)) {
            return;
        }
        Glide.with(context).load(resId).error(errorRes).crossFade().into(imageView);
    }

    // 界面已关闭时Glide不能再加载
    private boolean isDestroyed(Context context) {
        // Glide.with throws IllegalArgumentException for a destroyed Activity. A non-Activity
        // context, such as the application, always loads. Activity.isDestroyed needs API level 17.
        return context instanceof Activity
                && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed());
    }
}

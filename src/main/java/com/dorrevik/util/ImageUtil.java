/*
 * Thin wrapper over NetworkImageView: the url and placeholder resource go straight to setImageUrl,
 * which runs the fetch and swaps the image in.
 */
package com.dorrevik.util;

import android.content.Context;

import com.dorrevik.android.volley.toolbox.NetworkImageView;

/**
 * Loads images from the network into image views.
 */
public final class ImageUtil {

    /**
     * Shows defaultResId at once, then the image fetched from url once it has arrived. The flag is
     * passed as false by every caller; no behaviour is attached to it.
     */
    public static void loadImage(Context context, NetworkImageView view, String url, int defaultResId, boolean flag) {
        view.setImageUrl(url, defaultResId);
    }
}

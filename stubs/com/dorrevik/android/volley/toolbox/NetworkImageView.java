/*
 * Stand-in for the renamed Volley NetworkImageView (com.dorrevik.android.volley.toolbox): an
 * ImageView that shows a default image, then the image fetched from a URL on a background thread.
 */
package com.dorrevik.android.volley.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class NetworkImageView extends ImageView {
    private String url;

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows defaultResId now and the decoded image of url when it arrives, unless url was replaced. */
    public void setImageUrl(final String url, int defaultResId) {
        this.url = url;
        setImageResource(defaultResId);
        if (url == null || url.isEmpty()) {
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap != null) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                if (url.equals(NetworkImageView.this.url)) {
                                    setImageBitmap(bitmap);
                                }
                            }
                        });
                    }
                } catch (IOException e) {
                    Log.w("NetworkImageView", "cannot load " + url, e);
                }
            }
        }).start();
    }
}

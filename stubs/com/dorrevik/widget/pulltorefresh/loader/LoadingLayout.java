/*
 * Stand-in for the renamed pull-to-refresh library's loading layout
 * (com.dorrevik.widget.pulltorefresh.loader): the header holding the loading icon. A list calls
 * pullToRefresh, pull, releaseToRefresh, refreshing and reset, which hand over to the subclass.
 */
package com.dorrevik.widget.pulltorefresh.loader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorrevik.widget.pulltorefresh.PullToRefreshBase;

public abstract class LoadingLayout extends FrameLayout {
    static final Interpolator ANIMATION_INTERPOLATOR = new LinearInterpolator();

    protected final ImageView mLoadingImage;

    public LoadingLayout(Context context, PullToRefreshBase.Mode mode, int orientation) {
        super(context);
        mLoadingImage = new ImageView(context);
        addView(mLoadingImage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setLoadingDrawable(context.getDrawable(getDefaultDrawableResId()));
        reset();
    }

    public final void setLoadingDrawable(Drawable drawable) {
        mLoadingImage.setImageDrawable(drawable);
        setPivotFromDrawable(drawable);
    }

    public final void pullToRefresh() {
        onPullStarted();
    }

    /** scale: how far the list is pulled, as a fraction of this header's size. */
    public final void pull(float scale) {
        onPull(scale);
    }

    public final void releaseToRefresh() {
        onReleased();
    }

    public final void refreshing() {
        startLoading();
    }

    public final void reset() {
        resetLoading();
    }

    public abstract void setPivotFromDrawable(Drawable drawable);

    protected abstract void onPullStarted();

    protected abstract void onPull(float scale);

    protected abstract void startLoading();

    protected abstract void onReleased();

    protected abstract void resetLoading();

    protected abstract int getDefaultDrawableResId();
}

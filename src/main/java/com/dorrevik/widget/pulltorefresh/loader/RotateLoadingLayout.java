/*
 * Drives the loading icon of a pull-to-refresh header or footer. While the user pulls, onPull
 * turns the icon through an image matrix about a pivot taken from the drawable's centre. Once
 * loading starts, an endless view animation spins the icon instead. resetLoading stops the spin
 * and clears the matrix, so the next pull starts again from zero degrees.
 */
package com.dorrevik.widget.pulltorefresh.loader;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.dorrevik.util.ResIds;
import com.dorrevik.widget.pulltorefresh.PullToRefreshBase;

/**
 * Loading layout whose icon rotates with the pull and spins while loading.
 */
public final class RotateLoadingLayout extends LoadingLayout {
	
	/**
	 * Milliseconds for one 0-to-720 degree cycle of the loading spin, so each cycle is two full
	 * turns in 1.2 s before it restarts.
	 */
	static final int ROTATION_DURATION = 1200;
	
	private final Matrix mMatrix;
	/**
	 * Pivot in image pixels for the pull rotation; it stays at 0,0 (the top-left corner) until
	 * setPivotFromDrawable receives a non-null drawable.
	 */
	private float pivotX,pivotY;
	// true: angle follows the pull directly; false: rotates only in the second half of the pull
	private final boolean mUseSimpleRotation = true;
	
	private final Animation mRotateAnimation;

	
	public RotateLoadingLayout(Context context,
			PullToRefreshBase.Mode mode, int orientation) {
		super(context, mode, orientation);
		
		// The MATRIX scale type is needed for the setImageMatrix rotations made in onPull to take
		// effect.
		mLoadingImage.setScaleType(ImageView.ScaleType.MATRIX);
		mMatrix = new Matrix();
		mLoadingImage.setImageMatrix(mMatrix);
		// Turns about the view's own centre (half its width and height), not the matrix pivot, and
		// restarts from 0 each cycle.
		mRotateAnimation = new RotateAnimation(0.0f, 720.0f,
				Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateAnimation.setInterpolator(ANIMATION_INTERPOLATOR);
		mRotateAnimation.setDuration(ROTATION_DURATION);
		mRotateAnimation.setRepeatCount(Animation.INFINITE);
		mRotateAnimation.setRepeatMode(Animation.RESTART);
	}

	@Override
	public final void setPivotFromDrawable(Drawable drawable) {
		if (drawable != null) {
			// Example: a drawable 49 px wide gives 24.5, which rounds to 25.
			pivotX = Math.round(drawable.getIntrinsicWidth() / 2f);
			pivotY = Math.round(drawable.getIntrinsicHeight() / 2f);
		}
	}
		
	@Override
	protected final void onPullStarted() {
		
	}

	@Override
	protected final void onPull(float scale) {
		float angle;
		
		if (mUseSimpleRotation) {
			// Example: scale 0.5 gives 45 degrees, and scale 1 gives 90.
			angle = scale * 90f;
		} else {
			// Maps scale 0.5..1 to 0..180 degrees and clamps outside that range; for example,
			// scale 0.75 gives 270 - 180 = 90.
			angle = Math.max(0f, Math.min(180f, scale * 360f - 180f));
		}
		mMatrix.setRotate(angle, pivotX, pivotY);
		mLoadingImage.setImageMatrix(mMatrix);
	}

	@Override
	protected final void startLoading() {
		mLoadingImage.startAnimation(mRotateAnimation);
	}

	@Override
	protected final void onReleased() {
		
	}

	@Override
	protected final void resetLoading() {
		mLoadingImage.clearAnimation();
		resetMatrix();
	}

	@Override
	protected final int getDefaultDrawableResId() {
		return ResIds.drawable.pull_refresh_rotate_icon;
	}

	private void resetMatrix() {
		if (mMatrix != null) {
			mMatrix.reset();
			mLoadingImage.setImageMatrix(mMatrix);
		}
	}
}

/*
 * Checks the pull-to-refresh rotating loader through one cycle: pulling turns the icon's image
 * matrix in proportion to the pull, refreshing starts an endless spin animation, and reset drops
 * both the animation and the turn. The rotation is observed by mapping one point on the icon
 * through its image matrix.
 */
package com.dorrevik.widget.pulltorefresh.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;

import org.robolectric.RuntimeEnvironment;

import com.dorrevik.widget.pulltorefresh.PullToRefreshBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RotateLoadingLayoutTest {

    /** Where the icon's point (x, y) is drawn under its image matrix. */
    private static float[] map(RotateLoadingLayout layout, float x, float y) {
        // mapPoints writes the mapped coordinates back into p, so the same array is returned.
        float[] p = {x, y};
        Matrix m = layout.mLoadingImage.getImageMatrix();
        m.mapPoints(p);
        return p;
    }

    @Test
    public void pullRotatesRefreshSpinsResetReturns() {
        RotateLoadingLayout layout = new RotateLoadingLayout(RuntimeEnvironment.getApplication(),
                PullToRefreshBase.Mode.PULL_FROM_START, LinearLayout.VERTICAL);
        // Measure and layout give the loader and its icon a size before any rotation is applied.
        layout.measure(0, 0);
        layout.layout(0, 0, 100, 100);
        // the 32 px icon turns about its centre (16, 16): half a pull is 45 degrees, a full one 90
        layout.pullToRefresh();
        layout.pull(0.5f);
        // (32, 16) lies 16 px right of the centre; turned 45 degrees it lands at 16 + 16/√2 ≈
        // 27.31 on both axes.
        float[] p = map(layout, 32, 16);
        assertEquals(16 + 16 / Math.sqrt(2), p[0], 0.01);
        assertEquals(16 + 16 / Math.sqrt(2), p[1], 0.01);
        layout.pull(1f);
        p = map(layout, 32, 16);
        assertEquals(16, p[0], 0.01);
        assertEquals(32, p[1], 0.01);

        layout.releaseToRefresh();
        layout.refreshing();
        Animation spin = layout.mLoadingImage.getAnimation();
        assertTrue(spin instanceof RotateAnimation);
        assertEquals(1200, spin.getDuration());
        assertEquals(Animation.INFINITE, spin.getRepeatCount());

        layout.reset();
        assertNull(layout.mLoadingImage.getAnimation());
        // With no turn left, the matrix maps the point onto itself.
        p = map(layout, 32, 16);
        assertEquals(32, p[0], 0.01);
        assertEquals(16, p[1], 0.01);
    }
}

/*
 * Converts dp to pixels with the system display density, rounding to nearest; e.g. 10 dp at
 * density 2.75 gives 27.5 + 0.5, truncated to 28.
 */
package com.dorrevik.widget.signprogress;

import android.content.res.Resources;

/**
 * dp to px by the display density.
 */
final class DimenUtil {

    static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    static int dipToPx(int dip) {
        return dpToPx(dip);
    }
}

/*
 * Converts between dp, sp and pixels using the density factors in the display metrics of the given
 * Resources.
 */
package com.zxing.camera;

import android.content.res.Resources;

/**
 * 单位换算工具类
 */
public class DP_SP_PX_Utils {
    /**
     * Dp转PX
     */
    public static int dip2px(Resources resources, float dpValue){
        final float scale = resources.getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest integer: 7 dp at
        // density 1.5 gives 10.5, plus 0.5 is 11.
        return (int) (dpValue * scale + 0.5f);
    }
    /**
     * Dp转PX
     */
    public static float dp2px(Resources resources, float dpValue){
        final float scale = resources.getDisplayMetrics().density;
        // Unlike dip2px, this returns the unrounded float.
        return dpValue * scale;
    }

    /**
     * PX转DP
     */
    public static int px2dip(Resources resources, float pxValue) {
            final float scale = resources.getDisplayMetrics().density;
            return (int) (pxValue / scale + 0.5f);
    }


    /**
     * SP转换为PX
     */
    public static float sp2px(Resources resources, float spVal)
    {
        // Uses scaledDensity, so the result also follows the user's font size setting.
        return spVal * resources.getDisplayMetrics().scaledDensity;
    }

}

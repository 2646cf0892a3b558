/*
 * Checks that AdHelper.getAdId reads its id for a real activity, and that it returns an empty
 * string rather than throwing when it is given no context.
 */
package com.taltevel.helper;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdHelperTest {

    @Test
    public void adIdComesFromAssets() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("10086", new AdHelper().getAdId(activity));
        assertEquals("", new AdHelper().getAdId(null));
    }
}

/*
 * Checks that OKUtils.id returns a non-empty id, keeps it as the whole content of the INSTALLATION
 * file in the app's files directory, and returns the same id on a second call.
 */
package com.lk.event.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class OKUtilsTest {

    @Test
    public void installIdIsKeptInAFileAndStaysTheSame() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String id = OKUtils.id(context);
        assertFalse(id.isEmpty());
        // The whole file is compared, so nothing but the id may be written.
        assertEquals(id, new String(Files.readAllBytes(new File(context.getFilesDir(), "INSTALLATION").toPath())));
        assertEquals(id, OKUtils.id(context));
    }
}

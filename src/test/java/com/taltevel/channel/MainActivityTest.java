/*
 * Starts StubServer, builds MainActivity under Robolectric and calls FirstWriteXml. It then checks
 * that a request carrying command_id reached the server's /erating path, and that the parsed reply
 * was logged under the LK_Platform tag.
 */
package com.taltevel.channel;

import static com.taltevel.helper.ChannelJobsTest.await;
import static com.taltevel.helper.ChannelJobsTest.log;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void eratingPostsToTheConfiguredServerAndParsesItsReply() throws Exception {
        StubServer.start(StubServer.PORT);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.FirstWriteXml("u1", "127.0.0.1", "179");
        // The reply is handled asynchronously, so this waits, pumping the main looper, until the
        // result line has been logged; the two later assertions read lines from the same log.
        await(() -> log("LK_Platform", "result_code = ") != null);
        assertTrue(new ArrayList<>(StubServer.received).stream().anyMatch(r -> r.startsWith("/erating ") && r.contains("command_id")));
        assertTrue(log("LK_Platform", "result_code = ").equals("result_code = 1"));
        assertTrue(log("LK_Platform", "user_name = ").equals("user_name = u1"));
    }
}

/*
 * Robolectric tests of CustomerService.UnityCallService, which turns a JSON parameter string from
 * the game into a chat screen launch. Each test first sets a built Activity as
 * UnityPlayer.currentActivity, because the started intent is read back from that activity. The
 * main looper is then idled so work posted to it runs before anything is checked.
 */
package com.lk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sobot.chat.activity.SobotChatActivity;
import com.sobot.chat.api.model.Information;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {

    @Test
    public void unityOpensTheChatForThePlayer() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;
        // userId fills both uid and uname, and nickname becomes the real name, as the assertions
        // below check.
        CustomerService.getInstance().UnityCallService("{\"appKey\":\"key-1\",\"userId\":\"u42\",\"nickname\":\"Ann\","
                + "\"phoneNum\":\"555\",\"email\":\"ann@example.org\"}");
        // Runs whatever the call posted to the main looper; without this the started intent may
        // not be recorded yet.
        shadowOf(Looper.getMainLooper()).idle();

        Intent chat = shadowOf(game).getNextStartedActivity();
        assertEquals(SobotChatActivity.class.getName(), chat.getComponent().getClassName());
        Information info = (Information) chat.getSerializableExtra(SobotChatActivity.EXTRA_INFO);
        assertEquals("key-1", info.getAppKey());
        assertEquals("u42", info.getUid());
        assertEquals("u42", info.getUname());
        assertEquals("Ann", info.getRealname());
        assertEquals("555", info.getPhone());
        assertEquals("ann@example.org", info.getEmail());
        // Builds the chat screen from the captured intent; its first content child shows name, uid
        // and app key in the form "Ann (u42) @ key-1".
        SobotChatActivity screen = Robolectric.buildActivity(SobotChatActivity.class, chat).setup().get();
        TextView text = (TextView) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Ann (u42) @ key-1", text.getText().toString());
    }

    @Test
    public void noChatOutsideUnityOrForMalformedParams() {
        // With no current Unity activity the call throws at once, before the JSON is used, even
        // for an empty object.
        UnityPlayer.currentActivity = null;
        try {
            CustomerService.getInstance().UnityCallService("{}");
            fail("outside Unity");
        } catch (IllegalStateException e) {
            assertEquals("Please call init function after unity has been launched!", e.getMessage());
        }

        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;
        // Malformed JSON is not thrown back to the caller: the call returns normally and, after
        // idling, no activity has been started.
        CustomerService.getInstance().UnityCallService("not json");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}

/*
 * Robolectric tests that drive LKShareController as the game would and check both sides of a
 * share: the request WeChat receives, recorded in WXApp.received, and the answer routed back
 * through the callback activity. setUp resets the static state the controller and WXApp share
 * (Unity target, recorded requests, answer code, captured log), so each test starts clean. After
 * each share, request(n) waits for the n-th request, and answer() opens the activity that WeChat
 * started. Results reach Unity as UnityPlayer log lines of the form Project.Method(result), or
 * reach a WXCallBackListener for Java callers.
 */
package com.lk.wx.share.wxapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.lk.wx.share.wxapi.callback.WXCallBackActivity;
import com.lk.wx.share.wxapi.callback.WXCallBackListener;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXApp;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class LKShareControllerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // Empty strings clear any Unity target an earlier test left; TALTEVELInitUnityWX sets it
        // again.
        LKShareController.callBackProject = "";
        LKShareController.callBackMethod = "";
        WXApp.received.clear();
        // Every request is answered with success unless a test changes this code before its share.
        WXApp.answer = BaseResp.ErrCode.ERR_OK;
        ShadowLog.clear();
    }

    /**
     * Writes a blank w-by-h PNG into the temporary folder, so shares can load a real image file.
     */
    private File png(String name, int w, int h) throws Exception {
        File f = tmp.newFile(name);
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    /** Waits (bounded) until WeChat has n requests, and returns the last. */
    private SendMessageToWX.Req request(int n) throws Exception {
        // Up to 200 rounds of 50 ms, about 10 seconds. Each round idles the looper and sleeps, so
        // the request arrives whether it is built on the main thread or on another.
        for (int i = 0; i < 200 && WXApp.received.size() < n; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Fails on fewer or more than n requests; n counts every request made since setUp.
        assertEquals(n, WXApp.received.size());
        return (SendMessageToWX.Req) WXApp.received.get(n - 1);
    }

    /** Opens the activity WeChat started with its answer, as Android resolves it, and returns it. */
    private WXCallBackActivity answer() {
        // Also checks that the answer went to the wxapi.WXEntryActivity name and that the package
        // manager resolves it to WXCallBackActivity as target, the path a real answer takes.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.taldatec.ss.wxapi.WXEntryActivity", intent.getComponent().getClassName());
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(WXCallBackActivity.class.getName(), target.activityInfo.targetActivity);
        return Robolectric.buildActivity(WXCallBackActivity.class, intent).setup().get();
    }

    /**
     * Decodes the JPEG bytes to learn the pixel size the controller produced.
     */
    private static int[] size(byte[] jpeg) {
        Bitmap b = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        return new int[] {b.getWidth(), b.getHeight()};
    }

    /**
     * Messages sent to Unity show up as UnityPlayer log lines, so their texts are the Unity calls
     * in order.
     */
    private List<String> unity() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            out.add(item.msg);
        }
        return out;
    }

    @Test
    public void sharesFromUnityReachWeChatAndResultsGoBackToUnity() throws Exception {
        LKShareController share = new LKShareController();
        // Registers project "Share" and method "OnShared" as the Unity target for results.
        share.TALTEVELInitUnityWX("wx-app", "Share", "OnShared");

        // Scene "0" becomes scene 0, and the text also serves as the message description.
        share.TALTEVELShareText("0", "hello", "");
        SendMessageToWX.Req text = request(1);
        assertEquals(0, text.scene);
        assertEquals("hello", ((WXTextObject) text.message.mediaObject).text);
        assertEquals("hello", text.message.description);
        WXCallBackActivity done = answer();
        // The callback activity finishes itself once it has handled the answer.
        assertTrue(done.isFinishing());

        WXApp.answer = BaseResp.ErrCode.ERR_USER_CANCEL;
        String thumbUrl = png("thumb.png", 300, 200).toURI().toString();
        // The 300x200 thumbnail arrives as 150x150 thumb data, so the thumb is forced into that
        // square whatever its shape; the last argument does not appear in the request.
        share.TALTEVELShareLink("1", "Title", "Report", thumbUrl, "https://example.org/page", "unused");
        SendMessageToWX.Req link = request(2);
        assertEquals(1, link.scene);
        assertEquals("https://example.org/page", ((WXWebpageObject) link.message.mediaObject).webpageUrl);
        assertEquals("Title", link.message.title);
        assertEquals("Report", link.message.description);
        assertArrayEquals(new int[] {150, 150}, size(link.message.thumbData));
        answer();

        WXApp.answer = BaseResp.ErrCode.ERR_SENT_FAILED;
        File photo = png("photo.png", 60, 40);
        // With second argument "0" and a local path, the 60x40 photo is sent at its own size and
        // the 20x20 file becomes the thumb, while the URL argument stays empty.
        share.TALTEVELShareImage("0", "0", photo.getPath(), "", png("small.png", 20, 20).getPath());
        SendMessageToWX.Req local = request(3);
        assertEquals(0, local.scene);
        assertArrayEquals(new int[] {60, 40}, size(((WXImageObject) local.message.mediaObject).imageData));
        assertArrayEquals(new int[] {20, 20}, size(local.message.thumbData));
        answer();

        WXApp.answer = BaseResp.ErrCode.ERR_OK;
        // With second argument "1" and only a URL, the image is loaded from that URL, and both
        // image and thumb arrive as 150x150 although the source is 60x40.
        share.TALTEVELShareImage("1", "1", "", photo.toURI().toString(), "");
        SendMessageToWX.Req remote = request(4);
        assertEquals(1, remote.scene);
        assertArrayEquals(new int[] {150, 150}, size(((WXImageObject) remote.message.mediaObject).imageData));
        assertArrayEquals(new int[] {150, 150}, size(remote.message.thumbData));
        answer();

        // Answer codes OK, user cancel, sent failed and OK map in order to success, cancel, fail
        // and success.
        assertEquals(List.of("Share.OnShared(success)", "Share.OnShared(cancel)", "Share.OnShared(fail)",
                "Share.OnShared(success)"), unity());
    }

    @Test
    public void sharesFromJavaReportToTheListener() throws Exception {
        final List<String> heard = new ArrayList<>();
        LKShareController share = new LKShareController();
        // With a Java listener instead of a Unity target, results go only to the listener, and
        // nothing is logged for Unity.
        share.TALTEVELInitWX(UnityPlayer.currentActivity, "wx-app", new WXCallBackListener() {
            public void onShareSuccess(String msg) { heard.add("success"); }
            public void onShareFail(String msg) { heard.add("fail"); }
            public void onShareCancel(String msg) { heard.add("cancel"); }
        });
        // Auth denied has no callback of its own: like sent failed, it is reported as fail.
        int[] answers = {BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL,
                BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_SENT_FAILED};
        for (int i = 0; i < answers.length; i++) {
            WXApp.answer = answers[i];
            share.TALTEVELShareText("0", "text " + i, "");
            request(i + 1);
            answer();
        }
        assertEquals(List.of("success", "cancel", "fail", "fail"), heard);
        assertTrue(unity().isEmpty());
    }

    @Test
    public void answerAfterTheAppIdIsLostStillClosesTheCallbackScreen() throws Exception {
        LKShareController share = new LKShareController();
        share.TALTEVELInitUnityWX("wx-app", "Share", "OnShared");
        share.TALTEVELShareText("0", "hello", "");
        request(1);
        // Clearing the app id after the send checks that the callback screen still finishes
        // instead of staying open.
        LKShareController.mAppId = "";
        assertTrue(answer().isFinishing());
    }

    @Test
    public void emptyOrUnreadableInputSendsNothing() throws Exception {
        LKShareController share = new LKShareController();
        share.TALTEVELInitUnityWX("wx-app", "Share", "OnShared");
        // Empty text, a link with no URL, an image with neither path nor URL, and a missing file:
        // none of these builds a request or starts WeChat.
        share.TALTEVELShareText("0", "", "");
        share.TALTEVELShareLink("0", "Title", "Report", "", "", "");
        share.TALTEVELShareImage("1", "0", "", "", "");
        share.TALTEVELShareImage("1", "0", new File(tmp.getRoot(), "missing.png").getPath(), "", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(WXApp.received.isEmpty());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}

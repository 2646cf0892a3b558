/*
 * Drives the channel SDK the way Unity does, through UnityPluginInterface's TALTEVEL calls against
 * StubServer, and checks three outputs: messages logged under the UnityPlayer tag (such as
 * Game.onLoginFinish), requests StubServer recorded, and hooks registered on the PluginInterface
 * singleton. Every test starts from init(), which runs the init job and waits for its answer.
 * PluginInterface outlives each test, so every test removes its hooks again, and any test that
 * reroutes a server path restores the old reply in a finally block. await, log and received are
 * static so other test classes reuse them.
 */
package com.taltevel.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.taltevel.helper.callback.AuthInfo;
import com.taltevel.helper.callback.PayInfo;
import com.taltevel.helper.collect.SecurityUtil;
import com.taltevel.helper.modle.LoginParams;
import com.taltevel.helper.modle.PayParams;
import com.taltevel.helper.expand.hook.CreateRoleHook;
import com.taltevel.helper.expand.hook.EnterGameHook;
import com.taltevel.helper.expand.hook.LoginHook;
import com.taltevel.helper.expand.hook.LogoutHook;
import com.taltevel.helper.expand.hook.PayHook;
import com.taltevel.helper.utils.Helper;
import com.taltevel.helper.utils.User;
import com.u8.sdk.U8SDK;
import com.u8.sdk.plugin.U8Pay;
import com.u8.sdk.verify.UToken;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** The channel jobs as Unity drives them through UnityPluginInterface. */
@RunWith(RobolectricTestRunner.class)
public class ChannelJobsTest {
    /**
     * Rebuilt in init() for every test and published as UnityPlayer.currentActivity before any
     * plugin call is made.
     */
    private Activity activity;
    private UnityPluginInterface unity;

    /**
     * Polls done up to 500 times, idling the main looper and sleeping 20 ms between tries so
     * background work can post its answers to the main thread. That gives at least 10 s (500 × 20
     * ms) before the final check fails with "timed out".
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Returns the first message under tag that starts with start, or null if there is none yet,
     * which callers use as "not yet" inside await. Only the first match is returned, so tests that
     * expect repeats count the matching messages themselves.
     */
    public static String log(String tag, String start) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(start)) {
                return item.msg;
            }
        }
        return null;
    }

    /**
     * Counts recorded requests that start with prefix, for example "/activate " with its trailing
     * space so only that path matches; the stream runs over a snapshot copy of the server's list.
     */
    static long received(String prefix) {
        return new ArrayList<>(StubServer.received).stream().filter(r -> r.startsWith(prefix)).count();
    }

    /** The login events (eventId and status) that reached the stand-in server after the first `from` requests. */
    static String loginEvents(int from) {
        // Appends one "eventId status;" entry per login event in arrival order, so a single
        // successful login yields "lk_sdk_login 1;".
        StringBuilder events = new StringBuilder();
        List<String> all = new ArrayList<>(StubServer.received);
        // from is the request count taken just before the test's own call, so only events caused
        // by that call are read.
        for (String r : all.subList(from, all.size())) {
            if (r.startsWith("/loginevent ")) {
                try {
                    // substring(12) drops the 12 characters of "/loginevent " before decrypting; a
                    // body that cannot be decrypted or lacks eventId or status fails the test
                    // through the AssertionError.
                    JSONObject event = new JSONObject(SecurityUtil.Decrypt(r.substring(12), "YOUR_AES_KEY_16B"));
                    events.append(event.getString("eventId")).append(' ').append(event.getString("status")).append(';');
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        }
        return events.toString();
    }

    @Before
    public void init() throws Exception {
        StubServer.start(StubServer.PORT);
        activity = Robolectric.buildActivity(OKUnityActivity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        unity = new UnityPluginInterface();
        // An empty gameId keeps the one from the manifest's meta-data (2269).
        unity.TALTEVELInit("Game", "{\"gameId\":\"\"}");
        // Init answers asynchronously; without this wait, a test could log in or pay before init
        // has finished.
        await(() -> log("UnityPlayer", "Game.onInitFinish(") != null);
    }

    @Test
    public void initReachesUnityAndActivatesOncePerInstall() throws Exception {
        String msg = log("UnityPlayer", "Game.onInitFinish(");
        assertTrue(msg, msg.contains("\"code\":1") && msg.contains("\"versionCode\":\"100201\"") && msg.contains("\"hasBBS\":false"));
        // The lk-check-config file exists once activation has been handled, so after this wait the
        // count of /activate requests is stable.
        await(() -> activity.getFileStreamPath("lk-check-config").exists());
        long posted = received("/activate ");
        assertTrue(new ArrayList<>(StubServer.received).stream().anyMatch(r -> r.startsWith("/activate ") && r.contains("\"gameid\":\"2269\"")));
        // Neither of the next two inits, one with the configured gameId and one with params that
        // fail to parse, may post another /activate request; the 300 ms sleep gives any such
        // request time to arrive before the counts are compared.
        unity.TALTEVELInit("Game", "{\"gameId\":\"2269\"}");
        // Params that fail to parse init with the configured gameId.
        unity.TALTEVELInit("Game", "");
        Thread.sleep(300);
        assertEquals(posted, received("/activate "));
    }

    @Test
    public void loginSignsTheFormAndReportsTheAccount() throws Exception {
        List<AuthInfo> hooked = new ArrayList<>();
        List<LoginParams> before = new ArrayList<>();
        // The hooks are method references that add to local lists; they are removed after the
        // waits because PluginInterface is a singleton shared by all tests.
        LoginHook.LoginSuccessHook hook = hooked::add;
        LoginHook.LoginBeforeHook beforeHook = before::add;
        PluginInterface.getInstance().addLoginSuccess(hook);
        PluginInterface.getInstance().addLoginBefore(beforeHook);
        int from = StubServer.received.size();
        unity.TALTEVELLogin("Game", "{\"loginType\":\"qq\"}");
        await(() -> !hooked.isEmpty());
        await(() -> loginEvents(from).equals("lk_sdk_login 1;"));
        PluginInterface.getInstance().removeLoginSuccess(hook);
        PluginInterface.getInstance().removeLoginBefore(beforeHook);
        // The before-hook receives the parsed params with loginType upper-cased, so "qq" becomes
        // QQ.
        assertEquals("LoginParams [loginType=QQ]", before.get(0).toString());
        String msg = log("UnityPlayer", "Game.onLoginFinish(");
        assertTrue(msg, msg.contains("\"code\":1") && msg.contains("\"userId\":\"100001\"") && msg.contains("\"token\":\"tk-100001\""));
        assertEquals("100001", hooked.get(0).getChannelUserId());
        // reduce((a, b) -> b) takes the most recently recorded /login request rather than any
        // earlier one.
        String form = new ArrayList<>(StubServer.received).stream().filter(r -> r.startsWith("/login ")).reduce((a, b) -> b).get();
        assertTrue(form, form.contains("userId=100001") && form.contains("sign=") && form.contains("gameId=2269"));
        // The sign's and the form's log lines show neither the user id nor the login data (the channel's token).
        assertTrue(ShadowLog.getLogs().stream().map(i -> String.valueOf(i.msg))
                .noneMatch(m -> m.contains("u8-100001-") || m.contains("userId=100001") || m.contains("userId:100001")));
    }

    @Test
    public void refusedLoginReachesFailedListenerAndHooks() throws Exception {
        List<String> hooked = new ArrayList<>();
        LoginHook.LoginFailedHook hook = hooked::add;
        PluginInterface.getInstance().addLoginFailed(hook);
        // route swaps in a /login reply whose data.result is 0 and returns the previous reply,
        // which the finally block puts back.
        StubServer.Reply old = StubServer.route("/login", body -> "{\"ret_status\":1,\"data\":{\"result\":0}}");
        int from = StubServer.received.size();
        try {
            unity.TALTEVELLogin("Game", "{}");
            await(() -> !hooked.isEmpty());
            await(() -> loginEvents(from).equals("lk_sdk_login 0;"));
            // the channel SDK's own sign-in fails: no token
            U8SDK.getInstance().getListener().onAuthResult(new UToken(false, 0, null));
            // The order and exact strings matter: the server refusal reaches the hooks first, with
            // its double space, and the token failure second.
            assertEquals(List.of("loginAuth  is fail", "token is fail"), hooked);
        } finally {
            StubServer.route("/login", old);
            PluginInterface.getInstance().removeLoginFailed(hook);
        }
        assertTrue(log("UnityPlayer", "Game.onLoginFinish(").contains("\"code\":-1"));
        // Each of the two failures also answers Unity, so two onLoginFinish messages with code -1
        // are expected.
        assertEquals(2, ShadowLog.getLogsForTag("UnityPlayer").stream().filter(i -> i.msg.startsWith("Game.onLoginFinish(") && i.msg.contains("\"code\":-1")).count());
    }

    @Test
    public void refusedPrePayReachesFailedListenerAndHooks() throws Exception {
        List<String> hooked = new ArrayList<>();
        PayHook.PayFailedHook hook = hooked::add;
        PluginInterface.getInstance().addPayFailed(hook);
        // A prepay reply with result "0" makes the pay job fail before the order is placed with
        // the channel; the missing "pay " line under U8Pay below shows the channel's pay was never
        // called.
        StubServer.Reply old = StubServer.route("/prepay", body -> "{\"result\":\"0\"}");
        try {
            unity.TALTEVELPay("Game", "p-6", "Gems", "6", "cp-3", "{\"goodsNum\":\"1\",\"roleLevel\":\"3\"}");
            await(() -> !hooked.isEmpty());
        } finally {
            StubServer.route("/prepay", old);
            PluginInterface.getInstance().removePayFailed(hook);
        }
        assertEquals("prePay is fail", hooked.get(0));
        assertTrue(log("UnityPlayer", "Game.onPayFinish(").contains("\"code\":-1"));
        assertEquals(null, log("U8Pay", "pay "));
    }

    @Test
    public void unpaidOrderIsPlacedWithTheGamesPriceAndReachesUnityAsFailure() throws Exception {
        List<Object> hooked = new ArrayList<>();
        PayHook.PayBeforeHook before = hooked::add;
        PayHook.PayFailedHook failed = hooked::add;
        PluginInterface.getInstance().addPayBefore(before);
        PluginInterface.getInstance().addPayFailed(failed);
        unity.TALTEVELPay("Game", "p-6", "Gems", "6", "cp-1", "{\"productDesc\":\"six gems\",\"goodsNum\":\"2\",\"roleLevel\":\"3\"}");
        // Waits for both hooks: the before-hook receives the PayParams first, and the failed hook
        // then receives the string "unpaid".
        await(() -> hooked.size() == 2);
        PluginInterface.getInstance().removePayBefore(before);
        PluginInterface.getInstance().removePayFailed(failed);
        assertEquals("p-6", ((PayParams) hooked.get(0)).getProductId());
        assertEquals("unpaid", hooked.get(1));
        String form = new ArrayList<>(StubServer.received).stream().filter(r -> r.startsWith("/prepay ")).reduce((a, b) -> b).get();
        // The form carries the game's own price, 6, and the game's order id cp-1 as attach.
        assertTrue(form, form.contains("amount=6&") && form.contains("attach=cp-1") && form.contains("productId=p-6") && form.contains("productName=Gems"));
        // The form's values are URL-encoded: the server reads back the data field that was signed.
        String data = StubServer.form(form.substring("/prepay ".length())).get("data");
        assertTrue(data, data.contains("\"productDesc\":\"six+gems\""));
        String pay = log("U8Pay", "pay ");
        // The channel order id is the game's order id with a u8- prefix, and buyNum comes from
        // goodsNum, 2, in the extra JSON.
        assertTrue(pay, pay.contains("orderID=u8-cp-1") && pay.contains("price=6") && pay.contains("buyNum=2") && pay.contains("productName=Gems,"));
        assertTrue(log("UnityPlayer", "Game.onPayFinish(").contains("\"code\":-1"));
    }

    @Test
    public void payWithoutRoleLevelIsPlacedAndUnreadableParamsFail() throws Exception {
        unity.TALTEVELPay("Game", "p-6", "Gems", "6", "cp-3", "{\"goodsNum\":\"1\"}");
        await(() -> log("UnityPlayer", "Game.onPayFinish(") != null);
        assertTrue(log("U8Pay", "pay ").contains("orderID=u8-cp-3"));
        // Params that are not JSON fail at once, so the latest UnityPlayer message is read without
        // waiting, and it carries code -1 with "Pay params error.".
        unity.TALTEVELPay("Game", "p-6", "Gems", "6", "cp-4", "goodsNum=1");
        List<ShadowLog.LogItem> replies = ShadowLog.getLogsForTag("UnityPlayer");
        String msg = replies.get(replies.size() - 1).msg;
        assertTrue(msg, msg.contains("\"code\":-1") && msg.contains("Pay params error."));
    }

    @Test
    public void preOrderServerErrorReachesTheListener() throws Exception {
        // A thread-safe list is used because the listener may run on a thread other than the
        // test's.
        List<String> answers = new CopyOnWriteArrayList<>();
        // The path /none has no route, and the listener must still get exactly one answer: null.
        Helper.prePayRequestWithJava("http://127.0.0.1:" + StubServer.PORT + "/none", new HashMap<String, String>(), answers::add);
        await(() -> !answers.isEmpty());
        assertNull(answers.get(0));
    }

    @Test
    public void paidOrderReachesUnityAndHooks() throws Exception {
        List<PayInfo> hooked = new ArrayList<>();
        PayHook.PaySuccessHook hook = hooked::add;
        PluginInterface.getInstance().addPaySuccess(hook);
        // setPaid(true) makes U8Pay report success; it is reset in finally because U8Pay is a
        // shared singleton.
        U8Pay.getInstance().setPaid(true);
        try {
            unity.TALTEVELPay("Game", "p-6", "Gems", "6", "cp-2", "{\"goodsNum\":\"1\",\"roleLevel\":\"3\"}");
            await(() -> !hooked.isEmpty());
        } finally {
            U8Pay.getInstance().setPaid(false);
            PluginInterface.getInstance().removePaySuccess(hook);
        }
        String msg = log("UnityPlayer", "Game.onPayFinish(");
        // On success, the orderId sent to Unity and to the hook is the game's order id with a pm-
        // prefix, so cp-2 becomes pm-cp-2.
        assertTrue(msg, msg.contains("\"code\":1") && msg.contains("\"amount\":\"6\"") && msg.contains("\"productId\":\"p-6\"") && msg.contains("\"orderId\":\"pm-cp-2\""));
        assertEquals("pm-cp-2", hooked.get(0).getOrderId());
    }

    @Test
    public void roleDataKeepsEarlierValuesAndIsSubmitted() {
        List<Object> hooked = new ArrayList<>();
        CreateRoleHook create = hooked::add;
        EnterGameHook enter = hooked::add;
        PluginInterface.getInstance().addCreateRole(create);
        PluginInterface.getInstance().addEnterGame(enter);
        unity.TALTEVELCreateRole("{\"userId\":\"u1\",\"serverId\":\"7\",\"serverName\":\"S7\",\"roleId\":\"r1\",\"roleName\":\"Ann\",\"createRoleTime\":99}");
        // The empty roleName here does not replace Ann, and the later roleLevel "0" does not
        // replace 5, while vipLevel 3 does replace 2; empty strings and zero levels leave earlier
        // values in place.
        unity.TALTEVELEnterGame("{\"roleLevel\":\"5\",\"vipLevel\":\"2\",\"roleName\":\"\",\"roleCareer\":\"mage\",\"roleGender\":\"f\",\"roleFaction\":\"north\"}");
        unity.TALTEVELUpdateLevel("{\"roleLevel\":\"0\",\"vipLevel\":\"3\",\"roleName\":\"Bea\"}");
        PluginInterface.getInstance().removeCreateRole(create);
        PluginInterface.getInstance().removeEnterGame(enter);
        // Only create-role and enter-game hooks are registered, so the level update adds nothing
        // to this list.
        assertEquals(2, hooked.size());
        assertEquals("Bea", User.roleName);
        assertEquals(5, User.roleLevel);
        assertEquals(3, User.roleVip);
        assertEquals("7", User.serverId);
        assertEquals("mage", User.roleCareer);
        assertEquals("f", User.roleGender);
        assertEquals("north", User.roleFaction);
        List<String> submitted = new ArrayList<>();
        // U8User logs one line per submitted report: dataType 2 for create role, 3 for enter game
        // and 4 for level update.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("U8User")) {
            submitted.add(item.msg);
        }
        assertTrue(submitted.get(0).contains("dataType=2, roleID=r1, roleName=Ann"));
        assertTrue(submitted.get(1).contains("dataType=3, roleID=r1, roleName=Ann, roleLevel=5, serverID=7"));
        assertTrue(submitted.get(2).contains("dataType=4, roleID=r1, roleName=Bea, roleLevel=5") && submitted.get(2).contains("vip=3"));
    }

    @Test
    public void roleReportsWithoutLevelsAreSubmittedAndUnreadableOnesAreNot() {
        unity.TALTEVELEnterGame("{\"serverId\":\"9\",\"roleId\":\"r9\"}");
        unity.TALTEVELUpdateLevel("{\"roleName\":\"Cy\"}");
        // A report that is not JSON is dropped without being submitted, so only two lines are
        // logged.
        unity.TALTEVELUpdateLevel("roleLevel=6");
        List<String> submitted = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("U8User")) {
            submitted.add(item.msg);
        }
        assertEquals(2, submitted.size());
        assertTrue(submitted.get(0), submitted.get(0).contains("dataType=3, roleID=r9"));
        assertTrue(submitted.get(1), submitted.get(1).contains("dataType=4, roleID=r9, roleName=Cy"));
    }

    @Test
    public void exitSubmitsAndLogoutReachesChannelUnityAndHooks() {
        unity.TALTEVELEnterGame("{\"serverId\":\"8\",\"roleId\":\"r8\",\"roleLevel\":\"1\",\"vipLevel\":\"0\"}");
        unity.TALTEVELExit("Game");
        assertTrue(log("U8User", "submitExtraData UserExtraData [dataType=5, roleID=r8") != null);
        assertTrue(log("U8User", "exit") != null);
        // Exit submits a dataType 5 report and calls the channel's exit, but sends Unity no logout
        // message.
        assertFalse(log("UnityPlayer", "Game.onLogoutFinish(") != null);
        List<String> hooked = new ArrayList<>();
        LogoutHook hook = () -> hooked.add("logout");
        PluginInterface.getInstance().addLogout(hook);
        unity.TALTEVELLogout("Game", "");
        // Idles the main looper so any work the logout posted there has run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        PluginInterface.getInstance().removeLogout(hook);
        assertTrue(log("U8User", "logout") != null);
        assertTrue(log("UnityPlayer", "Game.onLogoutFinish(").contains("\"code\":1"));
        assertEquals(List.of("logout"), hooked);
    }
}

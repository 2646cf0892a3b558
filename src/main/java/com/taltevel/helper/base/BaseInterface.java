/*
 * Acts as the abstract base for a platform adapter, holding one hook list per event and
 * dispatching each event to the hooks in that list. The add and remove methods keep each list free
 * of duplicates. Each notify method walks its list in registration order on the caller's thread.
 * The lifecycle forwarders (onCreate through onRequestPermissionsResult) log and then notify. The
 * TALTEVEL entry points copy non-empty values into the static fields of User, run an overridable
 * protected step, and for create-role and enter-game then notify hooks, so every adapter instance
 * shares the same User state.
 */
package com.taltevel.helper.base;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.taltevel.helper.Listener;
import com.taltevel.helper.callback.AuthInfo;
import com.taltevel.helper.callback.PayInfo;
import com.taltevel.helper.collect.Active;
import com.taltevel.helper.expand.ActivityLifecycleObservable;
import com.taltevel.helper.expand.CreateRoleObservable;
import com.taltevel.helper.expand.EnterGameObservable;
import com.taltevel.helper.expand.LoginObservable;
import com.taltevel.helper.expand.LogoutObservable;
import com.taltevel.helper.expand.PayObservable;
import com.taltevel.helper.expand.hook.ActivityLifecycleHook;
import com.taltevel.helper.expand.hook.CreateRoleHook;
import com.taltevel.helper.expand.hook.EnterGameHook;
import com.taltevel.helper.expand.hook.LoginHook;
import com.taltevel.helper.expand.hook.LogoutHook;
import com.taltevel.helper.expand.hook.PayHook;
import com.taltevel.helper.modle.CreateRoleParams;
import com.taltevel.helper.modle.EnterGameParams;
import com.taltevel.helper.modle.InitParams;
import com.taltevel.helper.modle.LoginParams;
import com.taltevel.helper.modle.PayParams;
import com.taltevel.helper.modle.RoleUpdateParams;
import com.taltevel.helper.utils.AppUtils;
import com.taltevel.helper.utils.Logger;
import com.taltevel.helper.utils.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements every observable interface itself, so the same object is both the registry that hooks
 * subscribe to and the dispatcher that fires them. Subclasses supply the platform-specific login,
 * pay, exit and logout behaviour.
 */
public abstract class BaseInterface implements
        ActivityLifecycleObservable.ActivityCreate,
        ActivityLifecycleObservable.ActivityStart,
        ActivityLifecycleObservable.ActivityRestart,
        ActivityLifecycleObservable.ActivityResume,
        ActivityLifecycleObservable.ActivityResult,
        ActivityLifecycleObservable.ActivityNewIntent,
        ActivityLifecycleObservable.ActivityPause,
        ActivityLifecycleObservable.ActivityStop,
        ActivityLifecycleObservable.ActivityDestroy,
        CreateRoleObservable,
        EnterGameObservable,
        LoginObservable.LoginBefore,
        LoginObservable.LoginSuccess,
        LoginObservable.LoginFailed,
        LogoutObservable,
        PayObservable.PayBefore,
        PayObservable.PaySuccess,
        PayObservable.PayFailed,
        ActivityLifecycleObservable.RequestPermissionsResult {

    /**
     * Each list is a plain ArrayList with no synchronization, so registration and notification are
     * expected on one thread. A hook must not add or remove entries in its own list while being
     * notified, because the for-each loop in the matching notify method would then throw
     * ConcurrentModificationException.
     */
    List<ActivityLifecycleHook.ActivityCreateHook> activityCreateHooks = new ArrayList<>();
    List<ActivityLifecycleHook.ActivityStartHook> activityStartHooks = new ArrayList<>();
    List<ActivityLifecycleHook.ActivityRestartHook> activityRestartHooks = new ArrayList<>();
    List<ActivityLifecycleHook.ActivityResumeHook> activityResumeHooks = new ArrayList<>();
    List<ActivityLifecycleHook.ActivityResultHook> activityResultHooks = new ArrayList<>();
    List<ActivityLifecycleHook.ActivityNewIntentHook> activityNewIntentHooks = new ArrayList<>();
    List<ActivityLifecycleHook.ActivityPauseHook> activityPauseHooks = new ArrayList<>();
    List<ActivityLifecycleHook.ActivityStopHook> activityStopHooks = new ArrayList<>();
    List<ActivityLifecycleHook.ActivityDestroyHook> activityDestroyHooks = new ArrayList<>();
    List<ActivityLifecycleHook.RequestPermissionsResultHook> requestPermissionsResultHooks = new ArrayList<>();
    List<CreateRoleHook> createRoleHooks = new ArrayList<>();
    List<EnterGameHook> enterGameHooks = new ArrayList<>();
    List<PayHook.PayFailedHook> payFailedHooks = new ArrayList<>();
    List<PayHook.PaySuccessHook> paySuccessHooks = new ArrayList<>();
    List<PayHook.PayBeforeHook> payBeforeHooks = new ArrayList<>();
    List<LogoutHook> logoutHooks = new ArrayList<>();
    List<LoginHook.LoginFailedHook> loginFailedHooks = new ArrayList<>();
    List<LoginHook.LoginSuccessHook> loginSuccessHooks = new ArrayList<>();
    List<LoginHook.LoginBeforeHook> loginBeforeHooks = new ArrayList<>();

    @Override
    public void addActivityCreate(ActivityLifecycleHook.ActivityCreateHook activityCreate) {
        // contains uses equals, so registering the same hook twice (or an equal one) leaves a
        // single entry, and that hook is called once per event. Every add method in this class
        // follows this rule.
        if (!activityCreateHooks.contains(activityCreate))
            activityCreateHooks.add(activityCreate);
    }

    @Override
    public void removeActivityCreate(ActivityLifecycleHook.ActivityCreateHook activityCreate) {
        // Removing a hook that was never added changes nothing. The remove(Object) overload is
        // chosen because the argument is a reference type, so this deletes the first equal entry
        // rather than an index. All remove methods below behave the same way.
        if (activityCreateHooks.contains(activityCreate))
            activityCreateHooks.remove(activityCreate);
    }

    @Override
    public void addActivityStart(ActivityLifecycleHook.ActivityStartHook activityStart) {
        if (!activityStartHooks.contains(activityStart))
            activityStartHooks.add(activityStart);
    }

    @Override
    public void removeActivityStart(ActivityLifecycleHook.ActivityStartHook activityStart) {
        if (activityStartHooks.contains(activityStart))
            activityStartHooks.remove(activityStart);
    }

    @Override
    public void addActivityRestart(ActivityLifecycleHook.ActivityRestartHook activityRestart) {
        if (!activityRestartHooks.contains(activityRestart))
            activityRestartHooks.add(activityRestart);
    }

    @Override
    public void removeActivityRestart(ActivityLifecycleHook.ActivityRestartHook activityRestart) {
        if (activityRestartHooks.contains(activityRestart))
            activityRestartHooks.remove(activityRestart);
    }

    @Override
    public void addActivityResume(ActivityLifecycleHook.ActivityResumeHook activityResume) {
        if (!activityResumeHooks.contains(activityResume))
            activityResumeHooks.add(activityResume);
    }

    @Override
    public void removeActivityResume(ActivityLifecycleHook.ActivityResumeHook activityResume) {
        if (activityResumeHooks.contains(activityResume))
            activityResumeHooks.remove(activityResume);
    }

    @Override
    public void addActivityResult(ActivityLifecycleHook.ActivityResultHook activityResult) {
        if (!activityResultHooks.contains(activityResult))
            activityResultHooks.add(activityResult);
    }

    @Override
    public void removeActivityResult(ActivityLifecycleHook.ActivityResultHook activityResult) {
        if (activityResultHooks.contains(activityResult))
            activityResultHooks.remove(activityResult);
    }

    @Override
    public void addActivityNewIntent(ActivityLifecycleHook.ActivityNewIntentHook activityNewIntent) {
        if (!activityNewIntentHooks.contains(activityNewIntent))
            activityNewIntentHooks.add(activityNewIntent);
    }

    @Override
    public void removeActivityNewIntent(ActivityLifecycleHook.ActivityNewIntentHook activityNewIntent) {
        if (activityNewIntentHooks.contains(activityNewIntent))
            activityNewIntentHooks.remove(activityNewIntent);
    }

    @Override
    public void addActivityPause(ActivityLifecycleHook.ActivityPauseHook activityPause) {
        if (!activityPauseHooks.contains(activityPause))
            activityPauseHooks.add(activityPause);
    }

    @Override
    public void removeActivityPause(ActivityLifecycleHook.ActivityPauseHook activityPause) {
        if (activityPauseHooks.contains(activityPause))
            activityPauseHooks.remove(activityPause);
    }

    @Override
    public void addActivityStop(ActivityLifecycleHook.ActivityStopHook activityStop) {
        if (!activityStopHooks.contains(activityStop))
            activityStopHooks.add(activityStop);
    }

    @Override
    public void removeActivityStop(ActivityLifecycleHook.ActivityStopHook activityStop) {
        if (activityStopHooks.contains(activityStop))
            activityStopHooks.remove(activityStop);
    }

    /**
     * Same duplicate-free rule as the other add methods; the trailing blank line inside the body
     * has no effect.
     */
    @Override
    public void addActivityDestroy(ActivityLifecycleHook.ActivityDestroyHook activityDestroy) {
        if (!activityDestroyHooks.contains(activityDestroy))
            activityDestroyHooks.add(activityDestroy);

    }

    @Override
    public void removeActivityDestroy(ActivityLifecycleHook.ActivityDestroyHook activityDestroy) {
        if (activityDestroyHooks.contains(activityDestroy))
            activityDestroyHooks.remove(activityDestroy);
    }

    @Override
    public void addRequestPermissionsResult(ActivityLifecycleHook.RequestPermissionsResultHook requestPermissionsResult) {
        if (!requestPermissionsResultHooks.contains(requestPermissionsResult))
            requestPermissionsResultHooks.add(requestPermissionsResult);

    }

    @Override
    public void removeRequestPermissionsResult(ActivityLifecycleHook.RequestPermissionsResultHook requestPermissionsResult) {
        if (requestPermissionsResultHooks.contains(requestPermissionsResult))
            requestPermissionsResultHooks.remove(requestPermissionsResult);
    }

    /**
     * Hooks registered here are fired by notifyCreateRole, which TALTEVELCreateRole calls after it
     * has updated User.
     */
    @Override
    public void addCreateRole(CreateRoleHook createRole) {
        if (!createRoleHooks.contains(createRole))
            createRoleHooks.add(createRole);
    }

    @Override
    public void removeCreateRole(CreateRoleHook createRole) {
        if (createRoleHooks.contains(createRole))
            createRoleHooks.remove(createRole);
    }

    /**
     * Hooks registered here are fired from TALTEVELEnterGame after User has been updated, so they
     * can read the merged values from User as well as from the parameter object.
     */
    @Override
    public void addEnterGame(EnterGameHook enterGame) {
        if (!enterGameHooks.contains(enterGame))
            enterGameHooks.add(enterGame);
    }

    @Override
    public void removeEnterGame(EnterGameHook enterGame) {
        if (enterGameHooks.contains(enterGame))
            enterGameHooks.remove(enterGame);
    }

    /**
     * Nothing in this class calls notifyPayFailed, notifyPaySuccess or notifyPayBefore, so pay
     * hooks fire only when a subclass invokes those methods, typically from its TALTEVELPay
     * implementation.
     */
    @Override
    public void addPayFailed(PayHook.PayFailedHook payFailed) {
        if (!payFailedHooks.contains(payFailed))
            payFailedHooks.add(payFailed);
    }

    @Override
    public void removePayFailed(PayHook.PayFailedHook payFailed) {
        if (payFailedHooks.contains(payFailed))
            payFailedHooks.remove(payFailed);
    }

    @Override
    public void addPaySuccess(PayHook.PaySuccessHook paySuccess) {
        if (!paySuccessHooks.contains(paySuccess))
            paySuccessHooks.add(paySuccess);
    }

    @Override
    public void removePaySuccess(PayHook.PaySuccessHook paySuccess) {
        if (paySuccessHooks.contains(paySuccess))
            paySuccessHooks.remove(paySuccess);
    }

    @Override
    public void addPayBefore(PayHook.PayBeforeHook payBefore) {
        if (!payBeforeHooks.contains(payBefore))
            payBeforeHooks.add(payBefore);
    }

    @Override
    public void removePayBefore(PayHook.PayBeforeHook payBefore) {
        if (payBeforeHooks.contains(payBefore))
            payBeforeHooks.remove(payBefore);
    }

    /**
     * As with pay, the login notify methods are never called in this class, so a subclass must
     * call them for these hooks to run.
     */
    @Override
    public void addLoginFailed(LoginHook.LoginFailedHook loginFailed) {
        if (!loginFailedHooks.contains(loginFailed))
            loginFailedHooks.add(loginFailed);
    }

    @Override
    public void removeLoginFailed(LoginHook.LoginFailedHook loginFailed) {
        if (loginFailedHooks.contains(loginFailed))
            loginFailedHooks.remove(loginFailed);
    }

    @Override
    public void addLoginSuccess(LoginHook.LoginSuccessHook loginSuccess) {
        if (!loginSuccessHooks.contains(loginSuccess))
            loginSuccessHooks.add(loginSuccess);
    }

    @Override
    public void removeLoginSuccess(LoginHook.LoginSuccessHook loginSuccess) {
        if (loginSuccessHooks.contains(loginSuccess))
            loginSuccessHooks.remove(loginSuccess);
    }

    @Override
    public void addLoginBefore(LoginHook.LoginBeforeHook loginBefore) {
        if (!loginBeforeHooks.contains(loginBefore))
            loginBeforeHooks.add(loginBefore);
    }

    @Override
    public void removeLoginBefore(LoginHook.LoginBeforeHook loginBefore) {
        if (loginBeforeHooks.contains(loginBefore))
            loginBeforeHooks.remove(loginBefore);
    }

    /**
     * Logout hooks likewise depend on a subclass calling notifyLogout.
     */
    @Override
    public void addLogout(LogoutHook logout) {
        if (!logoutHooks.contains(logout))
            logoutHooks.add(logout);
    }

    @Override
    public void removeLogout(LogoutHook logout) {
        if (logoutHooks.contains(logout))
            logoutHooks.remove(logout);
    }


    /**
     * Calls hooks in the order they were added and stops at the first one that throws, so later
     * hooks miss that event. An empty list makes this a no-op. Every notify method below uses the
     * same loop.
     */
    @Override
    public void notifyActivityCreate(Activity activity) {
        for (ActivityLifecycleHook.ActivityCreateHook activityCreateHook : activityCreateHooks) {
            activityCreateHook.onCreate(activity);
        }
    }

    @Override
    public void notifyActivityStart(Activity activity) {
        for (ActivityLifecycleHook.ActivityStartHook activityStartHook : activityStartHooks) {
            activityStartHook.onStart(activity);
        }
    }

    @Override
    public void notifyActivityRestart(Activity activity) {
        for (ActivityLifecycleHook.ActivityRestartHook activityRestartHook : activityRestartHooks) {
            activityRestartHook.onRestart(activity);
        }
    }

    @Override
    public void notifyActivityResume(Activity activity) {
        for (ActivityLifecycleHook.ActivityResumeHook activityResumeHook : activityResumeHooks) {
            activityResumeHook.onResume(activity);
        }
    }

    /**
     * The Intent is passed through unchanged and may be null, which Android allows for results
     * that carry no data.
     */
    @Override
    public void notifyActivityResult(int requestCode, int resultCode, Intent data) {
        for (ActivityLifecycleHook.ActivityResultHook activityResultHook : activityResultHooks) {
            activityResultHook.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Only the Intent is forwarded; hooks get no Activity reference for this event.
     */
    @Override
    public void notifyActivityNewIntent(Intent newIntent) {
        for (ActivityLifecycleHook.ActivityNewIntentHook activityNewIntentHook : activityNewIntentHooks) {
            activityNewIntentHook.onNewIntent(newIntent);
        }
    }

    @Override
    public void notifyActivityPause(Activity activity) {
        for (ActivityLifecycleHook.ActivityPauseHook activityPauseHook : activityPauseHooks) {
            activityPauseHook.onPause(activity);
        }
    }

    @Override
    public void notifyActivityStop(Activity activity) {
        for (ActivityLifecycleHook.ActivityStopHook activityStopHook : activityStopHooks) {
            activityStopHook.onStop(activity);
        }
    }

    @Override
    public void notifyActivityDestroy(Activity activity) {
        for (ActivityLifecycleHook.ActivityDestroyHook activityDestroyHook : activityDestroyHooks) {
            activityDestroyHook.onDestroy(activity);
        }
    }

    /**
     * The caller's arrays go to every hook as the same references, so a hook that writes into them
     * changes what later hooks see.
     */
    @Override
    public void notifyRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults) {
        for (ActivityLifecycleHook.RequestPermissionsResultHook requestPermissionsResultHook : requestPermissionsResultHooks) {
            requestPermissionsResultHook.onRequestPermissionsResult(requestCode, permission, grantResults);
        }
    }

    /**
     * The same parameter object reaches every hook, so a change one hook makes is visible to the
     * hooks after it.
     */
    @Override
    public void notifyCreateRole(CreateRoleParams createRoleParams) {
        for (CreateRoleHook createRoleHook : createRoleHooks) {
            createRoleHook.createRole(createRoleParams);
        }
    }

    @Override
    public void notifyEnterGame(EnterGameParams enterGameParams) {
        for (EnterGameHook enterGameHook : enterGameHooks) {
            enterGameHook.enterGame(enterGameParams);
        }
    }

    /**
     * The failure message is forwarded as given, including null.
     */
    @Override
    public void notifyPayFailed(String message) {
        for (PayHook.PayFailedHook payFailedHook : payFailedHooks) {
            payFailedHook.onPayFailed(message);
        }
    }

    /**
     * Receives the PayInfo that the subclass reports after a successful payment.
     */
    @Override
    public void notifyPaySuccess(PayInfo payInfo) {
        for (PayHook.PaySuccessHook paySuccessHook : paySuccessHooks) {
            paySuccessHook.onPaySuccess(payInfo);
        }
    }

    /**
     * Hooks run before the subclass starts the payment only if the subclass calls this first; they
     * receive the live PayParams.
     */
    @Override
    public void notifyPayBefore(PayParams payParams) {
        for (PayHook.PayBeforeHook payBeforeHook : payBeforeHooks) {
            payBeforeHook.onPayBefore(payParams);
        }
    }

    @Override
    public void notifyLoginFailed(String message) {
        for (LoginHook.LoginFailedHook loginFailedHook : loginFailedHooks) {
            loginFailedHook.onLoginFailed(message);
        }
    }

    /**
     * Passes through the AuthInfo that the subclass reports after login.
     */
    @Override
    public void notifyLoginSuccess(AuthInfo authInfo) {
        for (LoginHook.LoginSuccessHook loginSuccessHook : loginSuccessHooks) {
            loginSuccessHook.onLoginSuccess(authInfo);
        }
    }

    @Override
    public void notifyLoginBefore(LoginParams loginParams) {
        for (LoginHook.LoginBeforeHook loginBeforeHook : loginBeforeHooks) {
            loginBeforeHook.onLoginBefore(loginParams);
        }
    }

    /**
     * Takes no arguments, so hooks that need the user must read User themselves.
     */
    @Override
    public void notifyLogout() {
        for (LogoutHook logoutHook : logoutHooks) {
            logoutHook.onLogout();
        }
    }

    /**
     * Each lifecycle forwarder only logs and then delegates to its notify method, so hooks see an
     * Activity event only when the host code forwards it here from its own callback.
     */
    public void onCreate(Activity activity) {
        Logger.d("Execute onCreate method. activity=" + activity);
        notifyActivityCreate(activity);
    }

    public void onStart(Activity activity) {
        Logger.d("Execute onStart method. activity=" + activity);
        notifyActivityStart(activity);
    }

    public void onRestart(Activity activity) {
        Logger.d("Execute onRestart method. activity=" + activity);
        notifyActivityRestart(activity);
    }

    /**
     * Like onCreate, adds nothing beyond logging and dispatch.
     */
    public void onResume(Activity activity) {
        Logger.d("Execute onResume method. activity=" + activity);
        notifyActivityResume(activity);
    }

    public void onPause(Activity activity) {
        Logger.d("Execute onPause method. activity=" + activity);
        notifyActivityPause(activity);
    }

    public void onStop(Activity activity) {
        Logger.d("Execute onStop method. activity=" + activity);
        notifyActivityStop(activity);
    }

    public void onDestroy(Activity activity) {
        Logger.d("Execute onDestroy method. activity=" + activity);
        notifyActivityDestroy(activity);
    }

    /**
     * requestCode and resultCode are logged as numbers and passed to hooks unchanged.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("Execute onActivityResult method. requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + data);
        notifyActivityResult(requestCode, resultCode, data);
    }

    /**
     * Receives only the Intent, which matches what notifyActivityNewIntent forwards.
     */
    public void onNewIntent(Intent intent) {
        Logger.d("Execute onNewIntent method. intent=" + intent);
        notifyActivityNewIntent(intent);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Concatenating the arrays logs their type-and-hash form, not their contents, so the log
        // cannot show which permissions were granted.
        Logger.d("Execute onRequestPermissionsResult method. requestCode=" + requestCode + ", permissions=" + permissions + ", grantResults=" + grantResults);
        notifyRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Being final, the steps before onInit cannot be skipped by a subclass. A null initParams
     * throws NullPointerException at the toString call in the log line, before Active.check or
     * onInit run.
     */
    public final void TALTEVELInit(final Activity activity, InitParams initParams, Listener.InitListener listener) {
        Logger.d("call init method -> params: " + initParams.toString() + ",  listener: " + listener);
        // 激活接口调用
        Active.check(activity, User.gameId);
        // 检测SD卡权限
        if (Logger.getLogMode() >= 2) {
            // Runs only when the logger's mode is 2 or higher, so with lower modes init goes
            // straight from Active.check to onInit.
            AppUtils.checkSDPermission(activity);
        }
        // The listener goes to the subclass untouched; this class never reports init success or
        // failure itself.
        onInit(activity, initParams, listener);
    }

    /**
     * Called exactly once per TALTEVELInit call, after the activation check, and is responsible
     * for eventually using the listener.
     */
    protected abstract void onInit(Activity activity, InitParams initParams, Listener.InitListener listener);

    /**
     * Abstract, with no base logging, so any login logging and all login hook notifications are up
     * to the subclass.
     */
    public abstract void TALTEVELLogin(Activity activity, LoginParams loginParams, Listener.LoginListener listener);

    /**
     * Each User field is overwritten only when the new value carries information.
     * TextUtils.isEmpty treats both null and "" as empty, and a createRoleTime of 0 means unset.
     * For example, if User.serverId is "s1" and the params give "", it stays "s1"; if they give
     * "s2", it becomes "s2".
     */
    public final void TALTEVELCreateRole(CreateRoleParams createRoleParams) {
        Logger.d("call createRole method -> params: " + createRoleParams.toString());
        // 角色信息设置
        if (!TextUtils.isEmpty(createRoleParams.getUserId())) {
            User.userId = createRoleParams.getUserId();
        }
        if (!TextUtils.isEmpty(createRoleParams.getChannelUserId())) {
            User.channelUserId = createRoleParams.getChannelUserId();
        }
        if (!TextUtils.isEmpty(createRoleParams.getServerId())) {
            User.serverId = createRoleParams.getServerId();
        }
        if (!TextUtils.isEmpty(createRoleParams.getServerName())) {
            User.serverName = createRoleParams.getServerName();
        }

        if (!TextUtils.isEmpty(createRoleParams.getRoleId())) {
            User.roleId = createRoleParams.getRoleId();
        }
        if (!TextUtils.isEmpty(createRoleParams.getRoleName())) {
            User.roleName = createRoleParams.getRoleName();
        }
        // Zero is the only skipped value, so any non-zero time, negative included, replaces the
        // stored one.
        if (createRoleParams.getCreateRoleTime() != 0) {
            User.createRoleTime = createRoleParams.getCreateRoleTime();
        }
        // Career is stored in User.roleProfession here, but TALTEVELEnterGame stores its career in
        // User.roleCareer. The two fields are set independently and can differ.
        if (!TextUtils.isEmpty(createRoleParams.getRoleCareer())) {
            User.roleProfession = createRoleParams.getRoleCareer();
        }
        // The subclass step runs after User has been updated and before hooks are notified, so
        // both see the merged role data.
        createRole();
        notifyCreateRole(createRoleParams);
    }

    /**
     * The empty default makes overriding optional; subclasses override it to report role creation
     * to their platform.
     */
    protected void createRole() {
    }

    /**
     * Applies the same overwrite rule as TALTEVELCreateRole: only non-empty strings and non-zero
     * numbers replace what User already holds. The parameter is logged by concatenation, so a null
     * here is not caught by the log line but by the first getter call.
     */
    public final void TALTEVELEnterGame(EnterGameParams enterGameParams) {
        Logger.d("call enterGame method -> params: " + enterGameParams);
        if (!TextUtils.isEmpty(enterGameParams.getUserId())) {
            User.userId = enterGameParams.getUserId();
        }
        if (!TextUtils.isEmpty(enterGameParams.getChannelUserId())) {
            User.channelUserId = enterGameParams.getChannelUserId();
        }
        if (!TextUtils.isEmpty(enterGameParams.getServerId())) {
            User.serverId = enterGameParams.getServerId();
        }
        if (!TextUtils.isEmpty(enterGameParams.getServerName())) {
            User.serverName = enterGameParams.getServerName();
        }
        if (!TextUtils.isEmpty(enterGameParams.getRoleId())) {
            User.roleId = enterGameParams.getRoleId();
        }
        if (!TextUtils.isEmpty(enterGameParams.getRoleName())) {
            User.roleName = enterGameParams.getRoleName();
        }
        // A level of 0 is never written, so this method cannot reset a stored level to 0. For
        // example, stored 12 with a new value of 0 stays 12.
        if (enterGameParams.getRoleLevel() != 0) {
            User.roleLevel = enterGameParams.getRoleLevel();
        }

        // The VIP level follows the same non-zero rule and is stored in User.roleVip.
        if (enterGameParams.getVipLevel() != 0) {
            User.roleVip = enterGameParams.getVipLevel();
        }

        if (!TextUtils.isEmpty(enterGameParams.getRoleUnion())) {
            User.roleUnion = enterGameParams.getRoleUnion();
        }

        // Balance is handled as a string, so an empty string keeps the previous balance rather
        // than meaning zero.
        if (!TextUtils.isEmpty(enterGameParams.getRoleBalance())) {
            User.roleBalance = enterGameParams.getRoleBalance();
        }

        // Stored in User.roleCareer, separate from the roleProfession field set at role creation.
        if (!TextUtils.isEmpty(enterGameParams.getRoleCareer())) {
            User.roleCareer = enterGameParams.getRoleCareer();
        }

        if (!TextUtils.isEmpty(enterGameParams.getRoleGender())) {
            User.roleGender = enterGameParams.getRoleGender();
        }

        if (!TextUtils.isEmpty(enterGameParams.getRoleFaction())) {
            User.roleFaction = enterGameParams.getRoleFaction();
        }

        if (enterGameParams.getCreateRoleTime() != 0) {
            User.createRoleTime = enterGameParams.getCreateRoleTime();
        }

        // Same order as create-role: the subclass step first, then the external hooks.
        enterGame();
        notifyEnterGame(enterGameParams);
    }

    /**
     * No-op by default; overridden where a platform needs an enter-game report.
     */
    protected void enterGame() {
    }

    /**
     * Updates only role id, name, level, VIP, union and balance, using the same non-empty and
     * non-zero rules. No hook list exists for this event, so only updatelevel() is told of the
     * change.
     */
    public final void TALTEVELUpdateLevel(RoleUpdateParams roleUpdateParams) {
        Logger.d("call UpdateLevel -> params: " + roleUpdateParams.toString());

        // 角色信息设置
        if (!TextUtils.isEmpty(roleUpdateParams.getRoleId())) {
            User.roleId = roleUpdateParams.getRoleId();
        }
        if (!TextUtils.isEmpty(roleUpdateParams.getRoleName())) {
            User.roleName = roleUpdateParams.getRoleName();
        }
        // A level of 0 leaves the stored level in place, as in TALTEVELEnterGame.
        if (roleUpdateParams.getRoleLevel() != 0) {
            User.roleLevel = roleUpdateParams.getRoleLevel();
        }

        if (roleUpdateParams.getVipLevel() != 0) {
            User.roleVip = roleUpdateParams.getVipLevel();
        }

        if (!TextUtils.isEmpty(roleUpdateParams.getRoleUnion())) {
            User.roleUnion = roleUpdateParams.getRoleUnion();
        }

        if (!TextUtils.isEmpty(roleUpdateParams.getRoleBalance())) {
            User.roleBalance = roleUpdateParams.getRoleBalance();
        }
        // Runs after User holds the new values, so an override can read them straight from User.
        updatelevel();
    }

    /**
     * Empty by default; subclasses override it to forward level changes.
     */
    protected void updatelevel() {
    }

    /**
     * Implementations decide when to call notifyPayBefore, notifyPaySuccess and notifyPayFailed
     * around their payment flow.
     */
    public abstract void TALTEVELPay(Activity activity, PayParams params, Listener.PayListener listener);

    /**
     * No base behaviour or hook list for exit; the subclass handles the listener entirely.
     */
    public abstract void TALTEVELExit(Activity activity, Listener.ExitListener listener);

    /**
     * The subclass should call notifyLogout for logout hooks to run, since this class does not.
     */
    public abstract void TALTEVELLogout(Activity activity, String extra, Listener.LogoutListener listener);

    /**
     * Non-final, so subclasses may replace this logging-only default with a real user-center
     * screen. A null extra is logged as "null".
     */
    public void TALTEVELUserCenter(Activity activity, String extra) {
        Logger.d("call userCenter method -> params: " + extra);
    }

    /**
     * By default this only logs, like TALTEVELUserCenter.
     */
    public void TALTEVELEnterBBS(Activity activity, String extra) {
        Logger.d("call enterBBS method -> params: " + extra);
    }
}

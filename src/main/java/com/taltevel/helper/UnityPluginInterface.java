/*
 * Receives calls from Unity scripts that carry JSON text or plain strings. It turns them into
 * init, login, pay and role-report models and hands them to the PluginInterface singleton. Calls
 * that expect an answer take gameObj, the Unity object to reply to. Listener callbacks build a
 * JSON reply and pass it, with a SUCCESS, CANCEL or FAILED state, to the matching finish method
 * inherited from UnitySendMessage. Failure and cancel replies share the shape {"reason": text},
 * while success replies carry platform data. All parsing and reply building reuse one json field,
 * and calls that need an activity use the one captured when this object was created.
 */
package com.taltevel.helper;

import android.app.Activity;

import com.taltevel.helper.base.ExtParam;
import com.taltevel.helper.base.UnitySendMessage;
import com.taltevel.helper.callback.AuthInfo;
import com.taltevel.helper.callback.InitInfo;
import com.taltevel.helper.callback.PayInfo;
import com.taltevel.helper.modle.CreateRoleParams;
import com.taltevel.helper.modle.EnterGameParams;
import com.taltevel.helper.modle.InitParams;
import com.taltevel.helper.modle.LoginParams;
import com.taltevel.helper.modle.PayParams;
import com.taltevel.helper.modle.RoleUpdateParams;
import com.taltevel.helper.utils.Logger;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityPluginInterface extends UnitySendMessage {

    /**
     * Read once at construction, so later calls keep using this activity even if Unity's current
     * activity changes afterwards.
     */
    private Activity mActivity = UnityPlayer.currentActivity;
    /**
     * Scratch object shared by requests and callbacks; each use assigns a fresh object before
     * reading it.
     */
    private JSONObject json = null;

    /**
     * 处理角色创建数据上报
     *
     * @param params json格式的角色创建上报字段
     */
    public void TALTEVELCreateRole(String params) {
        try {
            // Malformed text throws here and the report is dropped after the stack trace is
            // printed; missing keys become empty strings or 0 through the opt getters.
            json = new JSONObject(params);
            CreateRoleParams param = new CreateRoleParams(
                    json.optString("userId"),            // 玩家ID
                    json.optString("userName"),          // 玩家名称(角色名)
                    json.optString("serverId"),          // 区服ID，必供参数
                    json.optString("serverName"),        // 区服名称，必供参数
                    json.optString("roleId"),            // 玩家角色ID
                    json.optString("roleName"),          // 玩家角色名称
                    json.optLong("createRoleTime"),      // 玩家创建角色时间
                    json.optString("roleProfession")    // 玩家职业
            );
            PluginInterface.getInstance().TALTEVELCreateRole(param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @deprecated 进入论坛接口
     */
    @Deprecated
    public void TALTEVELEnterBBS(String params) {
        // Only logs the arguments; nothing is forwarded to the plugin.
        Logger.d("Unity call enterBBS method -> params: " + params);
    }

    /**
     * 处理进入游戏数据上报
     *
     * @param params json格式的进入游戏上报字段
     */
    public void TALTEVELEnterGame(String params) {
        try {
            json = new JSONObject(params);
            EnterGameParams param = new EnterGameParams(
                    json.optString("userId"),            // 玩家ID
                    json.optString("userName"),          // 玩家名称(角色名)
                    json.optString("serverId"),          // 区服ID，必供参数
                    json.optString("serverName"),        // 区服名称，必供参数
                    json.optString("roleId"),            // 玩家角色ID
                    json.optString("roleName"),          // 玩家角色名称
                    json.optInt("roleLevel"),            // 玩家角色等级
                    json.optLong("createRoleTime"),      // 玩家创建角色时间
                    json.optInt("vipLevel")         // VIP等级
            );
            // Optional role fields are set after construction; a missing key sets an empty string.
            param.setRoleUnion(json.optString("roleUnion"));
            param.setRoleBalance(json.optString("roleBalance"));
            param.setRoleCareer(json.optString("roleCareer"));
            param.setRoleGender(json.optString("roleGender"));
            param.setRoleFaction(json.optString("roleFaction"));
            PluginInterface.getInstance().TALTEVELEnterGame(param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理退出游戏
     * @param gameObj 回调函数所属对象字段(必有)
     */
    public void TALTEVELExit(final String gameObj) {
        PluginInterface.getInstance().TALTEVELExit(mActivity, new Listener.ExitListener() {
            @Override
            public void onExitSuccess() {
                // The reply is fixed text, for example {"reason":"Exit success."}, sent with the
                // SUCCESS state.
                onExitFinish(UnitySendMessage.State.SUCCESS, gameObj, String.format("{\"reason\":%s}", "\"Exit success.\""));
            }

            @Override
            public void onExitCancel() {
                onExitFinish(UnitySendMessage.State.CANCEL, gameObj, String.format("{\"reason\":%s}", "\"Exit cancel.\""));
            }
        });
    }

    /**
     * 处理初始化SDK
     *
     * @param gameObj 回调函数所属对象字段(必有)
     * @param params  json格式的初始化SDK上报字段
     */
    public void TALTEVELInit(final String gameObj, String params) {
        InitParams param = null;
        try {
            // If params fail to parse, init still proceeds with empty params, which keep the configured gameId.
            json = new JSONObject(params);
            // gameId is the only key read from the init JSON; an absent key gives an empty string.
            param = new InitParams();
            param.setGameId(json.optString("gameId"));
        } catch (JSONException e) {
            e.printStackTrace();
            param = new InitParams();
        }
        PluginInterface.getInstance().TALTEVELInit(mActivity, param, new Listener.InitListener() {
            @Override
            public void onInitSuccess(InitInfo mInitInfo) {
                try {
                    // The success reply starts from the init info's own JSON and adds a fixed
                    // versionCode string and hasBBS set to false.
                    json = new JSONObject(mInitInfo.toJSONString());
                    json.put("versionCode", "100201");
                    json.put("hasBBS", false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                onInitFinish(UnitySendMessage.State.SUCCESS, gameObj, json.toString());
            }

            @Override
            public void onInitFailed(String message) {
                // quote escapes the message and wraps it in quotes, so a message a"b is sent as
                // {"reason":"a\"b"}.
                onInitFinish(UnitySendMessage.State.FAILED, gameObj, String.format("{\"reason\":%s}", JSONObject.quote(message)));
            }

            @Override
            public void onLogoutSuccess() {
                // Logout notices from the init listener use the same reply as TALTEVELLogout.
                onLogoutFinish(UnitySendMessage.State.SUCCESS, gameObj, String.format("{\"reason\":%s}", "\"Logout success.\""));
            }

            @Override
            public void onSwitchAccountSuccess(AuthInfo authInfo) {
                try {
                    // The switch-account reply uses the same fields as the login success reply:
                    // the channel user id as userId, the token, and extPara built from nickname
                    // and user type.
                    json = new JSONObject();
                    json.put("userId", authInfo.getChannelUserId());
                    json.put("token", authInfo.getToken());
                    json.put("extPara", new ExtParam(authInfo.getNickname(), authInfo.getUserType()).toJSONObject());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                onSwitchAccountFinish(UnitySendMessage.State.SUCCESS, gameObj, json.toString());
            }

            @Override
            public void onSwitchAccountFailed(String message) {
                onSwitchAccountFinish(UnitySendMessage.State.FAILED, gameObj, String.format("{\"reason\":%s}", JSONObject.quote(message)));
            }
        });
    }

    /**
     * 处理用户登录
     *
     * @param gameObj 回调函数所属对象字段(必有)
     * @param params  json格式的用户登录上报参数
     */
    public void TALTEVELLogin(final String gameObj, String params) {
        LoginParams param = null;
        try {
            json = new JSONObject(params);
            String loginType = json.optString("loginType");
            // "QQ" matches in any letter case, "WX" only exactly; any other value, including a
            // missing key, gives COMMON.
            param = "QQ".equalsIgnoreCase(loginType) ? new LoginParams(LoginParams.LoginType.QQ) :
                    "WX".equals(loginType) ? new LoginParams(LoginParams.LoginType.WX) : new LoginParams(LoginParams.LoginType.COMMON);
        } catch (JSONException e) {
            // If parsing fails, param remains null and login still goes ahead with that null.
            e.printStackTrace();
        }
        PluginInterface.getInstance().TALTEVELLogin(mActivity, param, new Listener.LoginListener() {
            @Override
            public void onLoginCancel() {
                onLoginFinish(UnitySendMessage.State.CANCEL, gameObj, String.format("{\"reason\":%s}", "\"Login cancel.\""));
            }

            @Override
            public void onloginFailed(String message) {
                onLoginFinish(UnitySendMessage.State.FAILED, gameObj, String.format("{\"reason\":%s}", JSONObject.quote(message)));
            }

            @Override
            public void onLoginSuccess(AuthInfo authInfo) {
                try {
                    json = new JSONObject();
                    // The reply shape is {"userId":…,"token":…,"extPara":{…}}, with extPara taken
                    // from ExtParam's JSON form.
                    json.put("userId", authInfo.getChannelUserId());
                    json.put("token", authInfo.getToken());
                    json.put("extPara", new ExtParam(authInfo.getNickname(), authInfo.getUserType()).toJSONObject());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                onLoginFinish(UnitySendMessage.State.SUCCESS, gameObj, json.toString());
            }
        });
    }

    /**
     * 处理退出用户登录
     *
     * @param gameObj 回调函数所属对象字段(必有)
     */
    public void TALTEVELLogout(final String gameObj, String extra) {
        // Only a success reply is produced for logout here.
        PluginInterface.getInstance().TALTEVELLogout(mActivity, extra, new Listener.LogoutListener() {
            @Override
            public void onLogoutSuccess() {
                onLogoutFinish(UnitySendMessage.State.SUCCESS, gameObj, String.format("{\"reason\":%s}", "\"Logout success.\""));
            }
        });
    }

    /**
     * 处理进入社区/论坛
     *
     * @param params json格式的进入社区/论坛参数
     */
    public void TALTEVELUserCenter(String params) {
        Logger.d("Unity call userCenter method -> params: " + params);
        // The raw string is passed through without being parsed.
        PluginInterface.getInstance().TALTEVELUserCenter(mActivity, params);
    }

    /**
     * 处理支付
     *
     * @param gameObj 回调函数所属对象字段(必有)
     * @param params  json格式的用户支付上报参数
     */
    public void TALTEVELPay(final String gameObj, String productId, String productName, String price, String cpOrderId, String params) {
        PayParams param = null;
        try {
            // Unlike the report handlers, a bad pay JSON is answered with FAILED and the fixed
            // reason "Pay params error.", and no payment is started.
            json = new JSONObject(params);
        } catch (JSONException e) {
            e.printStackTrace();
            onPayFinish(UnitySendMessage.State.FAILED, gameObj, String.format("{\"reason\":%s}", "\"Pay params error.\""));
            return;
        }
        // Price, order id, name and product id come as separate arguments; only the optional
        // fields are read from the JSON, with absent keys giving empty strings or 0.
        param = new PayParams(
                price,  //	支付金额(必有)-单位：元
                cpOrderId,  //	CP订单编号(必有)
                productName,  //	商品名称(必有)
                productId,  //	商品ID(必有)
                json.optString("productDesc"),    //	商品描述
                json.optString("goodsNum"),         //  购买商品个数
                json.optInt("roleLevel"),      //  玩家角色等级
                json.optString("notifyUrl")         // 异步通知地址
        );
        PluginInterface.getInstance().TALTEVELPay(mActivity, param, new Listener.PayListener() {
            @Override
            public void onPayCancel() {
                onPayFinish(UnitySendMessage.State.CANCEL, gameObj, String.format("{\"reason\":%s}", "\"Pay cancel.\""));
            }

            @Override
            public void onPayFailed(String message) {
                onPayFinish(UnitySendMessage.State.FAILED, gameObj, String.format("{\"reason\":%s}", JSONObject.quote(message)));
            }

            @Override
            public void onPaySuccess(PayInfo payInfo) {
                try {
                    json = new JSONObject();
                    // The success reply carries the platform's amount, productId and orderId, for
                    // example {"amount":…,"productId":…,"orderId":…}.
                    json.put("amount", payInfo.getAmount());
                    json.put("productId", payInfo.getProductId());
                    json.put("orderId", payInfo.getOrderId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                onPayFinish(UnitySendMessage.State.SUCCESS, gameObj, json.toString());
            }
        });
    }

    /**
     * 处理用户升级数据上报
     *
     * @param params json格式的用户升级上报字段
     */
    public void TALTEVELUpdateLevel(String params) {
        try {
            // A bad JSON string ends the level report after the stack trace is printed, and no
            // reply goes back to Unity.
            json = new JSONObject(params);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // Missing keys default to empty strings, and levels default to 0.
        RoleUpdateParams param = new RoleUpdateParams(
                json.optString("roleId"),          // 玩家角色ID
                json.optString("roleName"),        // 玩家角色名称
                json.optInt("roleLevel"),          // 玩家角色等级
                json.optInt("vipLevel"),            // VIP等级
                json.optString("roleUnion"),       // 角色加入的帮派
                json.optString("roleBalance")      // 角色余额
        );
        // The model goes to the singleton, with no Unity reply for this report.
        PluginInterface.getInstance().TALTEVELUpdateLevel(param);
    }

}

/*
 * Holds the result of a login (user id, channel user id, token, nickname, avatar, user type) and
 * moves it between components either as an Android Parcel or as a JSON string. Fields default to
 * empty strings and the type to the unknown constant, so the constructors only fill ids and token,
 * and the rest arrives through setters. writeToParcel and the private Parcel constructor must
 * handle the six strings in the same order, and CREATOR is how the platform rebuilds an instance.
 * toJSONString returns every field, token included, while the line it logs leaves the token out.
 */
package com.taltevel.helper.callback;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltevel.helper.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录信息
 */
public class AuthInfo implements Parcelable {
    /**
     * String values stored in userType and emitted under "userType"; receivers must match these
     * literals exactly as spelled.
     */
    public interface UserType {
        /**
         * 默认
         */
        String TYPE_UNKOWN = "unkown";
        /**
         * 匿名游客
         */
        String TYPE_VISTOR = "vistor";
        /**
         * 微信
         */
        String TYPE_WX = "weixin";
        /**
         * QQ
         */
        String TYPE_QQ = "qq";
        /**
         * PlayFun
         */
        String TYPE_PLAYFUN = "playfun";
        /**
         * Facebook
         */
        String TYPE_FACEBOOK = "facebook";
        /**
         * Google
         */
        String TYPE_GOOGLE = "google";
        /**
         * Taldatec
         */
        String TYPE_TALDATEC = "taldatec";
        /**
         * KAKAO
         */
        String TYPE_KAKAO = "kakao";
    }

    /**
     * 用户id
     */
    private String userId = "";
    /**
     * 渠道uid
     */
    private String channelUserId = "";
    /**
     * 渠道token
     */
    private String token = "";
    /**
     * 昵称
     */
    private String nickname = "";
    /**
     * 头像
     */
    private String avatar = "";
    /**
     * Stays at the unknown value unless setUserType is called, since no constructor sets it.
     */
    private String userType = UserType.TYPE_UNKOWN;

    /**
     * 初始化
     *
     * @param channelUserId
     * @param token
     */
    public AuthInfo(String channelUserId, String token) {
        this.channelUserId = channelUserId;
        this.token = token;
    }

    public AuthInfo(String userId, String channelUserId, String token) {
        this.userId = userId;
        this.channelUserId = channelUserId;
        this.token = token;
    }

    /**
     * Reads must follow writeToParcel's order exactly; adding a field to one side only would shift
     * every later string into the wrong field.
     */
    private AuthInfo(Parcel in) {
        userId = in.readString();
        channelUserId = in.readString();
        token = in.readString();
        nickname = in.readString();
        avatar = in.readString();
        userType = in.readString();
    }

    /**
     * Parcelable requires this public static field named CREATOR; createFromParcel delegates to
     * the private constructor above.
     */
    public static final Creator<AuthInfo> CREATOR = new Creator<AuthInfo>() {

        @Override
        public AuthInfo[] newArray(int size) {
            return new AuthInfo[size];
        }

        @Override
        public AuthInfo createFromParcel(Parcel in) {
            return new AuthInfo(in);
        }
    };

    /**
     * 0 because nothing parceled here is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getChannelUserId() {
        return channelUserId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserType() {
        return userType;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setChannelUserId(String channelUserId) {
        this.channelUserId = channelUserId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    /**
     * 将AuthInfo对象转成json字符串
     *
     * @return
     */
    public String toJSONString() {
        // With Android's org.json, put with a null value removes the key, so a field set to null
        // through a setter is simply absent from the JSON.
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            json.put("channelUserId", channelUserId);
            json.put("token", token);
            json.put("nickname", nickname);
            json.put("avatar", avatar);
            json.put("userType", userType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The string is captured before the token is removed, so the caller still gets the token
        // while only the log copy omits it.
        String str = json.toString();
        // token不写入日志
        json.remove("token");
        Logger.d("AuthInfo : " + json.toString());
        return str;
    }

    @Override
    public String toString() {
        // Includes all six fields, the token among them.
        return "AuthInfo [userId=" + userId + ", channelUserId="
                + channelUserId + ", token=" + token + ", nickname="
                + nickname + ", avatar=" + avatar + ", userType=" + userType + "]";
    }

    /**
     * Write order userId, channelUserId, token, nickname, avatar, userType is the order the Parcel
     * constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(channelUserId);
        dest.writeString(token);
        dest.writeString(nickname);
        dest.writeString(avatar);
        dest.writeString(userType);
    }

}

/*
 * Carries the game's init options (music flag, logout and exit UI flags, user center and BBS
 * support, game id) to the SDK as a Parcel or as JSON. Each constructor sets one group of options
 * while the rest keep their defaults (music on, everything else off), and each copies User.gameId,
 * so that value must be set before construction. setGameId can replace the id afterwards but
 * ignores empty input. Booleans travel through the Parcel as ints 1 or 0 in a fixed order that the
 * private constructor reads back.
 */
package com.taltevel.helper.callback;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.taltevel.helper.utils.Logger;
import com.taltevel.helper.utils.User;

import org.json.JSONObject;

/**
 * 游戏初始化传递的参数
 */
public class InitInfo implements Parcelable {
    /**
     * Static, so it is sent in the JSON but never parceled; each side uses its own class's value.
     */
    public static final int versionCode = 302040;

    private boolean isMusic = true;

    private boolean hasLogoutUI = false;

    private boolean hasExitUI = false;

    /**
     * 支持开启用户中心
     */
    private boolean hasUserCenter = false;

    private boolean hasBBS = false;

    private String gameId = "";


    /**
     * 默认为true
     *
     * @param isMusic
     */
    public InitInfo(boolean isMusic) {
        super();
        this.isMusic = isMusic;
        // Reads User.gameId once at construction; reassigning User.gameId afterwards does not
        // change this object.
        this.gameId = User.gameId;
    }

    /**
     * @param hasLogoutUI 登陆界面是否有返回按钮
     * @param hasExitUI   退出游戏界面是否有返回按钮
     */
    public InitInfo(boolean hasLogoutUI, boolean hasExitUI) {
        super();
        this.hasLogoutUI = hasLogoutUI;
        this.hasExitUI = hasExitUI;
        this.gameId = User.gameId;
    }

    /**
     * 添加支持开启用户中心、游戏公告
     *
     * @param isUserCenter 1,支持 0,不支持
     * @param isBBS 1,支持 0,不支持
     */
    public InitInfo(int isUserCenter, int isBBS) {
        // Only exactly 1 enables a feature; 0, 2 or -1 all leave it false.
        super();
        if (isUserCenter == 1) {
            hasUserCenter = true;
        }
        if (isBBS == 1) {
            hasBBS = true;
        }
        this.gameId = User.gameId;
    }

    private InitInfo(Parcel in) {
        // Any stored int other than 1 reads back as false; the five flags are read in the order
        // writeToParcel wrote them.
        isMusic = in.readInt() == 1;
        hasLogoutUI = in.readInt() == 1;
        hasExitUI = in.readInt() == 1;
        hasUserCenter = in.readInt() == 1;
        hasBBS = in.readInt() == 1;
        gameId = in.readString();
    }

    public static final Creator<InitInfo> CREATOR = new Creator<InitInfo>() {

        @Override
        public InitInfo[] newArray(int size) {
            return new InitInfo[size];
        }

        @Override
        public InitInfo createFromParcel(Parcel in) {
            return new InitInfo(in);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isHasBBS() {
        return hasBBS;
    }

    public boolean isHasExitUI() {
        return hasExitUI;
    }

    public boolean isHasLogoutUI() {
        return hasLogoutUI;
    }

    public boolean isHasUserCenter() {
        return hasUserCenter;
    }

    public boolean isMusic() {
        return isMusic;
    }

    public void setGameId(String gameId) {
        // null and "" are ignored, keeping the id copied from User.gameId.
        if (!TextUtils.isEmpty(gameId)) {
            this.gameId = gameId;
        }
    }

    public void setHasBBS(boolean hasBBS) {
        this.hasBBS = hasBBS;
    }


    public void setHasExitUI(boolean hasExitUI) {
        this.hasExitUI = hasExitUI;
    }

    public void setHasLogoutUI(boolean hasLogoutUI) {
        this.hasLogoutUI = hasLogoutUI;
    }

    public void setHasUserCenter(boolean hasUserCenter) {
        this.hasUserCenter = hasUserCenter;
    }

    /**
     * 将InitInfo对象转成json字符串
     *
     * @return
     */
    public String toJSONString() {
        JSONObject json = new JSONObject();
        try {
            // versionCode is emitted first so the receiver can tell which option set it got; a
            // null gameId is dropped from the JSON by put.
            json.put("versionCode", versionCode);
            json.put("isMusic", isMusic);
            json.put("hasLogoutUI", hasLogoutUI);
            json.put("hasExitUI", hasExitUI);
            json.put("hasUserCenter", hasUserCenter);
            json.put("hasBBS", hasBBS);
            json.put("gameId", gameId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The full JSON, game id included, is logged on every call.
        String str = json.toString();
        Logger.d("Init : " + str);
        return str;
    }

    @Override
    public String toString() {
        return "InitInfo [isMusic=" + isMusic + ", hasLogoutUI="
                + hasLogoutUI + ", hasExitUI=" + hasExitUI
                + ", hasUserCenter=" + hasUserCenter + ", hasBBS=" + hasBBS
                + ", gameId=" + gameId + "]";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean becomes 1 or 0, written before gameId, matching the Parcel constructor's
        // read order.
        dest.writeInt(isMusic ? 1 : 0);
        dest.writeInt(hasLogoutUI ? 1 : 0);
        dest.writeInt(hasExitUI ? 1 : 0);
        dest.writeInt(hasUserCenter ? 1 : 0);
        dest.writeInt(hasBBS ? 1 : 0);
        dest.writeString(gameId);
    }

}

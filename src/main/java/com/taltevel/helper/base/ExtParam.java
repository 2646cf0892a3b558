/*
 * Nickname and user type of a login result, serialised by toJSONObject.
 */
package com.taltevel.helper.base;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录结果的扩展参数
 */
public class ExtParam {
    private String nickname;
    private String userType;

    public ExtParam(String nickname, String userType) {
        this.nickname = nickname;
        this.userType = userType;
    }

    /**
     * org.json's put removes the key for a null value, so a null nickname or userType is simply
     * absent from the result.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("nickname", nickname);
        json.put("userType", userType);
        return json;
    }
}

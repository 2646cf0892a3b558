/*
 * Stand-in for Sobot's customer-service chat SDK (com.sobot.chat): who opens the chat, under which
 * app key.
 */
package com.sobot.chat.api.model;

import java.io.Serializable;

public class Information implements Serializable {
    private String appKey;
    private String color;
    private String uid;
    private String uname;
    private String realname;
    private String phone;
    private String email;

    public String getAppKey() { return appKey; }
    public void setAppKey(String appKey) { this.appKey = appKey; }
    public void setColor(String color) { this.color = color; }
    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getUname() { return uname; }
    public void setUname(String uname) { this.uname = uname; }
    public String getRealname() { return realname; }
    public void setRealname(String realname) { this.realname = realname; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
}

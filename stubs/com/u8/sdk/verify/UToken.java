/*
 * Stand-in for the U8 channel SDK (com.u8.sdk): the channel's sign-in and billing are outside services
 * and are not rebuilt. The token that sign-in gives.
 */
package com.u8.sdk.verify;

public class UToken {
    private final boolean suc;
    private final int userID;
    private final String token;

    public UToken(boolean suc, int userID, String token) {
        this.suc = suc;
        this.userID = userID;
        this.token = token;
    }

    public boolean isSuc() {
        return suc;
    }

    public int getUserID() {
        return userID;
    }

    public String getToken() {
        return token;
    }
}

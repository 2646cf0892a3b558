/*
 * Stand-in for the U8 channel SDK (com.u8.sdk): the channel's sign-in and billing are outside services
 * and are not rebuilt. Billing: answers unpaid (onResult 11) unless a test's own call
 * to setPaid(true) makes it answer paid (onPayResult).
 */
package com.u8.sdk.plugin;

import android.util.Log;

import com.u8.sdk.PayParams;
import com.u8.sdk.PayResult;
import com.u8.sdk.U8SDK;

public class U8Pay {
    private static final U8Pay INSTANCE = new U8Pay();
    private boolean paid = false;

    public static U8Pay getInstance() {
        return INSTANCE;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void pay(final PayParams params) {
        Log.d("U8Pay", "pay " + params);
        U8SDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    U8SDK.getInstance().getListener().onPayResult(new PayResult(params.getOrderID()));
                } else {
                    U8SDK.getInstance().getListener().onResult(11, "unpaid");
                }
            }
        });
    }
}

/*
 * Stand-in for the U8 channel SDK (com.u8.sdk): the channel's sign-in and billing are outside services
 * and are not rebuilt. The result of a paid order.
 */
package com.u8.sdk;

public class PayResult {
    private final String orderID;

    public PayResult(String orderID) {
        this.orderID = orderID;
    }

    @Override
    public String toString() {
        return "PayResult [orderID=" + orderID + "]";
    }
}

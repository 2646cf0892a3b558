/*
 * Holds one purchase request (amount, passthrough attach, product id and name, order id,
 * quantity), all as strings, and passes it on as a Parcel or a JSON string. The three constructors
 * set growing subsets of fields; unset ones keep their defaults, amount "0" and the rest "".
 * writeToParcel and the private constructor share one field order, and toJSONString both returns
 * and logs the full JSON.
 */
package com.taltevel.helper.callback;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltevel.helper.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付信息
 */
public class PayInfo implements Parcelable {
    /**
     * 商品金额
     */
    private String amount = "0";
    /**
     * 透传字段
     */
    private String attach = "";
    /**
     * 商品ID
     */
    private String productId = "";
    /**
     * 商品名称
     */
    private String productName = "";
    /**
     * 订单号
     */
    private String orderId = "";
    /**
     * 购买数量
     */
    private String goodsNum = "";

    /**
     * attach, productName and goodsNum stay "" with this constructor.
     */
    public PayInfo(String amount, String productId, String orderId) {
        this.amount = amount;
        this.productId = productId;
        this.orderId = orderId;
    }

    /**
     * attach stays "" here; productId is the second argument.
     */
    public PayInfo(String amount, String productId, String productName,
                   String orderId, String goodsNum) {
        this.amount = amount;
        this.productId = productId;
        this.productName = productName;
        this.orderId = orderId;
        this.goodsNum = goodsNum;
    }

    /**
     * attach is the second argument here and productId moves to third, so switching from the
     * five-argument form with the same positional values would put the product id into attach.
     */
    public PayInfo(String amount, String attach, String productId,
                   String productName, String orderId, String goodsNum) {
        this.amount = amount;
        this.attach = attach;
        this.productId = productId;
        this.productName = productName;
        this.orderId = orderId;
        this.goodsNum = goodsNum;
    }

    /**
     * Reads follow writeToParcel's order: amount, attach, productId, productName, orderId,
     * goodsNum.
     */
    private PayInfo(Parcel in) {
        amount = in.readString();
        attach = in.readString();
        productId = in.readString();
        productName = in.readString();
        orderId = in.readString();
        goodsNum = in.readString();
    }

    /**
     * Platform entry point for rebuilding PayInfo from a Parcel.
     */
    public static final Creator<PayInfo> CREATOR = new Creator<PayInfo>() {

        @Override
        public PayInfo[] newArray(int size) {
            return new PayInfo[size];
        }

        @Override
        public PayInfo createFromParcel(Parcel in) {
            return new PayInfo(in);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAmount() {
        return amount;
    }

    public String getAttach() {
        return attach;
    }

    public String getGoodsNum() {
        return goodsNum;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    public void setGoodsNum(String goodsNum) {
        this.goodsNum = goodsNum;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    /**
     * 将PayInfo对象转成json字符串
     *
     * @return
     */
    public String toJSONString() {
        // Values go in as strings, so an amount of "9.99" appears as "amount":"9.99" rather than a
        // number; a null field is dropped from the object.
        JSONObject json = new JSONObject();
        try {
            json.put("amount", amount);
            json.put("attach", attach);
            json.put("productId", productId);
            json.put("productName", productName);
            json.put("orderId", orderId);
            json.put("goodsNum", goodsNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Unlike AuthInfo, nothing is removed before logging, so the log line equals the returned
        // text.
        String str = json.toString();
        Logger.d("PayInfo : " + str);
        return str;
    }

    @Override
    public String toString() {
        return "PayInfo [amount=" + amount + ", attach=" + attach
                + ", productId=" + productId + ", productName=" + productName
                + ", orderId=" + orderId + ", goodsNum=" + goodsNum + "]";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same six-string order the Parcel constructor reads back.
        dest.writeString(amount);
        dest.writeString(attach);
        dest.writeString(productId);
        dest.writeString(productName);
        dest.writeString(orderId);
        dest.writeString(goodsNum);
    }
}

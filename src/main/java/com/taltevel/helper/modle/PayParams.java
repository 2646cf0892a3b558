/*
 * Describes a purchase request: amount, attach, product name, id and description, goods count,
 * notify URL and pay channel. All are strings except the int channel. Values come from one of two
 * constructors or from setters, are flattened by writeToParcel in a fixed order, and are rebuilt
 * by CREATOR through the private Parcel constructor.
 */
package com.taltevel.helper.modle;

import android.os.Parcel;
import android.os.Parcelable;

public class PayParams implements Parcelable{
	/**
	 * amount and goodsNum are kept as strings, and nothing in this class parses or checks their
	 * format.
	 */
	private String amount = "";
	private String attach = "";
	private String productName = "";
	private String productId = "";
	private String productDesc = "";
	private String goodsNum = "";
	private String notifyUrl = "";
	/**
	 * Stays 0 unless the deprecated constructor or setPayChannel sets it. 0 matches none of the
	 * PayChannel constants.
	 */
	private int payChannel = 0;
	
	/**
	 * Lists the channel codes 1, 2 and 3. setPayChannel and the constructors accept any int
	 * without checking it against these.
	 */
	public interface PayChannel{
		public static final int GOOLE_PAY = 1;
		public static final int SEA_MOL = 2;
		public static final int SEA_ALL = 3;
	}
	
	/**
	 * Sets payChannel and notifyUrl, which the non-deprecated constructor leaves at 0 and "".
	 */
	@Deprecated
	public PayParams(String amount, String attach, String productName,
			String productId, String productDesc, String goodsNum, int payChannel, String notifyUrl) {
		super();
		this.amount = amount;
		this.attach = attach;
		this.productName = productName;
		this.productId = productId;
		this.productDesc = productDesc;
		this.goodsNum = goodsNum;
		this.payChannel = payChannel;
		this.notifyUrl = notifyUrl;
	}
	
	/**
	 * Leaves notifyUrl as "" and payChannel as 0. Callers needing either must use setNotifyUrl or
	 * setPayChannel afterwards.
	 */
	public PayParams(String amount, String attach, String productName,
			String productId, String productDesc, String goodsNum) {
		super();
		this.amount = amount;
		this.attach = attach;
		this.productName = productName;
		this.productId = productId;
		this.productDesc = productDesc;
		this.goodsNum = goodsNum;
	}
	
	/**
	 * Reads seven strings, then the int payChannel. notifyUrl comes before payChannel here, the
	 * reverse of the deprecated constructor's parameter order, so the parcel order follows
	 * writeToParcel, not the constructor.
	 */
	private PayParams(Parcel in){
		this.amount = in.readString();
		this.attach = in.readString();
		this.productName = in.readString();
		this.productId = in.readString();
		this.productDesc = in.readString();
		this.goodsNum = in.readString();
		this.notifyUrl = in.readString();
		this.payChannel = in.readInt();
	}
	
	/**
	 * Returns 0 because only strings and one int are written.
	 */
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
	
	public String getNotifyUrl() {
		return notifyUrl;
	}
	
	public int getPayChannel() {
		return payChannel;
	}
	
	public String getProductDesc() {
		return productDesc;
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
	
	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}
	public void setPayChannel(int payChannel) {
		this.payChannel = payChannel;
	}
	
	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}
	
	public void setProductId(String productId) {
		this.productId = productId;
	}
	
	public void setProductName(String productName) {
		this.productName = productName;
	}
	
	@Override
	public String toString() {
		return "PayParams [amount=" + amount + ", attach=" + attach
				+ ", productName=" + productName + ", productId=" + productId
				+ ", productDesc=" + productDesc + ", goodsNum=" + goodsNum
				+ ", notifyUrl=" + notifyUrl + ", payChannel=" + payChannel
				+ "]";
	}
	
	/**
	 * Ignores flags. Its order must stay identical to the Parcel constructor's reads.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.amount);
		dest.writeString(this.attach);
		dest.writeString(this.productName);
		dest.writeString(this.productId);
		dest.writeString(this.productDesc);
		dest.writeString(this.goodsNum);
		dest.writeString(this.notifyUrl);
		dest.writeInt(this.payChannel);
	}
	
	/**
	 * Android resolves this field by the name CREATOR. newArray returns null-filled slots.
	 */
	public static final Creator<PayParams> CREATOR = new Creator<PayParams>(){
		@Override
		public PayParams createFromParcel(Parcel in) {
			return new PayParams(in);
		}

		@Override
		public PayParams[] newArray(int size) {
			return new PayParams[size];
		}
    };
    
}

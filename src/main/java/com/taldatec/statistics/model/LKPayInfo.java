/*
 * Keeps one shared record of a payment's amount, product id and product name as strings and
 * exports them through toMap or toString.
 */
package com.taldatec.statistics.model;

import java.util.HashMap;
import java.util.Map;

public class LKPayInfo {

	/**
	 * The holder class is loaded, and the instance built, only on the first getInstance call;
	 * class initialization makes that creation happen once even with concurrent callers.
	 */
	private static final class LKPayInfoHolder {
		private static LKPayInfo INSTANCE = new LKPayInfo();
	}

	private String amount = "";
	private String productId = "";
	private String productName = "";
	private HashMap<String, String> payInfo = new HashMap<String, String>();

	private LKPayInfo() {
	}

	public static LKPayInfo getInstance() {
		return LKPayInfoHolder.INSTANCE;
	}

	public String getAmount() {
		return amount;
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

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public Map<String, String> toMap() {

		// Reuses the same map on each call, so a map returned earlier changes too.
		payInfo.clear();

		payInfo.put("amount", this.amount);
		payInfo.put("productId", this.productId);
		payInfo.put("productName", this.productName);

		return payInfo;
	}

	@Override
	public String toString() {
		return "LKPayInfo [amount=" + amount + ", productId=" + productId
				+ ", productName=" + productName + "]";
	}

}

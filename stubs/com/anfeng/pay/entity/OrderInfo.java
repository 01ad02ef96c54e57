/*
 * Stand-in for the channel SDK's order (com.anfeng.pay, sign-in and billing), which no registry serves.
 */
package com.anfeng.pay.entity;

public class OrderInfo {
	private final String orderId;
	private final String amount;
	private final String goodsName;
	private final String goodsDesc;

	public OrderInfo(String orderId, String amount, String goodsName, String goodsDesc) {
		this.orderId = orderId;
		this.amount = amount;
		this.goodsName = goodsName;
		this.goodsDesc = goodsDesc;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	@Override
	public String toString() {
		return "orderId:" + orderId + ",amount:" + amount + ",goodsName:" + goodsName + ",goodsDesc:" + goodsDesc;
	}
}

/*
 * Replacement for the analytics SDK com.tendcloud.tenddata, which no registry serves:
 * charges and rewards.
 */
package com.tendcloud.tenddata;

public class TDGAVirtualCurrency {
	public static void onChargeRequest(String orderId, String goodsName, double amount, String currencyType, double virtualCurrencyAmount, String paymentType) {
		TalkingDataGA.record("onChargeRequest", orderId, goodsName, amount, currencyType, virtualCurrencyAmount, paymentType);
	}

	public static void onChargeSuccess(String orderId) {
		TalkingDataGA.record("onChargeSuccess", orderId);
	}

	public static void onReward(double virtualCurrencyAmount, String reason) {
		TalkingDataGA.record("onReward", virtualCurrencyAmount, reason);
	}
}

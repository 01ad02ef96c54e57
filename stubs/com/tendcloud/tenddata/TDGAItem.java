/*
 * Replacement for the analytics SDK com.tendcloud.tenddata, which no registry serves:
 * items bought and used.
 */
package com.tendcloud.tenddata;

public class TDGAItem {
	public static void onPurchase(String item, int itemNumber, double priceInVirtualCurrency) {
		TalkingDataGA.record("onPurchase", item, itemNumber, priceInVirtualCurrency);
	}

	public static void onUse(String item, int itemNumber) {
		TalkingDataGA.record("onUse", item, itemNumber);
	}
}

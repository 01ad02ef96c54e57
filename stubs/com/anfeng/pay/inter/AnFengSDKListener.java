/*
 * Stand-in for the channel SDK's listener (com.anfeng.pay, sign-in and billing), which no registry serves:
 * the callbacks the app implements.
 */
package com.anfeng.pay.inter;

public interface AnFengSDKListener {
	void onInitSuccess();

	void onInitFailure(String msg);

	void onLoginSuccess(String openId, String token);

	void onLoginFailure(String msg);

	void onLoginCancel();

	void onChangeUser();

	void onLogout();

	void onPreventWallowQuery(String msg);

	void onRealNameRegister(String msg);

	void onPaySuccess(String sdkOrderId);

	void onPayFailure(String sdkOrderId);

	void onPayCancel();

	void onPayUnderway(String sdkOrderId);

	void onPayBegin(String sdkOrderId);
}

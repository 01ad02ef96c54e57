/*
 * Stand-in for the channel SDK com.anfeng.pay (sign-in and billing), which no registry serves.
 * It answers through the listener on the main thread, after the call has returned: init succeeds,
 * Login signs a new guest in, Logout logs out, and billing always answers unpaid.
 */
package com.anfeng.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.anfeng.pay.entity.OrderInfo;
import com.anfeng.pay.inter.AnFengSDKListener;

import java.util.UUID;

public class AnFengSDK {
	private static final String TAG = "AnFengSDK";
	private static AnFengSDKListener listener;

	public static void sdkInit(Activity activity, AnFengSDKListener sdkListener) {
		listener = sdkListener;
		answer(() -> listener.onInitSuccess());
	}

	public static void Login(Activity activity) {
		String openId = UUID.randomUUID().toString();
		String token = UUID.randomUUID().toString();
		answer(() -> listener.onLoginSuccess(openId, token));
	}

	public static void Logout(Activity activity) {
		answer(() -> listener.onLogout());
	}

	public static void setRoleData(Activity activity, String roleId, String roleName, int roleLevel, String zoneId, String zoneName) {
		Log.i(TAG, "setRoleData roleId:" + roleId + ",roleName:" + roleName + ",roleLevel:" + roleLevel + ",zoneId:" + zoneId + ",zoneName:" + zoneName);
	}

	public static void roleUpgrade(Activity activity, int newLevel, String newLevelStr) {
		Log.i(TAG, "roleUpgrade newLevel:" + newLevel + ",newLevelStr:" + newLevelStr);
	}

	public static void pay(Activity activity, OrderInfo info, String notifyUrl) {
		Log.i(TAG, "pay " + info + ",notifyUrl:" + notifyUrl);
		answer(() -> {
			listener.onPayBegin(info.getOrderId());
			listener.onPayFailure(info.getOrderId());
		});
	}

	private static void answer(Runnable callback) {
		new Handler(Looper.getMainLooper()).post(callback);
	}
}

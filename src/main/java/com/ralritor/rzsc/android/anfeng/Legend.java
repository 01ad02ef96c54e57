/*
 * Hosts an HTML5 game in an X5WebView and connects it to AnFengSDK for login, role reporting and
 * payment, and to the TDGA analytics classes. onCreate starts the SDK. A successful init triggers
 * login, and a successful login loads the game page with the user's openId and token, so the page
 * never appears before a login succeeds. The page calls native code through the JsInterface
 * object, which posts its work to the main-thread handler. Native code answers the page by loading
 * "javascript:callback(...)" URLs that carry JSON built by getJsCallback. The lifecycle hooks send
 * onStart and onStop to the page.
 */
package com.ralritor.rzsc.android.anfeng;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.anfeng.pay.AnFengSDK;
import com.anfeng.pay.entity.OrderInfo;
import com.anfeng.pay.inter.AnFengSDKListener;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAItem;
import com.tendcloud.tenddata.TDGAMission;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;
import com.drarovan.utils.X5WebView;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class Legend extends Activity {
	public static final String TAG = "RZSC";
	public static boolean isInitComplete = false;
	/**
	 * Created in onCreate on the main thread. JavascriptInterface methods run on a WebView
	 * background thread, so they post through this handler to reach views and the SDK on the UI
	 * thread.
	 */
	private Handler handler;
	public X5WebView webView;
	public FrameLayout initView;
	public AnimationDrawable anim;
	/**
	 * Keys of the JSON object passed to the page's global callback function.
	 */
	private static String CALLBACK = "callback";
	private static String MSG = "msg";
	/**
	 * Static copies of the last order, set by sdkPay just before AnFengSDK.pay so that onPayBegin
	 * can report the charge request; only the most recent order is held.
	 */
	private static String goodsName;
	private static double amount;
	/**
	 * Set on login success. setLevel and setGameServer skip the account update while it is still
	 * null, that is, before login.
	 */
	private static TDGAAccount account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or the title feature can no longer
		// be removed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_legend);
		webView = findViewById(R.id.webView);
		handler = new Handler();
		webView.setBackgroundColor(Color.TRANSPARENT);
		this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		webView.getView().setOverScrollMode(View.OVER_SCROLL_ALWAYS);
		webView.setScrollContainer(false);
		// Swallow move events so the page itself does not scroll.
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false for down and up events still lets taps reach the page.
				return event.getAction() == MotionEvent.ACTION_MOVE;
			}
		});
		Log.e("info", "begin onInitSuccess");
		AnFengSDK.sdkInit(Legend.this, new AnFengSDKListener() {
			@Override
			public void onInitSuccess() {
				Log.e("info", "onInitSuccess");
				try {
					// Login starts only after init succeeds; a thrown exception is just printed,
					// leaving the WebView empty.
					AnFengSDK.Login(Legend.this);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}

			@Override
			public void onInitFailure(String msg) {
				Log.e("info", "onInitFailure");
			}

			@Override
			public void onLoginSuccess(String openId, String token) {
				Log.e("info", "onLoginSuccess--openId:" + openId);
				// openId and token are URI-encoded so that characters such as & or = cannot break
				// the query string.
				String url = "https://h5game.example/my.html?app_name=rzsc&appid=1658&os=android&platform=anfeng&channel=0&uid=" + Uri.encode(openId) + "&token=" + Uri.encode(token);
				account = TDGAAccount.setAccount(openId);
				Log.e("info", "loading game page for uid:" + openId);
				webView.loadUrl(url);
			}

			@Override
			public void onLoginFailure(String msg) {
			}

			// Cancelling login and switching users both restart login, so the game page waits
			// until a login succeeds.
			@Override
			public void onLoginCancel() {
				try {
					AnFengSDK.Login(Legend.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onChangeUser() {
				try {
					AnFengSDK.Login(Legend.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onLogout() {
				try {
					// Tells the page to stop, then finishes the activity and ends the whole
					// process.
					webView.loadUrl("javascript:callback(" + getJsCallback("onStop", "") + ")");
					Legend.this.finish();
					System.exit(0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onPreventWallowQuery(String msg) {
			}

			@Override
			public void onRealNameRegister(String msg) {
			}

			@Override
			public void onPaySuccess(String sdkOrderId) {
				try {
					// Records the charge for the order id, then passes that id to the page, for
					// example {"callback":"onPaySuccess","msg":"<id>"}.
					TDGAVirtualCurrency.onChargeSuccess(sdkOrderId);
					webView.loadUrl("javascript:callback(" + getJsCallback("onPaySuccess", sdkOrderId) + ")");
				} catch (JSONException e) {
				}
			}

			@Override
			public void onPayFailure(String sdkOrderId) {
			}

			@Override
			public void onPayCancel() {
			}

			@Override
			public void onPayUnderway(String sdkOrderId) {
			}

			@Override
			public void onPayBegin(String sdkOrderId) {
				// Uses the statics set in sdkPay, reporting a virtual-currency amount ten times
				// the cash amount: an order of 6.0 CNY is reported as 60.0.
				TDGAVirtualCurrency.onChargeRequest(sdkOrderId, goodsName, amount, "CNY", amount * 10, "");
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load every URL itself instead of handing it to
				// another app.
				return false;
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
				return super.onJsConfirm(view, url, message, result);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				// Shows a short toast, then leaves the alert to the default handling.
				Toast.makeText(getApplicationContext(), "onJsAlert", Toast.LENGTH_SHORT).show();
				return super.onJsAlert(null, url, message, result);
			}
		});
		// The page reaches these methods through the global object "Android", for example
		// Android.sdkPay(...).
		webView.addJavascriptInterface(new JsInterface(), "Android");
	}

	/**
	 * Always sets "callback" and adds "msg" only when msg is non-empty: getJsCallback("onStop",
	 * "") gives {"callback":"onStop"}.
	 */
	private static String getJsCallback(String callback, String msg) throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put(CALLBACK, callback);
		if (!TextUtils.isEmpty(msg))
			jo.put(MSG, msg);
		return jo.toString();
	}

	/**
	 * Returns "" when the package has no version name or when the lookup throws; the exception is
	 * only logged.
	 */
	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionName;
	}

	public void removeInitView() {
		anim.stop();
		initView.setVisibility(View.GONE);
	}

	/**
	 * Bridge object exposed to page JavaScript. Each method logs its arguments and moves the SDK
	 * or WebView work onto the UI thread through handler.
	 */
	private class JsInterface {
		@JavascriptInterface
		public void setRoleData(final String roleId, final String roleName, final int roleLevel, final String zoneId, final String zoneName) {
			Log.e("setRoleData", "roleId:" + roleId + ",roleName:" + roleName + ",roleLevel:" + roleLevel + ",zoneId:" + zoneId + ",zoneName:" + zoneName);
			handler.post(new Runnable() {
				@Override
				public void run() {
					AnFengSDK.setRoleData(Legend.this, roleId, roleName, roleLevel, zoneId, zoneName);
				}
			});
		}

		@JavascriptInterface
		public void roleUpgrade(final int newLevel, final String newLevelStr) {
			Log.e("setRoleData", "newLevel:" + newLevel + ",newLevelStr:" + newLevelStr);
			handler.post(new Runnable() {
				@Override
				public void run() {
					AnFengSDK.roleUpgrade(Legend.this, newLevel, newLevelStr);
				}
			});
		}

		@JavascriptInterface
		public void sdkInit() {
		}

		/**
		 * Replies with the app version only when getX5WebViewExtension() is non-null; otherwise
		 * the page gets no callback.
		 */
		@JavascriptInterface
		public void getVersionClient() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (webView.getX5WebViewExtension() != null) {
						String versionName = getAppVersionName(Legend.this);
						System.out.println("versionName-------------------" + versionName);
						try {
							webView.loadUrl("javascript:callback(" + getJsCallback("getClientVersion", versionName) + ")");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}

		@JavascriptInterface
		public void sdkPay(final String orderId, final String orderAmount, final String goodsName, final String goodsDesc, final String notifyUrl) {
			Log.e("pay", "orderId:" + orderId + ",orderAmount:" + orderAmount + ",goodsName:" + goodsName + ",goodsDesc:" + goodsDesc + ",notifyUrl:" + notifyUrl);
			handler.post(new Runnable() {
				@Override
				public void run() {
					DecimalFormat df = new DecimalFormat("0.00");
					double payAmount = Double.parseDouble(orderAmount);
					OrderInfo info = new OrderInfo(orderId, df.format(payAmount), goodsName, goodsDesc);
					Legend.goodsName = info.getGoodsName();
					Legend.amount = payAmount;
					AnFengSDK.pay(Legend.this, info, notifyUrl);
				}
			});
		}

		@JavascriptInterface
		public void callApp(final String methodName, final String methodParam) throws JSONException {
			Log.e("info", "callApp:" + methodName + "_" + "params2:" + methodParam);
			if (methodName.equals("getclientversion")) {
				handler.post(new Runnable() {
					public void run() {
						String url = null;
						try {
							url = "javascript:callback(" + getJsCallback("getClientVersion", getAppVersionName(Legend.this)) + ")";
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Log.e("getclientversion", "url");
						webView.loadUrl(url);
					}
				});
			} else {
				handler.post(new Runnable() {
					public void run() {
						Log.e("callApp", "methodName:end");
						try {
							// Invoke the Legend method named by methodName (e.g. setLevel, onReward) with methodParam.
							if ("setLevel".equals(methodName)) {
								setLevel(methodParam);
							} else if ("setGameServer".equals(methodName)) {
								setGameServer(methodParam);
							} else if ("onReward".equals(methodName)) {
								onReward(methodParam);
							} else if ("onPurchase".equals(methodName)) {
								onPurchase(methodParam);
							} else if ("onUse".equals(methodName)) {
								onUse(methodParam);
							} else if ("onBegin".equals(methodName)) {
								onBegin(methodParam);
							} else if ("onCompleted".equals(methodName)) {
								onCompleted(methodParam);
							} else if ("onFailed".equals(methodName)) {
								onFailed(methodParam);
							} else {
								Log.e(TAG, "callapp:unknown method:" + methodName);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}

		/**
		 * Same as the outer static getJsCallback; calls made inside JsInterface resolve to this
		 * copy.
		 */
		private String getJsCallback(String callback, String msg) throws JSONException {
			JSONObject jo = new JSONObject();
			jo.put(CALLBACK, callback);
			if (!TextUtils.isEmpty(msg))
				jo.put(MSG, msg);
			return jo.toString();
		}
	}

	@Override
	public void onDestroy() {
		// The page is sent onStop before the WebView is destroyed, because after destroy it can no
		// longer run script.
		super.onDestroy();
		try {
			if (webView != null) {
				webView.loadUrl("javascript:callback(" + getJsCallback("onStop", "") + ")");
				webView.destroy();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume and onPause bracket the analytics session for this activity.
		TalkingDataGA.onResume(this);
	}

	@Override
	protected void onPause() {
		TalkingDataGA.onPause(this);
		try {
			if (webView != null) {
				// onPause and onStop both send onStop, so the page can receive it twice when the
				// activity pauses and then stops.
				webView.loadUrl("javascript:callback(" + getJsCallback("onStop", "") + ")");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		try {
			if (webView != null) {
				webView.loadUrl("javascript:callback(" + getJsCallback("onStop", "") + ")");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// On the first start the game page is not loaded yet, because it loads only after login,
		// so that onStart has no game page to reach.
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (webView != null) {
						webView.loadUrl("javascript:callback(" + getJsCallback("onStart", "") + ")");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Integer.valueOf throws on non-numeric text such as "ten"; that exception reaches callApp's
	 * catch. The level is applied only after login.
	 */
	void setLevel(final String level) {
        if (account!=null) {
        	account.setLevel(Integer.valueOf(level));
        	Log.e(TAG, "callapp:setLevel:ok");
		}
    }
	/**
	 * Logs success even when no account is set and nothing was updated.
	 */
	void setGameServer(final String server) {
        if (account!=null) {
        	account.setGameServer(server);
		}
        Log.e(TAG, "callapp:setGameServer:ok");
    }
	/**
	 * Expects JSON with "virtualCurrencyAmount" and "reason". getString also returns numbers as
	 * text, so both 100 and "100" parse to 100.0.
	 */
	void onReward(final String json) {
		try {
			JSONObject jo = new JSONObject(json);
			double virtualCurrencyAmount = Double.parseDouble(jo.getString("virtualCurrencyAmount"));
			String reason = jo.getString("reason");
			TDGAVirtualCurrency.onReward(virtualCurrencyAmount, reason);
			Log.e(TAG, "callapp:onReward:ok");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Expects JSON with "item", "itemNumber" and "priceInVirtualCurrency"; the numeric fields are
	 * read as text and then parsed.
	 */
	void onPurchase(final String json) {
		try {
			JSONObject jo = new JSONObject(json);
			String item = jo.getString("item");
			int itemNumber = Integer.parseInt(jo.getString("itemNumber"));
			double priceInVirtualCurrency = Double.parseDouble(jo.getString("priceInVirtualCurrency"));
			TDGAItem.onPurchase(item, itemNumber, priceInVirtualCurrency);
			Log.e(TAG, "callapp:onPurchase:ok");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Expects JSON with "item" and an integer "itemNumber".
	 */
	void onUse(final String json) {
		try {
			JSONObject jo = new JSONObject(json);
			String item = jo.getString("item");
			int itemNumber = Integer.parseInt(jo.getString("itemNumber"));
			TDGAItem.onUse(item, itemNumber);
			Log.e(TAG, "callapp:onUse:ok");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Takes the raw mission id string, not JSON, unlike onFailed.
	 */
	void onBegin(final String missionID) {
		TDGAMission.onBegin(missionID);
		Log.e(TAG, "callapp:onBegin:ok");
	}
	void onCompleted(final String missionID) {
		TDGAMission.onCompleted(missionID);
		Log.e(TAG, "callapp:onCompleted:ok");
	}
	/**
	 * Expects JSON with "missionId" and "cause".
	 */
	void onFailed(final String json) {
		try {
			JSONObject jo = new JSONObject(json);
			String missionId = jo.getString("missionId");
			String cause = jo.getString("cause");
			TDGAMission.onFailed(missionId, cause);
			Log.e(TAG, "callapp:onFailed:ok");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onBackPressed() {
		// Back first walks the page history. At the first page it logs out through the SDK, and
		// the SDK's onLogout callback then finishes the activity and exits the process.
		if ((webView != null) && (webView.canGoBack())) {
			webView.goBack();
		} else {
			AnFengSDK.Logout(Legend.this);
		}
	}
}

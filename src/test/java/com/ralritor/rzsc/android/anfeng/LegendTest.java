/*
 * Robolectric tests that launch Legend from the package's launch intent, then drive it as its page
 * and channel would. They call the "Android" JavaScript bridge by reflection, fire the listener
 * stored in the AnFengSDK stub, and move the activity through its lifecycle with the controller.
 * Results are read from the shadow WebView's last loaded URL, from the log lines the SDK stubs
 * write under "AnFengSDK" and "TalkingDataGA", and from toasts. The bridge and the stubs post
 * their work to the main looper, so most checks come after idle().
 */
package com.ralritor.rzsc.android.anfeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.anfeng.pay.AnFengSDK;
import com.anfeng.pay.inter.AnFengSDKListener;
import com.drarovan.utils.X5WebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class LegendTest {
	/**
	 * The page URL up to its uid parameter. A signed-in load appends the openId, then "&token="
	 * and the token, so the tests build expected prefixes from this value.
	 */
	private static final String GAME_URL = "https://h5game.example/my.html?app_name=rzsc&appid=1658&os=android&platform=anfeng&channel=0&uid=";
	/**
	 * Kept so that tests can pause, stop, restart and destroy the same activity that setup()
	 * created.
	 */
	private ActivityController<Legend> controller;
	private Legend legend;
	/**
	 * The platform WebView behind the X5 view. The cast expects X5 to fall back to a system
	 * WebView under Robolectric, which is what lets shadowOf record its loads, bridge and clients.
	 */
	private WebView systemWebView;
	private ShadowWebView page;

	@Before
	public void launch() {
		Context context = RuntimeEnvironment.getApplication();
		// setup() runs create, start, resume and visible. The tests read openId() without idling
		// first, so they rely on the stub's posted init and sign-in answers having run by the time
		// setup() returns.
		controller = Robolectric.buildActivity(Legend.class, context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup();
		legend = controller.get();
		systemWebView = (WebView) legend.webView.getView();
		page = shadowOf(systemWebView);
	}

	/** Calls the bridge as the page's JavaScript does. */
	private void call(String method, Object... args) throws Exception {
		// The bridge is looked up under the same name that the page's JavaScript uses.
		Object bridge = page.getJavascriptInterface("Android");
		// Every declared method whose name and argument count both match is invoked. If nothing
		// matches, nothing happens, so a renamed bridge method shows up only as a later failed
		// assertion.
		for (Method m : bridge.getClass().getDeclaredMethods()) {
			if (m.getName().equals(method) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				// invoke unboxes boxed arguments such as Integer 3 for int parameters. An
				// exception thrown by the bridge arrives wrapped in InvocationTargetException and
				// fails the test.
				m.invoke(bridge, args);
			}
		}
	}

	/** Calls the bridge, then lets the main thread run what it posted. */
	private void js(String method, Object... args) throws Exception {
		call(method, args);
		idle();
	}

	private static void idle() {
		// Runs the tasks queued so far on the main looper, where the bridge's posted work and the
		// stubs' answers land.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String callback(String json) {
		// For example, {"callback":"onStop"} gives javascript:callback({"callback":"onStop"}), the
		// URL Legend is expected to load to reach the page.
		return "javascript:callback(" + json + ")";
	}

	private static boolean logged(String tag, String msg) {
		// The message must match exactly, not as a prefix, so the expected strings carry every
		// value in the stubs' format.
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.equals(msg));
	}

	private static boolean analytics(String msg) {
		return logged("TalkingDataGA", msg);
	}

	/** The openId of the last sign-in, as the analytics account was set to it. */
	private static String openId() {
		String last = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TalkingDataGA")) {
			if (item.msg.startsWith("setAccount [")) {
				// Strips the prefix and the closing bracket, so "setAccount [abc]" gives "abc".
				// The last such line wins, and the result is null if no sign-in was logged.
				last = item.msg.substring("setAccount [".length(), item.msg.length() - 1);
			}
		}
		return last;
	}

	private static AnFengSDKListener channel() throws Exception {
		// The stub keeps in a private static field the listener that Legend passed to sdkInit.
		// Reading it with get(null) lets a test fire channel callbacks directly.
		Field field = AnFengSDK.class.getDeclaredField("listener");
		field.setAccessible(true);
		return (AnFengSDKListener) field.get(null);
	}

	@Test
	public void startShowsTheGamePageFullScreen() {
		int flags = legend.getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertTrue(legend.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue(legend.findViewById(R.id.webView) instanceof X5WebView);
		assertTrue(systemWebView.getSettings().getJavaScriptEnabled());
		assertNotNull(page.getJavascriptInterface("Android"));
	}

	@Test
	public void signInLoadsTheGamePageForTheAccount() throws Exception {
		// Launch alone must have signed in: the stub's Login answers with random UUIDs, and the
		// page was loaded with that openId and a non-empty token.
		String openId = openId();
		assertNotNull(openId);
		String signedIn = GAME_URL + openId + "&token=";
		String url = page.getLastLoadedUrl();
		assertTrue(url, url.startsWith(signedIn));
		assertTrue(url.length() > signedIn.length());

		// Called directly, without idle(), so the load must happen inside the callback. A space
		// must become %20, and +, /, = and & must become %2B, %2F, %3D and %26, so the token
		// cannot split the query.
		channel().onLoginSuccess("p 1", "a+b/c=&d");
		assertEquals(GAME_URL + "p%201&token=a%2Bb%2Fc%3D%26d", page.getLastLoadedUrl());
	}

	@Test
	public void loginCancelAndChangeUserSignInAgain() throws Exception {
		String first = openId();
		// The stub answers the new Login through the looper, hence idle(). Each sign-in brings a
		// fresh UUID, so the openId must change each time.
		channel().onLoginCancel();
		idle();
		String second = openId();
		assertNotEquals(first, second);
		assertTrue(page.getLastLoadedUrl().startsWith(GAME_URL + second + "&token="));
		channel().onChangeUser();
		idle();
		assertNotEquals(second, openId());
		assertTrue(page.getLastLoadedUrl().startsWith(GAME_URL + openId() + "&token="));
	}

	@Test
	public void lifecycleIsToldToThePageAndTheAnalyticsSession() {
		String stop = callback("{\"callback\":\"onStop\"}");
		assertTrue(analytics("onResume [" + Legend.class.getName() + "]"));
		controller.pause();
		assertEquals(stop, page.getLastLoadedUrl());
		assertTrue(analytics("onPause [" + Legend.class.getName() + "]"));
		// Blanking the page between steps proves that stop, and later destroy, each send onStop
		// themselves rather than leaving pause's URL in place.
		legend.webView.loadUrl("about:blank");
		controller.stop();
		assertEquals(stop, page.getLastLoadedUrl());
		// onStart is checked only after idle(), so it may come from work posted during restart.
		controller.restart();
		idle();
		assertEquals(callback("{\"callback\":\"onStart\"}"), page.getLastLoadedUrl());
		controller.stop();
		legend.webView.loadUrl("about:blank");
		controller.destroy();
		assertEquals(stop, page.getLastLoadedUrl());
	}

	@Test
	public void backGoesBackInThePageThenLogsOut() {
		// With page history, back only goes back in the page and the activity stays open.
		page.setCanGoBack(true);
		legend.onBackPressed();
		assertEquals(1, page.getGoBackInvocations());
		assertFalse(legend.isFinishing());

		page.setCanGoBack(false);
		legend.onBackPressed();
		// Without history, the exit happens in posted work. This manager turns System.exit into an
		// exception carrying its status and allows every other check.
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			idle();
			fail("no process exit");
		} catch (SecurityException expected) {
			assertEquals("exit 0", expected.getMessage());
		} finally {
			// Restored in finally, so later code in the same JVM can exit normally again.
			System.setSecurityManager(old);
		}
		// The second back press must not go back in the page again; it tells the page onStop and
		// finishes instead.
		assertEquals(1, page.getGoBackInvocations());
		assertEquals(callback("{\"callback\":\"onStop\"}"), page.getLastLoadedUrl());
		assertTrue(legend.isFinishing());
	}

	@Test
	public void roleDataReachesTheChannelOnTheMainThread() throws Exception {
		// call() without idle() shows that the bridge hands role data to the main thread and does
		// not call the SDK on the calling thread.
		call("setRoleData", "r1", "Hero", 3, "z1", "Zone");
		String role = "setRoleData roleId:r1,roleName:Hero,roleLevel:3,zoneId:z1,zoneName:Zone";
		assertFalse(logged("AnFengSDK", role));
		idle();
		assertTrue(logged("AnFengSDK", role));
		js("roleUpgrade", 4, "four");
		assertTrue(logged("AnFengSDK", "roleUpgrade newLevel:4,newLevelStr:four"));
	}

	@Test
	public void payChargesTheOrderAndTellsThePageWhenPaid() throws Exception {
		// The amount "6.5" reaches the order as "6.50". Analytics gets 6.5 CNY, 65.0 in virtual
		// currency and an empty payment type.
		js("sdkPay", "o1", "6.5", "gem", "100 gems", "http://notify.example/pay");
		assertTrue(logged("AnFengSDK", "pay orderId:o1,amount:6.50,goodsName:gem,goodsDesc:100 gems,notifyUrl:http://notify.example/pay"));
		assertTrue(analytics("onChargeRequest [o1, gem, 6.5, CNY, 65.0, ]"));
		// js() has already run the stub's answer, onPayBegin and then onPayFailure, so a failure
		// must record no charge and send nothing to the page.
		assertFalse(analytics("onChargeSuccess [o1]"));
		assertTrue(page.getLastLoadedUrl().startsWith(GAME_URL));

		channel().onPaySuccess("o1");
		assertTrue(analytics("onChargeSuccess [o1]"));
		assertEquals(callback("{\"callback\":\"onPaySuccess\",\"msg\":\"o1\"}"), page.getLastLoadedUrl());
	}

	@Test
	public void clientVersionIsSentToThePage() throws Exception {
		String gameUrl = page.getLastLoadedUrl();
		js("getVersionClient");
		assertEquals("without an X5 core", gameUrl, page.getLastLoadedUrl());
		// The method name is matched in lower case here, while the page receives getClientVersion
		// with the manifest's 1.0.
		js("callApp", "getclientversion", "");
		assertEquals(callback("{\"callback\":\"getClientVersion\",\"msg\":\"1.0\"}"), page.getLastLoadedUrl());
	}

	@Test
	public void playEventsReachTheAnalytics() throws Exception {
		String openId = openId();
		// callApp passes a name and one string. Numbers inside the JSON strings arrive as numbers:
		// "50" becomes 50.0 and "2" becomes 2.
		js("callApp", "setLevel", "7");
		js("callApp", "setGameServer", "s1");
		js("callApp", "onReward", "{\"virtualCurrencyAmount\":\"50\",\"reason\":\"quest\"}");
		js("callApp", "onPurchase", "{\"item\":\"sword\",\"itemNumber\":\"2\",\"priceInVirtualCurrency\":\"30\"}");
		js("callApp", "onUse", "{\"item\":\"potion\",\"itemNumber\":\"1\"}");
		js("callApp", "onBegin", "m1");
		js("callApp", "onCompleted", "m1");
		js("callApp", "onFailed", "{\"missionId\":\"m2\",\"cause\":\"timeout\"}");
		// Level and server are recorded under the openId of the current sign-in.
		assertTrue(analytics("setLevel [" + openId + ", 7]"));
		assertTrue(analytics("setGameServer [" + openId + ", s1]"));
		assertTrue(analytics("onReward [50.0, quest]"));
		assertTrue(analytics("onPurchase [sword, 2, 30.0]"));
		assertTrue(analytics("onUse [potion, 1]"));
		assertTrue(analytics("onBegin [m1]"));
		assertTrue(analytics("onCompleted [m1]"));
		assertTrue(analytics("onFailed [m2, timeout]"));
	}

	@Test
	public void callAppLogsUnknownNamesAndSurvivesBadInput() throws Exception {
		js("callApp", "fly", "");
		assertTrue(logged(Legend.TAG, "callapp:unknown method:fly"));
		// Bad JSON and a non-numeric itemNumber must not escape the bridge, and must not log the
		// ok line.
		js("callApp", "onReward", "{not json");
		js("callApp", "onPurchase", "{\"item\":\"sword\",\"itemNumber\":\"two\",\"priceInVirtualCurrency\":\"30\"}");
		assertFalse(logged(Legend.TAG, "callapp:onReward:ok"));
		assertFalse(logged(Legend.TAG, "callapp:onPurchase:ok"));

		// account is static, so get and set take null as the instance. With no account, setLevel
		// must skip its ok line, while setGameServer is still expected to log one.
		Field account = Legend.class.getDeclaredField("account");
		account.setAccessible(true);
		account.set(null, null);
		js("callApp", "setLevel", "7");
		js("callApp", "setGameServer", "s1");
		assertFalse(logged(Legend.TAG, "callapp:setLevel:ok"));
		assertTrue(logged(Legend.TAG, "callapp:setGameServer:ok"));
	}

	@Test
	public void alertShowsAToastAndConfirmKeepsTheDefault() {
		android.webkit.WebChromeClient chrome = page.getWebChromeClient();
		// Confirm must return false and show no toast. Alert also returns false, but shows a toast
		// reading "onJsAlert". The null JsResult is never touched in either case.
		assertFalse(chrome.onJsConfirm(systemWebView, "http://h5game.example/", "sure?", null));
		assertNotEquals("onJsAlert", ShadowToast.getTextOfLatestToast());
		assertFalse(chrome.onJsAlert(systemWebView, "http://h5game.example/", "hi", null));
		assertEquals("onJsAlert", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void touchMovesAreSwallowed() {
		View.OnTouchListener touch = page.getOnTouchListener();
		// Only moves are consumed, so the page does not scroll; down and up pass through, so taps
		// still reach it.
		assertTrue(touch.onTouch(systemWebView, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, 1, 0)));
		assertFalse(touch.onTouch(systemWebView, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
		assertFalse(touch.onTouch(systemWebView, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0)));
	}

	@Test
	public void versionNameIsTheManifests() {
		// This is the same 1.0 that callApp getclientversion sends to the page.
		assertEquals("1.0", Legend.getAppVersionName(legend));
	}
}

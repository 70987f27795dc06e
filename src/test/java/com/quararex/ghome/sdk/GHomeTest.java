/*
 * Checks each GHome job as a game calls it, with UjoyGameApi or its recording subclass
 * RecordingSdk set as GHome's uaDemo. startGame sets the SDK and initializes, so every test begins
 * with "0 msg" among the answers. UjoyGameApi posts its answers to the main looper, so each call
 * is followed by idle before the handler's recorded answers and latest data map are checked.
 */
package com.quararex.ghome.sdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.quararex.ghome.sdk.common.IGHomeApi;
import com.ujoy.sdk.api.UjoyCallback;
import com.ujoy.sdk.api.UjoyCallbackInstance;
import com.ujoy.sdk.api.UjoyCallbackType;
import com.ujoy.sdk.api.UjoyGameApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Each job of GHome as a game calls it, with the SDK stand-in answering; RecordingSdk, the tests'
 * own SDK, records what GHome asks of it and pays.
 */
@RunWith(RobolectricTestRunner.class)
public class GHomeTest {
	private static final Map<String, String> ROLE =
			Map.of("name", "Hero", "level", "12", "userID", "role-7", "serverId", "3");
	private final GHome ghome = GHome.getInstance();
	private final List<String> answers = new ArrayList<String>();
	private Map<String, String> data;
	private final IGHomeApi.Callback handler = new IGHomeApi.Callback() {
		public void callback(int code, String msg, Map<String, String> data) {
			answers.add(code + " " + msg);
			GHomeTest.this.data = data;
		}
	};
	private Activity activity;

	@Before
	public void startGame() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		ghome.uaDemo = new UjoyGameApi(activity);
		ghome.initialize(activity, "app", handler);
		idle();
	}

	@Test
	public void initializeRegistersTheCallbacksAndAnswers() {
		assertEquals(List.of("0 msg"), answers);
		assertEquals(Map.of(), data);
		for (UjoyCallbackType type : UjoyCallbackType.values()) {
			assertNotNull(type.name(), UjoyCallbackInstance.getInstance().getUjoyCallback(type));
		}
	}

	@Test
	public void initializeSignsTheRememberedPlayerInAgain() {
		String userId = login();
		answers.clear();
		// Login left the gameID in the SDK's preferences, so this initialize signs the same player
		// in again and adds a login answer after "0 msg".
		ghome.initialize(activity, "app", handler);
		idle();
		assertEquals(List.of("0 msg", "0 login callback.."), answers);
		assertEquals(userId, data.get("userId"));
	}

	@Test
	public void loginMapsTheSdkAnswer() {
		String userId = login();
		assertEquals(List.of("0 msg", "0 login callback.."), answers);
		// The answer carries the SDK's gameID both as gameID and as userId, and its sign again as
		// ticket.
		assertEquals(data.get("gameID"), userId);
		assertEquals(data.get("sign"), data.get("ticket"));
		assertNotNull(data.get("ticket"));
		assertNotNull(data.get("timeStamp"));
	}

	@Test
	public void passwordChangeOpensTheLoginViewAgain() {
		String before = login();
		// Firing the password-change callback by hand makes GHome open the login view, which
		// answers with a new random gameID: a third login answer and another userId.
		UjoyCallbackInstance.getInstance()
				.getUjoyCallback(UjoyCallbackType.MODIFYPASSWORD_TYPE)
				.callback(Map.of());
		idle();
		assertEquals(List.of("0 msg", "0 login callback..", "0 login callback.."), answers);
		assertNotEquals(before, data.get("userId"));
	}

	@Test
	public void logoutSignsThePlayerOut() {
		login();
		ghome.logout(activity, handler);
		idle();
		// Logout removed the stored gameID, so this initialize finds no player to sign in and
		// answers "0 msg" alone.
		answers.clear();
		ghome.initialize(activity, "app", handler);
		idle();
		assertEquals(List.of("0 msg"), answers);
	}

	@Test
	public void unpaidPurchaseAnswersMinusOne() {
		// UjoyGameApi answers every bill with null, which GHome reports as -1, "pay" and an empty
		// map.
		ghome.pay(activity, "order-1", "3", "gems", "0.99", handler);
		idle();
		assertEquals(List.of("0 msg", "-1 pay"), answers);
		assertEquals(Map.of(), data);
	}

	@Test
	public void purchaseBillsTheRoleAndAnswersTheReceipt() {
		RecordingSdk sdk = useRecordingSdk();
		ghome.setNumOfCoins("5");
		// Role 104 with serverId 3 selects server 3 at once and gives the bill its name, id and
		// level.
		extend(104, ROLE);
		ghome.pay(activity, "order-1", "3", "gems", "0.99", handler);
		idle();
		// Bill fields in order: product gems, request code 123456, price 0.99 from pay's extend
		// argument, area 3, Hero, role-7, level 12, the coin count, order-1, then an empty
		// payload, hence the trailing space.
		assertEquals(List.of("server 3", "bill gems 123456 0.99 3 Hero role-7 12 1 order-1 "),
				sdk.calls);
		assertEquals(List.of("0 msg", "0 pay"), answers);
		// RecordingSdk answers at once with receipt order-1, which GHome passes on as the data of
		// code 0.
		assertEquals(Map.of("receipt", "order-1"), data);
	}

	@Test
	public void roleWithoutNameIsIgnored() {
		RecordingSdk sdk = useRecordingSdk();
		extend(104, Map.of("level", "12", "serverId", "3"));
		extend(104, null);
		assertEquals(List.of(), sdk.calls);
	}

	@Test
	public void roleWithoutNumericServerSelectsNoServerAndStillLogsTheKeyHash() {
		RecordingSdk sdk = useRecordingSdk();
		// Without serverId no server is selected, but the key-hash step still runs and, with the
		// package not installed, logs the NameNotFoundException line.
		extend(104, Map.of("name", "Hero", "level", "12"));
		assertEquals(List.of(), sdk.calls);
		assertTrue(logged(GHome.TAG, "getKeyHash NameNotFoundException"));
	}

	@Test
	public void roleLogsTheKeyHashOfEachSignatureOrTheMissingPackage() {
		extend(104, ROLE);
		assertTrue(logged(GHome.TAG, "getKeyHash NameNotFoundException"));
		PackageInfo info = new PackageInfo();
		info.packageName = "com.gm99.sdoxz";
		info.signatures = new Signature[] { new Signature(new byte[] { 1, 2, 3 }) };
		// With the package installed, the key-hash step logs a line for the signature under its
		// own tag; the expected message keeps its trailing newline for the exact match.
		shadowOf(activity.getPackageManager()).installPackage(info);
		extend(104, ROLE);
		assertEquals("cDeAcZjCKn0rCAc3HXY3eahP388=\n",
				ShadowLog.getLogsForTag(GHome.TAG + "--KeyHash:").get(0).msg);
	}

	@Test
	public void shareLogsTheSdkAnswer() {
		Map<String, String> share = Map.of("name", "Join me");
		// UjoyGameApi answers a share with isSuccessful true and GHome logs the first message;
		// RecordingSdk answers an empty map, logged as the second.
		extend(1030, share);
		assertTrue(logged(GHome.TAG, "分享成功"));
		useRecordingSdk();
		extend(1030, share);
		assertTrue(logged(GHome.TAG, "分享失败"));
	}

	@Test
	public void inviteAnswersTheLevel() {
		// The first invite raises UjoyGameApi's count to 1 and answers level 1 through the invite
		// callback set on it; the second, without msgInvite, adds no answer.
		extend(1031, Map.of("msgInvite", "Play with me"));
		extend(1031, Map.of());
		assertEquals(List.of("0 msg", "0 invite level:1"), answers);
		assertEquals(Map.of("doExtendRequestCommand", "1031", "giftLV", "1"), data);
	}

	@Test
	public void pagesOpenTheirViewsAndOtherCommandsAreIgnored() {
		RecordingSdk sdk = useRecordingSdk();
		// 1032 opens the account view, 1033 customer service, 1034 to 1036 one web page each, and
		// 1037 makes no call.
		for (int command = 1032; command <= 1037; command++) {
			extend(command, null);
		}
		assertEquals(List.of("user center", "customer service",
				"web http://m.publisher.example/npc/",
				"web http://forum.gamer.com.tw/B.php?bsn=27326&subbsn=0",
				"web https://www.facebook.com/game.page"), sdk.calls);
	}

	@Test
	public void destroyIsLogged() {
		ghome.destroy(activity);
		assertTrue(logged(GHome.TAG, "callInUIThread, destrory"));
	}

	@Test
	public void manifestNamesThePushPermission() throws Exception {
		String expected = "com.gm99.sdoxz.permission.C2D_MESSAGE";
		// If this is a compile-time constant, the direct read is inlined when compiling; the
		// reflective read checks the field on the class loaded at run time.
		assertEquals(expected, com.belvatro.woool.xuezu.ujoyTest.Manifest.permission.C2D_MESSAGE);
		assertEquals(expected, Class.forName("com.belvatro.woool.xuezu.ujoyTest.Manifest$permission")
				.getField("C2D_MESSAGE").get(null));
	}

	private String login() {
		ghome.login(activity, handler);
		idle();
		return data.get("userId");
	}

	private void extend(int command, Map<String, String> params) {
		ghome.doExtend(activity, command, params, handler);
		idle();
	}

	private RecordingSdk useRecordingSdk() {
		RecordingSdk sdk = new RecordingSdk(activity);
		// Replaces the SDK after initialize, so the callbacks it registered in
		// UjoyCallbackInstance stay; RecordingSdk's billing answers through the billing one.
		ghome.uaDemo = sdk;
		return sdk;
	}

	private static boolean logged(String tag, String msg) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> msg.equals(item.msg));
	}

	private static void idle() {
		shadowOf(getMainLooper()).idle();
	}

	/** The SDK as the tests see it: records what it is asked, pays, and shares without an answer. */
	static class RecordingSdk extends UjoyGameApi {
		final List<String> calls = new ArrayList<String>();

		RecordingSdk(Activity activity) {
			super(activity);
		}

		@Override
		public void googlePlayInAppBilling(String productId, int requestCode, String price,
				String areaId, String roleName, String roleId, String roleLevel,
				String numOfCoins, String orderId, String payload) {
			// Answers synchronously through the billing callback registered at initialize, where
			// UjoyGameApi posts a null answer.
			calls.add(String.join(" ", "bill", productId, String.valueOf(requestCode), price,
					areaId, roleName, roleId, roleLevel, numOfCoins, orderId, payload));
			UjoyCallbackInstance.getInstance().getUjoyCallback(UjoyCallbackType.INAPPBILLING_TYPE)
					.callback(Map.of("receipt", orderId));
		}

		@Override
		public void sqwSDKSendSelectSever(int serverId) {
			calls.add("server " + serverId);
		}

		@Override
		public void sqwSDKFacebookShareWithoutPermissionWithText(String name, String caption,
				String description, String link, String picture, UjoyCallback callback) {
			callback.callback(Map.of());
		}

		@Override
		public void sqwSDKPresentUserCenterView() {
			calls.add("user center");
		}

		@Override
		public void sqwSDKPresentKeFuView() {
			calls.add("customer service");
		}

		@Override
		public void sqwSDKPresentWebviewWithUrl(String url) {
			calls.add("web " + url);
		}
	}
}

/*
 * Runs a full game session against GHome with UjoyGameApi as its SDK and prints every answer and
 * Android log line, draining the main looper after each call because UjoyGameApi posts its answers
 * there.
 */
package com.quararex.ghome.sdk;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.quararex.ghome.sdk.common.IGHomeApi;
import com.ujoy.sdk.api.UjoyGameApi;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the game's part: makes every IGHomeApi call on GHome and prints each answer. Started by
 * mvn -B -q test -Dtest=GHomeExample; it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class GHomeExample {
	private final IGHomeApi.Callback printer = new IGHomeApi.Callback() {
		public void callback(int code, String msg, Map<String, String> data) {
			System.out.println("answer: code=" + code + " msg=" + msg + " data=" + data);
		}
	};

	@Test
	public void playsTheGame() {
		// Prints Log lines too, such as UjoyGameApi's bill details.
		ShadowLog.stream = System.out;
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		GHome ghome = GHome.getInstance();
		// Set before initialize so every later call reaches this SDK object.
		ghome.uaDemo = new UjoyGameApi(activity);

		ghome.initialize(activity, "example-app", printer);
		run();
		ghome.login(activity, printer);
		run();
		// The role goes before pay so the bill carries its name, id and level.
		extend(ghome, activity, 104,
				Map.of("name", "Hero", "level", "12", "userID", "role-7", "serverId", "3"));
		// UjoyGameApi answers every bill unpaid, so this prints code -1.
		ghome.pay(activity, "order-1", "3", "gem_pack", "0.99", printer);
		run();
		extend(ghome, activity, 1030, Map.of("name", "Join me", "link", "https://game.example/share"));
		extend(ghome, activity, 1031, Map.of("msgInvite", "Play with me", "giftLV1", "10 gems"));
		// 1032 to 1036 open the account, support and web views, which UjoyGameApi only logs.
		for (int command = 1032; command <= 1036; command++) {
			extend(ghome, activity, command, null);
		}
		ghome.logout(activity, printer);
		run();
		ghome.destroy(activity);
		run();
	}

	private void extend(GHome ghome, Activity activity, int command, Map<String, String> params) {
		ghome.doExtend(activity, command, params, printer);
		run();
	}

	private static void run() {
		shadowOf(getMainLooper()).idle();
	}
}

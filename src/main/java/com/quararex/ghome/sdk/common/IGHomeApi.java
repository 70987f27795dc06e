/*
 * Declares the calls a game makes on the SDK adapter: each takes the game's Activity, and all but
 * destroy take a Callback, which receives a numeric code, a message and a string map.
 */
package com.quararex.ghome.sdk.common;

import android.app.Activity;

import java.util.Map;

/**
 * The calls a game makes on the SDK; each answers through its Callback.
 */
public interface IGHomeApi {
	void initialize(Activity context, String appId, Callback handler);

	void doExtend(Activity context, int command, Map<String, String> params,
			Callback callback);

	void destroy(Activity context);

	void login(Activity context, Callback handler);

	void logout(Activity context, Callback handler);

	void pay(Activity context, String orderId, String areaId,
			String productId, String extend, Callback handler);

	interface Callback {
		void callback(int code, String msg, Map<String, String> data);
	}
}

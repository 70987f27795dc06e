/*
 * Stand-in for the publisher SDK's UjoyGameApi (sign-in, billing, share, invite, account, support
 * and web views), which no registry serves. It shows no view and uses no network: each call answers
 * as the SDK's server would, posted to the main thread after the call returns, through the callback
 * registered for its type or the one handed in. Billing always answers unpaid (null).
 */
package com.ujoy.sdk.api;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UjoyGameApi {
	static final String TAG = "UjoyGameApi stand-in";
	private static final String PLAYER = "gameID";

	private final Activity activity;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private UjoyCallback inviteSuccessCallback;
	private int invitesSent;

	public UjoyGameApi(Activity activity) {
		this.activity = activity;
	}

	public boolean sqwSDKWhetherCanAutoLogin(Activity context) {
		return players(context).contains(PLAYER);
	}

	public void sqwSDKAutoLogin(Activity context) {
		signIn(players(context).getString(PLAYER, null));
	}

	public void sqwSDKPresentLoginView() {
		String gameID = UUID.randomUUID().toString();
		players(activity).edit().putString(PLAYER, gameID).apply();
		signIn(gameID);
	}

	public void sqwSDKLogOut() {
		players(activity).edit().remove(PLAYER).apply();
		answer(UjoyCallbackType.LOGOUT_TYPE, null, new HashMap<String, String>());
	}

	public void googlePlayInAppBilling(String productId, int requestCode, String price,
			String areaId, String roleName, String roleId, String roleLevel, String numOfCoins,
			String orderId, String payload) {
		Log.d(TAG, "bill productId=" + productId + " requestCode=" + requestCode + " price="
				+ price + " areaId=" + areaId + " roleName=" + roleName + " roleId=" + roleId
				+ " roleLevel=" + roleLevel + " numOfCoins=" + numOfCoins + " orderId=" + orderId
				+ " payload=" + payload);
		answer(UjoyCallbackType.INAPPBILLING_TYPE, null, null);
	}

	public void sqwSDKSendSelectSever(int serverId) {
		Log.d(TAG, "selected server " + serverId);
	}

	public void sqwSDKFacebookShareWithoutPermissionWithText(String name, String caption,
			String description, String link, String picture, UjoyCallback callback) {
		Map<String, String> result = new HashMap<String, String>();
		result.put("isSuccessful", "true");
		answer(null, callback, result);
	}

	public void sqwSDKSetHWInviteSuccessCallback(UjoyCallback callback) {
		inviteSuccessCallback = callback;
	}

	public void sqwSDKPresentFacebookInviteView(String message, String title, String giftLV1,
			String giftLV2, String giftLV3, String giftLV4, String giftLV5, String link) {
		invitesSent++;
		Map<String, String> result = new HashMap<String, String>();
		result.put("inviteLevel", String.valueOf(Math.min(invitesSent, 5)));
		answer(null, inviteSuccessCallback, result);
	}

	public void sqwSDKPresentUserCenterView() {
		Log.d(TAG, "shows the account center");
	}

	public void sqwSDKPresentKeFuView() {
		Log.d(TAG, "shows customer service");
	}

	public void sqwSDKPresentWebviewWithUrl(String url) {
		Log.d(TAG, "shows the web view of " + url);
	}

	private SharedPreferences players(Activity context) {
		return context.getSharedPreferences("ujoy_sdk", Activity.MODE_PRIVATE);
	}

	private void signIn(String gameID) {
		Map<String, String> result = new HashMap<String, String>();
		String timeStamp = String.valueOf(System.currentTimeMillis());
		result.put("gameID", gameID);
		result.put("timeStamp", timeStamp);
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			result.put("sign", new BigInteger(1, md.digest((gameID + timeStamp).getBytes()))
					.toString(16));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		answer(UjoyCallbackType.LOGIN_TYPE, null, result);
	}

	/** Answers through callback, or else through the one registered for type when the answer runs. */
	private void answer(final UjoyCallbackType type, final UjoyCallback callback,
			final Map<String, String> params) {
		mainHandler.post(new Runnable() {
			public void run() {
				UjoyCallback target = callback != null ? callback
						: UjoyCallbackInstance.getInstance().getUjoyCallback(type);
				if (target != null) {
					target.callback(params);
				}
			}
		});
	}
}

/*
 * Bridges the game's IGHomeApi calls to the UjoyGameApi held in uaDemo, running each entry point
 * on the activity's UI thread. initialize stores the caller's handler, may start an auto-login,
 * registers the SDK callbacks through sdkCallback, and then replies with code 0. login and pay
 * replace mResultHandler, so login and billing results go to whichever handler was set last.
 * doExtend command 104 caches the role and server details that pay later passes to the billing
 * call, along with the price taken from extend.
 */
package com.quararex.ghome.sdk;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import com.shandagames.gameplus.log.LogDebugger;
import com.quararex.ghome.sdk.common.GHomeApiBase;
import com.quararex.ghome.sdk.common.IGHomeApi;
import com.ujoy.sdk.api.UjoyCallback;
import com.ujoy.sdk.api.UjoyCallbackInstance;
import com.ujoy.sdk.api.UjoyCallbackType;
import com.ujoy.sdk.api.UjoyGameApi;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class GHome extends GHomeApiBase {
	static final String TAG = "cocos2d  GHome AppBillingManager";

	/**
	 * Created lazily on the first getInstance call and shared from then on.
	 */
	private static GHome instance;

	/**
	 * Receives login and billing results. initialize, login and pay each overwrite it, so only the
	 * most recent caller is notified.
	 */
	private IGHomeApi.Callback mResultHandler = null;

	/**
	 * Every command and callback goes through this SDK object, so it must refer to an instance
	 * before any entry point runs.
	 */
	public UjoyGameApi uaDemo;
	/**
	 * Role and server details, filled by doExtend command 104 and read by pay. They stay null
	 * until that command has run.
	 */
	private String serverId;
	private String roleName;
	private String roleLevel;
	private String roleId;
	private String price;
	/**
	 * Coin count sent with each purchase. It starts at "1", and command 104 sets it back to "1".
	 */
	private String numOfCoins = "1";

	public static GHome getInstance() {
		if (instance == null) {
			instance = new GHome();
		}
		return instance;
	}

	@Override
	public void initialize(final Activity context, String appId,
			final IGHomeApi.Callback handler) {
		// The handler is stored before initUjoy, so the login callback registered there has a
		// handler to report to.
		context.runOnUiThread(new Runnable() {
			public void run() {
				Log.d(TAG, "callInUIThread, initial");

				mResultHandler = handler;
				initUjoy(context);
				// Replies with code 0 and an empty map whether or not auto-login started.
				handler.callback(0, "msg",
						new HashMap<String, String>());
			}
		});
	}

	@Override
	public void doExtend(final Activity context, final int command,
			final Map<String, String> params, final IGHomeApi.Callback callback) {
		context.runOnUiThread(new Runnable() {
			public void run() {
				LogDebugger.info(TAG, "GHomeApiBase.doExtend() ->command="
						+ command + " params=" + params);
				// Unknown command numbers fall to default and do nothing. Only 1031 ever answers
				// the callback, and it does so later from the invite callback.
				switch (command) {
				case 104:
					// Only name is required. level, userID and serverId are copied even when null,
					// overwriting earlier values.
					if (params != null && params.get("name") != null) {
						Log.d(TAG, "params:" + params.toString());
						setRoleLevel(params.get("level"));
						setRoleId(params.get("userID"));
						setRoleName(params.get("name"));
						setServerId(params.get("serverId"));
						setNumOfCoins("1");
						Log.d(TAG, "name:" + params.get("name") + ";LV:"
								+ params.get("level"));
						// A missing or non-numeric serverId selects no server.
						try {
							// For example, a serverId of "12" selects server 12.
							uaDemo.sqwSDKSendSelectSever(Integer.parseInt(getServerId()));
						} catch (NumberFormatException e) {
							Log.d(TAG, "serverId not numeric:" + getServerId());
						}

						// Logs a base64 SHA digest of each signing certificate of the fixed
						// package. Nothing is stored or returned.
						try {
							PackageInfo info = context.getPackageManager()
									.getPackageInfo("com.gm99.sdoxz",
											PackageManager.GET_SIGNATURES);
							for (Signature signature : info.signatures) {
								// A fresh digest per signature keeps one certificate's bytes from
								// mixing into the next hash.
								MessageDigest md = MessageDigest
										.getInstance("SHA");
								md.update(signature.toByteArray());
								Log.d(TAG + "--KeyHash:",
										Base64.encodeToString(md.digest(),
												Base64.DEFAULT));
							}
						} catch (PackageManager.NameNotFoundException e) {
							Log.d(TAG, "getKeyHash NameNotFoundException");
						} catch (NoSuchAlgorithmException e) {
							Log.d(TAG, "getKeyHash NoSuchAlgorithmException");
						}
					}
					break;
				case 1030: // 分享
					// The share result is only logged and never reaches callback.
					if(params != null && params.get("name") != null) {
						UjoyCallback shareCallback = new UjoyCallback() {
							
							@Override
							public void callback(Map<String, String> params) {
								// parseBoolean treats a missing value, or any value other than
								// "true" (case-insensitive), as a failure.
								boolean isSuccessful = Boolean.parseBoolean(params.get("isSuccessful"));
								if(isSuccessful) {
									LogDebugger.info(TAG, "分享成功");
								} else {
									LogDebugger.info(TAG, "分享失败");
								}
							}
						};
						uaDemo.sqwSDKFacebookShareWithoutPermissionWithText(params.get("name"), params.get("caption"), params.get("description"), params.get("link"), params.get("shareIcon"), shareCallback);
					}
					break;
				case 1031: // 邀请好友
					if(params != null && params.get("msgInvite") != null) {
						UjoyCallback inviteCallback = new UjoyCallback() {
							
							@Override
							public void callback(Map<String, String> params) {
								int inviteLevel = Integer.parseInt(params.get("inviteLevel"));
								LogDebugger.info(TAG, "invite level:" + inviteLevel);
								Map<String, String> paras = new HashMap<String, String>();
								// Echoes the command so the caller can match the reply. For
								// example, invite level 3 gives {doExtendRequestCommand=1031,
								// giftLV=3} with code 0.
								paras.put("doExtendRequestCommand", String.valueOf(command));
								paras.put("giftLV", String.valueOf(inviteLevel));
								callback.callback(0,"invite level:" + inviteLevel, paras);
							}
						};
						// The success callback is set before the invite view opens, so a completed
						// invite can be reported.
						uaDemo.sqwSDKSetHWInviteSuccessCallback(inviteCallback);
						uaDemo.sqwSDKPresentFacebookInviteView(params.get("msgInvite"),
								params.get("titleInvite"), params.get("giftLV1"), params.get("giftLV2"), 
								params.get("giftLV3"), params.get("giftLV4"), params.get("giftLV5"),
								params.get("linkFacebook"));
					}
					break;
				// Commands 1032 to 1036 ignore params and only open SDK views. The last three load
				// fixed web pages.
				case 1032: // 账户中心
					uaDemo.sqwSDKPresentUserCenterView();
					break;
				case 1033: // 联系客服
					uaDemo.sqwSDKPresentKeFuView();
					break;
				case 1034: // 游戏攻略
					uaDemo.sqwSDKPresentWebviewWithUrl("http://m.publisher.example/npc/");
					break;
				case 1035: // 游戏论坛
					uaDemo.sqwSDKPresentWebviewWithUrl("http://forum.gamer.com.tw/B.php?bsn=27326&subbsn=0");
					break;
				case 1036: // 游戏公告
					uaDemo.sqwSDKPresentWebviewWithUrl("https://www.facebook.com/game.page");
					break;
				default:
					break;
				}
			}
		});

	}

	@Override
	public void destroy(Activity context) {
		// Only logs a message and releases nothing.
		context.runOnUiThread(new Runnable() {
			public void run() {
				Log.d(TAG, "callInUIThread, destrory");
			}
		});
	}

	@Override
	public void login(final Activity context, final IGHomeApi.Callback handler) {
		context.runOnUiThread(new Runnable() {
			public void run() {
				Log.d(TAG, "callInUIThread, login");
				// The login result arrives later through the LOGIN_TYPE callback registered in
				// sdkCallback.
				mResultHandler = handler;
				userLogin();
			}
		});
	}

	@Override
	public void logout(final Activity context, final IGHomeApi.Callback handler) {
		// The handler is not stored, and the LOGOUT_TYPE callback is empty, so the caller gets no
		// reply.
		context.runOnUiThread(new Runnable() {
			public void run() {
				Log.d(TAG, "callInUIThread, logout");
				uaDemo.sqwSDKLogOut();
			}
		});
	}

	@Override
	public void pay(final Activity context, final String orderId,
			final String areaId, final String productId, final String extend,
			final IGHomeApi.Callback handler) {
		context.runOnUiThread(new Runnable() {
			public void run() {
				Log.d(TAG, "callInUIThread, pay");
				mResultHandler = handler;
				// The extend argument is used as the price for this purchase.
				setPrice(extend);

				Log.d(TAG, "productId:" + productId + ";getPrice():"
						+ getPrice() + ";areaId:" + areaId + ";getRoleName():"
						+ getRoleName() + ";getRoleId():" + getRoleId()
						+ ";getRoleLevel():" + getRoleLevel()
						+ ";getNumOfCoins():" + getNumOfCoins() + ";orderId():"
						+ orderId);

				// The role fields come from the last command 104 and may be null if it never ran.
				// 123456 and the empty last string are fixed values passed unchanged on every
				// purchase.
				uaDemo.googlePlayInAppBilling(productId, 123456, getPrice(),
						areaId, getRoleName(), getRoleId(), getRoleLevel(),
						getNumOfCoins(), orderId, "");

				Log.d(TAG, "googlePlayInAppBilling end");
			}

		});
	}

	// 用亜登錄使用到的回調的實例
	public void sdkCallback(final Activity context) {
		// 設置登錄回調方法
		UjoyCallback mloginCallback = new UjoyCallback() {
			// Renames SDK login fields in place: sign is copied to ticket, gameID to userId, and
			// timeStamp is written back unchanged. The modified map goes to the handler with code
			// 0. The result is dropped silently when no handler has been set.
			public void callback(Map<String, String> params) {
				if (mResultHandler != null) {
					Log.d(TAG, "into initCallback");
					String log = "mloginCallback: uid:" + params.get("gameID")
							+ "--timeStamp:"
							+ params.get("timeStamp");

					Log.d(TAG, log);

					params.put("ticket", params.get("sign"));
					params.put("userId", params.get("gameID"));
					params.put("timeStamp", params.get("timeStamp"));
					mResultHandler.callback(0,
							"login callback..", params);
				}

			}
		};
		// Each callback is registered under its own type with UjoyCallbackInstance. These
		// registrations are the only way SDK results reach this class.
		UjoyCallbackInstance.getInstance().setUjoyCallback(
				UjoyCallbackType.LOGIN_TYPE, mloginCallback);

		// 玩家改密成功后重新登录
		UjoyCallback mchangePsdCallback = new UjoyCallback() {
			public void callback(Map<String, String> params) {
				Log.d(TAG, "into mchangePsdCallback");
				// After a password change, the login view is shown again, so the new login flows
				// through the LOGIN_TYPE callback.
				userLogin();
			}
		};
		UjoyCallbackInstance.getInstance().setUjoyCallback(
				UjoyCallbackType.MODIFYPASSWORD_TYPE, mchangePsdCallback);

		// 注册成功回调
		UjoyCallback registerCallBack = new UjoyCallback() {
			// Register, bind and logout events are accepted and ignored, so the game is not told
			// of them.
			public void callback(Map<String, String> params) {
			}
		};
		UjoyCallbackInstance.getInstance().setUjoyCallback(
				UjoyCallbackType.REGISTER_TYPE, registerCallBack);

		// 绑定成功或失败回调
		UjoyCallback bindCallBack = new UjoyCallback() {
			public void callback(Map<String, String> params) {
			}
		};
		UjoyCallbackInstance.getInstance().setUjoyCallback(
				UjoyCallbackType.BIND_TYPE, bindCallBack);

		// 退出回调
		UjoyCallback logoutCallback = new UjoyCallback() {
			public void callback(Map<String, String> params) {
			}
		};
		UjoyCallbackInstance.getInstance().setUjoyCallback(
				UjoyCallbackType.LOGOUT_TYPE, logoutCallback);

		// 設置購物回调
		UjoyCallback appbillingCallback = new UjoyCallback() {
			public void callback(Map<String, String> params) {

				// Null params are reported as code -1 with an empty map. Otherwise the SDK params
				// are forwarded with code 0.
				if (params == null) {
					Log.d(TAG, "callInUIThread, appbillingCallback params is null");
					mResultHandler.callback(-1, "pay",
							new HashMap<String, String>());
				} else {
					Log.d(TAG, "appbillingCallback params:" + params.toString());
					if (mResultHandler != null) {
						mResultHandler.callback(0, "pay", params);
					}
				}
			}
		};
		UjoyCallbackInstance.getInstance().setUjoyCallback(
				UjoyCallbackType.INAPPBILLING_TYPE, appbillingCallback);
	}

	/**
	 * 初始化Ujoy
	 * 
	 * @param context
	 */
	private void initUjoy(Activity context) {
		// Auto-login starts only when the SDK says it is possible. The callbacks are registered
		// afterwards in any case.
		boolean result = uaDemo.sqwSDKWhetherCanAutoLogin(context);// 检测是否可以自动登录
		if (result) {
			// 可以自动登录，进行自动登录
			uaDemo.sqwSDKAutoLogin(context);
		}
		sdkCallback(context);
	}

	// 弹出登录界面
	private void userLogin() {
		// Shows the SDK login view. The result comes back through the LOGIN_TYPE callback.
		uaDemo.sqwSDKPresentLoginView();
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getRoleLevel() {
		return roleLevel;
	}

	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	/**
	 * Holds the extend string from the most recent pay call.
	 */
	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getNumOfCoins() {
		return numOfCoins;
	}

	/**
	 * Command 104 always passes "1" here.
	 */
	public void setNumOfCoins(String numOfCoins) {
		this.numOfCoins = numOfCoins;
	}

	Map<String, String> bills = new HashMap<String, String>();
}

/*
 * Static entry point that starts the SDK and forwards app calls to feature controllers. init
 * records the app identity, increments a persisted open counter, reports the device once the
 * advertising ID lookup ends, requests remote config, and starts the controllers that need no
 * config. Ads and the Facebook controller wait in delayInit until both a login and a config have
 * been applied. Remote config, per-user config and the offer list each retry on the shared Handler
 * with a delay that doubles up to 60 seconds. getAlertMessage returns at most one prompt per call,
 * rate-limited by timestamps kept in the default SharedPreferences.
 */
package com.belneza;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BelnezaSdk {

	/**
	 * Set once by init. appVersionCode is the manifest versionCode as a decimal string, or stays
	 * empty if the package lookup fails.
	 */
	static String appKey, secret, appVersionCode = "";
	/**
	 * Captured in init. Config-driven inits, delayInit and reportCrash use it, so they rely on
	 * init having run.
	 */
	static Activity rootActivity;
	static Context applicationContext;
	/**
	 * Receives SDK events. Only init and setBelnezaSdkListener assign it, and the latter works
	 * only after init.
	 */
	static BelnezaSdkListener listener;
	/**
	 * One runnable, created lazily and reused for every user-config retry, so login can cancel a
	 * pending retry with removeCallbacks.
	 */
	static Runnable userConfigRunnable;
	/**
	 * Created in init with the no-argument constructor, so it posts to the looper of the thread
	 * that called init. Every retry and delayed dialog in this class goes through it.
	 */
	static Handler handler;

	static final String version = "26";

	/**
	 * lang can only become "zh" or "en" through setLang. unitZh and unitEn come from config, and
	 * getUnit picks between them.
	 */
	static String lang = "zh", unitZh = "", unitEn = "";
	static double prizeRatio = 0;
	static String packageName = "";
	static String facebookAppId = "";

	static JSONObject adsConfigObject = null;

	/**
	 * Replaced on each successful login. fetchUserConfig, mailCS and the login analytics calls
	 * read its uid.
	 */
	static BelnezaUser currentUser = null;
	static boolean isLoggedIn = false;
	/**
	 * Created and loaded during init before any network request is issued.
	 */
	static DeviceUser deviceUser = null;
	/**
	 * userPurchaseCount is reset to 0 on each login and then filled from the user config.
	 * openCount is the persisted launch counter after this launch's increment.
	 */
	static int userPurchaseCount = 0, openCount = 0;
	/**
	 * Stays null when ad tracking is limited or the lookup throws. It is only overwritten with a
	 * non-null value.
	 */
	static String advertisingId = null;
	/**
	 * Empty until init. getDeviceId returns this value directly once it is set.
	 */
	static String deviceId = "";

	static boolean hasAskedToPurchase = false;
	static boolean hasAskedToShare = false;

	/**
	 * Retry delays in seconds. Each retry waits the current value and then doubles it, capped at
	 * 60, giving the sequence 1, 2, 4, 8, 16, 32, 60, 60. Nothing in this class sets them back to
	 * 1, so a later chain starts from the grown value.
	 */
	static int fetchConfigRetryTime = 1;
	static int fetchUserConfigRetryTime = 1;
	static int cacheOfferListRetryTime = 1;

	/**
	 * Filled from the config strings by doConfig. A key with any value other than exactly "true"
	 * turns its flag off.
	 */
	static boolean isAdEnable = true;
  static boolean isRewardedVideoAdEnable = true;
	/**
	 * Per-user ad switch. Login sets it back to true, and fetchUserConfig then sets it from
	 * should_show_ad.
	 */
	static boolean userShouldShowAd = true;

	/**
	 * Once-only guards for the controller inits. Each initX helper sets its flag right after
	 * calling the controller and returns false when the flag is already set.
	 */
	static boolean isInit = false, isFacebookInit = false, isV5Init = false, isShareInit = false, isNotificationInit = false, isGoogleAnalyticsInit = false,
					isGameAnalyticsInit = false, isAppsFlyerInit = false, isGoogleGameInit = false, isAdInit = false, isGoogleBillingInit = false,
					isLogcatInit = false, isLoginInit = false, isHeartBeatInit = false, isFirebaseInit = false;

	/**
	 * isConfigFetch turns true only after a network config has been both applied and cached.
	 * isConfigLoad turns true once any config, from the network or from the cache, has been
	 * applied.
	 */
	static boolean isFacebookEnable = false, isConfigFetch = false, isConfigLoad = false;

	static boolean isUserConfigFetch = false;
	static boolean isOfferWallEnable = false;
	/**
	 * Keeps offerwall_list requests from overlapping. It is cleared as soon as a response arrives,
	 * before the response is parsed.
	 */
	static boolean isCachingOfferList = false;
	/**
	 * Turned off in onActivityPause and on in onActivityResume, even before init.
	 */
	static boolean isRunning = false;

	/**
	 * Holds the last toast so showToast can cancel it before showing the next one.
	 */
	static Toast toast = null;

	static int SHARE_RC = 16000;

	/**
	 * Rebuilt from each successful offerwall_list response. getOfferCount and getAlertMessage
	 * iterate it.
	 */
	public static ArrayList<Offer> offerList = new ArrayList<Offer>();
	/**
	 * A non-zero value selects the download offer for the "notificationDownload" prompt. Accepting
	 * that prompt sets it back to 0.
	 */
	public static int autoDownloadOfferId = 0;

	/**
	 * Initialize all core features of BelnezaSdk.
	 *
	 * @param activity The root activity
	 * @param appKey The app key
	 * @param secret The app secret
	 * @param lang Current application language
	 * @param listener The SDK listener
	 * @return true if success, false if invalid input or already initialized
	 */
	public static boolean init(final Activity activity, String appKey, String secret, String lang, BelnezaSdkListener listener) {

		// Requires a non-empty key and secret, a listener, and no earlier init. A second call
		// returns false and changes nothing. lang is not checked here; setLang rejects an
		// unsupported value later without failing init.
		if (appKey != null && appKey.compareTo("") != 0 && secret != null && secret.compareTo("") != 0 && listener != null && !isInit) {

			try {
				// If this lookup throws NameNotFoundException, the exception is swallowed and
				// appVersionCode keeps its previous value.
				PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			  appVersionCode = "" + pInfo.versionCode;
			} catch (PackageManager.NameNotFoundException e1) {}

			handler = new Handler();

			BelnezaSdk.listener = listener;
			rootActivity = activity;
			applicationContext = activity.getApplicationContext();
			// BelnezaSdk.deviceId is still empty at this point, so getDeviceId reads the persisted
			// id or creates one.
			deviceId = BelnezaSdk.getDeviceId(activity);

			BelnezaSdk.appKey = appKey;
			BelnezaSdk.secret = secret;
			packageName = applicationContext.getPackageName();

			// Must be set before setLang below, because setLang returns false while isInit is
			// false. Moving this line later would leave lang at its "zh" default.
			isInit = true;
			isRunning = true;

			final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(applicationContext);
			// The counter is incremented and written with commit before fetchConfig sends it. For
			// example, a stored 4 becomes 5, and 5 is both saved and sent as open_count.
			BelnezaSdk.openCount = settings.getInt("openCount", 0) + 1;
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("openCount", BelnezaSdk.openCount);
			editor.commit();

			setLang(activity, lang);

			deviceUser = new DeviceUser();

			deviceUser.load();

			// The device report waits for the advertising ID lookup so that advertisingId is
			// filled when one is available. A null advertisingId leaves that key out, because
			// JSONObject.put with a null value removes the mapping.
			fetchAdvertisingId(activity, new Callback() {
				public void onFinished(Object... obj) {
					try {
						final JSONObject json = new JSONObject();
						json.put("imei", Util.getIMEI(rootActivity));
						json.put("advertisingId", advertisingId);
						json.put("androidID", Util.getAndroidID(rootActivity));
						final API api = new API();
						APICallback o = new APICallback() {
							public void onFinished(Object... object) {
								JSONObject jsonReturn = ((JSONObject)object[0]);
								try {
									boolean result = jsonReturn.getBoolean("result");
									// These reads check the response shape. A missing resultCode
									// or data throws JSONException, which is handled the same way
									// as result false.
									jsonReturn.getString("resultCode");
									jsonReturn.getJSONObject("data");

									if (!result) {
										// Reuses this same callback, so a failed report is resent
										// every 10000 ms with no cap until the server returns
										// true.
										final APICallback o = this;
										handler.postDelayed(new Runnable() {
											public void run() {
												new API().request("device_report", json, o);
											}
										}, 10000);
									}
								} catch (JSONException e) {
									final APICallback o = this;
									handler.postDelayed(new Runnable() {
										public void run() {
											new API().request("device_report", json, o);
										}
									}, 10000);
								}
							}
						};
						api.request("device_report", json, o);
					} catch (JSONException e1) {}
				}
			});

			// Config-dependent features (analytics, ads, Facebook, remote logging) start later
			// from doConfig. The inits below need no config.
			fetchConfig();

			initGoogleGame(activity);
			initLogcat(activity);
			initGoogleBilling(activity);
			initNotification(activity);
			initShare(activity);
			initHeartBeat(activity);
			initFirebase(activity);
			// login() throws unless this has run, so every init path must reach this call before
			// the app tries to log in.
			initLogin(activity);
			logReferrer();

			FirebaseController.updateToken();

			Log.v("Init success");
			// Installed last, so a crash during the inits above still goes to the previous
			// handler. The new handler sends a crash report and then passes the exception on to
			// the handler that was installed before it.
			class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {

				private Thread.UncaughtExceptionHandler mDefaultHandler;

				public CustomExceptionHandler() {
					mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
				}

				public void uncaughtException(Thread t, Throwable e)
				{
					Log.v("CAUGHT");
					// reportCrash only issues the request; the call to the previous handler
					// follows right away, without waiting for any response.
					reportCrash(e.getClass().getSimpleName(), android.util.Log.getStackTraceString(e), "BelnezaSdk");
					mDefaultHandler.uncaughtException(t, e);
				}
			}
			Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler());

			return true;
		}
		return false;
	}

	/**
	 * Returns the in-memory id if present. Otherwise it returns the persisted id when
	 * Util.isUUIDValid accepts it, or creates a random UUID and saves it with commit. The id
	 * therefore stays the same across launches until app data is cleared.
	 */
	public static String getDeviceId(Activity activity) {
		String deviceId;
		if (BelnezaSdk.deviceId != null && !BelnezaSdk.deviceId.equals("")) {
			deviceId = BelnezaSdk.deviceId;
		} else {
			final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
			deviceId = settings.getString("deviceId", "");
			if (!Util.isUUIDValid(deviceId)) {
				Log.v("Create from randomUUID");
				deviceId = UUID.randomUUID().toString();
				settings.edit().putString("deviceId", deviceId).commit();
			}
			Log.v("DeviceID: " + deviceId);
		}
		return deviceId;
	}

	public static boolean setBelnezaSdkListener(Activity activity, BelnezaSdkListener listener) {
		if (isInit) {
			BelnezaSdk.listener = listener;
			return true;
		}
		return false;
	}

	public static boolean setLang(final Activity activity, final String lang) {
		// Before init, or for anything other than "zh" and "en", this returns false and leaves
		// lang unchanged. For example, setLang(a, "fr") returns false.
		if (!isInit || lang == null || (lang.compareTo("zh") != 0 && lang.compareTo("en") != 0)) {
			return false;
		}
		BelnezaSdk.lang = lang;
		Language.setSystemLanguage(BelnezaSdk.lang);
		return true;
	}

	/**
	 * Called on every failed config fetch. If no config is applied yet, it first tries the cached
	 * config string. A successful cached apply ends the retries for this session, leaving
	 * isConfigFetch false. Otherwise fetchConfig is scheduled again.
	 */
	private static void retryConfig() {
		if (!isConfigLoad) {
			Log.v("Load config from file");
			final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(applicationContext);
			String config = settings.getString("config", "");

			if (!config.equals("")) {
				if (doConfig(config)) {
					return;
				}
			}
		}
		// Posts with the current delay and only then doubles it, so the first retry waits 1 s and
		// the next waits 2 s.
		handler.postDelayed(new Runnable() {
			public void run() {
				fetchConfig();
			}
		}, fetchConfigRetryTime * 1000);
		fetchConfigRetryTime = Math.min(fetchConfigRetryTime * 2, 60);
	}

	/**
	 * Runs only when both a user is logged in and a config is applied. Both doConfig and the login
	 * callback call it, so whichever finishes second triggers it. The guards in initAd and
	 * initFacebook make later calls do nothing.
	 */
	private static void delayInit() {
		if (isLoggedIn && isConfigLoad) {
			if (adsConfigObject != null) {
				initAd(rootActivity, adsConfigObject);
			}
			if (isFacebookEnable && !facebookAppId.equals("")) {
				initFacebook(rootActivity);
			}
		}
	}

	/**
	 * Every key read below is required. A missing key or an unparsable ads_config throws, returns
	 * false and leaves isConfigLoad false. Fields assigned before the failing key keep their new
	 * values.
	 */
	private static boolean doConfig(final String config) {
		try {
			JSONObject json = new JSONObject(config);
			unitZh = json.getString("unit_zh");
			unitEn = json.getString("unit_en");
			prizeRatio = json.getDouble("prize_ratio");
			// Flags arrive as strings. Only the exact text "true" enables one, so "True" or "1"
			// disables it.
			isAdEnable = json.getString("is_ad_enable").compareTo("true") == 0;
      isRewardedVideoAdEnable = json.getString("is_rewarded_video_ad_enable").compareTo("true") == 0;
			isFacebookEnable = json.getString("is_facebook_enable").compareTo("true") == 0;
			isOfferWallEnable = json.getString("is_offerwall_enable").compareTo("true") == 0;

			boolean enableRemoteLogging = (json.getString("is_remote_logging_enable").compareTo("true") == 0);

			facebookAppId = json.getString("facebook_app_id");
			String adsConfig = json.getString("ads_config");
			String googleAnalyticsTrackingId = json.getString("google_analytics_tracking_id");
			String gameAnalyticsGameKey = json.getString("game_analytics_game_key");
			String gameAnalyticsSecretKey = json.getString("game_analytics_secret_key");
			String appsFlyerDevKey = json.getString("apps_flyer_dev_key");
			Boolean isV5Enable = json.getString("is_v5_enable").compareTo("true") == 0;

			// ads_config is JSON nested inside a string, so it is parsed a second time. If this
			// parse fails, the whole config fails.
			adsConfigObject = new JSONObject(adsConfig);

			// Optional integrations are skipped when their key string is empty. Each init helper
			// also refuses a second start, so applying config twice does not initialize them
			// twice.
			if (!googleAnalyticsTrackingId.equals("")) {
				initGoogleAnalytics(rootActivity, googleAnalyticsTrackingId);
			}
			if (!gameAnalyticsGameKey.equals("") && !gameAnalyticsSecretKey.equals("")) {
				initGameAnalytics(rootActivity, gameAnalyticsGameKey, gameAnalyticsSecretKey);
			}
			if (isV5Enable) {
				initV5(rootActivity);
			}
			if (!appsFlyerDevKey.equals("")) {
				initAppsFlyer(rootActivity, appsFlyerDevKey);
			}
			// A config that enables remote logging switches on debug logging and starts logcat
			// capture.
			if (enableRemoteLogging) {
				setDebugMode(true);
				LogcatController.startCapture();
			}

			if (isOfferWallEnable) {
    	}

			// Set only after all the inits above succeed, and immediately before delayInit, which
			// needs it to be true.
			isConfigLoad = true;
			delayInit();
			return true;
		} catch (JSONException e) {
			Log.v("Do config fail");
			return false;
		}
	}

	/**
	 * Stores the raw config text for retryConfig to use on later failed fetches. It is called only
	 * after doConfig has accepted the same string, so the cache always holds a config that parsed.
	 */
	private static void cacheConfig(final String config) {
		Log.v("Cache config to file");
		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(applicationContext);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("config", config);
		editor.commit();
	}

	/**
	 * Does nothing once a network config has been applied and cached. A successful response is
	 * ignored if a config is already loaded, so the cache is not refreshed in that case.
	 */
	private static void fetchConfig() {
		if (!isConfigFetch) {
			try {
				final JSONObject json = new JSONObject();
				json.put("open_count", openCount);

				final API api = new API();
				final APICallback o = new APICallback() {
					public void onFinished(Object... object) {
						JSONObject json = ((JSONObject)object[0]);
						try {
							boolean result = json.getBoolean("result");
							json.getString("resultCode");
							JSONObject data = json.getJSONObject("data");

							// Any failure leads to retryConfig: result false, a malformed body, or
							// a data object that doConfig rejects.
							if (result) {
								if (!isConfigLoad) {
									if (doConfig(data.toString())) {
										cacheConfig(data.toString());
										isConfigFetch = true;
									} else {
										retryConfig();
									}
								}
							} else {
								retryConfig();
							}
						} catch (JSONException e) {
							retryConfig();
						}
					}
				};
				api.request("config_get", json, o);
			} catch (JSONException e) {
				// Only a failing put can reach this path, and it is handled like a failed fetch.
				retryConfig();
			}
		}
	}

	/**
	 * All retries share userConfigRunnable. This is what lets login cancel a pending retry for a
	 * previous user with one removeCallbacks call.
	 */
	private static void retryUserConfig() {
		Log.v("retryUserConfig");
		if (userConfigRunnable == null) {
			userConfigRunnable = new Runnable() {
				public void run() {
					fetchUserConfig();
				}
			};
		}
		handler.postDelayed(userConfigRunnable, fetchUserConfigRetryTime * 1000);
		fetchUserConfigRetryTime = Math.min(fetchUserConfigRetryTime * 2, 60);
	}

	/**
	 * Expects currentUser to be set, and login only calls it after assigning currentUser. The uid
	 * is captured here so that a late response can be matched against the user who is logged in
	 * when it arrives.
	 */
	private static void fetchUserConfig() {
		Log.v("fetchUserConfig");
		final String uid = currentUser.getUid();
		JSONObject json = new JSONObject();
		final API api = new API();
		APICallback o = new APICallback() {
			public void onFinished(Object... object) {
				JSONObject json = ((JSONObject)object[0]);
				try {
					boolean result = json.getBoolean("result");
					json.getString("resultCode");
					JSONObject data = json.getJSONObject("data");

					if (result) {
						// Ignore the response if another user has logged in meanwhile
						if (uid == currentUser.getUid()) {
							// purchase_count is required, and should_show_ad must be the exact
							// string "true" to enable ads. A response without these keys throws
							// and is retried like any other failure.
							userPurchaseCount = data.getInt("purchase_count");
							Log.v("User purchase count: " + userPurchaseCount);
							if (data.getString("should_show_ad").compareTo("true") == 0) {
								userShouldShowAd = true;
							} else {
								userShouldShowAd = false;
							}
							isUserConfigFetch = true;
						}
					} else {
						retryUserConfig();
					}
				} catch (JSONException e) {
					retryUserConfig();
				}
			}
		};
		api.request("config_user_get", json, o);
	}

	/**
	 * The delayed runnable keeps the activity reference until it runs, and then calls
	 * cacheOfferList with that same activity.
	 */
	private static void retryCacheOfferList(final Activity activity) {
		handler.postDelayed(new Runnable() {
			public void run() {
				BelnezaSdk.cacheOfferList(activity);
			}
		}, cacheOfferListRetryTime * 1000);
		cacheOfferListRetryTime = Math.min(cacheOfferListRetryTime * 2, 60);
	}

	/**
	 * Does nothing while a request is in flight or before login. Each login calls it, so the offer
	 * list is refreshed per user.
	 */
	static void cacheOfferList(final Activity activity) {
		if (!isCachingOfferList && isLoggedIn) {
			Log.v("Cache List");
			isCachingOfferList = true;
			JSONObject json = new JSONObject();
			final API api = new API();
			APICallback o = new APICallback() {
				public void onFinished(Object... object) {
					// Cleared before parsing, so that a retry scheduled from a parse failure can
					// get past the in-flight check.
					isCachingOfferList = false;
					JSONObject json = ((JSONObject)object[0]);
					try {
						boolean result = json.getBoolean("result");
						json.getString("resultCode");
						JSONObject data = json.getJSONObject("data");

						if (result) {
							JSONArray wallList = data.getJSONArray("wall");
							// The list is cleared only once the response has result true and a
							// wall array. If a later entry throws, the list stays partly filled
							// and a retry is scheduled.
							offerList.clear();
							for (int i = 0; i < wallList.length(); ++i) {
								JSONObject wall = wallList.getJSONObject(i);
								Offer offer = null;
								// An unknown type leaves offer null and is skipped. Offers that
								// cannot show in the list at caching time are dropped rather than
								// kept for later.
								if (wall.getString("type").compareTo("download") == 0) {
									offer = new DownloadOffer(wall);
								} else if (wall.getString("type").compareTo("rate") == 0) {
									offer = new RateOffer(wall);
								} else if (wall.getString("type").compareTo("rewarded_video_ad") == 0) {
									offer = new RewardedVideoAdOffer(wall);
								} else if (wall.getString("type").compareTo("code_redeem") == 0) {
									offer = new CodeRedeemOffer(wall);
								} else if (wall.getString("type").compareTo("facebook_invite_friend") == 0) {
									offer = new FacebookInviteFriendOffer(wall);
								} else if (wall.getString("type").compareTo("retention") == 0) {
									offer = new RetentionOffer(wall);
								} else if (wall.getString("type").compareTo("like_page") == 0) {
									offer = new LikePageOffer(wall);
								}
								if (offer != null && offer.canShowInList(activity)) {
									Log.v("Cache list add offer");
									offerList.add(offer);
								}
							}
						} else {
							retryCacheOfferList(activity);
						}
					} catch (JSONException e) {
						retryCacheOfferList(activity);
					}
				}
			};
			api.request("offerwall_list", json, o);
		}
	}

	protected static String getUnit() {
		// Any lang value other than "en" falls back to the Chinese unit.
		return (lang.equals("en")) ? unitEn : unitZh;
	}

	/**
	 * Needs the share controller and a loaded config. Otherwise the callback is called with false
	 * right away, so the callback must not be null.
	 */
	public static void shareMessage(Activity activity, String subject, String message, String imageUrl, ShareCallback callback) {
		if (isInit && isShareInit && isConfigLoad) {
			ShareController.shareMessage(activity, subject, message, imageUrl, callback);
		} else {
			callback.onFinished(false);
		}
	}

	public static boolean showOfferWall(Activity activity) {
		// Any unmet condition shows the same connection-error dialog and returns false, including
		// when the config has the offer wall disabled.
		if (isInit && isLoggedIn && isConfigLoad && isOfferWallEnable) {
			Intent intent = new Intent(activity, OfferWallActivity.class);
			activity.startActivity(intent);
			return true;
		} else {
			new AlertDialog.Builder(activity)
						.setMessage(Language.show(R.string.alert_message_connection_error))
						.setTitle(Language.show(R.string.alert_title_error))
						.setPositiveButton(Language.show(R.string.btn_confirm), null)
						.setCancelable(false)
						.show();
		}
		return false;
	}

	/**
	 * Uses the same gate and error dialog as showOfferWall but opens the contribution screen. The
	 * "contribution" prompt calls it.
	 */
	public static boolean showContribtuion(Activity activity) {
		if (isInit && isLoggedIn && isConfigLoad && isOfferWallEnable) {
			Intent intent = new Intent(activity, OfferWallContributionActivity.class);
			activity.startActivity(intent);
			return true;
		} else {
			new AlertDialog.Builder(activity)
						.setMessage(Language.show(R.string.alert_message_connection_error))
						.setTitle(Language.show(R.string.alert_title_error))
						.setPositiveButton(Language.show(R.string.btn_confirm), null)
						.setCancelable(false)
						.show();
		}
		return false;
	}

	/**
	 * Sends device details, the SDK's own log and captured logcat to exception_log. The captured
	 * logcat is cleared right after the request is issued, not after it succeeds, and the response
	 * is ignored.
	 */
	public static void reportCrash(String name, String message, String tag) {
		try {
			JSONObject postData = new JSONObject();
			postData.put("name", name);
			postData.put("message", message);
			postData.put("tag", tag);
			postData.put("device_descr", Util.getDeviceModel(rootActivity) + " (" + Util.getDeviceProductName(rootActivity) + ")");
			postData.put("os_ver", Util.getAPILevel(rootActivity));
			postData.put("custom_log", Log.getAllLog());
			postData.put("log", LogcatController.getLogCatDetails());

			final API api = new API();
			APICallback o = new APICallback() {
				public void onFinished(Object... obj) {
				}
			};

			api.request("exception_log", postData, o);

			LogcatController.clearLog();
		} catch (JSONException e) {
		}
	}

	public static void mailCS(Activity activity, Map<String, String> additionalInfo) {
		BelnezaSdk.mailCS(activity, additionalInfo, "cs@support.example");
	}

	/**
	 * Does nothing before init. It reads currentUser's uid for the message body, so a user must be
	 * logged in. Each entry of additionalInfo is written as "key: value" plus a newline, in the
	 * map's iteration order.
	 */
	public static void mailCS(Activity activity, Map<String, String> additionalInfo, String emailAddress) {
		if (isInit) {
			String additionalInfoString = "";
			if (additionalInfo != null) {
				for (Map.Entry<String, String> entry : additionalInfo.entrySet()) {
					additionalInfoString += entry.getKey() + ": " + entry.getValue() + "\n";
				}
			}
			Date date = new Date();
			// Uses the device's default time zone and locale to format the date for the subject
			// line.
			SimpleDateFormat ft = new SimpleDateFormat ("yyyy-MM-dd HH:mm");
			String dateString = ft.format(date);
			String subject = Language.show(R.string.email_cs_title, new String[]{Util.getApplicationName(activity), dateString});
			String attachment = Language.show(R.string.email_cs_attachment, new String[]{activity.getPackageName(), String.valueOf(Util.getVersionCode(activity)), Util.getVersionName(activity),
				BelnezaSdk.getDeviceId(activity), Util.getAPILevel(activity) + " (" + Util.getAndroidVersion(activity) + ")", Util.getDeviceModel(rootActivity) + " (" + Util.getDeviceProductName(rootActivity) + ")",
				currentUser.getUid(), additionalInfoString});
			String body = Language.show(R.string.email_cs_body);
			Intent i = new Intent(Intent.ACTION_SENDTO);
			i.setData(Uri.parse("mailto:" + emailAddress));
			i.putExtra(Intent.EXTRA_SUBJECT, subject);
			body = attachment + body;
			i.putExtra(Intent.EXTRA_TEXT, body);
			// If no app can handle the mailto chooser, an error dialog names the target address
			// instead.
			try {
			    activity.startActivityForResult(Intent.createChooser(i, "Send mail..."), 1988);
			} catch (ActivityNotFoundException ex) {
				new AlertDialog.Builder(activity)
					.setMessage(Language.show(R.string.alert_message_no_mail_clients_found, new String[] {emailAddress}))
					.setTitle(Language.show(R.string.alert_title_error))
					.setPositiveButton(Language.show(R.string.btn_ok), null)
					.setCancelable(false)
					.show();
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static void contactCS(Activity activity, Map<String, String> additionalInfo) {
		// Does nothing unless the V5 controller was started from config. When
		// V5Controller.contactCS returns false, the request falls back to email with the default
		// address.
		if (isInit && isV5Init) {
			if (!V5Controller.contactCS(activity, additionalInfo)) {
				BelnezaSdk.mailCS(activity, additionalInfo);
			}
		}
	}

  public static boolean showAd(Activity activity) {
    return BelnezaSdk.showFullscreenAd(activity);
  }

	/**
	 * The ad methods below share one gate. isAdInit becomes true only through delayInit, so they
	 * return false until both a login and a config have been applied.
	 */
	public static boolean showFullscreenAd(Activity activity) {
		if (isInit && isAdInit && isConfigLoad) {
			Log.v("BelnezaSdk showFullscreenAd");
			return AdController.showFullscreenAd(activity);
		}
		return false;
	}

	public static boolean showInterstitialAd(Activity activity) {
		if (isInit && isAdInit && isConfigLoad) {
			Log.v("BelnezaSdk showInterstitialAd");
			return AdController.showInterstitialAd(activity);
		}
		return false;
	}

  public static boolean showVideoAd(Activity activity) {
    if (isInit && isAdInit && isConfigLoad) {
			Log.v("BelnezaSdk showVideoAd");
			return AdController.showVideoAd(activity);
		}
		return false;
  }

	public static boolean hasInterstitialAd(Activity activity) {
		if (isInit && isAdInit && isConfigLoad) {
			Log.v("Lavap hasInterstitialAd");
			return AdController.hasInterstitialAd(activity);
		}
		return false;
	}

	public static boolean hasRewardedVideoAd(Activity activity) {
		if (isInit && isAdInit && isConfigLoad) {
			Log.v("BelnezaSdk hasRewardedVideoAd");
			return AdController.hasRewardedVideoAd(activity);
		}
		return false;
	}

	/**
	 * Passes the callback through to AdController. When the gate fails, this returns false and the
	 * callback is not called.
	 */
	public static boolean showRewardedVideoAd(Activity activity, Callback callback) {
		if (isInit && isAdInit && isConfigLoad) {
			Log.v("BelnezaSdk showRewardedVideoAd");
			return AdController.showRewardedVideoAd(activity, callback);
		}
		return false;
	}

	/**
	 * When billing is not ready, the callback gets false with null details, so the callback must
	 * not be null.
	 */
	public static void purchaseWithGoogleBilling(Activity activity, String productId, String custom, PurchaseCallback callback) {
		if (isInit && isGoogleBillingInit) {
			Log.v("BelnezaSdk purchase");
			GoogleBillingController.purchase(activity, productId, custom, callback);
		} else {
			callback.onFinished(false, null, null);
		}
	}

	public static void subscribeWithGoogleBilling(Activity activity, String productId, String custom, SubscribeCallback callback) {
		if (isInit && isGoogleBillingInit) {
			Log.v("BelnezaSdk subscribe");
			GoogleBillingController.subscribe(activity, productId, custom, callback);
		} else {
			callback.onFinished(false, (Long)null, (String)null, (String)null);
		}
	}

	/**
	 * When billing is not ready, the callback receives a null list rather than an empty one.
	 */
	public static void getSubscriptionItemsStatusWithGoogleBilling(Activity activity, final ArrayList<String> items, GetSubscriptionItemsStatusCallback callback) {
		if (isInit && isGoogleBillingInit) {
			Log.v("BelnezaSdk getSubscriptionItemsStatus");
			GoogleBillingController.getSubscriptionItemsStatus(activity, items, callback);
		} else {
			callback.onFinished((ArrayList)null);
		}
	}

	public static void getItemsDetailWithGoogleBilling(Activity activity, ArrayList<String> items, GetItemsDetailCallback callback) {
		if (isInit && isGoogleBillingInit) {
			Log.v("BelnezaSdk getItemsDetailWithGoogleBilling");
			GoogleBillingController.getItemsDetail(activity, items, callback);
		} else {
			callback.onFinished(false, null, null);
		}
	}

	/**
	 * When the game controller is not started, the callback gets false and four nulls.
	 */
	public static void loginGoogleGame(Activity activity, GoogleGameLoginCallback callback) {
		if (isInit && isGoogleGameInit) {
			Log.v("BelnezaSdk loginGoogleGame");
			GoogleGameController.login(activity, callback);
		} else {
			callback.onFinished(false, null, null, null, null);
		}
	}

	public static void logoutGoogleGame(Activity activity) {
		if (isInit && isGoogleGameInit) {
			Log.v("BelnezaSdk logoutGoogleGame");
			GoogleGameController.logout(activity);
		}
	}

	/**
	 * Sends one completion event to each analytics controller that has started. Integer-based
	 * controllers get the rounded value, for example 12.5 becomes 13, while Firebase gets the raw
	 * double.
	 */
	public static void completeZone(Activity activity, int zone, double value) {
		if (isInit) {
			Log.v("BelnezaSdk completeZone");
			if (isGameAnalyticsInit) {
				GameAnalyticsController.addProgressionEnd(activity, "zone_" + zone, (int)Math.round(value));
			}
			if (isGoogleAnalyticsInit) {
				GoogleAnalyticsController.sendEvent(activity, "zone_" + zone, "complete", null, Math.round(value));
			}
			if (isAppsFlyerInit) {
				AppsFlyerController.addProgressionEnd(activity, "zone_" + zone, (int)Math.round(value));
			}
			if (isFirebaseInit) {
    			Bundle eventParam = new Bundle();
    			eventParam.putString("LEVEL", "zone_" + zone);
				eventParam.putDouble("SCORE", value);
    			FirebaseController.logEvent("COMPLETE_ZONE", eventParam);
			}
		}
	}

	public static void unlockGoogleGameAchievement(Activity activity, String achievementID) {
		if (isInit && isGoogleGameInit) {
			Log.v("BelnezaSdk unlockGoogleGameAchievement");
			GoogleGameController.unlockAchievements(activity, achievementID);
		}
	}

	public static void submitScoreToGoogleGame(Activity activity, String leaderboardID, double score) {
		if (isInit && isGoogleGameInit) {
			Log.v("BelnezaSdk submitScoreToGoogleGame");
			GoogleGameController.submitScore(activity, leaderboardID, score);
		}
	}

	public static void showGoogleGameLeaderboard(Activity activity) {
		if (isInit && isGoogleGameInit) {
			Log.v("BelnezaSdk showGoogleGameLeaderboard");
			GoogleGameController.showLeaderboard(activity);
		}
	}

	public static void showGoogleGameAchievement(Activity activity) {
		if (isInit && isGoogleGameInit) {
			Log.v("BelnezaSdk showGoogleGameAchievement");
			GoogleGameController.showAchievement(activity);
		}
	}

	public static boolean isGoogleGameConnected(Activity activity) {
		if (isInit && isGoogleGameInit) {
			Log.v("BelnezaSdk isGoogleGameConnected");
			return GoogleGameController.isConnected(activity);
		}
		return false;
	}

	public static void getGoogleGameFriendList(Activity activity, GetFriendListCallback callback) {
		if (isInit && isGoogleGameInit) {
			Log.v("BelnezaSdk getFriendList");
			GoogleGameController.getFriendList(activity, callback);
		} else {
			callback.onFinished((ArrayList)null);
		}
	}

	/**
	 * Throws a RuntimeException if init has not run. On success it stores the user, refreshes the
	 * offer list, logs login events, runs delayInit, resets per-user state, fetches the user
	 * config, and only then calls the caller's callback.
	 */
	public static void login(final Activity activity, final LoginCallback callback) {
		if (!isInit || !isLoginInit) {
			throw new RuntimeException("Not yet init but login");
		}

		LoginController.login(activity, new Callback() {
			public void onFinished(Object... obj) {
				BelnezaUser user = (BelnezaUser)obj[0];
				isLoggedIn = true;
				currentUser = user;

				cacheOfferList(activity);
				GoogleAnalyticsController.sendEvent(activity, "account", "login", currentUser.getUid(), null);
				GameAnalyticsController.sendEvent(activity, "account:login:" + currentUser.getUid(), null);
				AppsFlyerController.onLogin(activity, currentUser.getUid());
    			Bundle eventParam = new Bundle();
    			eventParam.putString("UID", currentUser.getUid());
    			FirebaseController.logEvent("LOGIN", eventParam);
				FirebaseController.setUserProperty("UID", currentUser.getUid());
				delayInit();

				// Resets to the defaults (show ads, zero purchases) before fetching, so callers
				// see these defaults until the new user's config arrives. Removing the shared
				// runnable stops a previous user's pending retry.
				BelnezaSdk.isUserConfigFetch = false;
				userShouldShowAd = true;
				userPurchaseCount = 0;
				if (userConfigRunnable != null) {
					BelnezaSdk.handler.removeCallbacks(userConfigRunnable);
				}

				fetchUserConfig();

				callback.onFinished(user);
			}
		});
	}

	/**
	 * Forwards to NotificationController with empty strings and false for the parameters this API
	 * does not expose.
	 */
	public static void addNotificationTask(Activity activity, String id, String icon, String title, String message, int delay, int repeatInterval) {
		if (isInit && isNotificationInit) {
			Log.v("BelnezaSdk addNotificationTask");
			NotificationController.addNotificationTask(id, icon, title, message, "", "", false, delay, repeatInterval);
		}
	}

	public static void removeNotificationTask(Activity activity, String id) {
		if (isInit && isNotificationInit) {
			Log.v("BelnezaSdk removeNotificationTask");
			NotificationController.removeNotificationTask(id);
		}
	}

	private static boolean initFacebook(Activity activity) {
		// Needs both the config switch and a non-empty app id. Without them it returns false and
		// leaves isFacebookInit false, so a later call can still succeed.
		if (!isFacebookInit && isFacebookEnable && facebookAppId.compareTo("") != 0) {
			FacebookController.init(activity, facebookAppId);
			isFacebookInit = true;
		} else {
			return false;
		}
		return true;
	}

	private static boolean initGoogleAnalytics(Activity activity, String googleAnalyticsTrackingId) {
		if (!isGoogleAnalyticsInit && googleAnalyticsTrackingId.compareTo("") != 0) {
			GoogleAnalyticsController.init(activity, googleAnalyticsTrackingId);
			isGoogleAnalyticsInit = true;
		} else {
			return false;
		}
		return true;
	}

	private static boolean initGameAnalytics(Activity activity, String gameAnalyticsGameKey, String gameAnalyticsSecretKey) {
		if (!isGameAnalyticsInit && gameAnalyticsGameKey.compareTo("") != 0 && gameAnalyticsSecretKey.compareTo("") != 0) {
			GameAnalyticsController.init(activity, gameAnalyticsGameKey, gameAnalyticsSecretKey);
			isGameAnalyticsInit = true;
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Starts only when the manifest meta-data has all three keys V5_SITE, V5_ACCOUNT and V5_APPID.
	 * An app with no meta-data at all gets a null bundle, and the resulting exception is caught,
	 * so this returns false.
	 */
	private static boolean initV5(Activity activity) {
		if (!isV5Init) {
			try {
				ApplicationInfo app = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
				Bundle bundle = app.metaData;
				if (bundle.containsKey("V5_SITE") && bundle.containsKey("V5_ACCOUNT") && bundle.containsKey("V5_APPID")) {
					V5Controller.init(activity);
					isV5Init = true;
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	private static boolean initAppsFlyer(Activity activity, String devKey) {
		if (!isAppsFlyerInit && devKey.compareTo("") != 0) {
			AppsFlyerController.init(activity, devKey);
			isAppsFlyerInit = true;
		} else {
			return false;
		}
		return true;
	}

	private static boolean initGoogleGame(Activity activity) {
		if (!isGoogleGameInit) {
			GoogleGameController.init(activity);
			isGoogleGameInit = true;
		} else {
			return false;
		}
		return true;
	}

	private static boolean initGoogleBilling(Activity activity) {
		if (!isGoogleBillingInit) {
			GoogleBillingController.init(activity);
			isGoogleBillingInit = true;
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Receives the application context rather than the activity, so the notification controller
	 * does not hold the activity.
	 */
	private static boolean initNotification(Activity activity) {
		if (!isNotificationInit) {
			NotificationController.init(applicationContext);
			isNotificationInit = true;
		} else {
			return false;
		}
		return true;
	}

	private static boolean initShare(Activity activity) {
		if (!isShareInit) {
			ShareController.init();
			isShareInit = true;
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Only delayInit reaches this, with the ads config object parsed in doConfig.
	 */
	private static boolean initAd(Activity activity, JSONObject adConfig) {
		if (!isAdInit) {
			AdController.init(activity, adConfig);
			isAdInit = true;
		} else {
			return false;
		}
		return true;
	}

	private static boolean initLogcat(Activity activity) {
		if (!isLogcatInit) {
			LogcatController.init();
			isLogcatInit = true;
		} else {
			return false;
		}
		return true;
	}

	private static boolean initHeartBeat(Activity activity) {
		if (!isHeartBeatInit) {
			HeartBeatController.init();
			isHeartBeatInit = true;
		} else {
			return false;
		}
		return true;
	}

	private static boolean initFirebase(Activity activity) {
		if (!isFirebaseInit) {
			FirebaseController.init(activity);
			isFirebaseInit = true;
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Must succeed before login() can be used, because login checks isLoginInit.
	 */
	private static boolean initLogin(Activity activity) {
		if (!isLoginInit) {
			LoginController.init(activity);
			isLoginInit = true;
		} else {
			return false;
		}
		return true;
	}

	public static void openAppStore(Activity activity, String packageName) {
		Util.openAppStore(activity, packageName);
	}

	public static void setDebugMode(boolean bool) {
		Log.setDebugMode(bool);
	}

	public static void addLog(String tag, String log) {
		Log.v(tag, log);
	}

	public static void startRemoteLogging(Activity activity) {
		LogcatController.startCapture();
	}

	public static void stopRemoteLogging(Activity activity) {
		LogcatController.stopCapture();
	}

	/**
	 * Cancelling the previous toast makes rapid calls replace the message instead of queueing
	 * them. The toast uses the application context.
	 */
	public static void showToast(Activity activity, String message) {
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(applicationContext, message, Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Counts offers the user can act on right now. A download offer counts when it is recommended
	 * and its app is not installed. A video offer counts only when an ad is loaded. Invite and
	 * retention offers count once their next allowed time has passed. Rate and code-redeem offers
	 * are not counted.
	 */
	public static int getOfferCount(Activity activity) {
		int count = 0;
		for (int i = 0; i < offerList.size(); ++i) {
			Offer o = offerList.get(i);
			if (o instanceof DownloadOffer) {
				DownloadOffer offer = (DownloadOffer)o;
				if (offer.canShowInList(activity) && !Util.isAppInstalled(applicationContext, offer.getPackageName()) && offer.isRecommend()) {
					++count;
				}
			} else if (o instanceof RewardedVideoAdOffer) {
				RewardedVideoAdOffer offer = (RewardedVideoAdOffer)o;
				if (offer.canShowInList(activity) && AdController.hasRewardedVideoAd(activity)) {
					++count;
				}
			} else if (o instanceof FacebookInviteFriendOffer) {
				FacebookInviteFriendOffer offer = (FacebookInviteFriendOffer)o;
				if (offer.canShowInList(activity) && Util.getCurrentTimeStamp() >= offer.getNextRewardedShareTime()) {
					++count;
				}
			} else if (o instanceof RetentionOffer) {
				RetentionOffer offer = (RetentionOffer)o;
				if (offer.canShowInList(activity) && Util.getCurrentTimeStamp() >= offer.getNextRetentionTime()) {
					++count;
				}
			} else if (o instanceof LikePageOffer) {
				LikePageOffer offer = (LikePageOffer)o;
				if (offer.canShowInList(activity)) {
					++count;
				}
			}
		}
		return count;
	}

	/**
	 * Sets offerOnly to true, which skips the purchase-discount prompt. hasPlayed is also set, so
	 * the play-gated prompts stay eligible.
	 */
	public static AlertMessage getInGameAlertMessage(Activity activity) {
		return BelnezaSdk.getAlertMessage(activity, true, true);
	}

	/**
	 * Allows the purchase-discount prompt, which needs hasPlayed like most other prompts.
	 */
	public static AlertMessage getLobbyAlertMessage(Activity activity, boolean hasPlayed) {
		return BelnezaSdk.getAlertMessage(activity, hasPlayed, false);
	}

	/**
	 * Checks candidate prompts in a fixed order and returns the first one whose conditions hold,
	 * or null. Returning a rate-limited prompt stores the current time under its key. That prompt
	 * then waits 86400 (buff download, purchase discount) or 600 (the rest) timestamp units. For
	 * example, a stamp of 1000 with a 600 window makes it eligible again at 1600.
	 */
	private static AlertMessage getAlertMessage(final Activity activity, final boolean hasPlayed, boolean offerOnly) {
		Log.v("IN getAlertMessage, " + hasPlayed);
		if (!isInit) {
			return null;
		}

		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(applicationContext);

		boolean hasMessage = false;

		if (!hasMessage && currentUser != null && isConfigLoad && isOfferWallEnable && autoDownloadOfferId != 0) {
			DownloadOffer findDownloadOffer = null;
			for (int i = 0; i < offerList.size(); ++i) {
				Offer o = offerList.get(i);
				// Keeps the last match if several download offers share the id. This prompt stores
				// no time stamp, so it keeps coming back until it is accepted and
				// autoDownloadOfferId is reset.
				if (o instanceof DownloadOffer && ((DownloadOffer)o).getId() == autoDownloadOfferId) {
					findDownloadOffer = (DownloadOffer)o;
				}
			}
			if (findDownloadOffer != null && findDownloadOffer.canShowInList(activity)) {
				Log.v("return notification download alert");
				final DownloadOffer notificationDownloadOffer = findDownloadOffer;
				return new AlertMessage("notificationDownload", Language.show(R.string.alert_message_ask_get_free_bonus, new String[]{getUnit()}), Language.show(R.string.btn_alert_message_collect), Language.show(R.string.btn_alert_message_give_up), null, new AlertMessageCallback() {
					public void onFinished(Object... obj) {
						BelnezaSdk.autoDownloadOfferId = 0;
						notificationDownloadOffer.onClickInList(activity);
					}
				});
			}
		}

		int buffDownloadAlertTime = settings.getInt("buffDownloadAlertTime", 0);
		if (!hasMessage && currentUser != null && isConfigLoad && isOfferWallEnable && Util.getCurrentTimeStamp() >= buffDownloadAlertTime + 86400) {
			DownloadOffer findDownloadOffer = null;
			for (int i = 0; i < offerList.size(); ++i) {
				Offer o = offerList.get(i);
				// Keeps the last download offer with buff time. That offer must also show in the
				// list and have status "available" for the prompt to be returned.
				if (o instanceof DownloadOffer && ((DownloadOffer)o).hasBuffTime()) {
					findDownloadOffer = (DownloadOffer)o;
				}
			}
			if (findDownloadOffer != null && findDownloadOffer.canShowInList(activity) && findDownloadOffer.status.equals("available")) {
				// Stored before the prompt is returned, so declining it still starts a new waiting
				// period.
				settings.edit().putInt("buffDownloadAlertTime", Util.getCurrentTimeStamp()).commit();
				Log.v("return buff download alert");
				final DownloadOffer buffDownloadOffer = findDownloadOffer;
				return new AlertMessage("buffDownload", Language.show(R.string.alert_message_ask_buff_download, new String[0]), Language.show(R.string.btn_redeem_prize), Language.show(R.string.btn_giveup_prize), null, new AlertMessageCallback() {
					public void onFinished(Object... obj) {
						// A non-cancelable progress dialog blocks the screen until the accept
						// request answers or the JSON fails to build. Every path below dismisses
						// it.
						final ProgressDialog progressDialog = ProgressDialog.show(activity, "", Language.show(R.string.dialog_message_processing), true, false);
						final JSONObject json = new JSONObject();
						try {
							json.put("wall_id", buffDownloadOffer.getId());
							json.put("buff", "true");

							new API().request("offerwall_download_accept", json, new APICallback() {
								public void onFinished(Object... object) {
									progressDialog.dismiss();
									JSONObject json = ((JSONObject)object[0]);
									try {
										boolean result = json.getBoolean("result");
										json.getString("resultCode");
										json.getJSONObject("data");
										if (result) {
											Util.openAppStore(activity, buffDownloadOffer.getPackageName(), "utm_source=lavamob&utm_medium=offerwall&utm_campaign=" + appKey);
											// On success the store page opens first, and the
											// thank-you dialog follows 1000 ms later. Each dialog
											// in this callback is skipped if the activity is
											// finishing by then.
											BelnezaSdk.handler.postDelayed(new Runnable() {
												public void run() {
													if (!activity.isFinishing()) {
														new AlertDialog.Builder(activity)
															.setMessage(Language.show(R.string.alert_message_buff_download_thanks_support))
															.setTitle(Language.show(R.string.alert_title_tips))
															.setPositiveButton(Language.show(R.string.btn_confirm), null)
															.setCancelable(false)
															.show();
													}
												}
											}, 1000);
										} else {
											if (!activity.isFinishing()) {
												new AlertDialog.Builder(activity)
													.setMessage(Language.show(R.string.alert_message_connection_error))
													.setTitle(Language.show(R.string.alert_title_error))
													.setPositiveButton(Language.show(R.string.btn_confirm), null)
													.setCancelable(false)
													.show();
											}
										}
									} catch (JSONException e) {
										if (!activity.isFinishing()) {
											new AlertDialog.Builder(activity)
												.setMessage(Language.show(R.string.alert_message_connection_error))
												.setTitle(Language.show(R.string.alert_title_error))
												.setPositiveButton(Language.show(R.string.btn_confirm), null)
												.setCancelable(false)
												.show();
										}
									}
								}
							});
						} catch (JSONException e) {
							progressDialog.dismiss();
							if (!activity.isFinishing()) {
								new AlertDialog.Builder(activity)
									.setMessage(Language.show(R.string.alert_message_connection_error))
									.setTitle(Language.show(R.string.alert_title_error))
									.setPositiveButton(Language.show(R.string.btn_confirm), null)
									.setCancelable(false)
									.show();
							}
						}
					}
				});
			}
		}

		int purchaseDiscountAlertTime = settings.getInt("purchaseDiscountAlertTime", 0);
		// Needs no login and no config. The message is the literal marker text, and the accept
		// callback does nothing.
		if (!offerOnly && !hasMessage && hasPlayed && Util.getCurrentTimeStamp() >= purchaseDiscountAlertTime + 86400) {
			settings.edit().putInt("purchaseDiscountAlertTime", Util.getCurrentTimeStamp()).commit();
			Log.v("return purchaseDiscount");
			return new AlertMessage("purchaseDiscount", "%%PURCHASE_MESSAGE%%", Language.show(R.string.btn_buy), Language.show(R.string.btn_cancel), null, new AlertMessageCallback() {
				public void onFinished(Object... obj) {}
			});
		}

		int likePageAlertTime = settings.getInt("likePageAlertTime", 0);
		// Returns a prompt for the first like-page offer that can show in the list. If none
		// qualifies, no time stamp is written and the next candidate is checked.
		if (!hasMessage && hasPlayed && currentUser != null && isConfigLoad && isOfferWallEnable && Util.getCurrentTimeStamp() >= likePageAlertTime + 600) {
			for (int i = 0; i < offerList.size(); ++i) {
				Offer o = offerList.get(i);
				if (o instanceof LikePageOffer) {
					final LikePageOffer offer = (LikePageOffer)o;
					if (offer.canShowInList(activity)) {
						settings.edit().putInt("likePageAlertTime", Util.getCurrentTimeStamp()).commit();
						Log.v("return likePage");
						return new AlertMessage("likePage", Language.show(R.string.alert_message_ask_get_free_bonus, new String[]{getUnit()}), Language.show(R.string.btn_alert_message_collect), Language.show(R.string.btn_alert_message_give_up), null, new AlertMessageCallback() {
							public void onFinished(Object... obj) {
								offer.onClickInList(activity);
							}
						});
					}
				}
			}
		}

		int newAppAlertTime = settings.getInt("newAppAlertTime", 0);
		if (!hasMessage && hasPlayed && currentUser != null && isConfigLoad && isOfferWallEnable && Util.getCurrentTimeStamp() >= newAppAlertTime + 600) {
			for (int i = 0; i < offerList.size(); ++i) {
				Offer o = offerList.get(i);
				if (o instanceof DownloadOffer) {
					final DownloadOffer offer = (DownloadOffer)o;
					// Each offer has its own key, askDownloadOffer_<id>, on top of the shared
					// newAppAlertTime. For example, an offer stamped at 5000 qualifies again only
					// when the time is strictly above 91400, and also only once the shared 600
					// window has passed.
					int nextAskDownloadOffer = settings.getInt("askDownloadOffer_" + offer.getId(), 0);
					if (!Util.isAppInstalled(applicationContext, offer.getPackageName()) && Util.getCurrentTimeStamp() > nextAskDownloadOffer + 86400 && offer.isRecommend()) {
						// Both stamps are written before returning, so the same offer is not
						// suggested again for a while even if the prompt is declined.
						settings.edit().putInt("newAppAlertTime", Util.getCurrentTimeStamp()).commit();
						settings.edit().putInt("askDownloadOffer_" + offer.getId(), Util.getCurrentTimeStamp()).commit();
						Log.v("return newApp");
						return new AlertMessage("newApp", Language.show(R.string.alert_message_ask_get_free_bonus, new String[]{getUnit()}), Language.show(R.string.btn_alert_message_collect), Language.show(R.string.btn_alert_message_give_up), null, new AlertMessageCallback() {
							public void onFinished(Object... obj) {
								Intent intent = new Intent(activity, OfferWallDownloadOfferActivity.class);
								intent.putExtra("wall_id", offer.getId());
								activity.startActivity(intent);
							}
						});
					}
				}
			}
		}

		int contributionAlertTime = settings.getInt("contributionAlertTime", 0);
		int nextSignAvailableTime = settings.getInt("nextSignAvailableTime", 0);
		// Also waits for the stored nextSignAvailableTime, which reads as 0 when absent. Accepting
		// the prompt goes through showContribtuion, which shows an error dialog if its own gate
		// fails.
		if (!hasMessage && Util.getCurrentTimeStamp() >= nextSignAvailableTime && Util.getCurrentTimeStamp() >= contributionAlertTime + 600 && hasPlayed && currentUser != null && isConfigLoad && isOfferWallEnable) {
			settings.edit().putInt("contributionAlertTime", Util.getCurrentTimeStamp()).commit();
			Log.v("return contribution");
			return new AlertMessage("contribution", Language.show(R.string.alert_message_ask_get_free_bonus, new String[]{getUnit()}), Language.show(R.string.btn_alert_message_collect), Language.show(R.string.btn_alert_message_give_up), null, new AlertMessageCallback() {
				public void onFinished(Object... obj) {
					BelnezaSdk.showContribtuion(activity);
				}
			});
		}

		int watchVideoAlertTime = settings.getInt("watchVideoAlertTime", 0);
		// Needs rewarded video to be enabled in config and an ad to be loaded, but no login.
		// Accepting opens the video offer screen with isDirectAccess set.
		if (!hasMessage && isRewardedVideoAdEnable && hasPlayed && isConfigLoad && AdController.hasRewardedVideoAd(activity) && Util.getCurrentTimeStamp() >= watchVideoAlertTime + 600) {
			settings.edit().putInt("watchVideoAlertTime", Util.getCurrentTimeStamp()).commit();
			Log.v("return watchVideo");
			return new AlertMessage("watchVideo", Language.show(R.string.alert_message_ask_get_free_bonus, new String[]{getUnit()}), Language.show(R.string.btn_alert_message_collect), Language.show(R.string.btn_alert_message_give_up), null, new AlertMessageCallback() {
				public void onFinished(Object... obj) {
					Intent intent = new Intent(activity, OfferWallRewardedVideoAdOfferActivity.class);
					intent.putExtra("isDirectAccess", true);
					activity.startActivity(intent);
				}
			});
		}

		return null;
	}

	/**
	 * Sends the stored referrer once and clears it right after issuing the request. The clearing
	 * does not wait for the response, so a failed send is not retried.
	 */
	static void logReferrer() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(applicationContext);
		String referrer = settings.getString("referrer", "");
		if (!referrer.equals("")) {
			try {
				Log.v("Report referrer: " + referrer);
				final JSONObject json = new JSONObject();
				json.put("referrer", referrer);
				new API().request("referrer_log", json, new APICallback() {
					public void onFinished(Object... obj) {
					}
				});

				SharedPreferences.Editor editor = settings.edit();
				editor.putString("referrer", "");
				editor.commit();
			} catch (JSONException e) {}
		}
	}

	/**
	 * Before init the old configuration is returned unchanged. After init a copy gets the SDK
	 * language as its locale, and Language is updated to match.
	 */
	public static Configuration getNewConfiguration(final Activity activity, final Configuration oldConfig) {
		if (isInit) {
			Configuration configuration = new Configuration(oldConfig);
			configuration.locale = new Locale(BelnezaSdk.lang);
			Language.setSystemLanguage(BelnezaSdk.lang);
			return configuration;
		}
		return oldConfig;
	}

	/**
	 * Forwards only to controllers that have already started. The ad controller gets these calls
	 * only after delayInit has run.
	 */
	public static void onActivityStart(Activity activity) {
		if (isInit) {
            if (isGoogleAnalyticsInit) {
            	GoogleAnalyticsController.onStart(activity);
            }
            if (isAdInit) {
            	AdController.onStart(activity);
            }
		}
	}

	public static void onActivityStop(Activity activity) {
		if (isInit) {
            if (isGoogleAnalyticsInit) {
            	GoogleAnalyticsController.onStop(activity);
            }
            if (isAdInit) {
            	AdController.onStop(activity);
            }
            if (isGameAnalyticsInit) {
            	GameAnalyticsController.onStop(activity);
            }
		}
	}

	public static void onActivityPause(Activity activity) {
		// Updated before the init check, so the running state is tracked even if init has not
		// happened.
		BelnezaSdk.isRunning = false;
        if (isInit) {
            if (isHeartBeatInit) {
            	HeartBeatController.onPause(activity);
            }
            if (isAdInit) {
            	AdController.onPause(activity);
            }
            if (isGameAnalyticsInit) {
            	GameAnalyticsController.onPause(activity);
            }
        }
    }

    public static void onActivityResume(Activity activity) {
    	BelnezaSdk.isRunning = true;
        if (isInit) {
        	// The SDK language is reapplied on every resume, so Language matches lang again after
        	// the activity returns.
        	Language.setSystemLanguage(BelnezaSdk.lang);
        	if (isHeartBeatInit) {
        		HeartBeatController.onResume(activity);
        	}
            if (isAdInit) {
            	AdController.onResume(activity);
            }
            if (isGameAnalyticsInit) {
            	GameAnalyticsController.onResume(activity);
            }
        }
	}

    /**
     * Handles only the ad controller. Billing cleanup is done in onDestroy instead.
     */
    public static void onActivityDestroy(Activity activity) {
        if (isInit && isAdInit) {
        	AdController.onDestroy(activity);
        }
    }

	public static void onStart(Activity activity) {
		if (isInit) {
		}
	}

	public static void onStop(Activity activity) {
		if (isInit) {
		}
	}

	public static void onPause(Activity activity) {
        if (isInit) {
        }
    }

    public static void onResume(Activity activity) {
        if (isInit) {
        }
	}

	/**
	 * Releases the billing controller. It is gated on isGoogleBillingInit, so it does nothing if
	 * billing never started.
	 */
	public static void onDestroy(Activity activity) {
		if (isInit && isGoogleBillingInit) {
			GoogleBillingController.onDestroy(activity);
		}
	}

	/**
	 * Looks up the advertising ID on a background thread and reports back on the main thread. Any
	 * of the caught Play services or IO errors leaves the id null.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static void fetchAdvertisingId(final Activity activity, final Callback callback) {
		AsyncTask<Void, Void, String> adTask = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				AdvertisingIdClient.Info info = null;
				String id = null;
				try {
					info = AdvertisingIdClient.getAdvertisingIdInfo(activity);
					// When the user has limited ad tracking, the id is left null instead of being
					// returned.
					if (!info.isLimitAdTrackingEnabled()) {
						id = info.getId();
					}
				} catch (IllegalStateException e) {
				} catch (GooglePlayServicesRepairableException e) {
				} catch (IOException e) {
				} catch (GooglePlayServicesNotAvailableException e) {
				}
				return id;
			}

			@Override
			protected void onPostExecute(String advertisingID) {
				if (advertisingID != null) {
					BelnezaSdk.advertisingId = advertisingID;
				}
				if (callback != null) {
					callback.onFinished();
				}
			}
		};

		// On HONEYCOMB and later, execute() would queue behind other AsyncTasks on the serial
		// executor, so the thread pool is used to start the lookup without waiting.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			adTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			adTask.execute();
		}
	}
}

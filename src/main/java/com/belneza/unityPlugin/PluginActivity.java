/*
 * Bridges a Unity game to the BelnezaSdk: the activity forwards its lifecycle events to the SDK,
 * and Unity scripts call the public static methods by name. Most of those methods post their SDK
 * call to the UI thread with runOnUiThread. Results return later through
 * UnityPlayer.UnitySendMessage as one string, with fields joined by markers such as <sp>, <tgsp>,
 * <frsp>, <end> and <br> that the Unity side must split. onCreate stores the instance and sets the
 * default language, so the language methods must run after it. alertMessageStamp links the alert
 * getters to ConfirmLobbyPopupMessage, which acts on whichever alert was fetched last.
 */
package com.belneza.unityPlugin;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.belneza.AlertMessage;
import com.belneza.GetFriendListCallback;
import com.belneza.GetItemsDetailCallback;
import com.belneza.GetSubscriptionItemsStatusCallback;
import com.belneza.GoogleBillingItem;
import com.belneza.GoogleBillingSubscriptionItemStatus;
import com.belneza.GoogleUser;
import com.belneza.BelnezaSdk;
import com.belneza.BelnezaSdkListener;
import com.belneza.BelnezaUser;
import com.belneza.LoginCallback;
import com.belneza.PurchaseCallback;
import com.belneza.ShareCallback;
import com.belneza.SubscribeCallback;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

public class PluginActivity extends UnityPlayerActivity {
	/**
	 * Gates only the stdout print in PrintLog; every message still reaches AddLog whatever this
	 * flag holds.
	 */
	public static boolean DEBUG_LOG = true; 
	/**
	 * InitializePlatform reads this flag after SDK init, so setting it with SetRemoteDebug before
	 * initializing turns on remote logging from the start.
	 */
	public static boolean DEBUG_REMOTE_LOG = false; 
	
	/**
	 * Only these two codes exist; getSDKLanguage maps LANGUAGE_ZH_TW to "zh" and every other value
	 * to "en".
	 */
	private static final int LANGUAGE_ZH_TW = 0;
	private static final int LANGUAGE_EN_US = 1;
	private int language;
	
	/**
	 * Shared by the lobby and in-game alert getters, each of which overwrites it, even with null;
	 * ConfirmLobbyPopupMessage later invokes the callback of whichever message was stored last.
	 */
	private static AlertMessage alertMessageStamp;
	
	/**
	 * Stays null until onCreate runs, so SetUsingLanguage and getSDKLanguage throw
	 * NullPointerException if Unity calls them earlier.
	 */
	private static PluginActivity _instance = null;
	private static PluginActivity Instance() {
		return _instance;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{ 
		    // Loads and statically initializes AsyncTask here on the main thread before another
		    // thread can trigger it; any Throwable is swallowed so onCreate always continues.
		    Class.forName("android.os.AsyncTask"); 
		}catch(Throwable ignore){} 
		
		_instance = this;
		
		// Default before Unity calls SetUsingLanguage; InitializePlatform sends whatever value is
		// current when its runnable runs.
		language = LANGUAGE_ZH_TW;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each lifecycle callback runs super first and then forwards two SDK hooks, the generic
		// one and the activity one, in that order.
		BelnezaSdk.onResume(this);
		BelnezaSdk.onActivityResume(this);
		
		// Immersive sticky mode needs API 19 (KITKAT); the flags are set again on every resume,
		// and older devices skip this and keep normal system bars.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		    int flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		    findViewById(android.R.id.content).setSystemUiVisibility(flags);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		BelnezaSdk.onStart(this);
		BelnezaSdk.onActivityStart(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		BelnezaSdk.onPause(this);
		BelnezaSdk.onActivityPause(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		BelnezaSdk.onStop(this);
		BelnezaSdk.onActivityStop(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The SDK may return an adjusted configuration, and the activity applies that one instead
		// of the raw newConfig.
		Configuration config = BelnezaSdk.getNewConfiguration(this, newConfig);
		super.onConfigurationChanged(config);
	}

	public static void SetDebug (final boolean isDebug) {
		DEBUG_LOG = isDebug;
		BelnezaSdk.setDebugMode(isDebug);
	}

	/**
	 * Acts on UnityPlayer.currentActivity, not on _instance, so it works even before this
	 * activity's onCreate has stored itself.
	 */
	public static void SetRemoteDebug(final boolean isRemoteDebug) {
		DEBUG_REMOTE_LOG = isRemoteDebug;
		if(DEBUG_REMOTE_LOG){
			BelnezaSdk.startRemoteLogging(UnityPlayer.currentActivity);
		} else {
			BelnezaSdk.stopRemoteLogging(UnityPlayer.currentActivity);
		}
	}
	
	static void PrintLog(String message) {
		if (DEBUG_LOG) {
			System.out.println(message);
		}		
		// Runs for every message even when DEBUG_LOG is false, tagged "LavamobPlugin".
		AddLog("LavamobPlugin", message);
	}
	
	/**
	 * An unsupported code, e.g. "ja_jp", only logs a message and keeps the previous language, but
	 * the SDK is still told the current language on the UI thread; a null code throws at equals.
	 */
	public static void SetUsingLanguage(String language) {
		if (language.equals("zh_tw")){
			Instance().language = LANGUAGE_ZH_TW;
		}
		else if (language.equals("en_us")) {
			Instance().language = LANGUAGE_EN_US;
		}
		else {
			PluginActivity.PrintLog("SetUsingLanguage " + language + " is not support language!");
		}
		
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
            public void run() {
               BelnezaSdk.setLang(UnityPlayer.currentActivity, getSDKLanguage());
            }
        });
	}
	
	static String getSDKLanguage() {
		return Instance().language == LANGUAGE_ZH_TW ? "zh" : "en";
	}
	
	/**
	 * Returns "" both when the package has no versionName and when the lookup throws; the error is
	 * only logged.
	 */
	public static String GetVersionName() {
		PackageManager pkManager = UnityPlayer.currentActivity.getPackageManager();
    	String version = "";
    	try {
    		PackageInfo info = pkManager.getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0);
			
			version = info.versionName == null ? "" : info.versionName;
    	} catch (Exception e) {
    		PluginActivity.PrintLog("GetVersionName Exception = " + e);
		}
		return version; 
	}
	
	/**
	 * Returns 0 on any lookup failure, so 0 cannot be told apart from a failed query.
	 */
	public static int GetVersionCode() {
		PackageManager pkManager = UnityPlayer.currentActivity.getPackageManager();
    	int version = 0;
    	try {
			PackageInfo info = pkManager.getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0);
			
			version = info.versionCode;
    	} catch (Exception e) {
    		PluginActivity.PrintLog("GetVersionCode Exception = " + e);
		}
		return version; 
	}
	
	public static String GetPackageName() {
		return UnityPlayer.currentActivity.getPackageName();
	}
	
	public static String GetAppName() {
		return UnityPlayer.currentActivity.getApplicationInfo().loadLabel(UnityPlayer.currentActivity.getPackageManager()).toString();
	}
	
	public static String GetDeviceID() {
		return BelnezaSdk.getDeviceId(UnityPlayer.currentActivity);
	}
	
	/**
	 * Only NameNotFoundException means "not installed"; any other exception from getPackageInfo
	 * propagates to the caller.
	 */
	public static boolean IsAppInstalled(String appPackageName){
		PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
		boolean isInstalled;
		try{
			pm.getPackageInfo(appPackageName, PackageManager.GET_ACTIVITIES);
			isInstalled = true;
		}catch(PackageManager.NameNotFoundException e){
			isInstalled = false;
		}
		return isInstalled;
	}
	
	/**
	 * Toasts must be shown from the UI thread, so the call is posted there whatever thread Unity
	 * calls from.
	 */
	public static void ToastMessage(final String message, final boolean isTimeLengthLong){
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
            public void run() {
            	Toast.makeText(UnityPlayer.currentActivity, message, isTimeLengthLong ? Toast.LENGTH_LONG: Toast.LENGTH_SHORT).show();
            }
        });
	}
	
	/**
	 * The listener passed here ignores coin events; SetOfferWallListener registers one that
	 * forwards them to Unity. Language and remote-log flag are read when the runnable runs, not
	 * when this method is called.
	 */
	public static void InitializePlatform (final String appKey, final String hashKey) {
    	UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
            public void run() {
               BelnezaSdk.init(UnityPlayer.currentActivity, appKey, hashKey, getSDKLanguage(), new BelnezaSdkListener(){
            	   @Override
            	   public void onAddCoin(int coin) {
            	   }
               });
               
               if(DEBUG_REMOTE_LOG){
            	   BelnezaSdk.startRemoteLogging(UnityPlayer.currentActivity);
               }
            }
        });
    }
	
	/**
	 * On login Unity receives "tag,token", e.g. tag "L1" and token "abc" give "L1,abc"; the log
	 * line records only the tag, never the token.
	 */
	public static void LoginPlatform(final String gameObjectName, final String callback, final String tag) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
            public void run() {
               BelnezaSdk.login(UnityPlayer.currentActivity, new LoginCallback() {
					
					@Override
					public void onLogin(BelnezaUser user) {
						String message = tag + "," + user.getAccessToken();
						PluginActivity.PrintLog("LoginPlatform(): " + tag);
						UnityPlayer.UnitySendMessage(gameObjectName, callback, message);
					}
				});
            }
        });
	}
	
	/**
	 * The share result is only logged; nothing is sent back to Unity.
	 */
	public static void Share(final String title, final String contentDescription, final String link) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
            public void run() {
               BelnezaSdk.shareMessage(UnityPlayer.currentActivity, title, contentDescription, link, new ShareCallback() {
					@Override
					public void onShare(boolean result) {
						PluginActivity.PrintLog("Share result = " + result);
					}
				});
            }
        });
	}
	
	public static void ReportProgress(final String achievementID) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
            public void run() {
               BelnezaSdk.unlockGoogleGameAchievement(UnityPlayer.currentActivity, achievementID);
            }
        });
	}
	
	/**
	 * The double score is passed to the SDK unchanged.
	 */
	public static void ReportScore(final String leaderboardID, final double score){
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
            public void run() {
               BelnezaSdk.submitScoreToGoogleGame(UnityPlayer.currentActivity, leaderboardID, score);
            }
        });
		
	}

	public static void QueryFriends(final String gameObjectName, final String callback, final String tag) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
            public void run() {
               BelnezaSdk.getGoogleGameFriendList(UnityPlayer.currentActivity, new GetFriendListCallback() {
					@Override
					public void onGetFriendList(ArrayList<GoogleUser> friendList) {
						// Format tag<tgsp>id<sp>name<sp>url, with <frsp> only between friends. For
						// example, two friends give "t<tgsp>1<sp>A<sp>u1<frsp>2<sp>B<sp>u2", and
						// an empty or null list gives just "t<tgsp>".
						String allFriends = tag + "<tgsp>";
						
						for (int i = 0; friendList != null && i < friendList.size(); i++) {
							GoogleUser user = friendList.get(i);
							String eachFriend = user.getId() + "<sp>"
									+ user.getName() + "<sp>" + user.getImageUrl();
							
							allFriends += eachFriend;
							
							// Checking against the last index keeps a trailing <frsp> off the
							// final friend.
							if (i < friendList.size() - 1) {
								allFriends += "<frsp>";
							}
						}
						
						PluginActivity.PrintLog("QueryFriends allFriends = " + allFriends);
						UnityPlayer.UnitySendMessage(gameObjectName, callback, allFriends);
					}
				});
            }
        });
		
	}
	
	public static void ShowOfferWall() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
            public void run() {
            	PrintLog("ShowOfferWall");
            	BelnezaSdk.showOfferWall(UnityPlayer.currentActivity);
            }
        });
	}
	
	/**
	 * Coins arrive in Unity as a decimal string, e.g. 50 becomes "50".
	 */
	public static void SetOfferWallListener(final String listenerObjName,final String callbackName) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
            public void run() {
            	BelnezaSdk.setBelnezaSdkListener(UnityPlayer.currentActivity, new BelnezaSdkListener() {
					
					@Override
					public void onAddCoin(int coin) {
						UnityPlayer.UnitySendMessage(listenerObjName,callbackName, Integer.toString(coin));
					}
				});	
            }
        });
	}
	
	
	public static void ShowAd() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
            public void run() {
            	PrintLog("ShowAd");
            	BelnezaSdk.showAd(UnityPlayer.currentActivity);
            }
        });
	}
	
	/**
	 * Runs synchronously on the caller's thread. With no message it returns ""; otherwise four
	 * <sp>-joined fields where only a null type becomes "", e.g. "Hi<sp>OK<sp>Cancel<sp>".
	 */
	public static String GetLobbyPopupMessage(boolean isLogin) {
        alertMessageStamp = BelnezaSdk.getLobbyAlertMessage(UnityPlayer.currentActivity, isLogin);
		String responseString = "";
		
		if (alertMessageStamp == null) {
			responseString = "";
		} else {
			String typeString = "";
			if (alertMessageStamp.getType() != null) {
				typeString = alertMessageStamp.getType();
			}
		        
			responseString = alertMessageStamp.getMessage() + "<sp>"
					+ alertMessageStamp.getPositiveButtonText() + "<sp>"
					+ alertMessageStamp.getNegativeButtonText() + "<sp>"
					+ typeString;
		}
		
		PrintLog("GetLobbyPopupMessage = " + responseString);
		return responseString;
	}
	
	/**
	 * Returns only message and positive text, e.g. "Hi<sp>OK", or "" when the SDK has no alert.
	 */
	public static String GetInGameAlertMessage() {
        alertMessageStamp = BelnezaSdk.getInGameAlertMessage(UnityPlayer.currentActivity);
		String responseString = "";
		if (alertMessageStamp == null) {
			responseString = "";
		} else {
			responseString = alertMessageStamp.getMessage() + "<sp>"
					+ alertMessageStamp.getPositiveButtonText();
		}
		PrintLog("GetInGameAlertMessage = " + responseString);
		return responseString;
	}
	

	/**
	 * alertMessageStamp is read when the runnable runs on the UI thread, so a getter called in
	 * between changes which callback fires; with no stored alert nothing happens.
	 */
	public static void ConfirmLobbyPopupMessage() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){

            public void run() {
            	PrintLog("ConfirmLobbyPopupMessage");
            	if(alertMessageStamp != null) {
            		alertMessageStamp.getCallback().onFinished();
            	}            	
            }
        });
		
	}
	
	/**
	 * Unity receives "tag<sp>result<sp>orderId<sp>productId", e.g. "t<sp>true<sp>o1<sp>gem_100"; a
	 * null Boolean result shows as "null".
	 */
	public static void IABPurchase(final String listenerObjName, final String callbackName,final String tag,final String productId,final String pid) {
		PrintLog("IABPurchase productId = " + productId);
		
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){

            public void run() {
                BelnezaSdk.purchaseWithGoogleBilling(UnityPlayer.currentActivity, productId, pid, new PurchaseCallback() {
					@Override
					public void onPurchase(Boolean result, String orderId,
							String productId) {
						PluginActivity.PrintLog("IABPurchase result = " + result + " orderId = " + orderId + " productId = " + productId);
						UnityPlayer.UnitySendMessage(listenerObjName,callbackName, tag + "<sp>" + result + "<sp>" + orderId + "<sp>" + productId);
					}
				});
            }
        });
	}

	/**
	 * The reply starts with "tag<br>" and each item adds seven <sp>-joined fields ending in <end>;
	 * a null or empty item list gives just "tag<br>".
	 */
	public static void QueryIAB(final String listenerObjName, final String callbackName, final String tag, final String[] inventory) {
		PrintLog("QueryIAB inventory = " + Arrays.toString(inventory));
		
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){

            public void run() {
            	// The inventory array is copied inside the runnable, so changes the caller makes
            	// to it before the UI thread runs are seen.
            	ArrayList<String> items = new ArrayList<String>();
            	
            	for(int i = 0;i < inventory.length; i++) {
            		items.add(inventory[i]);
            	}

                BelnezaSdk.getItemsDetailWithGoogleBilling(UnityPlayer.currentActivity, items, new GetItemsDetailCallback() {
					@Override
					public void onGetItemsDetail(ArrayList<GoogleBillingItem> items) {
						String itemsString = tag + "<br>";
						
						if (items != null) {
							for (int i = 0; i < items.size(); i++) {	
								itemsString += items.get(i).getProductId() + "<sp>"
											+  items.get(i).getType() + "<sp>"
											+  items.get(i).getPrice() + "<sp>"
											+  items.get(i).getPriceAmountMicros() + "<sp>"
											+  items.get(i).getPriceCurrencyCode() + "<sp>"
											+  items.get(i).getTitle() + "<sp>"
											+  items.get(i).getDescription() + "<end>";
								
								PluginActivity.PrintLog("[Plugin] QueryIAB Index = " + i + " productId = " + items.get(i).getProductId() + " type = " + items.get(i).getType() + " price = " + items.get(i).getPrice() + " price amount micros = " + items.get(i).getPriceAmountMicros() + " price currency code = " + items.get(i).getPriceCurrencyCode() + " title = " + items.get(i).getTitle() + " description = " + items.get(i).getDescription());
							}
						}
						
						PluginActivity.PrintLog("itemsString = " + itemsString);
						UnityPlayer.UnitySendMessage(listenerObjName, callbackName, itemsString);
					}
				});
            }
        });
	}
	
	/**
	 * Unity receives "tag<tgsp>result<sp>seconds<sp>orderID<sp>productID"; null values appear as
	 * the text "null".
	 */
	public static void Subscribe(final String listenerObjName, final String callbackName,final String tag,final String productID, final String pid) {
		PrintLog("Subscribe = ProductID = " + productID);

		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				BelnezaSdk.subscribeWithGoogleBilling(UnityPlayer.currentActivity, productID, pid, new SubscribeCallback() {

							@Override
							public void onSubscribe(Boolean result,
									Integer secondsToExpiration, String orderID,
									String productID) {
								String resultString = tag + "<tgsp>";
								resultString += result + "<sp>" + secondsToExpiration
										+ "<sp>" + orderID + "<sp>" + productID;
								PluginActivity.PrintLog("Subscribe Result = " + result
										+ " SecondsToExpiration = " + secondsToExpiration
										+ " OrderID = " + orderID + " ProductID = "
										+ productID);
								UnityPlayer.UnitySendMessage(listenerObjName,
										callbackName, resultString);
							}
						});
			}
		});
	}
	
	/**
	 * The product ids are copied on the caller's thread before posting, unlike QueryIAB, which
	 * copies on the UI thread.
	 */
	public static void QuerySubscriptionStatus (final String listenerObjName, final String callbackName, final String tag, final String[] items) {
		final ArrayList<String> itemList = new ArrayList<String>();
		for(int i = 0;i < items.length; i++){
			itemList.add(items[i]);
		}
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
            public void run() {
                BelnezaSdk.getSubscriptionItemsStatusWithGoogleBilling(UnityPlayer.currentActivity, itemList, new GetSubscriptionItemsStatusCallback() {
					@Override
					public void onGetSubscriptionItemsStatus(ArrayList<GoogleBillingSubscriptionItemStatus> infos) {
						String resultString = tag + "<tgsp>";
						if(infos != null){
							for(int i = 0;i < infos.size(); i++){
								// Null entries are skipped, so two ids with one null status give
								// "t<tgsp>a<sp>true<sp>3600<end>" with a single record.
								if(infos.get(i) != null){
									resultString += infos.get(i).getProductId() + "<sp>"
									+  infos.get(i).isActive() + "<sp>"
									+  infos.get(i).getSecondsToExpiration() + "<end>";
									
									PluginActivity.PrintLog("QuerySubscriptionStatus Index = " + i  + " productId = " + infos.get(i).getProductId() + " is Active = " + infos.get(i).isActive() + " Expiration = " + infos.get(i).getSecondsToExpiration());
								}
							}
						}
						
						UnityPlayer.UnitySendMessage(listenerObjName,callbackName, resultString);
					}
				});
            }
        });
	}

	/**
	 * Delay and repeat interval are passed to the SDK as seconds without conversion.
	 */
	public static void RegisterNotification(final String id, final String iconName, final String title, final String message, final int delaySec, final int repeatSec) {
		PrintLog("RegisterNotification = ID = " + id + " Icon Name = " + iconName + " Title = " + title + " Message = " + message + " Delay = " + delaySec + " RepeatInterval = " + repeatSec);
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			public void run() {
				BelnezaSdk.addNotificationTask(UnityPlayer.currentActivity, id, iconName, title, message, delaySec, repeatSec);
			}
		});
	}
	
	public static void CancelNotification(final String id) {
		PrintLog("CancelNotification = ID = " + id);
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			public void run() {
				BelnezaSdk.removeNotificationTask(UnityPlayer.currentActivity, id);
			}
		});
	}
	
	public static void Support(final String name, final String coin, final String gem) {
		PrintLog("Support = Name = " + name + " Coin = " + coin + " Gem = " + gem);
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			public void run() {
				// LinkedHashMap keeps insertion order, so the fields reach the SDK as Name, Coin,
				// Gem; the anonymous subclass fills itself in an instance initializer.
				BelnezaSdk.contactCS(UnityPlayer.currentActivity, new LinkedHashMap<String, String>() {
					// Declared because HashMap is Serializable and this anonymous subclass would
					// otherwise lack a serialVersionUID.
					private static final long serialVersionUID = 1L;
					{
						put("Name", name);
						put("Coin", coin);
						put("Gem", gem);
					}
					});
			}
		});
	}
	
	/**
	 * Not posted to the UI thread; the report goes straight to the SDK on the caller's thread with
	 * "Unity" as the third argument.
	 */
	public static void ReportCrash(String condition, String stackTrace) {
		PrintLog("Crash Report: Condition = " + condition + " StackTrace = " + stackTrace);
		BelnezaSdk.reportCrash(condition, stackTrace, "Unity");
	}

	/**
	 * Also receives every PrintLog message, so SDK-side logs hold plugin output even with
	 * DEBUG_LOG off.
	 */
	public static void AddLog(String tag, String log) {
		BelnezaSdk.addLog(tag, log);
	}
}

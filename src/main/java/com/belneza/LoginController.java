/*
 * Signs a player in by joining a server account to Google game sign-in, then hands the caller one
 * BelnezaUser. login is the entry point. It may run only after init, and only while no other login
 * is in progress. It reads the account token kept in default shared preferences under userToken
 * and chains the private server calls userLogin, userRegister and userBind through their
 * callbacks. Each server call turns its JSON reply into a positional Object array, which the
 * matching abstract callback class unpacks into typed success or failure methods.
 */
package com.belneza;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginController {
	
	/**
	 * Set once by init; login throws until it is true.
	 */
	private static boolean isInit = false;
	/**
	 * Set by login and cleared on each path that delivers the user, or that ends because the activity
	 * is finishing and no retry dialog can be shown. A second login while it is set throws.
	 */
	private static boolean isLoggingIn = false;
	
	/**
	 * This only marks the controller as initialised, and the activity argument is not used, so
	 * repeated calls have no further effect.
	 */
	public static void init(Activity activity) {
		if(isInit) {
			return;
		}
		isInit = true;
	}
	
	/**
	 * Registers a new account. The callback hears only of success. On an unsuccessful result or an
	 * unreadable reply, a non-cancelable dialog is shown whose one button registers again. If the
	 * activity is finishing, nothing is shown and the login ends.
	 */
	private static void userRegister(final Activity activity, final UserRegisterCallback callback) {
		Log.v("userRegister");
		// The register request carries no fields; the new uid, token, name and access token are
		// all read from the reply's data object.
		JSONObject data = new JSONObject();
		new API().request("user_register", data, new APICallback() {

			@Override
			public void onFinished(Object... objects) {
				// A reply missing the result, resultCode or data key, or a success reply whose
				// data lacks any of the four fields, throws JSONException and goes to the catch
				// below.
				final JSONObject result = (JSONObject)objects[0];
				try {
					boolean resultStatus = result.getBoolean("result");
					// The value is discarded, but reading it makes a reply without resultCode
					// count as unreadable, so it reaches the retry dialog.
					result.getString("resultCode");
					final JSONObject dataObject = result.getJSONObject("data");
					if(resultStatus) {
						String uid = dataObject.getString("uid");
						String token = dataObject.getString("token");
						String name = dataObject.getString("name");
						String access_token = dataObject.getString("access_token");
						// Five positional values, in the order UserRegisterCallback unpacks them:
						// true, uid, token, name, access_token.
						callback.onFinished(true, uid, token, name, access_token);
					} else {
						if(!activity.isFinishing()) {
							new AlertDialog.Builder(activity)
							  .setMessage(Language.show(activity, R.string.alert_message_connection_error))
							  .setTitle(Language.show(activity, R.string.alert_title_tips))
							  .setPositiveButton(Language.show(activity, R.string.btn_confirm), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									userRegister(activity, callback);
								}
							  })
							  .setCancelable(false)
							  .show();
						} else {
							isLoggingIn = false;
						}
					}
				} catch(JSONException e) {
					if(!activity.isFinishing()) {
						new AlertDialog.Builder(activity)
						  .setMessage(Language.show(activity, R.string.alert_message_connection_error))
						  .setTitle(Language.show(activity, R.string.alert_title_tips))
						  .setPositiveButton(Language.show(activity, R.string.btn_confirm), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								userRegister(activity, callback);
							}
						  })
						  .setCancelable(false)
						  .show();
					} else {
						isLoggingIn = false;
					}
				}
			}
			
		});
	}
	
	private static void userLogin(final Activity activity, String type, String value, final UserLoginCallback callback) {
		try {
			Log.v("userLogin");
			JSONObject data = new JSONObject();
			// type says which credential value carries; login passes either token or
			// googlePlayerToken.
			data.put("type", type);
			data.put("value", value);
			new API().request("user_login", data, new APICallback() {

				@Override
				public void onFinished(Object... objects) {
					final JSONObject result = (JSONObject)objects[0];
					try {
						boolean resultStatus = result.getBoolean("result");
						// A failure reply passes this code through, and onLoginFail uses it to
						// choose between registering and a retry dialog.
						String resultCode = result.getString("resultCode");
						final JSONObject dataObject = result.getJSONObject("data");
						if(resultStatus) {
							String uid = dataObject.getString("uid");
							String token = dataObject.getString("token");
							String name = dataObject.getString("name");
							Boolean isBinded = dataObject.getBoolean("is_binded");
							String access_token = dataObject.getString("access_token");
							// Six positional values, in the order UserLoginCallback reads them:
							// true, uid, token, name, is_binded, access_token.
							callback.onFinished(true, uid, token, name, isBinded, access_token);
						} else {
							callback.onFinished(false, resultCode);
						}
					} catch(JSONException e) {
						// A reply missing any key read above reports the code unknown, which every
						// caller handles like any unrecognised code.
						callback.onFinished(false, "unknown");
					}
				}
				
			});
			
		} catch(JSONException e) {
			// If building the request fails, nothing is sent and the caller gets the code unknown
			// at once, on the calling thread.
			callback.onFinished(false, "unknown");
		}
	}
	
	private static void userBind(final Activity activity, String token, String googlePlayerToken, final UserBindCallback callback) {
		try {
			Log.v("userBind");
			JSONObject data = new JSONObject();
			// Asks the server to link the account identified by token with the Google player
			// token.
			data.put("token", token);
			data.put("googlePlayerToken", googlePlayerToken);
			new API().request("user_bind", data, new APICallback() {

				@Override
				public void onFinished(Object... objects) {
					final JSONObject result = (JSONObject)objects[0];
					try {
						boolean resultStatus = result.getBoolean("result");
						String resultCode = result.getString("resultCode");
						final JSONObject dataObject = result.getJSONObject("data");
						if(resultStatus) {
							String name = dataObject.getString("name");
							// Success carries only the name returned after binding, which callers
							// copy onto the user.
							callback.onFinished(true, name);
						} else {
							callback.onFinished(false, resultCode);
						}
					} catch(JSONException e) {
						callback.onFinished(false, "unknown");
					}
				}
				
			});
		} catch(JSONException e) {
			callback.onFinished(false, "unknown");
		}
	}
	
	/**
	 * Fills one BelnezaUser and hands it to the callback. With no stored token it starts with
	 * Google sign-in. Otherwise it logs in with the stored token and, if that account is unbound,
	 * tries Google to link it. If a later step fails after an account is logged in or registered,
	 * the user is still delivered, left unbound.
	 */
	static void login(final Activity activity, final Callback callback) {
		if(!isInit) {
			throw new RuntimeException("Not yet init");
		}
		if(isLoggingIn) {
			throw new RuntimeException("isLoggingIn");
		}
		// Set before any asynchronous step, so a second call during the Google or server round
		// trips throws; each path that delivers the user clears it right after calling back.
		isLoggingIn = true;
		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
		// One editor is shared by every branch below; each branch that logs in or registers an
		// account puts and commits the new token, so the next login takes the stored-account
		// branch.
		final SharedPreferences.Editor editor = settings.edit();
		// An empty default means no account is stored yet.
		String token = settings.getString("userToken", "");
		// One user object is filled in place by whichever chain of callbacks completes, so later
		// steps such as binding update only the name and the bound flag.
		final BelnezaUser user = new BelnezaUser();
		if(token.equals("")) {
			Log.v("No stored account");
			BelnezaSdk.loginGoogleGame(activity, new GoogleGameLoginCallback() {

				@Override
				public void onLogin(boolean result, String playerID, String playerName, String playerAvaterURL,
						String playerToken) {
					// Kept in a final local so the nested login, bind and retry callbacks can all
					// reuse it.
					final String googlePlayerToken = playerToken;
					if(result) {
						// First tries to log in to an account already tied to this Google player.
						userLogin(activity, "googlePlayerToken", googlePlayerToken, new UserLoginCallback () {
							
							@Override
							public void onLoginSuccess(boolean result, String uid, String token, String name, Boolean isBinded, String accessToken) {
								editor.putString("userToken", token);
								editor.commit();
								user.setAccessToken(accessToken);
								user.setBinded(isBinded);
								user.setLogined(true);
								user.setName(name);
								user.setToken(token);
								user.setUid(uid);
								
								callback.onFinished(user);
								isLoggingIn = false;
							}

							@Override
							public void onLoginFail(boolean result, String resultCode) {
								// For these two codes a new account is registered and then bound
								// to the Google player; the user counts as logged in even if the
								// bind fails.
								if(resultCode.equals("user_login_1") || resultCode.equals("user_login_2")) {
									userRegister(activity, new UserRegisterCallback() {

										@Override
										public void onRegisterSuccess(boolean result, String uid, String token, String name, String accessToken) {
											editor.putString("userToken", token);
											editor.commit();
											user.setAccessToken(accessToken);
											// Starts unbound; only a successful bind below sets it
											// to true.
											user.setBinded(false);
											user.setLogined(true);
											user.setName(name);
											user.setToken(token);
											user.setUid(uid);
											userBind(activity, token, googlePlayerToken, new UserBindCallback() {

												@Override
												public void onBindSuccess(boolean result, String name) {
													user.setName(name);
													user.setBinded(true);
													callback.onFinished(user);
													isLoggingIn = false;
												}

												@Override
												public void onBindFail(boolean result, String resultCode) {
													callback.onFinished(user);
													isLoggingIn = false;
												}
												
											});
										}
										
									});
								} else {
									if(!activity.isFinishing()) {
										// this is the enclosing UserLoginCallback, so a retry
										// reruns this same success and failure handling.
										final UserLoginCallback retryCallback = this;
										new AlertDialog.Builder(activity)
										  .setMessage(Language.show(activity, R.string.alert_message_login_connection_error_try_again))
										  .setTitle(Language.show(activity, R.string.alert_title_tips))
										  .setPositiveButton(Language.show(activity, R.string.btn_confirm), new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface dialog, int which) {
												userLogin(activity, "googlePlayerToken", googlePlayerToken, retryCallback);
											}
										})
										.setNegativeButton(Language.show(activity, R.string.btn_cancel), new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												// Cancelling registers a new account without binding
												// it to Google.
												userRegister(activity, new UserRegisterCallback() {

													@Override
													public void onRegisterSuccess(boolean result, String uid, String token, String name, String accessToken) {
														editor.putString("userToken", token);
														editor.commit();
														user.setAccessToken(accessToken);
														user.setBinded(false);
														user.setLogined(true);
														user.setName(name);
														user.setToken(token);
														user.setUid(uid);
														callback.onFinished(user);
														isLoggingIn = false;
													}
													
												});
											}
											
										})
										  .setCancelable(false)
										  .show();
									} else {
										isLoggingIn = false;
									}
								}
							}
							
						});
					} else {
						// Google sign-in failed, so a new account is registered with no Google
						// link.
						userRegister(activity, new UserRegisterCallback() {

							@Override
							public void onRegisterSuccess(boolean result, String uid, String token, String name, String accessToken) {
								editor.putString("userToken", token);
								editor.commit();
								user.setAccessToken(accessToken);
								user.setBinded(false);
								user.setLogined(true);
								user.setName(name);
								user.setToken(token);
								user.setUid(uid);
								callback.onFinished(user);
								isLoggingIn = false;
							}
							
						});
					}
				}
				
			});
		} else {
			Log.v("Stored account");
			// The stored token is the credential; whatever token the reply carries overwrites the
			// stored one.
			userLogin(activity, "token", token, new UserLoginCallback() {
				
				@Override
				public void onLoginSuccess(boolean result, String uid, String token, String name, Boolean isBinded, String accessToken) {
					editor.putString("userToken", token);
					editor.commit();
					user.setAccessToken(accessToken);
					user.setBinded(isBinded);
					user.setLogined(true);
					user.setName(name);
					user.setToken(token);
					user.setUid(uid);
					// A bound account is delivered at once; an unbound one first tries Google
					// sign-in so it can be linked.
					if(isBinded) {
						callback.onFinished(user);
						isLoggingIn = false;
					} else {
						BelnezaSdk.loginGoogleGame(activity, new GoogleGameLoginCallback() {

							@Override
							public void onLogin(boolean result, String playerID, String playerName, String playerAvaterURL,
									String playerToken) {
								final String googlePlayerToken = playerToken;
								if(result) {
									// If this Google player already has its own account, that
									// account replaces the stored one: its token is saved and
									// every user field is overwritten.
									userLogin(activity, "googlePlayerToken", googlePlayerToken, new UserLoginCallback () {
										
										@Override
										public void onLoginSuccess(boolean result, String uid, String token, String name, Boolean isBinded, String accessToken) {
											editor.putString("userToken", token);
											editor.commit();
											user.setAccessToken(accessToken);
											user.setBinded(isBinded);
											user.setLogined(true);
											user.setName(name);
											user.setToken(token);
											user.setUid(uid);
											
											callback.onFinished(user);
											isLoggingIn = false;
										}

										@Override
										public void onLoginFail(boolean result, String resultCode) {
											if(resultCode.equals("user_login_1") || resultCode.equals("user_login_2")) {
												// token here is the parameter of the outer
												// onLoginSuccess, so it is the stored account that
												// gets bound to this Google player.
												userBind(activity, token, googlePlayerToken, new UserBindCallback() {

													@Override
													public void onBindSuccess(boolean result, String name) {
														user.setName(name);
														user.setBinded(true);
														callback.onFinished(user);
														isLoggingIn = false;
													}

													@Override
													public void onBindFail(boolean result, String resultCode) {
														callback.onFinished(user);
														isLoggingIn = false;
													}
													
												});
											} else {
												if(!activity.isFinishing()) {
													final UserLoginCallback retryCallback = this;
													new AlertDialog.Builder(activity)
													  .setMessage(Language.show(activity, R.string.alert_message_login_connection_error_try_again))
													  .setTitle(Language.show(activity, R.string.alert_title_tips))
													  .setPositiveButton(Language.show(activity, R.string.btn_confirm), new DialogInterface.OnClickListener() {
														
														@Override
														public void onClick(DialogInterface dialog, int which) {
															userLogin(activity, "googlePlayerToken", googlePlayerToken, retryCallback);
														}
													})
													.setNegativeButton(Language.show(activity, R.string.btn_cancel), new DialogInterface.OnClickListener() {

														@Override
														public void onClick(DialogInterface dialog, int which) {
															// Cancelling delivers the stored account still
															// unbound.
															callback.onFinished(user);
															isLoggingIn = false;
														}
														
													})
													  .setCancelable(false)
													  .show();
												} else {
													isLoggingIn = false;
												}
											}
										}
										
									});
								} else {
									// Google sign-in failed, so the account already logged in is
									// delivered unbound.
									callback.onFinished(user);
									isLoggingIn = false;
								}
							}
							
						});
					}
				}

				@Override
				public void onLoginFail(boolean result, String resultCode) {
					// The stored token was refused with one of these codes, so a new account is
					// registered, and then the same Google link attempt as for an unbound stored
					// account follows.
					if(resultCode.equals("user_login_1") || resultCode.equals("user_login_2")) {
						userRegister(activity, new UserRegisterCallback() {

							@Override
							public void onRegisterSuccess(boolean result, String uid, String token, String name, String accessToken) {
								editor.putString("userToken", token);
								editor.commit();
								user.setAccessToken(accessToken);
								user.setBinded(false);
								user.setLogined(true);
								user.setName(name);
								user.setToken(token);
								user.setUid(uid);
								BelnezaSdk.loginGoogleGame(activity, new GoogleGameLoginCallback() {

									@Override
									public void onLogin(boolean result, String playerID, String playerName, String playerAvaterURL,
											String playerToken) {
										final String googlePlayerToken = playerToken;
										if(result) {
											userLogin(activity, "googlePlayerToken", googlePlayerToken, new UserLoginCallback () {
												
												@Override
												public void onLoginSuccess(boolean result, String uid, String token, String name, Boolean isBinded, String accessToken) {
													editor.putString("userToken", token);
													editor.commit();
													user.setAccessToken(accessToken);
													user.setBinded(isBinded);
													user.setLogined(true);
													user.setName(name);
													user.setToken(token);
													user.setUid(uid);
													
													callback.onFinished(user);
													isLoggingIn = false;
												}

												@Override
												public void onLoginFail(boolean result, String resultCode) {
													if(resultCode.equals("user_login_1") || resultCode.equals("user_login_2")) {
														// token is the newly registered account's token from
														// onRegisterSuccess.
														userBind(activity, token, googlePlayerToken, new UserBindCallback() {

															@Override
															public void onBindSuccess(boolean result, String name) {
																user.setName(name);
																user.setBinded(true);
																callback.onFinished(user);
																isLoggingIn = false;
															}

															@Override
															public void onBindFail(boolean result, String resultCode) {
																callback.onFinished(user);
																isLoggingIn = false;
															}
															
														});
													} else {
														if(!activity.isFinishing()) {
															final UserLoginCallback retryCallback = this;
															new AlertDialog.Builder(activity)
															  .setMessage(Language.show(activity, R.string.alert_message_login_connection_error_try_again))
															  .setTitle(Language.show(activity, R.string.alert_title_tips))
															  .setPositiveButton(Language.show(activity, R.string.btn_confirm), new DialogInterface.OnClickListener() {
																
																@Override
																public void onClick(DialogInterface dialog, int which) {
																	userLogin(activity, "googlePlayerToken", googlePlayerToken, retryCallback);
																}
															})
															.setNegativeButton(Language.show(activity, R.string.btn_cancel), new DialogInterface.OnClickListener() {

																@Override
																public void onClick(DialogInterface dialog, int which) {
																	callback.onFinished(user);
																	isLoggingIn = false;
																}
																
															})
															  .setCancelable(false)
															  .show();
														} else {
															isLoggingIn = false;
														}
													}
												}
												
											});
										} else {
											callback.onFinished(user);
											isLoggingIn = false;
										}
									}
									
								});
							}
							
						});
					} else {
						// Any other code, including unknown, offers only a retry of the
						// stored-token login, with no cancel button.
						if(!activity.isFinishing()) {
							final UserLoginCallback retryCallback = this;
							new AlertDialog.Builder(activity)
							  .setMessage(Language.show(activity, R.string.alert_message_connection_error))
							  .setTitle(Language.show(activity, R.string.alert_title_tips))
							  .setPositiveButton(Language.show(activity, R.string.btn_confirm), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// token is the value read from preferences at the start of
									// login.
									userLogin(activity, "token", token, retryCallback);
								}
							})
							  .setCancelable(false)
							  .show();
						} else {
							isLoggingIn = false;
						}
					}
				}
				
			});
		}
	}
	
	/**
	 * Unpacks the register reply by position: index 0 is the success flag and indexes 1 to 4 are
	 * uid, token, name and access token. A false flag is ignored because userRegister only calls
	 * back on success and handles failure with its own dialog.
	 */
	private abstract static class UserRegisterCallback implements Callback {
		
		@Override
		final public void onFinished(Object ...objects) {
			Boolean result = (Boolean)objects[0];
			if(result) { 
				String uid = (String)objects[1];
				String token = (String)objects[2];
				String name = (String)objects[3];
				String accessToken = (String)objects[4];
				onRegisterSuccess(result, uid, token, name, accessToken);
			}
		}
		
		public abstract void onRegisterSuccess(boolean result, String uid, String token, String name, String access_token);
		
	}
	
	/**
	 * Index 0 picks the branch. On true, indexes 1 to 5 are uid, token, name, bound flag and
	 * access token; on false, index 1 is the result code, either the server's or unknown.
	 */
	private abstract static class UserLoginCallback implements Callback {
		
		@Override
		final public void onFinished(Object ...objects) {
			Boolean result = (Boolean)objects[0];
			if(result) { 
				String uid = (String)objects[1];
				String token = (String)objects[2];
				String name = (String)objects[3];
				Boolean isBinded = (Boolean)objects[4];
				String accessToken = (String)objects[5];
				onLoginSuccess(result, uid, token, name, isBinded, accessToken);
			} else {
				String resultCode = (String)objects[1];
				onLoginFail(result, resultCode);
			}
		}
		
		public abstract void onLoginSuccess(boolean result, String uid, String token, String name, Boolean isBinded, String accessToken);
		
		public abstract void onLoginFail(boolean result, String resultCode);
		
	}
	
	/**
	 * On true, index 1 is the name returned after binding; on false, it is the result code.
	 */
	private abstract static class UserBindCallback implements Callback {
		
		@Override
		final public void onFinished(Object ...objects) {
			Boolean result = (Boolean)objects[0];
			if(result) { 
				String name = (String)objects[1];
				onBindSuccess(result, name);
			} else {
				String resultCode = (String)objects[1];
				onBindFail(result, resultCode);
			} 
		}
		
		public abstract void onBindSuccess(boolean result, String name);
		
		public abstract void onBindFail(boolean result, String resultCode);
		
	}

}

/*
 * Keeps a persistent list of notification tasks in static state, stored as Gson JSON in default
 * shared preferences together with the next request code to hand out. init loads the list once.
 * Before it runs, every method except findNotificationTaskById and saveNotificationTask does
 * nothing. Each change to the list schedules or cancels the affected task and then saves the whole
 * list.
 */
package com.belneza;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class NotificationController {

	private static boolean isInit = false;
	private static Context context;   
	/**
	 * Each new task takes the current value, which is then incremented; it is saved with the list
	 * so codes keep rising across restarts until the stored state is reset.
	 */
	private static int nextRequestCode = 1;
	private static ArrayList<NotificationTask> notificationTask;
	
	/**
	 * Only the first context passed is kept; later calls are ignored.
	 */
	public static void init(Context context) {
		if(!isInit) {
			isInit = true;
			NotificationController.context = context;
			fetchNotificationTask();
			Log.v("NotifcationController Task Size: " + notificationTask.size());
			for(int i=0; i<notificationTask.size(); i++) {
				Log.v("NotifcationController task id: " + notificationTask.get(i).getId());
			}
		}
	}
	
	public static void cancelAllNotification() {
		if(isInit) {
			NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        	nMgr.cancelAll();
		}
	}
	
	public static void rescheduleAllNotificationTask() {
		if(isInit) {
			// Schedules each stored task again with the saved context, then saves the list.
			for(int i=0; i<notificationTask.size(); i++) {
				NotificationTask task = notificationTask.get(i);
				task.schedule(context);
			}
			saveNotificationTask();
		}
	}
	
	public static void removeNotificationTask(String id) {
		if(isInit) {
			if(id == null || id.equals("")) {
				return;
			}
			NotificationTask task = findNotificationTaskById(id);
			if(task == null) {
				return;
			} 
			task.cancel(context);
			notificationTask.remove(task);
			saveNotificationTask();
		}
	}
	
	public static void addNotificationTask(String id, String icon, String title, String message, String pictureURL, String data, boolean forceShow, int delay, int repeatInterval) {
		if(isInit) {
			// Rejects a null or empty id, icon, title or message; pictureURL and data may be empty
			// but not null.
			if(id == null || icon == null || title == null || message == null || id.equals("") || icon.equals("") || title.equals("") || message.equals("") || data == null || pictureURL == null) {
				return;
			}
			// An existing id is replaced: the old task is cancelled and removed before the new one
			// is added.
			removeNotificationTask(id);
			// The fire time is the current timestamp plus delay; for example, a delay of 60 gives
			// a time 60 units after now, in Util.getCurrentTimeStamp's unit.
			NotificationTask task = new NotificationTask(nextRequestCode, id, icon, title, message, pictureURL, data, forceShow, Util.getCurrentTimeStamp() + delay, repeatInterval, 0);
			nextRequestCode++;
			notificationTask.add(task);
			task.schedule(context);
			saveNotificationTask();
		}
	}
	
	/**
	 * Linear search that returns the first task whose id matches, or null for a null or unknown
	 * id.
	 */
	public static NotificationTask findNotificationTaskById(String id) {
		NotificationTask task = null;
		if(id != null) {
			for(int i=0; i<notificationTask.size(); i++) {
				if(notificationTask.get(i).getId().equals(id)) {
					task = notificationTask.get(i);
					break;
				}
			}
		}
		return task;
	}
	
	private static void fetchNotificationTask() {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		String notificationTaskJsonString = preference.getString("notification", "");
		nextRequestCode = preference.getInt("notificationRequestCode", 1);
		Log.v("fetchNotificationTask: " + notificationTaskJsonString);
		try {
			Gson gson = new Gson(); 
			// Gson returns null for the empty default, and the finally block turns that into an
			// empty list with request codes restarting at 1, the same state a parse failure
			// leaves.
			notificationTask = gson.fromJson(notificationTaskJsonString, new TypeToken<ArrayList<NotificationTask>>(){}.getType());
		} catch(Exception e) {
			notificationTask = new ArrayList<NotificationTask>();
			nextRequestCode = 1;
		} finally {
			if(notificationTask == null) {
				notificationTask = new ArrayList<NotificationTask>();
				nextRequestCode = 1;
			}
		}
	}
	
	public static void saveNotificationTask() {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		String jsonString = "";
		try {
			Gson gson = new Gson();
			jsonString = gson.toJson(notificationTask);
		} catch(Exception e) {
			// If serialising fails, an empty string is stored and the code resets to 1, so the
			// next fetch starts from an empty list.
			nextRequestCode = 1;
		}
		Log.v("saveNotificationTask: " + jsonString);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString("notification", jsonString);
		editor.putInt("notificationRequestCode", nextRequestCode);
		editor.commit();
	}
	
}

/*
 * Holds one notification's fields and turns them into a broadcast alarm aimed at
 * NotificationReceiver, with the task id as the "id" extra. The PendingIntent is keyed by
 * requestCode, so schedule and cancel for the same task reach the same alarm, and
 * FLAG_UPDATE_CURRENT replaces the extras of an earlier one. onFired only raises the count. Once
 * the count is saved, scheduling again starts a repeating task at its next due time instead of its
 * first.
 */
package com.belneza;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * A local notification, kept as JSON by NotificationController. schedule sets an alarm at its
 * trigger time (seconds, as Util.getCurrentTimeStamp), repeating every repeatInterval seconds when
 * that is over 0, from the next time due after the firedCount times it has fired; the alarm reaches
 * NotificationReceiver.
 */
public class NotificationTask {
	private int requestCode;
	private String id, icon, title, message, pictureURL, data;
	private boolean forceShow;
	private int triggerTime, repeatInterval;
	private int firedCount;

	public NotificationTask(int requestCode, String id, String icon, String title, String message, String pictureURL, String data, boolean forceShow, int triggerTime, int repeatInterval, int firedCount) {
		this.requestCode = requestCode;
		this.id = id;
		this.icon = icon;
		this.title = title;
		this.message = message;
		this.pictureURL = pictureURL;
		this.data = data;
		this.forceShow = forceShow;
		this.triggerTime = triggerTime;
		this.repeatInterval = repeatInterval;
		this.firedCount = firedCount;
	}

	public String getId() {
		return id;
	}

	int getRequestCode() {
		return requestCode;
	}

	String getIcon() {
		return icon;
	}

	String getTitle() {
		return title;
	}

	String getMessage() {
		return message;
	}

	String getPictureURL() {
		return pictureURL;
	}

	String getData() {
		return data;
	}

	boolean isForceShow() {
		return forceShow;
	}

	boolean isRepeating() {
		// An interval of 0 or below means a one-shot alarm.
		return repeatInterval > 0;
	}

	void onFired() {
		firedCount++;
	}

	private PendingIntent pendingIntent(Context context) {
		Intent intent = new Intent(context, NotificationReceiver.class);
		intent.setAction(NotificationReceiver.ACTION_NOTIFY);
		intent.putExtra("id", id);
		return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	public void schedule(Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (isRepeating()) {
			// The start time skips the intervals already fired: triggerTime 1000, firedCount 3 and
			// repeatInterval 60 give 1180 seconds, which is 1180000 ms. The long cast keeps the
			// product out of int range.
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, (triggerTime + (long) firedCount * repeatInterval) * 1000L, repeatInterval * 1000L, pendingIntent(context));
		} else {
			// The 1000L multiplier keeps the product in long, because current epoch seconds times
			// 1000 exceed the int range.
			alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime * 1000L, pendingIntent(context));
		}
	}

	public void cancel(Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent(context));
	}
}

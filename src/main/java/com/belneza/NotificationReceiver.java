package com.belneza;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Shows a notification task when its alarm fires, while the game is not in front or when the task
 * forces it; a task that does not repeat is dropped once it has fired. After the device restarts
 * it schedules the stored tasks again.
 * @exclude
 */
public class NotificationReceiver extends BroadcastReceiver {
	static final String ACTION_NOTIFY = "com.belneza.NOTIFY";
	private static final String CHANNEL_ID = "belneza";

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationController.init(context.getApplicationContext());
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			NotificationController.rescheduleAllNotificationTask();
			return;
		}
		NotificationTask task = NotificationController.findNotificationTaskById(intent.getStringExtra("id"));
		if (task == null) {
			return;
		}
		Log.v("Notification fired: " + task.getId());
		task.onFired();
		if (!BelnezaSdk.isRunning || task.isForceShow()) {
			show(context, task);
		}
		if (task.isRepeating()) {
			NotificationController.saveNotificationTask();
		} else {
			NotificationController.removeNotificationTask(task.getId());
		}
	}

	private static void show(Context context, NotificationTask task) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, Util.getApplicationName(context), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		int icon = context.getResources().getIdentifier(task.getIcon(), "drawable", context.getPackageName());
		if (icon == 0) {
			icon = context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.ic_dialog_info;
		}
		builder.setSmallIcon(icon).setContentTitle(task.getTitle()).setContentText(task.getMessage()).setAutoCancel(true);
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (launch != null) {
			builder.setContentIntent(PendingIntent.getActivity(context, task.getRequestCode(), launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		manager.notify(task.getRequestCode(), builder.build());
	}
}

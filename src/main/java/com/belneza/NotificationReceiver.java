package com.belneza;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;

import java.io.InputStream;
import java.net.URL;

/**
 * Shows a notification task when its alarm fires, while the game is not in front or when the task
 * forces it; a task that does not repeat is dropped once it has fired. A task with a picture URL
 * shows that picture, loaded off the main thread, or shows without it when it can't be loaded. The
 * tap opens the app, with the task's data as the extra "data" when there is any. After the device
 * restarts it schedules the stored tasks again.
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
			if (task.getPictureURL().equals("")) {
				show(context, task, null);
			} else {
				showWithPicture(context, task, goAsync());
			}
		}
		if (task.isRepeating()) {
			NotificationController.saveNotificationTask();
		} else {
			NotificationController.removeNotificationTask(task.getId());
		}
	}

	private static void showWithPicture(final Context context, final NotificationTask task, final PendingResult result) {
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				try (InputStream in = new URL(task.getPictureURL()).openStream()) {
					return BitmapFactory.decodeStream(in);
				} catch (Exception e) {
					Log.v("Notification picture failed: " + e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap picture) {
				show(context, task, picture);
				result.finish();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private static void show(Context context, NotificationTask task, Bitmap picture) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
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
		if (picture != null) {
			builder.setStyle(new Notification.BigPictureStyle().bigPicture(picture));
		}
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (launch != null) {
			if (!task.getData().equals("")) {
				launch.putExtra("data", task.getData());
			}
			builder.setContentIntent(PendingIntent.getActivity(context, task.getRequestCode(), launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		manager.notify(task.getRequestCode(), builder.build());
	}
}

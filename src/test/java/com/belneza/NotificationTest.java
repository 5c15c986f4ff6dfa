/*
 * Checks local notifications added through PluginActivity, BelnezaSdk or NotificationController.
 * Each task becomes an AlarmManager alarm. Firing an alarm's PendingIntent shows a notification
 * only while the game is paused, unless the task is added with the flag that shows it anyway.
 * One-shot tasks are dropped after firing, and repeating tasks keep their interval. A new task
 * replaces an earlier one with the same id, and the boot broadcast sets the alarms again.
 */
package com.belneza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.belneza.unityPlugin.PluginActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Local notifications are scheduled, fire at their time, and are shown.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
	@Rule
	public final TestSupport t = new TestSupport();
	/**
	 * Shadow of the activity's AlarmManager, used to find scheduled alarms and send their intents.
	 */
	private ShadowAlarmManager alarms;
	/**
	 * The manager whose shadow lists the posted notifications; cancelAll clears that list.
	 */
	private NotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		// Init comes first, before any task is scheduled.
		t.init();
		alarms = shadowOf((AlarmManager) t.activity.getSystemService(Context.ALARM_SERVICE));
		notifications = (NotificationManager) t.activity.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Sends the next alarm's PendingIntent as the system would at its time, then lets the
	 * resulting work run. With no alarm scheduled, this throws.
	 */
	private void fire() throws Exception {
		alarms.peekNextScheduledAlarm().operation.send();
		TestSupport.waitFor(() -> true);
	}

	private List<Notification> shown() {
		return shadowOf(notifications).getAllNotifications();
	}

	@Test
	public void unityNotificationFiresAtItsTimeWhileTheGameIsAway() throws Exception {
		// 60 s delay and a repeat of 0, so the task fires once.
		PluginActivity.RegisterNotification("daily", "ic_notify", "Daily bonus", "Your bonus is waiting", 60, 0);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// The trigger is (now + 60) × 1000 ms, within 2000 ms. For example, now = 1000 gives
		// 1,060,000.
		assertEquals((Util.getCurrentTimeStamp() + 60) * 1000L, alarm.getTriggerAtMs(), 2000);

		// Pausing the game lets the fired notification be shown.
		BelnezaSdk.onActivityPause(t.activity);
		fire();
		assertEquals(1, shown().size());
		assertEquals("Daily bonus", shadowOf(shown().get(0)).getContentTitle());
		assertEquals("Your bonus is waiting", shadowOf(shown().get(0)).getContentText());
		// It does not repeat: it is dropped once it fired.
		assertNull(NotificationController.findNotificationTaskById("daily"));
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void repeatingTaskFiresAgainAndNothingShowsWhileTheGameIsInFront() throws Exception {
		// A 3600 s repeat becomes an interval of 3,600,000 ms.
		BelnezaSdk.addNotificationTask(t.activity, "hourly", "ic_notify", "Hourly", "Come back", 10, 3600);
		assertEquals(3600 * 1000L, alarms.peekNextScheduledAlarm().getIntervalMs());
		fire();
		// With the game in front, the firing shows nothing.
		assertEquals(0, shown().size());
		// The true flag shows this task even in front; its alarm is the second one scheduled.
		NotificationController.addNotificationTask("forced", "ic_notify", "Forced", "Shown anyway", "", "", true, 10, 0);
		alarms.getScheduledAlarms().get(1).operation.send();
		TestSupport.waitFor(() -> true);
		assertEquals(1, shown().size());

		BelnezaSdk.onActivityPause(t.activity);
		fire();
		// Once paused, the hourly task shows too, making two notifications.
		assertEquals(2, shown().size());
		notifications.cancelAll();
		// The repeating task fires again after the list is cleared, and it stays registered.
		fire();
		assertEquals("Hourly", shadowOf(shown().get(0)).getContentTitle());
		assertEquals("hourly", NotificationController.findNotificationTaskById("hourly").getId());
	}

	@Test
	public void sameIdReplacesRemovedTaskIsGoneAndRestartReschedules() throws Exception {
		BelnezaSdk.addNotificationTask(t.activity, "a", "ic_notify", "A", "first", 100, 0);
		// The same id replaces the first task, so only two alarms exist, for a and b.
		BelnezaSdk.addNotificationTask(t.activity, "a", "ic_notify", "A", "second", 200, 7200);
		BelnezaSdk.addNotificationTask(t.activity, "b", "ic_notify", "B", "other", 300, 0);
		assertEquals(2, alarms.getScheduledAlarms().size());
		// Cancelling removes both the alarm and the task.
		PluginActivity.CancelNotification("b");
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertNull(NotificationController.findNotificationTaskById("b"));
		BelnezaSdk.onActivityPause(t.activity);
		fire();
		// The replacement's text is shown, not the first task's.
		assertEquals("second", shadowOf(shown().get(0)).getContentText());

		// A restart loses the alarms; the boot broadcast sets them again, from the next time due.
		((AlarmManager) t.activity.getSystemService(Context.ALARM_SERVICE)).cancel(alarms.peekNextScheduledAlarm().operation);
		assertNull(alarms.peekNextScheduledAlarm());
		// The boot broadcast rebuilds the alarms from the stored tasks.
		new NotificationReceiver().onReceive(t.activity, new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The task has fired once, so its next time is the 200 s delay plus one 7200 s interval.
		// For example, now = 1000 gives 8,400,000 ms.
		assertEquals((Util.getCurrentTimeStamp() + 200 + 7200) * 1000L, alarms.peekNextScheduledAlarm().getTriggerAtMs(), 2000);
	}

	@Test
	public void dataGoesOnTheTapAndThePictureIsShown() throws Exception {
		// A 4×4 PNG in a temporary file; its URI is passed as the picture.
		File picture = File.createTempFile("picture", ".png");
		picture.deleteOnExit();
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", picture);
		NotificationController.addNotificationTask("gift", "ic_notify", "Gift", "Open it", picture.toURI().toString(), "gift=7", false, 10, 0);
		BelnezaSdk.onActivityPause(t.activity);
		fire();
		// The notification may be posted after fire returns, so the test waits for it.
		TestSupport.waitFor(() -> shown().size() == 1);
		assertNotNull(shadowOf(shown().get(0)).getBigPicture());
		// Tapping the notification delivers the task's data string as the data extra.
		assertEquals("gift=7", shadowOf(shown().get(0).contentIntent).getSavedIntent().getStringExtra("data"));
	}
}

/*
 * Stores one record, broadcasts ACTION_BOOT_COMPLETED and drains the main looper so the registered
 * receiver runs, then inspects AlarmManager. A future stored time is set again with the record's
 * number, text and id; a past one sets no alarm but still posts notification 1.
 */
package jt.jtstudio.smsutilites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import jt.jtstudio.data.DataXmlSMS;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowEnvironment;

// Job 6: after a reboot the manifest's receiver sets the stored record's alarm again.
@RunWith(RobolectricTestRunner.class)
public class SMSAlarmBootReceiverTest {

	private Application context;
	private ShadowAlarmManager alarms;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
	}

	/**
	 * The record's id "5" becomes the alarm's request code, so after a boot the stored id, not the
	 * activity's REQUEST_CODE, keys the alarm.
	 */
	private void bootWithStoredTime(long timeInMillis) {
		new DataXmlSMS(context, "5", "0901", "An", "Good morning", String.valueOf(timeInMillis), false).writeSMSXml();
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// sendBroadcast only queues delivery; idling the main looper runs the receiver before the
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bootSetsTheStoredAlarmAgain() {
		// One hour ahead keeps the time in the future while the test runs.
		long time = System.currentTimeMillis() + 3600000;
		bootWithStoredTime(time);

		ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(time, alarm.triggerAtTime);
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(SMSScheduledService.class.getName(), intent.getComponent().getClassName());
		assertEquals("0901", intent.getStringExtra("extraSmsNumber"));
		assertEquals("Good morning", intent.getStringExtra("extraSmsText"));
		// The extra named notification carries the trigger time in milliseconds.
		assertEquals(time, intent.getLongExtra("notification", 0));
		assertEquals(5, shadowOf(alarm.operation).getRequestCode());
	}

	@Test
	public void bootSetsNoAlarmForAPastTime() {
		// A minute in the past gives no alarm, yet notification 1 still shows the running text.
		bootWithStoredTime(System.currentTimeMillis() - 60000);

		assertNull(alarms.getNextScheduledAlarm());
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("Service sms scheduled running", shadowOf(shadowOf(manager).getNotification(1)).getContentText());
	}
}

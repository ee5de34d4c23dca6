/*
 * Sets an alarm through SMSAlarmBootReceiver.SetAlarm, takes the service Intent from its scheduled
 * PendingIntent and starts SMSScheduledService with it, covering the path from alarm to send.
 * SmsRadio supplies the isms service that SmsManager needs, while ShadowSmsManager and the content
 * resolver record what is sent and stored. Each run appends to smsLog.txt and posts notification
 * 1.
 */
package jt.jtstudio.smsutilites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.telephony.SmsManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import jt.jtstudio.stubs.SmsRadio;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSmsManager.TextMultipartParams;

// Jobs 5 and 8: the alarm that SetAlarm sets starts the service, which sends, logs and notifies.
@RunWith(RobolectricTestRunner.class)
public class SMSScheduledServiceTest {

	private Application context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Installed per test and removed in tearDown, so each test starts without a cached radio
		// service.
		SmsRadio.install();
	}

	@After
	public void tearDown() {
		SmsRadio.uninstall();
	}

	private void runScheduledSend(String number) {
		Calendar cal = Calendar.getInstance();
		// 14:05 shows in the log and the notification as 02:05 PM; the date does not appear in
		// either.
		cal.set(2027, Calendar.JANUARY, 2, 14, 5, 0);
		new SMSAlarmBootReceiver().SetAlarm(context, cal, 7, number, "Happy new year");
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = shadowOf(shadowOf(alarmManager).getNextScheduledAlarm().operation).getSavedIntent();
		// startCommand calls onStartCommand with flags 0 and start id 1; the asserts that follow
		// rely on the send finishing before it returns.
		Robolectric.buildService(SMSScheduledService.class, intent).create().startCommand(0, 1);
	}

	private List<String> sendLog() throws Exception {
		return Files.readAllLines(new File(Environment.getExternalStorageDirectory(), ".SMSScheduled/smsLog.txt").toPath());
	}

	private String notificationText() {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(shadowOf(manager).getNotification(1)).getContentText().toString();
	}

	@Test
	public void sendsToEachNumberLogsAndNotifiesTheTime() throws Exception {
		// "0901, 0902-3 4" splits on commas and loses its spaces, giving 0901 and 0902-34; the
		// dash is kept.
		runScheduledSend("0901, 0902-3 4");

		TextMultipartParams sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		// Only the last send is recorded here, so the first number is checked through the first
		// sent-box row.
		assertEquals("0902-34", sent.getDestinationAddress());
		assertEquals(Arrays.asList("Happy new year"), sent.getParts());
		List<InsertStatement> rows = shadowOf(context.getContentResolver()).getInsertStatements();
		assertEquals(2, rows.size());
		for (InsertStatement row : rows) {
			assertEquals("content://sms/sent", row.getUri().toString());
		}
		ContentValues second = rows.get(1).getContentValues();
		assertEquals("0902-34", second.getAsString("address"));
		assertEquals("Happy new year", second.getAsString("body"));
		assertEquals("0901", rows.get(0).getContentValues().getAsString("address"));
		// Each log line is number, text, time and the word deliverd, joined with " | ".
		assertEquals(Arrays.asList("0901 | Happy new year | 02:05 PM | deliverd",
				"0902-34 | Happy new year | 02:05 PM | deliverd"), sendLog());
		assertEquals(context.getString(R.string.smsSucces) + " 02:05 PM", notificationText());
	}

	@Test
	public void emptyOrMissingNumberSendsNothingLogsAndNotifiesFailure() throws Exception {
		// An empty number and a null one both send nothing, yet each still logs a line, with
		// "null" written for the missing number; the last notification shows the failure text.
		runScheduledSend("");
		runScheduledSend(null);

		assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
		assertEquals(0, shadowOf(context.getContentResolver()).getInsertStatements().size());
		assertEquals(Arrays.asList(" | Happy new year | 02:05 PM | deliverd",
				"null | Happy new year | 02:05 PM | deliverd"), sendLog());
		assertEquals(context.getString(R.string.smsFail), notificationText());
	}
}

/*
 * Drives SMSScheduledActivity under Robolectric against the in-memory ContactsProvider registered
 * for ContactsContract.AUTHORITY, covering the contact list, scheduling, cancelling and the about
 * dialog. setUp inserts three phone rows out of name order, builds the activity and populates the
 * list's row views so tests can read and tick them. Scheduling is checked both in the stored
 * record and in ShadowAlarmManager.
 */
package jt.jtstudio.smsutilites;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

import jt.jtstudio.data.AboutDialog;
import jt.jtstudio.data.DataXmlSMS;
import jt.jtstudio.stubs.ContactsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

// Jobs 1 to 4, from the launcher screen with the contacts provider's stand-in.
@RunWith(RobolectricTestRunner.class)
public class SMSScheduledActivityTest {

	private SMSScheduledActivity activity;
	private ListView list;
	private ShadowAlarmManager alarms;

	@Before
	public void setUp() {
		// Storage is mounted because schedule writes its record under external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ContactsProvider contacts = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		// Rows go in as Minh, An, Binh; the list showing An, Binh, Minh proves they are sorted by
		// name, not taken in insert order.
		String[][] rows = { { "3", "Minh", "0902" }, { "1", "An", "0901" }, { "2", "Binh", "0903" } };
		for (String[] row : rows) {
			ContentValues values = new ContentValues();
			values.put(Phone.CONTACT_ID, row[0]);
			values.put(Phone.DISPLAY_NAME, row[1]);
			values.put(Phone.NUMBER, row[2]);
			contacts.insert(Phone.CONTENT_URI, values);
		}
		activity = Robolectric.buildActivity(SMSScheduledActivity.class).setup().get();
		list = activity.findViewById(R.id.listContact);
		// populateItems creates the row views so getChildAt works; it must be redone after a tap
		// changes the data.
		shadowOf(list).populateItems();
		alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
	}

	private String rowText(int position, int id) {
		return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
	}

	private boolean rowChecked(int position) {
		return ((CheckBox) list.getChildAt(position).findViewById(R.id.chkContact)).isChecked();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	@Test
	public void showsContactsByNameAndTicksATappedRow() {
		assertEquals(3, list.getChildCount());
		assertEquals("An", rowText(0, R.id.txtContactName));
		// The number row reads as the mobilephone string, a space, then the number.
		assertEquals(activity.getString(R.string.mobilephone) + " 0901", rowText(0, R.id.txtContactNumber));
		assertEquals("Binh", rowText(1, R.id.txtContactName));
		assertEquals("Minh", rowText(2, R.id.txtContactName));
		assertFalse(rowChecked(1));

		// Position 1 is Binh; two taps tick and untick the same row, with the rows rebuilt in
		// between to show the new state.
		shadowOf(list).performItemClick(1);
		shadowOf(list).populateItems();
		assertTrue(rowChecked(1));
		shadowOf(list).performItemClick(1);
		shadowOf(list).populateItems();
		assertFalse(rowChecked(1));
	}

	/**
	 * Ticks An (0901) and Minh (0902) at positions 0 and 2, sets 4 March 2027 18:30 and returns
	 * that moment in milliseconds, built after clear() so seconds and milliseconds are zero like
	 * the activity's.
	 */
	private long scheduleToAnAndMinh() {
		shadowOf(list).performItemClick(0);
		shadowOf(list).performItemClick(2);
		((EditText) activity.findViewById(R.id.editMessage)).setText("See you");
		((DatePicker) activity.findViewById(R.id.datePicker)).updateDate(2027, Calendar.MARCH, 4);
		TimePicker time = activity.findViewById(R.id.timePicker);
		time.setCurrentHour(18);
		time.setCurrentMinute(30);
		click(R.id.buttonSchedule);
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(2027, Calendar.MARCH, 4, 18, 30, 0);
		return cal.getTimeInMillis();
	}

	@Test
	public void scheduleStoresTheRecordAndSetsOneAlarm() {
		long time = scheduleToAnAndMinh();

		// Numbers and names are joined in list order with ", ", and the id is the activity's
		// REQUEST_CODE of 1.
		assertArrayEquals(new String[] { "1", "0901, 0902", "An, Minh", "See you", String.valueOf(time) },
				new DataXmlSMS().readSMSXml());
		// Exactly one alarm, aimed at SMSScheduledService with all the joined numbers in one
		// extra.
		assertEquals(1, alarms.getScheduledAlarms().size());
		ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(time, alarm.triggerAtTime);
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(SMSScheduledService.class.getName(), intent.getComponent().getClassName());
		assertEquals("0901, 0902", intent.getStringExtra("extraSmsNumber"));
		assertEquals("See you", intent.getStringExtra("extraSmsText"));
	}

	@Test
	public void cancelRemovesTheAlarmAndTheRecord() {
		scheduleToAnAndMinh();
		// Cancel finds the alarm through the stored id, so both the alarm and the record must be
		// gone.
		click(R.id.buttonCancel);

		assertEquals(0, alarms.getScheduledAlarms().size());
		assertNull(new DataXmlSMS().readSMSXml());
	}

	@Test
	public void aboutShowsTheDialogThatToastsAndCloses() {
		click(R.id.buttonAbout);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof AboutDialog);
		assertTrue(dialog.isShowing());

		// The other-apps button only toasts and leaves the dialog open; close dismisses it.
		dialog.findViewById(R.id.button_app_other).performClick();
		assertEquals("Come back later", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.button_close).performClick();
		assertFalse(dialog.isShowing());
	}
}

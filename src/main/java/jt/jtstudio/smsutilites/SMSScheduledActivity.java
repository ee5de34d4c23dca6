/*
 * Lets the user tick contacts, write a message and pick a date and time; schedule then stores one
 * send record through DataXmlSMS and sets its alarm through SMSAlarmBootReceiver. onCreate must
 * wire the views and the adapter before any click or tap arrives. Cancel reads the record back to
 * learn the alarm's request code, then deletes the record.
 */
package jt.jtstudio.smsutilites;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jt.jtstudio.contact.Contact;
import jt.jtstudio.contact.ContactAdapter;
import jt.jtstudio.data.AboutDialog;
import jt.jtstudio.data.DataXmlSMS;

/**
 * Launcher screen: pick contacts, write the text, choose the date and time.
 */
public class SMSScheduledActivity extends Activity implements android.view.View.OnClickListener,
		AdapterView.OnItemClickListener {

	// The store holds one record, and SetAlarm replaces the alarm of the same request code.
	private static final int REQUEST_CODE = 1;

	/**
	 * Shared with ContactAdapter; onItemClick indexes it and schedule scans it by list position,
	 * so its order must match the rows on screen.
	 */
	private List<Contact> contactList = new ArrayList<Contact>();
	private ContactAdapter adapter;
	private EditText edt_message;
	private DatePicker datePicker;
	private TimePicker timePicker;
	private Button btn_schedule;
	private Button btn_cancel;
	private Button btn_about;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		ListView listContact = findViewById(R.id.listContact);
		adapter = new ContactAdapter(this, contactList, this);
		listContact.setAdapter(adapter);
		listContact.setOnItemClickListener(this);

		edt_message = findViewById(R.id.editMessage);
		datePicker = findViewById(R.id.datePicker);
		timePicker = findViewById(R.id.timePicker);
		btn_schedule = findViewById(R.id.buttonSchedule);
		btn_cancel = findViewById(R.id.buttonCancel);
		btn_about = findViewById(R.id.buttonAbout);

		btn_schedule.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		btn_about.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Contact contact = contactList.get(position);
		contact.setSelected(!contact.isSelected());
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v == btn_schedule) {
			schedule();
		}
		if (v == btn_cancel) {
			cancel();
		}
		if (v == btn_about) {
			new AboutDialog(this).show();
		}
	}

	private void schedule() {
		Calendar cal = Calendar.getInstance();
		// Zeroing seconds and milliseconds makes the stored time the exact start of the picked
		// minute, e.g. 18:30:00.000 rather than 18:30 plus the current seconds.
		cal.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
				timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
		cal.set(Calendar.MILLISECOND, 0);

		List<String> numbers = new ArrayList<String>();
		List<String> names = new ArrayList<String>();
		for (Contact contact : contactList) {
			if (contact.isSelected()) {
				numbers.add(contact.getmNumber());
				names.add(contact.getmDisplayName());
			}
		}
		// Numbers and names are joined with ", " in the same order, so ticking An and Minh gives
		// "0901, 0902" and "An, Minh"; with nothing ticked both are empty strings.
		String number = TextUtils.join(", ", numbers);
		String text = edt_message.getText().toString();

		// The record is written before the alarm is set, both under REQUEST_CODE, so cancel can
		// later find the alarm from the stored id.
		new DataXmlSMS(this, String.valueOf(REQUEST_CODE), number, TextUtils.join(", ", names), text,
				String.valueOf(cal.getTimeInMillis()), false).writeSMSXml();
		new SMSAlarmBootReceiver().SetAlarm(this, cal, REQUEST_CODE, number, text);
	}

	private void cancel() {
		DataXmlSMS data = new DataXmlSMS();
		String[] record = data.readSMSXml();
		// record[0] is the stored id that schedule wrote as REQUEST_CODE, so the matching alarm is
		// cancelled before its record is deleted.
		if (record != null) {
			new SMSAlarmBootReceiver().CancelAlarm(this, Integer.parseInt(record[0]));
			data.DeleteSMSXml();
		}
	}
}

/*
 * Runs as a started service, launched by the alarm pending intents that SMSAlarmBootReceiver
 * builds. Each start reads the number, text and time extras and splits the number on commas. It
 * sends the text to each number as a multipart SMS, inserts each message into the sent-messages
 * content provider and appends a log line. It then posts a result notification and stops itself.
 * The extras go through shared fields (bundle, smsNumberToSend, smsTextToSend, when), which are
 * filled at the start of each run. All work happens inside the start call, so stopSelf follows
 * directly after it.
 */
package jt.jtstudio.smsutilites;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.SmsManager;
import android.util.Log;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import jt.jtstudio.data.DataLogFile;

/**
 *
 * Nhan ban tin dinh gio da cai
 * 
 */

public class SMSScheduledService extends Service {

	/* Content Provider parameters */
	private final static String					MESSAGE_BODY_FIELD_NAME	= "body";
	/**
	 * Column names and the URI used when inserting a copy of each sent text into the system's
	 * sent-messages provider.
	 */
	private final static String					TELEPHONE_NUMBER_FIELD_NAME	= "address";
	private final static Uri					SENT_MSGS_CONTENT_PROVIDER = Uri.parse("content://sms/sent");

	/* Notification */
	private NotificationManager					notificationManager;
	private Notification						myNotification;
	private static final int					MY_NOTIFICATION_ID	= 1;
	/**
	 * Tapping the result notification opens this address.
	 */
	private final String						uri	= "http://sms-info.example/";

	/**
	 * Overwritten from the extras on each start and read by the send, log and notification steps
	 * in the same call.
	 */
	String smsNumberToSend;
	String smsTextToSend;
	/**
	 * The scheduled alarm time in epoch milliseconds; it is formatted for the log and
	 * notification, and it is also the notification's timestamp.
	 */
	Long when;
	

	// Sms
	Bundle bundle = null;

	/**
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;

	}

	/**
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * @see android.app.Service#onStart(android.content.Intent, int)
	 */

	@Override
	public void onStart(Intent intent, int startId) {
		// The default onStartCommand below routes here, so every start, including alarm starts,
		// runs the send path.
		super.onStart(intent, startId);

		addMessageToSentIfPossible(intent);

		stopSelf();
	}

	/**
	 * Uses ID 1, so a new result replaces the previous one; nothing is posted when intent is null.
	 */
	private void notification(Intent intent, String notificationResult, Long when) {
		if (intent != null) {

			notificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
			myNotification = new Notification(R.drawable.ic_launcher, "Notification!", when);

			Context context = getApplicationContext();
			String notificationTitle = getApplicationContext().getString(R.string.smsResulttitle);
			Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
			PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0);

			myNotification.defaults |= Notification.DEFAULT_SOUND;
			myNotification.flags |= Notification.FLAG_AUTO_CANCEL;

			myNotification.setLatestEventInfo(context, notificationTitle, notificationResult, pendingIntent);

			notificationManager.notify(MY_NOTIFICATION_ID, myNotification);
		}
	}

	/**
	 * Does nothing for a null intent. Otherwise it gets the values out of the extras, sends,
	 * records and notifies.
	 */
	private void addMessageToSentIfPossible(Intent intent) {
		if (intent != null) {

			// The field is reset to null at the end of each run, so this branch is always taken
			// and every start reads fresh extras.
			if (bundle == null) {
				bundle = intent.getExtras();
				// getLong returns 0 when the key is missing, so the time would format as the
				// epoch.
				when = bundle.getLong("notification");

				smsNumberToSend = bundle.getString("extraSmsNumber");
				smsTextToSend = bundle.getString("extraSmsText");
				Log.v("phone + sms", bundle.getString("extraSmsNumber") + "|" + bundle.getString("extraSmsText"));
			}
			// The values now live in the fields, so the extras can be emptied without affecting
			// the send below.
			bundle.remove("notification");
			bundle.remove("extraSmsNumber");
			bundle.remove("extraSmsText");
			bundle.clear();

			intent.removeExtra("notification");
			intent.removeExtra("extraSmsNumber");
			intent.removeExtra("extraSmsText");

			bundle = null;

			Toast.makeText(this, "MyScheduledService.onStart()", Toast.LENGTH_SHORT).show();

			Toast.makeText(this, "MyScheduledService.onStart() with " + "\nsmsNumberToSend = " + smsNumberToSend + "\nsmsTextToSend = "
					+ smsTextToSend, Toast.LENGTH_LONG).show();

			Log.i("MyScheduledService", "MyScheduledService.onStart() with " + "\nsmsNumberToSend = " + smsNumberToSend + "\nsmsTextToSend = "
					+ smsTextToSend);

			String time;

			// Twelve-hour clock with AM/PM in the device time zone; for example, 14:05 becomes
			// "02:05 PM".
			SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a", Locale.US);
			Date t = new Date(when);
			time = formatter.format(t);

			String notificationResult = "";
			// An empty or null number, or null text, skips sending and goes to the failure branch;
			// empty text still counts as valid.
			if (smsNumberToSend != null && smsNumberToSend.length() > 0 && smsTextToSend != null) {

				SmsManager.getDefault();

				if (smsNumberToSend.contains(",")) {
					// Splits on a comma plus any following spaces, so "0901, 0902,0903" gives
					// three numbers.
					String[] numberArray = smsNumberToSend.split(", *");

					for (String number : numberArray) {
						// Whitespace is removed only from numbers that contain a hyphen, so "090-1
						// 23" becomes "090-123", while "090 123" keeps its space.
						if (number.contains("-")) {
							// Remove spaces from the number
							number = number.replaceAll("\\s+", "");
						}
						sendSMS(number, smsTextToSend, when);
						addMessageToSent(number, smsTextToSend);
						Log.d("phone", number);
					}
				} else {
					sendSMS(smsNumberToSend, smsTextToSend, when);
					addMessageToSent(smsNumberToSend, smsTextToSend);
				}

				// sendSMS catches its own exceptions, so this success text is posted whenever the
				// inputs pass the check above; delivery results arrive later only as toasts.
				notificationResult = getApplicationContext().getString(R.string.smsSucces) + " " + time;
				notification(intent, notificationResult, when);

			} else {
				notificationResult = getApplicationContext().getString(R.string.smsFail);

				// Writes the same "number | text | time | status" line format that sendSMS uses.
				DataLogFile log = new DataLogFile(smsNumberToSend + " | " + smsTextToSend + " | " + time + " | deliverd");
				log.appendLog();

				notification(intent, notificationResult, when);
			}

		}

	}

	/**
	 * Registers toast receivers for the sent and delivered broadcasts, then sends the text and
	 * appends a log line. Any exception is shown as a toast and is not passed to the caller.
	 */
	private void sendSMS(String phoneNo, String msg, Long when) {
		try {

			// ---sent SMS---
			String SENT = "SENT";
			String DELIVERED = "DELIVERED";

			Intent sentIntent = new Intent(SENT);
			IntentFilter sendIntentFilter = new IntentFilter(SENT);
			PendingIntent.getBroadcast(getApplicationContext(), 0, sentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			Intent deliveryIntent = new Intent(DELIVERED);
			IntentFilter deliveryIntentFilter = new IntentFilter(DELIVERED);

			PendingIntent.getBroadcast(getApplicationContext(), 0, deliveryIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			// Maps the result code of the sent broadcast to text; any code not listed gives an
			// empty toast.
			BroadcastReceiver smsSentReceive = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					// display toast
					String result = "";
					switch (getResultCode()) {
						case Activity.RESULT_OK:
							result = "Transmission successful";
							break;
						case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
							result = "Transmission failed";
							break;
						case SmsManager.RESULT_ERROR_RADIO_OFF:
							result = "Radio off";
							break;
						case SmsManager.RESULT_ERROR_NULL_PDU:
							result = "No PDU defined";
							break;
						case SmsManager.RESULT_ERROR_NO_SERVICE:
							result = "No service";
							break;
						default:
							break;
					}
					Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
				}

			};

			// ---when the SMS has been sent---
			registerReceiver(smsSentReceive, sendIntentFilter);

			// ---when the SMS has been delivered---
			registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {

					switch (getResultCode()) {

						case Activity.RESULT_OK:

							Toast.makeText(getBaseContext(), "SMS Delivered", Toast.LENGTH_SHORT).show();
							break;

						case Activity.RESULT_CANCELED:
							Toast.makeText(getBaseContext(), "SMS Not Delivered", Toast.LENGTH_SHORT).show();
							break;
						default:
							break;

					}
				}
			}, deliveryIntentFilter);

			SmsManager smsManager = SmsManager.getDefault();
			// divideMessage splits the text into parts that each fit in one SMS; a short text
			// gives a single part.
			ArrayList<String> smspart = smsManager.divideMessage(msg);

			ArrayList<PendingIntent> sentPending = new ArrayList<PendingIntent>();
			ArrayList<PendingIntent> deliveryPending = new ArrayList<PendingIntent>();

			for (int i = 0; i < smspart.size(); i++) {
				// Request code 0 with the same intent yields the same pending intent each time, so
				// every part reports through one sent action and one delivery action.
				sentPending.add(PendingIntent.getBroadcast(getApplicationContext(), 0, sentIntent, PendingIntent.FLAG_UPDATE_CURRENT));
				deliveryPending.add(PendingIntent.getBroadcast(getApplicationContext(), 0, deliveryIntent, PendingIntent.FLAG_UPDATE_CURRENT));
			}

			// A null service center address makes the default one be used.
			smsManager.sendMultipartTextMessage(phoneNo, null, smspart, sentPending, deliveryPending);

			// Write to log file
			String time;

			SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a", Locale.US);
			Date t = new Date(when);
			time = formatter.format(t);

			// The log entry is written right after the send call, before any sent or delivery
			// result arrives.
			DataLogFile log = new DataLogFile(phoneNo + " | " + msg + " | " + time + " | deliverd");
			log.appendLog();

		} catch (Exception ex) {
			// ex.getMessage() can be null for some exceptions, in which case the toString call
			// itself throws.
			Toast.makeText(getApplicationContext(), ex.getMessage().toString(), Toast.LENGTH_LONG).show();
			ex.printStackTrace();
		}
	}

	/**
	 * Inserts only the address and body columns; any other column of the row is left to the
	 * provider.
	 */
	private void addMessageToSent(String telNumber, String messageBody) {
		ContentValues sentSms = new ContentValues();
		sentSms.put(TELEPHONE_NUMBER_FIELD_NAME, telNumber);
		sentSms.put(MESSAGE_BODY_FIELD_NAME, messageBody);

		ContentResolver contentResolver = getContentResolver();
		contentResolver.insert(SENT_MSGS_CONTENT_PROVIDER, sentSms);

	}

	/**
	 * @see android.app.Service#onUnbind(android.content.Intent)
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	/**
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The default implementation calls onStart, where all the work is done.
		return super.onStartCommand(intent, flags, startId);

	}

}

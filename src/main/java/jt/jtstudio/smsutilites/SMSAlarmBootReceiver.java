/*
 * Rebuilds a scheduled SMS alarm after the device finishes booting, and also offers calls to set
 * and cancel such alarms. On each broadcast it reads one stored record (request code, number,
 * text, time) from DataXmlSMS. It checks whether a pending intent for SMSScheduledService with
 * that request code already exists. If none exists and the broadcast is boot completed, it
 * registers a wakeup alarm for the stored time and posts a notification. SetAlarm, CancelAlarm and
 * the boot path all key the service pending intent by request code alone, so the same code must be
 * used to replace, detect or cancel one alarm.
 */
package jt.jtstudio.smsutilites;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.util.Calendar;

import jt.jtstudio.data.DataXmlSMS;

/**
 *
 * Nhan nhan lenh cai dat tu thiet bi khoi dong
 *
 */


public class SMSAlarmBootReceiver extends BroadcastReceiver {

    /**
     * Shared by SetAlarm for building extras; the boot path uses its own local bundle instead.
     */
    Bundle bundle;
    private long timeInMillis;
    private String message;
    private int requestCode;
    /**
     * Stays null until the first read, and the boot work only runs while it is null, so one
     * receiver instance reads the stored record at most once.
     */
    private DataXmlSMS data = null;
    private String number;
    private final String	uri	= "http://sms-info.example/";


    /* Notification */
    private NotificationManager		notificationManager;
    private Notification			myNotification;
    private static final int		MY_NOTIFICATION_ID	= 1;

    @SuppressLint("Wakelock")
    @Override
    public void onReceive(Context context, Intent intent) {

        // Boot handling runs first; the toast below shows for every broadcast, even when reading
        // the record fails.
        CreateAlarmDeviceBoot(context, intent);
        Toast.makeText(context, "Alarm !!!!!!!!!!", Toast.LENGTH_LONG).show();

    }

    //+ Cai dat SEt dinh gio
    public void SetAlarm(Context context, Calendar cal, int requestCode, String smsNumber, String smsText) {
        // Get the AlarmManager service
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        //SMS serialize
        Intent i = new Intent(context, SMSScheduledService.class);
        bundle = new Bundle();
        bundle.putString("extraSmsNumber", smsNumber);
        bundle.putString("extraSmsText", smsText);
        // The key "notification" carries the alarm time; the service reads it back to format the
        // sent time and to stamp its notification.
        bundle.putLong("notification", cal.getTimeInMillis());
        i.putExtras(bundle);
        Log.v("setalarm", bundle.getCharSequence("extraSmsNumber") + "|" + bundle.getCharSequence("extraSmsText"));

        // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with the same
        // request code, and setting an alarm with that same pending intent replaces the earlier
        // alarm. Calling twice with code 5 leaves one alarm carrying the latest number and text.
        PendingIntent pi = PendingIntent.getService(context, requestCode, i, PendingIntent.FLAG_UPDATE_CURRENT);

        am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);

        Toast.makeText(context, "Start Alarm with " + "\nsmsNumber = " + smsNumber
                + "\nsmsText = " + smsText + "\nrequestCode = " + requestCode, Toast.LENGTH_SHORT).show();
        // The extras were already put into the intent, so clearing the shared bundle leaves the
        // scheduled intent unchanged.
        bundle.clear();
    }
    //- Cai dat SEt dinh gio


    public void CancelAlarm(Context context, int requestCode) {
        // Cancle Intend SMS Service

        Intent intent = new Intent(context, SMSScheduledService.class);
        // Intent matching ignores extras, so a bare service intent with the same request code
        // finds the pending intent made by SetAlarm or the boot path, and cancel removes its
        // alarm.
        PendingIntent sender = PendingIntent.getService(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);

        Toast.makeText(context, "Cancel SMS with requestCode: " + requestCode,
                Toast.LENGTH_LONG).show();

    }

    /**
     * Expects record[0] to be the request code, record[1] the number, record[3] the text and
     * record[4] the time in epoch milliseconds; record[2] is not read. A non-numeric code or time,
     * or a shorter array, throws into the catch below.
     */
    public void CreateAlarmDeviceBoot(Context context, Intent intent) {


        try {
            if (data == null) {
                data = new DataXmlSMS();
                String[] record = data.readSMSXml();
                if (record == null) {
                    Log.e("xmlFile", "khong doc duoc xml");
                } else {
                    requestCode = Integer.parseInt(record[0]);
                    number = record[1];
                    message = record[3];
                    timeInMillis = Long.parseLong(record[4]);

                    // FLAG_NO_CREATE returns null instead of creating the pending intent, so this
                    // only tests whether an alarm intent with this request code is still
                    // registered.
                    boolean alarmUp = (PendingIntent.getService(context, requestCode, new Intent(context, SMSScheduledService.class), PendingIntent.FLAG_NO_CREATE) != null);

                    Log.v("alarmUp", String.valueOf(alarmUp));
                    Toast.makeText(context.getApplicationContext(), "alarmUp " + alarmUp, Toast.LENGTH_LONG).show();
                    // Other broadcast actions stop here after the toasts, with nothing scheduled.
                    if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {

                        // Cai dat dinh gio thiet bi Boot
                        if (alarmUp == false) {
                            // Posted before the time check, so it appears even when the stored
                            // time has passed and no alarm is set.
                            notification(context, intent, "Service sms scheduled running");

                            AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                            Intent serviceIntent = new Intent(context, SMSScheduledService.class);

                            Bundle bundle = new Bundle();
                            bundle.putCharSequence("extraSmsNumber", number);
                            bundle.putCharSequence("extraSmsText", message );
                            bundle.putLong("notification", timeInMillis);
                            serviceIntent.putExtras(bundle);
                            Calendar c = Calendar.getInstance();
                            // Milliseconds until the stored time. A time 60000 ms ahead gives 60000 and
                            // is scheduled; a time now or in the past gives 0 or less and is dropped.
                            long millisUntilAlarm = timeInMillis - c.getTimeInMillis();

                            // Only schedule alarms that are still in the future
                            if (millisUntilAlarm > 0) {
                                // Flag 0 reuses any matching pending intent unchanged; none exists
                                // at this point, since alarmUp was false.
                                PendingIntent pi = PendingIntent.getService(context, requestCode, serviceIntent, 0);
                                am.set(AlarmManager.RTC_WAKEUP, timeInMillis, pi);
                            }

                        } else {
                            notification(context, intent, "Service sms scheduled not running");

                        }
                    }
                }

            }
        } catch (Exception xe) {
            // Catches any failure in reading, parsing or scheduling and reports it in a toast, so
            // the receiver returns normally.
            Toast.makeText(context.getApplicationContext(), "Not read" + xe, Toast.LENGTH_LONG).show();

        }


    }

    /**
     * Does nothing when intent is null. It always uses the fixed ID 1, so each new notification
     * replaces the previous one.
     */
    private void notification(Context context, Intent intent, String info) {


        if (intent != null) {

            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            myNotification = new Notification(R.drawable.ic_launcher, "Notification!", System.currentTimeMillis());

            String notificationTitle = "SMS Service";
            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));

            // Tapping the notification opens the uri through an ACTION_VIEW activity; NEW_TASK is
            // added because the start comes from outside an activity.
            PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0);

            myNotification.defaults |= Notification.DEFAULT_SOUND;
            // FLAG_AUTO_CANCEL removes the notification once it is tapped.
            myNotification.flags |= Notification.FLAG_AUTO_CANCEL;

            myNotification.setLatestEventInfo(context, notificationTitle,
                    info, pendingIntent);

            notificationManager.notify(MY_NOTIFICATION_ID, myNotification);
        }

    }


}

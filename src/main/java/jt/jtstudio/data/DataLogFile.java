/*
 * Appends one line, plus a newline, to smsLog.txt in the .SMSScheduled folder on external storage;
 * a failed write is only logged and never reaches the caller.
 */
package jt.jtstudio.data;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Send log: one line a send, appended to smsLog.txt beside smsAlarm.xml.
 */
public class DataLogFile {

	private String line;
	private String folderPath = Environment.getExternalStorageDirectory().toString()
			+ "//.SMSScheduled";

	public DataLogFile(String line) {
		this.line = line;
	}

	public void appendLog() {
		File folder = new File(folderPath);
		folder.mkdirs();
		try {
			// Append mode keeps earlier lines, and the mkdirs call above lets the first write
			// create the folder.
			FileWriter writer = new FileWriter(new File(folder, "smsLog.txt"), true);
			writer.write(line + "\n");
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("IOException", "can't append to the send log");
		}
	}
}

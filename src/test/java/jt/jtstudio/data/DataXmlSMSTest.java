/*
 * Checks DataXmlSMS against the smsAlarm.xml file it keeps on mounted external storage: write then
 * append leave two records in order, readSMSXml returns the first, update replaces the record with
 * a matching id, and delete removes the file so a later read gives null. storedNodes parses the
 * file directly, so the test also pins the XML layout.
 */
package jt.jtstudio.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Environment;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

// Job 7: the record store's calls on smsAlarm.xml.
@RunWith(RobolectricTestRunner.class)
public class DataXmlSMSTest {

	/**
	 * Child element names of each node, in the order of the array that readSMSXml returns.
	 */
	private static final String[] FIELDS = { "idRequest", "phonenumber", "namecontact", "message", "timeInMillis" };

	private Application context;
	private File file;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		file = new File(Environment.getExternalStorageDirectory(), ".SMSScheduled/smsAlarm.xml");
	}

	private String[][] storedNodes() throws Exception {
		NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
				.getElementsByTagName("node");
		String[][] stored = new String[nodes.getLength()][FIELDS.length];
		for (int i = 0; i < nodes.getLength(); i++) {
			Element node = (Element) nodes.item(i);
			// Each node's id attribute must repeat its idRequest text.
			assertEquals(node.getAttribute("id"), node.getElementsByTagName("idRequest").item(0).getTextContent());
			for (int f = 0; f < FIELDS.length; f++) {
				stored[i][f] = node.getElementsByTagName(FIELDS[f]).item(0).getTextContent();
			}
		}
		return stored;
	}

	@Test
	public void writeAppendUpdateReadAndDelete() throws Exception {
		String[] first = { "1", "0901", "An", "Hello", "1000" };
		String[] second = { "2", "0902", "Binh", "Bye", "2000" };
		new DataXmlSMS(context, "1", "0901", "An", "Hello", "1000", false).writeSMSXml();
		new DataXmlSMS(context, "2", "0902", "Binh", "Bye", "2000", false).AppendSMSXml();

		assertArrayEquals(new String[][] { first, second }, storedNodes());
		// readSMSXml gives only the first node's fields, even with two stored.
		assertArrayEquals(first, new DataXmlSMS().readSMSXml());

		// Updating with id 1 rewrites every field of the first node and leaves the second
		// untouched.
		new DataXmlSMS(context, "1", "0903", "Minh", "Later", "3000", false).UpdateSMSXml();
		assertArrayEquals(new String[][] { { "1", "0903", "Minh", "Later", "3000" }, second }, storedNodes());

		new DataXmlSMS().DeleteSMSXml();
		assertFalse(file.exists());
		assertNull(new DataXmlSMS().readSMSXml());
	}
}

/*
 * Persists scheduled SMS requests as an XML file, smsAlarm.xml, in a hidden folder on external
 * storage. The full constructor carries one request's fields for writing: writeSMSXml replaces the
 * file with a document holding only that request, AppendSMSXml adds it as another node, and
 * UpdateSMSXml rewrites the node whose id matches. The no-argument constructor sets up only the
 * file, for readSMSXml, which returns the first node's fields, and for DeleteSMSXml. Every method
 * parses or writes the whole file, so nothing is kept between calls.
 */
package jt.jtstudio.data;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class DataXmlSMS {

	private String phonenumber = "";
	private String namecontact = "";
	private String message = "";
	private String timeInMillis = "";

	private boolean loop;
	private File newxmlfile;
	/**
	 * java.io.File normalizes the doubled slash, so this names a .SMSScheduled folder directly
	 * under the storage root; the leading dot hides it from usual directory listings.
	 */
	private String folderPath = Environment.getExternalStorageDirectory().toString()
			+ "//.SMSScheduled";

	private Context mContext;
	private String idRequest;
	
	public DataXmlSMS(Context mContext, String idRequest, String phonenumber,
			String namecontact, String message, String timeInMillis,
			boolean loop) {

		// Both branches name the same smsAlarm.xml inside the folder; this constructor, unlike the
		// no-argument one, does not check whether storage is mounted.
		File folder = new File(folderPath);
		if (!folder.exists()) {
			folder.mkdirs();
			newxmlfile = new File(folder,
					"smsAlarm.xml");
		} else {
			newxmlfile = new File(folderPath + "//" + "smsAlarm.xml");
		}
		this.mContext = mContext;
		this.idRequest = idRequest;
		this.phonenumber = phonenumber;
		this.namecontact = namecontact;
		this.message = message;
		this.timeInMillis = timeInMillis;
		this.loop = loop;
	}

	public DataXmlSMS() {
		// When storage is not mounted newxmlfile stays null, and readSMSXml then returns null.
		boolean isSDPresent = android.os.Environment.getExternalStorageState()
				.equals(android.os.Environment.MEDIA_MOUNTED);

		if (isSDPresent) {
			File folder = new File(folderPath);
			if (!folder.exists()) {
				folder.mkdirs();
				newxmlfile = new File(folder,
						"smsAlarm.xml");
			} else {
				newxmlfile = new File(folderPath + "//" + "smsAlarm.xml");
			}
		} else {
			newxmlfile = null;
		}
	}

	/**
	 * Overwrites the file with a fresh document holding just this request, so any earlier nodes
	 * are lost; adding to an existing file goes through AppendSMSXml.
	 */
	public void writeSMSXml() {
		FileOutputStream fileos = null;
		try {
			// createNewFile does nothing when the file exists; the FileOutputStream below
			// truncates it either way.
			newxmlfile.createNewFile();
			fileos = new FileOutputStream(newxmlfile);
			XmlSerializer xmlSerializer = Xml.newSerializer();
			// The document is built in memory first and then written to the file in one call.
			StringWriter writer = new StringWriter();
			xmlSerializer.setOutput(writer);
			xmlSerializer.startDocument("UTF-8", true);
			xmlSerializer.startTag(null, "smsAlarm");
			xmlSerializer.startTag(null, "node");
			// The id attribute repeats the idRequest child; UpdateSMSXml matches nodes on this
			// attribute.
			xmlSerializer.attribute(null, "id",
					idRequest);
			xmlSerializer.startTag(null, "idRequest");
			xmlSerializer.text(idRequest);
			xmlSerializer.endTag(null, "idRequest");
			
			xmlSerializer.startTag(null, "phonenumber");
			xmlSerializer.text(phonenumber);
			xmlSerializer.endTag(null, "phonenumber");

			xmlSerializer.startTag(null, "namecontact");
			xmlSerializer.text(namecontact);
			xmlSerializer.endTag(null, "namecontact");

			xmlSerializer.startTag(null, "message");
			xmlSerializer.text(message);
			xmlSerializer.endTag(null, "message");

			xmlSerializer.startTag(null, "timeInMillis");
			xmlSerializer.text(timeInMillis);
			xmlSerializer.endTag(null, "timeInMillis");

			xmlSerializer.endTag(null, "node");
			xmlSerializer.endTag(null, "smsAlarm");
			xmlSerializer.endDocument();
			xmlSerializer.flush();
			String dataWrite = writer.toString();
			// getBytes uses the platform default charset, which on Android is UTF-8, matching the
			// declared encoding.
			fileos.write(dataWrite.getBytes());
			fileos.close();
			Log.e("FileCreate", "file has been created on SD card");

		} catch (FileNotFoundException e) {
			// Failures are only logged, and the method returns normally, so callers cannot tell
			// whether the file was written.
			e.printStackTrace();
			Log.e("FileNotFoundException", "can't create FileOutputStream");
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("IOException", "exception in createNewFile() method");
		}

	}

	// Returns idRequest, phonenumber, namecontact, message and timeInMillis of the first node, or null
	public String[] readSMSXml() {
		NodeList nodeList = null;
		String[] smsAlarm = null;
		try {
			smsAlarm = new String[5];
			if (newxmlfile != null && newxmlfile.exists()) {
				
				DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
						.newInstance();
				documentBuilderFactory.setExpandEntityReferences(false);
				DocumentBuilder documentBuilder = documentBuilderFactory
						.newDocumentBuilder();
				Document document = documentBuilder.parse(newxmlfile);
				// normalize merges adjacent text nodes in the parsed tree.
				document.getDocumentElement().normalize();

				nodeList = document.getElementsByTagName("node");
				// Only the first node is read, even after AppendSMSXml has added more; with no
				// node element item(0) is null, the next line throws, and the catch turns that
				// into a null result.
				Node node_first = nodeList.item(0);
				if (node_first.getNodeType() == Node.ELEMENT_NODE) {

					Element node = (Element) node_first;
					String st = "";
					Node shortnode;
					NodeList shortnodeList;
					
					// A node missing any of the five children makes item(0) null and
					// getTextContent throw, so the whole result becomes null rather than partly
					// filled.
					shortnodeList = node.getElementsByTagName("idRequest");
					shortnode = shortnodeList.item(0);
					st = shortnode.getTextContent();
					smsAlarm[0] = st;
					
					st = "";
					shortnodeList = node.getElementsByTagName("phonenumber");
					shortnode = shortnodeList.item(0);
					st = shortnode.getTextContent();
					smsAlarm[1] = st;

					st = "";
					shortnodeList = node.getElementsByTagName("namecontact");
					shortnode = shortnodeList.item(0);
					st = shortnode.getTextContent();
					smsAlarm[2] = st;

					st = "";
					shortnodeList = node.getElementsByTagName("message");
					shortnode = shortnodeList.item(0);
					st = shortnode.getTextContent();
					smsAlarm[3] = st;

					st = "";
					shortnodeList = node.getElementsByTagName("timeInMillis");
					shortnode = shortnodeList.item(0);
					st = shortnode.getTextContent();
					smsAlarm[4] = st;
				}
			} else {
				// A missing file and an unmounted storage both give null, the same as a parse
				// failure.
				smsAlarm = null;

			}
		} catch (Exception e1) {
			e1.printStackTrace();
			smsAlarm = null;
		}
		return smsAlarm;
	}

	/**
	 * Parses the existing file, adds this request as a new last child of the root and writes the
	 * whole document back; a missing file ends in a caught IOException and nothing is written.
	 */
	public void AppendSMSXml() {
		try {
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
					.newInstance();
			documentBuilderFactory.setExpandEntityReferences(false);
			DocumentBuilder documentBuilder = documentBuilderFactory
					.newDocumentBuilder();
			Document document = documentBuilder.parse(newxmlfile);
			Element root = document.getDocumentElement();
			
			Element node = document.createElement("node");
			// No check is made for an existing node with the same id; if duplicates exist,
			// UpdateSMSXml rewrites every one of them.
			node.setAttribute("id",idRequest);
	
			Element idrequest = document.createElement("idRequest");
			idrequest.appendChild(document.createTextNode(idRequest));
			node.appendChild(idrequest);
			
			Element phonenumber = document.createElement("phonenumber");
			phonenumber.appendChild(document.createTextNode(this.phonenumber));
			node.appendChild(phonenumber);

			Element namecontact = document.createElement("namecontact");
			namecontact.appendChild(document.createTextNode(this.namecontact));
			node.appendChild(namecontact);
			
			Element message = document.createElement("message");
			message.appendChild(document.createTextNode(this.message));
			node.appendChild(message);

			Element timeInMillis = document.createElement("timeInMillis");
			timeInMillis.appendChild(document.createTextNode(this.timeInMillis));
			node.appendChild(timeInMillis);
			
			root.appendChild(node);
			DOMSource source = new DOMSource(document);
			// The default transformer copies the changed DOM back over the same file it was read
			// from.
			Transformer transformer = TransformerFactory.newInstance()
					.newTransformer();
			StreamResult result = new StreamResult(newxmlfile);
			transformer.transform(source, result);
			System.out.println("The XML File was ");
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}
	
	// The node whose id is idRequest takes this instance's fields; other nodes stay
	public void UpdateSMSXml(){
		try {
			Document document = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().parse(newxmlfile);
			NodeList nodeList = document.getElementsByTagName("node");
			for (int i = 0; i < nodeList.getLength(); i++) {
				Element node = (Element) nodeList.item(i);
				// Every node whose id attribute matches is updated; its idRequest child is left as
				// is because it already equals the id. A matching node missing one of the four
				// children throws inside the try, and the file is then not rewritten.
				if (idRequest.equals(node.getAttribute("id"))) {
					node.getElementsByTagName("phonenumber").item(0).setTextContent(phonenumber);
					node.getElementsByTagName("namecontact").item(0).setTextContent(namecontact);
					node.getElementsByTagName("message").item(0).setTextContent(message);
					node.getElementsByTagName("timeInMillis").item(0).setTextContent(timeInMillis);
				}
			}
			// Runs even when no id matched, writing the file back with its content unchanged.
			TransformerFactory.newInstance().newTransformer()
					.transform(new DOMSource(document), new StreamResult(newxmlfile));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void DeleteSMSXml() {
		// Removes the whole file with all its nodes; the boolean result is ignored, and a later
		// readSMSXml returns null.
		newxmlfile.delete();
	}
}

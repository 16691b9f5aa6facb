/*
 * Builds and reads small chat-message XML documents with the JDK DOM and transformer APIs.
 * createXmlString wraps the sender/recipient, time and content text in a message element and
 * serializes it. parseXmlString parses a string and prints the text of its first content element.
 * The two static methods share no state.
 */
package org.zalmelor.enterprise.chat;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class XMLStringParse {

	/**
	 * Values go in as text nodes, so the serializer escapes markup characters, and the output
	 * carries an XML declaration naming iso-8859-1. For example, content "x<y" comes out as x&lt;y
	 * inside the content element.
	 */
	public static String createXmlString(String fromto, String sendtime, String content) {
		Document doc = null;
		StringWriter out = null;

		try {
			DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			doc = db.newDocument();

			Element message = doc.createElement("message");
			Element fromtoElement = doc.createElement("fromto");
			Element sendtimeElement = doc.createElement("sendtime");
			Element contentElement = doc.createElement("content");

			fromtoElement.appendChild(doc.createTextNode(fromto));
			sendtimeElement.appendChild(doc.createTextNode(sendtime));
			contentElement.appendChild(doc.createTextNode(content));

			message.appendChild(fromtoElement);
			message.appendChild(sendtimeElement);
			message.appendChild(contentElement);

			doc.appendChild(message);

			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "iso-8859-1");
			out = new StringWriter();
			transformer.transform(new DOMSource(doc), new StreamResult(out));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return out.toString();
	}

	public static void parseXmlString(String xml) {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// refuse DOCTYPE declarations so external entities cannot be resolved
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(new InputSource(new StringReader(xml)));
			// Takes the first content element anywhere in the tree; without one, item(0) is null
			// and the exception is printed like a parse error.
			String content = doc.getElementsByTagName("content").item(0).getTextContent();
			System.out.println(content);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Assembles example strings for the message, login, logout and online-list shapes; the last
	 * one follows the fromto/sendtime/content layout that createXmlString produces.
	 */
	public static void main(String[] args) {
		String message = "<message><from>usera</from><to>userb</to>" + "<sendtime>2010-1-9</sendtime><content>kkkkkkkk</content></message>";

		String userlogin = "<userlogin><username>示例公司-张三</username></userlogin>";
		String userlogout = "<userlogout><userip>192.168.1.40:6060</userip></userlogout>";

		String onlineuserlist = "<onlineuserlist><user><ip>192.168.1.40:50</ip><name>示例学校-小王</name></user>" + "<user><ip>192.168.1.40:50</ip><name>示例学校-小王</name></user></onlineuserlist>";

		String str = "<userlogin><username>ddd</username><ip>192.168.1.40:8888</ip></userlogin>";

		StringBuffer sb = new StringBuffer("<message>").append("<fromto>").append("192.168.255.255:9999").append("</fromto>");
		sb.append("<sendtime>").append("2010-1-9 11:08").append("</sendtime>");
		sb.append("<content>").append("").append("</content>").append("</message>");
	}

}

/*
 * Reads quns into a QunInfo. Each qun element starts a fresh QunItem, which child elements fill
 * and which is added when the qun closes. Item elements become ids to delete, and parsing stops at
 * the end of quns.
 */
package org.zalmelor.sparkimpl.plugin.qun;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 解析服务器返回的群信息
 */
public class QunProvider implements IQProvider {

	public IQ parseIQ(XmlPullParser parser) throws Exception {
		QunInfo info = new QunInfo();
		QunInfo.QunItem item = null;
		// Tracks the last section opened, administrators or members. It starts false, so user
		// elements seen before either section count as members.
		boolean admins = false;
		boolean done = false;
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if (name.equals("qun")) {
					item = new QunInfo.QunItem();
				} else if (name.equals("qunId")) {
					item.setQunId(parser.nextText());
				} else if (name.equals("qunName")) {
					item.setQunName(parser.nextText());
				} else if (name.equals("description")) {
					item.setDescription(parser.nextText());
				} else if (name.equals("number")) {
					item.setNumber(parser.nextText());
				} else if (name.equals("admin")) {
					item.setAdmin(parser.nextText());
				} else if (name.equals("operater")) {
					item.setOperater(parser.nextText());
				} else if (name.equals("administrators")) {
					admins = true;
				} else if (name.equals("members")) {
					admins = false;
				} else if (name.equals("user")) {
					// The jid attribute is the key and the element text is the value; a repeated
					// jid overwrites the earlier value.
					String jid = parser.getAttributeValue("", "jid");
					if (admins) {
						item.getAdministrators().put(jid, parser.nextText());
					} else {
						item.getMembers().put(jid, parser.nextText());
					}
				} else if (name.equals("item")) {
					info.addToDel(parser.nextText());
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("qun")) {
					info.setQunItems(item);
				} else if (parser.getName().equals("quns")) {
					done = true;
				}
			}
		}
		return info;
	}
}

/* Stand-in for the Spark client (host program): only what the project calls. */
package org.jivesoftware.sparkimpl.plugin.manager;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/** The features a server announces in a disco#info event. */
public class Features implements PacketExtension {
	private final List<String> features = new ArrayList<String>();

	public String getElementName() {
		return "event";
	}

	public String getNamespace() {
		return "http://jabber.org/protocol/disco#info";
	}

	public String toXML() {
		StringBuilder sb = new StringBuilder("<event xmlns=\"" + getNamespace() + "\">");
		for (String feature : features) {
			sb.append("<feature var=\"").append(feature).append("\"/>");
		}
		return sb.append("</event>").toString();
	}

	public static class Provider implements PacketExtensionProvider {
		public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
			Features features = new Features();
			while (true) {
				int eventType = parser.next();
				if (eventType == XmlPullParser.START_TAG && "feature".equals(parser.getName())) {
					features.features.add(parser.getAttributeValue("", "var"));
				} else if (eventType == XmlPullParser.END_TAG && "event".equals(parser.getName())) {
					return features;
				}
			}
		}
	}
}

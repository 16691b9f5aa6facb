/* Stand-in for the Spark client (host program): only what the project calls. */
package org.jivesoftware.sparkimpl.plugin.manager;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/** A disco#info event the server sends; the features in it are skipped. */
public class Features implements PacketExtension {
	public String getElementName() {
		return "event";
	}

	public String getNamespace() {
		return "http://jabber.org/protocol/disco#info";
	}

	public String toXML() {
		return "<event xmlns=\"" + getNamespace() + "\"/>";
	}

	public static class Provider implements PacketExtensionProvider {
		public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
			while (true) {
				int eventType = parser.next();
				if (eventType == XmlPullParser.END_TAG && "event".equals(parser.getName())) {
					return new Features();
				}
			}
		}
	}
}

/*
 * Turns an incoming chat IQ back into a ChatInfo by pulling parser events until the closing bodys
 * tag, copying the text of any toStr, fromStr and message elements into the object created at the
 * opening bodys tag.
 */
package org.zalmelor.sparkimpl.plugin.groxyChat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * IQProvider的解析实现类.
 *
 */
public class ProxyChatProvider implements IQProvider {

	public IQ parseIQ(XmlPullParser parser) throws Exception {
		ChatInfo ci = null;
		boolean done = false;

		while (!done) {
			int eventType = parser.next();

			if (eventType == XmlPullParser.START_TAG && parser.getName().equals("bodys")) {
				ci = new ChatInfo();
			}

			if (eventType == XmlPullParser.START_TAG && parser.getName().equals("toStr")) {
				// nextText leaves the parser on this element's end tag, so the next pass carries
				// on after the element.
				ci.setToStr(parser.nextText());
			}
			
			if (eventType == XmlPullParser.START_TAG && parser.getName().equals("fromStr")) {
				ci.setFromStr(parser.nextText());
			}
			
			if (eventType == XmlPullParser.START_TAG && parser.getName().equals("message")) {
				ci.setMessage(parser.nextText());
			}
			
			if (eventType == XmlPullParser.END_TAG && parser.getName().equals("bodys")) {
				done = true;
			}
		}
		return ci;
	}

}

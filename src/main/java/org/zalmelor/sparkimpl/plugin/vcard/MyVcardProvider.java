/*
 * Reads the text of a finish element into a MyVcardInfo and stops at the end of flag. Other
 * elements are skipped, and without a finish element the value is never set.
 */
package org.zalmelor.sparkimpl.plugin.vcard;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 解析 &lt;flag xmlns="org:zalmelor:flag"&gt;&lt;finish&gt;yes|no&lt;/finish&gt;&lt;/flag&gt;
 */
public class MyVcardProvider implements IQProvider {

	public IQ parseIQ(XmlPullParser parser) throws Exception {
		MyVcardInfo info = new MyVcardInfo();
		boolean done = false;
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG && parser.getName().equals("finish")) {
				info.setFinish(parser.nextText());
			} else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("flag")) {
				done = true;
			}
		}
		return info;
	}
}

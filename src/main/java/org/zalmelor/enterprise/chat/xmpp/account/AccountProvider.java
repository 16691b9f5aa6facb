/*
 * Parses an account IQ element into an AccountIQ by reading the text of nested username and pwd
 * tags until the closing account tag.
 */
package org.zalmelor.enterprise.chat.xmpp.account;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class AccountProvider implements IQProvider {
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		AccountIQ account = new AccountIQ();
		boolean done = false;
		while (!done) {
			int eventType = parser.next();

			if (eventType == XmlPullParser.START_TAG) {

				if (parser.getName().equals("username")) {
					account.setUserName(parser.nextText());
				}
				if (parser.getName().equals("pwd")) {
					account.setPwd(parser.nextText());
				}

			}
			// Only the end of account stops the loop; nextText already consumes the end tags of
			// username and pwd, and other end tags are ignored.
			if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("account")) {
					done = true;
				}
			}
		}

		return account;
	}
}

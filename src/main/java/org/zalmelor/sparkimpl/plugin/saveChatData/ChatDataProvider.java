/*
 * Parses a chatdatas IQ reply into a ChatData by reading pull-parser events until the closing
 * chatdatas tag. Each message start tag begins a new HistoryMessage. The to, from, body and date
 * elements that follow fill it in, and it is appended to the result at the message end tag.
 */
package org.zalmelor.sparkimpl.plugin.saveChatData;

import java.text.SimpleDateFormat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.sparkimpl.plugin.transcripts.HistoryMessage;
import org.xmlpull.v1.XmlPullParser;

public class ChatDataProvider implements IQProvider{

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		// Dates must be year-month-day followed by 24-hour time; any other text makes parse throw,
		// and that exception ends parseIQ.
		SimpleDateFormat messageDateFormatter= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ChatData info = new ChatData();
		HistoryMessage message = null;
		boolean done = false;
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG && parser.getName().equals("message")) {
				message = new HistoryMessage();
			}
			if(eventType == XmlPullParser.START_TAG && parser.getName().equals("to")){
				message.setTo(parser.nextText());
			}
			if(eventType == XmlPullParser.START_TAG && parser.getName().equals("from")){
				message.setFrom(parser.nextText());
			}
			if(eventType == XmlPullParser.START_TAG && parser.getName().equals("body")){
				try {
					// If reading the body fails, the message gets an empty body and the rest of
					// the reply is still parsed.
					message.setBody(parser.nextText());
				}catch(Exception ex) {
					message.setBody("");
				}
			}
			if(eventType == XmlPullParser.START_TAG && parser.getName().equals("date")){
				message.setDate(messageDateFormatter.parse(parser.nextText()));
			}
			if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("chatdatas")) {
					done = true;
				}
				if (parser.getName().equals("message")){
					info.addMessage(message);
				}
			}
		}
		return info;
	}
}

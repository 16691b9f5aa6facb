/*
 * Parses a notice-history IQ into a NoticeData holding one HistoryNotice per message element.
 * Reading continues until the closing noticedatas tag. The to, from, body and date fields fill the
 * most recently opened message, which is added to the result at its closing tag.
 */
package org.zalmelor.sparkimpl.shownotice;

import java.text.SimpleDateFormat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class NoticeDataProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		// A new formatter is made per call because SimpleDateFormat keeps mutable state; date text
		// must match this pattern or parse throws.
		SimpleDateFormat messageDateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		 NoticeData info = new NoticeData();
		 HistoryNotice message = null;
		 boolean done = false;
		  while (!done)
		  {
			    int eventType = parser.next();
			    if ((eventType == XmlPullParser.START_TAG) && (parser.getName().equals("message"))) {
			      message = new HistoryNotice();
			    }
			    if ((eventType == XmlPullParser.START_TAG) && (parser.getName().equals("to"))) {
			      message.setTo(parser.nextText());
			    }
			    if ((eventType == XmlPullParser.START_TAG) && (parser.getName().equals("from"))) {
			        message.setFrom(parser.nextText());
			    }
			    if ((eventType == XmlPullParser.START_TAG) && (parser.getName().equals("body"))) {
			      try {
			        message.setBody(parser.nextText());
			      } catch (Exception ex) {
			        message.setBody("");
			      }
			    }
			    if ((eventType == XmlPullParser.START_TAG) && (parser.getName().equals("date"))) {
			      message.setDate(messageDateFormatter.parse(parser.nextText()));
			    }
			    if (eventType == XmlPullParser.END_TAG) {
			      if (parser.getName().equals("noticedatas")) {
			        done = true;
			      }
			      if (parser.getName().equals("message")) {
			        info.addMessage(message);
			      }
			    }
			  }
			  return info;
	}

}

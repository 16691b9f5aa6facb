package org.zalmelor.sparkimpl.shownotice;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.text.SimpleDateFormat;

import org.jivesoftware.smack.util.PacketParserUtils;
import org.junit.Test;
import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

public class ShowNoticePluginTest {

	@Test
	public void noticedatasIqGivesTheHistoryNotices() throws Exception {
		// initialize runs first so that parseIQ gives a NoticeData for this namespace; otherwise
		// the cast fails.
		new ShowNoticePlugin().initialize();
		XmlPullParser parser = new MXParser();
		// Namespace processing is on, so the xmlns of noticedatas is seen.
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(new StringReader("<iq type='result' id='n1'><noticedatas xmlns='org:zalmelor:noticedata'><bodys>"
				+ "<message><to>lisi@chat.example</to><from>wangfang@chat.example</from><date>2024-05-06 07:08:09</date><body>明天开会</body></message>"
				+ "<message><to>zhaolei@chat.example</to><date>2024-05-07 08:00:00</date><body>放假通知</body></message>"
				+ "</bodys></noticedatas></iq>"));
		// next moves onto the iq start tag, where parseIQ expects the parser to be.
		parser.next();
		NoticeData data = (NoticeData) PacketParserUtils.parseIQ(parser, null);
		assertEquals(2, data.getMessages().size());
		HistoryNotice first = data.getMessages().get(0);
		assertEquals("lisi@chat.example", first.getTo());
		assertEquals("wangfang@chat.example", first.getFrom());
		assertEquals("明天开会", first.getBody());
		// Compared against the same pattern parsed in the default time zone.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-05-06 07:08:09"), first.getDate());
		// The second message has no from element and is still listed.
		assertEquals("zhaolei@chat.example", data.getMessages().get(1).getTo());
	}
}

package org.zalmelor.sparkimpl.plugin.saveChatData;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.text.SimpleDateFormat;

import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.sparkimpl.plugin.transcripts.HistoryMessage;
import org.junit.Test;
import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

public class ChatDataPluginTest {

	@Test
	public void chatdatasIqGivesTheHistoryMessages() throws Exception {
		// Must run before parsing so that parseIQ yields a ChatData for the chatdatas element.
		new ChatDataPlugin().initialize();
		XmlPullParser parser = new MXParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(new StringReader("<iq type='result' id='d1'><chatdatas xmlns='org:zalmelor:chatdata'>"
				+ "<message><to>zhaolei@chat.example</to><from>wangfang@chat.example</from>"
				+ "<body>周五交报告</body><date>2024-05-06 07:08:09</date></message>"
				+ "<message><to>wangfang@chat.example</to><from>zhaolei@chat.example</from>"
				+ "<body>收到</body><date>2024-05-06 07:09:00</date></message></chatdatas></iq>"));
		// Moves from the document start to the iq start tag, where parseIQ begins.
		parser.next();
		ChatData data = (ChatData) PacketParserUtils.parseIQ(parser, null);
		assertEquals(2, data.getMessages().size());
		HistoryMessage first = data.getMessages().get(0);
		assertEquals("zhaolei@chat.example", first.getTo());
		assertEquals("wangfang@chat.example", first.getFrom());
		assertEquals("周五交报告", first.getBody());
		// The expected date uses the same pattern in the default time zone and must match to the
		// second.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-05-06 07:08:09"), first.getDate());
		assertEquals("收到", data.getMessages().get(1).getBody());
	}

	@Test
	public void chatTextWithAmpersandAndBracketsStaysText() throws Exception {
		ChatData data = new ChatData();
		data.setText("研发部 & 市场部 <周报>");
		XmlPullParser parser = new MXParser();
		// Namespaces are not processed here. The first nextTag reaches the root, the second its
		// first child, bodys.
		parser.setInput(new StringReader(data.getChildElementXML()));
		parser.nextTag();
		parser.nextTag();
		assertEquals("bodys", parser.getName());
		// nextText unescapes, so the text comes back unchanged only if & and < were escaped in the
		// XML.
		assertEquals("研发部 & 市场部 <周报>", parser.nextText());
	}
}

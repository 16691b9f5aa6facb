package org.zalmelor.sparkimpl.plugin.groxyChat;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import org.jivesoftware.smack.util.PacketParserUtils;
import org.junit.Test;
import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

public class ProxyChatPluginTest {

	@Test
	public void chatMessageIqIsParsedAndTheStreamGoesOn() throws Exception {
		// Must run before parsing so that parseIQ yields a ChatInfo for the chat:message element.
		new ProxyChatPlugin().initialize();
		XmlPullParser parser = new MXParser();
		// Namespace processing makes the xmlns of chat visible to the parser.
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(new StringReader("<stream><iq type='result' id='c1'>"
				+ "<chat xmlns='chat:message'><bodys><toStr>zhaolei@chat.example</toStr>"
				+ "<fromStr>wangfang@chat.example</fromStr><message>你好</message></bodys></chat></iq>"
				+ "<iq type='result' id='c2'/></stream>"));
		// The first tag is stream, the second iq. parseIQ starts on the iq start tag.
		parser.nextTag();
		parser.nextTag();
		ChatInfo chat = (ChatInfo) PacketParserUtils.parseIQ(parser, null);
		assertEquals("zhaolei@chat.example", chat.getToStr());
		assertEquals("wangfang@chat.example", chat.getFromStr());
		assertEquals("你好", chat.getMessage());
		// 下一个 stanza 没有被吃掉
		assertEquals(XmlPullParser.START_TAG, parser.nextTag());
		assertEquals("c2", parser.getAttributeValue("", "id"));
	}
}

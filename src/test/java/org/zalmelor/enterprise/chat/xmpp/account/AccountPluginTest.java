package org.zalmelor.enterprise.chat.xmpp.account;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import org.jivesoftware.smack.util.PacketParserUtils;
import org.junit.Test;
import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

public class AccountPluginTest {

	@Test
	public void accountIqIsParsedByTheRegisteredProvider() throws Exception {
		// Must run first, so parseIQ finds a provider for account in this namespace.
		new AccountPlugin().initialize();
		XmlPullParser parser = new MXParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(new StringReader("<iq type='result' id='a1'>"
				+ "<account xmlns='org:zalmelor:enterprise:enterprise'>"
				+ "<username>wangfang</username><pwd>PASSWORD</pwd></account></iq>"));
		// Moves the parser onto the iq start tag, which parseIQ expects.
		parser.next();
		AccountIQ account = (AccountIQ) PacketParserUtils.parseIQ(parser, null);
		assertEquals("wangfang", account.getUserName());
		assertEquals("PASSWORD", account.getPwd());
		assertEquals("a1", account.getPacketID());
	}

	@Test
	public void accountIqWithAmpersandInNameAndPasswordReadsBack() throws Exception {
		new AccountPlugin().initialize();
		AccountIQ sent = new AccountIQ();
		// "&" and "<" must be escaped by toXML and restored by parsing to read back unchanged.
		sent.setUserName("R&D<王芳>");
		sent.setPwd("PASS&WORD");
		XmlPullParser parser = new MXParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(new StringReader(sent.toXML()));
		parser.next();
		AccountIQ account = (AccountIQ) PacketParserUtils.parseIQ(parser, null);
		assertEquals("R&D<王芳>", account.getUserName());
		assertEquals("PASS&WORD", account.getPwd());
	}
}

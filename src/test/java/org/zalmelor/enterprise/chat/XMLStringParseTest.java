package org.zalmelor.enterprise.chat;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class XMLStringParseTest {

	@Test
	public void printsTheChineseContentOfAMessage() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// Captured as UTF-8 so the Chinese text compares exactly. Restored in finally.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			XMLStringParse.parseXmlString("<message><from>usera</from><to>userb</to>"
					+ "<sendtime>2010-1-9</sendtime><content>你好，我是王芳</content></message>");
		} finally {
			System.setOut(stdout);
		}
		assertEquals("你好，我是王芳", out.toString("UTF-8").trim());
	}
}

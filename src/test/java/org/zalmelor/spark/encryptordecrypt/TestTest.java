package org.zalmelor.spark.encryptordecrypt;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.zalmelor.stubs.servers.PortalServer;

public class TestTest {

	@org.junit.Test
	public void mainPrintsTheSessionIdOfThePortalLogin() throws Exception {
		PortalServer portal = PortalServer.start(8090);
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Captures System.out as UTF-8 with autoflush. The text is decoded with the same charset
		// below.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			// its last step (cmd.exe) fails here with its own message
			Test.main(new String[0]);
		} finally {
			// Restores the real System.out before closing the portal, even when main throws.
			System.setOut(out);
			portal.close();
		}
		String text = printed.toString("UTF-8");
		// (?sm) lets ^ and $ match at each line of the captured output. On failure, the whole
		// output is shown as the message.
		assertTrue(text, text.matches("(?sm).*^code   JSESSIONID=\\S+$.*"));
	}
}

package org.jivesoftware.spark.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.apache.commons.codec.binary.Base64;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.spark.SparkManager;
import org.junit.Test;
import org.zalmelor.spark.encryptordecrypt.Azdg;

public class BackPanelTest {

	/** Runs the click as wangfang logged in, and gives the unp of the BROWSER line it prints for that page, decrypted. */
	public static String unpOfThePage(Runnable click, String page) throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "chat.example");
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection con = new XMPPConnection(config);
		con.connect();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try {
			con.login("wangfang", "PASSWORD", "sso-test");
			SparkManager.getSessionManager().initializeSession(con, "wangfang", "PASSWORD");
			// stdout is captured only around the click and is restored in finally, even if login
			// fails.
			System.setOut(new PrintStream(printed, true, "UTF-8"));
			SwingUtilities.invokeAndWait(click);
		} finally {
			System.setOut(out);
			con.disconnect();
		}
		// The unp value runs up to the first whitespace after the page URL.
		Matcher m = Pattern.compile("BROWSER http://127.0.0.1:8090/" + page + "\\?unp=(\\S+)").matcher(printed.toString("UTF-8"));
		// On failure the message shows everything printed.
		assertTrue(printed.toString("UTF-8"), m.find());
		// AzDG decryption: xor with md5(key), then undo the interleaved random key
		byte[] tmp = Base64.decodeBase64(m.group(1));
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(Azdg.key.getBytes("UTF-8"))) {
			hex.append(String.format("%02x", b & 0xff));
		}
		// The key is the 32 lowercase hex characters of the MD5 digest, taken as ASCII bytes.
		byte[] k = hex.toString().getBytes("US-ASCII");
		byte[] txt = new byte[tmp.length / 2];
		// Each pair of decoded bytes yields one text byte. For example, 6 decoded bytes give 3
		// bytes of text.
		for (int i = 0; i < tmp.length; i += 2) {
			txt[i / 2] = (byte) (tmp[i + 1] ^ k[(i + 1) % k.length] ^ tmp[i] ^ k[i % k.length]);
		}
		return new String(txt, "UTF-8");
	}

	@Test
	public void mailButtonOpensTheMailPageWithTheUsersNameAndPassword() throws Exception {
		// The expected value is name and password joined by "&".
		assertEquals("wangfang&PASSWORD", unpOfThePage(new Runnable() {
			public void run() {
				new BackPanel();
				for (Component c : SparkManager.getWorkspace().getCommandPanel().getComponents()) {
					if (c instanceof AbstractButton && "邮件".equals(((AbstractButton) c).getText())) {
						((AbstractButton) c).doClick();
						return;
					}
				}
			}
		}, "myportal/control/singlePointSupplyChainMain"));
	}
}

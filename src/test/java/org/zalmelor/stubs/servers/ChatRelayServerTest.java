package org.zalmelor.stubs.servers;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.net.Socket;

import org.junit.Test;

public class ChatRelayServerTest {

	static String read(Socket s) throws IOException {
		byte[] buf = new byte[4096];
		return new String(buf, 0, s.getInputStream().read(buf));
	}

	static void write(Socket s, String frame) throws IOException {
		s.getOutputStream().write(frame.getBytes());
	}

	@Test
	public void forwardsMessageAndAnnouncesLogout() throws Exception {
		try (ChatRelayServer relay = ChatRelayServer.start(4000);
				Socket a = new Socket("localhost", 4000); Socket b = new Socket("localhost", 4000)) {
			String idA = "127.0.0.1:" + a.getLocalPort(), idB = "127.0.0.1:" + b.getLocalPort();
			write(a, "<userlogin>==王芳");
			assertEquals("<onlineuserlist>", read(a));
			write(b, "<userlogin>==赵磊");
			assertEquals("<onlineuserlist>==" + idA + "--王芳", read(b));
			assertEquals("<userlogin>==赵磊==" + idB, read(a));

			write(b, "<usermessage>==" + idA + "==1+1==2");
			assertEquals("<usermessage>==" + idB + "==1+1==2", read(a));

			write(b, "<userlogout>==赵磊");
			assertEquals("<userlogout>==" + idB, read(a));
		}
	}
}

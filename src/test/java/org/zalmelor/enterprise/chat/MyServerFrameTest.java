package org.zalmelor.enterprise.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.zalmelor.stubs.servers.ChatRelayServer;

public class MyServerFrameTest {

	static String read(Socket s) throws IOException {
		byte[] buf = new byte[4096];
		// Assumes a whole frame arrives in one read of at most 4096 bytes.
		return new String(buf, 0, s.getInputStream().read(buf));
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls up to 100 times every 50 ms, about 5 seconds, then asserts.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}

	static String transcript(MyServerFrame f) {
		try {
			return f.doc.getText(0, f.doc.getLength());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void receivesListLoginMessageAndLogoutFrames() throws Exception {
		// Needs port 4000 free. The relay and socket close through try-with-resources.
		try (ChatRelayServer relay = ChatRelayServer.start(4000); Socket zhao = new Socket("localhost", 4000)) {
			String idZhao = "127.0.0.1:" + zhao.getLocalPort();
			zhao.getOutputStream().write("<userlogin>==赵磊".getBytes());
			// Consumes the relay's reply to zhao's login.
			read(zhao);

			MyServerFrame frame = MyServerFrame.getInstance("服务器", "王芳");
			// <onlineuserlist>: 赵磊 in 客户名单 and in the recipient list
			waitFor(() -> frame.rosterNode.getChildCount() == 1);
			assertEquals("赵磊", frame.userNameMap.get(idZhao));
			assertEquals(idZhao, frame.receiverCombo.getItemAt(1));
			// The next frame zhao receives carries the frame's id as its third "=="-separated
			// field.
			String idWang = read(zhao).split("==")[2];

			// <userlogin>
			Socket li = new Socket("localhost", 4000);
			String idLi = "127.0.0.1:" + li.getLocalPort();
			li.getOutputStream().write("<userlogin>==李四".getBytes());
			waitFor(() -> frame.rosterNode.getChildCount() == 2);
			assertEquals("李四", frame.userNameMap.get(idLi));
			read(zhao);

			// <usermessage> both ways, a text holding ==
			zhao.getOutputStream().write(("<usermessage>==" + idWang + "==a==b==").getBytes());
			waitFor(() -> transcript(frame).contains("赵磊: a==b==\n"));
			frame.receiverCombo.setSelectedItem(idZhao);
			frame.textField.setText("x==y");
			// Sends the text field's content to the selected receiver.
			frame.actionPerformed(null);
			assertEquals("<usermessage>==" + idWang + "==x==y", read(zhao));
			waitFor(() -> transcript(frame).contains("王芳: x==y\n"));

			// <userlogout> on a lost socket
			li.close();
			waitFor(() -> frame.rosterNode.getChildCount() == 1);
			waitFor(() -> transcript(frame).contains("李四:下线了"));
			// Item 0 plus zhao's id remain after 李四 leaves.
			assertEquals(2, frame.receiverCombo.getItemCount());
			assertEquals("<userlogout>==" + idLi, read(zhao));

			// Closing the window announces the frame's logout to the others.
			frame.windowClosing(null);
			assertEquals("<userlogout>==" + idWang, read(zhao));
		}
	}
}

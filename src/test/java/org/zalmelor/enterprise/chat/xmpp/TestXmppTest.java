package org.zalmelor.enterprise.chat.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.junit.Test;

public class TestXmppTest {

	@Test
	public void mainSendsTheGreetingToZhaolei() throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "chat.example");
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection zhaolei = new XMPPConnection(config);
		zhaolei.connect();
		zhaolei.login("zhaolei", "PASSWORD", "testxmpp-test");
		// only a message sent now: offline messages of earlier runs carry a delay
		PacketCollector collector = zhaolei.createPacketCollector(new PacketFilter() {
			public boolean accept(Packet packet) {
				return packet instanceof Message && packet.getExtension("delay", "urn:xmpp:delay") == null;
			}
		});
		// Set only for this run and cleared in finally.
		System.setProperty("xmpp.host", "127.0.0.1");
		// main runs until stopped
		Thread main = new Thread(new Runnable() {
			public void run() {
				try {
					TestXmpp.main(new String[0]);
				} catch (InterruptedException e) {
				}
			}
		});
		// A daemon thread, so a main that never returns cannot keep the JVM alive. It is
		// interrupted in finally.
		main.setDaemon(true);
		main.start();
		try {
			// Waits up to 20 seconds.
			Message message = (Message) collector.nextResult(20000);
			assertNotNull(message);
			assertEquals("wangfang@chat.example/Spark", message.getFrom());
			assertEquals("你好，我是王芳", message.getBody());
		} finally {
			main.interrupt();
			System.clearProperty("xmpp.host");
			zhaolei.disconnect();
		}
	}
}

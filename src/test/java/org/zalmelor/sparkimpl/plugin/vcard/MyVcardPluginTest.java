package org.zalmelor.sparkimpl.plugin.vcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.swing.SwingUtilities;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.spark.SparkManager;
import org.junit.Test;

public class MyVcardPluginTest {

	/** Logs the user in as the client does, runs initialize and gives the first headline that comes in. */
	private String firstHeadline(String user) throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "chat.example");
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection con = new XMPPConnection(config);
		con.connect();
		try {
			con.login(user, "PASSWORD", "flag-test");
			SparkManager.getSessionManager().initializeSession(con, user, "PASSWORD");
			// Both collectors are created before initialize, so no packet that answers it can
			// arrive unseen.
			PacketCollector headlines = con.createPacketCollector(new MessageTypeFilter(Message.Type.headline));
			PacketCollector flags = con.createPacketCollector(new PacketTypeFilter(MyVcardInfo.class));
			MyVcardPlugin.getInstance().initialize();
			// Waits up to 10 seconds for the MyVcardInfo reply; a null result fails here.
			assertNotNull(flags.nextResult(10000));
			// the plug-in reads the answer on the event thread: once it is done there, a marker follows its headline
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
				}
			});
			// The marker goes to the user's own address, so a headline always arrives. Without a
			// reminder it is the marker itself, and getBody never runs on a null result.
			Message marker = new Message(con.getUser(), Message.Type.headline);
			marker.setBody("marker");
			con.sendPacket(marker);
			return ((Message) headlines.nextResult(10000)).getBody();
		} finally {
			con.disconnect();
		}
	}

	@Test
	public void wangfangIsRemindedOfHerSummaryAndZhaoleiIsNot() throws Exception {
		assertEquals("您好！您的总结有未提交的...", firstHeadline("wangfang"));
		assertEquals("marker", firstHeadline("zhaolei"));
	}
}

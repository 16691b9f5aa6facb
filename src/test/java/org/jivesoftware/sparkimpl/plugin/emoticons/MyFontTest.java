package org.jivesoftware.sparkimpl.plugin.emoticons;

import static org.junit.Assert.assertEquals;

import java.awt.event.MouseEvent;

import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.ui.ChatRoom;
import org.jivesoftware.sparkimpl.settings.local.LocalPreferences;
import org.junit.Test;

public class MyFontTest {

	@Test
	public void chosenSizeSetsTheInputFontAndIsSaved() throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "chat.example");
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection con = new XMPPConnection(config);
		con.connect();
		try {
			con.login("wangfang", "PASSWORD", "font-test");
			SparkManager.getSessionManager().initializeSession(con, "wangfang", "PASSWORD");
			// The array carries results from the event thread back to the test thread, where the
			// asserts run.
			final int[] sizes = new int[2];
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					ChatRoom room = SparkManager.getChatManager().activateChat("zhaolei@chat.example", "赵磊");
					// Picks a size unlike the current one (16, or 18 if already 16), so the check
					// cannot pass by chance.
					sizes[0] = room.getChatInputTextAreaEditor().getFont().getSize() == 16 ? 18 : 16;
					JList list = (JList) new MyFont(new JPopupMenu(), room).getComponent(0);
					list.setSelectedValue(String.valueOf(sizes[0]), false);
					// A single synthetic click at (5,5) applies the selected size.
					list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false));
					sizes[1] = room.getChatInputTextAreaEditor().getFont().getSize();
				}
			});
			assertEquals(sizes[0], sizes[1]);
			// The chosen size must also be saved in local preferences.
			assertEquals(sizes[0], new LocalPreferences().getChatRoomFontSize());
		} finally {
			con.disconnect();
		}
	}
}

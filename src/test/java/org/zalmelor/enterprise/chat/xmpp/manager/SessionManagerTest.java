package org.zalmelor.enterprise.chat.xmpp.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.jivesoftware.resource.Res;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.ui.ContactMainPanel;
import org.junit.Test;
import org.zalmelor.enterprise.chat.xmpp.ui.EnterpriseRetryPanel;

public class SessionManagerTest {

	@Test
	public void lostConnectionPutsTheRetryPanelInTheContactsTabAndRetryBringsTheContactsBack() throws Exception {
		retry(false);
	}

	@Test
	public void retryAfterTheConnectionIsBackBringsTheContactsBack() throws Exception {
		retry(true);
	}

	/** connectedAgain: the connection is connected again (as Smack's own reconnect does) before 重新连接 is pressed */
	private void retry(boolean connectedAgain) throws Exception {
		final JTabbedPane pane = SparkManager.getWorkspace().getWorkspacePane();
		final String contacts = Res.getString("tab.contacts");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Replaces any contacts tab with a fresh panel, so the test starts from a known
				// state.
				if (pane.indexOfTab(contacts) >= 0) {
					pane.removeTabAt(pane.indexOfTab(contacts));
				}
				pane.addTab(contacts, ContactMainPanel.getContactMainPanel(new JScrollPane()).getMainPanel());
			}
		});
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "chat.example");
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		// Smack's automatic reconnect is off, so the lost connection stays lost until the test or
		// the button reconnects.
		config.setReconnectionAllowed(false);
		XMPPConnection con = new XMPPConnection(config);
		con.connect();
		con.login("lisi", "PASSWORD");
		EnterSparkManager.getSessionManager().initializeSession(con, "lisi", "PASSWORD");
		// 发送不合格式的 XML：服务器回 stream error 并断开连接
		con.sendPacket(new Packet() {
			public String toXML() {
				return "<iq type='get' id='bad'><a></b></iq>";
			}
		});
		try {
			final Component[] tab = new Component[1];
			// Polls up to 100 times every 100 ms, about 10 seconds. The tab is read on the event
			// thread.
			for (int i = 0; i < 100 && !(tab[0] instanceof EnterpriseRetryPanel); i++) {
				Thread.sleep(100);
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						int index = pane.indexOfTab(contacts);
						// The tab can be missing while it is being replaced.
						tab[0] = index < 0 ? null : pane.getComponentAt(index);
					}
				});
			}
			assertTrue(String.valueOf(tab[0]), tab[0] instanceof EnterpriseRetryPanel);
			EnterpriseRetryPanel retry = (EnterpriseRetryPanel) tab[0];
			// Component 0 is the message label and component 1 the retry button.
			assertEquals("中心服务器端出错，断开了连接", ((JLabel) retry.getComponent(0)).getText());

			if (connectedAgain) {
				// connect() after an earlier login logs in again, as the next assertion checks.
				// Retry then meets an already authenticated connection.
				con.connect();
				assertTrue(con.isAuthenticated());
			}
			// 重新连接: logs in again and puts the contacts back under the tab
			((JButton) retry.getComponent(1)).doClick();
			// Waits until the tab no longer holds the retry panel.
			for (int i = 0; i < 100 && tab[0] instanceof EnterpriseRetryPanel; i++) {
				Thread.sleep(100);
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						tab[0] = pane.getComponentAt(pane.indexOfTab(contacts));
					}
				});
			}
			// The contacts panel must be back under the tab, and the retry label must show the
			// reconnected message.
			assertEquals(ContactMainPanel.getContactMainPanel().getMainPanel(), tab[0]);
			assertEquals("已重新连接到服务器", ((JLabel) retry.getComponent(0)).getText());
			assertTrue(con.isAuthenticated());
		} finally {
			con.disconnect();
		}
	}
}

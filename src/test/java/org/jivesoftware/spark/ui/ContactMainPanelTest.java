package org.jivesoftware.spark.ui;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.spark.SparkManager;
import org.junit.Test;

public class ContactMainPanelTest {

	@Test
	public void buttonsSwitchToTheRosterAndBackToTheOrganizationTree() throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "chat.example");
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection con = new XMPPConnection(config);
		con.connect();
		try {
			con.login("lisi", "PASSWORD", "contacts-test");
			SparkManager.getSessionManager().initializeSession(con, "lisi", "PASSWORD");
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					// as the client starts: the organization tree shows first
					ContactMainPanel panel = ContactMainPanel.getContactMainPanel(SparkManager.getWorkspace()
							.getContactList().getContactListScrollPane());
					// Starts in the organization view, so the north button's switch can be
					// observed.
					panel.setOrganizerVisible(true);
					panel.setContactVisible(false);
					BorderLayout layout = (BorderLayout) panel.getMainPanel().getLayout();
					JScrollPane roster = panel.getContactListScrollPane();
					JPanel organizer = OrganizerPanel.getOrganizerPanel().getManinPanl();

					((JButton) layout.getLayoutComponent(BorderLayout.NORTH)).doClick();
					assertSame(roster, layout.getLayoutComponent(BorderLayout.CENTER));
					assertTrue(roster.isVisible());
					assertNull(organizer.getParent());

					((JButton) layout.getLayoutComponent(BorderLayout.SOUTH)).doClick();
					assertSame(organizer, layout.getLayoutComponent(BorderLayout.CENTER));
					assertTrue(organizer.isVisible());
					assertNull(roster.getParent());
				}
			});
		} finally {
			con.disconnect();
		}
	}
}

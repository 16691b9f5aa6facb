/* Stand-in for the Spark client (host program): only what the project calls. */
package org.jivesoftware.spark;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.jivesoftware.spark.ui.ContactList;
import org.jivesoftware.spark.ui.VerticalComandPanel;
import org.jivesoftware.spark.ui.status.StatusBar;

/** The main window's content: the command panel, the tabbed workspace pane and the status bar. */
public class Workspace extends JPanel {
	private static Workspace instance;

	private final JPanel commandPanel = new VerticalComandPanel();
	private final JTabbedPane workspacePane = new JTabbedPane();
	private final StatusBar statusBar = new StatusBar();
	private ContactList contactList;

	private Workspace() {
		super(new BorderLayout());
		// plug-ins insert their buttons before this label
		commandPanel.add(new JLabel());
		add(commandPanel, BorderLayout.NORTH);
		add(workspacePane, BorderLayout.CENTER);
		add(statusBar, BorderLayout.SOUTH);
	}

	public static synchronized Workspace getInstance() {
		if (instance == null) {
			instance = new Workspace();
		}
		return instance;
	}

	/** Whether the organization tree is loaded into the contacts tab. */
	public static boolean isLoadOrg() {
		return true;
	}

	public JPanel getCommandPanel() {
		return commandPanel;
	}

	public JTabbedPane getWorkspacePane() {
		return workspacePane;
	}

	public StatusBar getStatusBar() {
		return statusBar;
	}

	public synchronized ContactList getContactList() {
		if (contactList == null) {
			contactList = new ContactList();
		}
		return contactList;
	}
}

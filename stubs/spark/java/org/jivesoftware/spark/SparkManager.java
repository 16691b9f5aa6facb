/* Stand-in for the Spark client (host program): only what the project calls. */
package org.jivesoftware.spark;

import javax.swing.ImageIcon;

import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.smack.XMPPConnection;

public class SparkManager {
	private static final SessionManager sessionManager = new SessionManager();
	private static MainWindow mainWindow;
	private static ChatManager chatManager;

	public static SessionManager getSessionManager() {
		return sessionManager;
	}

	public static XMPPConnection getConnection() {
		return sessionManager.getConnection();
	}

	public static synchronized MainWindow getMainWindow() {
		if (mainWindow == null) {
			mainWindow = new MainWindow();
		}
		return mainWindow;
	}

	public static Workspace getWorkspace() {
		return Workspace.getInstance();
	}

	public static synchronized ChatManager getChatManager() {
		if (chatManager == null) {
			chatManager = new ChatManager(getConnection());
		}
		return chatManager;
	}

	public static ImageIcon getApplicationImage() {
		return SparkRes.getImageIcon("MAIN_IMAGE");
	}
}

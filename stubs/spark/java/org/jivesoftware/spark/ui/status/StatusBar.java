/* Stand-in for the Spark client (host program): only what the project calls. */
package org.jivesoftware.spark.ui.status;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jivesoftware.smack.packet.Presence;

/** The user's presence, and the last headline that came in. */
public class StatusBar extends JPanel {
	private final JLabel statusLabel = new JLabel();

	public StatusBar() {
		super(new BorderLayout());
		add(statusLabel, BorderLayout.CENTER);
	}

	public Presence getPresence() {
		return new Presence(Presence.Type.available);
	}

	public void setStatus(String text) {
		statusLabel.setText(text);
	}
}

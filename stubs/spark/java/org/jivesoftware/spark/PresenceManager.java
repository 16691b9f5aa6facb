/* Stand-in for the Spark client (host program): only what the project calls. */
package org.jivesoftware.spark;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.jivesoftware.smack.packet.Presence;

public class PresenceManager {
	public static Presence getPresence(String jid) {
		return SparkManager.getConnection().getRoster().getPresence(jid);
	}

	/** A green dot for available, yellow for away, grey for offline. */
	public static Icon getIconFromPresence(Presence presence) {
		Color color = Color.GRAY;
		if (presence != null && presence.isAvailable()) {
			color = presence.isAway() ? Color.ORANGE : new Color(0, 160, 0);
		}
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillOval(3, 3, 10, 10);
		g.dispose();
		return new ImageIcon(image);
	}
}

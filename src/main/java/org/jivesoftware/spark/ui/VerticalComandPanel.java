/*
 * Empty GridBagLayout panel, non-opaque so its container's background shows through.
 */
package org.jivesoftware.spark.ui;

import java.awt.GridBagLayout;

import javax.swing.JPanel;

public class VerticalComandPanel extends JPanel {

	public VerticalComandPanel() {
		this.setLayout(new GridBagLayout());
		this.setOpaque(false);
	}

}

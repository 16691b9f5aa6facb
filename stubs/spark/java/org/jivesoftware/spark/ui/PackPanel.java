/* Stand-in for the Spark client (host program): only what the project calls. */
package org.jivesoftware.spark.ui;

import java.awt.GridBagLayout;

import javax.swing.JPanel;

public class PackPanel extends JPanel {
	public PackPanel() {
		super(new GridBagLayout());
	}
}

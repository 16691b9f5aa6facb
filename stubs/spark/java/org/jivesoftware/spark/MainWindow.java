/* Stand-in for the Spark client (host program): only what the project calls. */
package org.jivesoftware.spark;

import javax.swing.JFrame;

/** The main window, holding the workspace. */
public class MainWindow extends JFrame {
	public MainWindow() {
		super("Spark");
		setIconImage(SparkManager.getApplicationImage().getImage());
		setDefaultCloseOperation(EXIT_ON_CLOSE);
	}
}

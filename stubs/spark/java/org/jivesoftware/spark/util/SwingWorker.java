/* Stand-in for the Spark client (host program): only what the project calls. */
package org.jivesoftware.spark.util;

import javax.swing.SwingUtilities;

/** construct() runs off the event thread, then finished() on it. */
public abstract class SwingWorker {
	public abstract Object construct();

	public void finished() {
	}

	public void start() {
		new Thread(new Runnable() {
			public void run() {
				construct();
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						finished();
					}
				});
			}
		}).start();
	}
}

/* Stand-in for the Spark client (host program): only what the project calls. */
package org.jivesoftware.spark.plugin;

public interface Plugin {
	void initialize();

	void shutdown();

	boolean canShutDown();

	void uninstall();
}

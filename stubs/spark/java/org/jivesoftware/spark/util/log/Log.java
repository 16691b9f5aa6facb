/* Stand-in for the Spark client (host program): only what the project calls. */
package org.jivesoftware.spark.util.log;

public class Log {
	public static void error(Throwable e) {
		e.printStackTrace();
	}

	public static void debug(String message) {
		System.err.println(message);
	}
}

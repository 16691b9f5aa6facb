/* Stand-in for the Spark client (host program): only what the project calls. */
package org.jivesoftware.spark.util;

public class ModelUtil {
	public static boolean hasLength(String s) {
		return s != null && s.length() > 0;
	}
}

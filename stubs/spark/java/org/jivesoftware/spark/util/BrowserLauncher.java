/* Stand-in for the Spark client (host program): only what the project calls. */
package org.jivesoftware.spark.util;

import java.io.IOException;

/** No browser here: the URL is printed on standard output. */
public class BrowserLauncher {
	public static void openURL(String url) throws IOException {
		System.out.println("BROWSER " + url);
	}
}

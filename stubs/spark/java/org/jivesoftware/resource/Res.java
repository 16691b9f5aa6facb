/* Stand-in for the Spark client (host program): only what the project calls. */
package org.jivesoftware.resource;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Res {
	private static final ResourceBundle bundle = ResourceBundle.getBundle("i18n/spark_i18n");

	public static String getString(String key) {
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}
}

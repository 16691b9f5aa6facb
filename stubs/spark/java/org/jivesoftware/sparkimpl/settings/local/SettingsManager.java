/* Stand-in for the Spark client (host program): only what the project calls. */
package org.jivesoftware.sparkimpl.settings.local;

public class SettingsManager {
	private static LocalPreferences localPreferences;

	public static synchronized LocalPreferences getLocalPreferences() {
		if (localPreferences == null) {
			localPreferences = new LocalPreferences();
		}
		return localPreferences;
	}
}

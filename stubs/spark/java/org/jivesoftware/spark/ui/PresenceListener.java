/* Stand-in for the Spark client (host program): only what the project calls. */
package org.jivesoftware.spark.ui;

import org.jivesoftware.smack.packet.Presence;

public interface PresenceListener {
	void presenceChanged(Presence presence);
}

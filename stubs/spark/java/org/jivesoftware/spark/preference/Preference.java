/* Stand-in for the Spark client (host program): only what the project calls. */
package org.jivesoftware.spark.preference;

public interface Preference {
}

/* Stand-in for the Spark client (host program): only what the project calls. */
package org.jivesoftware.spark.preference;

import javax.swing.Icon;
import javax.swing.JComponent;

public interface Preference {
	String getTitle();

	Icon getIcon();

	String getTooltip();

	String getListName();

	String getNamespace();

	JComponent getGUI();

	void load();

	void commit();

	boolean isDataValid();

	String getErrorMessage();

	Object getData();

	void shutdown();
}

/* Stand-in for the Spark client (host program): only what the project calls. */
package org.jivesoftware.spark.component;

import javax.swing.Icon;

/** A tree node that can be selected. */
public class CheckNode extends JiveTreeNode {
	public CheckNode() {
	}

	public CheckNode(String userObject) {
		super(userObject, true, null);
	}

	public CheckNode(String userObject, boolean allowsChildren, Icon icon) {
		super(userObject, allowsChildren, icon);
	}

	/**
	 * Does nothing in this stub, unlike Spark's CheckNode, which records the selection.
	 */
	public void setSelected(boolean selected) {
	}
}

/* Stand-in for the Spark client (host program): only what the project calls. */
package org.jivesoftware.spark.component;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

/** A tree node with an icon and an object associated with it. */
public class JiveTreeNode extends DefaultMutableTreeNode {
	private Icon icon;
	private Object associatedObject;

	public JiveTreeNode() {
	}

	public JiveTreeNode(Object userObject, boolean allowsChildren, Icon icon) {
		super(userObject, allowsChildren);
		this.icon = icon;
	}

	public Icon getIcon() {
		return icon;
	}

	public void setIcon(Icon icon) {
		this.icon = icon;
	}

	public Object getAssociatedObject() {
		return associatedObject;
	}

	public void setAssociatedObject(Object associatedObject) {
		this.associatedObject = associatedObject;
	}
}

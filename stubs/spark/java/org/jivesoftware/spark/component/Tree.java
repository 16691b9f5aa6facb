/* Stand-in for the Spark client (host program): only what the project calls. */
package org.jivesoftware.spark.component;

import javax.swing.JTree;
import javax.swing.tree.TreeNode;

public class Tree extends JTree {
	public Tree(TreeNode root) {
		super(root);
	}
}

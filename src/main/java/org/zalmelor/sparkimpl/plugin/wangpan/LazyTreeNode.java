/*
 * Tree node holding a display name, a path and a folder flag. isLeaf follows the flag, so a folder
 * shows as expandable before it has children. The loaded flag records whether its children were
 * filled in.
 */
package org.zalmelor.sparkimpl.plugin.wangpan;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * 网盘目录树的一个节点：显示名称，记着网盘上的路径；目录的子目录在展开时才读取。
 */
public class LazyTreeNode extends DefaultMutableTreeNode {

	private static final long serialVersionUID = 1L;

	private String path;
	private boolean folder;
	private boolean loaded = false;

	public LazyTreeNode(String name, String path, boolean folder) {
		super(name);
		this.path = path;
		this.folder = folder;
	}

	public String getFilePath() {
		return path;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	@Override
	public boolean isLeaf() {
		return !folder;
	}
}

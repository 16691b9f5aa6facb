package org.zalmelor.sparkimpl.plugin.wangpan;

import com.kuaipan.client.model.KuaipanFile;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultTreeModel;

/**
 * 网盘目录树（移动文件时选目标目录）：只列目录，一个目录的子目录在它展开时从网盘读取。
 */
public class LazyTreeModel extends DefaultTreeModel implements TreeWillExpandListener {

	private static final long serialVersionUID = 1L;

	private IWangpanAPI wangpanAPI;

	/**
	 * Registers itself as the tree's will-expand listener, so a folder's children load on its
	 * first expansion.
	 */
	public LazyTreeModel(LazyTreeNode root, JTree tree, IWangpanAPI wangpanAPI) {
		super(root);
		this.wangpanAPI = wangpanAPI;
		tree.addTreeWillExpandListener(this);
	}

	/**
	 * 读取根目录下的子目录（可在后台线程调用，节点在界面线程加入）。
	 */
	public void loadFirstLevel() {
		// readFolders does network I/O on the calling thread. Only the node insertion is posted to
		// the event thread.
		final LazyTreeNode root = (LazyTreeNode) getRoot();
		final List<LazyTreeNode> children = readFolders(root);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				addChildren(root, children);
			}
		});
	}

	public void treeWillExpand(TreeExpansionEvent event) {
		LazyTreeNode node = (LazyTreeNode) event.getPath().getLastPathComponent();
		// Loaded nodes are not read again. A failed read leaves the node unloaded, so the next
		// expansion retries.
		if (!node.isLoaded()) {
			addChildren(node, readFolders(node));
		}
	}

	public void treeWillCollapse(TreeExpansionEvent event) {
	}

	private List<LazyTreeNode> readFolders(LazyTreeNode node) {
		List<LazyTreeNode> children = new ArrayList<LazyTreeNode>();
		try {
			KuaipanFile folder = wangpanAPI.getFiles(node.getFilePath());
			if (folder.files != null) {
				for (KuaipanFile file : folder.files) {
					if ("folder".equals(file.type) && !file.is_deleted) {
						// Avoids a double slash under the root: "/" gives "/docs", and "/docs"
						// gives "/docs/a".
						String path = node.getFilePath().equals("/") ? "/" + file.name : node.getFilePath() + "/" + file.name;
						children.add(new LazyTreeNode(file.name, path, true));
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// null, rather than an empty list, marks a failure, so addChildren leaves the node
			// untouched.
			return null;
		}
		return children;
	}

	private void addChildren(LazyTreeNode node, List<LazyTreeNode> children) {
		if (children == null) {
			return;
		}
		// Existing children are cleared first, so loading again does not duplicate them.
		node.removeAllChildren();
		for (LazyTreeNode child : children) {
			node.add(child);
		}
		node.setLoaded(true);
		nodeStructureChanged(node);
	}
}

/* Stand-in for the Spark client (host program): only what the project calls. */
package org.jivesoftware.spark.ui;

import java.awt.BorderLayout;
import java.util.Collection;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.spark.PresenceManager;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.component.CheckNode;
import org.zalmelor.sparkimpl.plugin.qun.QunInfo;
import org.zalmelor.sparkimpl.plugin.qun.QunManager;
import org.zalmelor.sparkimpl.plugin.qun.QunTree;

/** The roster: groups with their users and presence. */
public class ContactList extends JPanel implements RosterListener {
	private final CheckNode root = new CheckNode("联系人");
	private final JTree tree = new JTree(root);
	private final JScrollPane scrollPane = new JScrollPane(tree);

	public ContactList() {
		super(new BorderLayout());
		tree.setRootVisible(false);
		tree.setCellRenderer(new DefaultTreeCellRenderer() {
			public java.awt.Component getTreeCellRendererComponent(JTree t, Object value, boolean sel,
					boolean expanded, boolean leaf, int row, boolean hasFocus) {
				super.getTreeCellRendererComponent(t, value, sel, expanded, leaf, row, hasFocus);
				CheckNode node = (CheckNode) value;
				if (node.getAssociatedObject() != null) {
					setIcon(node.getIcon());
				}
				return this;
			}
		});
		add(scrollPane, BorderLayout.CENTER);
		Roster roster = SparkManager.getConnection().getRoster();
		roster.addRosterListener(this);
		reload();
	}

	public JScrollPane getContactListScrollPane() {
		return scrollPane;
	}

	/** The 我的群 panel: ContactMainPanel's qun panel, holding the tree of the user's groups. */
	public synchronized JPanel getQunMainPanel() {
		JPanel qunPanel = ContactMainPanel.getContactMainPanel().getQunPanel();
		if (qunPanel.getComponentCount() == 0) {
			qunPanel.add(new JScrollPane(QunTree.getInstance().createTreeUI(reloadQunInfo())), BorderLayout.CENTER);
		}
		return qunPanel;
	}

	/** The groups the user belongs to, read anew from the server. */
	public QunInfo reloadQunInfo() {
		QunInfo mine = new QunInfo();
		String jid = StringUtils.parseBareAddress(SparkManager.getConnection().getUser());
		try {
			for (QunInfo.QunItem item : QunManager.getQunInfo(SparkManager.getConnection()).getQunItems()) {
				if (item.getAdministrators().containsKey(jid) || item.getMembers().containsKey(jid)) {
					mine.setQunItems(item);
				}
			}
		} catch (XMPPException e) {
			e.printStackTrace();
		}
		return mine;
	}

	private void reload() {
		Roster roster = SparkManager.getConnection().getRoster();
		root.removeAllChildren();
		for (RosterGroup group : roster.getGroups()) {
			CheckNode groupNode = new CheckNode(group.getName());
			for (RosterEntry entry : group.getEntries()) {
				CheckNode node = new CheckNode(entry.getName() != null ? entry.getName() : entry.getUser(), false, null);
				node.setAssociatedObject(entry.getUser());
				node.setIcon(PresenceManager.getIconFromPresence(roster.getPresence(entry.getUser())));
				groupNode.add(node);
			}
			root.add(groupNode);
		}
		((DefaultTreeModel) tree.getModel()).reload();
		for (int i = 0; i < tree.getRowCount(); i++) {
			tree.expandRow(i);
		}
	}

	private void reloadLater() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				reload();
			}
		});
	}

	public void entriesAdded(Collection<String> addresses) {
		reloadLater();
	}

	public void entriesUpdated(Collection<String> addresses) {
		reloadLater();
	}

	public void entriesDeleted(Collection<String> addresses) {
		reloadLater();
	}

	public void presenceChanged(Presence presence) {
		reloadLater();
	}
}

package org.zalmelor.sparkimpl.plugin.mycontact;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.zalmelor.sparkimpl.plugin.mycontact.model.MyContact;
import org.zalmelor.sparkimpl.plugin.mycontact.model.MyContactGroup;
import org.zalmelor.sparkimpl.plugin.mycontact.model.MyContactInfo;
import org.zalmelor.sparkimpl.plugin.mycontact.model.OrgContact;
import org.zalmelor.sparkimpl.plugin.mycontact.model.Organization;
import org.jivesoftware.resource.Res;
import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.component.CheckNode;
import org.jivesoftware.spark.util.SwingWorker;

public class MyContactPanel extends JPanel {
	private static MyContactPanel instance;

	public static MyContactPanel getInstance() {
		if (instance == null) {
			instance = new MyContactPanel();
		}

		return instance;
	}
	
	private static JPanel customerinstance =  new JPanel();
	public static JPanel getCustomerInstance() {
		return customerinstance ;
	}
	
	private static JPanel supplierinstance =  new JPanel();
	
	JTree customertree;
	JScrollPane treeCustomerView;
	JTree suppliertree;
	JScrollPane treeSupplierView;

	JTree tree;
	CheckNode publicRoot;
	CheckNode nodeCustom;
	CheckNode nodeSupplier;
	CheckNode nodeMyContact;
	JScrollPane treeView;

	public static JPanel getSupplierInstance() {

		return supplierinstance ;
	}

	private void expandTreeNodes(JTree tree) {
		for (int i = 0; i <= tree.getRowCount(); i++) {
			tree.expandPath(tree.getPathForRow(i));
		}

	}

	public MyContactPanel() {
		setLayout(new BorderLayout());
		customerinstance.setLayout(new BorderLayout());
		supplierinstance.setLayout(new BorderLayout());

		createTreeNodes();

		tree.setEditable(true);
		tree.getSelectionModel().setSelectionMode(
				TreeSelectionModel.SINGLE_TREE_SELECTION);

		tree.setCellRenderer(new MyContactTreeRender());
		tree.setCellEditor(new MyContactTreeEditorRender());
		tree.getSelectionModel().setSelectionMode(
				TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.setToggleClickCount(1000);
		tree.putClientProperty("JTree.lineStyle", "Angled");
		treeView = new JScrollPane(tree);
		treeView.setBorder(null);
		tree.addMouseListener(new NodeSelectionListener(tree));

		tree.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				int x = (int) e.getPoint().getX();
				int y = (int) e.getPoint().getY();
				TreePath path = MyContactPanel.this.tree.getPathForLocation(x, y);
				if (path == null) {
					MyContactPanel.this.tree.setCursor(Cursor.getDefaultCursor());
				} else {
					MyContactPanel.this.tree.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				}
			}

		});
		treeView.setAutoscrolls(true);
		add(treeView, BorderLayout.CENTER);
		
		customertree.setEditable(true);
		customertree.getSelectionModel().setSelectionMode(
				TreeSelectionModel.SINGLE_TREE_SELECTION);

		customertree.setCellRenderer(new MyContactTreeRender());
		customertree.setCellEditor(new MyContactTreeEditorRender());
		customertree.getSelectionModel().setSelectionMode(
				TreeSelectionModel.SINGLE_TREE_SELECTION);
		customertree.setToggleClickCount(1000);
		customertree.putClientProperty("JTree.lineStyle", "Angled");
		treeCustomerView = new JScrollPane(customertree);
		treeCustomerView.setBorder(null);
		customertree.addMouseListener(new NodeSelectionListener(customertree));

		customertree.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				int x = (int) e.getPoint().getX();
				int y = (int) e.getPoint().getY();
				TreePath path = MyContactPanel.this.customertree.getPathForLocation(x, y);
				if (path == null) {
					MyContactPanel.this.customertree.setCursor(Cursor.getDefaultCursor());
				} else {
					MyContactPanel.this.customertree.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				}
			}

		});
		treeCustomerView.setAutoscrolls(true);
		customerinstance.add(treeCustomerView, BorderLayout.CENTER);
		
		suppliertree.setEditable(true);
		suppliertree.getSelectionModel().setSelectionMode(
				TreeSelectionModel.SINGLE_TREE_SELECTION);

		suppliertree.setCellRenderer(new MyContactTreeRender());
		suppliertree.setCellEditor(new MyContactTreeEditorRender());
		suppliertree.getSelectionModel().setSelectionMode(
				TreeSelectionModel.SINGLE_TREE_SELECTION);
		suppliertree.setToggleClickCount(1000);
		suppliertree.putClientProperty("JTree.lineStyle", "Angled");
		treeSupplierView = new JScrollPane(suppliertree);
		treeSupplierView.setBorder(null);
		suppliertree.addMouseListener(new NodeSelectionListener(suppliertree));

		suppliertree.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				int x = (int) e.getPoint().getX();
				int y = (int) e.getPoint().getY();
				TreePath path = MyContactPanel.this.suppliertree.getPathForLocation(x, y);
				if (path == null) {
					MyContactPanel.this.suppliertree.setCursor(Cursor.getDefaultCursor());
				} else {
					MyContactPanel.this.suppliertree.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				}
			}

		});
		treeSupplierView.setAutoscrolls(true);
		supplierinstance.add(treeSupplierView, BorderLayout.CENTER);

		final XMPPConnection con = SparkManager.getSessionManager()
				.getConnection();

		SwingWorker myContactThreadWorker = new SwingWorker() {
			MyContactManager contactManager = null;
			MyContactIQ contactInfo = null;

			// Load all contacts of the current user
			public Object construct() {
				contactManager = new MyContactManager(con);
				contactInfo = contactManager.getContactInfo();
				return contactManager;
			}

			public void finished() {
				if (contactManager != null) {
					if (contactInfo != null) {
						addMyContacts(contactInfo.getMyContactInfo());
					}
				}
			}
		};
		myContactThreadWorker.start();
	}

	private synchronized void addMyContacts(MyContactInfo myContactInfo) {
		nodeMyContact.removeAllChildren();

		// Add customer and supplier organizations with their contacts.
		CheckNode node = null;
		CheckNode orgContactNode = null;
		for (Organization organization : myContactInfo.getCustomerContacts()) {
			organization.setType(Organization.ORGANIZATION_TYPE_CUSTOMER);
			node = new CheckNode(organization.getContactName());
			node.setAssociatedObject(organization);
			nodeCustom.add(node);
			for (OrgContact orgContact : organization.getOrgContacts()) {
				orgContact.setType(Organization.ORGANIZATION_TYPE_CUSTOMER);
				orgContact.setOrgId(organization.getMyContactId());
				orgContactNode = new CheckNode(orgContact.getContactName());
				orgContactNode.setAssociatedObject(orgContact);
				node.add(orgContactNode);
			}
		}
		for (Organization organization : myContactInfo.getSupplierContacts()) {
			organization.setType(Organization.ORGANIZATION_TYPE_SUPPLIER);
			node = new CheckNode(organization.getContactName());
			node.setAssociatedObject(organization);
			nodeSupplier.add(node);
			for (OrgContact orgContact : organization.getOrgContacts()) {
				orgContact.setType(Organization.ORGANIZATION_TYPE_SUPPLIER);
				orgContact.setOrgId(organization.getMyContactId());
				orgContactNode = new CheckNode(orgContact.getContactName());
				orgContactNode.setAssociatedObject(orgContact);
				node.add(orgContactNode);
			}
		}
		Map<String, CheckNode> groupsMap = new HashMap<String, CheckNode>();
		for (MyContactGroup myContactGroup : myContactInfo.getMyContactGroups()) {
			node = new CheckNode(myContactGroup.getContactGroupName());
			node.setAssociatedObject(myContactGroup);
			node.setIcon(SparkRes.getImageIcon("SMALL_CURRENT_AGENTS"));
			nodeMyContact.add(node);
			groupsMap.put(myContactGroup.getMyContactGroupId(), node);
		}
		CheckNode groupNode = null;
		for (MyContact myContact : myContactInfo.getMyContacts()) {
			node = new CheckNode(myContact.getContactName());
			node.setAssociatedObject(myContact);
			groupNode = groupsMap.get(myContact.getMyContactGroupId());
			if (groupNode != null) {
				groupNode.add(node);
			}
		}

		// Make sure the last group is visible.
		TreeNode[] nodes = ((DefaultTreeModel) tree.getModel())
				.getPathToRoot(groupNode);
		if (nodes != null && nodes.length > 0) {
			TreePath path = new TreePath(nodes);
			tree.scrollPathToVisible(path);
		}

		// Expand all nodes
		expandTreeNodes(tree);
		expandTreeNodes(customertree);
		expandTreeNodes(suppliertree);
		tree.updateUI();

		nodeCustom.setSelected(true);
		customertree.updateUI();
		nodeSupplier.setSelected(true);
		suppliertree.updateUI();

	}

	private synchronized void createTreeNodes() {
		try {
			nodeCustom = new CheckNode(Res.getString("plugin.mycontact.customer"));
			nodeCustom.setIcon(SparkRes
					.getImageIcon("SMALL_AGENT_IMAGE"));
			nodeSupplier = new CheckNode(Res.getString("plugin.mycontact.supplier"));
			nodeSupplier.setIcon(SparkRes
					.getImageIcon("SMALL_AGENT_IMAGE"));
			nodeMyContact = new CheckNode(Res.getString("plugin.mycontact.mycontact"));
			nodeMyContact.setIcon(SparkRes
					.getImageIcon("SMALL_ALL_CHATS_IMAGE"));

			publicRoot = nodeMyContact;
			tree = new JTree(nodeMyContact);
			customertree = new JTree(nodeCustom);
			suppliertree = new JTree(nodeSupplier);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class NodeSelectionListener extends MouseAdapter {
		JTree tree;

		NodeSelectionListener(JTree tree) {
			this.tree = tree;
		}

		public void mouseClicked(MouseEvent e) {
			int x = e.getX();
			int y = e.getY();
			int row = tree.getRowForLocation(x, y);
			TreePath path = tree.getPathForRow(row);
			if (path != null) {
				try {
					final CheckNode node = (CheckNode) path.getLastPathComponent();
					if (node.getUserObject() != null && e.getClickCount() == 2) {
						if (node.getAssociatedObject() != null
								&& node.getAssociatedObject() != null
								&& node.getAssociatedObject() instanceof OrgContact) {
							final XMPPConnection con = SparkManager
									.getSessionManager().getConnection();
							final MyContactManager contactManager = new MyContactManager(
									con);
							final OrgContact oldContact = (OrgContact) node
									.getAssociatedObject();
							SwingWorker findWorker = new SwingWorker() {
								OrgContact orgContact = null;

								// Look the contact up off the event thread
								public Object construct() {
									orgContact = contactManager
											.findOrgContact(oldContact);
									return orgContact;
								}

								public void finished() {
									if (orgContact != null) {
										orgContact
												.setType(oldContact.getType());
										node.setAssociatedObject(orgContact);
										MyContactDialog dialog = new MyContactDialog(
												(MyContact) node
														.getAssociatedObject());
										dialog.invokeDialog();
										tree.updateUI();
										tree.repaint();
									} else {
										MyContactDialog dialog = new MyContactDialog(
												(MyContact) node
														.getAssociatedObject());
										dialog.invokeDialog();
										tree.updateUI();
										tree.repaint();
									}
								}
							};
							findWorker.start();
						} else if (node.getAssociatedObject() != null
								&& node.getAssociatedObject() != null
								&& node.getAssociatedObject() instanceof MyContact) {
							MyContactDialog dialog = new MyContactDialog(
									(MyContact) node.getAssociatedObject());
							dialog.invokeDialog();
							tree.updateUI();
							tree.repaint();
						}
					} else {
						tree.updateUI();
						tree.repaint();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} // end of if (path != null)
		}
	}
}

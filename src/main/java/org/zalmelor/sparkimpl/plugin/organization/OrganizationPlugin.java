/*
 * Builds the organisation tree panel. On initialisation it registers the departments IQ provider
 * and creates an OrganizationManager on a background SwingWorker. When that work finishes it
 * builds a JTree of CheckNodes from the directory and adds it to the organizer panel. Every person
 * node is also kept in a set, which a one-second Swing Timer walks to refresh each node's presence
 * icon. Department names are mapped to their members' uids, so a double-click on a department
 * opens a private conference with those members, and a double-click on a person opens a chat.
 */
package org.zalmelor.sparkimpl.plugin.organization;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.Timer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.zalmelor.spark.component.CustomTreeEditorRender;
import org.zalmelor.spark.component.CustomTreeRender;
import org.zalmelor.sparkimpl.plugin.organization.OrganizationInfo.Department;
import org.zalmelor.sparkimpl.plugin.organization.OrganizationInfo.Person;
import org.jivesoftware.resource.Res;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.spark.PresenceManager;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.component.CheckNode;
import org.jivesoftware.spark.plugin.Plugin;
import org.jivesoftware.spark.ui.OrganizerPanel;
import org.jivesoftware.spark.ui.conferences.ConferenceUtils;
import org.jivesoftware.spark.util.SwingWorker;
import org.jivesoftware.sparkimpl.settings.local.LocalPreferences;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;

/**
 * 机构树
 */
public class OrganizationPlugin implements Plugin {
	/**
	 * A lazily created singleton that getInstance guards with LOCK.
	 */
	private static OrganizationPlugin plugin = null;
	private static final Object LOCK = new Object();
	/**
	 * Stays empty until the tree is built; after that it holds "company-nickname", which is also
	 * used as the main window title.
	 */
	private String userName="";
	public String getUserName() {
		return userName;
	}
	private OrganizationPlugin() {
	}	

	/**
	 * The lock makes sure that threads calling at the same time all get the same single instance.
	 */
	public static OrganizationPlugin getInstance() {
		synchronized (LOCK) {
			if (null == plugin) {
				plugin = new OrganizationPlugin();
			}
		}
		return plugin;
	}

	private OrganizerPanel organizerPanel = null;

	public JTree tree;
	public CheckNode publicRoot;
	private static OrganizationManager organizationManager;
	/**
	 * Department name to the uids of its direct members. Departments with the same name overwrite
	 * each other here.
	 */
	private Map<String, Set<String>> departmentJids = new HashMap<String, Set<String>>();
	/**
	 * Every person node in the tree, so the timer can refresh presence icons without walking the
	 * tree.
	 */
	private Set<CheckNode> cotactItmes=new HashSet<CheckNode>();
	public Set<CheckNode> getCotactItmes() {
		return cotactItmes;
	}

	/**
	 * Provides the nickname used in the window title and in conference names.
	 */
	private LocalPreferences pref = SettingsManager.getLocalPreferences();

	public void initialize() {
		// Registered before the manager is created so that replies to the departments query can be
		// parsed into OrganizationInfo.
		ProviderManager.getInstance().addIQProvider("departments","org:zalmelor:department", new OrganizationProvider());
		
		final XMPPConnection con = SparkManager.getSessionManager().getConnection();	
		organizerPanel = OrganizerPanel.getOrganizerPanel();
		
		SwingWorker organizationThreadWorker = new SwingWorker() {
			public Object construct() {
				// Runs off the event thread and only constructs the manager; the directory itself
				// is fetched later in createTreeNodes.
				organizationManager = new OrganizationManager(con);				
				return organizationManager;
			}

			public void finished() {
				// finished runs on the Swing event thread, so building and attaching the tree
				// happens there.
				if (organizationManager != null) {					
					createTreeUI();
					// The tree stays null when fetching the directory failed, in which case no
					// refresh timer is started.
					if (tree == null) {
						return;
					}
					// Every second, presence icons are set again for all person nodes and the tree
					// is repainted, so status changes appear with up to a one-second delay.
					final Timer timer=new Timer(1000, new ActionListener() {
							public void actionPerformed(ActionEvent actionEvent) {
							  for(CheckNode checknode : cotactItmes){
								 setCheckNode(checknode);
							  }
								tree.updateUI();
								tree.repaint();
							}
					});					
					timer.start();
				}
			}
		};	
		organizationThreadWorker.start();	
	}

	private void createTreeUI() {
		// Builds the nodes and the JTree; the setup below runs only when the build succeeded.
		createTreeNodes();
		if (tree == null) {
			return;
		}

		expandTree(tree);

		// Editing is turned on so the custom editor can handle clicks inside cells.
		tree.setEditable(true);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.setCellRenderer(new CustomTreeRender());
		tree.setCellEditor(new CustomTreeEditorRender());


		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		// A toggle count of 1000 in effect stops clicks from expanding or collapsing nodes, which
		// leaves double-click free for chats and conferences.
		tree.setToggleClickCount(1000);
		tree.putClientProperty("JTree.lineStyle", "Angled");
		
		JScrollPane treeView = new JScrollPane(tree);
		treeView.setBorder(null);

		// The listener is attached to this tree, so handling works only while the tree is the one
		// built here.
		tree.addMouseListener(new NodeSelectionListener(tree));
		/**
		 * 鼠标在树节点内时为一种手型，在树外时为另一种鼠标初始形状
		 */
		tree.addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseMoved(MouseEvent e) {
				int x = (int) e.getPoint().getX();
				int y = (int) e.getPoint().getY();
				//当前鼠标位置的路径
				final TreePath path = tree.getPathForLocation(x, y);
				if (path == null)
					tree.setCursor(Cursor.getDefaultCursor());
				else
					tree.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			}
		});
		
		treeView.setAutoscrolls(true);
		// Shows the tree in the centre of the organizer panel's main area.
		organizerPanel.getManinPanl().add(treeView, BorderLayout.CENTER);		
    }

	private synchronized void createTreeNodes(){
		try {		
			// Fetches the directory. An XMPPException leaves tree null and is only printed.
			OrganizationInfo info = organizationManager.getOrganizationInfo();		
			         
			CheckNode root = new CheckNode(info.getCompanyName());
			// Sets the window title to the company name, a dash, and the local nickname, e.g.
			// "Acme-li".
			userName=info.getCompanyName()+"-"+pref.getNickname();
			SparkManager.getMainWindow().setTitle(userName);			
			
			Map<String, Department> mapDepartment = info.getRootMap();
			CheckNode node=null;
			Iterator<String> it = mapDepartment.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				// People under the key "none" are added straight under the root, with no
				// department node.
				if (key.equals("none")) {			
					Department department = mapDepartment.get(key);					
					Set<Person> personList = department.getPresonSet();
					for (Person person : personList) {
						node = new CheckNode(person.getName());
						node.setAssociatedObject(person);			
						setCheckNode(node);
						cotactItmes.add(node);
						root.add(node);
					}		
				} else {
					// Each other entry becomes a department node: its people first, then its
					// sub-departments.
					Department department = mapDepartment.get(key);
					node = new CheckNode(department.getDepartmentName(), true, null);
					setTreeLeaf(department, node);
					// Only departments that contain sub-departments recurse.
					if (!department.isParent()) {
						setTreeNodes(department, node, info);						
					}
					root.add(node);
				}
			}
			// Public fields hold the new root and tree so other code can reach them; any earlier
			// tree is replaced.
			publicRoot = root;
			tree = new JTree(root);	
		} catch (XMPPException e) {
			// On failure tree keeps its previous value, which is null on the first build, so the
			// callers return early.
			e.printStackTrace();
		}
	 
	}
	
	private synchronized void setTreeNodes(Department department, CheckNode node,OrganizationInfo info) {
		// For each sub-department, its people are added before its own sub-departments are
		// handled, keeping people at the top of each level.
		Set<Department> departmentList = department.getParentSet();
		for (Department newDepartment : departmentList) {			
			CheckNode nodeitem = new CheckNode(newDepartment.getDepartmentName(), true, null);
			setTreeLeaf(newDepartment, nodeitem);
			node.add(nodeitem);
			if (!newDepartment.isParent()) {
				setTreeNodes(newDepartment, nodeitem, info);
			}
		}
	}

	private synchronized void setTreeLeaf(Department department, CheckNode node) {	
		CheckNode nodeitem = null;
		Set<Person> personList = department.getPresonSet();
		// Gathers the uids of this department's direct members for the conference invite list.
		Set<String>  jidSet = new HashSet<String>();
		for (Person person : personList) {
			nodeitem = new CheckNode(person.getName());
			nodeitem.setAssociatedObject(person);
			setCheckNode(nodeitem);
			jidSet.add(person.getUid());
			node.add(nodeitem);
			cotactItmes.add(nodeitem);
		}
		// Keyed by display name, which is the same text a double-click reads from the node.
		departmentJids.put(department.getDepartmentName(), jidSet);
	}
	
	private void expandTree(JTree tree) {
		// getRowCount grows as each row is expanded, so later passes reach newly shown children
		// and the whole tree opens up.
		for (int i = 0; i <= tree.getRowCount(); i++) {
			tree.expandPath(tree.getPathForRow(i));
		}
	}
	
	private void setCheckNode(CheckNode checknode){
		// Assumes the node holds a Person with a non-null uid; only person nodes are passed in
		// here.
		Presence presence = PresenceManager.getPresence(((Person)checknode.getAssociatedObject()).getUid().toString());		
		checknode.setIcon(PresenceManager.getIconFromPresence(presence));		
	}

	/**
	 * Returning false tells the host this plugin cannot be shut down; shutdown and uninstall do
	 * nothing.
	 */
	public boolean canShutDown() {
		return false;
	}

	public void shutdown() {

	}

	public void uninstall() {
	}
	
	/**
	 * Handles double-clicks: a node with a Person opens a chat, and any other node starts a
	 * conference for the department.
	 */
	class NodeSelectionListener extends MouseAdapter {
		JTree tree;

		NodeSelectionListener(JTree tree) {
			this.tree = tree;
		}

		public void mouseClicked(MouseEvent e) {
			int x = e.getX();
			int y = e.getY();
			// Outside any row this returns -1, getPathForRow gives null, and the click is ignored.
			int row = tree.getRowForLocation(x, y);
			TreePath path = tree.getPathForRow(row);
			if (path != null) {
				try {
					CheckNode node = (CheckNode)path.getLastPathComponent();
					// Nodes without a user object have no name to act on.
					if (node.getUserObject() == null) {
						return;
					}
					if (e.getClickCount() == 2){
						// Department nodes are built with a null associated object, so they take
						// the conference branch.
						if(node.getAssociatedObject()!=null && ((Person)node.getAssociatedObject()).getUid()!=null){
							 SparkManager.getChatManager().activateChat(((Person)node.getAssociatedObject()).getUid().toString(),node.getUserObject().toString());
						}else{
							String nodeName = node.getUserObject().toString();
							String serviceName = SparkManager.getChatManager().getDefaultConferenceService();
							// If no department has this name, jidSet is null and is passed on as
							// it is.
							Set<String> jidSet=departmentJids.get(nodeName);
							// The conference name is the nickname followed by the department name,
							// e.g. "li" and "Sales" give "liSales".
							ConferenceUtils.createPrivateConference(serviceName, Res.getString("message.please.join.in.conference"), pref.getNickname() + nodeName,jidSet);
						}
					}					
			       
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}	
	}

	public JTree getTree() {
		return tree;
	}

	public void setTree(JTree tree) {
		this.tree = tree;
	}

	public CheckNode getPublicRoot() {
		return publicRoot;
	}

	public void setPublicRoot(CheckNode publicRoot) {
		this.publicRoot = publicRoot;
	}
}

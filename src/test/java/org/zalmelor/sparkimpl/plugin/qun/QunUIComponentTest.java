package org.zalmelor.sparkimpl.plugin.qun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.tree.TreePath;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.Workspace;
import org.jivesoftware.spark.ui.ContactMainPanel;
import org.junit.Test;

public class QunUIComponentTest {
	/**
	 * Filled by the Timer in click. Cleared before the second join so that only its messages are
	 * compared.
	 */
	private final List<Object> shown = new ArrayList<Object>();

	static XMPPConnection login(String user) throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "chat.example");
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection con = new XMPPConnection(config);
		con.connect();
		con.login(user, "PASSWORD", "qun-test");
		return con;
	}

	/**
	 * Depth-first, returns the first component of TYPE. With TEXT, only an AbstractButton with
	 * exactly that text matches. Returns null when none does.
	 */
	static Component find(Container parent, Class<?> type, String text) {
		for (Component c : parent.getComponents()) {
			if (type.isInstance(c) && (text == null || c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))) {
				return c;
			}
			Component found = c instanceof Container ? find((Container) c, type, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Clicks on the event thread; the Timer answers 是/确定 to every dialog it opens. */
	private void click(final AbstractButton button) throws Exception {
		// Unlike a one-per-tick answer, this answers YES to every open message on each tick. click
		// returns only after doClick does.
		Timer answer = new Timer(100, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (Window w : Window.getWindows()) {
					if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
						JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
						shown.add(pane.getMessage());
						pane.setValue(JOptionPane.YES_OPTION);
					}
				}
			}
		});
		answer.start();
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					button.doClick();
				}
			});
		} finally {
			answer.stop();
		}
	}

	@Test
	public void joinLeaveAndJoinAgainInOneWindow() throws Exception {
		// zhaolei creates the group and wangfang joins it. The nanoTime suffix makes the name
		// unique, so the row search finds only this run's group.
		XMPPConnection zhao = login("zhaolei");
		XMPPConnection con = login("wangfang");
		String name = "测试群" + System.nanoTime();
		QunInfo info = new QunInfo();
		QunInfo.QunItem item = new QunInfo.QunItem();
		item.setOperater("create");
		item.setQunName(name);
		info.setQunItems(item);
		// Kept so the finally block can delete the group.
		String qunId = new QunManager().createQunInfo(zhao, info).getQunItems().get(0).getQunId();
		JFrame frame = new JFrame();
		try {
			SparkManager.getSessionManager().initializeSession(con, "wangfang", "PASSWORD");
			ContactMainPanel.getContactMainPanel(Workspace.getInstance().getContactList().getContactListScrollPane());
			frame.add(Workspace.getInstance().getContactList().getQunMainPanel());
			frame.setSize(300, 400);
			// The frame is shown so the tree has bounds and the right-click menu can open on its
			// layered pane.
			frame.setVisible(true);
			QunUIComponent ui = new QunUIComponent();
			JTable table = (JTable) find(ui, JTable.class, null);
			AbstractButton join = (AbstractButton) find(ui, AbstractButton.class, "加入群");
			int row = 0;
			// Column 1 holds the group name.
			while (!name.equals(table.getValueAt(row, 1))) {
				row++;
			}
			table.setRowSelectionInterval(row, row);
			QunTree qunTree = QunTree.getInstance();

			click(join);
			assertEquals("[真的要加入选中的组织吗？, 加入成功!]", shown.toString());
			assertEquals("2", table.getValueAt(row, 3));
			// 我的群 shows the group at once, even when it was empty when the tree was built
			final JTree tree = qunTree.getTree();
			final TreePath path = new TreePath(qunTree.getQunNode(name).getPath());
			assertTrue(tree.getRowForPath(path) >= 0);

			// 退出此群: the right-click menu of the group in 我的群
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					Rectangle r = tree.getPathBounds(path);
					// A single right-click (BUTTON3) inside the node's bounds opens its menu.
					tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 2, r.y + 2, 1, false, MouseEvent.BUTTON3));
				}
			});
			// The menu item is looked up in the frame's layered pane.
			click((AbstractButton) find(frame.getLayeredPane(), AbstractButton.class, "退出此群"));
			assertNull(qunTree.getQunNode(name));

			shown.clear();
			click(join);
			assertEquals("[真的要加入选中的组织吗？, 加入成功!]", shown.toString());
			assertNotNull(qunTree.getQunNode(name));
		} finally {
			frame.dispose();
			// zhaolei, the creator, deletes the group even when an assertion failed.
			QunInfo remove = new QunInfo();
			remove.addToDel(qunId);
			QunManager.deleteQunInfo(zhao, remove);
			con.disconnect();
			zhao.disconnect();
		}
	}
}

package org.zalmelor.sparkimpl.plugin.organization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeSet;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.ui.OrganizerPanel;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The plug-in is one for the whole client: the refused request runs first, while it has no tree. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OrganizationPluginTest {

	/**
	 * Runs second: under NAME_ASCENDING, "aRefused…" sorts before "initialize…". By then the
	 * plug-in already has state from that test.
	 */
	@Test
	public void initializeBuildsTheSeedOrganizationAndTheTitle() throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "chat.example");
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection con = new XMPPConnection(config);
		con.connect();
		try {
			con.login("wangfang", "PASSWORD", "organization-test");
			SparkManager.getSessionManager().initializeSession(con, "wangfang", "PASSWORD");
			// With this nickname and a blank title, the expected title is the company name, a
			// hyphen, then the nickname: "示例公司-wangfang".
			SettingsManager.getLocalPreferences().setNickname("wangfang");
			SparkManager.getMainWindow().setTitle("");
			OrganizationPlugin plugin = OrganizationPlugin.getInstance();
			JTree before = plugin.getTree();
			plugin.initialize();
			// The tree is replaced in the background. Waits up to 100 × 100 ms, ten seconds, for
			// getTree to return a different object.
			for (int i = 0; i < 100 && plugin.getTree() == before; i++) {
				Thread.sleep(100);
			}
			// A TreeSet ignores sibling order. Each entry is the path of user objects from the
			// root, e.g. "[示例公司, 李四]".
			final TreeSet<String> paths = new TreeSet<String>();
			final JTree[] shown = new JTree[1];
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					JPanel panel = OrganizerPanel.getOrganizerPanel().getManinPanl();
					// Assumes the centre of the BorderLayout is a JScrollPane whose view is the
					// tree.
					shown[0] = (JTree) ((JScrollPane) ((BorderLayout) panel.getLayout())
							.getLayoutComponent(BorderLayout.CENTER)).getViewport().getView();
					Enumeration<?> nodes = ((DefaultMutableTreeNode) shown[0].getModel().getRoot()).preorderEnumeration();
					while (nodes.hasMoreElements()) {
						paths.add(Arrays.toString(((DefaultMutableTreeNode) nodes.nextElement()).getUserObjectPath()));
					}
				}
			});
			assertSame(plugin.getTree(), shown[0]);
			assertEquals(new TreeSet<String>(Arrays.asList("[示例公司]", "[示例公司, 总经理办公室]", "[示例公司, 研发部]",
					"[示例公司, 研发部, 王芳]", "[示例公司, 研发部, 前端组]", "[示例公司, 研发部, 前端组, 赵磊]", "[示例公司, 李四]")), paths);
			assertEquals("示例公司-wangfang", SparkManager.getMainWindow().getTitle());
		} finally {
			con.disconnect();
		}
	}

	@Test
	public void aRefusedRequestLeavesTheTreeOutWithoutAnError() throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "chat.example");
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection con = new XMPPConnection(config);
		con.connect();
		final List<Throwable> errors = new ArrayList<Throwable>();
		// Collects exceptions thrown on any thread. The previous handler is put back in the
		// finally block.
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				errors.add(e);
			}
		});
		try {
			// not logged in: the server refuses the request for the organization
			SparkManager.getSessionManager().initializeSession(con, "wangfang", "PASSWORD");
			OrganizationPlugin plugin = OrganizationPlugin.getInstance();
			plugin.initialize();
			// Gives the background request a second. The empty invokeAndWait then lets
			// event-thread work already queued run first.
			Thread.sleep(1000);
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
				}
			});
			assertEquals("[]", errors.toString());
			// Holds only while this test runs first, since the plug-in instance is shared with the
			// other test.
			assertNull(plugin.getTree());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
			con.disconnect();
		}
	}
}

package org.zalmelor.sparkimpl.plugin.mycontact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketInterceptor;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.component.CheckNode;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.zalmelor.sparkimpl.plugin.mycontact.model.MyContact;
import org.zalmelor.sparkimpl.plugin.mycontact.model.MyContactGroup;
import org.zalmelor.sparkimpl.plugin.mycontact.model.MyContactInfo;
import org.zalmelor.sparkimpl.plugin.mycontact.model.OrgContact;
import org.zalmelor.sparkimpl.plugin.mycontact.model.Organization;

/**
 * All tests share one connection, logged in once as wangfang. They rely on the server's stored
 * contacts, such as the group 同学 and the id P4002.
 */
public class MyContactManagerTest {
	private static XMPPConnection con;
	private static MyContactManager manager;

	@BeforeClass
	public static void login() throws Exception {
		MyContactsPlugin.getInstance().initialize();
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "chat.example");
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		con = new XMPPConnection(config);
		con.connect();
		con.login("wangfang", "PASSWORD", "mycontact-test");
		manager = new MyContactManager(con);
	}

	@AfterClass
	public static void logout() {
		con.disconnect();
	}

	/** sets (check=false) or checks every String property of the bean to "TAG.property" */
	private static <T> T each(T bean, String tag, boolean check) throws Exception {
		// Only String properties that have a setter are touched. For example, tag "group" sets
		// contactGroupName to "group.contactGroupName".
		for (PropertyDescriptor p : Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors()) {
			if (p.getPropertyType() == String.class && p.getWriteMethod() != null) {
				if (check) {
					assertEquals(tag + "." + p.getName(), p.getReadMethod().invoke(bean));
				} else {
					p.getWriteMethod().invoke(bean, tag + "." + p.getName());
				}
			}
		}
		return bean;
	}

	@Test
	public void xmlKeepsEveryListAndField() throws Exception {
		MyContactInfo info = each(new MyContactInfo(), "info", false);
		info.addMyContactGroup(each(new MyContactGroup(), "group", false));
		// The tag holds < & and >, so the round trip must escape them.
		info.addMyContact(each(new MyContact(), "contact <&>", false));
		for (String kind : new String[] { "customer", "supplier" }) {
			Organization org = each(new Organization(), kind, false);
			org.addOrgContact(each(new OrgContact(), kind + "Contact", false));
			if (kind.equals("customer")) {
				info.addCustomerContact(org);
			} else {
				info.addSupplierContact(org);
			}
		}

		// Writes the info to XML and reads it back. Each list must return with its one element and
		// every field.
		MyContactInfo read = MyContactManager.getMyContactInfoFromXml(MyContactManager.getXml(info));
		each(read, "info", true);
		each(read.getMyContactGroups().get(0), "group", true);
		each(read.getMyContacts().get(0), "contact <&>", true);
		each(read.getCustomerContacts().get(0), "customer", true);
		each(read.getCustomerContacts().get(0).getOrgContacts().get(0), "customerContact", true);
		each(read.getSupplierContacts().get(0), "supplier", true);
		each(read.getSupplierContacts().get(0).getOrgContacts().get(0), "supplierContact", true);
	}

	@Test
	public void listallGivesGroupsContactsAndOrganizations() {
		MyContactInfo info = manager.getContactInfo().getMyContactInfo();
		assertEquals(2, info.getMyContactGroups().size());
		assertEquals("同学", info.getMyContactGroups().get(0).getContactGroupName());
		assertEquals(info.getMyContactGroups().get(0).getMyContactGroupId(),
				info.getMyContacts().get(0).getMyContactGroupId());
		assertEquals("华东贸易有限公司", info.getCustomerContacts().get(0).getContactName());
		assertEquals("陈静", info.getCustomerContacts().get(0).getOrgContacts().get(0).getContactName());
		assertEquals("孙强", info.getSupplierContacts().get(0).getOrgContacts().get(0).getContactName());
	}

	@Test
	public void updateIsStored() {
		// Needs at least two stored contacts.
		MyContact contact = manager.getContactInfo().getMyContactInfo().getMyContacts().get(1);
		String remark = contact.getRemark();
		// nanoTime makes the remark differ from the stored one, so an update that is not stored
		// fails the next assertion.
		contact.setRemark("测试备注" + System.nanoTime());
		assertEquals("success", manager.updateMyContact(contact).getResult());
		assertEquals(contact.getRemark(),
				manager.getContactInfo().getMyContactInfo().getMyContacts().get(1).getRemark());
		contact.setRemark(remark);
		manager.updateMyContact(contact);
	}

	@Test
	public void findSupplierContactGivesTheStoredContact() {
		OrgContact wanted = new OrgContact();
		wanted.setMyContactId("P4002");
		OrgContact found = manager.findOrgContact(wanted);
		assertEquals("孙强", found.getContactName());
		assertEquals("北方电子有限公司", found.getOrgName());

		wanted.setMyContactId("unknown");
		assertNull(manager.findOrgContact(wanted));
	}

	/** the dialog titled TITLE once it shows, or null after five seconds */
	private static JDialog shown(String title) throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w instanceof JDialog && title.equals(((JDialog) w).getTitle())) {
					return (JDialog) w;
				}
			}
			Thread.sleep(100);
		}
		return null;
	}

	@Test
	public void panelAsksTheServerOffTheEventThread() throws Exception {
		// Counts MyContactIQ packets sent from the event thread. The test requires zero.
		final int[] onEventThread = { 0 };
		PacketInterceptor watch = new PacketInterceptor() {
			public void interceptPacket(Packet packet) {
				if (SwingUtilities.isEventDispatchThread()) {
					onEventThread[0]++;
				}
			}
		};
		// Removed in the finally block because the connection is shared with the other tests.
		con.addPacketInterceptor(watch, new PacketTypeFilter(MyContactIQ.class));
		try {
			SparkManager.getSessionManager().initializeSession(con, "wangfang", "PASSWORD");
			final MyContactPanel[] panel = new MyContactPanel[1];
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					panel[0] = new MyContactPanel();
				}
			});
			// The customer tree fills in the background; waits up to five seconds for its first
			// child.
			for (int i = 0; i < 50 && panel[0].nodeCustom.getChildCount() == 0; i++) {
				Thread.sleep(100);
			}
			// a double-click on the customer's contact 陈静 looks it up, then opens it
			final CheckNode contact = (CheckNode) panel[0].nodeCustom.getChildAt(0).getChildAt(0);
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					Rectangle r = panel[0].customertree.getPathBounds(new TreePath(contact.getPath()));
					// Click count 2 is a double-click, aimed two pixels inside the node's bounds.
					panel[0].customertree.dispatchEvent(new MouseEvent(panel[0].customertree, MouseEvent.MOUSE_CLICKED,
							0, 0, r.x + 2, r.y + 2, 2, false, MouseEvent.BUTTON1));
				}
			});
			// The dialog is titled with the contact's name. It is disposed so that it does not
			// stay open.
			shown("陈静").dispose();
			assertEquals(0, onEventThread[0]);
		} finally {
			con.removePacketInterceptor(watch);
		}
	}
}

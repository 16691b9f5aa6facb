package org.zalmelor.sparkimpl.plugin.mycontact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.zalmelor.sparkimpl.plugin.mycontact.model.MyContact;
import org.zalmelor.sparkimpl.plugin.mycontact.model.MyContactGroup;
import org.zalmelor.sparkimpl.plugin.mycontact.model.MyContactInfo;
import org.zalmelor.sparkimpl.plugin.mycontact.model.OrgContact;
import org.zalmelor.sparkimpl.plugin.mycontact.model.Organization;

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
		MyContact contact = manager.getContactInfo().getMyContactInfo().getMyContacts().get(1);
		String remark = contact.getRemark();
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
}

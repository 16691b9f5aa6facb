package org.zalmelor.sparkimpl.plugin.addressbooks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.provider.ProviderManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.zalmelor.sparkimpl.plugin.addressbooks.AddressBookInfo.AddressbookItem;

public class AddressBooksManagerTest {
	private XMPPConnection con;
	private AddressBooksManager manager = new AddressBooksManager();

	@Before
	public void login() throws Exception {
		// as AddressBookPlugin.initialize() does
		ProviderManager.getInstance().addIQProvider("addressBooks", "address-books", new AddressBooksProvider());
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "chat.example");
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		con = new XMPPConnection(config);
		con.connect();
		con.login("lisi", "PASSWORD", "addressbooks-test");
	}

	@After
	public void logout() {
		con.disconnect();
	}

	private AddressbookItem save(String operater, String id, String name) throws Exception {
		AddressbookItem item = new AddressbookItem();
		item.setOperater(operater);
		item.setAddressbookId(id);
		item.setName(name);
		item.setCompanyName("示例公司");
		item.setDepartmentName("销售部");
		item.setTell("010-1234");
		item.setPhoneTell("13900000000");
		item.setEmail("a@b.example");
		AddressBookInfo info = new AddressBookInfo();
		info.setAddressbookItems(item);
		return manager.createBookInfo(con, info).getAddressbookItems().get(0);
	}

	private AddressbookItem listed(String id) throws Exception {
		for (AddressbookItem item : manager.getAddressBookInfo(con).getAddressbookItems()) {
			if (item.getAddressbookId().equals(id)) {
				return item;
			}
		}
		return null;
	}

	@Test
	public void createUpdateAndDelete() throws Exception {
		String id = save("create", null, "张三").getAddressbookId();
		assertEquals("张三", listed(id).getName());
		assertEquals("13900000000", listed(id).getPhoneTell());

		assertEquals("张三丰", save("update", id, "张三丰").getName());
		assertEquals("张三丰", listed(id).getName());

		AddressBookInfo del = new AddressBookInfo();
		del.addToDel(id);
		manager.deleteBookInfo(con, del);
		assertNull(listed(id));
		manager.exit(con);
	}
}

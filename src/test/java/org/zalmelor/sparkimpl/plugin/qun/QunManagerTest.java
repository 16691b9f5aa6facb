package org.zalmelor.sparkimpl.plugin.qun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class QunManagerTest {
	private XMPPConnection con;
	private QunManager manager = new QunManager();

	@Before
	public void login() throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "chat.example");
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		con = new XMPPConnection(config);
		con.connect();
		con.login("wangfang", "PASSWORD", "qun-test");
	}

	@After
	public void logout() {
		con.disconnect();
	}

	private QunInfo.QunItem send(String operater, String qunId, String qunName, String description) throws Exception {
		QunInfo info = new QunInfo();
		QunInfo.QunItem item = new QunInfo.QunItem();
		item.setOperater(operater);
		item.setQunId(qunId);
		item.setQunName(qunName);
		item.setDescription(description);
		info.setQunItems(item);
		if (operater.equals("delete")) {
			info = QunManager.deleteQunInfo(con, info);
		} else if (operater.equals("join")) {
			info = manager.joinQun(con, info);
		} else {
			info = manager.createQunInfo(con, info);
		}
		return info.getQunItems().get(0);
	}

	private QunInfo.QunItem listed(String qunId) throws Exception {
		for (QunInfo.QunItem item : QunManager.getQunInfo(con).getQunItems()) {
			if (item.getQunId().equals(qunId)) {
				return item;
			}
		}
		return null;
	}

	@Test
	public void createUpdateJoinLeaveAndRemove() throws Exception {
		String name = "测试群" + System.nanoTime();
		QunInfo.QunItem created = send("create", null, name, "旧的描述");
		assertNotNull(created.getQunId());
		assertEquals("王芳", created.getAdministrators().get("wangfang@chat.example"));
		assertEquals("1", created.getNumber());

		name = name + "改";
		send("update", created.getQunId(), name, "新的描述");
		assertEquals(name, listed(created.getQunId()).getQunName());
		assertEquals("新的描述", listed(created.getQunId()).getDescription());

		assertEquals("userexsist", send("join", null, name, null).getOperater());
		assertEquals("deleteSuccess", send("delete", null, name, null).getOperater());
		assertEquals("usernotexsist", send("delete", null, name, null).getOperater());
		QunInfo.QunItem joined = send("join", null, name, null);
		assertEquals("addsuccess", joined.getOperater());
		assertEquals("王芳", joined.getMembers().get("wangfang@chat.example"));
		assertEquals("0", joined.getAdmin());
		assertEquals("1", listed(created.getQunId()).getNumber());

		QunInfo remove = new QunInfo();
		remove.addToDel(created.getQunId());
		QunManager.deleteQunInfo(con, remove);
		assertNull(listed(created.getQunId()));
		assertEquals("groupnotexsist", send("join", null, name, null).getOperater());
		assertEquals("QunNotFound", send("delete", null, name, null).getOperater());
	}
}

package org.zalmelor.sparkimpl.plugin.vcard;

import static org.junit.Assert.assertEquals;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.provider.ProviderManager;
import org.junit.Test;

public class MyVcardManagerTest {

	private String finish(String user) throws Exception {
		ProviderManager.getInstance().addIQProvider("flag", "org:zalmelor:flag", new MyVcardProvider());
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "chat.example");
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection con = new XMPPConnection(config);
		con.connect();
		try {
			con.login(user, "PASSWORD", "flag-test");
			return new MyVcardManager(con).getMyVcardInfo().getFinish();
		} finally {
			con.disconnect();
		}
	}

	@Test
	public void summaryNotHandedIn() throws Exception {
		assertEquals("no", finish("wangfang"));
	}

	@Test
	public void summaryHandedIn() throws Exception {
		assertEquals("yes", finish("zhaolei"));
	}
}

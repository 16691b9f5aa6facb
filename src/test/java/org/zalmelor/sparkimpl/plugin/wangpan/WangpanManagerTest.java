package org.zalmelor.sparkimpl.plugin.wangpan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.kuaipan.client.model.AccessToken;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The Kuaipan token kept on the server (prosody, mod_wangpan). */
public class WangpanManagerTest {
	private XMPPConnection con;

	@Before
	public void login() throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "chat.example");
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		con = new XMPPConnection(config);
		con.connect();
		con.login("lisi", "PASSWORD", "wangpan-test");
		// the panel registers the provider of the answers, as in the client
		new WangpanPanel(new KuaipanLocalAPIImp());
	}

	@After
	public void logout() {
		con.disconnect();
	}

	@Test
	public void tokenIsSavedFoundAndRemoved() throws Exception {
		WangpanManager manager = new WangpanManager(con);
		// The key and secret hold < and &, so they must come back unchanged after passing through
		// XML.
		manager.saveToken(new AccessToken("k<1>", "s&2"));
		AccessToken token = manager.findToken();
		assertEquals("k<1>", token.key);
		assertEquals("s&2", token.secret);

		// Saving null removes the token, after which findToken gives null.
		manager.saveToken(null);
		assertNull(manager.findToken());
	}
}

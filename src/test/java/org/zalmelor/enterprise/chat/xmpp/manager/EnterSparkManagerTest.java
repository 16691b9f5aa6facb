package org.zalmelor.enterprise.chat.xmpp.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.jivesoftware.sparkimpl.settings.local.LocalPreferences;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;
import org.junit.Test;

public class EnterSparkManagerTest {

	@Test
	public void loginHostIsComparedWithTheCenterServer() {
		// Preferences are shared, so the original host is restored in finally.
		LocalPreferences pref = SettingsManager.getLocalPreferences();
		String host = pref.getXmppHost();
		try {
			pref.setXmppHost("localhost"); // center.server
			assertTrue(EnterSparkManager.isLoginCenterServer());
			pref.setXmppHost("127.0.0.1");
			assertFalse(EnterSparkManager.isLoginCenterServer());
		} finally {
			pref.setXmppHost(host);
		}
	}
}

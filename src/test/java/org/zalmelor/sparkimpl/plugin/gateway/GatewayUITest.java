package org.zalmelor.sparkimpl.plugin.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.Collections;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.sparkimpl.plugin.gateways.transports.MSNTransport;
import org.jivesoftware.sparkimpl.plugin.gateways.transports.QQTransport;
import org.jivesoftware.sparkimpl.plugin.gateways.transports.Transport;
import org.jivesoftware.sparkimpl.plugin.gateways.transports.TransportUtils;
import org.jivesoftware.sparkimpl.settings.local.LocalPreferences;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;
import org.junit.Test;

public class GatewayUITest {

	/**
	 * Clicks every button with that exact text, not just the first. Each click runs on the event
	 * thread and is waited for. A matching button is not searched inside.
	 */
	private static void click(Container c, final String text) throws Exception {
		for (final Component child : c.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						((AbstractButton) child).doClick();
					}
				});
			} else if (child instanceof Container) {
				click((Container) child, text);
			}
		}
	}

	@Test
	public void qqLoginRegistersAtTheGatewayAndLogoutUnregisters() throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "chat.example");
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection con = new XMPPConnection(config);
		con.connect();
		try {
			// Logging in inside the try means the connection is still closed when the login fails.
			con.login("wangfang", "PASSWORD", "gateway-test");
			SparkManager.getSessionManager().initializeSession(con, "wangfang", "PASSWORD");
			Transport qq = new QQTransport("qq.chat.example");
			GatewayUI ui = (GatewayUI) new GatewayPrefernce(Collections.singletonList(qq)).getGUI();
			ui.setQQUsername("10001");
			ui.setQQPassword("qq-secret");

			// The label must equal the button text exactly, or nothing is clicked and the
			// assertion fails.
			click(ui, "QQ登录");
			assertTrue(TransportUtils.isRegistered(con, qq));
			click(ui, "退出QQ");
			assertFalse(TransportUtils.isRegistered(con, qq));
		} finally {
			con.disconnect();
		}
	}

	@Test
	public void savedQqLoginWhenTheServerOffersOnlyMsn() throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "chat.example");
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection con = new XMPPConnection(config);
		con.connect();
		// Local preferences outlive the test. The finally block turns off saving and clears the
		// password so later tests see no saved QQ login.
		LocalPreferences pref = SettingsManager.getLocalPreferences();
		try {
			con.login("wangfang", "PASSWORD", "gateway-test");
			SparkManager.getSessionManager().initializeSession(con, "wangfang", "PASSWORD");
			pref.setQQSaveLoginData(true);
			pref.setQQUsername("10001");
			pref.setQQPassword("qq-secret");
			Transport msn = new MSNTransport("msn.chat.example");
			GatewayUI ui = (GatewayUI) new GatewayPrefernce(Collections.singletonList(msn)).getGUI();

			// With only MSN offered, the saved QQ login adds nothing: the panel holds exactly one
			// component.
			assertEquals(1, ui.getComponentCount());
		} finally {
			pref.setQQSaveLoginData(false);
			pref.setQQPassword("");
			con.disconnect();
		}
	}
}

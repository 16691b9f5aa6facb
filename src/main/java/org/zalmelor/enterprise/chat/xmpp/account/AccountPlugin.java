/*
 * Plugin that registers AccountProvider at startup, so IQ packets with an account child element in
 * the given namespace are parsed into AccountIQ objects.
 */
package org.zalmelor.enterprise.chat.xmpp.account;

import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.spark.plugin.Plugin;

public class AccountPlugin implements Plugin {

	public boolean canShutDown() {
		return false;
	}

	public void initialize() {
		// Register the parser for account IQ packets
		ProviderManager.getInstance().addIQProvider("account",
				"org:zalmelor:enterprise:enterprise", new AccountProvider());
	}

	public void shutdown() {

	}

	public void uninstall() {

	}

}

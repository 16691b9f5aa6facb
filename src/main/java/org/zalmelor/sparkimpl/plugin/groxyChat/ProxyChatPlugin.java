package org.zalmelor.sparkimpl.plugin.groxyChat;

import org.zalmelor.sparkimpl.plugin.saveChatData.ChatDataProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.spark.plugin.Plugin;

public class ProxyChatPlugin implements Plugin {

	/**
	 * Don't allow Spark to shutdown this plugin.
	 * 
	 * @return false, Spark is not allowed to shutdown this plugin.
	 */
	public boolean canShutDown() {
		return false;
	}

	/**
	 * Registers the IQ provider for chat:message.
	 */
	public void initialize() {
		ProviderManager.getInstance().addIQProvider("chat", "chat:message", new ProxyChatProvider());
	}

	/**
	 * Not implemented.
	 */
	public void shutdown() {

	}

	/**
	 * Not implemented.
	 */
	public void uninstall() {

	}
}

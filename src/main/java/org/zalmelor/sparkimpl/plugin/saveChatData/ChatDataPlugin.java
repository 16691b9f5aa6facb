/*
 * Registers a Smack IQ provider when Spark initializes the plugin, so server replies carrying chat
 * data are parsed by ChatDataProvider; shutdown and uninstall do nothing.
 */
package org.zalmelor.sparkimpl.plugin.saveChatData;

import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.spark.plugin.Plugin;

public class ChatDataPlugin implements Plugin{
	
	@Override
	public boolean canShutDown() {
		return false;
	}
	
	/**
	 * 注册接受Chatdata（服务器返回）的provider
	 */
	public void initialize() {
		// Only IQ child elements named "chatdatas" in the "org:zalmelor:chatdata" namespace are
		// routed to this provider.
		ProviderManager.getInstance().addIQProvider("chatdatas",
                "org:zalmelor:chatdata", new ChatDataProvider());
	}
	
	@Override
	public void shutdown() {
	}
	@Override
	public void uninstall() {
	}
}

/*
 * Spark plugin whose only action, in initialize, is to register NoticeDataProvider for noticedatas
 * IQ elements in the org:zalmelor:noticedata namespace so that incoming notice packets get parsed.
 */
package org.zalmelor.sparkimpl.shownotice;

import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.spark.plugin.Plugin;

public class ShowNoticePlugin implements Plugin {

	@Override
	public boolean canShutDown() {
		return false;
	}

	@Override
	public void initialize() {
		
		ProviderManager.getInstance().addIQProvider("noticedatas", "org:zalmelor:noticedata", new NoticeDataProvider());		
	}

	@Override
	public void shutdown() {

	}

	@Override
	public void uninstall() {

	}

}

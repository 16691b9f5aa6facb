/*
 * Implements IWangpanAPI on top of the cloud client's AuthorizedAPIFactory, whose static token and
 * api fields hold the session. init() must run first: it loads an access token over the XMPP
 * connection and builds the instance. getFiles goes through getInstanceByToken(), while the other
 * calls use the static api field directly.
 */
package org.zalmelor.sparkimpl.plugin.wangpan;

import com.kuaipan.client.model.AccessToken;
import com.kuaipan.client.model.KuaipanFile;
import com.kuaipan.test.AuthorizedAPIFactory;

import java.io.InputStream;
import java.io.OutputStream;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.spark.SparkManager;

public class KuaipanLocalAPIImp implements IWangpanAPI{

	@Override
	public void init() {
		XMPPConnection con = SparkManager.getSessionManager().getConnection();
		WangpanManager kuaipanManager = new WangpanManager(con);
		AccessToken token = kuaipanManager.findToken();
		// If no token is found, the factory is left as it was.
		if (token != null) {
			AuthorizedAPIFactory.token = token;
			AuthorizedAPIFactory.getInstanceByToken();
		}
		
	}

	@Override
	public KuaipanFile getFiles(String path) throws Exception {
		return AuthorizedAPIFactory.getInstanceByToken().metadata(path, true);
	}

	@Override
	public KuaipanFile createFolder(String path) throws Exception {
		return AuthorizedAPIFactory.api.createFolder(path);
	}

	@Override
	public KuaipanFile uploadFile(String path, InputStream is, long length, boolean overwrite, FileProgressListener fpl) throws Exception {
		return AuthorizedAPIFactory.api.uploadFile(path, is, length, overwrite, fpl);
	}

	@Override
	public int downloadFile(String path, OutputStream os, FileProgressListener fpl) throws Exception {
		// Only the status code is returned; FileSync treats 200 as success.
		return AuthorizedAPIFactory.api.downloadFile(path, os, fpl).code;
	}

	@Override
	public KuaipanFile delete(String path) throws Exception {
		return AuthorizedAPIFactory.api.delete(path);
	}

	@Override
	public KuaipanFile move(String from, String to) throws Exception {
		return AuthorizedAPIFactory.api.move(from, to);
	}

	@Override
	public long getLimit() {
		// 300 * 1024 * 1024 = 314,572,800 bytes (300 MiB), computed in int arithmetic.
		return 300*1024*1024;
	}

}

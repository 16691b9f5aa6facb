// Stands in for the Kuaipan SDK's Session (com.kuaipan.client.session), members the project calls only.
package com.kuaipan.client.session;

import com.kuaipan.client.model.AccessToken;

/**
 * 一个应用（consumer key/secret）访问快盘的会话；授权后 token 是访问令牌。
 */
public abstract class Session {

	public enum Root {
		KUAIPAN, APP_FOLDER
	}

	public Root root;
	public AccessToken token;

	public Session(String consumerKey, String consumerSecret, Root root) {
		this.root = root;
	}
}

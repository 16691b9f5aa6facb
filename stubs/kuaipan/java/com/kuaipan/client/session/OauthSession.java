// Stands in for the Kuaipan SDK's OauthSession (com.kuaipan.client.session), members the project calls only.
package com.kuaipan.client.session;

/**
 * OAuth 方式的会话：KuaipanAPI.requestToken() 取得请求令牌，用户授权后 accessToken() 换得访问令牌。
 */
public class OauthSession extends Session {

	/** 请求令牌，requestToken() 之后才有 */
	public String requestToken;

	public OauthSession(String consumerKey, String consumerSecret, Root root) {
		super(consumerKey, consumerSecret, root);
	}
}

// Stands in for the Kuaipan SDK's AccessToken (com.kuaipan.client.model), members the project calls only.
package com.kuaipan.client.model;

/**
 * 快盘授权后得到的访问令牌。
 */
public class AccessToken {

	public String key;
	public String secret;

	public AccessToken(String key, String secret) {
		this.key = key;
		this.secret = secret;
	}
}

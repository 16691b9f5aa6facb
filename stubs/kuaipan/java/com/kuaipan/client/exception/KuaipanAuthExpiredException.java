// Stands in for the Kuaipan SDK's KuaipanAuthExpiredException (com.kuaipan.client.exception), members the project calls only.
package com.kuaipan.client.exception;

/**
 * 令牌无效或已过期。
 */
public class KuaipanAuthExpiredException extends Exception {

	private static final long serialVersionUID = 1L;

	public KuaipanAuthExpiredException() {
		super("authorization expired");
	}
}

// Stands in for the Kuaipan SDK's KuaipanServerException (com.kuaipan.client.exception), members the project calls only.
package com.kuaipan.client.exception;

import com.kuaipan.client.model.KuaipanHTTPResponse;

/**
 * 服务端答了一个错误；raw 是应答的原文。
 */
public class KuaipanServerException extends Exception {

	private static final long serialVersionUID = 1L;

	public String raw;

	public KuaipanServerException(KuaipanHTTPResponse resp) {
		super("server error " + resp.code + ": " + resp.content);
		this.raw = resp.content;
	}
}

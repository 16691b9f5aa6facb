// Stands in for the Kuaipan SDK's KuaipanIOException (com.kuaipan.client.exception), members the project calls only.
package com.kuaipan.client.exception;

public class KuaipanIOException extends Exception {

	private static final long serialVersionUID = 1L;

	public KuaipanIOException(String message) {
		super(message);
	}

	public KuaipanIOException(Exception cause) {
		super(cause);
	}
}

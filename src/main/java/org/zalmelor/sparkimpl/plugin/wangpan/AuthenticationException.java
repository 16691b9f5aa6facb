/*
 * Checked exception with an optional message, so callers must catch or declare it.
 */
package org.zalmelor.sparkimpl.plugin.wangpan;

/**
 * 网盘拒绝了用户名或密码（HTTP 401）。
 */
public class AuthenticationException extends Exception {

	private static final long serialVersionUID = 1L;

	public AuthenticationException() {
		super();
	}

	public AuthenticationException(String message) {
		super(message);
	}
}

/*
 * Unchecked exception with a fixed message, so it can leave copy loops without being declared.
 */
package org.zalmelor.sparkimpl.plugin.wangpan;

/**
 * 用户取消了传输：由 FileProgressListener.processing 抛出，中止正在进行的上传或下载。
 */
public class UserStopException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public UserStopException() {
		super("用户取消了传输");
	}
}

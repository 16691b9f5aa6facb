// Stands in for the Kuaipan SDK's KuaipanHTTPResponse (com.kuaipan.client.model), members the project calls only.
package com.kuaipan.client.model;

/**
 * 一次请求的应答：HTTP 状态码和正文。
 */
public class KuaipanHTTPResponse {

	public int code = -1;
	public String content;
}

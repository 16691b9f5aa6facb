// Stands in for the Kuaipan SDK's KuaipanURL (com.kuaipan.client.model), members the project calls only.
package com.kuaipan.client.model;

import java.util.Map;

/**
 * 一个请求的地址：url，查询串 query，附加的请求头 headers。
 */
public class KuaipanURL {

	public String url;
	public String query;
	public Map<String, String> headers;

	public KuaipanURL(String url) {
		this.url = url;
	}
}

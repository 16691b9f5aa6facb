// Stands in for the Kuaipan SDK's JSONUtility (com.kuaipan.client), members the project calls only.
package com.kuaipan.client;

import java.util.Map;

import org.json.simple.parser.JSONParser;

public class JSONUtility {

	/**
	 * 把应答正文读成 Map（json-simple 的 JSONObject，数组是 JSONArray）；正文不是 JSON 对象时为 null。
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> parse(String content) {
		if (content == null) {
			return null;
		}
		try {
			Object value = new JSONParser().parse(content);
			if (value instanceof Map) {
				return (Map<String, Object>) value;
			}
		} catch (Exception e) {
		}
		return null;
	}
}

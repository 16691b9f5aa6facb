// Stands in for the Kuaipan SDK's KuaipanFile (com.kuaipan.client.model), members the project calls only.
package com.kuaipan.client.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 快盘（或公司网盘）上的一个文件或目录，由应答的 JSON 读出。
 */
public class KuaipanFile {

	public String name;
	public String path;
	public String root;
	/** "folder" 或 "file" */
	public String type;
	public long size;
	public boolean is_deleted;
	public List<KuaipanFile> files;

	public KuaipanFile() {
	}

	@SuppressWarnings("unchecked")
	public KuaipanFile(Map<String, Object> map) {
		name = (String) map.get("name");
		path = (String) map.get("path");
		root = (String) map.get("root");
		type = (String) map.get("type");
		if (map.get("size") != null) {
			size = ((Number) map.get("size")).longValue();
		}
		is_deleted = Boolean.TRUE.equals(map.get("is_deleted"));
		if (map.get("files") != null) {
			files = new ArrayList<KuaipanFile>();
			for (Object one : (List<Object>) map.get("files")) {
				files.add(new KuaipanFile((Map<String, Object>) one));
			}
		}
	}
}

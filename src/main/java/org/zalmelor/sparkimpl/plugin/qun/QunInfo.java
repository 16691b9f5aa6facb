/*
 * Carries qun data as an IQ: a list of QunItem entries and a list of ids to delete.
 * getChildElementXML writes one qun element per item with its six text fields, then an items
 * element listing the ids. The administrators and members maps are filled when parsing and are not
 * part of the outgoing XML.
 */
package org.zalmelor.sparkimpl.plugin.qun;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 群信息：群列表的请求与应答，以及要删除的群
 */
public class QunInfo extends IQ {
	private List<QunItem> qunItems = new ArrayList<QunItem>();
	private List<String> toDel = new ArrayList<String>();

	public List<QunItem> getQunItems() {
		return qunItems;
	}

	/**
	 * Appends rather than replaces, so each call adds one more item; QunProvider calls it once per
	 * parsed qun.
	 */
	public void setQunItems(QunItem qunItem) {
		this.qunItems.add(qunItem);
	}

	public List<String> getToDel() {
		return toDel;
	}

	public void addToDel(String id) {
		this.toDel.add(id);
	}

	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<quns xmlns=\"org:zalmelor:qun\">");
		// Example: an item with qunId "7" and qunName "A&B" gives
		// <qun><qunId>7</qunId><qunName>A&amp;B</qunName></qun>.
		for (QunItem item : qunItems) {
			buf.append("<qun>");
			append(buf, "qunId", item.getQunId());
			append(buf, "qunName", item.getQunName());
			append(buf, "description", item.getDescription());
			append(buf, "number", item.getNumber());
			append(buf, "admin", item.getAdmin());
			append(buf, "operater", item.getOperater());
			buf.append("</qun>");
		}
		// With nothing to delete, the items element is left out entirely.
		if (!toDel.isEmpty()) {
			buf.append("<items>");
			for (String id : toDel) {
				append(buf, "item", id);
			}
			buf.append("</items>");
		}
		buf.append("</quns>");
		return buf.toString();
	}

	private static void append(StringBuilder buf, String name, String value) {
		// A null value omits the element; an empty string still writes an empty pair of tags.
		if (value != null) {
			buf.append("<").append(name).append(">").append(StringUtils.escapeForXML(value))
					.append("</").append(name).append(">");
		}
	}

	public static class QunItem {
		private String qunId;
		private String qunName;
		private String description;
		private String number;
		private String admin;
		private String operater;
		/**
		 * Keyed by jid in insertion order, which is document order when filled by QunProvider. A
		 * repeated jid keeps its first position but takes the later name.
		 */
		private Map<String, String> administrators = new LinkedHashMap<String, String>();
		private Map<String, String> members = new LinkedHashMap<String, String>();

		public String getQunId() {
			return qunId;
		}

		public void setQunId(String qunId) {
			this.qunId = qunId;
		}

		public String getQunName() {
			return qunName;
		}

		public void setQunName(String qunName) {
			this.qunName = qunName;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getNumber() {
			return number;
		}

		public void setNumber(String number) {
			this.number = number;
		}

		public String getAdmin() {
			return admin;
		}

		public void setAdmin(String admin) {
			this.admin = admin;
		}

		public String getOperater() {
			return operater;
		}

		public void setOperater(String operater) {
			this.operater = operater;
		}

		public Map<String, String> getAdministrators() {
			return administrators;
		}

		public Map<String, String> getMembers() {
			return members;
		}
	}
}

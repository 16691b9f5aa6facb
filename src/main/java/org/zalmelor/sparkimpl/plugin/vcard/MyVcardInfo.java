/*
 * Extends VCard with a single finish string and sends it in place of vCard fields.
 */
package org.zalmelor.sparkimpl.plugin.vcard;

import org.jivesoftware.smackx.packet.VCard;

/**
 * 控制是否未填写过报表
 */
public class MyVcardInfo extends VCard{
	private String finish;

	public String getFinish() {
		return finish;
	}

	public void setFinish(String finish) {
		this.finish = finish;
	}
	
	/**
	 * Overrides the vCard body, so the packet carries only a flag element; a null finish is
	 * appended as the text "null".
	 */
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<flag xmlns=\"org:zalmelor:flag\">");
		buf.append("<finish>").append(finish).append("</finish>");
		buf.append("</flag>");
		return buf.toString();
	}	
}

/*
 * Writes a MyContactsPlugin element with command, result and content children, each written only
 * when set and each XML-escaped.
 */
package org.zalmelor.sparkimpl.plugin.mycontact;

import org.zalmelor.sparkimpl.plugin.mycontact.model.MyContactInfo;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 我的联系人的请求与应答：命令、结果，以及以XML文本传送的联系人信息
 */
public class MyContactIQ extends IQ {
	private String command;
	private String result;
	private MyContactInfo myContactInfo;

	public void setCommand(String command) {
		this.command = command;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public MyContactInfo getMyContactInfo() {
		return myContactInfo;
	}

	public void setMyContactInfo(MyContactInfo myContactInfo) {
		this.myContactInfo = myContactInfo;
	}

	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<MyContactsPlugin xmlns=\"com:zalmelor:mycontact\">");
		if (command != null) {
			buf.append("<command>").append(StringUtils.escapeForXML(command)).append("</command>");
		}
		if (result != null) {
			buf.append("<result>").append(StringUtils.escapeForXML(result)).append("</result>");
		}
		if (myContactInfo != null) {
			// The contact info is turned into XML text by MyContactManager.getXml and then
			// escaped, so it travels as character data inside content rather than as child
			// elements; "<a>" is sent as "&lt;a&gt;".
			buf.append("<content>")
					.append(StringUtils.escapeForXML(MyContactManager.getXml(myContactInfo)))
					.append("</content>");
		}
		buf.append("</MyContactsPlugin>");
		return buf.toString();
	}
}

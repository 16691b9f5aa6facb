/*
 * Carries a user name and password in a custom IQ packet. When the packet is sent,
 * getChildElementXML wraps both values in an account element under its own namespace.
 */
package org.zalmelor.enterprise.chat.xmpp.account;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class AccountIQ extends IQ {

	private String userName;
	private String pwd;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<account xmlns=\"org:zalmelor:enterprise:enterprise\">");
		// Both values pass through escapeForXML, so characters such as < or & cannot break the
		// element.
		buf.append("<username>").append(StringUtils.escapeForXML(getUserName())).append("</username>");
		buf.append("<pwd>").append(StringUtils.escapeForXML(getPwd())).append("</pwd>");
		buf.append("</account>");
		return buf.toString();
	}
}

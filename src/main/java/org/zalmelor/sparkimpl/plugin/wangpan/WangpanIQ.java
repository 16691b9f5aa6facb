/*
 * Writes a WangpanPlugin element with command, result and content children, each written only when
 * set and each XML-escaped.
 */
package org.zalmelor.sparkimpl.plugin.wangpan;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 快盘令牌的请求与应答（com:zalmelor:wangpan）：命令、结果，以及 content 里以XML文本传送的令牌；
 * 发出时 returnObject 的文本写进 content，收到时由 WangpanPanel.parseIQ 把 content 放进 returnObject。
 */
public class WangpanIQ extends IQ {
	private String command;
	private String result;
	/**
	 * Holds whatever goes into or comes out of content; when sending, only its toString matters.
	 */
	private Object returnObject;

	public void setCommand(String command) {
		this.command = command;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public Object getReturnObject() {
		return returnObject;
	}

	public void setReturnObject(Object returnObject) {
		this.returnObject = returnObject;
	}

	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<WangpanPlugin xmlns=\"com:zalmelor:wangpan\">");
		if (command != null) {
			buf.append("<command>").append(StringUtils.escapeForXML(command)).append("</command>");
		}
		if (result != null) {
			buf.append("<result>").append(StringUtils.escapeForXML(result)).append("</result>");
		}
		if (returnObject != null) {
			// Content is the escaped toString of the object, so "<token>" is sent as the text
			// "&lt;token&gt;"; an empty string still produces an empty content element.
			buf.append("<content>").append(StringUtils.escapeForXML(returnObject.toString()))
					.append("</content>");
		}
		buf.append("</WangpanPlugin>");
		return buf.toString();
	}
}

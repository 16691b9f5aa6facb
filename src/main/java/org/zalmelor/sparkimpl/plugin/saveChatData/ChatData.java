/*
 * Carries chat text as an outgoing IQ and holds a list of history messages that the parser fills
 * in. Only the text is written into the child XML; the message list is never serialized.
 */
package org.zalmelor.sparkimpl.plugin.saveChatData;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.sparkimpl.plugin.transcripts.HistoryMessage;

public class ChatData extends IQ{
	private String text;
	private List<HistoryMessage> messages = new ArrayList<HistoryMessage>();
	
	public String getText() {
		return text;
	}
	public List<HistoryMessage> getMessages() {
		return messages;
	}
	/**
	 * 向结果中添加消息
	 * @param message
	 */
	public void addMessage(HistoryMessage message) {
        messages.add(message);
    }
	
	public void setMessages(List<HistoryMessage> messages) {
		this.messages = messages;
	}
	public void setText(String text) {
		this.text = text;
	}
	/**
	 * 这个方法定义要上传的元素
	 */
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
        buf.append("<chatdatas xmlns=\"org:zalmelor:chatdata\">");
        // Null or empty text is left out, giving an empty chatdatas element; any other text is
        // XML-escaped inside bodys.
        if(null!=text && !"".equals(text)){
        	buf.append("<bodys>").append(StringUtils.escapeForXML(text)).append("</bodys>");
        }
        buf.append("</chatdatas>");
        return buf.toString();
	}
}

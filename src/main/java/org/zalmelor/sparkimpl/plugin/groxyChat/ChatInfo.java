/*
 * Holds a to string, a from string and a message as an IQ packet, and writes them inside a
 * chat:message element when sent; ProxyChatProvider rebuilds these objects from incoming XML.
 */
package org.zalmelor.sparkimpl.plugin.groxyChat;

import org.jivesoftware.smack.packet.IQ;

/**
 * xml格式IQ对应的类.
 */
public class ChatInfo extends IQ {

    private String toStr;
    private String fromStr;
    private String message; // 要转换存储的xml内容
    public String getToStr() {
        return toStr;
    }
    public void setToStr(String toStr) {
        this.toStr = toStr;
    }
    public String getFromStr() {
        return fromStr;
    }
    public void setFromStr(String fromStr) {
        this.fromStr = fromStr;
    }
    public String getMessage() {
        return message;
    }
    public void setMessage(String message) {
        this.message = message;
    }
    /**
     * The three values are appended verbatim in to, from, message order inside bodys, and a null
     * field is skipped, so an empty ChatInfo gives only the chat and bodys tags.
     */
    public String getChildElementXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<chat xmlns=\"chat:message\">");
        buf.append("<bodys>");
        if (null != this.toStr) {
            buf.append(this.toStr);
        }
        if (null != this.fromStr) {
            buf.append(this.fromStr);
        }
        if (null != this.message) {
            buf.append(this.message);
        }
        buf.append("</bodys>");
        buf.append("</chat>");
        return buf.toString();
    };
    
}

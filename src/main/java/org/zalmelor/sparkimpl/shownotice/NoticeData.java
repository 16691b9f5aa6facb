/*
 * Carries notice content in a Smack IQ packet and writes it as a noticedatas element in the
 * org:zalmelor:noticedata namespace. Callers either set text, sendTo and sendDate for a single
 * notice, or fill the messages list. getChildElementXML picks between the two by whether text is
 * empty.
 */
package org.zalmelor.sparkimpl.shownotice;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class NoticeData extends IQ {
	
	
	private String text;
	private String sendTo;
	private String sendDate;
	
	/**
	 * Starts as an empty list so addMessage works without calling setMessages first; setMessages
	 * replaces the list object itself.
	 */
	private List<HistoryNotice> messages = new ArrayList<HistoryNotice>();

	public String getSendTo() {
		return sendTo;
	}

	public void setSendTo(String to) {
		this.sendTo = to;
	}
	
	
	public String getSendDate() {
		return sendDate;
	}

	public void setSendDate(String sendDate) {
		this.sendDate = sendDate;
	}

	public String getText() {
		return text;
	}
	
	public List<HistoryNotice> getMessages() {
		return messages;
	}
	public void addMessage(HistoryNotice message){
		
		messages.add(message);
	}
	public void setMessages(List<HistoryNotice> messages) {
		this.messages = messages;
	}
	public void setText(String text) {
		this.text = text;
	}
	

	@Override
	public String getChildElementXML() {
		 StringBuilder buf = new StringBuilder();
	     buf.append("<noticedatas xmlns=\"org:zalmelor:noticedata\">");
	     buf.append("<bodys>");
	     // Non-empty text wins: the list is ignored and exactly one message element is written.
	     // Null or empty text switches to list mode, which writes an empty bodys element when the
	     // list is empty.
	     if(null!=text&&!"".equals(text)){
	    	 
	    	 buf.append("<message>");
	    	 buf.append("<to>").append(StringUtils.escapeForXML(sendTo)).append("</to>");
	    	 buf.append("<date>").append(StringUtils.escapeForXML(sendDate)).append("</date>");
	    	 
	    	 buf.append("<body>").append(StringUtils.escapeForXML(text)).append("</body>");
	    	 buf.append("</message>");
	    	 
	    	 
	    
	     }else{
	    	 for(int i=0;i<messages.size();i++){
	    		 buf.append("<message>");
	    			 buf.append("<to>").append(StringUtils.escapeForXML(messages.get(i).getTo())).append("</to>");
	    			 // The date is the notice date's toLocaleString form, so its format follows
	    			 // the default locale, unlike the sendDate string used in single mode.
	    			 buf.append("<date>").append(messages.get(i).getDate().toLocaleString()).append("</date>");
	    			 
	    			 buf.append("<body>").append(StringUtils.escapeForXML(messages.get(i).getBody())).append("</body>");
	    		 buf.append("</message>");
	    	 }
	     }
	     buf.append("</bodys>");
	     buf.append("</noticedatas>");
	     return buf.toString();
	}


}

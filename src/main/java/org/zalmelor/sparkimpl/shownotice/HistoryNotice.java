/*
 * Carries one notice as four plain fields with no checks or defaults, so each getter returns null
 * until its setter has been called.
 */
package org.zalmelor.sparkimpl.shownotice;

import java.util.Date;

/**
 * 一条历史通知：接收人、发送人、内容、发送时间。
 */
public class HistoryNotice {
	private String to;
	private String from;
	private String body;
	private Date date;

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}
}

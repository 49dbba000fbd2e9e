package com.quadania.loltd;

import java.io.Serializable;

/**
 * A local notification that MainActivity.pushMessage queues with CCNotifitionService: its text,
 * the epoch time in ms after which it is due, and its id.
 */
public class NotificationMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	private String message;
	private long mark;
	private int id;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public long getMark() {
		return mark;
	}

	public void setMark(long mark) {
		this.mark = mark;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}

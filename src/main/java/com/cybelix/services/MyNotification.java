/*
 * Mutable holder that pairs an Android Notification with a count and a notify id.
 */
package com.cybelix.services;

import android.app.Notification;

public class MyNotification {
	
	private Notification notification;
	/**
	 * Backs both getMsgCount/setMsgCount and getNotificationCount/setNotificationCount, so the two
	 * pairs read and write the same value; it starts at 0.
	 */
	private int notificationCount = 0;
	/**
	 * Stays 0 until setNotifyId is called, including after the two-argument constructor.
	 */
	private int notifyId;

	public MyNotification() {}
	public MyNotification(Notification n, int count){
		this.notification = n;
		this.notificationCount = count;
	}

	public Notification getNotification() {
		return notification;
	}

	public void setNotification(Notification notification) {
		this.notification = notification;
	}

	public int getMsgCount() {
		return notificationCount;
	}

	public void setMsgCount(int msgCount) {
		this.notificationCount = msgCount;
	}
	public int getNotificationCount() {
		return notificationCount;
	}
	public void setNotificationCount(int notificationCount) {
		this.notificationCount = notificationCount;
	}
	public int getNotifyId() {
		return notifyId;
	}
	public void setNotifyId(int notifyId) {
		this.notifyId = notifyId;
	}

}

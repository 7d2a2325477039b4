/*
 * Simple holder pairing an int notification id with a company id string, with only getters and
 * setters and no other logic.
 */
package com.torsavio.entity;

public class MyJPush {
	 private int notifactionId;
	 private String companyId;
	public int getNotifactionId() {
		return notifactionId;
	}
	public void setNotifactionId(int notifactionId) {
		this.notifactionId = notifactionId;
	}
	public String getCompanyId() {
		return companyId;
	}
	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}
	 
}

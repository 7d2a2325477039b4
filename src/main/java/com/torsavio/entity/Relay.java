/*
 * Read-only record of a nickname, date-time, content and head image URL; with no setters, values
 * can only arrive by reflection.
 */
package com.torsavio.entity;

public class Relay {

	private String nickName;
	private String dateTime;
	private String content;
	private String headUrl;

	public String getNickName() {
		return nickName;
	}

	public String getDateTime() {
		return dateTime;
	}

	public String getContent() {
		return content;
	}

	public String getHeadUrl() {
		return headUrl;
	}

}

/*
 * One comment on a news item: the commenter's name and image, the text and the publish date, all
 * as strings. It is Serializable, so it can be written inside CompanyNews's comment list.
 */
package com.torsavio.entity;

import java.io.Serializable;

public class NewsMessage implements Serializable {

	private String newsId;
	private String userName;
	private String userImage;
	private String content;
	private String publishDate;

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserImage() {
		return userImage;
	}

	public void setUserImage(String userImage) {
		this.userImage = userImage;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

}

/*
 * Carries one company news item, with its ids, title, content, picture, publisher and publish date
 * as strings, together with its list of NewsMessage comments. It is Serializable, so Java
 * serialization writes the comment list along with it.
 */
package com.torsavio.entity;

import java.io.Serializable;
import java.util.List;

public class CompanyNews implements Serializable {

	private String newsId;
	private String companyId;
	private String title;
	private String content;
	private String picture;
	private String publisher;
	private String publishdate;
	/**
	 * Serialization succeeds only if this list object is itself serializable; its NewsMessage
	 * elements already are.
	 */
	private List<NewsMessage> newscomments;

	public String getNewsId() {
		return newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getPublishdate() {
		return publishdate;
	}

	public void setPublishdate(String publishdate) {
		this.publishdate = publishdate;
	}

	public List<NewsMessage> getNewscomments() {
		return newscomments;
	}

	public void setNewscomments(List<NewsMessage> newscomments) {
		this.newscomments = newscomments;
	}

}

/*
 * One submission: ids, publisher, title, content, publish date, status and pictures.
 * SubmissionAdapter shows its title and the first 10 characters of publishDate.
 */
package com.torsavio.entity;

import java.io.Serializable;
import java.util.List;

public class Submission implements Serializable {

	private String gossipId;
	private String publisher;
	private String publisherID;
	private String title;
	private String content;
	/**
	 * Must be at least 10 characters when SubmissionAdapter shows it, because that code cuts it
	 * with substring(0, 10).
	 */
	private String publishDate;
	private String status;
	/**
	 * Elements are untyped Objects, so Java serialization of a Submission succeeds only if every
	 * element is serializable.
	 */
	private List<Object> pictures;

	public String getGossipId() {
		return gossipId;
	}

	public void setGossipId(String gossipId) {
		this.gossipId = gossipId;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public void setPublisherID(String publisherID) {
		this.publisherID = publisherID;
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

	public String getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public List<Object> getPictures() {
		return pictures;
	}

	public void setPictures(List<Object> pictures) {
		this.pictures = pictures;
	}

}

/*
 * Serializable holder for one friend-feed post: identifiers, publisher details, title, content, a
 * picture list, counts, and whether the current viewer has praised it. It has only getters and
 * setters, so values arrive already formatted. The counts are strings and need parsing before any
 * arithmetic.
 */
package com.torsavio.entity;

import java.io.Serializable;
import java.util.List;

public class FriendCircle implements Serializable {

	private String conditionId;// 事件ID
	private String publishDate;// 发布日期
	private String title; // 事件标题
	/**
	 * Raw List with no element type, so callers must know what the elements are; Java
	 * serialization of a FriendCircle only succeeds when every element is itself serializable.
	 */
	private List pictures; // 图片数组
	private String publisherID; // 发布人ID
	private String publisher;// 发布人
	private String publishHeaderURL; // 发布人头像
	private String transmitNumber;// 转发数量
	private String content;// 评论内容
	private String commentNumber;// 评论数量
	private String praiseNumber;// 点赞数量
	/**
	 * The accessors isPraise and setPraise make this a bean property named praise rather than
	 * isPraise, which matters to any introspection-based mapping.
	 */
	private boolean isPraise;// 是否点赞

	public boolean isPraise() {
		return isPraise;
	}

	public void setPraise(boolean isPraise) {
		this.isPraise = isPraise;
	}

	public String getConditionId() {
		return conditionId;
	}

	public void setConditionId(String conditionId) {
		this.conditionId = conditionId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List getPictures() {
		return pictures;
	}

	public void setPictures(List pictures) {
		this.pictures = pictures;
	}

	public String getPublisherID() {
		return publisherID;
	}

	public void setPublisherID(String publisherID) {
		this.publisherID = publisherID;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPraiseNumber() {
		return praiseNumber;
	}

	public void setPraiseNumber(String praiseNumber) {
		this.praiseNumber = praiseNumber;
	}

	public String getPublishHeaderURL() {
		return publishHeaderURL;
	}

	public void setPublishHeaderURL(String publishHeaderURL) {
		this.publishHeaderURL = publishHeaderURL;
	}

	public String getCommentNumber() {
		return commentNumber;
	}

	public void setCommentNumber(String commentNumber) {
		this.commentNumber = commentNumber;
	}

	public String getTransmitNumber() {
		return transmitNumber;
	}

	public void setTransmitNumber(String transmitNumber) {
		this.transmitNumber = transmitNumber;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

}

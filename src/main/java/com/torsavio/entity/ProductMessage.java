/*
 * One message about a product. It holds the message and product ids, the product's name, logo and
 * specification, the publisher's id, name and logo, the content, the publish time and a read flag.
 * Strings are kept as received, and the class is Serializable so an instance can be written whole.
 */
package com.torsavio.entity;

import java.io.Serializable;

public class ProductMessage implements Serializable {

	private String messageID;
	private String productID;
	private String productName;
	private String productLogo;
	private String specification;
	private String publisher;
	/**
	 * Display name of the publisher, held separately from the publisher id set through
	 * setPublisher.
	 */
	private String publisherName;
	private String publisherLogo;
	private String content;
	private String publishTime;
	/**
	 * A primitive flag, false for a new instance; isRead and setRead follow JavaBeans boolean
	 * naming, giving the property read.
	 */
	private boolean read;

	public String getMessageID() {
		return messageID;
	}

	public void setMessageID(String messageID) {
		this.messageID = messageID;
	}

	public String getProductID() {
		return productID;
	}

	public void setProductID(String productID) {
		this.productID = productID;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductLogo() {
		return productLogo;
	}

	public void setProductLogo(String productLogo) {
		this.productLogo = productLogo;
	}

	public String getSpecification() {
		return specification;
	}

	public void setSpecification(String specification) {
		this.specification = specification;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getPublisherName() {
		return publisherName;
	}

	public void setPublisherName(String publisherName) {
		this.publisherName = publisherName;
	}

	public String getPublisherLogo() {
		return publisherLogo;
	}

	public void setPublisherLogo(String publisherLogo) {
		this.publisherLogo = publisherLogo;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

}

/*
 * One product category: its id, name, a date-time string and an active flag, with plain getters
 * and setters and no parsing of the date text.
 */
package com.torsavio.entity;

public class ProductType {

	private String categoryId;
	private String categoryName;
	private String dateTime;
	/**
	 * A primitive, so false until setActiveFlg is called.
	 */
	private boolean activeFlg;

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public boolean isActiveFlg() {
		return activeFlg;
	}

	public void setActiveFlg(boolean activeFlg) {
		this.activeFlg = activeFlg;
	}

}

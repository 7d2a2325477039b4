/*
 * Links a user id to a product category id, with an int row id and an active flag, all as plain
 * values with getters and setters.
 */
package com.torsavio.entity;

public class UserProductType {

	/**
	 * A primitive, so 0 until setId is called.
	 */
	private int id;
	private String userId;
	private String productCategoryId;
	private boolean activeFlg;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getProductCategoryId() {
		return productCategoryId;
	}

	public void setProductCategoryId(String productCategoryId) {
		this.productCategoryId = productCategoryId;
	}

	public boolean isActiveFlg() {
		return activeFlg;
	}

	public void setActiveFlg(boolean activeFlg) {
		this.activeFlg = activeFlg;
	}

}

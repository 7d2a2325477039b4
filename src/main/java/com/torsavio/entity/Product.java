/*
 * Summary record for one product: ids, name, images, physical attributes, praise count, company
 * and series, all as strings exactly as received, plus a praise flag. Nothing is parsed, so width,
 * weight, density and praise stay text, and callers must convert them before doing any arithmetic.
 */
package com.torsavio.entity;

public class Product {

	private String productID;
	private String name;
	private String logo;
	private String picture;
	private String specification;
	private String width;
	private String weight;
	private String density;
	/**
	 * Kept as text, so a null or non-numeric value passes through unchanged.
	 */
	private String praise;
	private String companyID;
	private String companyName;
	private String seriesID;
	/**
	 * A primitive, so it reads false until setIfPraise is called.
	 */
	private boolean ifPraise;

	public String getProductID() {
		return productID;
	}

	public void setProductID(String productID) {
		this.productID = productID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getSpecification() {
		return specification;
	}

	public void setSpecification(String specification) {
		this.specification = specification;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getDensity() {
		return density;
	}

	public void setDensity(String density) {
		this.density = density;
	}

	public String getPraise() {
		return praise;
	}

	public void setPraise(String praise) {
		this.praise = praise;
	}

	public String getCompanyID() {
		return companyID;
	}

	public void setCompanyID(String companyID) {
		this.companyID = companyID;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public void setSeriesID(String seriesID) {
		this.seriesID = seriesID;
	}

	public void setIfPraise(boolean ifPraise) {
		this.ifPraise = ifPraise;
	}

}

/*
 * Full product detail: the product attributes plus description, series, company address, name,
 * phone and price, the praise and favorites flags, and a list of ImageSource posters. It is
 * Serializable, and serializing it also writes the posters list. Accessors store and return values
 * without copying or checking them.
 */
package com.torsavio.entity;

import java.io.Serializable;
import java.util.List;

public class ProductDesc implements Serializable {

	private String productID;
	private String name;
	private String logo;
	private String specification;
	private String width;
	private String weight;
	private String density;
	private String praise;
	private String description;
	private String companyID;
	private String companyAddress;
	private String companyName;
	private String companyPhone;
	/**
	 * Held as text, so its format and currency are whatever the stored value contains.
	 */
	private String companyPrice;
	private String series;
	/**
	 * Read through isIfPraise, which JavaBeans naming maps to the property ifPraise; false until
	 * set.
	 */
	private boolean ifPraise;
	/**
	 * False until setFavorites is called.
	 */
	private boolean favorites;
	/**
	 * Java serialization of this object succeeds only when this list and each of its elements are
	 * serializable; a null list is written as null.
	 */
	private List<ImageSource> posters;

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

	public void setPraise(String praise) {
		this.praise = praise;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCompanyID() {
		return companyID;
	}

	public void setCompanyID(String companyID) {
		this.companyID = companyID;
	}

	public String getCompanyAddress() {
		return companyAddress;
	}

	public void setCompanyAddress(String companyAddress) {
		this.companyAddress = companyAddress;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getCompanyPhone() {
		return companyPhone;
	}

	public void setCompanyPhone(String companyPhone) {
		this.companyPhone = companyPhone;
	}

	public String getCompanyPrice() {
		return companyPrice;
	}

	public void setCompanyPrice(String companyPrice) {
		this.companyPrice = companyPrice;
	}

	public String getSeries() {
		return series;
	}

	public void setSeries(String series) {
		this.series = series;
	}

	public boolean isIfPraise() {
		return ifPraise;
	}

	public void setIfPraise(boolean ifPraise) {
		this.ifPraise = ifPraise;
	}

	public boolean isFavorites() {
		return favorites;
	}

	public void setFavorites(boolean favorites) {
		this.favorites = favorites;
	}

	public List<ImageSource> getPosters() {
		return posters;
	}

	/**
	 * The list is stored by reference, so later changes by the caller show through getPosters.
	 */
	public void setPosters(List<ImageSource> posters) {
		this.posters = posters;
	}

}

/*
 * Holds one company's details as plain strings: id, name, logo, contact fields, industry,
 * introduction, template and a favorites marker. It also holds a logo Bitmap. Every accessor
 * stores or returns the value as is, with no checking or conversion.
 */
package com.torsavio.entity;

import android.graphics.Bitmap;

public class CompanyInfo {

	private String companyId;
	private String name;
	private String logo;
	private String address;
	private String telephone;
	private String email;
	private String industry;
	private String introduction;
	private String template;
	private String isFavorites;
	/**
	 * Unlike logo, which is text, this holds decoded pixels, so each instance keeps a whole image
	 * in memory for as long as it is referenced.
	 */
	private Bitmap logo_bitmap;

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getIndustry() {
		return industry;
	}

	public void setIndustry(String industry) {
		this.industry = industry;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	public void setIsFavorites(String isFavorites) {
		this.isFavorites = isFavorites;
	}

	public Bitmap getLogo_bitmap() {
		return logo_bitmap;
	}

	public void setLogo_bitmap(Bitmap logo_bitmap) {
		this.logo_bitmap = logo_bitmap;
	}

}

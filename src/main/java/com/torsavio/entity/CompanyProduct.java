/*
 * Read-only product record with no setters or constructor, so its fields can be filled only by
 * reflection; otherwise every getter returns null.
 */
package com.torsavio.entity;

public class CompanyProduct {

	private String name;
	private String specification;
	private String density;
	private String width;
	private String weight;
	private String praiseNumber;
	private String logo;

	public String getName() {
		return name;
	}

	public String getSpecification() {
		return specification;
	}

	public String getDensity() {
		return density;
	}

	public String getWidth() {
		return width;
	}

	public String getWeight() {
		return weight;
	}

	public String getPraiseNumber() {
		return praiseNumber;
	}

	public String getLogo() {
		return logo;
	}

}

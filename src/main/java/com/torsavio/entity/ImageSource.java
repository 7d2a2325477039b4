/*
 * Serializable pair of a poster id and its address string, with only getters and setters; both are
 * null until set.
 */
package com.torsavio.entity;

import java.io.Serializable;

public class ImageSource implements Serializable{
	private String posterID;
	private String posterAddress;
	public String getPosterID() {
		return posterID;
	}

	public void setPosterID(String posterID) {
		this.posterID = posterID;
	}

	public String getPosterAddress() {
		return posterAddress;
	}

	public void setPosterAddress(String posterAddress) {
		this.posterAddress = posterAddress;
	}
	
	
}

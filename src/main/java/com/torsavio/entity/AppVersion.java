/*
 * Holds version-check data with plain getters and setters and no logic: an upgrade flag, a version
 * string, an int isLastVersion and a URL string, which start as false, null, 0 and null until set.
 */
package com.torsavio.entity;

public class AppVersion {
	private boolean upgrad;
	private String appVersion;
	private int isLastVersion;
	private String appUrl;

	public boolean isUpgrad() {
		return upgrad;
	}

	public void setUpgrad(boolean upgrad) {
		this.upgrad = upgrad;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public int getIsLastVersion() {
		return isLastVersion;
	}

	public void setIsLastVersion(int isLastVersion) {
		this.isLastVersion = isLastVersion;
	}

	public String getAppUrl() {
		return appUrl;
	}

	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}

}

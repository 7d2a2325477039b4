/*
 * Value object describing a client device by id, system, system version and language, with
 * equality based on all four fields.
 */
package com.torsavio.entity;

public class Device  {
	
	private String deviceId;
	private String deviceSys;
	private String deviceSysVersion;
	private String language;
	
	public Device(String deviceId, String deviceSys, String deviceSysVersion,
			String language) {
		super();
		this.deviceId = deviceId;
		this.deviceSys = deviceSys;
		this.deviceSysVersion = deviceSysVersion;
		this.language = language;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public Device() {

	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceSys() {
		return deviceSys;
	}

	public void setDeviceSys(String deviceSys) {
		this.deviceSys = deviceSys;
	}

	public String getDeviceSysVersion() {
		return deviceSysVersion;
	}

	public void setDeviceSysVersion(String deviceSysVersion) {
		this.deviceSysVersion = deviceSysVersion;
	}

	@Override
	public int hashCode() {
		// Folds the four fields in order as result = 31 * result + fieldHash, using 0 for null;
		// with every field null this gives 31, 961, 29791 and finally 923521. All fields are
		// mutable, so changing one after the object is placed in a hash-based collection makes it
		// unfindable there.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((deviceId == null) ? 0 : deviceId.hashCode());
		result = prime * result
				+ ((deviceSys == null) ? 0 : deviceSys.hashCode());
		result = prime * result
				+ ((deviceSysVersion == null) ? 0 : deviceSysVersion.hashCode());
		result = prime * result
				+ ((language == null) ? 0 : language.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing exact classes means an instance of a subclass never equals a plain Device,
		// which keeps equals symmetric.
		if (getClass() != obj.getClass())
			return false;
		Device other = (Device) obj;
		// Each field counts as equal when both are null or when equals holds, matching how
		// hashCode treats nulls.
		if (deviceId == null) {
			if (other.deviceId != null)
				return false;
		} else if (!deviceId.equals(other.deviceId))
			return false;
		if (deviceSys == null) {
			if (other.deviceSys != null)
				return false;
		} else if (!deviceSys.equals(other.deviceSys))
			return false;
		if (deviceSysVersion == null) {
			if (other.deviceSysVersion != null)
				return false;
		} else if (!deviceSysVersion.equals(other.deviceSysVersion))
			return false;
		if (language == null) {
			if (other.language != null)
				return false;
		} else if (!language.equals(other.language))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "Device [deviceId=" + deviceId + ", deviceSys=" + deviceSys
				+ ", deviceSysVersion=" + deviceSysVersion + ", language="
				+ language + "]";
	}

}

/*
 * Holds the logged-in user's profile and the device details sent with requests, as the
 * process-wide Application object. onCreate publishes this instance through
 * HttpConstant.currrentUser, sets up the shared ImageLoader, and fills in the app version, OS and
 * device id once. The profile fields stay empty until their setters are called, typically after
 * login. It also keeps a list of open activities that register through addActivity and
 * removeActivity, so exit can finish them all while the process keeps running.
 */
package com.torsavio.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.telephony.TelephonyManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.torsavio.entity.HttpConstant;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局应用对象：保存当前登录用户的信息和请求头所需的设备信息
 */
public class User extends Application {
	private String userId;
	private int age;
	private String area;
	private String email;
	private int gender;
	private String industry;
	private int isGuest;
	private String nickname;
	private String username;
	private boolean recommend;
	private String headerURL;
	private boolean companyUser;
	/**
	 * Starts as an empty string rather than null, so screens that pass it on, such as the company
	 * install pages, send "" until a company is set.
	 */
	private String myCompanyID = "";
	private Bitmap headerImage;
	private Bitmap update_headerImage;
	private String appVerion;
	private String OS;
	private String deviceId;

	/** 已打开的界面，exit()时全部关闭 */
	private List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		// Published first so code without a Context can reach the current user through
		// HttpConstant.
		HttpConstant.currrentUser = this;
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build();
		// ImageLoader must be initialised before any displayImage call; every screen's image loads
		// use this one configuration, which caches in memory and on disk by default.
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options).build());
		try {
			appVerion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Falls back to an empty version string so later readers never get null.
			appVerion = "";
		}
		OS = "1";
		try {
			// getDeviceId throws SecurityException when the phone-state permission is missing; the
			// id then becomes an empty string.
			deviceId = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
			deviceId = "";
		}
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * 关闭所有已打开的界面（进程保留）
	 */
	public void exit() {
		// Iterates over a copy so a removeActivity call made while an activity finishes cannot
		// change the list under the loop.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (!activity.isFinishing()) {
				// Activities already finishing are skipped so finish is not called on them a
				// second time.
				activity.finish();
			}
		}
		// Cleared afterwards so the list never holds finished activities.
		activities.clear();
	}

	/**
	 * Returns whatever setUserId stored, null until then.
	 */
	public String getUserId_2() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getIndustry() {
		return industry;
	}

	public void setIndustry(String industry) {
		this.industry = industry;
	}

	public int getIsGuest() {
		return isGuest;
	}

	public void setIsGuest(int isGuest) {
		this.isGuest = isGuest;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public boolean isRecommend() {
		return recommend;
	}

	public void setRecommend(boolean recommend) {
		this.recommend = recommend;
	}

	public String getHeaderURL() {
		return headerURL;
	}

	public void setHeaderURL(String headerURL) {
		this.headerURL = headerURL;
	}

	public boolean isCompanyUser() {
		return companyUser;
	}

	public void setCompanyUser(boolean companyUser) {
		this.companyUser = companyUser;
	}

	public String getMyCompanyID() {
		return myCompanyID;
	}

	public void setMyCompanyID(String myCompanyID) {
		this.myCompanyID = myCompanyID;
	}

	public void setHeaderImage(Bitmap headerImage) {
		this.headerImage = headerImage;
	}

	public Bitmap getUpdate_headerImage() {
		return update_headerImage;
	}

	public void setUpdate_headerImage(Bitmap update_headerImage) {
		this.update_headerImage = update_headerImage;
	}

	public String getAppVerion() {
		return appVerion;
	}

	public void setAppVerion(String appVerion) {
		this.appVerion = appVerion;
	}

	public String getOS() {
		return OS;
	}

	public void setOS(String OS) {
		this.OS = OS;
	}

	public String getDeviceId_2() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
}

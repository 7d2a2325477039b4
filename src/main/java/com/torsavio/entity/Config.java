/*
 * Builds preference keys by appending suffixes to APP_PREFERENCES; DISH_ID is mutable process-wide
 * state, null until assigned.
 */
package com.torsavio.entity;

public class Config {
	public final static String APP_PREFERENCES = "com.catering.zy";
	public final static String PREF_ACC_ID = APP_PREFERENCES + ".acc_id";
	public final static String PREF_TOKEN = APP_PREFERENCES + ".token";
	public static String DISH_ID;
}

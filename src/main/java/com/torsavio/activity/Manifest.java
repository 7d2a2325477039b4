/*
 * Holds the custom JPush message permission name as a string constant.
 */
package com.torsavio.activity;

public final class Manifest 
{
       
	public static final class permission 
	{
		public static final java.lang.String JPUSH_MESSAGE="com.torsavio.activity.permission.JPUSH_MESSAGE";
			    
	}
    


}

package com.torsavio.images.show;

/**
 * Simple logging abstraction that is highly compatible with {@link android.util.Log} 
 */
public interface Logger {
	
	/**
	 * @see android.util.Log#v(String, String)
	 */
	public int v(String tag, String msg);
	
	/**
	 * @see android.util.Log#d(String, String)
	 */
	public int d(String tag, String msg);
	
	/**
	 * @see android.util.Log#i(String, String)
	 */
	public int i(String tag, String msg);
	
	/**
	 * @see android.util.Log#w(String, String)
	 */
	public int w(String tag, String msg);


	/**
	 * @see android.util.Log#e(String, String)
	 */
	public int e(String tag, String msg);
	

	/**
	 * @see android.util.Log#v(String, String, Throwable)
	 */
	public int v(String tag, String msg, Throwable tr);

	/**
	 * @see android.util.Log#d(String, String, Throwable)
	 */
	public int d(String tag, String msg, Throwable tr);

	/**
	 * @see android.util.Log#i(String, String, Throwable)
	 */
	public int i(String tag, String msg, Throwable tr);

	/**
	 * @see android.util.Log#w(String, String, Throwable)
	 */
	public int w(String tag, String msg, Throwable tr);
	
	/**
	 * @see android.util.Log#e(String, String, Throwable)
	 */
	public int e(String tag, String msg, Throwable tr);
}

package com.torsavio.network;

/**
 * 服务器数据返回类
 * 
 *
 */
public interface MyNetCallBack {
	// dataValue 返回的数据（字符串）  urlType 表示url类型
	public void back(String dataValue, int urlType);
}

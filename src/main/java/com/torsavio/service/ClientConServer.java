/*
 * Keeps one static Smack XMPPConnection with its roster, and offers login, roster lookup and
 * friend requests on it. login builds a TLS and SASL configuration, connects, logs in and stores
 * the Roster. getConnection only connects, and only when no connection exists yet. Both read the
 * host from the torsavio.xmpp system property. The roster and subscribe helpers work on whatever
 * connection and roster these calls left in the static fields, so one of them must run first.
 */
package com.torsavio.service;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;

/**
 * 一个XMPP连接类 用于登录、获取花名册和添加好友
 */
public class ClientConServer {

	private static List<String> groups;

	// 好友列表
	public static List<List<String>> friends;

	// 花名册
	public static Roster roster;

	// 配置信息
	private static ConnectionConfiguration config;

	// 服务器端口
	private static int PORT = 5222;	
	
	private static XMPPConnection connection;
	
	private static ChatManager cm;
	
	 /**
	  * Returns true only once connect and login both succeed; XMPPException or
	  * IllegalStateException give false, and other exceptions propagate. Each call replaces the
	  * stored config and connection with new ones.
	  */
	 public static boolean login(Context context,String account,String password ){
		 config = new ConnectionConfiguration(System.getProperty("torsavio.xmpp", "192.168.1.103"), ClientConServer.PORT);
		 config.setReconnectionAllowed(true);
		 config.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
			config.setSASLAuthenticationEnabled(true);
			// The TLS handshake checks the server against the device's system BKS certificate
			// store.
			config.setTruststorePath("/system/etc/security/cacerts.bks");
			config.setTruststorePassword("changeit");
			config.setTruststoreType("bks");
	        connection = new XMPPConnection(config);
	        try {
	            // 开始连接xmpp服务器
	            connection.connect();
	            // 发送登录请求
	            connection.login(account, password); // 登入到服务器
	            roster = connection.getRoster();
	             return true;
	         } catch (XMPPException e1) {
	        	 Log.e("``````````", "连接失败");
	        	 e1.printStackTrace();
	         }catch (IllegalStateException e2) {
				Log.e("-----------", "Not connected to server.");
			}
	         return false;
	  }

	/**
	 * 获得一个Xmpp连接对象
	 * 
	 * @return
	 * @throws XMPPException
	 */
	public static XMPPConnection getConnection() throws XMPPException {
		// Connects without logging in and without the TLS settings that login uses; an existing
		// connection, logged in or not, is returned as is.
		if (null == connection) {
			ConnectionConfiguration connConfig = new ConnectionConfiguration(
					System.getProperty("torsavio.xmpp", "192.168.1.168"),
					PORT);
			connection = new XMPPConnection(connConfig);
			connection.connect();
		}
		return connection;
	}

	/**
	 * 关闭Xmpp连接
	 */
	public static void closeConnection() {
		// Needs a prior login or getConnection; clearing the field lets the next getConnection
		// open a fresh connection.
		connection.disconnect();
		connection = null;
	}

	/**
	 * 获得当前用户的组[联系人组]
	 * 
	 * @return
	 */
	public static List<String> getGroups() {
		return groups;
	}

	/**
	 * 获得当前用户的好友[联系人信息]
	 * 
	 * @return
	 */
	public static List<List<String>> getFriends() {
		return friends;
	}

	/**
	 * 获得会话管理器对象
	 * 
	 * @return
	 */
	public static ChatManager getChatManager() {
		return cm;
	}

	/**
	 * 获得当前用户的所有花名册条目
	 * 
	 * @param roster
	 * @return
	 */
	public static List<RosterEntry> getAllEntries(Roster roster) {
		// Copies the entries into a new list, so callers may change it without touching the
		// roster's own collection.
		List<RosterEntry> Entrieslist = new ArrayList<RosterEntry>();
		Collection<RosterEntry> rosterEntry = roster.getEntries();
		Iterator<RosterEntry> i = rosterEntry.iterator();
		while (i.hasNext()) {
			Entrieslist.add(i.next());
		}
		return Entrieslist;
	}

	
	/**
	 * 添加一个好友
	 *
	 * 
	 * @param roster
	 * @param userName
	 * @param name
	 * @return
	 */
	public static boolean addUser(Roster roster, String userName, String name) {
		try {
			// A null group array adds the contact outside any group; any failure is printed and
			// reported as false.
			roster.createEntry(userName, name, null);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 添加一个好友，并加到分组
	 * 
	 * @param roster
	 * @param userName
	 * @param name
	 * @param groupName
	 * @return
	 */
	public static boolean addUser(Roster roster, String userName, String name,
			String groupName) {
		try {
			roster.createEntry(userName, name, new String[] { groupName });
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	

	/**
	 * 向服务器端发送一个"添加好友"的订阅消息
	 * 
	 * 
	 * @param userName
	 * @return
	 */
	public static boolean addUserForSubscribe(String userName) {
		try {
			// Sends a subscribe presence on the stored connection; if that connection is still
			// null, the exception lands in the catch and false is returned.
			Presence subscription = new Presence(Presence.Type.subscribe);
			subscription.setTo(userName);
			connection.sendPacket(subscription);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
}

package com.torsavio.xmpp;

/**
 * 用户管理（主界面只保留其引用，尚无成员被调用）
 */
public class UserManager {
}

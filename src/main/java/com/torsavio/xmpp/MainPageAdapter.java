package com.torsavio.xmpp;

/**
 * 主界面适配器（主界面只保留其引用，尚无成员被调用）
 */
public class MainPageAdapter {
}

package com.torsavio.entity;

/**
 * 登录配置（登录界面只保留其引用，尚无成员被调用）
 */
public class LoginConfig {
}

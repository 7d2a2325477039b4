/*
 * Central table of server endpoint URLs, int request codes and mutable process-wide state. Every
 * URL is the base address plus a fixed path, computed once when the class is first loaded. The int
 * codes are plain constants with no logic. The static non-final fields act as shared globals that
 * any class can read or overwrite with no synchronization, so each holds whatever was last
 * assigned.
 */
package com.torsavio.entity;

import com.torsavio.activity.User;

import java.util.List;
import java.util.Map;

public class HttpConstant {
	/**
	 * Reads the base address from the torsavio.server system property and falls back to the
	 * built-in default when the property is unset. This runs at class initialization, so setting
	 * the property later has no effect; it must be set before any code first touches HttpConstant.
	 */
	public static final String IMAGE_URL = System.getProperty("torsavio.server", "http://203.0.113.10:8090");
	/**
	 * Just the base address with a trailing slash, not a separate API path.
	 */
	public static final String OUT_LINE = IMAGE_URL + "/";// 退出
	public static final String USER_URL = IMAGE_URL + "/mobile/api/user/register";// 註冊
	public static final String VERSION_URL = IMAGE_URL + "/mobile/api/version";// 版本更新
	public static final String DEVICE_URL = IMAGE_URL + "/mobile/api/device";// 设备
	public static final String RECOMMEND_COMPANY_URL = IMAGE_URL + "/mobile/api/company/recommend";// 推荐公司
	public static final String RECOMMEND_COMPANY_URL2 = IMAGE_URL + "/mobile/api/recommend/company";// 推荐公司2
	public static final String APP_NEWS_URL = IMAGE_URL + "/mobile/api/news/list";// 新闻咨询
	/**
	 * Shares its path with APP_NEWS_URL, so both constants address the same endpoint. The same
	 * holds for the pairs PRODUCT_FAVORITES_URL and PRODUCTS_FAVORITE_URL, PRODUCT_PRAISE_URL and
	 * PRODUCTS_PRAISE_URL, PRODUCTS_URL and PRODUCT_RECOMMEND_URL, COMPANY_MESSAGE_URL and
	 * PRODUCT_MESSAGE_URL, and PRODUCTS_SEARCH_URL and PRODUCTS_SEARCH_URL2. Changing one of a
	 * pair does not move the other.
	 */
	public static final String APP_NEWS_COMMENT_URL = IMAGE_URL + "/mobile/api/news/list";// 新闻咨询评论
	public static final String PRODUCT_POSTER_URL = IMAGE_URL + "/mobile/api/poster/product";// 商品详情的海报
	public static final String PRODUCT_PRAISE_URL = IMAGE_URL + "/mobile/api/praise/product";// 点赞数量
	public static final String PRODUCT_FAVORITES_URL = IMAGE_URL + "/mobile/api/favorites/product";// 商品收藏
	public static final String PRODUCT_DETAIL_URL = IMAGE_URL + "/mobile/api/products/detail";// 商品详情
	public static final String COMPANY_PRODUCT_URL = IMAGE_URL + "/mobile/api/company/product";// 公司商品
	public static final String PRODUCT_SEARCH_URL = IMAGE_URL + "/mobile/api/product/search";// 商品搜索
	public static final String COMPANY_COMMENT_URL = IMAGE_URL + "/mobile/api/news/comment";// 评论
	public static final String COMPANY_MESSAGE_URL = IMAGE_URL + "/mobile/api/company/message";// 信息
	public static final String COMPANY_NEWS_URL = IMAGE_URL + "/mobile/api/company/news";// 公司新闻
	public static final String COMPANY_POSTER_URL = IMAGE_URL + "/mobile/api/poster/company";// 海报
	public static final String USER_INFO_URL = IMAGE_URL + "/mobile/api/user/information";// 个人信息
	public static final String COMPANY_INFO_URL = IMAGE_URL + "/mobile/api/company/information";// 公司个人信息
	public static final String COMPANYS_FAVORITE_URL = IMAGE_URL + "/mobile/api/favorites/company_list";// 公司收藏
	public static final String COMPANYS_FAVORITE_URL2 = IMAGE_URL + "/mobile/api/favorites/company";
	public static final String COMPANYS_FAVORITE_DELETE = IMAGE_URL + "/mobile/api/favorites/company_delete";// 公司取消收藏
	public static final String FEEDBACK_URL = IMAGE_URL + "/mobile/api/suggest";// 发送建议
	public static final String HOME_HEADER_URL = IMAGE_URL + "/mobile/api/recommendUser";// 头像
	public static final String HOME_POSTER_URL = IMAGE_URL + "/mobile/api/poster/home";// 海报
	public static final String USER_HEADER_URL = IMAGE_URL + "/mobile/api/user/header";// 头像
	public static final String RESET_PASSWORD_URL = IMAGE_URL + "/mobile/api/user/findpassword";// 重置密码
	public static final String LOGIN_URL = IMAGE_URL + "/mobile/api/user/login";// 登陆
	public static final String VerificationCode_URL = IMAGE_URL + "/mobile/api/VerificationCode";// 验证码
	public static final String FRIEDN_URL = IMAGE_URL + "/mobile/api/user/friend";// 好友
	public static final String FRIEDN_SHIP_URL = IMAGE_URL + "/mobile/api/FriendShip";// 好友操作
	public static final String PRODUCTS_URL = IMAGE_URL + "/mobile/api/recommend/products";// 推荐的商品
	public static final String PRODUCTS_FAVORITE_URL = IMAGE_URL + "/mobile/api/favorites/product";// 商品收藏
	public static final String PRODUCTS_PRAISE_URL = IMAGE_URL + "/mobile/api/praise/product";// 商品点赞
	public static final String PRODUCTS_DETAIL_URL = IMAGE_URL + "/mobile/api/product/detail";// 商品详情
	public static final String PRODUCTS_SEARCH_URL = IMAGE_URL + "/mobile/api/products/search";// 商品搜索
	public static final String PRODUCTS_SEARCH_URL2 = IMAGE_URL + "/mobile/api/products/search";
	public static final String SUBMISSION_URL = IMAGE_URL + "/mobile/api/gossip";
	public static final String SUBMISSION_STATUS_URL = IMAGE_URL + "/mobile/api/gossip/user";
	public static final String PRODUCT_RECOMMEND_URL = IMAGE_URL + "/mobile/api/recommend/products";
	public static final String CHECK_COMPANY_NAME = IMAGE_URL + "/mobile/api/company/name";
	public static final String PRODUCT_MESSAGE_URL = IMAGE_URL + "/mobile/api/company/message";
	public static final String FRIEDNS_RELAY_URL = IMAGE_URL + "/mobile/api/friendCondition/comment";// 评论好友
	public static final String FRIEDNS_PRAISE_URL = IMAGE_URL + "/mobile/api/friendCondition/praise";// 好友点赞
	public static final String FRIEDNS_CIRCLE_URL = IMAGE_URL + "/mobile/api/friendCondition";// 好友圈

	/**
	 * Each code in this class has its own value, and a new code should take an unused one so that
	 * any comparison against these codes still tells them apart.
	 */
	public static final int APP_NEWS = 0xffffff35; // 新闻
	public static final int APP_NEWS_COMMENT = 0xffffff36; // 新闻评论
	public static final int COMPANY_POSTER3 = 0xffffff39; // 海报
	public static final int COMPANY_POSTER2 = 0xffffff38; // 海报
	public static final int COMPANY_POSTER1 = 0xffffff23; // 海报

	/**
	 * Codes are grouped by feature rather than sorted by value, so check the whole list for
	 * collisions before adding one.
	 */
	public static final int RECOMMEND_COMPANY = 0xffffff37;// 推荐公司
	public static final int COMPANY_POSTER = 0xffffff40; // 海报
	public static final int PRODUCT_RECOMMEND = 0xffffff29;// 推荐商品
	public static final int COMPANY_MESSAGE = 0xffffff27;// 公司信息
	public static final int COMPANY_NEWS = 0xffffff26;// 公司新闻
	public static final int COMPANY_PRODUCT = 0xffffff25;// 公司产品
	public static final int COMPANY_INFO = 0xffffff24;// 公司个人信息
	public static final int PRODUCT_MESSAGE = 0xffffff51;// 商品信息

	/**
	 * Nothing in this class links a code to its URL; any pairing is made by the code that uses
	 * them.
	 */
	public static final int DEVICE = 0xffffff01; // 设备
	public static final int VERSION = 0xffffff02; // 版本更新
	public static final int UserCode = 0xffffff04; // 註冊
	public static final int VerificationCode = 0xffffff03; // 驗證碼
	public static final int LoginCode = 0xffffff05; // 登陆
	public static final int RESET_PASSWORD = 0xffffff06; // 重置密码
	public static final int USER_HEADER = 0xffffff09; // 头像
	public static final int HOME_POSTER = 0xffffff07; // 海报
	public static final int HOME_HEADER = 0xffffff08; // 头像

	public static final int COMPANYS_FAVORITE = 0xffffff53; // 公司收藏
	public static final int COMPANY_NAME = 0xffffff52; // 公司名

	public static final int COMPANY_COMMENT = 0xffffff28; // 评论
	public static final int USER_INFO = 0xffffff50; // 个人信息

	public static final int FEEDBACK = 0xffffff22; // 意见反馈
	public static final int FRIEDN_ADD = 0xffffff21;// 添加好友
	public static final int FRIEDN_SHIP = 0xffffff20;// 发送请求
	public static final int PRODUCT_POSTER = 0xffffff32; // 商品详情的海报
	public static final int PRODUCT_PRAISE = 0xffffff33;// 商品点赞
	public static final int PRODUCT_FAVORITES = 0xffffff34;// 商品收藏
	public static final int PRODUCT_DETAIL = 0xffffff31;// 商品详情
	public static final int PRODUCT_SEARCH = 0xffffff30;// 商品搜索

	public static final int PRODUCTS_DETAIL = 0xffffff13;// 商品详情
	public static final int PRODUCTS_SEARCH = 0xffffff16;// 商品搜索
	public static final int FRIEDNS_RELAY = 0xffffff19;// 好友评论
	public static final int FRIEDNS_PRAISE = 0xffffff18;// 好友点赞
	public static final int FRIEDNS_CIRCLE = 0xffffff17;// 好友圈
	public static final int PRODUCTS_PRAISE = 0xffffff14;// 商品点赞
	public static final int PRODUCTS_FAVORITE = 0xffffff15;// 商品收藏
	public static final int PRODUCTS = 0xffffff10;// 推荐商品
	public static final int SUBMISSION = 0xffffff11;
	public static final int SUBMISSION_STATUS = 0xffffff12;

	/**
	 * Null until some code assigns a list, so readers must check before use.
	 */
	public static List<MyJPush> JpushList;
	/**
	 * DISH_ID and which start as empty strings rather than null, unlike the other reference fields
	 * here.
	 */
	public static String DISH_ID = "";
	public static String which = "";

	/**
	 * Plain static flags that start false and are shared by the whole process, so a value set on
	 * one screen is visible to every other until reset.
	 */
	public static boolean isUpdate = false;
	public static boolean isInstallUpdate = false;
	public static boolean isNewsUpdate = false;
	public static boolean isProductUpdate = false;

	/**
	 * These references start null and hold whatever was last assigned; currentCompany and
	 * currentInfo share the CompanyInfo type but are separate fields.
	 */
	public static Map<String, Integer> screen_map;
	public static User currrentUser;
	public static CompanyInfo currentCompany;
	public static CompanyInfo currentInfo;
	public static boolean allflag;
}

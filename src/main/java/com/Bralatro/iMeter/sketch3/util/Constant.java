/*
 * Holds app-wide static settings and helpers: fixed strings, a request code, key-name arrays, a
 * server base address picked from the language reported by UILApplication.yunsi, screen-size
 * lookups and package-version lookups. Both screen-size helpers fill one shared DisplayMetrics and
 * read a single field from it right away, so each result reflects only the latest call. The
 * version helpers fall back to a default value when the package lookup throws.
 */
package com.Bralatro.iMeter.sketch3.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class Constant {

	/**
	 * 微信地址
	 */
	public static String WEIXIN = "vendor_account";

	/**
	 * 电话
	 */
	public static String PHONE = "4000-00-0000 ";

	/**
	 * 天猫
	 */
	public static String TIANMAO = "http://vendor-tmall.example";

	/**
	 * 京东
	 */
	public static String JINDONG = "http://vendor-jd.example";

	/**
	 * email
	 */
	public static String EMAIL = "support@vendor.example";

	/**
	 * 公司网址
	 */
	public static String WEB = "http://www.vendor.example";

	/**
	 * 官网地址
	 */
	public static final String youkuUrl = "http://www.vendor.example/";

	/**
	 * 设备名
	 */
	public static final String DEVICE_NAME = "MileseeyiMeter";

	/**
	 * 蓝牙的请求码
	 */
	public static final int REQUEST_ENABLE_BT = 2;

	// 上下标签存储
	public static final String[] MILESEET_INTER_SERVICE = { "web_address",
			"weixin_address", "service_adress", "cat_adress",
			"taobao_adress", "email_address" };

	public static final String[] MILESEET_INTER_SALER = { "salerName",
			"salerCode", "address", "phone", "qqAddress" };

	/** 转换后的地址 */
	public static final String PRO_ADDRESS = "http://203.0.113.10:8088/appServiceEN/";

	/** 转换前的地址 */
	public static final String BACK_ADDRESS = "http://203.0.113.10:8088/appService/";

	public static final String FILE_PROVIDER_AUTHORITY = "com.Bralatro.Pro.fileProvider";

	public static final String STATUS = "status";

	/**
	 * Shared by getScreenWidth and getScreenHeight; each call overwrites it through getMetrics
	 * before reading it.
	 */
	private static DisplayMetrics displayMetrics = new DisplayMetrics();

	/**
	 * 根据语言修改地址
	 */
	public static String getBackAddress() {
		String address = BACK_ADDRESS;

		String lang = UILApplication.yunsi.getLanguage();

		// A language string ending in "en" selects PRO_ADDRESS; any other value, including an
		// empty string, keeps BACK_ADDRESS.
		if (lang.endsWith("en")) {
			address = PRO_ADDRESS;
		}

		return address;
	}

	public static int getScreenWidth(Activity mActivity) {
		// 得到管理类
		WindowManager windowManager = mActivity.getWindowManager();
		// 得到显示屏的基本信息
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics.widthPixels;
	}

	public static int getScreenHeight(Activity mActivity) {
		// 得到管理类
		WindowManager windowManager = mActivity.getWindowManager();
		// 得到显示屏的基本信息
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics.heightPixels;
	}

	/**
	 * 获取当前版本
	 */
	public static int getCurrentVersion(Activity activity) {
		// Returned unchanged as 1 when the package lookup throws NameNotFoundException.
		int versionCode = 1;
		try {
			versionCode = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			Trace.e("XX30" + "异常+++++" + e.getMessage());
		}
		return versionCode;
	}

	/**
	 * 获取当前版本号名称
	 */
	public static String getCurrentVersionName(Activity activity) {
		// Stays null when the lookup fails, so callers receive null in that case.
		String versionName = null;
		try {
			versionName = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			Trace.e("XX31" + "异常+++++" + e.getMessage());
		}
		return versionName;
	}

	/**
	 * 一页中最多显示12个按钮
	 */
	public static final int MAX_SIZE_PER_PAGE = 12;

	/**
	 * Evaluated once when the class loads: the external storage directory plus this folder name,
	 * ending in a slash.
	 */
	public static final String SDCARD = Environment
			.getExternalStorageDirectory() + "/Bralatro iMeter3/";

	/**
	 * 配置
	 */
	public static class Config {

		public static final boolean DEVELOPER_MODE = false;

	}
}

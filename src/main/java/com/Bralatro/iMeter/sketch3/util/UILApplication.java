/*
 * Application subclass that restores a saved language at startup and then records screen
 * information. The code kept under "locale_lan" in the "local" preferences file drives both the
 * static yunsi locale and the resource configuration: 1 or 2 when set, -1 when unset.
 */
package com.Bralatro.iMeter.sketch3.util;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;

import com.PF5BleApplication;
import com.selvobex.loAndroid.utils.ScreenUtils;

import java.util.Locale;

public class UILApplication extends PF5BleApplication {

	public static Locale yunsi;
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	public void onCreate() {
		super.onCreate();
		int lan = get_Locale();
		yunsi = Locale.getDefault();
		// With no saved code, yunsi stays the device default and resources are left untouched.
		// Otherwise the saved code is written again so that set_Locale reapplies it.
		if (lan != -1) {
			yunsi = getLocal();
			set_Locale(lan);
		}
		// 得到屏幕的分辨率
		ScreenUtils.getLoScreenInfo(getApplicationContext());
	}

	/**
	 * Code 2 maps to CHINA; code 1, -1 and any other code all give ENGLISH.
	 */
	public Locale getLocal() {
		int local = get_Locale();
		Locale locale = Locale.ENGLISH;
		switch (local) {
		case -1:
			break;
		case 1:
			locale = Locale.ENGLISH;
			break;
		case 2:
			locale = Locale.CHINA;
			break;
		}
		return locale;
	}

	/**
	 * Saves the code and updates the resource configuration only if commit succeeds. Code 2
	 * selects SIMPLIFIED_CHINESE and every other code selects US. Returns the commit result.
	 */
	public boolean set_Locale(int lan) {
		boolean state = false;
		SharedPreferences.Editor editor = getSharedPreferences("local", MODE_PRIVATE).edit();
		editor.putInt("locale_lan", lan);
		Locale locale = Locale.US;
		state = editor.commit();
		if (state) {
			switch (lan) {
			case 1:
				locale = Locale.US;
				break;
			case 2:
				locale = Locale.SIMPLIFIED_CHINESE;
				break;
			}
			Configuration config = new Configuration();
			config.setLocale(locale);
			getResources().updateConfiguration(config, getResources().getDisplayMetrics());
		}
		return state;
	}

	private int get_Locale() {
		SharedPreferences sharedPreferences = getSharedPreferences("local", MODE_PRIVATE);
		return sharedPreferences.getInt("locale_lan", -1);
	}

}

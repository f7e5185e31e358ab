package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;

import com.Bralatro.iMeter.sketch3.util.UILApplication;
import com.selvobex.loAndroid.bleMaster.BleInstance;
import com.selvobex.loAndroid.utils.ScreenUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/** Job 1: the manifest's Application sets up Bluetooth, reads the screen and applies the saved language. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startSetsUpBluetoothScreenAndSavedLanguage() {
        UILApplication app = (UILApplication) RuntimeEnvironment.getApplication();
        assertTrue(BleInstance.getBleInstance().hasStopped());
        assertTrue(ScreenUtils.width > 0 && ScreenUtils.density > 0);

        app.set_Locale(2);
        Configuration english = new Configuration();
        english.setLocale(Locale.ENGLISH);
        app.getResources().updateConfiguration(english, null);
        app.onCreate();
        assertEquals(Locale.CHINA, UILApplication.yunsi);
        assertEquals(Locale.SIMPLIFIED_CHINESE, app.getResources().getConfiguration().getLocales().get(0));
    }
}

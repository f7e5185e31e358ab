/*
 * Runs UILApplication.onCreate again under the test runner to check what a start sets up, which
 * address each saved language selects, and that SketchXmlTools settings are read back by a new
 * instance.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;

import com.Bralatro.iMeter.sketch3.util.Constant;
import com.Bralatro.iMeter.sketch3.util.SketchXmlTools;
import com.Bralatro.iMeter.sketch3.util.UILApplication;
import com.selvobex.loAndroid.bleMaster.BleInstance;
import com.selvobex.loAndroid.utils.ScreenUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

/**
 * The manifest's Application sets up Bluetooth, reads the screen and applies the saved
 * language. The address follows that language, and the settings outlive a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startSetsUpBluetoothScreenAndSavedLanguage() {
        UILApplication app = (UILApplication) RuntimeEnvironment.getApplication();
        // Choice 2 is stored first, as the saved language the start must apply.
        app.set_Locale(2);
        // A restart: a new process, with nothing set up and the language not yet applied.
        ReflectionHelpers.setStaticField(BleInstance.class, "bleInstance", null);
        // Width zero and an English configuration make the asserts below prove that onCreate
        // refilled the width and switched the language.
        ScreenUtils.width = 0;
        Configuration english = new Configuration();
        english.setLocale(Locale.ENGLISH);
        app.getResources().updateConfiguration(english, null);
        app.onCreate();
        // With the singleton cleared, the instance found here is one that onCreate built, and it
        // is in its stopped state.
        assertTrue(BleInstance.getBleInstance().hasStopped());
        assertTrue(ScreenUtils.width > 0);
        assertEquals(Locale.CHINA, UILApplication.yunsi);
        assertEquals(Locale.SIMPLIFIED_CHINESE, app.getResources().getConfiguration().getLocales().get(0));
    }

    @Test
    public void addressFollowsLanguageAndSettingsSurviveRestart() {
        UILApplication app = (UILApplication) RuntimeEnvironment.getApplication();
        SketchXmlTools tools = new SketchXmlTools(app);
        tools.set_firstView("1");
        tools.set_remote_address("AA:BB:CC:DD:EE:01");
        tools.set_dataLine(4);
        tools.set_bluetooth_status(true);

        // Each choice is followed by onCreate, as a restart would be, before the address is read:
        // choice 1 gives PRO_ADDRESS and choice 2 gives BACK_ADDRESS.
        app.set_Locale(1);
        app.onCreate();
        assertEquals(Constant.PRO_ADDRESS, Constant.getBackAddress());
        app.set_Locale(2);
        app.onCreate();
        assertEquals(Constant.BACK_ADDRESS, Constant.getBackAddress());

        // A fresh instance reads the values back, so they were stored and not merely kept in the
        // first object.
        tools = new SketchXmlTools(app);
        assertEquals("1", tools.get_firstView());
        assertEquals("AA:BB:CC:DD:EE:01", tools.get_remote_address());
        assertEquals(4, (int) tools.get_dataLine());
        assertTrue(tools.get_bluetooth_status());
    }
}

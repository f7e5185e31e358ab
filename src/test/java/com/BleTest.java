/*
 * Drives DeviceScanActivity and its ScanWindow dialog against meters added through MeterStandIn,
 * checking the Bluetooth menu item, the scan list, the status toasts, the link state in
 * PF5BleApplication and BleInstance, and the packets a send writes. setUp re-initialises
 * BleInstance with short timeouts before each test, so scans and connect attempts end within
 * seconds. Work done on Timers and the send thread is awaited by waitFor, which sleeps and idles
 * the main looper by turns. Toasts, the bw_info text and the menu item's title are what the tests
 * observe; pick and tap build a screen, wait for its list to fill and click a row.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.Bralatro.Pro.R;
import com.selvobex.loAndroid.bleMaster.BleInstance;
import com.selvobex.loAndroid.bleMaster.BleService;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** Finding, connecting and sending to meters played by MeterStandIn. */
@RunWith(RobolectricTestRunner.class)
public class BleTest {

    /**
     * The manifest's application must be PF5BleApplication, or this cast fails as soon as the test
     * class is created.
     */
    private final PF5BleApplication app = (PF5BleApplication) RuntimeEnvironment.getApplication();
    private MeterStandIn standIn;
    private MeterStandIn.Device meter;

    @Before
    public void setUp() {
        // Short timeouts: a scan ends after 4 s, a connection attempt after 1 s.
        BleInstance.init(app, 4, 1);
        standIn = MeterStandIn.install(app);
        // Meter one is kept so tests can silence it, drop it or read what was written to it; the
        // lists below show it at position 0 and Meter two at 1.
        meter = standIn.addMeter("Meter one", "AA:BB:CC:DD:EE:01");
        standIn.addMeter("Meter two", "AA:BB:CC:DD:EE:02");
    }

    /** Idles the main looper until done, while the Timers and the send thread run. */
    private static void waitFor(BooleanSupplier done) {
        // The condition is tested before each sleep, so one already true returns at once; 500
        // rounds of 20 ms give about 10 s before the test fails.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 500);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static BooleanSupplier toast(int id) {
        // Only the latest toast is compared, so a status shown and then replaced by another toast
        // between two polls is missed.
        return () -> text(id).equals(ShadowToast.getTextOfLatestToast());
    }

    private static BooleanSupplier reads(View root, int id) {
        return () -> text(id).equals(((TextView) root.findViewById(R.id.bw_info)).getText().toString());
    }

    private static View screen() {
        // setup takes the activity through create, start and resume; the root view is returned,
        // and host gets the activity back from it.
        return Robolectric.buildActivity(DeviceScanActivity.class, null).setup().get().findViewById(R.id.bw_info).getRootView();
    }

    private static Activity host(View root) {
        return (Activity) root.findViewById(android.R.id.content).getContext();
    }

    private static CharSequence item(Activity a) {
        return shadowOf(a).getOptionsMenu().findItem(R.id.menu_bluetooth).getTitle();
    }

    private static ScanWindow window(Activity a) {
        return (ScanWindow) ((DeviceScanActivity) a).getSupportFragmentManager().findFragmentByTag(ScanWindow.TAG);
    }

    /** The scan list of a screen or dialog, once the devices have answered the scan. */
    private RecyclerView scanned(View root, int count) {
        // answerScan runs first so the devices answer the scan this list waits on; count is a
        // lower bound, not an exact size.
        standIn.answerScan();
        RecyclerView list = root.findViewById(R.id.staggeredGridRecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() >= count);
        return list;
    }

    private void tap(View root, int pos) {
        // Waiting for pos + 1 rows makes sure the row at pos is bound before it is clicked.
        scanned(root, pos + 1).findViewHolderForAdapterPosition(pos).itemView.performClick();
    }

    /** Taps a device in a new screen and waits for the status it brings. */
    private Activity pick(int pos, int status) {
        View root = screen();
        tap(root, pos);
        waitFor(toast(status));
        return host(root);
    }

    @Test
    public void bluetoothItemAndScreenListMetersAndRescan() {
        // With Bluetooth off the screen still lists both meters, but the menu item asks to enable
        // Bluetooth instead of opening the window.
        standIn.setBluetoothEnabled(false);
        View root = screen();
        DeviceScanActivity a = (DeviceScanActivity) host(root);
        standIn.answerScan();
        assertEquals(2, scanned(root, 2).getAdapter().getItemCount());
        ShadowActivity sa = shadowOf(a);
        sa.clickMenuItem(R.id.menu_bluetooth);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(window(a));
        ShadowActivity.IntentForResult ask = sa.getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());
        assertEquals(BleInstance.REQUEST_ENABLE_BT, ask.requestCode);
        // Bluetooth is turned on before RESULT_OK arrives, and the idle that follows lets the
        // window open.
        standIn.setBluetoothEnabled(true);
        sa.receiveResult(ask.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();

        View dialog = window(a).getDialog().getWindow().getDecorView();
        RecyclerView list = scanned(dialog, 2);
        TextView name = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ble_name);
        assertEquals("Meter two", name.getText());
        // rescan shows once the 4 s scan ends; a tap restarts the scan at once, emptying the list
        // and showing searching.
        waitFor(reads(dialog, R.string.rescan));
        dialog.findViewById(R.id.bw_info).performClick();
        assertTrue(reads(dialog, R.string.searching).getAsBoolean());
        assertEquals(0, list.getAdapter().getItemCount());
        scanned(dialog, 2);
    }

    @Test
    public void screenOpenedWhileLinkedClosesTheLinkAndScans() {
        pick(0, R.string.ble_connected);
        View again = screen();
        // Opening another screen while linked ends the link and stops BleInstance, and the new
        // screen starts a scan.
        assertFalse(app.isConnected());
        assertTrue(BleInstance.getBleInstance().hasStopped());
        assertTrue(reads(again, R.string.searching).getAsBoolean());

        // A link still connecting is closed too, and its connect timeout leaves the next scan be.
        meter.setSilent(true);
        tap(again, 0);
        String connecting = app.getString(R.string.ble_connecting, "Meter one");
        waitFor(() -> connecting.equals(ShadowToast.getTextOfLatestToast()));
        // The third screen opens while the silent meter is still connecting; reaching rescan shows
        // its scan ran to its end.
        View third = screen();
        waitFor(reads(third, R.string.rescan));
    }

    @Test
    public void pickedMeterConnectsUntilDroppedOrDisconnected() {
        Activity a = pick(0, R.string.ble_connected);
        // showedToast searches every toast shown, since the connecting toast was replaced by the
        // connected one.
        assertTrue(ShadowToast.showedToast(app.getString(R.string.ble_connecting, "Meter one")));
        assertTrue(app.isConnected());
        assertEquals(text(R.string.ble_connected), item(a));
        // sendPacket is true on this link; the notification test shows it false once notifications
        // are turned off.
        assertTrue(meter.sendPacket(new byte[]{1}));

        meter.dropLink();
        // Dropping the link from the meter's side gives the disconnected toast and sets the item's
        // title to match.
        waitFor(toast(R.string.ble_disconnected));
        assertFalse(app.isConnected());
        assertEquals(text(R.string.ble_disconnected), item(a));

        // Picked in the Bluetooth item's window, which closes; the item then disconnects.
        shadowOf(a).clickMenuItem(R.id.menu_bluetooth);
        shadowOf(Looper.getMainLooper()).idle();
        tap(window(a).getDialog().getWindow().getDecorView(), 0);
        waitFor(toast(R.string.ble_connected));
        assertNull(window(a));
        assertEquals(text(R.string.ble_connected), item(a));
        shadowOf(a).clickMenuItem(R.id.menu_bluetooth);
        // A click on the item while linked disconnects and leaves BleInstance stopped.
        waitFor(() -> text(R.string.ble_disconnected).equals(item(a)));
        assertTrue(BleInstance.getBleInstance().hasStopped());
    }

    @Test
    public void otherDeviceAndSilentMeterDoNotConnect() {
        standIn.addOtherDevice("Scale", "AA:BB:CC:DD:EE:03");
        View root = screen();
        tap(root, 2);
        // The other device sits at position 2, after both meters; picking it gives the dismatching
        // toast and no link.
        waitFor(toast(R.string.ble_dismatching));
        assertFalse(app.isConnected());
        // The wrong device's link is closed, so a meter picked next in the same list connects.
        tap(root, 0);
        waitFor(toast(R.string.ble_connected));

        meter.setSilent(true);
        // pick opens a new screen, and the silent meter reaches the 1 s connect timeout instead of
        // connected.
        pick(0, R.string.ble_connect_timeout);
        assertFalse(app.isConnected());
        // The timeout is told first, then the link is closed on the Timer's thread.
        waitFor(() -> BleInstance.getBleInstance().hasStopped());
    }

    /** The meter's newest GATT client. */
    private BluetoothGatt gatt() {
        List<BluetoothGatt> gatts = shadowOf(meter.device).getBluetoothGatts();
        return gatts.get(gatts.size() - 1);
    }

    @Test
    public void connectWhileLinkedOrToAnotherDeviceAndServiceGoneAsTheLinkComesUp() throws Exception {
        pick(0, R.string.ble_connected);
        BleInstance ble = BleInstance.getBleInstance();
        // A connect while linked is ignored and leaves the lock free for a connect from another thread.
        ble.connect(meter.device, app);
        Thread second = new Thread(() -> ble.connect(meter.device, app));
        second.start();
        second.join(2000);
        assertFalse(second.isAlive());

        // The service connecting to another device closes the client it has open.
        BluetoothGatt first = gatt();
        // bleService is private, so the field and its connect method are reached by reflection.
        BleService service = ReflectionHelpers.getField(ble, "bleService");
        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:09");
        ReflectionHelpers.callInstanceMethod(service, "connect", ClassParameter.from(BluetoothDevice.class, other));
        assertTrue(shadowOf(first).isClosed());

        // The service is destroyed as that link comes up, before the discovery it asks for has run.
        shadowOf(other).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        service.onDestroy();
        // Idling lets the callbacks left on the main looper run after onDestroy; the test passes
        // only if none of them throws.
        shadowOf(Looper.getMainLooper()).idle();
        ble.close();
    }

    @Test
    public void notificationsTurnOffAndOnThroughTheConfigurationDescriptorAlone() {
        pick(0, R.string.ble_connected);
        BluetoothGattCharacteristic main = gatt().getService(UUID.fromString("0000FFB0-0000-1000-8000-00805F9B34FB"))
                .getCharacteristic(UUID.fromString("0000FFB2-0000-1000-8000-00805F9B34FB"));
        // A second descriptor with write permission is added to the main characteristic, to show
        // below that it is never written.
        BluetoothGattDescriptor label = new BluetoothGattDescriptor(UUID.fromString("00002901-0000-1000-8000-00805F9B34FB"),
                BluetoothGattDescriptor.PERMISSION_WRITE);
        main.addDescriptor(label);
        BleInstance ble = BleInstance.getBleInstance();
        // Off is asked with the configuration descriptor named, on with null; both calls return
        // true, and the packets that follow fail and then succeed.
        assertTrue(ble.setCharacteristicNotification(main, "00002902-0000-1000-8000-00805F9B34FB", false));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(meter.sendPacket(new byte[]{1}));
        assertTrue(ble.setCharacteristicNotification(main, null, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(meter.sendPacket(new byte[]{1}));
        // The label's value stays null, so neither call wrote to a descriptor other than the
        // configuration one.
        assertNull(label.getValue());
    }

    /** Sends once the send before has ended (a send till then is dropped), after n writes. */
    private void sendAfter(String text, int n) {
        List<byte[]> w = meter.written();
        waitFor(() -> {
            // send is called again every round until a write past n appears, since a send made
            // while the previous one runs is dropped.
            if (w.size() == n)
                app.send(text);
            return w.size() > n;
        });
    }

    @Test
    public void sendGoesIn20BytePacketsAndAnUnansweredOneIsSentOnceMore() {
        pick(0, R.string.ble_connected);
        // The 45 characters are split into 20 + 20 + 5, written in order.
        String text = "0123456789abcdefghijABCDEFGHIJ0123456789abcde";
        List<byte[]> w = meter.written();
        sendAfter(text, 0);
        waitFor(() -> w.size() == 3);
        assertEquals(Arrays.asList(20, 20, 5), Arrays.asList(w.get(0).length, w.get(1).length, w.get(2).length));
        assertEquals(text, new String(w.get(0)) + new String(w.get(1)) + new String(w.get(2)));

        // A silent meter answers no packet: the packet written fourth is written once more as the
        // fifth, and the rest of the text is never sent.
        meter.setSilent(true);
        sendAfter(text, 3);
        waitFor(() -> w.size() == 5);
        assertEquals(new String(w.get(3)), new String(w.get(4)));
        meter.setSilent(false);
        sendAfter("E", 5);
        assertEquals("E", new String(w.get(5)));
        // Six writes in all show that no late packet of the silent send came after E.
        assertEquals(6, w.size());
    }

    @Test
    public void packetWaitingWhenTheScreenPausesIsDropped() throws Exception {
        Activity a = pick(0, R.string.ble_connected);
        // Notified on a thread of the device's, the packet waits on the main looper.
        Thread device = new Thread(() -> meter.sendPacket(new byte[]{1}));
        device.start();
        device.join();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        shadowOf(Looper.getMainLooper()).idle();
        // The link stays up: the packet dropped at the pause does not disconnect.
        assertTrue(app.isConnected());
    }
}

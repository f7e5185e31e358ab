package com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A STAND-IN for the Bluetooth LE laser meter, which these machines lack, played over Robolectric's
 * Bluetooth shadows for the tests. It is not the meter's firmware: it only plays the meter's side
 * of what the app does (scan, connect, discover, enable notifications, write, notify).
 * <p>
 * install() turns Bluetooth on and lets bindService reach the real BleService from the manifest
 * (created, bound, unbound and destroyed as Android does). Each Device answers a scan with its name
 * and address and, when the app connects, plays its GATT side: a meter has the service FFB0 with
 * FFB1 and FFB2 (write and notify, each with the 2902 descriptor); another device has only a
 * battery service. The shadows answer writes inside the call; the stand-in answers them later on
 * the main looper, as a device does, and keeps every value written to a characteristic.
 */
public class MeterStandIn {

    private static final UUID SERVICE = UUID.fromString("0000FFB0-0000-1000-8000-00805F9B34FB");
    private static final UUID SIGNAL = UUID.fromString("0000FFB1-0000-1000-8000-00805F9B34FB");
    private static final UUID MAIN = UUID.fromString("0000FFB2-0000-1000-8000-00805F9B34FB");
    private static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
    private static final UUID BATTERY = UUID.fromString("0000180F-0000-1000-8000-00805F9B34FB");
    private static final UUID BATTERY_LEVEL = UUID.fromString("00002A19-0000-1000-8000-00805F9B34FB");

    private final BluetoothAdapter adapter;
    private final List<Device> devices = new ArrayList<>();

    private MeterStandIn(Application app) {
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /**
     * Turns Bluetooth on and makes bindService create and bind the service the manifest names, so
     * BleInstance reaches the real BleService; unbindService then unbinds and destroys it and, as
     * on Android (unlike Robolectric's default), calls no onServiceDisconnected.
     */
    public static MeterStandIn install(Application app) {
        System.setProperty("robolectric.bindRealServices", "true");
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        MeterStandIn standIn = new MeterStandIn(app);
        standIn.setBluetoothEnabled(true);
        return standIn;
    }

    public void setBluetoothEnabled(boolean enabled) {
        shadowOf(adapter).setEnabled(enabled);
    }

    /** A meter, with the FFB0 service. */
    public Device addMeter(String name, String address) {
        return add(name, address, true);
    }

    /** A device without the meter's service. */
    public Device addOtherDevice(String name, String address) {
        return add(name, address, false);
    }

    private Device add(String name, String address, boolean meter) {
        Device device = new Device(adapter.getRemoteDevice(address), meter);
        shadowOf(device.device).setName(name);
        devices.add(device);
        return device;
    }

    /**
     * Answers the scans running now: every device is seen once by every scan callback.
     */
    public void answerScan() {
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks()))
            for (Device device : devices)
                callback.onLeScan(device.device, -60, new byte[0]);
    }

    /**
     * One device as seen by the app. Its GATT side is made anew for each connectGatt.
     */
    public static class Device {
        public final BluetoothDevice device;
        private final boolean meter;
        private volatile boolean silent;
        private volatile BluetoothGatt gatt;
        private volatile BluetoothGattCallback appCallback;
        private final Handler main = new Handler(Looper.getMainLooper());
        private final List<byte[]> written = new CopyOnWriteArrayList<>();
        private final Set<UUID> notifying = new CopyOnWriteArraySet<>();

        Device(BluetoothDevice device, boolean meter) {
            this.device = device;
            this.meter = meter;
            shadowOf(device).setGattConnectionInterceptor(this::onConnectGatt);
        }

        /**
         * A silent device answers neither a connection nor a write.
         */
        public void setSilent(boolean silent) {
            this.silent = silent;
        }

        /** Every value written to a characteristic, in order, answered or not. */
        public List<byte[]> written() {
            return written;
        }

        /**
         * Sends a packet as a notification of FFB2, on the calling thread. False when no link is
         * open or the app has not enabled the notifications on it.
         */
        public boolean sendPacket(byte[] packet) {
            BluetoothGatt gatt = this.gatt;
            if (gatt == null || shadowOf(gatt).isClosed() || !notifying.contains(MAIN))
                return false;
            BluetoothGattCharacteristic ch = gatt.getService(SERVICE).getCharacteristic(MAIN);
            ch.setValue(packet);
            appCallback.onCharacteristicChanged(gatt, ch);
            return true;
        }

        /** The link drops, as when the meter is switched off or goes out of range. */
        public void dropLink() {
            BluetoothGatt gatt = this.gatt;
            this.gatt = null;
            notifying.clear();
            if (gatt != null && !shadowOf(gatt).isClosed())
                appCallback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        }

        private void onConnectGatt(final BluetoothGatt gatt) {
            ShadowBluetoothGatt shadow = shadowOf(gatt);
            BluetoothGattService service = meter ? meterService() : batteryService();
            shadow.addDiscoverableService(service);
            for (BluetoothGattCharacteristic ch : service.getCharacteristics())
                shadow.allowCharacteristicNotification(ch);
            appCallback = shadow.getGattCallback();
            shadow.setGattCallback(new Answers());
            notifying.clear();
            if (silent)
                return;
            main.post(new Runnable() {
                public void run() {
                    MeterStandIn.Device.this.gatt = gatt;
                    appCallback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
                }
            });
        }

        private static BluetoothGattService meterService() {
            BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            for (UUID uuid : new UUID[]{SIGNAL, MAIN}) {
                BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(uuid,
                        BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                        BluetoothGattCharacteristic.PERMISSION_WRITE);
                ch.addDescriptor(new BluetoothGattDescriptor(CONFIG,
                        BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
                service.addCharacteristic(ch);
            }
            return service;
        }

        private static BluetoothGattService batteryService() {
            BluetoothGattService service = new BluetoothGattService(BATTERY, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(new BluetoothGattCharacteristic(BATTERY_LEVEL,
                    BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ));
            return service;
        }

        /**
         * Stands between the shadow and the app's callback: the shadow reports each write inside
         * the call; the device's answer goes to the app later, on the main looper.
         */
        private class Answers extends BluetoothGattCallback {

            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                appCallback.onServicesDiscovered(gatt, status);
            }

            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                appCallback.onConnectionStateChange(gatt, status, newState);
            }

            public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, int status) {
                if (silent)
                    return;
                UUID ch = descriptor.getCharacteristic().getUuid();
                if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE))
                    notifying.add(ch);
                else
                    notifying.remove(ch);
                main.post(new Runnable() {
                    public void run() {
                        appCallback.onDescriptorWrite(gatt, descriptor, BluetoothGatt.GATT_SUCCESS);
                    }
                });
            }

            public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic ch, int status) {
                written.add(ch.getValue().clone());
                if (silent)
                    return;
                main.post(new Runnable() {
                    public void run() {
                        appCallback.onCharacteristicWrite(gatt, ch, BluetoothGatt.GATT_SUCCESS);
                    }
                });
            }
        }
    }
}

package com.selvobex.loAndroid.bleMaster;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;

import java.util.List;

/**
 * Connection events for the listener passed to BleInstance.connect.
 */
public interface IConnectStateChange {
    void onStateConnectTimeout();

    void onStateConnected();

    void onStateDisconnected();

    /**
     * gattServices is null when no service is bound.
     */
    void onServicesDiscovered(List<BluetoothGattService> gattServices);

    void onStateConnecting(BluetoothDevice device);
}

package com.selvobex.loAndroid.bleMaster;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

/**
 * Receives reads and notifications for the UUID it is registered under. Exactly one of
 * characteristic and descriptor is non-null.
 */
public interface IReadObserver extends IObserver {
    void onInstanceRead(BluetoothGattCharacteristic characteristic, BluetoothGattDescriptor descriptor, int status, String message);
}

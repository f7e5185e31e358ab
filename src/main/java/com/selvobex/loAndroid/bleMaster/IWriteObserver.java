package com.selvobex.loAndroid.bleMaster;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

/**
 * Receives write results for the UUID it is registered under. Exactly one of characteristic and
 * descriptor is non-null.
 */
public interface IWriteObserver extends IObserver {
    void onInstanceWrite(BluetoothGattCharacteristic characteristic, BluetoothGattDescriptor descriptor, int status, String message);
}

package com.selvobex.loAndroid.bleMaster;

import android.bluetooth.BluetoothDevice;

/**
 * Scan events for the listener passed to BleInstance.startScan. onLeScan runs on the adapter's
 * callback thread and onLeScanComplete may run on the timer thread.
 */
public interface ILeScanCallBack {
    void onLeScanStart();

    void onLeScan(BluetoothDevice device);

    void onLeScanComplete();
}

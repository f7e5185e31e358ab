package com.selvobex.loAndroid.bleMaster;

/**
 * Marker for anything registered with BleInstance.registerObserver. A callback reaches it only
 * through IReadObserver or IWriteObserver.
 */
public interface IObserver {
}

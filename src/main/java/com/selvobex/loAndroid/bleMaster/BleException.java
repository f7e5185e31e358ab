/*
 * Checked exception carrying a Bluetooth error message, with one predefined message for a missing
 * adapter.
 */
package com.selvobex.loAndroid.bleMaster;

public class BleException extends Exception {
    public static final String NONE_BLUETOOTH_ADAPTER = "Can Not Find The Bluetooth Adapter!";

    public BleException(String message) {
        super(message);
    }
}

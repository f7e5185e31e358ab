/*
 * An application-wide holder for the single BLE link. It initialises BleInstance at startup and
 * passes memory pressure on to Glide. openDeviceControl connects with this object as the state
 * listener. onServicesDiscovered then finds the expected service, enables notifications on its
 * main characteristic and waits for the descriptor write. After that, reallyConnected marks the
 * link connected and routes reads to handleData. Every status change, and all incoming data, is
 * handed to the current bleListener on its UI thread, and send writes to main only while
 * connected.
 */
package com;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.bumptech.glide.Glide;
import com.selvobex.loAndroid.bleMaster.BleInstance;
import com.selvobex.loAndroid.bleMaster.IConnectStateChange;
import com.selvobex.loAndroid.bleMaster.IReadObserver;
import com.selvobex.loAndroid.bleMaster.IWriteObserver;

import java.util.List;
import java.util.UUID;

public class PF5BleApplication extends AppApplication implements IConnectStateChange {

    /**
     * Service_UUID must stay in upper case, because it is compared with an upper-cased string. The
     * other three are parsed by UUID.fromString, which accepts either case.
     */
    private final String Service_UUID = "0000FFB0-0000-1000-8000-00805F9B34FB";
    private final String Characteristic_SIGNAL_UUID = "0000FFB1-0000-1000-8000-00805F9b34Fb";
    private final String Characteristic_MAIN_UUID = "0000FFB2-0000-1000-8000-00805F9B34FB";
    private final String Descriptor_UUID = "00002902-0000-1000-8000-00805F9B34FB";

    /**
     * True only from a successful descriptor write until a disconnect, timeout, mismatch or
     * external setConnected(false).
     */
    private volatile boolean connected;
    /**
     * Both are filled by onServicesDiscovered. main carries writes and notifications, while signal
     * is only checked for presence.
     */
    private BluetoothGattCharacteristic signal, main;
    private Object lock = new Object();
    /**
     * May be null or replaced at any time, so each runnable posted to it checks it again before
     * use.
     */
    private BleCallbackActivity bleListener;

    /**
     * Status codes passed to BleCallbackActivity.onStatusCallBack.
     */
    public final static int CONNECTED = 0;
    public final static int CONNECT_TIMEOUT = 1;
    public final static int DISCONNECTED = 2;
    public final static int DISMATCHING = 3;
    public final static int MATCHING = 4;


    public void onCreate() {
        super.onCreate();
        BleInstance.init(this);
    }

    public void onLowMemory() {
        super.onLowMemory();
        Glide.get(this).clearMemory();
    }

    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Glide.get(this).trimMemory(level);
    }

    public boolean isConnected() {
        synchronized (PF5BleApplication.class) {
            return connected;
        }
    }

    public void setConnected(boolean connected) {
        synchronized (PF5BleApplication.class) {
            // Repeated values return early, so close and the menu update happen only on a real
            // change. A failure before reallyConnected leaves connected false, and
            // setConnected(false) then does nothing: noMatcher closes the link itself.
            if (this.connected == connected) return;
            this.connected = connected;
            if (!connected)
                BleInstance.getBleInstance().close();
            // The posted runnable uses the parameter, not the field, so it reports the value set
            // in this call. With no top activity, the menu is not updated.
            if (getTopActivity() != null) {
                getTopActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        if (bleListener != null)
                            bleListener.bleMenuStatus(connected);
                    }
                });
            }
        }
    }

    public void openScanWindow(BleCallbackActivity bleCallbackActivity) {
        if (BleInstance.getBleInstance().checkBlueToothEnable(bleCallbackActivity)) {
            bleCallbackActivity.openScanWindow();
        }
    }

    public void openDeviceControl(BluetoothDevice bluetoothDevice) {
        // Passing this as IConnectStateChange is what makes BleInstance call the onState* and
        // onServicesDiscovered methods below.
        BleInstance.getBleInstance().connect(bluetoothDevice, this);
    }

    private void handleData(final byte[] data) {
        if (bleListener != null) {
            bleListener.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (bleListener != null)
                        bleListener.handleData(data);
                }
            });
        }
    }

    public void send(String content) {
        // When not connected, the content is dropped silently. When connected, main is non-null,
        // because connected becomes true only after main was found.
        if (!isConnected()) return;
        synchronized (PF5BleApplication.class) {
            BleInstance.getBleInstance().writeCharacteristic(main, content);
        }
    }

    public String getDeviceName() {
        return BleInstance.getBleInstance().getDeviceName();
    }

    private void reallyConnected() {
        // The flag is set before CONNECTED and didOpenPort are delivered, so a send made from
        // those handlers passes the isConnected check.
        setConnected(true);
        if (bleListener != null) {
            bleListener.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (bleListener == null) return;
                    bleListener.onStatusCallBack(PF5BleApplication.CONNECTED);
                    bleListener.didOpenPort();
                }
            });
        }
    }

    /**
     * A bare link does not count as connected; that waits for service discovery and the descriptor
     * write.
     */
    public void onStateConnected() {

    }

    public void onStateDisconnected() {
        setConnected(false);
        if (bleListener != null) {
            bleListener.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (bleListener != null)
                        bleListener.onStatusCallBack(PF5BleApplication.DISCONNECTED);
                }
            });
        }
    }

    public void onServicesDiscovered(List<BluetoothGattService> gattServices) {
        // main is reset so that a device without the service ends in noMatcher rather than reusing
        // the previous link's characteristic.
        main = null;
        if (gattServices != null) {
            for (BluetoothGattService gattService : gattServices) {
                // Device UUIDs may come in lower case, for example "0000ffb0-…". Upper-casing
                // makes them equal to Service_UUID.
                if (gattService.getUuid().toString().toUpperCase().equals(Service_UUID)) {
                    main = gattService.getCharacteristic(UUID.fromString(Characteristic_MAIN_UUID));
                    signal = gattService.getCharacteristic(UUID.fromString(Characteristic_SIGNAL_UUID));
                    break;
                }
            }
        }
        if (signal == null || main == null) {
            noMatcher();
            return;
        }

        // A false return means notifications could not be enabled on main, which is treated like a
        // device without the service.
        if (!BleInstance.getBleInstance().setCharacteristicNotification(main,
                Descriptor_UUID, true)) {
            noMatcher();
            return;
        }

        // Observers are keyed by UUID string, so this one answers writes to the descriptor.
        // connected stays false until it fires with success.
        BleInstance.getBleInstance().registerObserver(Descriptor_UUID, new IWriteObserver() {
            public void onInstanceWrite(BluetoothGattCharacteristic characteristic,
                                        BluetoothGattDescriptor descriptor, int status, String uuid) {
                // Only a successful write makes the link count as connected. The
                // descriptor observer is then swapped for a read observer on main, so a later
                // descriptor write cannot call reallyConnected again.
                if (descriptor != null && status == BluetoothGatt.GATT_SUCCESS) {
                    reallyConnected();
                    BleInstance.getBleInstance().removeObserver(Descriptor_UUID);
                    BleInstance.getBleInstance().registerObserver(Characteristic_MAIN_UUID, new IReadObserver() {
                        public void onInstanceRead(BluetoothGattCharacteristic characteristic,
                                                   BluetoothGattDescriptor descriptor, int status, String uuid) {
                            if (status == BluetoothGatt.GATT_SUCCESS) {
                                // Only successful reads are forwarded. The value is read here, on
                                // the callback thread, before handleData posts it to the UI.
                                handleData(characteristic.getValue());
                            }
                        }
                    });
                } else {
                    noMatcher();
                }
            }
        });
    }

    public void noMatcher() {
        setConnected(false);
        // The link never counted as connected, so it is closed here, leaving the next pick free.
        BleInstance.getBleInstance().close();
        if (bleListener != null) {
            bleListener.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (bleListener != null)
                        bleListener.onStatusCallBack(PF5BleApplication.DISMATCHING);
                }
            });
        }
    }

    /**
     * Same handling as a disconnect, but with the CONNECT_TIMEOUT code, so the UI can tell the two
     * apart.
     */
    public void onStateConnectTimeout() {
        setConnected(false);
        if (bleListener != null) {
            bleListener.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (bleListener != null)
                        bleListener.onStatusCallBack(PF5BleApplication.CONNECT_TIMEOUT);
                }
            });
        }
    }

    /**
     * No flag changes here; the device is only shown to the listener while the link is being made.
     */
    public void onStateConnecting(final BluetoothDevice bluetoothDevice) {
        if (bleListener != null) {
            bleListener.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (bleListener != null)
                        bleListener.onConnecting(bluetoothDevice);
                }
            });
        }
    }

    public void setBleListener(BleCallbackActivity bleListener) {
        synchronized (lock) {
            this.bleListener = bleListener;
        }
    }
}

/*
 * Runs one Bluetooth LE GATT client for the app and passes its events on to the BleInstance
 * singleton. A caller binds, gets the service through LocalBinder and calls connect with a device.
 * Connection, discovery, read, write and descriptor results then arrive in mGattCallback and are
 * forwarded to BleInstance. A Timer started by connect reports onStateConnectTimeout unless a
 * state change, service discovery, close or a later connect cancels it first. The client, device,
 * timer and state fields are shared by the caller's thread, the callback and the timer; close() on
 * unbind or destroy releases the client and marks the state closed.
 */
package com.selvobex.loAndroid.bleMaster;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class BleService extends Service {

    //============================= onCreate ====================================
    @Override
    public void onCreate() {
        super.onCreate();

    }


    //============================= onDestroy ====================================
    @Override
    public void onDestroy() {
        Log.e(TAG, "BleService onDestroy!");
        // close() runs on destroy as well as on unbind; a second call only resets the state,
        // because the client is already null.
        close();
        super.onDestroy();
    }


    //============================= onLowMemory ====================================
    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }


    //============================= onTrimMemory ====================================
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }


    //============================= LocalBinder ====================================
    public class LocalBinder extends Binder {
        /**
         * Gives bound clients in the same process the service object itself, so they call connect,
         * read and write on it directly.
         */
        BleService getService() {
            return BleService.this;
        }
    }


    //============================= onBind ====================================
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Every bind receives the same LocalBinder instance, created with the service.
        return mBinder;
    }


    //============================= onUnbind ====================================
    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinding drops the GATT client, so the next connect builds a new one instead of reusing
        // it.
        close();
        return super.onUnbind(intent);
    }


    //============================= onRebind ====================================
    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);

    }


    //============================= 属性 ====================================
    public static final String TAG = "com.selvobex.loAndroid.bleMaster.BleService";

    /**
     * Standard Client Characteristic Configuration descriptor (0x2902); writing it switches
     * notifications on or off on the remote side.
     */
    private static final UUID CLIENT_CONFIGURATION = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private final IBinder mBinder = new LocalBinder();
    /**
     * Null until connect and again after close; while it is null every GATT operation below
     * returns false or null.
     */
    private BluetoothGatt mBluetoothGatt;
    /**
     * Last device passed to connect, compared with the next one to decide whether the open client
     * can be reused.
     */
    private BluetoothDevice bluetoothDevice;
    /**
     * Connect-timeout timer; at most one is live, because closeTimer cancels the old one before a
     * new one is made.
     */
    private Timer timer;

    /**
     * The service's own state codes, separate from BluetoothProfile's; getConnectionState always
     * returns one of these four.
     */
    static final int STATE_DISCONNECTED = 0;
    static final int STATE_CONNECTING = 1;
    static final int STATE_CONNECTED = 2;
    static final int STATE_CLOSED = 3;

    private int mConnectionState = STATE_DISCONNECTED;


    //============================= close ====================================
    void close() {
        // The state becomes STATE_CLOSED even when no client exists, so getConnectionState reports
        // closed after any call. A pending connect timeout ends with the link, so it cannot close
        // a later one.
        mConnectionState = STATE_CLOSED;
        closeTimer();
        if (null == mBluetoothGatt)
            return;

        mBluetoothGatt.close();
        mBluetoothGatt = null;
    }


    //============================= connect ====================================
    boolean connect(BluetoothDevice device) {
        // The existing client is reused only for the same device and only when connect() accepts
        // the request; otherwise it is closed before a new one is opened. device must not be null.
        if (bluetoothDevice != null && device.equals(bluetoothDevice) && mBluetoothGatt != null && mBluetoothGatt.connect()) {
            mConnectionState = STATE_CONNECTING;
            // The reused link goes straight to discovery, with its result in onServicesDiscovered;
            // no timeout timer is started on this path.
            mBluetoothGatt.discoverServices();
            return true;
        } else {
            close();
            bluetoothDevice = device;
            //连接结果通过callback回调onConnectionStateChange
            mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
            // Asks the new client, through the hidden refresh method, to drop its cached services;
            // the result is ignored.
            refreshDeviceCache();
            mConnectionState = STATE_CONNECTING;

            closeTimer();
            timer = new Timer();

            // The task runs on the Timer's own thread, not the main thread; with
            // connectTimeoutSECONDS 10 the delay is 10000 ms.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    BleInstance.getBleInstance().onStateConnectTimeout();
                }
            }, BleInstance.getBleInstance().connectTimeoutSECONDS * 1000);  //connectTimeoutSECONDS 秒后回调onStateConnectTimeout
            // True means only that the request was issued; success or failure is learned from the
            // callback or the timeout.
            return true;
        }
    }

    /**
     * Cancelling a Timer ends its thread and drops a pending task; a task already running is not
     * stopped.
     */
    private void closeTimer() {
        if (timer != null) timer.cancel();
        timer = null;
    }


    //============================= 获取蓝牙服务 ===================================
    List<BluetoothGattService> getSupportedGattServices() {
        // Null rather than an empty list when there is no client.
        if (mBluetoothGatt == null) return null;
        return mBluetoothGatt.getServices();
    }


    //============================= 设置 characteristic特征 通知 ===================================
    boolean setCharacteristicNotification(final BluetoothGattCharacteristic characteristic, String UUID_DESC, boolean enable) {
        // Enables or disables local notification delivery, then writes ENABLE_NOTIFICATION_VALUE or
        // DISABLE_NOTIFICATION_VALUE to the descriptor named by UUID_DESC, or to the client
        // configuration descriptor (2902) when UUID_DESC is null. Only the local result is
        // returned; write results arrive in onDescriptorWrite.
        if (mBluetoothGatt == null) {
            return false;
        }

        boolean enabled = mBluetoothGatt.setCharacteristicNotification(characteristic, enable);
        byte[] value = enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;

        // Descriptors are written only when the local switch succeeded; a false result skips every
        // write.
        if (enabled) {
            if (UUID_DESC != null) {
                BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(UUID.fromString(UUID_DESC));
                // A missing named descriptor writes nothing, yet true is still returned.
                if (clientConfig != null) {
                    clientConfig.setValue(value);
                    mBluetoothGatt.writeDescriptor(clientConfig);
                }
            } else {             // only 2902: one descriptor write may be pending at a time
                List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
                if (descriptors != null && descriptors.size() > 0) {
                    for (BluetoothGattDescriptor descriptor : descriptors) {
                        if (!CLIENT_CONFIGURATION.equals(descriptor.getUuid()))
                            continue;
                        descriptor.setValue(value);
                        mBluetoothGatt.writeDescriptor(descriptor);
                    }
                }
            }
        }
        return enabled;
    }


    //============================= 读特征值 发送启动读 ===================================
    boolean readCharacteristic(final BluetoothGattCharacteristic characteristic) {
        if (mBluetoothGatt == null) {
            return false;
        }
        //异步操作，读取的值会回调onCharacteristicRead获得
        return mBluetoothGatt.readCharacteristic(characteristic);
    }


    //============================= 写特征值 ===================================
    boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothGatt == null) {
            return false;
        }
        // Sends whatever value the characteristic already holds, so the caller sets it first; the
        // outcome arrives in onCharacteristicWrite.
        return mBluetoothGatt.writeCharacteristic(characteristic);
    }


    //============================= 刷新 ===================================
    public boolean refreshDeviceCache() {
        if (mBluetoothGatt != null) {
            try {
                // refresh is not public API, so it is looked up by reflection; getMethod throws
                // instead of returning null when it is absent.
                Method refresh = mBluetoothGatt.getClass().getMethod("refresh");
                if (refresh != null) return (Boolean) (refresh.invoke(mBluetoothGatt));
            } catch (Exception ignore) {
            }
        }
        // Reached when there is no client, or after any exception from the lookup or the call,
        // such as unboxing a null result.
        return false;
    }


    //============================= 回调 ========================================
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

            // Every transition, including connecting or disconnecting, cancels the connect
            // timeout.
            closeTimer();

            // status is never read; only newState picks a branch, and states other than connected
            // and disconnected change nothing more.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mConnectionState = STATE_CONNECTED;
                // Blocks the callback's thread for 600 ms before the connection is reported and
                // discovery is posted.
                SystemClock.sleep(600);
                BleInstance.getBleInstance().onStateConnected();

                // Discovery is started from the main thread, unless close() has ended the link
                // meanwhile. If it cannot start, it is reported as a disconnect.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (mBluetoothGatt != null && !mBluetoothGatt.discoverServices()) {
                            BleInstance.getBleInstance().onStateDisconnected();
                        }
                    }
                });

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The client is not closed here, so a later connect to the same device can reuse
                // it through mBluetoothGatt.connect().
                mConnectionState = STATE_DISCONNECTED;
                BleInstance.getBleInstance().onStateDisconnected();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            closeTimer();

            // A failed discovery only cancels the timer; BleInstance hears of success alone.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                BleInstance.getBleInstance().onServicesDiscovered();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            // The last string tags the kind of event, and the null slot shows that a
            // characteristic, not a descriptor, was involved.
            BleInstance.getBleInstance().onInstanceRead(characteristic, null, status, "Characteristica_Read");
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            BleInstance.getBleInstance().onInstanceWrite(characteristic, null, status, "Characteristica_Write");
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            // Requests a read of the same characteristic, then forwards the notified value with
            // status GATT_SUCCESS.
            BleInstance.getBleInstance().readCharacteristic(characteristic);
            BleInstance.getBleInstance().onInstanceRead(characteristic, null, BluetoothGatt.GATT_SUCCESS, "Characteristica_Change");
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
            // Descriptor events pass null for the characteristic and carry the descriptor itself.
            BleInstance.getBleInstance().onInstanceRead(null, descriptor, status, "Descriptor_Read");
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            BleInstance.getBleInstance().onInstanceWrite(null, descriptor, status, "Descriptor_Write");
        }


    };

    /**
     * Read without synchronization from any thread.
     */
    public int getConnectionState() {
        return mConnectionState;
    }
}

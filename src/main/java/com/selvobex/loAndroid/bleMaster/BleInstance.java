/*
 * Keeps one process-wide Bluetooth LE manager that scans for devices, binds BleService to connect
 * to one chosen device, and routes GATT reads, writes and notifications through that service. init
 * must run first: it builds or resets the singleton and fetches the adapter, and getBleInstance
 * refuses to work before that. connect binds the service and holds a write lock until the binding
 * callback starts the connection. The service then reports back through the package-private
 * onState and onInstance methods, which forward to the connect listener or to observers keyed by
 * lowercase UUID. close unbinds and clears the device, service, listener, observers and any
 * running chunked write.
 */
package com.selvobex.loAndroid.bleMaster;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class BleInstance {
    private BluetoothAdapter mBluetoothAdapter;
    public static final String TAG = "com.selvobex.loAndroid.bleMaster.BleInstance";
    /**
     * Held weakly; close checks it for null before unbinding.
     */
    private WeakReference<Application> mContext;
    /**
     * Request code sent with the enable-Bluetooth intent, so the activity can recognise the answer
     * in onActivityResult.
     */
    public static final int REQUEST_ENABLE_BT = 60001;

    /**
     * Scan listener; it is kept after a scan ends, so every later stopScan reports completion to
     * it again.
     */
    private ILeScanCallBack listener;
    private IConnectStateChange listenerStateChange;

    private BluetoothDevice bluetoothDevice;
    private BluetoothGattCharacteristic mNotifyCharacteristic;
    private volatile boolean isScanning;
    /**
     * Forwards only the found device to the current scan listener; the signal strength and
     * advertisement bytes are dropped.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] bytes) {
            if (listener != null)
                listener.onLeScan(bluetoothDevice);
        }
    };


    /**
     * Singleton created lazily by init; getBleInstance guards access to it.
     */
    private static BleInstance bleInstance;
    private Timer timer;
    private BluetoothGattCharacteristic mWriteCharacteristic;
    /**
     * Only the write lock is used, as a gate between connect and the service binding callback.
     */
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    /**
     * Seconds before the scan timer stops a scan; startScan multiplies by 1000, so 10 gives a
     * 10000 ms timer.
     */
    int scanTimeoutSECONDS;

    /**
     * Connect timeout in seconds, set by init alongside the scan timeout.
     */
    int connectTimeoutSECONDS;
    /// 分包
    private SubpackageThread subpackageWorker;
    /**
     * Observers keyed by UUID, stored lowercase so registration and lookup ignore case. close
     * replaces the map, so observers must be registered again after each close.
     */
    private ConcurrentHashMap<String, IObserver> observers;

    /**
     * Uses 10 seconds for both the scan and connect timeouts.
     */
    public static void init(@NonNull Application context) {
        init(context, 10, 10);
    }

    public static void init(@NonNull Application context, int scanTimeoutSECONDS, int connectTimeoutSECONDS) {

        synchronized (BleInstance.class) {
            if (bleInstance == null) {
                bleInstance = new BleInstance();
            }
        }
        // Reinitialising tears down any earlier connection before the new context and adapter are
        // set. On the first call close finds no context, so it only resets state and creates the
        // observer map.
        bleInstance.close();
        bleInstance.scanTimeoutSECONDS = scanTimeoutSECONDS;
        bleInstance.connectTimeoutSECONDS = connectTimeoutSECONDS;
        bleInstance.mContext = new WeakReference<Application>(context);
        BluetoothManager mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // getAdapter returns null on hardware without Bluetooth, which makes getBleInstance throw
        // afterwards.
        bleInstance.mBluetoothAdapter = mBluetoothManager.getAdapter();
    }

    public static synchronized BleInstance getBleInstance() {
        if (bleInstance == null || bleInstance.mBluetoothAdapter == null)
            throw new RuntimeException("The lib has not been init yet!");
        return bleInstance;
    }


    /**
     * Returns false after asking the user to enable Bluetooth; the answer arrives later in
     * onActivityResult with REQUEST_ENABLE_BT. With no adapter it returns true, since only a
     * present but disabled adapter triggers the request.
     */
    public boolean checkBlueToothEnable(Activity activity) {
        if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
            Intent enableBT = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivityForResult(enableBT, REQUEST_ENABLE_BT);
            return false;
        }
        return true;
    }

    /**
     * Refuses to scan while a service is bound, that is between connect and close. Any earlier
     * scan is stopped first, so the previous listener receives onLeScanComplete before the new
     * listener gets onLeScanStart.
     */
    public boolean startScan(@NonNull ILeScanCallBack listener) {
        if (bleService != null)
            return false;
        stopScan();
        this.listener = listener;
        isScanning = true;
        this.listener.onLeScanStart();
        timer = new Timer();
        // The timer ends the scan after scanTimeoutSECONDS. That stop runs on the Timer's
        // background thread, so onLeScanComplete may arrive off the main thread.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                stopScan();
            }
        }, scanTimeoutSECONDS * 1000);
        // Stopping first clears any scan still running with this callback before the new one
        // starts.
        mBluetoothAdapter.stopLeScan(leScanCallback);
        mBluetoothAdapter.startLeScan(leScanCallback);

        return true;
    }

    /**
     * Reports completion to the stored listener on every call, even when no scan was running, and
     * returns early when there is no adapter.
     */
    public void stopScan() {
        closeTimer();
        isScanning = false;

        if (listener != null)
            listener.onLeScanComplete();
        if (mBluetoothAdapter == null) {
            return;
        }

        mBluetoothAdapter.stopLeScan(leScanCallback);

    }

    /**
     * Tells the listener before close clears it and unbinds the service.
     */
    void onStateConnectTimeout() {

        if (listenerStateChange != null)
            listenerStateChange.onStateConnectTimeout();
        close();
    }

    void onStateConnected() {
        // close() may have cleared the listener while the service held the connected report.
        if (listenerStateChange != null)
            listenerStateChange.onStateConnected();
    }

    void onStateDisconnected() {
        listenerStateChange.onStateDisconnected();
    }

    /**
     * Passes the service list, which is null once the service has been released.
     */
    void onServicesDiscovered() {
        listenerStateChange.onServicesDiscovered(getSupportedGattServices());
    }

    void onStateConnecting(BluetoothDevice device) {
        listenerStateChange.onStateConnecting(device);
    }

    /**
     * 通知服务
     */
    public boolean setCharacteristicNotification(BluetoothGattCharacteristic mNotifyCharacteristic, String notifyObserverKey, boolean isEnable) {
        // Fails without a service or when the characteristic lacks the notify property. Only
        // enabling records the characteristic, so readCharacteristic knows which notification to
        // switch off.
        if (mNotifyCharacteristic == null || !checkServiceExist() || !notifyable(mNotifyCharacteristic))
            return false;
        if (isEnable)
            this.mNotifyCharacteristic = mNotifyCharacteristic;
        return bleService.setCharacteristicNotification(mNotifyCharacteristic, notifyObserverKey, isEnable);
    }

    public boolean readCharacteristic(BluetoothGattCharacteristic mNotifyCharacteristic) {
        if (!readable(mNotifyCharacteristic))
            return false;
        if (!checkServiceExist())
            return false;
        // A read first switches off the remembered notification, with no observer key, and forgets
        // it.
        if (this.mNotifyCharacteristic != null)
            setCharacteristicNotification(this.mNotifyCharacteristic, null, false);
        this.mNotifyCharacteristic = null;
        return bleService.readCharacteristic(mNotifyCharacteristic);
    }


    /**
     * Asks a running chunked write to stop and drops it together with its characteristic, so the
     * next writeCharacteristic can start a new one.
     */
    private void forceStopSubpackageWorker() {
        if (subpackageWorker != null)
            subpackageWorker.setForceToStop();
        subpackageWorker = null;
        mWriteCharacteristic = null;
    }


    /**
     * Only one chunked write runs at a time: while subpackageWorker is set, further calls are
     * dropped silently. Calls are also dropped when the characteristic lacks write properties,
     * there is no service, or the state is not connected.
     */
    public void writeCharacteristic(final BluetoothGattCharacteristic characteristic, byte[] data) {

        if (!writeable(characteristic))
            return;
        if (checkServiceExist() && bleService.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
            if (subpackageWorker == null) {
                final ByteBuffer sendData = ByteBuffer.wrap(data);
                // The worker gets the whole buffer and calls subpackageSend with each set of
                // bytes, which is written through the service on the same characteristic object.
                // subpackageStatus clears the worker so a new write can start.
                subpackageWorker = new SubpackageThread(sendData, new SubpackageThread.ISubpackageHandle() {

                    @Override
                    public void subpackageSend(byte[] bytes, boolean isComplete) {
                        characteristic.setValue(bytes);
                        bleService.writeCharacteristic(characteristic);
                    }

                    @Override
                    public void subpackageStatus(boolean isErr) {
                        subpackageWorker = null;
                    }
                });
                subpackageWorker.start();
                // Recorded so onInstanceWrite can tell which write results belong to this worker.
                mWriteCharacteristic = characteristic;
            }

        }

    }

    public void writeCharacteristic(final BluetoothGattCharacteristic characteristic, String data) {
        try {
            // getBytes replaces characters outside ASCII with '?'; if the charset were
            // unsupported, nothing would be sent.
            byte[] bytes = data.getBytes("ASCII");
            writeCharacteristic(characteristic, bytes);
        } catch (UnsupportedEncodingException ignore) {
        }

    }

    /**
     * A characteristic UUID takes precedence over a descriptor UUID; the observer is called only
     * if it implements IReadObserver.
     */
    void onInstanceRead(BluetoothGattCharacteristic characteristic, BluetoothGattDescriptor descriptor, int status, String message) {
        String uuid = null;
        if (characteristic != null)
            uuid = characteristic.getUuid().toString();
        else if (descriptor != null) {
            uuid = descriptor.getUuid().toString();
        }
        if (uuid != null) {
            IObserver observerByUUID = getObserverByUUID(uuid);
            if (observerByUUID != null && observerByUUID instanceof IReadObserver)
                ((IReadObserver) observerByUUID).onInstanceRead(characteristic, descriptor, status, message);
        }

    }

    void onInstanceWrite(BluetoothGattCharacteristic characteristic, BluetoothGattDescriptor descriptor, int status, String message) {
        String uuid = null;
        if (characteristic != null) {
            uuid = characteristic.getUuid().toString();
            // A result for the characteristic of the running chunked write hands its status to the
            // worker and interrupts it, before any observer is told.
            if (mWriteCharacteristic != null && mWriteCharacteristic.getUuid().equals(characteristic.getUuid())) {
                if (subpackageWorker != null) {
                    subpackageWorker.error = status;
                    subpackageWorker.interrupt();
                }
            }
        } else if (descriptor != null) {
            uuid = descriptor.getUuid().toString();
        }
        if (uuid != null) {
            IObserver observerByUUID = getObserverByUUID(uuid);
            if (observerByUUID != null && observerByUUID instanceof IWriteObserver)
                ((IWriteObserver) observerByUUID).onInstanceWrite(characteristic, descriptor, status, message);
        }

    }


    /**
     * Set in onServiceConnected and cleared by close; while it is set, a connection is under way
     * or established.
     */
    private BleService bleService;
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // Runs after bindService in connect. It reports the stored device as connecting, takes
            // the service from the binder, starts the GATT connection, then releases the write
            // lock that connect took.
            onStateConnecting(bluetoothDevice);
            bleService = ((BleService.LocalBinder) service).getService();
            bleService.connect(bluetoothDevice);
            lock.writeLock().unlock();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // A lost service is treated like close, dropping all connection state.
            close();
            // onServiceConnected has released the lock already, unless a later connect() holds it.
            if (lock.isWriteLockedByCurrentThread())
                lock.writeLock().unlock();
        }
    };

    private boolean checkServiceExist() {
        return mBluetoothAdapter != null && bleService != null;
    }

    private void closeTimer() {
        if (timer != null)
            timer.cancel();
        timer = null;
    }

    /**
     * 蓝牙连接
     *
     */
    public void connect(@NonNull BluetoothDevice mBluetoothDevice , @NonNull IConnectStateChange connectListener) {
        // Scanning and classic discovery are stopped before connecting.
        stopScan();
        discovery(false);

        // Held until onServiceConnected releases it, so a connect from another thread waits until
        // the binding finishes.
        lock.writeLock().lock();
        // When a service is already bound, the new device and listener are ignored, and the lock
        // is released at once, as no callback will come.
        if (bleService == null) { // not connected
            // The device must be stored before binding, because onServiceConnected reads it.
            bluetoothDevice = mBluetoothDevice;
            Intent gattServiceIntent = new Intent(mContext.get(), BleService.class);
            mContext.get().bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
            this.listenerStateChange = connectListener;
        } else
            lock.writeLock().unlock();

    }

    /**
     * Never returns null: gives an empty string when there is no device or it has no name.
     */
    public String getDeviceName() {
        if (bluetoothDevice == null)
            return "";
        if (bluetoothDevice.getName() != null)
            return bluetoothDevice.getName();
        return "";
    }

    /**
     * 关闭所有的资源
     */
    public void close() {
        Log.e(TAG, "close----------->" + Thread.currentThread() + ":" + System.currentTimeMillis());
        closeTimer();
        if (mContext != null && mContext.get() != null)
            try {
                // unbindService throws when nothing is bound, for example on a second close; that
                // case is ignored.
                mContext.get().unbindService(mServiceConnection);
            } catch (RuntimeException ignore) {
            }
        // A fresh map discards all observers registered so far.
        observers = new ConcurrentHashMap<>();

        forceStopSubpackageWorker();
        mNotifyCharacteristic = null;
        bleService = null;
        listenerStateChange = null;
        isScanning = false;
        bluetoothDevice = null;
    }

    /**
     * True once an adapter exists and no device is stored, that is before any connect or after
     * close.
     */
    public boolean hasStopped() {
        return mBluetoothAdapter != null && bluetoothDevice == null;
    }

    private List<BluetoothGattService> getSupportedGattServices() {
        if (bleService == null)
            return null;
        return bleService.getSupportedGattServices();
    }

    /**
     * Controls classic discovery, which is separate from the LE scan; connect cancels it.
     */
    public void discovery(boolean isDiscovery) {
        if (mBluetoothAdapter != null) {
            if (isDiscovery) {
                mBluetoothAdapter.startDiscovery();
            } else {
                mBluetoothAdapter.cancelDiscovery();
            }
        }
    }

    /**
     * uuid must not be null; it is lowercased, so "ABCD" and "abcd" name the same observer.
     */
    public void registerObserver(String uuid, IObserver observer) {
        observers.put(uuid.toLowerCase(), observer);
    }

    public void removeObserver(String uuid) {
        observers.remove(uuid.toLowerCase());
    }

    private IObserver getObserverByUUID(String uuid) {
        return observers.get(uuid.toLowerCase());
    }

    /**
     * Bit tests on the property mask: properties 0x0A (read 0x02 plus write 0x08) make readable
     * and writeable true and notifyable false.
     */
    public static boolean readable(BluetoothGattCharacteristic characteristic) {
        return (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) > 0;
    }

    public static boolean writeable(BluetoothGattCharacteristic characteristic) {
        return (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0
                || (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0;
    }

    public static boolean notifyable(BluetoothGattCharacteristic characteristic) {
        return (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0;
    }
}

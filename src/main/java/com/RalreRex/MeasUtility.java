/*
 * Drives a Bluetooth LE distance meter through ACSUtility as a small state machine held in mStep.
 * Each GetDistance call does one step: it searches for ports, opens the chosen port, or sends the
 * "dt" command. ACSUtility callbacks advance the state and report progress in dialogs. Received
 * packages are decoded and delivered to MeasCallback on the UI thread. The host activity must
 * forward its onActivityResult here so the port picker and the Bluetooth-enable request can
 * finish.
 */
package com.RalreRex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;

import org.apache.http.util.ByteArrayBuffer;

public class MeasUtility {
    private static final String TAG ="MeasUtility" ;
    private Context context;
    private Activity activity;
    private ACSUtility util;
    private ACSUtility.blePort mCurrentPort;
    private ProgressDialog mProgressDialog;
    private String mReceivedData;
    private String mSendData;
    private boolean isPortOpen = false;
    /**
     * Set to 1 once a search finds a port and to 2 once the port opens. A failed write or a closed
     * port sets it back to 0. A failed open leaves it at 1, so the next GetDistance retries openPort.
     */
    private int mStep = 0;
    // 0: find ports, 1: open port, 2: send measure command
    private int mTotalPort = 0;
    private ACSUtility.blePort mSelectedPort;
    private MeasCallback measCallback;

    public MeasUtility(Context context, Activity activity, MeasCallback _measCallback){
        this.context = context;
        this.activity = activity;
        this.measCallback = _measCallback;
        // userCallback is a field initializer, which Java runs before this constructor body, so it
        // is already set when it is handed to ACSUtility.
        util = new ACSUtility(context, userCallback);
        ActivityBluetoothServer(); //成功判断蓝牙成功同时用来创建BLE的变量
    }
    /**
     * When one device is found on the first call, the chain goes from search to
     * didFinishedEnumPorts, then openPort, then didOpenPort, which sends "dt" itself. A single
     * call can therefore go all the way to a measurement, and later calls only resend "dt".
     */
    public void GetDistance(){
        if (mStep == 0) {
            getProgressDialog().show();
            util.enumAllPorts(10f);
        } else if (mStep == 1) {
            util.openPort(mSelectedPort);
        } else if (mStep == 2) {
            sendData("dt");
        }
    }
    public void CloseMeasDevice(){
        util.closePort();
    }
    //实现发送数据
    private void sendData(String hexString) {
        // The string's characters are sent as raw bytes and not parsed as hex, so "dt" goes out as
        // two bytes.
        ByteArrayBuffer byteBuffer = new ByteArrayBuffer(hexString.length() / 2);
        byte[] data = hexString.getBytes();
        byteBuffer.append(data, 0, data.length);
        if (!util.writePort(byteBuffer.toByteArray())) {
            // A failed write starts the next GetDistance over with a new search.
            mStep = 0;
            showFailDialog("Open Port", "Open port failed");
        }
    }
    private ACSUtility.IACSUtilityCallback userCallback = new ACSUtility.IACSUtilityCallback() {
        @Override
        public void didPackageSended(boolean sent) {
        }
        @Override
        public void didFoundPort(ACSUtility.blePort port) {

            Log.d(TAG, "didFoundPort,mTotalPort=" + mTotalPort);
            // Counts the ports found in the current search. didFinishedEnumPorts resets it to 0
            // once any port was found.
            mTotalPort++;
            if (mTotalPort > 1) {
                // more than one device found: let the user pick one
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                getProgressDialog().cancel();
                intent.setClass(activity, EnumPortActivity.class);
                activity.startActivityForResult(intent, REQEEST_ENUM_PORTS);
            }
            else {
                // Only the first port found is kept. It stays selected if the picker is cancelled,
                // because onActivityResult replaces it only on RESULT_OK.
                mSelectedPort = port;
            }
        }
        @Override
        public  void 	didFinishedEnumPorts() {
            Log.d(TAG, "didFinishedEnumPorts");
            if (mTotalPort > 0) {
                // One port found is opened now. With more, the picker is open, and step 1 of the
                // next GetDistance opens the port the user picks there.
                mStep = 1;
                if (mTotalPort == 1)
                    util.openPort(mSelectedPort);
                mTotalPort = 0;
            } else {
                getProgressDialog().cancel();
                showFailDialog("Search for the device", "No available device");
            }
        }
        @Override
        public void didOpenPort(ACSUtility.blePort port, Boolean isOpenPortSuccess) {
            Log.d(TAG, "The port is open ? " + isOpenPortSuccess);
            // The dialog is closed whether or not the open succeeded.
            getProgressDialog().cancel();
            if (isOpenPortSuccess) {
                mStep = 2;
                isPortOpen = true;
                mCurrentPort = port;
                sendData("dt");

                // The generic message dialog also reports success here.
                showFailDialog("Open Port", "Device connected success");
            } else {
                showFailDialog("Open Port", "Open port failed");
            }
        }

        /**
         * 端口关闭后的回调
         *
         * @param port
         */
        @Override
        public void didClosePort(ACSUtility.blePort port) {
            isPortOpen = false;
            mCurrentPort = null;
            // The next GetDistance searches again instead of writing to the closed port.
            mStep = 0;

            if (getProgressDialog().isShowing()) {
                getProgressDialog().dismiss();
            }
            Toast.makeText(activity, "Disconnected from Peripheral", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void didPackageReceived(ACSUtility.blePort port, final byte[] data) {

            String s = "";
            try {
                // The UTF-8 charset is always present, so s keeps its empty default only if
                // decoding throws.
                s = new String(data, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            mReceivedData = s;
            // Each task reports its own package, even when a later one arrives before it runs.
            final String received = mReceivedData;
            // ACSUtility callbacks can arrive off the UI thread, and the result is posted so that
            // MeasCallback can touch views.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    measCallback.GetResult(received);
                }
            });

        }

        @Override
        public void utilReadyForUse() {

        }

        @Override
        public void heartbeatDebug() {

        }
    };
    /**
     * The request codes differ so that onActivityResult can tell the port picker's result from the
     * Bluetooth-enable result.
     */
    public static final int REQEEST_ENUM_PORTS = 10;
    public static final int REQUEST_ENABLE_BT = 11;
    BluetoothAdapter mBluetoothAdapter;
    /**
     * Asks the user to enable Bluetooth when the adapter is missing or off. The answer returns
     * with REQUEST_ENABLE_BT and is checked again in BluetoothServerCallback.
     */
    public void ActivityBluetoothServer(){
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        // Ensures Bluetooth is available on the device and it is enabled. If not, ask the user to enable it.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);

        }
    }
    /**
     * Runs after the enable request. If Bluetooth is still unavailable, the host activity is
     * finished.
     */
    public void BluetoothServerCallback(){
        BluetoothManager bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        // Ensures Bluetooth is available on the device and it is enabled. If not, quit.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Toast.makeText(activity,"Bluetooth Disable...Quit...", Toast.LENGTH_SHORT).show();
            activity.finish();
        }
    }
    /**
     * Returns true when it handled the request, so the caller can skip its own handling. The
     * picker must return the chosen BluetoothDevice under EXTRA_DEVICE. mStep stays at 1, so the
     * next GetDistance opens that device.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent){
        if (requestCode == REQEEST_ENUM_PORTS && resultCode == Activity.RESULT_OK) {
            Bundle extras = intent.getExtras();
            BluetoothDevice device = extras.getParcelable(BluetoothDevice.EXTRA_DEVICE);
            mSelectedPort = util.new blePort(device);
            return true;
        }
        if(requestCode == REQUEST_ENABLE_BT){
            BluetoothServerCallback();
            return true;
        }
        return false;
    }

    private void showSuccessDialog() {
        new AlertDialog.Builder(activity).setTitle("Open Port").setMessage("open port success") //设置标题
                .setPositiveButton("comfirm", new DialogInterface.OnClickListener() {    //设置确定按钮

                    @Override

                    public void onClick(DialogInterface dialog, int which) {


                        dialog.dismiss();

                    }

                })

                .show();

    }
    private void showFailDialog(String title, String msg) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(msg) //设置标题

                .setPositiveButton("OK", new DialogInterface.OnClickListener() {    //设置确定按钮

                    @Override

                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                    }

                })

                .show();
    }
    /**
     * One ProgressDialog is created lazily and reused by every step, so show, cancel and dismiss
     * all act on the same instance.
     */
    private ProgressDialog getProgressDialog() {
        if (mProgressDialog != null) {
            return mProgressDialog;
        }
        mProgressDialog = new ProgressDialog(activity);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage("Load...");
        return mProgressDialog;
    }
    /**
     * GetResult receives the decoded package text exactly as received, always on the UI thread.
     */
    public interface MeasCallback {
        void GetResult(String distance);
    }
}

/*
 * An activity that lists nearby Bluetooth LE devices and hands the one the user taps to
 * openDeviceControl. Scanning starts and the list is cleared on each resume, and scanning stops on
 * stop. Scanner callbacks change the adapter and status text through posts on the info view. The
 * info text also acts as scan state: a tap on it restarts scanning only while it shows the rescan
 * string. If a scan start fails, the retried flag allows one recovery attempt before it gives up.
 */
package com;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Bralatro.Pro.R;
import com.selvobex.loAndroid.bleMaster.BleInstance;
import com.selvobex.loAndroid.bleMaster.ILeScanCallBack;
import com.selvobex.loAndroid.utils.LoMath;
import com.selvobex.loAndroid.utils.ScreenUtils;

import java.util.LinkedList;

@SuppressLint("NewApi")
public class DeviceScanActivity extends BleCallbackActivity {

    /**
     * Set once a retry after a failed start has been made, and cleared by a successful start, so
     * each run of failures gets a single retry.
     */
    private boolean retried;
    private RecyclerView recyclerView;
    private BleAdapter bleAdapter;
    private TextView info;

    /**
     * Every callback goes through info.post, so it needs initUI to have run; onCreate runs before
     * the first onResume scan, which meets that need.
     */
    private ILeScanCallBack leScanCallBack = new ILeScanCallBack() {

        public void onLeScanStart() {
            info.post(new Runnable() {
                public void run() {
                    info.setText(R.string.searching);
                }
            });
        }

        public void onLeScan(final BluetoothDevice device) {
            // Null devices are dropped here, so the adapter only receives real entries.
            if (device != null) {
                info.post(new Runnable() {
                    public void run() {
                        bleAdapter.addDevice(device);
                    }
                });
            }
        }

        public void onLeScanComplete() {
            info.post(new Runnable() {
                public void run() {
                    info.setText(R.string.rescan);
                }
            });
        }
    };


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ble_window);
        initUI();
    }

    public void onResume() {
        super.onResume();
        // Each resume clears the list and starts a fresh scan through scanLeDevice, so devices
        // from an earlier session are not kept.
        scanLeDevice(true);
    }

    public void onStop() {
        super.onStop();
        scanLeDevice(false);
    }

    protected void initUI() {
        recyclerView = findViewById(R.id.staggeredGridRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new ContactsRecyclerViewDivider(LinearLayout.VERTICAL, LoMath.float2int(ScreenUtils.scaleDensity), Color.GRAY));

        bleAdapter = new BleAdapter(this,new LinkedList<BluetoothDevice>());
        bleAdapter.setOnItemClickListener(new BaseStaggeredGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View view, int pos) {
                // getItem can give null, and a device without an address cannot be connected, so
                // both cases only show a toast.
                final BluetoothDevice bluetoothDevice = bleAdapter.getItem(pos);
                if (bluetoothDevice != null && !TextUtils.isEmpty(bluetoothDevice.getAddress())) {
                    // The scan is stopped before the connect is started, so scanning and
                    // connecting do not run at the same time.
                    BleInstance.getBleInstance().stopScan();
                    openDeviceControl(bluetoothDevice);
                } else {
                    Toast.makeText(DeviceScanActivity.this, R.string.bluetoothDevice_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
        recyclerView.setAdapter(bleAdapter);

        info = findViewById(R.id.bw_info);

        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The text equals rescan only after onLeScanComplete has set it. Taps while
                // searching or after searching_stop are ignored.
                if (info.getText().equals(getResources().getString(R.string.rescan))) {
                    scanLeDevice(true);
                }
            }
        });
    }

    private void scanLeDevice(final boolean enable) {
        if (enable) {
            // The list is cleared before every start, including the retry, so it only ever holds
            // results of the current scan.
            bleAdapter.clear();
            if (!BleInstance.getBleInstance().startScan(leScanCallBack)) {
                // After a failed start, the link is dropped (so the app no longer counts it as
                // connected), the BLE instance is closed and the start is tried once more. A second
                // failure in a row shows searching_stop instead of retrying again.
                if (!retried) {
                    getPF5BleApplication().setConnected(false);
                    BleInstance.getBleInstance().close();
                    retried = true;
                    // This recursion goes at most one level deep: retried is now true, so a second
                    // failure falls to the else branch.
                    scanLeDevice(true);
                } else {
                    info.setText(getResources().getString(R.string.searching_stop));
                }
            } else {
                retried = false;
                info.setText(getResources().getString(R.string.searching));
            }
        } else {
            BleInstance.getBleInstance().stopScan();
        }
    }

    /**
     * Both hooks are left empty because this screen neither sends on port open nor shows incoming
     * data.
     */
    @Override
    public void didOpenPort() {

    }

    @Override
    public void handleData(byte[] data) {

    }
}

/*
 * A dialog-fragment form of the device scan list, with the same scanner callbacks,
 * clear-then-start scan and single retry. The host must be a BleCallbackActivity, since
 * getActivity is cast to it for the adapter context and openDeviceControl. Tapping a device
 * dismisses the dialog, stops the scan and asks the host to connect. Every dismissal tells the
 * host through closeScanWindow. The window width is the screen width less 30 density-scaled units.
 */
package com;

import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Bralatro.Pro.R;
import com.selvobex.loAndroid.bleMaster.BleInstance;
import com.selvobex.loAndroid.bleMaster.ILeScanCallBack;
import com.selvobex.loAndroid.utils.LoMath;
import com.selvobex.loAndroid.utils.ScreenUtils;

import java.util.LinkedList;

public class ScanWindow extends BaseDialogFragment{

    public static final String TAG="com.bralatro.pf5.pro.fragments.ScanWindow";
    /**
     * Allows one close-and-restart after a failed scan start; a success clears it.
     */
    private boolean retried;

    private RecyclerView recyclerView;

    private BleAdapter bleAdapter;

    private TextView info;

    /**
     * Each callback posts through info, so changes to the adapter and text happen on the view's
     * thread.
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

    @Override
    protected WindowManager.LayoutParams getWindowLayoutParams(WindowManager.LayoutParams params) {
        // Example: with density 2.0 the margin w is 60, so a 1080-wide screen gives a 1020-wide
        // dialog.
        int w = LoMath.float2int(ScreenUtils.density * 30);
        params.width= ScreenUtils.width - w;
        return params;
    }

    protected void onDialogBack() {
        dismissAllowingStateLoss();
    }

    protected void initUI() {
        // The dialog cannot be cancelled, so it is closed through explicit
        // dismissAllowingStateLoss calls, such as onDialogBack or a device pick.
        setCancelable(false);
        recyclerView =  findViewById(R.id.staggeredGridRecyclerView,RecyclerView.class);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new ContactsRecyclerViewDivider(LinearLayout.VERTICAL, LoMath.float2int(ScreenUtils.scaleDensity), Color.GRAY));

        bleAdapter = new BleAdapter(getBleCallbackActivity(), new LinkedList<BluetoothDevice>());
        bleAdapter.setOnItemClickListener(new BaseStaggeredGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View view, int pos) {
                final BluetoothDevice bluetoothDevice = bleAdapter.getItem(pos);
                if (bluetoothDevice != null && !TextUtils.isEmpty(bluetoothDevice.getAddress())) {
                    // The dialog is dismissed first, which also triggers onDismiss and
                    // closeScanWindow on the host, before the scan stops and the connect begins.
                    dismissAllowingStateLoss();
                    BleInstance.getBleInstance().stopScan();
                    getBleCallbackActivity().openDeviceControl(bluetoothDevice);
                } else {
                    Toast.makeText(getActivity(), R.string.bluetoothDevice_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
        recyclerView.setAdapter(bleAdapter);

        info = findViewById(R.id.bw_info, TextView.class);

        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A tap restarts scanning only after onLeScanComplete has shown the rescan text.
                if (info.getText().equals(getResources().getString(R.string.rescan))) {
                    scanLeDevice(true);
                }
            }
        });
    }

    private void scanLeDevice(final boolean enable) {
        if (enable) {
            bleAdapter.clear();
            if (!BleInstance.getBleInstance().startScan(leScanCallBack)) {
                // Unlike DeviceScanActivity, the retry only closes BleInstance and leaves the
                // application's connected flag unchanged.
                if (!retried) {
                    BleInstance.getBleInstance().close();
                    retried = true;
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

    public PF5BleApplication getPF5BleApplication() {
        return getBleCallbackActivity().getPF5BleApplication();
    }

    public BleCallbackActivity getBleCallbackActivity() {
        // Returns null once the fragment is detached, which is why onDismiss checks it before use.
        return (BleCallbackActivity) getActivity();
    }

    public void onResume() {
        super.onResume();
        // Each resume clears the list and rescans; onStop stops the scan.
        scanLeDevice(true);
    }

    public void onStop() {
        super.onStop();
        scanLeDevice(false);
    }

    protected int getLayoutResource() {
        return R.layout.ble_window;
    }

    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Tells the host the window is gone, whatever path caused the dismissal.
        if (getBleCallbackActivity() != null)
            getBleCallbackActivity().closeScanWindow();
    }
}

package com;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Bralatro.Pro.R;

import java.util.List;

/**
 * The found devices, a row a device with its name and address.
 */
public class BleAdapter extends BaseStaggeredGridAdapter<BluetoothDevice, BleAdapter.Holder> {

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name, address;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.ble_name);
            address = itemView.findViewById(R.id.ble_address);
        }
    }

    public BleAdapter(Context context, List<BluetoothDevice> list) {
        super(context, list);
    }

    /**
     * A device already listed is left out.
     */
    public void addDevice(BluetoothDevice device) {
        if (list.contains(device))
            return;
        list.add(device);
        notifyItemInserted(list.size() - 1);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.ble_item, parent, false));
    }

    @Override
    protected void onBindItem(Holder holder, BluetoothDevice device) {
        holder.name.setText(device.getName());
        holder.address.setText(device.getAddress());
    }
}

/*
 * Backs the list of an alert's buttons: each row shows one string of the data list, in the warning
 * colour when the destructive list holds an equal string.
 */
package com.bigkoo.alertview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvobex.loAndroid.R;

import java.util.List;

/**
 * The items of an AlertViewCustom as a list of buttons; the destructive ones are drawn in a warning
 * colour.
 */
public class AlertViewAdapter extends BaseAdapter {
    private List<String> mDatas;
    private List<String> mDestructive;

    public AlertViewAdapter(List<String> datas, List<String> destructive) {
        this.mDatas = datas;
        this.mDestructive = destructive;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A view is inflated only when none is recycled; the layout's root must be a TextView,
            // as it is cast below.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_alertbutton, parent, false);
        }
        TextView tv = (TextView) convertView;
        String data = mDatas.get(position);
        tv.setText(data);
        // Matching is by string equality, and the colour is set on every bind, so a recycled row
        // never keeps the warning colour of the item it showed before.
        tv.setTextColor(parent.getResources().getColor(mDestructive.contains(data)
                ? R.color.alert_destructive : R.color.alert_button));
        return convertView;
    }
}

package com.Bralatro.iMeter.sketch3.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Bralatro.Pro.R;
import com.Bralatro.iMeter.sketch3.util.SingleSketchView;

import java.util.ArrayList;

/**
 * Excel project grid: one cell a project, with its picture and name. selectList holds one mark a
 * cell, at the cell's index; getSelelctItem hands out that same list, so callers see a deleted
 * cell's mark go with it.
 */
public class ExcelListAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final ArrayList<SingleSketchView> items = new ArrayList<SingleSketchView>();
	private final ArrayList<Boolean> selectList = new ArrayList<Boolean>();

	public ExcelListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/** Adds an unmarked cell and shows it. */
	public void AddItem(String name, Bitmap bitmap) {
		AddItem(new SingleSketchView(name, bitmap));
		notifyDataSetChanged();
	}

	/** Adds an unmarked cell; the caller notifies. */
	public void AddItem(SingleSketchView item) {
		items.add(item);
		selectList.add(false);
	}

	/** Drops the cell and its mark; the caller notifies. */
	public void DeleteItem(int position) {
		items.remove(position);
		selectList.remove(position);
	}

	/** Marks an unmarked cell, unmarks a marked one. */
	public void checkChangeState(int position) {
		selectList.set(position, !selectList.get(position));
		notifyDataSetChanged();
	}

	public ArrayList<Boolean> getSelelctItem() {
		return selectList;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/** The cell at position, or null past the last cell. */
	@Override
	public Object getItem(int position) {
		return position < items.size() ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.excel_list_item, parent, false);
		}
		SingleSketchView item = items.get(position);
		((ImageView) convertView.findViewById(R.id.excelItemImage)).setImageBitmap(item.getImage());
		((TextView) convertView.findViewById(R.id.excelItemName)).setText(item.getName());
		convertView.findViewById(R.id.excelItemCheck)
				.setVisibility(selectList.get(position) ? View.VISIBLE : View.GONE);
		return convertView;
	}
}

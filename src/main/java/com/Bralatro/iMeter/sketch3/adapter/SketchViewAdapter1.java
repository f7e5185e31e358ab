/*
 * Fills a grid with a leading "create" tile followed by one tile per Mc_Scene, so grid position p
 * shows scene p-1. Scene tiles load a JPEG thumbnail from the ListShot folder through Glide and
 * show a check icon that toggles the scene's delete flag. The tile at the host activity's
 * highlighted index gets a fresh random Glide signature on each bind, forcing its thumbnail to
 * reload rather than come from Glide's cache. getItem indexes the list with the raw position,
 * without the one-place shift getView uses.
 */
package com.Bralatro.iMeter.sketch3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Bralatro.Pro.R;
import com.Bralatro.iMeter.sketch3.RoundAngleImageView;
import com.Bralatro.iMeter.sketch3.SketchGridViewActivity1;
import com.Bralatro.iMeter.sketch3.util.Constant;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.selvobex.loAndroid.drawingboard.Mc_Scene;

import java.util.List;

public class SketchViewAdapter1 extends BaseAdapter {
	private List<Mc_Scene> list;
	private Context context;
	private LayoutInflater inflater;

	/**
	 * Casts the stored context; a context that is not a SketchGridViewActivity1 throws
	 * ClassCastException here.
	 */
	public SketchGridViewActivity1 getSketchGridViewActivity1() {
		return (SketchGridViewActivity1) context;
	}

	public SketchViewAdapter1(Context context, List<Mc_Scene> list) {
		super();
		this.context = context;
		this.list = list;

		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {

		// One extra cell for the create tile, e.g. 3 scenes give 4 cells.
		return list.size() + 1;
	}

	@Override
	public Mc_Scene getItem(int position) {

		return list.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.sketch_view_item, null);
			holder = new ViewHolder();

			holder.title = convertView.findViewById(R.id.ItemText);
			holder.image = convertView.findViewById(R.id.ItemImage);
			holder.checkImage = convertView.findViewById(R.id.ItemCheck);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The create tile hides the check icon; a recycled scene view reused here would otherwise
		// keep it visible.
		if (position == 0) {
			holder.checkImage.setVisibility(View.GONE);
			holder.title.setText(context.getString(R.string.create));
			holder.image.setImageResource(R.drawable.new_add);
		} else {
			final Mc_Scene mc_scene = list.get(position - 1);
			holder.title.setText(mc_scene.getS_name());
			// Unhighlighted scenes all share one fixed signature, so Glide can serve them from its
			// cache.
			String key = "";
			// gHighSelectIndex counts scenes, so add one to reach the grid position, e.g. index 2
			// matches position 3.
			if (getSketchGridViewActivity1().gHighSelectIndex + 1 == position) {
				key = key + Math.random();
			}

			// Thumbnail path is SDCARD + "ListShot/" + image file name + ".jpg"; the placeholder
			// shows until it loads or if the file is missing.
			Glide.with(context)
					.load(Constant.SDCARD
							.concat("ListShot/")
							.concat(mc_scene
									.getImageFileName()
									.concat(".jpg")))
					.signature(new StringSignature(key)).crossFade()
					.placeholder(R.drawable.placeholder).into(holder.image);
			holder.checkImage.setVisibility(View.VISIBLE);
			final View temp = convertView;
			final ViewHolder viewHolder = holder;
			// Toggles the scene's delete flag, records it on the cell view under adapter_state and
			// swaps the check icon to match.
			holder.checkImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mc_scene.delete = !mc_scene.delete;
					temp.setTag(R.id.adapter_state, mc_scene.delete);
					viewHolder.checkImage
							.setImageResource(mc_scene.delete ? R.drawable.icon_check
									: R.drawable.icon_unchecked);
				}
			});
			// Set on every bind because a recycled view still shows the icon of the scene it last
			// displayed.
			holder.checkImage
					.setImageResource(mc_scene.delete ? R.drawable.icon_check
							: R.drawable.icon_unchecked);
			
		}
		
		return convertView;
	}

}

/*
 * Supplies one stretched ImageView per entry of a JSON array to a Gallery. Each view shows the
 * picture at the entry's "product_photo" URL, which is fetched through AsyncPictureLoader. If the
 * loader already holds the image in memory, it appears at once. Otherwise a loading image is shown
 * until the loader's callback finds the view in the parent by its URL tag and sets the result, or
 * an empty-photo image if the load failed. A recycled convertView is returned as it is, without
 * being filled again.
 */
package com.Bralatro.iMeter.sketch3.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.Bralatro.iMeter.sketch3.bean.AsyncPictureLoader;
import com.Bralatro.iMeter.sketch3.util.Trace;
import com.LandaRex.McRoom.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryAdapter extends BaseAdapter{
	
	
		private Context cx;
		private int mGalleryBackground;
		private int mWidth;
		private int mHeight;
		private JSONArray imgArray;
		private AsyncPictureLoader photoLoader;
		public GalleryAdapter(Context cx, JSONArray imgArray, int width, int height){
			this.cx = cx;
			this.imgArray = imgArray;
			mWidth = width;
			mHeight = height;
			
			// Reads the first attribute of the Gallery styleable from the current theme as a
			// background resource id, with 0 when it is not set; recycle() must follow so the
			// TypedArray goes back to the system pool.
			TypedArray tArray = cx.obtainStyledAttributes(R.styleable.Gallery);
	        mGalleryBackground = tArray.getResourceId(0, 0);
	        tArray.recycle();
	        photoLoader = new AsyncPictureLoader();
		}

		
	    public int getCount() {
	        return imgArray.length();
	    }


	    /**
	     * Returns the position itself rather than the JSON entry; callers get an Integer.
	     */
	    public Object getItem(int position) {
	        return position;
	    }


	    public long getItemId(int position) {
	        return position;
	    }

	    public View getView(int position, View convertView, final ViewGroup parent) {
	        ImageView iv = (ImageView) convertView;
	        if (iv == null) {
	            iv = new ImageView(cx);
				try {
					JSONObject entry = imgArray.getJSONObject(position);
					String product_photo = entry.getString("product_photo");
					// The URL tag is the key the async callback uses with findViewWithTag; if no
					// view in the parent carries that tag when the load finishes, the result is
					// dropped.
					iv.setTag(product_photo);
					// Returns a drawable only on a memory-cache hit; otherwise it returns null and
					// loads in the background, calling back later.
					Drawable cachedImage = photoLoader.loadDrawable(product_photo,
							cx, false, new AsyncPictureLoader.ImageCallback() {
								
								public void imageLoaded(Drawable imageDrawable,String imageUrl) {
									ImageView imageViewByTag = parent
											.findViewWithTag(imageUrl);
									if (imageViewByTag != null) {
										if (imageDrawable != null) {
											imageViewByTag.setImageDrawable(imageDrawable);
										} else {
											imageViewByTag.setImageResource(com.Bralatro.Pro.R.drawable.photo_empty);
										}
									}
								}
							});
					if (cachedImage == null) {
						iv.setImageResource(com.Bralatro.Pro.R.drawable.photo_load);
					} else {
						iv.setImageDrawable(cachedImage);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Trace.e("XX1异常+++++"+e.getMessage());
					iv.setImageResource(com.Bralatro.Pro.R.drawable.icon_empty);
				}
				
	            // FIT_XY stretches the image to exactly mWidth by mHeight, ignoring its aspect
	            // ratio.
	            iv.setScaleType(ImageView.ScaleType.FIT_XY);
	            iv.setLayoutParams(new Gallery.LayoutParams(mWidth, mHeight));
	            iv.setBackgroundResource(mGalleryBackground);
	        }
	        return iv;
	    }
	}

/*
 * Loads a drawable for an image URL: it returns a live entry from a soft-reference memory cache,
 * and otherwise starts a thread that downloads the image, saves it as PNG under SDCARD/picture,
 * caches it and posts it to a Handler that calls the ImageCallback. In that case loadDrawable
 * returns null at once. Unlike AsyncImageLoader, it never checks the saved file before
 * downloading, so each memory-cache miss goes to the network. The Handler belongs to the caller's
 * thread, which therefore needs a Looper.
 */
package com.Bralatro.iMeter.sketch3.bean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.Bralatro.iMeter.sketch3.util.Constant;
import com.Bralatro.iMeter.sketch3.util.Trace;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AsyncPictureLoader {
	
	/**
	 * Synchronized because background threads put entries while the caller reads them.
	 */
	private Map<String, SoftReference<Drawable>> imageCache;
	
	private BitmapFactory.Options options = new BitmapFactory.Options();

	public AsyncPictureLoader(){
		imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
		options.inJustDecodeBounds = false;
		options.inSampleSize = 5;

	}


	public Drawable loadDrawable(final String imageUrl, final Context context, final boolean isSaveIcon, final ImageCallback imageCallback){
		
		// A collected or null-holding reference falls through to a new download.
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			if (softReference.get() != null) {
				return softReference.get();
			}
		}
		
		// Runs the callback on the thread that made the request.
		final Handler handler=new Handler(){
			@Override
			public void handleMessage(Message message){
				imageCallback.imageLoaded((Drawable) message.obj,imageUrl);
			}
		};
		
		new Thread(){
			@Override
			public void run(){
				Drawable drawable=loadImageFromUrl(imageUrl, context, isSaveIcon);
				// Stored even when null, so a failed URL is tried again on the next call.
				imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				handler.sendMessage(handler.obtainMessage(0, drawable));
			}
		}.start();
		// Null tells the caller the image will arrive through the callback.
		return null;
	}
	
	
	/**
	 * An empty URL or the literal text "null" returns null without any network access; a download
	 * or write failure also returns null.
	 */
	protected Drawable loadImageFromUrl(String url, Context context, boolean isSaveIcon) {
		 try {
		  if (!url.equals("null") && !url.equals("")) {
		   Bitmap bitmap = downloadBitmap(url);
		   if (bitmap == null)
		    return null;
		   // Saved under the URL's last path segment, e.g. a URL ending in /shots/a.png is written
		   // to picture/a.png.
		   File file = new File(Constant.SDCARD+"/picture/"+url.substring(url.lastIndexOf("/") + 1, url.length()));
		   if (!file.getParentFile().exists()) {
		    file.getParentFile().mkdirs();
		   }
		   // Any exception while writing, not only IOException, discards the downloaded bitmap and
		   // returns null.
		   try (OutputStream stream = new FileOutputStream(file)) {
		    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		    Trace.i("图片截图下载成功++++++++++++++++++++++");
		    stream.flush();
		   } catch (Exception e) {
		    e.printStackTrace();
		    Trace.e("XX5异常+++++"+e.getMessage());
		    return null;
		   }
		   
		   return new BitmapDrawable(bitmap);
		  } else {
		   return null;
		  }
		 } catch (Exception e) {
		  e.printStackTrace();
		  Trace.e("XX6异常+++++"+e.getMessage());
		  return null;
		 }
		}
	
	private Bitmap downloadBitmap(String strImgPath)
	 {
	  URL url;
	     try {
	         url = new URL(strImgPath);
	     } catch (MalformedURLException e) {
	         e.printStackTrace();
	         Trace.e("XX7异常+++++"+e.getMessage());
	         return null;
	     } 
	     HttpURLConnection connection = null;
	     try {
	         connection = (HttpURLConnection) url.openConnection();
	         // Zero means no connect timeout, so a thread can block indefinitely on an unreachable
	         // host.
	         connection.setConnectTimeout(0);
	         connection.setDoInput(true);
	         connection.connect();
	         InputStream inputStream = connection.getInputStream();
	         BitmapFactory.Options options = new BitmapFactory.Options();
	            options.inJustDecodeBounds = false;
	            options.inSampleSize = 1;
	            // Decoded at full resolution with sample size 1; the result is null if the stream
	            // is not a decodable image.
	            return BitmapFactory.decodeStream(inputStream,null,options);
	     } catch (IOException e) {
	         e.printStackTrace();
	         Trace.e("XX8异常+++++"+e.getMessage());
	         return null;
	     } finally {
	         if (connection != null)
	             connection.disconnect();
	     }

	 }
	
	
	// 回调接口
	public interface ImageCallback {
		/**
		 * Receives the drawable, or null on failure, along with the requested URL, on the
		 * Handler's thread.
		 */
		public void imageLoaded(Drawable imageDrawable,String imageUrl);

	}
}

/*
 * Gets a drawable for an image URL in three steps: a memory cache of soft references, then a file
 * under SDCARD/icon named after the URL's last path segment, then a background download. A
 * download saves the bitmap as PNG to that file, stores it in the memory cache and hands it to the
 * ImageCallback through a Handler, while loadDrawable itself returns null. Images read from disk
 * are returned but not put into the memory cache. The Handler is created on the calling thread, so
 * loadDrawable must be called from a thread with a Looper, normally the main thread.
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
import com.Bralatro.iMeter.sketch3.util.ServerNetTools;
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

public class AsyncImageLoader {
	
	/**
	 * Synchronized because download threads write to it while the caller's thread reads; soft
	 * references let the garbage collector drop images under memory pressure.
	 */
	private Map<String, SoftReference<Drawable>> imageCache;

	public AsyncImageLoader(){
		imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
	}


	public Drawable loadDrawable(final String imageUrl, final Context context, final boolean isSaveIcon, final ImageCallback imageCallback){
		
		// An entry whose image was collected falls through and is loaded again.
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			if (softReference.get() != null) {
				return softReference.get();
			}
		}
		
		if(ServerNetTools.checkSDCard()){
			// The file name is the text after the last slash, e.g. a URL ending in /photos/cup.png
			// maps to icon/cup.png; two URLs sharing that last segment share one file.
			File file=new File(Constant.SDCARD+"icon/"+imageUrl.substring(imageUrl.lastIndexOf("/") + 1, imageUrl.length()));
			if(file.exists()) {
				Bitmap thumbnail = BitmapFactory.decodeFile(file.getAbsolutePath());
				  
				return new BitmapDrawable(thumbnail);
			}
		}
		
		// Delivers the result on the thread that called loadDrawable, so the callback can touch
		// views.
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
				// A failed load caches a soft reference to null; its get() returns null, so the
				// next call downloads again.
				imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				handler.sendMessage(handler.obtainMessage(0, drawable));
			}
		}.start();
		return null;
	}
	
	
	/**
	 * Downloads the bitmap, writes it as PNG under SDCARD/icon and wraps it in a drawable; an
	 * empty URL or the literal text "null", a failed download or a failed write all return null.
	 */
	protected Drawable loadImageFromUrl(String url, Context context, boolean isSaveIcon) {
		 try {
		  if (!url.equals("null") && !url.equals("")) {
		   Bitmap bitmap = downloadBitmap(url);
		   if (bitmap == null)
		    return null;
		   File file = new File(Constant.SDCARD+"icon/"+url.substring(url.lastIndexOf("/") + 1, url.length()));
		   if (!file.getParentFile().exists()) {
		    file.getParentFile().mkdirs();
		   }
		   try (OutputStream stream = new FileOutputStream(file)) {
		    // PNG is lossless, so the quality argument 100 has no effect; the file holds PNG data
		    // whatever extension the URL had.
		    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		    Trace.i("图标下载成功++++++++++++++++++++++");
		    stream.flush();
		   } catch (IOException e) {
		    e.printStackTrace();
		    Trace.e("XX2异常+++++"+e.getMessage());
		    return null;
		   }
		   
		   return new BitmapDrawable(bitmap);
		  } else {
		   return null;
		  }
		 } catch (Exception e) {
		  e.printStackTrace();
		  Trace.e("XX3异常+++++"+e.getMessage());
		  return null;
		 }
		}
	
	/**
	 * Returns null for a malformed URL, any I/O error or data BitmapFactory cannot decode; the
	 * connection is always disconnected in finally.
	 */
	private Bitmap downloadBitmap(String strImgPath)
	 {

	  URL url;
	     try {
	         url = new URL(strImgPath);
	     } catch (MalformedURLException e) {
	         e.printStackTrace();
	         Trace.e("XX3异常+++++"+e.getMessage());
	         return null;
	     } 
	     HttpURLConnection connection = null;
	     try {
	         connection = (HttpURLConnection) url.openConnection();
	         // A timeout of 0 means wait indefinitely for the connection.
	         connection.setConnectTimeout(0);
	         connection.setDoInput(true);
	         connection.connect();
	         InputStream inputStream = connection.getInputStream();
	         BitmapFactory.Options options = new BitmapFactory.Options();
	            options.inJustDecodeBounds = false;
	            // Sample size 1 decodes at full resolution.
	            options.inSampleSize = 1;
	            return BitmapFactory.decodeStream(inputStream,null,options);
	     } catch (IOException e) {
	         e.printStackTrace();
	         Trace.e("XX4异常+++++"+e.getMessage());
	         return null;
	     } finally {
	         if (connection != null)
	             connection.disconnect();
	     }

	 }
	
	
	// 回调接口
	public interface ImageCallback {
		/**
		 * Called on the Handler's thread with the drawable, which is null on failure, and the URL
		 * that was requested, so the receiver can match it to a view.
		 */
		public void imageLoaded(Drawable imageDrawable,String imageUrl);

	}
}

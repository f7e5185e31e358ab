/*
 * Mutable holder that ties a path id and a bitmap URL string to an android Rect. The constructor
 * fills in empty strings and a new Rect, so every field starts non-null.
 */
package com.Bralatro.iMeter.sketch3.util;

import android.graphics.Rect;

public class RectImage {
	public String pathId;
	public String bmp_url;
	public Rect rect;
	
	public RectImage() {
		super();
		pathId = "";
		bmp_url = "";
		rect = new Rect();
	}
	
	public String getPathId() {
		return pathId;
	}
	public void setPathId(String pathId) {
		this.pathId = pathId;
	}
	public String getBmpUrl() {
		return bmp_url;
	}
	public void setBmpUrl(String bmp_url) {
		this.bmp_url = bmp_url;
	}
	public Rect getRect() {
		return rect;
	}
	public void setRect(Rect rect) {
		this.rect = rect;
	}
	
	
	
}

package com.Bralatro.iMeter.sketch3.util;

import android.graphics.Bitmap;

/**
 * One cell of the Excel project grid: the project's name and its picture (null until one is set).
 */
public class SingleSketchView {
	private final String name;
	private Bitmap image;

	public SingleSketchView(String name, Bitmap image) {
		this.name = name;
		this.image = image;
	}

	public String getName() {
		return name;
	}

	public Bitmap getImage() {
		return image;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}
}

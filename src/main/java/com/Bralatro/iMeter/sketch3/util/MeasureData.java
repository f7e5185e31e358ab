/*
 * Draws up to four strings side by side in equal-width columns and reports which one the user
 * touched. put appends to a FIFO queue, so the oldest entry goes first once four are held. The
 * queue starts with a "0" placeholder that the first put removes. Column width and text baseline
 * are computed in onSizeChanged, so draw and touchText rely on a size change having happened
 * first.
 */
package com.Bralatro.iMeter.sketch3.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.Queue;

public class MeasureData extends TextView {
	private String mSelectedText;

	private Queue<String> mData;

	private float mFieldWidth;

	private float mPaddingLeft;

	private float mPaddingRight;

	private Paint mPaint;

	private float mTextPositionY;
	
	private boolean mInitFlag;

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param attrs
	 */
	public MeasureData(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}
	
	public MeasureData(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init();
	}
	
	private void init() {
		this.mData = new LinkedList<String>();
		this.mData.add("0");
		this.mPaint = new Paint();
		this.mPaint.setTextSize(this.getTextSize());
		this.mPaddingLeft = this.getPaddingLeft();
		this.mPaddingRight = this.getPaddingRight();
		this.mInitFlag = true;
	}
	
	public void put(String text) {
		// Example: after init the queue is ["0"] with the flag set, and put("a") polls "0" to
		// leave ["a"]. Later puts grow the queue to four, and every put after that polls the
		// oldest first.
		if (this.mData.size() == 4 || this.mInitFlag) {
			this.mData.poll();
			this.mInitFlag = false;
		}
		this.mData.add(text);
		this.invalidate();
	}

	/**
	 * Method is called whenever the size of this view changes. As the size is
	 * ensured to be stable now, both field width and the text position Y
	 * coordinate are determined.
	 */
	@Override
	protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
		super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
		
		if (oldWidth == newWidth && oldHeight == newHeight) return;
		
		// Example: width 400 with paddings 20 and 20 gives columns 90 wide.
		this.mFieldWidth = (newWidth - this.mPaddingLeft - this.mPaddingRight) / 4.0f;
		
		Rect bounds = new Rect();
		this.mPaint.getTextBounds("3.1415", 0, 4, bounds);
		// Centers the text height vertically in integer arithmetic: height 100 and bounds height
		// 30 give 100 - 35 = 65.
		this.mTextPositionY = newHeight - (newHeight - (bounds.bottom - bounds.top)) / 2;
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		
		int index = 0;
		for (String str: this.mData) {
			canvas.drawText(str, index * this.mFieldWidth + this.mPaddingLeft, this.mTextPositionY, this.mPaint);
			index++;
		}
	}
	
	public String getSelectedText() {
		return this.mSelectedText;
	}
	
	public void touchText(float touchX, float touchY) {
		// Padding is not subtracted here. Example: x 250 with width 90 gives index 2, the third
		// string. An index past the queue end leaves the previous selection unchanged.
		int index = (int)(touchX / this.mFieldWidth);
		
		for (String str: this.mData) {
			if (index == 0) {
				this.mSelectedText = str;
				break;
			}
			index--;
		}
	}
}

/*
 * Renders a sketch's stored lines and arcs onto an offscreen bitmap, over an optional background
 * picture. The caller constructs it, then calls preInit with the sketch and a view size to set up
 * the paints and the target rectangle. It may supply a background through setBitmap or
 * setPicture2, and then calls init, which loads LineInfo and ArcInfo rows for the sketch id and
 * draws them through onDraw2. recycle releases the bitmaps and resets two paints once the result
 * is no longer needed.
 */
package com.Bralatro.iMeter.sketch3;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.Bralatro.iMeter.sketch3.bean.ArcInfo;
import com.Bralatro.iMeter.sketch3.bean.LineInfo;
import com.Bralatro.iMeter.sketch3.bean.SketchInfo;
import com.Bralatro.iMeter.sketch3.db.DBOpenHelper;
import com.Bralatro.iMeter.sketch3.util.DealImage;
import com.Bralatro.iMeter.sketch3.util.Trace;

import java.util.ArrayList;

/**
 * GridViewLight
 * 作用：作图光栅
 *
 */
public class GridViewLight  {
	// 分辨率低
	public static final int GRID_RESOLUTION_LOW = 38;
	// 分辨率高
	public static final int GRID_RESOLUTION_HIGH = 2;
	// 直线的Array
    public ArrayList<LineInfo> lines = new ArrayList<LineInfo>(); 
    // 弧形的Array
    public ArrayList<ArcInfo> arcs = new ArrayList<ArcInfo>(); 
    // 光栅画笔
    private Paint paint = new Paint();
    private Paint paintWhite = new Paint();
    // 光栅
    private Path gridPath;
    // 表示光栅背景
    public Bitmap	 bmp;				
    public Bitmap 	 canvasBmp;
    private Paint 	 paintGrid;
    // 度量大小数字画笔
    private Paint 	 paintFont,paintFontBackground;		
    private Rect 	 viewRect;
    public DBOpenHelper dbOpenHelp;
    private Context context;
    private SketchInfo sketch;
	// 控件宽度
    public int viewWidth;
    // 控件高度
    private int viewHeight;
    // 是否是背景在图片上的草图
    private boolean isBmpSketch = true;
    
	/**
	 * Only stores its arguments; the paints, gridPath and viewRect stay unset until preInit.
	 */
	public GridViewLight(Context context, DBOpenHelper dbHelper, boolean isBmpSketch) {
		this.context = context;
		this.dbOpenHelp = dbHelper;
		this.isBmpSketch = isBmpSketch;
	}
	private void initView(Context context) {
		// 设置画笔
		this.paint.setAntiAlias(true);
		this.paint.setColor(Color.BLACK);
		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setStrokeJoin(Paint.Join.ROUND);
		this.paint.setStrokeWidth(10.0F);
		// 设置线条为虚线（破折线）
		this.paint.setPathEffect(new DashPathEffect(new float[]{30, 10}, 0));
		paintWhite.setAntiAlias(true);
		paintWhite.setColor(Color.WHITE);
		paintWhite.setStyle(Paint.Style.STROKE);
		paintWhite.setStrokeJoin(Paint.Join.ROUND);
		// The white stroke is 3 px wider than the dashed black one, so when it is drawn first it
		// borders each line and fills the dash gaps.
		paintWhite.setStrokeWidth(13.0F);
		//设置光栅画笔
		paintGrid = new Paint();
		paintGrid.setAntiAlias(true);
		paintGrid.setColor(Color.LTGRAY);
		paintGrid.setStrokeWidth(2);
		paintGrid.setStyle(Paint.Style.STROKE);
		//设置度量大小
		paintFont = new Paint();
		paintFont.setAntiAlias(true);
		paintFont.setColor(Color.BLACK);
		paintFont.setStyle(Paint.Style.FILL);
		paintFont.setTextSize(70);
		paintFontBackground = new Paint();
		paintFontBackground.setAntiAlias(true);
		paintFontBackground.setColor(Color.WHITE);
		paintFontBackground.setStyle(Paint.Style.STROKE);
		paintFontBackground.setStrokeWidth(10);
		paintFontBackground.setTextSize(70);
		// 设置光栅路径
		gridPath = new Path();
		
	}
	
	/**
	 * 从数据库中读取数据去构建图像
	 */
    public Bitmap init(){
		Bitmap local_bitmap = null;
		Cursor cursor;
		Cursor arccursor;
		// When isBmpSketch is true, CONTENT_URI is read for both lines and arcs; otherwise
		// CONTENT_URI2 is read.
		if (isBmpSketch) {
			cursor = context.getContentResolver().query(LineInfo.CONTENT_URI, null, 
					"sketch_id='"+sketch.getSketchId()+"'", null, null);
			arccursor = context.getContentResolver().query(ArcInfo.CONTENT_URI, null, 
					"sketch_id='"+sketch.getSketchId()+"'", null, null);
		}
		else
		{
			cursor = context.getContentResolver().query(LineInfo.CONTENT_URI2, null, 
					"sketch_id='"+sketch.getSketchId()+"'", null, null);
			arccursor = context.getContentResolver().query(ArcInfo.CONTENT_URI2, null, 
					"sketch_id='"+sketch.getSketchId()+"'", null, null);
		}
		//线集合，弧集合
		while(cursor.moveToNext()){ 
        	LineInfo info=new LineInfo(cursor);
        	lines.add(info);
        }
        cursor.close();
        while(arccursor.moveToNext()){
        	ArcInfo info=new ArcInfo(arccursor);
        	arcs.add(info);
        }
        arccursor.close();
        // 根据view的宽高生成bitmap
        local_bitmap = Bitmap.createBitmap(viewRect.right, viewRect.bottom, Bitmap.Config.RGB_565);
        if(local_bitmap != null){
        	 Trace.i("localBitmap is ok");
        	 // 使用生成的bitmap构造 canvas
        	 Canvas canvas = new Canvas(local_bitmap);
        	 Trace.i("canvas is ok");
         	 // 把直线和弧形画到上生成的bitmap上
        	 onDraw2(canvas);
        }
        return local_bitmap;
	}
    
	protected void onDraw2(Canvas canvas) {
		Trace.i("onDraw2");
		canvas.drawColor(Color.WHITE);
		// 如果存在背景，先画背景
		if(bmp != null){
			Trace.i("bmp is not null!!!");
			// A null source rect draws the whole picture stretched into viewRect.
			canvas.drawBitmap(bmp, null, viewRect, null);
		}
		if(sketch.getSketchName()!= ""){
		   sketch.getSketchName();
		}
		// 画直线和弧形
		for(int i=0;i<lines.size();i++){
			 Path linePath=lines.get(i).getPath();	         
	         // Each path is stroked twice, white underlay then dashed black, so the dash gaps show
	         // white over the background.
	         canvas.drawPath(linePath, paintWhite);
	         canvas.drawPath(linePath, paint);
		} 
		for(int i=0;i<arcs.size();i++){
			 Path arcPath=arcs.get(i).getPath();	         
	         canvas.drawPath(arcPath, paintWhite);
	         canvas.drawPath(arcPath, paint);
		} 
	}
	
    public void preInit(SketchInfo sketch, int width, int height){
    	viewHeight = height;
    	viewWidth = width;
    	// Dividing by 0.33 scales the view about threefold: a 300 x 400 view gives a 909 x 1212
    	// target, after truncating 909.09 and 1212.12.
    	viewRect = new Rect(0, 0, (int)(viewWidth/0.33), (int)(viewHeight/0.33));
    	// initView creates gridPath and the paints, which setBitmap and init need.
    	initView(context);
    	this.sketch = sketch;	
	}
    public void recycle(){
    	if(bmp != null)
    		bmp.recycle();
    	
    	if(canvasBmp != null)
    		canvasBmp.recycle();
    	
    	if(paint != null)
    		paint.reset();
    	
    	if(paintGrid != null)
    		paintGrid.reset();
    }
	// 根据图片的宽高,判断是否需要旋转90度
	protected Bitmap rotateIfNeeded(Bitmap bm, String path) {							
			Matrix m = null;
			// Only landscape images, wider than tall, are turned 90 degrees; otherwise the null
			// matrix leaves the image unrotated.
			if(bm.getWidth()>bm.getHeight()){
				m = new Matrix();
				m.postRotate(90);
			}
			return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
    	}	
	// 设置光栅（背景）
    public void setBitmap(Bitmap pic) {
		bmp = pic;	
		// 重置获取光栅线（背景边界）
		gridPath.reset();
	}
	// 导入、拍摄图片（背景）
    public void setPicture2(String path) {
		this.bmp = DealImage.readBitMap(path);
	}
}

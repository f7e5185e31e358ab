/*
 * A zoomable drawing board view on which the user draws lines or places text blocks with the
 * selected tool, long-presses to drag an existing item, taps a line to select it, and pinches to
 * zoom. Every item lives in the paints list, which onDraw replays in order over an optional
 * background bitmap after applying the zoom matrix. onTouchEvent maps each touch into content
 * coordinates with the inverse of savedMatrix, then onTouchDown, onTouchMove and onTouchUp drive
 * canvasDrawState and pass the points to the active IPaint. Nothing is drawn until restore has
 * run, and save turns the valid items back into Mc_Object records.
 */
package com.selvobex.loAndroid.drawingboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.selvobex.loAndroid.utils.ScreenUtils;
import com.selvobex.loAndroid.utils.ServiceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 电子画板
 */

public class LoCanvas extends View  implements ScaleGestureDetector.OnScaleGestureListener {


    public static final String TAG = "com.selvobex.loandroidutils.drawingboard.Canvas";

    /**
     * 打点间距
     */
    public static final int SMALL_GRID_WIDTH = 30;

    /**
     * Line picked by a short tap. It is kept after the gesture so deleteUtilsBarCaller and
     * setMeasureValue can act on it, and while it is set a long press does not start a drag.
     */
    private LinePaint editPaint;

    /**
     * Background picture drawn under all items at the content origin; set by setBitmapUrl and
     * released by onClear.
     */
    private Bitmap bitmap;

    /**
     * Item being drawn by the current gesture, created on down and dropped on up.
     */
    private IPaint paint;
    /**
     * canvas画布view尺寸
     */
    int m_canvasWidth, m_canvasHeight;
    /**
     * canvas画布实际尺寸
     */
    public int mImageWidth;
    int mImageHeight;

    /**
     * 缩放中心点
     */
    private PointF scalePoint = new PointF();
    /**
     * Zoom and pan applied in onDraw; only modifyMatrix changes it, during a pinch.
     */
    private Matrix matrix = new Matrix();
    /**
     * Copy of matrix taken when a pinch begins and when it ends. onScale builds each candidate
     * from it, and onTouchEvent inverts it to map touches.
     */
    private Matrix savedMatrix = new Matrix();

    // 第三个Matrix，用来做缓存，多次使用
    private Matrix tempMatrix = new Matrix();
    /**
     * Candidate matrix computed by onScale; it is copied into matrix only if modifyMatrix accepts
     * its scale.
     */
    private Matrix testMatrix = new Matrix();

    /**
     * DRAW_STATE or DRAG_STATE hold only between a down and its up; every up returns to
     * IDLE_STATE.
     */
    private CanvasDrawState canvasDrawState = CanvasDrawState.IDLE_STATE;
    private PaintType paintType = PaintType.NONE_PAINT;

    private ScaleGestureDetector scaleGestureDetector;

    /**
     * 触点按下时的时间戳
     */
    private long currentTimeMillis;

    /**
     * 任务，异步执行，拖动Item事件
     */
    private ScheduledFuture<?> mFuture;

    /**
     * Item moved by the current long-press drag; it receives the move and up points.
     */
    private IPaint dragPaint;

    /**
     * Until restore runs, onDraw draws nothing, not even the background.
     */
    private boolean restored = false;

    /**
     * Sets both drawing order and hit-test order: later entries are drawn on top, while findPaint
     * returns the earliest entry that matches.
     */
    private List<IPaint> paints = new ArrayList<>();

    /**
     * 线条画笔
     */
    private Paint _linePaint;

    private TextPaint _textPaint;

    public static final int PAINT_LINE_DOWN = 10;

    /**
     * Receives onStateChange(0) whenever the state is reset, and onUtilsBar when a tap selects a
     * line.
     */
    private ICanvasCallBack listener;

    /**
     * Scene id received by restore and stamped onto every record that save returns.
     */
    private int s_id = -1;

    /**
     * Set true by undo, deletion, long-press drags and text changes; reset to false by restore.
     */
    public boolean modify = false;
    public LoCanvas(Context context) {
        this(context, null);
    }

    public LoCanvas(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public LoCanvas(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scaleGestureDetector = new ScaleGestureDetector(context,this);
        initPaints();
    }

    private void initPaints() {
        _linePaint  = new Paint(Paint.ANTI_ALIAS_FLAG);
        _linePaint.setStrokeWidth(CanvasViewConfig.TRANSFER(CanvasViewConfig.strokeWidth));
        _linePaint.setColor(CanvasViewConfig.color);

        _textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        _textPaint.setTextSize(CanvasViewConfig.getTextSize());
        // Android版本不低于4.4时，使用软件绘制层
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setLayerType(LAYER_TYPE_SOFTWARE,null);
        }
    }

    /**
     * Content is sized to twice the number of whole grid cells that fit the view, so it is always
     * a multiple of 60 px. For example, w = 1000 gives 1000 / 30 = 33 (integer division, and the
     * cast drops the 0.5), then 66 cells and mImageWidth = 1980.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        m_canvasWidth = w;
        m_canvasHeight = h;

        int numX = (int) (w / SMALL_GRID_WIDTH + 0.5f) << 1;
        int numY = (int) (h / SMALL_GRID_WIDTH + 0.5f) << 1;
        // 满足 画笔打点要求
        mImageWidth = numX * SMALL_GRID_WIDTH;
        mImageHeight = numY * SMALL_GRID_WIDTH;

        // The zoom center is the view middle until a pinch sets it to the pinch focus.
        scalePoint.x = w >> 1;
        scalePoint.y = h >> 1;
    }

    /**
     * Renders the background and items onto a white RGB_565 bitmap of the content size, without
     * the zoom matrix. It needs a prior layout, because Bitmap.createBitmap throws while
     * mImageWidth is still 0. Unlike onDraw, it does not check restored.
     */
    public Bitmap getPDFBitmap(){
        Bitmap bitmap = Bitmap.createBitmap(mImageWidth, mImageHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        setDraw(canvas);
        return bitmap;
    }

    /**
     * 调整 matrix 的参数，修改放大图片大小
     */
    private void  modifyMatrix(){
        // Values are read in the Matrix array layout: indexes 0 and 4 hold the x and y scale, and
        // indexes 2 and 5 hold the x and y translation.
        float[] data = new float[9];
        testMatrix.getValues(data);
        //当前 放大系数值
        float curScale = data[0];

        // A candidate whose scale is 3 or more, or 1 or less, is dropped and matrix keeps its last
        // accepted value, so the zoom stays between 1x and 3x.
        if(curScale >= 3 || curScale <= 1)
            return;
        float curTranX = data[2];
        float curTranY = data[5];

        int width = m_canvasWidth;
        int height = m_canvasHeight;

        //修改 放大系数
        data[0] = Math.max(1,Math.min(3,curScale));
        data[4] = Math.max(1,Math.min(3,curScale));

        //设置新的偏移值,放大的部分可以左右移动，没放大的部分保持不动  (注意:尽量不修改此处)
        data[2] = Math.max(width - width * curScale, Math.min(0,  data[2]));
        data[5] = Math.max(height - height*curScale,  Math.min(0,  data[5]));

        testMatrix.setValues(data);
        // The new zoom becomes visible on the next onDraw.
        matrix.set(testMatrix);
    }

    /**
     * Scales savedMatrix about the pinch focus by the detector's factor. Returning false tells
     * ScaleGestureDetector not to reset its reference span, so the factor stays relative to the
     * pinch start; this matches rebuilding from savedMatrix each time. For example, fingers
     * spreading from 200 px to 300 px apart give 1.5.
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        testMatrix.set(savedMatrix);
        testMatrix.postScale(detector.getScaleFactor(),
                detector.getScaleFactor(),
                scalePoint.x,
                scalePoint.y);

        modifyMatrix();
        invalidate();
        return false;
    }

    /**
     * A pinch is accepted only when no tool is selected and no gesture is running; the focus point
     * becomes the zoom center.
     */
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        savedMatrix.set(matrix);

        scalePoint.x = detector.getFocusX();
        scalePoint.y = detector.getFocusY();
        return paintType == PaintType.NONE_PAINT && canvasDrawState == CanvasDrawState.IDLE_STATE;
    }

    /**
     * The accepted matrix becomes the base for the next pinch and for touch mapping.
     */
    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        savedMatrix.set(matrix);
    }

    CanvasDrawState getCanvasDrawState() {
        return canvasDrawState;
    }

    /**
     * 设置画笔类型
     * @param type
     */
    public void setPaintType(PaintType type) {
        paintType = type;
    }

    /**
     * 撤销
     */
    public void undo(){
        // Removes the newest entry, which is also the last item dragged, because a drag moves its
        // item to the end. On an empty list it only marks the board modified and redraws.
        if (paints.size() > 0) {
            paints.remove(paints.size() - 1);
        }
        modify = true;
        invalidate();
    }

    /**
     * 删除当前编辑的画笔
     */
    public void deleteUtilsBarCaller() {
        canvasDrawState = CanvasDrawState.IDLE_STATE;
        paintType = PaintType.NONE_PAINT;
        if(listener!=null){
            listener.onStateChange(0);
        }
        // The selected line is removed from the list and the selection is dropped.
        if(editPaint!=null){
            paints.remove(editPaint);
        }
        editPaint = null;
        modify = true;
        invalidate();
    }

    /**
     * Resets the tool and the state and forgets all gesture items, without touching the list,
     * marking modified or redrawing.
     */
    public void restoreInitHandlerStatus() {
        canvasDrawState = CanvasDrawState.IDLE_STATE;
        paintType = PaintType.NONE_PAINT;
        if(listener!=null){
            listener.onStateChange(0);
        }

        editPaint = null;
        dragPaint = null;
        paint = null;
    }

    /**
     * listener支持回调修改editMeasure
     */
    public void setMeasureValue(String measure) {
        canvasDrawState = CanvasDrawState.IDLE_STATE;
        paintType = PaintType.NONE_PAINT;
        if(listener!=null){
            listener.onStateChange(0);
        }
        // The text goes to the selected line's attachRect; the selection is dropped afterwards
        // even when none was set.
        if(editPaint!=null){
            editPaint.attachRect(measure);
            modify = true;
            invalidate();
        }
        editPaint = null;
    }

    /**
     * 根据保存的数据恢复所有Paint对象
     */
    public void restore(List<Mc_Object> result, int temp_sid) {
        // Appends items rebuilt from records to the current list without clearing it: o_type 0
        // becomes a LinePaint and 1 a TextsPaint, both sharing this view's paints. Resets modify
        // so freshly restored content is not marked changed, and enables drawing.
        modify = false;
        this.s_id = temp_sid;
        IPaint paint = null;
        for(Mc_Object object:result){
            if (object.getO_type() == 0) {//表示笔刷
                paint  = new LinePaint(this,_linePaint,object);
            } else if (object.getO_type() == 1) {//表示文字
                paint  = new TextsPaint(this,_textPaint,object);
            }
            if (paint != null) {
                paints.add(paint);
            }
        }
        restored = true;
        invalidate();
    }
    /**
     * Collects one record from each valid item in list order and stamps each with the scene id
     * from restore; invalid items, such as emptied text blocks, are left out.
     */
    public List<Mc_Object> save() {
        if (paints == null) {
            return null;
        }
        List<Mc_Object> newLinePaints = new ArrayList<>();

        for (IPaint linesPaint : paints) {
            if (!linesPaint.isInvalidate()) {
                Mc_Object o = linesPaint.getObject();
                o.setS_id(s_id);
                newLinePaints.add(o);
            }
        }
        return newLinePaints;
    }
    /**
     * Adds the new item to the list at once so it is drawn live while the finger moves. Text items
     * also get the context, so their up can call onAddTextBlock. NONE_PAINT returns null and adds
     * nothing.
     */
    private IPaint createPaint(PaintType type) {
        IPaint paint = null;
        switch (type) {
            case NONE_PAINT:
                break;
            case LINE_PAINT:
                paint = new LinePaint(this,_linePaint,CanvasViewConfig.color);
                break;
            case TEXT_PAINT:
                paint = new TextsPaint(this,_textPaint);
                ((TextsPaint) paint).setContextWeakReference(getContext());
                break;
        }
        if (paint != null) {
            paints.add(paint);
        }
        return paint;
    }

    /**
     * Cancels the pending long press. Setting mFuture to null also makes any long-press callback
     * already posted do nothing.
     */
    private void futureClear() {
        if (mFuture != null) {
            mFuture.cancel(true);
        }
        mFuture = null;
    }
    /**
     * Single background thread used only to time the long press; onClear stops it for good.
     */
    ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor();
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking drops the pointer index bits, so pointer actions compare as plain actions.
        int action = event.getAction() & MotionEvent.ACTION_MASK;

        float x = event.getX();
        float y = event.getY();
        float[] targetArray = new float[2];
        float[] thisArray = new float[2];
        // 减去移动后的matrix
        savedMatrix.invert(tempMatrix);
        thisArray[0] = x;
        thisArray[1] = y;
        tempMatrix.mapPoints(targetArray, thisArray);
        PointF move = new PointF(targetArray[0], targetArray[1]);
        // Any event with two or more fingers goes to the pinch detector and ends whatever
        // single-finger gesture was running, without tap selection; single-finger events never
        // reach the detector.
        if (event.getPointerCount() > 1) {
            scaleGestureDetector.onTouchEvent(event);
            onTouchUp(move,false);
            return true;
        }
        switch (action) {
            // 单触点模式
            case MotionEvent.ACTION_DOWN:
                onTouchDown(move);
                break;

            case MotionEvent.ACTION_MOVE:
                onTouchMove(move);
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                onTouchUp(move);
                break;
            default:
                break;
        }
        // Only active drawing or dragging forces a redraw from here.
        if (canvasDrawState == CanvasDrawState.DRAG_STATE
                    || canvasDrawState == CanvasDrawState.DRAW_STATE) {
            invalidate();
        }
        return true;
    }
    /**
     *  触点按下对longPress事件处理
     */
    private class CanvasFutureTask implements Runnable{
        /**
         * Down position in content coordinates; the drag item is picked here, not at the finger's
         * current position.
         */
        private PointF pos;
        public CanvasFutureTask(PointF move) {
            pos = move;
        }
        /**
         * Repeats every 300 ms until cancelled. The first onDragDown clears mFuture, so any later
         * posts find it null.
         */
        @Override
        public void run() {
            // The long press is taken up on the UI thread, which owns the paints and the state,
            // unless the finger was lifted meanwhile.
            post(new Runnable() {
                @Override
                public void run() {
                    if (mFuture != null)
                        onDragDown(pos);
                }
            });
        }
    }
    /**
     * Runs on the UI thread, posted by CanvasFutureTask from the executor thread.
     */
    private void onDragDown(PointF pos) {
        // Clearing the future stops the repeating task first. A long press while a line is
        // selected or an item is being drawn only marks the board modified and clears the tool.
        futureClear();
        modify = true;
        paintType = PaintType.NONE_PAINT;
        if (paint != null || editPaint != null) {
            return;
        }
        if(listener!=null){
            listener.onStateChange(0);
        }
        paint = null;
        // The earliest item of any type under the press point is picked.
        dragPaint = findPaint(pos,null);

        if (dragPaint != null) {
            canvasDrawState = CanvasDrawState.DRAG_STATE;
            // Moving it to the end draws it on top while dragging and afterwards.
            if (paints.remove(dragPaint)) {
                paints.add(dragPaint);
            }
            dragPaint.onGatherOnDown(pos);
            // 表示找到了
            ServiceUtils.vibrator(getContext(), 50);
        } else {
            canvasDrawState = CanvasDrawState.IDLE_STATE;
        }
    }
    /**
     *  触点设置入口
     * @param move
     */
    private void onTouchDown(PointF move) {
        // The down time is stored before any early return, for the tap test in onTouchUp.
        futureClear();
        currentTimeMillis = System.currentTimeMillis();

        if (canvasDrawState != CanvasDrawState.IDLE_STATE) {
            // 其他状态下，不处理down事件
            return;
        }
        // A new gesture starts with no selected, dragged or drawn item.
        dragPaint = null;
        editPaint = null;
        paint = null;

        if (paintType == PaintType.NONE_PAINT) {
            // Long press: 300 ms after down, at the down position, a paint under the finger is
            // picked for dragging. Only up, cancel or a second finger cancel it; moving does not.
            // After onClear there is no long press.
            if (!mExecutor.isShutdown())
                mFuture = mExecutor.scheduleWithFixedDelay(new CanvasFutureTask(move),
                        300, 300, TimeUnit.MILLISECONDS);
            return;
        }
        // 创建画笔
        paint = createPaint(paintType);
        if (paint == null) {
            return;
        }
        canvasDrawState = CanvasDrawState.DRAW_STATE;
        paint.onGatherOnDown(move);
        // Stops parents such as scroll containers from taking over the stroke; onTouchUp releases
        // this.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void onTouchMove(PointF move) {
        // Normally only one of the two is set: paint while drawing, dragPaint while dragging. A
        // move before the long press fires goes to neither.
        if (paint != null) {
            paint.onGatherOnMove(move);
        }
        if (dragPaint != null) {
            dragPaint.onGatherOnMove(move);
        }
    }

    private void onTouchUp(PointF move){
        onTouchUp(move,true);
    }
    /**
     * touch处理器
     * @param move
     * @param selectOnTap
     */
    private void onTouchUp(PointF move,boolean selectOnTap) {
        // Ends every gesture: cancels the long press, returns to idle, and hands the final point
        // to the drawn or dragged item before dropping it.
        futureClear();

        canvasDrawState = CanvasDrawState.IDLE_STATE;
        if(listener!=null){
            listener.onStateChange(0);
        }
        if (paint != null) {
            paint.onGatherOnUp(move);
        }
        paint = null;
        if (dragPaint != null) {
            dragPaint.onGatherOnUp(move);
        }
        dragPaint = null;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        if (selectOnTap) {
            // A release within 200 ms of the down, in a gesture that did not use the text tool,
            // counts as a tap. The earliest line under the point becomes the selection and the
            // listener is asked to show its tools. For example, an up 150 ms after the down
            // selects, and an up after 250 ms does not.
            long duration = System.currentTimeMillis() - currentTimeMillis;
            if (duration < 200 && paintType != PaintType.TEXT_PAINT) {
                // 短按选中线条进入编辑状态
                editPaint = (LinePaint) findPaint(move,  LoCanvas.PaintType.LINE_PAINT);
                if (editPaint != null && listener!=null) {
                    listener.onUtilsBar();
                }
            }
        }
        // The tool lasts for one gesture only, so the caller must set it again before the next
        // stroke.
        paintType = PaintType.NONE_PAINT;
    }

    /**
     * Draws the background at the content origin, then every valid item in list order; both onDraw
     * and getPDFBitmap use it.
     */
    private void setDraw(Canvas canvas) {
        if(bitmap!=null){
            canvas.save();
            canvas.drawBitmap(bitmap,0,0,null);
            canvas.restore();
        }
        for (IPaint paint : paints) {
            if (!paint.isInvalidate()) {
                paint.onDraw(canvas);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The zoom matrix is applied first, so items drawn in content coordinates land where the
        // mapped touches hit them.
        if (restored) {
            canvas.concat(matrix);
            setDraw(canvas);
        }
    }

    /**
     * 查找指定位置的画笔
     *
     * @param position
     * @return
     */
    private IPaint findPaint(PointF position, @Nullable PaintType paintType) {
        // Returns the first valid item in list order whose contain accepts the point and, if a
        // type is given, whose type matches; null when none does.
        for (IPaint paint : paints) {
            if (!paint.isInvalidate() &&
                    paint.contain(position)
                    &&(paintType == null
                    || paint.getPaintType() == paintType)) {
                return paint;
            }
        }
        return null;
    }

    /**
     * 删除实际绘制点后，会调用本方法删除对对象实例引用
     *
     * 本质是List remove对象
     *
     * @param paint
     */
     void recyclePaint(IPaint paint) {
        // Called from an item's own onClear, as in TextsPaint, to drop it from the list and
        // redraw.
        paints.remove(paint);
        invalidate();
    }

    /**
     * Releases the background pixels and stops the long-press thread. setBitmapUrl can set a new
     * background later, but the thread is not recreated.
     */
    public void onClear() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        // A later draw or PDF bitmap leaves the recycled picture out.
        bitmap = null;
        if (mExecutor != null) {
            mExecutor.shutdownNow();
        }
    }

    public void setListener(ICanvasCallBack listener) {
        this.listener = listener;
    }

    public void setBitmapUrl(String url) {
        // BitmapFactory.decodeFile returns null for a missing or undecodable file, which leaves no
        // background. No redraw is requested here.
        this.bitmap = BitmapFactory.decodeFile(url);
    }

    /**
     * Drawing sizes in dp or sp with their pixel conversions. color is mutable, and createPaint
     * reads it for each new line.
     */
    public static class CanvasViewConfig {

        private static final int strokeWidth = 3;
        private static final int textSize = 16;
        public static int color = Color.BLUE;

        /**
         * dp转换为像素
         */
        static final float TRANSFER(float value) {
            // Converts dp to px: at density 3, the 3 dp stroke is 9 px.
            return value * ScreenUtils.density;
        }

        /**
         * 触点拖动距离
         */
        private static final int minDistance = 50;
        static float getMinDistance() {
            // 50 dp, which is 150 px at density 3.
            return TRANSFER(minDistance);
        }

        /**临界点距离*/
        private static final int minDistancePoint = 30;
        static float getMinDistancePoint() {
            // 30 dp, which is 90 px at density 3.
            return TRANSFER(minDistancePoint);
        }

        /**返回文字钢笔大小*/
        static float getTextSize() {
            // Converts sp to px with the font scale: 16 sp at scaleDensity 3 is 48 px.
            return ScreenUtils.scaleDensity * textSize;

        }
    }

    /**
     * With NONE_PAINT, touches only start long-press drags, tap selection and pinches.
     */
    public enum PaintType {
        /**钢笔*/
        LINE_PAINT,
        /**文字*/
        TEXT_PAINT,
        NONE_PAINT
    }

    /**
     * DRAW_STATE and DRAG_STATE exist only between a down and the next up.
     */
    enum CanvasDrawState {
        /**绘制*/
        DRAW_STATE,
        /**拖动*/
        DRAG_STATE,
        /**默认状态*/
        IDLE_STATE
    }
}

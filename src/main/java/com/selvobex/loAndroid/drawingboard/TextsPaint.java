/*
 * A text block item on LoCanvas: it keeps a string, its measured bounds and a top-left point,
 * draws a grey box with orange text, and reacts to touch according to the state read from the
 * canvas. While drawing, the block's top-left follows the finger, and on release the block hands
 * itself to the context's onAddTextBlock if the context implements ICanvasCallBack. While
 * dragging, it moves by the finger's offset. getObject and the Mc_Object constructor convert it to
 * and from stored records.
 */
package com.selvobex.loAndroid.drawingboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

public class TextsPaint implements IPaint{

    /**
     * Text paint shared from LoCanvas; onDraw changes its color on every draw.
     */
    private Paint paint;
    private WeakReference<Context> contextWeakReference;
    private CharSequence measureString;
    private LoCanvas canvas;
    public TextsPaint(LoCanvas loCanvas, Paint textPaint) {
        canvas = loCanvas;
        paint = textPaint;
        init();
    }
    /**
     * Restores position, text, ID and scene id from a record; the text bounds are measured without
     * a redraw.
     */
    public TextsPaint(LoCanvas lCanvas, Paint textPaint,Mc_Object object){
        ID = object.getID();

        this.SID = object.getS_id();
        paint = textPaint;
        canvas = lCanvas;
        startPoint = new PointF(object.getO_startX(),object.getO_startY());
        attachRect(object.getO_measure(),false);
        init();
    }
    /**设置文字并计算文字边界*/
    public void attachRect(CharSequence measureString,boolean updateLayer) {
        if (TextUtils.isEmpty(measureString)) {
            return;
        }
        this.measureString = measureString;
        rect = new Rect();
        paint.getTextBounds(this.measureString.toString(), 0, this.measureString.length(), rect);
        if(updateLayer){
            canvas.modify = true;
            canvas.invalidate();
        }
    }

    private PointF startPoint;

    private PointF original;

    private PointF reference;

    private Rect rect;

    public void setContextWeakReference(Context context) {
        this.contextWeakReference = new WeakReference<>(context);
    }


    @Override
    public void onGatherOnDown(PointF point) {
        // In DRAW_STATE the top-left takes the finger point. In DRAG_STATE the start point and the
        // finger position are saved, so later moves apply offsets.
        if (canvas.getCanvasDrawState() == LoCanvas.CanvasDrawState.DRAW_STATE) {
            startPoint = point;
        } else if (canvas.getCanvasDrawState() == LoCanvas.CanvasDrawState.DRAG_STATE) {
            original = new PointF();
            original.set(startPoint);
            reference = point;
        }
    }

    @Override
    public void onGatherOnMove(PointF point) {
        if (canvas.getCanvasDrawState() == LoCanvas.CanvasDrawState.DRAW_STATE) {
            startPoint = point;
        } else if (canvas.getCanvasDrawState() == LoCanvas.CanvasDrawState.DRAG_STATE) {
            // Moves by the finger's offset from its down point: original (100, 200), down (110,
            // 210) and finger at (150, 260) give a start of (140, 250).
            float dx = point.x - reference.x;
            float dy = point.y - reference.y;
            startPoint.x = original.x + dx;
            startPoint.y = original.y + dy;
        }
    }

    @Override
    public void onGatherOnUp(PointF point) {
        // reference is null only after a draw gesture, so a new block is handed to the context;
        // only blocks made by createPaint have the context set. After a drag, the saved points are
        // cleared.
        if (reference == null) {
            if (contextWeakReference.get() != null && contextWeakReference.get() instanceof ICanvasCallBack) {
                ((ICanvasCallBack) contextWeakReference.get()).onAddTextBlock(this);
            }
        } else {
            reference = null;
            original = null;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.save();

        paint.setColor(Color.parseColor("#8D8D8D"));

        // The box pads the text bounds by 10 px and is kept in rectF for hit-testing. A start of
        // (100, 200), text 80 by 30 px and font bottom 8 give (90, 190, 190, 248).
        rectF.left = startPoint.x - 10;
        rectF.top =(startPoint.y-10);
        rectF.right = startPoint.x  + rect.width()+10;
        rectF.bottom =(startPoint.y + rect.height()+paint.getFontMetrics().bottom)+10;

        canvas.drawRect(rectF, paint);

        //文字颜色
        paint.setColor(Color.parseColor("#E06900"));
        // The baseline sits one text height below the start point, so the text lies inside the
        // box.
        canvas.drawText(measureString.toString(), startPoint.x, startPoint.y + rect.height(), paint);
        canvas.restore();
    }

    @Override
    public void onClear() {
        // Emptying the text and the point makes the block invalid before it is removed from the
        // canvas.
        measureString = null;
        startPoint = null;
        canvas.recyclePaint(this);
    }

    @Override
    public boolean isInvalidate() {
        // LoCanvas skips invalid blocks when drawing, hit-testing and saving.
        return rect == null || startPoint == null
                || TextUtils.isEmpty(measureString);
    }

   private RectF rectF = new RectF();

    @Override
    public boolean contain(PointF move) {
        // Uses the box from the last onDraw, so a block not yet drawn has an empty box and is
        // never hit.
        return rectF.contains(move.x, move.y);
    }

    @Override
    public LoCanvas.PaintType getPaintType() {
        return LoCanvas.PaintType.TEXT_PAINT;
    }

    private void init() {
    }

    /**
     * 表示实际点表示的值
     */
    private int ID = -1;
    /**
     * Both ids stay -1 for blocks created on the canvas; restored blocks take the ID and scene id
     * from their record.
     */
    int SID = -1;
    @Override
    public Mc_Object getObject() {
        // Returns null when invalid; type 1 marks text.
        if(isInvalidate())return null;
        Mc_Object object = new Mc_Object(ID);
        object.setO_measure(measureString.toString());
        object.setO_startX(startPoint.x);
        object.setO_startY(startPoint.y);
        object.setO_type(1);
        object.setS_id(SID);
        return object;
    }
}

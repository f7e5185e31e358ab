/*
 * Draws one straight line with a small triangle at each end and an optional measurement label, and
 * lets the user create or move it on a LoCanvas. In the canvas's draw state, down sets the start
 * and move sets the end. In its drag state, contain() first picks whether a touch grabs the start,
 * the end or the whole line, and down and move then act on that choice. On up, a line with a
 * missing end or one too short is removed through onClear and recyclePaint. The second constructor
 * reads a line from Mc_Object; getObject writes one back.
 */
package com.selvobex.loAndroid.drawingboard;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.TextUtils;

import com.selvobex.loAndroid.utils.LoMath;

public class LinePaint implements IPaint {
    public static final String TAG = "com.selvobex.loandroidutils.drawingboard.LinePaint";


    private String[] colors = new String[0];

    private Paint paint;
    private LoCanvas canvas;

    /**
     * ID and SID stay -1 for a freshly drawn line and are copied from the object for a loaded one;
     * getObject passes both back out.
     */
    private int ID = -1;
    int SID = -1;
    private PointF startPoint, endPoint;

    /**
     * Applied to paint at the start of each onDraw.
     */
    private int mColor;

    private CharSequence measureString;
    private Rect rect;

    /**
     * Set by contain() and by down in the draw state, and reset to IDEL on up and on clear; the
     * drag branches of down and move act on it.
     */
    private DRAG_TYPE type;

    /**
     * Copies of the ends taken on down for a whole-line drag, with reference as the touch point at
     * that moment; each move is measured from these, not from the previous move.
     */
    private PointF originalStart, originalEnd;
    private PointF reference;


    //=============================================================================================================
    //=============================新增==============================================================================
    //=============================================================================================================
    public LinePaint(LoCanvas canvas, Paint paint, int mColor) {
        type = DRAG_TYPE.IDEL;
        this.canvas = canvas;
        this.paint = paint;
        this.mColor = mColor;
        init();
    }


    //=============================================================================================================
    //=============================获取到ID==============================================================================
    //=============================================================================================================
    public LinePaint(LoCanvas canvas, Paint paint, Mc_Object object) {
        this.type = DRAG_TYPE.IDEL;
        this.canvas = canvas;
        this.paint = paint;
        ID = object.getID();
        SID = object.getS_id();
        startPoint = new PointF(object.getO_startX(), object.getO_startY());
        endPoint = new PointF(object.getO_endX(), object.getO_endY());
        // parseColor throws on a string it cannot read, such as one without the leading #.
        this.mColor = Color.parseColor(object.getO_c());
        attachRect(object.getO_measure());
        init();
    }


    //=============================================================================================================
    //=============================按下事件==============================================================================
    //=============================================================================================================
    @Override
    public void onGatherOnDown(PointF currentPoint) {
        if (canvas.getCanvasDrawState() == LoCanvas.CanvasDrawState.DRAW_STATE) {
            type = DRAG_TYPE.PAINT_NORMAL;
            // The touched PointF itself is kept, not a copy, and the end is reset so the line
            // stays invalid until the first move.
            startPoint = currentPoint;
            endPoint = null;
        } else if (canvas.getCanvasDrawState() == LoCanvas.CanvasDrawState.DRAG_STATE) {
            switch (type) {
                case DRAG_NORMAL:
                    // Copies are needed because a drag writes into startPoint and endPoint in
                    // place.
                    originalStart = new PointF();
                    originalStart.set(startPoint);
                    originalEnd = new PointF();
                    originalEnd.set(endPoint);
                    // Only a DRAG_NORMAL chosen by contain() records reference; the endpoint drags
                    // need no origin.
                    this.reference = currentPoint;
                    break;
                default:
                    break;
            }
        }
    }


    //=============================================================================================================
    //=============================移动==============================================================================
    //=============================================================================================================
    @Override
    public void onGatherOnMove(PointF currentPoint) {
        if (canvas.getCanvasDrawState() == LoCanvas.CanvasDrawState.DRAW_STATE) {
            endPoint = currentPoint;
        } else if (canvas.getCanvasDrawState() == LoCanvas.CanvasDrawState.DRAG_STATE) {
            switch (type) {
                case DRAG_ON_STARTPOINT:
                    // Endpoint drags follow the finger with no clamping to the canvas.
                    startPoint = currentPoint;
                    break;
                case DRAG_ON_ENDPOINT:
                    endPoint = currentPoint;
                    break;
                default:
                    // Without a reference from a DRAG_NORMAL down, the move is ignored.
                    if (reference == null) return;

                    float dx = currentPoint.x - reference.x;
                    float dy = currentPoint.y - reference.y;
                    // Clamps dx so both ends stay in 0..m_canvasWidth, for the start and then for
                    // the end. With originalStart.x 10 and dx -30, dx becomes -10 and the start
                    // lands on 0.
                    if (originalStart.x + dx < 0) dx = -originalStart.x;
                    else if (originalStart.x + dx > canvas.m_canvasWidth)
                        dx = canvas.m_canvasWidth - originalStart.x;
                    if (originalEnd.x + dx < 0) dx = -originalEnd.x;
                    else if (originalEnd.x + dx > canvas.m_canvasWidth)
                        dx = canvas.m_canvasWidth - originalEnd.x;

                    // The same clamp in y keeps both ends within 0..m_canvasHeight.
                    if (originalStart.y + dy < 0) dy = -originalStart.y;
                    else if (originalStart.y + dy > canvas.m_canvasHeight)
                        dy = canvas.m_canvasHeight - originalStart.y;
                    if (originalEnd.y + dy < 0) dy = -originalEnd.y;
                    else if (originalEnd.y + dy > canvas.m_canvasHeight)
                        dy = canvas.m_canvasHeight - originalEnd.y;

                    // Both ends move by one shared dx and dy, so the line keeps its length and
                    // angle.
                    startPoint.x = originalStart.x + dx;
                    startPoint.y = originalStart.y + dy;
                    endPoint.x = originalEnd.x + dx;
                    endPoint.y = originalEnd.y + dy;
                    break;
            }
        }
    }


    //=============================================================================================================
    //=============================松开事件==============================================================================
    //=============================================================================================================
    @Override
    public void onGatherOnUp(PointF currentPoint) {
        type = DRAG_TYPE.IDEL;

        // A line with a missing end, such as a tap without a move, is removed, as a too-short one is.
        if (isInvalidate()) {
            onClear();
            return;
        }

        // No reference means a fresh draw or an endpoint drag, which is cleared when the ends are
        // no farther apart than getMinDistance(): ends (0,0) and (3,4) are 5 apart, so a minimum
        // of 5 or more clears the line.
        if (reference == null) {
            if (PointF.length(endPoint.x - startPoint.x, endPoint.y - startPoint.y) <= LoCanvas.CanvasViewConfig.getMinDistance())
                onClear();
            canvas.modify = true;
        }else{
            // A whole-line drag only drops its drag origin; the length is unchanged, so no length
            // check is needed.
            reference = null;
            originalStart = originalEnd = null;
            canvas.modify = true;
        }
    }


    //=============================================================================================================
    //=============================绘制==============================================================================
    //=============================================================================================================
    @Override
    public void onDraw(Canvas canvas) {
        canvas.save();
        paint.setColor(mColor);
        // Each triangle is turned by the start-to-end radian, and the one at the end by half a
        // turn less, so the two face opposite ways.
        double radian = LoMath.calculate2PointRadian(startPoint, endPoint);
        canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, paint);
        onDrawTriangle(canvas, startPoint, radian);
        onDrawTriangle(canvas, endPoint, radian - Math.PI);
        canvas.restore();
        onDrawMeasureString(canvas);
    }

    private void onDrawTriangle(Canvas canvas, PointF point, double degree) {
        Path path = new Path();
        double startRadian = degree + Math.PI / 6;
        float previousFirstX = 0, previousFirstY = 0;
        // Vertices lie on a circle of radius 1.5 times the stroke width around point, a third of a
        // turn apart, starting at degree minus π/3, and are added until the angle reaches 2π; a
        // stroke width of 4 gives a radius of 6.
        for (double radian = startRadian - Math.PI / 2; radian < Math.PI * 2; radian += Math.PI * 2 / 3) {
            float x = (float) Math.cos(radian) * paint.getStrokeWidth() * 1.5f + point.x;
            float y = (float) Math.sin(radian) * paint.getStrokeWidth() * 1.5f + point.y;
            if (path.isEmpty()) {
                path.moveTo(x, y);
                previousFirstX = x;
                previousFirstY = y;
            } else {
                path.lineTo(x, y);
            }
        }

        // The path returns to its first vertex before close, and drawPath then renders it in
        // paint's current style.
        path.lineTo(previousFirstX, previousFirstY);
        path.close();
        canvas.drawPath(path, paint);
    }

    private void onDrawMeasureString(Canvas canvas) {
        if (rect == null) return;
        canvas.save();
        PointF pointF = LoMath.calculate2PointCenter(startPoint, endPoint);
        // The label sits off the midpoint, across the line, by the text's height plus half the
        // font's bottom metric.
        float length = rect.height() + paint.getFontMetrics().bottom / 2;
        double degree = LoMath.calculate2PointDegreePlus(startPoint, endPoint);
        // Degrees strictly between 90 and 270 offset at degree + 90 and add 180 to the rotation;
        // the rest offset at degree − 90 and rotate by degree alone, so degree 180 offsets at 270
        // and rotates by 360.
        int factor = (degree > 90 && degree < 270) ? 1 : -1;
        double radian = Math.toRadians(degree + factor * 90);
        pointF.x += Math.cos(radian) * length;
        pointF.y += Math.sin(radian) * length;
        canvas.rotate((float) degree + (factor == -1 ? 0 : 180), pointF.x, pointF.y);
        // Starting one text width left of the offset point makes the text end at that point.
        canvas.drawText(measureString.toString(), pointF.x - rect.width(), pointF.y, paint);
        canvas.restore();
    }


    public void attachRect(String measure) {
        // Bounds are measured again only when there is no rect yet or the text has changed; an
        // empty measure clears rect, so no label is drawn.
        if (rect == null || !measure.equals(measureString)) {
            measureString = measure;
            if (TextUtils.isEmpty(measureString)) {
                rect = null;
                return;
            }

            if (rect == null) rect = new Rect();
            // Sets the text size on the shared paint, which onDrawMeasureString then draws with.
            paint.setTextSize(LoCanvas.CanvasViewConfig.TRANSFER(12));
            paint.getTextBounds(measureString.toString(), 0, measureString.length(), rect);
        }
    }


    //=============================================================================================================
    //=============================清空==============================================================================
    //=============================================================================================================
    @Override
    public void onClear() {
        // Nulling the ends makes isInvalidate true, so getObject returns null for a cleared line.
        startPoint = endPoint = null;
        rect = null;
        type = DRAG_TYPE.IDEL;
        canvas.recyclePaint(this);
    }


    //=============================================================================================================
    //=============================判断对象不合法==============================================================================
    //=============================================================================================================
    @Override
    public boolean isInvalidate() {
        return startPoint == null || endPoint == null;
    }


    //=============================================================================================================
    //=============================判断对象是否选中==============================================================================
    //=============================================================================================================
    @Override
    public boolean contain(PointF pointF) {
        // The start is tested first, so when both ends lie within getMinDistancePoint() of the
        // touch, the start wins.
        if (Math.hypot(pointF.x - startPoint.x, pointF.y - startPoint.y) <= LoCanvas.CanvasViewConfig.getMinDistancePoint()) {
            type = DRAG_TYPE.DRAG_ON_STARTPOINT;
            return true;
        }

        if (Math.hypot(pointF.x - endPoint.x, pointF.y - endPoint.y) <= LoCanvas.CanvasViewConfig.getMinDistancePoint()) {
            type = DRAG_TYPE.DRAG_ON_ENDPOINT;
            return true;
        }

        // The calculate2PointDegreePlus values for start-to-end and touch-to-start must differ by
        // 180 within 10: 30 and 205 differ by 175 and pass, while 30 and 230 differ by 200 and
        // fail. A false result leaves type as it was.
        double degree = LoMath.calculate2PointDegreePlus(startPoint, endPoint);
        double degree1 = LoMath.calculate2PointDegreePlus(pointF, startPoint);
        if (Math.abs(Math.abs(degree - degree1) - 180) > 10) return false;

        // Angles to the two ends differing by over 90 degrees, either way round, put the touch
        // between the ends rather than beyond one.
        boolean contain = Math.abs(Math.abs(LoMath.calculate2PointDegreePlus(pointF, endPoint) - degree1) - 180) < 90;
        if (contain) type = DRAG_TYPE.DRAG_NORMAL;
        return contain;
    }


    @Override
    public LoCanvas.PaintType getPaintType() {
        return LoCanvas.PaintType.LINE_PAINT;
    }


    //=============================================================================================================
    //=============================获取对象==============================================================================
    //=============================================================================================================
    @Override
    public Mc_Object getObject() {
        if (isInvalidate()) return null;
        Mc_Object object = new Mc_Object(ID);
        // An empty measure is stored as null rather than as an empty string.
        object.setO_measure(!TextUtils.isEmpty(measureString) ? measureString.toString() : null);
        object.setO_startX(startPoint.x);
        object.setO_startY(startPoint.y);
        object.setO_endX(endPoint.x);
        object.setO_endY(endPoint.y);
        // Type 0 is the value a line writes.
        object.setO_type(0);
        object.setS_id(SID);
        // Writes the ARGB value in eight hex digits, for example 0xFF00FF00 gives #ff00ff00 and
        // 0x0000FF00 gives #0000ff00, which the second constructor parses back.
        object.setO_c(String.format("#%08x", mColor));
        return object;
    }


    private enum DRAG_TYPE {
        DRAG_ON_STARTPOINT, DRAG_ON_ENDPOINT, DRAG_NORMAL, PAINT_NORMAL, IDEL
    }


    //初始化设置
    private void init() {
    }
}

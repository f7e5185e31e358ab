package com.selvobex.loAndroid.drawingboard;

import android.graphics.Canvas;
import android.graphics.PointF;

/**
 * One item on a LoCanvas. Points are in image coordinates, already mapped through the canvas
 * zoom.
 */
public interface IPaint {
    void onGatherOnDown(PointF point);

    void onGatherOnMove(PointF point);

    void onGatherOnUp(PointF point);

    void onDraw(Canvas canvas);

    void onClear();

    boolean isInvalidate();

    boolean contain(PointF point);

    LoCanvas.PaintType getPaintType();

    /**
     * Returns null while the paint is invalid.
     */
    Mc_Object getObject();
}

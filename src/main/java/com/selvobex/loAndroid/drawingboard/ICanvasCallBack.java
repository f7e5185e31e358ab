package com.selvobex.loAndroid.drawingboard;

/**
 * What a LoCanvas tells the screen that holds it.
 */
public interface ICanvasCallBack {
    /**
     * The canvas state changed (a long-press drag began or ended, a label was set, the selection
     * was cleared), on the UI thread.
     */
    void onStateChange(int state);

    /**
     * A line was tapped: show the bar that labels or deletes it.
     */
    void onUtilsBar();

    /**
     * A new note was placed: ask for its text.
     */
    void onAddTextBlock(TextsPaint textsPaint);
}

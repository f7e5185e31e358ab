package com.selvobex.loAndroid.drawingboard;

/**
 * What a LoCanvas tells the screen that holds it.
 */
public interface ICanvasCallBack {
    /**
     * The canvas went back to its plain state (a drag ended, the selection was cleared); LoCanvas
     * may call it from its long-press thread.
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

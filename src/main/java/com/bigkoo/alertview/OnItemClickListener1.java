package com.bigkoo.alertview;

/**
 * Told which item of an AlertViewCustom was clicked, with the scene name typed in it.
 */
public interface OnItemClickListener1 {
    void onItemClick(Object o, int position, String sceneName);
}

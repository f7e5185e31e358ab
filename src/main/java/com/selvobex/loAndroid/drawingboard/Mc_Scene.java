/*
 * Describes one scene: its id, name and picture path, convertible to ContentValues and reducible
 * to a bare file name.
 */
package com.selvobex.loAndroid.drawingboard;

import android.content.ContentValues;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * 一份课件
 */

public class Mc_Scene implements Serializable {
    private int ID;
    public boolean delete = false;
    /**
     * 名称与画面图片路径
     */
    private String s_name,s_img_url;

    public static Mc_Scene create_Mc_Scene(int _ID){
        return new Mc_Scene(_ID);
    }

    public Mc_Scene(int _ID){
        ID = _ID;
    }

    public String getS_name() {
        return s_name;
    }

    public void setS_name(String s_name) {
        this.s_name = s_name;
    }

    public String getS_img_url() {
        return s_img_url;
    }

    public void setS_img_url(String s_img_url) {
        this.s_img_url = s_img_url;
    }

    /**
     * ID and delete are not written.
     */
    public ContentValues getValue() {
        ContentValues values = new ContentValues();
        values.put("s_name",s_name);
        values.put("s_img_url",s_img_url);
        return values;
    }

    public int getID() {
        return ID;
    }
    public void setID(int _ID){
        ID = _ID;
    }

    /**
     * Takes the text after the last '/' and cuts it at the first dot, so "/x/pic.v2.png" gives
     * "pic". A name without a dot is returned whole, and an empty or null path gives "None".
     */
    public String getImageFileName(){
        if(TextUtils.isEmpty(s_img_url))return "None";
        String value = s_img_url.substring(s_img_url.lastIndexOf('/')+1,s_img_url.length());
        int dot = value.indexOf('.');
        if (dot < 0) return value;
       return  value.substring(0,dot);
    }

}

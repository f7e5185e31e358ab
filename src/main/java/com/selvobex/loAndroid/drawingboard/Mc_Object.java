/*
 * Holds one saved drawing item (a line or a text block) with its endpoints, text, type and owning
 * scene, and converts it to ContentValues for storage. LoCanvas.save collects these records from
 * its items, and LoCanvas.restore turns them back into items. The id given to the constructor is
 * kept but not written by getValue.
 */
package com.selvobex.loAndroid.drawingboard;

import android.content.ContentValues;

public class Mc_Object {
    /**
     * 单个Item数据
     */

        private int ID;

        /**
         * Text of a text item, as set by TextsPaint.getObject.
         */
        private String o_measure;
        /**
         * 所属课件id
         */
        private int s_id;

        /**
         * 起点和终点坐标
         */
        private float o_startX,o_startY,o_endX,o_endY;
        /**
         * 对象类型
         * 1是文本 0是线条
         */
        private int o_type;

        private String o_c;

        /**
         * The id is fixed at construction; blocks created on the canvas pass -1.
         */
        public Mc_Object(int _ID){
            ID = _ID;
        }

        /**
         * Keys match the field names. ID is left out, so it stays with the stored row, and null
         * strings are stored as nulls.
         */
        public ContentValues getValue() {
            ContentValues values = new ContentValues();
            values.put("o_startX",o_startX);
            values.put("o_startY",o_startY);

            values.put("o_endX",o_endX);
            values.put("o_endY",o_endY);

            values.put("o_type",o_type);
            values.put("o_measure",o_measure);
            values.put("s_id",s_id);
            values.put("o_c",o_c);
            return  values;
        }

        /**
         * Compares type, text, both points and o_c, ignoring ID and s_id; floats must match
         * exactly and strings are compared null-safe. Because it takes an Mc_Object, it overloads
         * Object.equals, so only calls with that static type use it. A null argument throws
         * NullPointerException.
         */
        public boolean equals(Mc_Object mData) {
            boolean equal_o_type = o_type == mData.getO_type();
            boolean equal_o_measure = o_measure == mData.getO_measure()||(o_measure != null && o_measure.equals(mData.getO_measure()));
            boolean equal_o_startX = o_startX == mData.getO_startX();
            boolean equal_o_startY = o_startY == mData.getO_startY();
            boolean equal_o_endX = o_endX == mData.getO_endX();
            boolean equal_o_endY = o_endY == mData.getO_endY();
            boolean equal_o_c =  o_c == mData.getO_c()||(o_c != null && o_c.equals(mData.getO_c()));

            return equal_o_type&&equal_o_measure&&equal_o_startX
                    &&equal_o_startY&&equal_o_endX&&equal_o_endY&&equal_o_c;
        }

        public int getID() {
            return ID;
        }

        public String getO_measure() {
            return o_measure;
        }

        public void setO_measure(String o_measure) {
            this.o_measure = o_measure;
        }

        public int getS_id() {
            return s_id;
        }

        /**
         * LoCanvas.save overwrites this with the scene id from restore.
         */
        public void setS_id(int s_id) {
            this.s_id = s_id;
        }

        public float getO_startX() {
            return o_startX;
        }

        public void setO_startX(float o_startX) {
            this.o_startX = o_startX;
        }

        public float getO_startY() {
            return o_startY;
        }

        public void setO_startY(float o_startY) {
            this.o_startY = o_startY;
        }

        public float getO_endX() {
            return o_endX;
        }

        public void setO_endX(float o_endX) {
            this.o_endX = o_endX;
        }

        public float getO_endY() {
            return o_endY;
        }

        public void setO_endY(float o_endY) {
            this.o_endY = o_endY;
        }

        public int getO_type() {
            return o_type;
        }

        public void setO_type(int o_type) {
            this.o_type = o_type;
        }

        public String getO_c() {
            return o_c;
        }

        public void setO_c(String o_c) {
            this.o_c = o_c;
        }
}

/*
 * Bridges native code and the cocos2d-x AppActivity. The static methods post the export, distance,
 * close-device and return calls onto the activity's UI thread. getDistanceComplete passes a
 * measured value back to native code through onGetDistanceComplete. init must be called with the
 * activity before any static method, because they all dereference the static activity field.
 */
package com.RalreRex;

import com.LandaRex.Native.LandaRexNative;

import org.cocos2dx.cpp.AppActivity;

public class MxCADMeaseUtility {

    public static LandaRexNative mxNative = new LandaRexNative();
    private static MxCADMeaseUtility instance = null;
    private static AppActivity activity;
    public static MxCADMeaseUtility getInstance(){
        if(instance == null) {
            instance = new MxCADMeaseUtility();
        }
        return instance;
    }
    public void init(AppActivity activity1){
        // The activity is stored in a static field, so it is shared by every caller, whichever
        // instance init was called on.
        activity = activity1;
    }
    public static void exportFile(final String sFile) {
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run(){
                activity.exportFile(sFile);
            }
        });
    }
    public static void getDistance() {
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run(){
                activity.getDistance();
            }
        });
    }
    public static void closeMeasDevice() {
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run(){
                activity.closeMeasDevice();
            }
        });
    }
    public static void retCAD() {
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run(){
                activity.retCAD();
            }
        });
    }
    public void getDistanceComplete(String sValue) {
        onGetDistanceComplete(sValue);
    }
    /**
     * Implemented on the native side. It is called on whatever thread calls getDistanceComplete.
     */
    public static native void onGetDistanceComplete(String sValue);
}

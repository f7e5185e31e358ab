/*
 * Wraps a set of static native functions behind instance methods for opening files, running
 * commands, zooming the view, converting between view and document coordinates, and drawing or
 * deleting tag images. Each wrapper passes the same helper object, created in the constructor, as
 * the first native argument, so the native side receives an object that implements the callback
 * interface. That helper keeps a reference to the wrapper that created it and makes further calls
 * on it.
 */
package com.LandaRex.Native;

import android.os.Environment;

public class LandaRexNative {

    /**
     * Callback contract handed to every native function as its helper argument; the int chooses
     * which action the implementation takes.
     */
    public interface  natCal{
        public void ImplementCommandEvent(int moduleMode);
    }
    /**
     * Created once per wrapper and reused for every native call, so all calls from one instance
     * share the same helper.
     */
    private MxNativeCall m_nc;

    public LandaRexNative() {
        m_nc = new MxNativeCall(this);
    }

    // 调用底层 OpenFile 打开文件
    public boolean openFile(String fileFullPath, int openMode) {
        // Success only when the native result is exactly 1; any other value, including 0 or a
        // negative one, gives false. The flags argument is always 0 here.
        return nativeOpenFile(m_nc, fileFullPath, openMode, 0) == 1;
    }
    // 执行底层命令
    public void sendStringToExecute(String Cmd){
        nativeSendStringToExecute(m_nc, Cmd);
    }
    public void AddOpenFile(String folder){
        nativeAddOpenFile(m_nc, folder);
    }
    public void InitWorkDir(String folder){
        nativeInitWorkDir(m_nc, folder);
    }
    /**
     * The native int result is discarded here and in the other zoom wrappers, so callers cannot
     * see what the zoom call returned.
     */
    public void zoomAll(){
        nativeZoomAll(m_nc);
    }
    public void zoomW(float x1,float y1,float x2,float y2){
        nativeZoomW(m_nc, x1, y1, x2, y2);
    }
    public void zoomCenter(float newCentX,float newCentY){
        nativeZoomCenter(m_nc, newCentX, newCentY);
    }
    public void zoomScale(float dblHeight) {
        nativeZoomScale(m_nc, dblHeight);
    }
    /**
     * Returns the native array as is; its length and layout are whatever the native side builds.
     */
    public float[] ViewToDoc(float x, float y) {
        return nativeViewToDoc(m_nc,x,y);
    }

    public float[] DocToView(float x, float y) {
        return nativeDocToView(m_nc,x,y);
    }

    /**
     * The returned long is the handle that DeleteObject later takes to remove the drawn tag.
     */
    public long DrawTag(String tagImg, float docx, float docy,float docBase) {
        return nativeDrawTag(m_nc, tagImg,docx,docy,docBase);
    }

    public void DeleteObject( long handle) {
        nativeDeleteObject(m_nc, handle);
    }

    public void DoCommand(int cmd){
        nativeDoCommand(m_nc, cmd);
    }

    // nativeOpenFile 在底层的映射函数
    private static native int nativeOpenFile(natCal helper, String fileFullPath,
                                             int openMode, int flags);

    private static native void nativeSendStringToExecute(natCal helper, String Cmd);
    private static native void nativeAddOpenFile(natCal helper, String Folder);
    private static native void nativeInitWorkDir(natCal helper, String Folder);
    private static native int nativeZoomAll(natCal helper);
    private static native int nativeZoomW(natCal helper, float dMinx,float dMiny,float dMaxx,float dMaxy);
    private static native int nativeZoomCenter(natCal helper, float newCentX,float newCentY);
    private static native int nativeZoomScale(natCal helper, float dblHeight);

    private static native float[] nativeViewToDoc(natCal helper, float x, float y);
    private static native float[] nativeDocToView(natCal helper, float x, float y);
    private static native long nativeDrawTag(natCal helper,String tagImg, float docx, float docy, float docBase);
    private static native void nativeDeleteObject(natCal helper, long handle);
    private static native void nativeDoCommand(natCal helper, int cmd);


    /**
     * A non-static inner class that keeps a back-reference, so callbacks act on the LandaRexNative
     * that created it.
     */
    class MxNativeCall implements natCal{
        private LandaRexNative m_native;

        public MxNativeCall(LandaRexNative native_) {
            m_native = native_;
        }

        @Override
        public void ImplementCommandEvent(int moduleMode) {
            // Only mode 11 is handled: it draws the tag image from external storage at document
            // point (100, 200) with base 1, then sets the zoom scale to 2. Every other mode is
            // ignored.
            if(moduleMode == 11)
            {
                m_native.DrawTag(Environment.getExternalStorageDirectory().getPath() + "/LandaRex60/tag.png",100, 200, 1);
                m_native.zoomScale(2);
            }
        }
    }
}

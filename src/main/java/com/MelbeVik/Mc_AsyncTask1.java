/*
 * Imports an image from a source Uri, scales it to the activity's mWidth by mHeight and writes it
 * to the destination Uri's path, all off the UI thread. Decoding is done twice, first for bounds
 * and then with a sample size, before rotation, scaling and saving. The saved path goes to
 * SketchGridViewActivity1.onPostExecute with the type given at construction. If the result is
 * null, a data_error toast is shown instead.
 */
package com.MelbeVik;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.widget.Toast;

import com.Bralatro.Pro.R;
import com.Bralatro.iMeter.sketch3.SketchGridViewActivity1;
import com.Bralatro.iMeter.sketch3.Utils;
import com.Bralatro.iMeter.sketch3.util.BitmapUtil;

import java.io.InputStream;

public class Mc_AsyncTask1 extends Mc_Base_AsyncTask<Uri, Void, String> {
    int type;
    private SketchGridViewActivity1 getSketchGridViewActivity1() {
        return  (SketchGridViewActivity1) context;
    }
    public Mc_AsyncTask1(SketchGridViewActivity1 mContext, int type) {
        super(mContext);
        this.type=type;
        tip=mContext.getResources().getString(R.string.pic_exporting);
    }
    @Override
    protected String doInBackground(Uri... params) {
        // The caller must pass at least two Uris: the image to read first, then the file to write.
        Uri src=params[0],dest=params[1];
        ContentResolver cr = context.getContentResolver();
        Bitmap bitmap = null;
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        try {
            // A first decode reads only the image's size, which the sample size is computed from.
            bitmapOptions.inJustDecodeBounds = true;
            InputStream in = cr.openInputStream(src);
            BitmapFactory.decodeStream(in, null, bitmapOptions);
            in.close();
            bitmapOptions.inSampleSize = Utils.calculateInSampleSize(bitmapOptions, getSketchGridViewActivity1().mWidth, getSketchGridViewActivity1().mHeight);
            // The bounds pass consumed the first stream, so a new stream is opened for the real
            // decode at the computed sample size.
            bitmapOptions.inJustDecodeBounds = false;
            in = cr.openInputStream(src);
            bitmap = BitmapFactory.decodeStream(in, null, bitmapOptions);
            in.close();
            bitmap = Utils.rotateIfNeeded(bitmap);
            // BitmapFactory returns null when the stream can't be decoded, and nothing is then
            // saved.
            if (bitmap != null) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // Each axis is scaled on its own. For example, a 1000x500 bitmap with mWidth 800
                // and mHeight 600 gives factors 0.8 and 1.2, so the saved image is 800x600 and
                // takes the activity's proportions, not the source's.
                int newWidth = getSketchGridViewActivity1().mWidth;
                int newHeight = getSketchGridViewActivity1().mHeight;
                // 计算缩放比例
                float scaleWidth = ((float) newWidth) / width;
                float scaleHeight = ((float) newHeight) / height;
                // 取得想要缩放的matrix参数
                Matrix matrix = new Matrix();
                matrix.postScale(scaleWidth, scaleHeight);
                // 得到新的图片
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                BitmapUtil.saveBitmapToSDCard(bitmap, dest.getPath());
                return dest.getPath();
            }
        } catch (Exception e) {
        }
        // Null is returned on any exception or when no bitmap is decoded. onPostExecute turns it
        // into the error toast.
        return null;
    }
    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if(null==s){
            Toast.makeText(context,R.string.data_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // The type chosen by the creator of the task tells the activity which kind of result this
        // path is.
        getSketchGridViewActivity1().onPostExecute(s,type);
    }
}

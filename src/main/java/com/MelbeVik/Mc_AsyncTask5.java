/*
 * Exports the MeasureActivity1 canvas as a PDF named after the scene and then offers it through a
 * share chooser. The background step gets the canvas bitmap, makes the PDF folder if needed and
 * calls PDFWriterDemo.generatePDF1. onPostExecute uses that boolean to pick between sharing and an
 * error toast.
 */
package com.MelbeVik;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.Bralatro.Pro.R;
import com.Bralatro.iMeter.sketch3.MeasureActivity1;
import com.Bralatro.iMeter.sketch3.util.Constant;
import com.Bralatro.iMeter.sketch3.util.PDFWriterDemo;

import java.io.File;

public class Mc_AsyncTask5 extends Mc_Base_AsyncTask<Void, Void, Boolean> {
    private MeasureActivity1 getMeasureActivity1() {
        return (MeasureActivity1) context;
    }
    private String scene;
    /**
     * Set in doInBackground and read again in onPostExecute to build the shared file.
     */
    String url;
    public Mc_AsyncTask5(MeasureActivity1 measureActivity1, String scene) {
        super(measureActivity1);
        this.scene=scene;
        tip=measureActivity1.getResources().getString(R.string.pdf_exporting);
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // This runs after the base setup, so the base dialog can be dismissed with the back key
        // while the export runs.
        dialog.setCancelable(true);
    }
    @Override
    protected Boolean doInBackground(Void... params) {
        Bitmap bitmap = getMeasureActivity1().getLoCanvas().getPDFBitmap();
        // For example, scene "room1" gives Constant.SDCARD + "PDF/room1.pdf". The scene string is
        // used unchanged as the file name.
        url = Constant.SDCARD + "PDF/" + scene + ".pdf";
        File file = new File(url);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return new PDFWriterDemo(getMeasureActivity1(), url, bitmap, scene).generatePDF1();
    }
    @Override
    protected void onPostExecute(Boolean b) {
        super.onPostExecute(b);
        if (b) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("application/pdf");
            File extFile = new File(url);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Android 7.0+ shares the file through a FileProvider content Uri
                share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context,
                        Constant.FILE_PROVIDER_AUTHORITY, extFile));
            } else {
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(extFile));
            }
            context.startActivity(Intent.createChooser(share, null));
        } else {
            Toast.makeText(context, R.string.handle_error, Toast.LENGTH_SHORT).show();
        }
    }

}

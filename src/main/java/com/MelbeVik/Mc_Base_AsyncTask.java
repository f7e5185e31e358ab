package com.MelbeVik;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/**
 * Shows a progress dialog with tip from onPreExecute until onPostExecute. Subclasses set tip in
 * their constructor and call super in both methods. The dialog cannot be cancelled unless a
 * subclass calls dialog.setCancelable(true) after super.onPreExecute().
 */
public abstract class Mc_Base_AsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    protected Context context;
    protected String tip;
    protected ProgressDialog dialog;

    public Mc_Base_AsyncTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog = new ProgressDialog(context);
        dialog.setMessage(tip);
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        dialog.dismiss();
    }
}

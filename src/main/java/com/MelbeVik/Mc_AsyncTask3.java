package com.MelbeVik;

import com.Bralatro.Pro.R;
import com.Bralatro.iMeter.sketch3.MeasureActivity1;
import com.Bralatro.iMeter.sketch3.db.DBOpenHelper;
import com.selvobex.loAndroid.drawingboard.Mc_Object;

import java.util.List;

/**
 * Writes object changes off the UI thread. params[0] holds the objects as stored and params[1] the
 * ones the canvas now holds; both are required. Always returns true, and the activity gets code 1.
 */
public class Mc_AsyncTask3 extends Mc_Base_AsyncTask<List<Mc_Object>,Void,Boolean > {
    private MeasureActivity1 getMeasureActivity1() {
        return  (MeasureActivity1) context;
    }
    DBOpenHelper dbOpenHelp;
    public Mc_AsyncTask3(MeasureActivity1 measureActivity1, DBOpenHelper dbOpenHelp) {
        super(measureActivity1);
        this.dbOpenHelp = dbOpenHelp;
        tip=measureActivity1.getResources().getString(R.string.data_handle);
    }
    @Override
    protected Boolean doInBackground(List<Mc_Object>... params) {
        List<Mc_Object> stored=params[0];
        List<Mc_Object> wanted=params[1];
        dbOpenHelp.saveObjects(stored,wanted);
        // The screenshot is written on this background thread, after the database update.
        getMeasureActivity1().saveShotToFile();
        return true;
    }
    @Override
    protected void onPostExecute(Boolean b) {
        getMeasureActivity1().onPostExecute(b,1);
        super.onPostExecute(b);
    }
}

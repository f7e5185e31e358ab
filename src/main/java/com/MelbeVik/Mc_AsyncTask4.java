package com.MelbeVik;

import com.Bralatro.Pro.R;
import com.Bralatro.iMeter.sketch3.SketchGridViewActivity1;
import com.Bralatro.iMeter.sketch3.db.DBOpenHelper;
import com.selvobex.loAndroid.drawingboard.Mc_Scene;

import java.util.Iterator;
import java.util.List;

/**
 * Runs deleteMarkedScenes over a list of scenes off the UI thread. The activity gets code 10, and
 * the result is always true.
 */
public class Mc_AsyncTask4 extends Mc_Base_AsyncTask<List<Mc_Scene>,Void,Boolean > {
    private SketchGridViewActivity1 getSketchGridViewActivity1() {
        return  (SketchGridViewActivity1) context;
    }
    DBOpenHelper dbOpenHelp;
    public Mc_AsyncTask4(SketchGridViewActivity1 sketchGridViewActivity1, DBOpenHelper dbOpenHelp) {
        super(sketchGridViewActivity1);
        this.dbOpenHelp = dbOpenHelp;
        tip=sketchGridViewActivity1.getResources().getString(R.string.data_handle);
    }

    @Override
    protected Boolean doInBackground(List<Mc_Scene> ...params) {
        Iterator<Mc_Scene> it = params[0].iterator();
        // Other code that synchronizes on the same list waits until deleteMarkedScenes has finished
        // with the iterator.
        synchronized (params[0]) {
            dbOpenHelp.deleteMarkedScenes(it);
        }
        return true;
    }
    @Override
    protected void onPostExecute(Boolean b) {
        getSketchGridViewActivity1().onPostExecute(b,10);
        super.onPostExecute(b);
    }
}

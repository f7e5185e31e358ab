/*
 * Loads the scenes from DBOpenHelper.loadScenes off the UI thread and hands the list to
 * SketchGridViewActivity1.onPostExecute with code 0, after which the base task's own onPostExecute
 * runs.
 */
package com.MelbeVik;

import com.Bralatro.Pro.R;
import com.Bralatro.iMeter.sketch3.SketchGridViewActivity1;
import com.Bralatro.iMeter.sketch3.db.DBOpenHelper;
import com.bumptech.glide.Glide;
import com.selvobex.loAndroid.drawingboard.Mc_Scene;

import java.util.List;

public class Mc_AsyncTask extends Mc_Base_AsyncTask<Void,Void,List<Mc_Scene>> {
    private SketchGridViewActivity1 getSketchGridViewActivity1() {
        return (SketchGridViewActivity1) context;
    }

    DBOpenHelper dbOpenHelp;

    public Mc_AsyncTask(SketchGridViewActivity1 context, DBOpenHelper dbOpenHelp) {
        super(context);
        this.dbOpenHelp = dbOpenHelp;
        tip=context.getResources().getString(R.string.data_reading);
    }

    @Override
    protected List<Mc_Scene> doInBackground(Void... params) {
        // Glide requires clearDiskCache to run off the main thread, so the disk cache is cleared
        // here, before the scenes are read.
        Glide.get(context).clearDiskCache();
        return dbOpenHelp.loadScenes();
    }

    @Override
    protected void onPostExecute(List<Mc_Scene> list) {
        getSketchGridViewActivity1().onPostExecute(list, 0);
        super.onPostExecute(list);
    }
}

/*
 * Reads the objects of one scene through DBOpenHelper.loadObjects off the UI thread and passes
 * them to MeasureActivity1.onPostExecute with code 0, then runs the base task's onPostExecute.
 */
package com.MelbeVik;

import com.Bralatro.Pro.R;
import com.Bralatro.iMeter.sketch3.MeasureActivity1;
import com.Bralatro.iMeter.sketch3.db.DBOpenHelper;
import com.selvobex.loAndroid.drawingboard.Mc_Object;
import com.selvobex.loAndroid.drawingboard.Mc_Scene;

import java.util.List;

public class Mc_AsyncTask2 extends Mc_Base_AsyncTask<Void, Void, List<Mc_Object>> {
    private Mc_Scene mc_scene;
    private MeasureActivity1 getMeasureActivity1() {
        return  (MeasureActivity1) context;
    }
    DBOpenHelper dbOpenHelp;
    public Mc_AsyncTask2(MeasureActivity1 measureActivity1, DBOpenHelper dbOpenHelp, Mc_Scene mc_scene) {
        super(measureActivity1);
        this.mc_scene=mc_scene;
        this.dbOpenHelp = dbOpenHelp;
        tip=measureActivity1.getResources().getString(R.string.data_reading);
    }
    @Override
    protected List<Mc_Object> doInBackground(Void... params) {
        // The scene's ID is passed as a string, so an ID of 7 is queried as "7".
        return dbOpenHelp.loadObjects(""+mc_scene.getID());
    }
    @Override
    protected void onPostExecute(List<Mc_Object> list) {
        getMeasureActivity1().onPostExecute(list,0);
        super.onPostExecute(list);
    }
}

/*
 * Checks the launcher's sketch grid, the database upgrade and the first-start tutorial. start
 * saves scene rows with empty picture and thumbnail files, marks the first start as seen, and
 * launches the app, returning its grid activity. tiles reads the names shown in the grid in child
 * order. The tests check the database through their own DBOpenHelper and check the files under
 * Constant.SDCARD.
 */
package com.Bralatro.iMeter.sketch3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.AppStart;
import com.Bralatro.Pro.R;
import com.Bralatro.iMeter.sketch3.db.DAOConfig;
import com.Bralatro.iMeter.sketch3.db.DBOpenHelper;
import com.Bralatro.iMeter.sketch3.util.Constant;
import com.Bralatro.iMeter.sketch3.util.SketchXmlTools;
import com.selvobex.loAndroid.drawingboard.Mc_Scene;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The launcher's list of sketches, its tutorial and its delete button. */
@RunWith(RobolectricTestRunner.class)
public class SketchListTest {
    private DBOpenHelper db;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        db = new DBOpenHelper(RuntimeEnvironment.getApplication());
    }

    /** Saves sketches with their picture and thumbnail files, then starts the app past its first start. */
    static SketchGridViewActivity1 start(DBOpenHelper db, String... names) throws Exception {
        // Setting firstView to "1" lets launch land on the grid; without it the first launch opens
        // the tutorial, as tutorialOnFirstStartOnly shows.
        new SketchXmlTools(RuntimeEnvironment.getApplication()).set_firstView("1");
        for (String name : names) {
            Mc_Scene scene = new Mc_Scene(0);
            scene.setS_name(name);
            // Both files are named after the scene with .jpg; the delete test checks each folder
            // for them.
            scene.setS_img_url(file("image/", name).getPath());
            file("ListShot/", name);
            db.insert(DAOConfig.Mc_Scene_Table, null, scene.getValue());
        }
        // The cast holds only when launch ends on the grid activity.
        return (SketchGridViewActivity1) AppStart.launch();
    }

    static File file(String folder, String name) throws Exception {
        File file = new File(Constant.SDCARD + folder + name + ".jpg");
        file.getParentFile().mkdirs();
        // Creates an empty file, which is enough for the existence checks; an existing file is
        // left as it is.
        file.createNewFile();
        return file;
    }

    static List<String> tiles(Activity activity) {
        ViewGroup grid = activity.findViewById(R.id.gridViewSketch);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++)
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.ItemText)).getText().toString());
        return names;
    }

    @Test
    public void savedSketchesShowAfterCreateTile() throws Exception {
        // Create comes first, then the saved sketches in the order they were inserted.
        assertEquals(Arrays.asList("Create", "Kitchen", "Hall"), tiles(start(db, "Kitchen", "Hall")));
    }

    /** A database of versions 1 to 3 (with a table of version 3) gains the sketch tables and loses the old ones. */
    @Test
    public void olderDatabasesUpgrade() {
        File file = RuntimeEnvironment.getApplication().getDatabasePath("bralatro.db");
        // Each pass starts from a new file holding only sketchInfoTable at that version, so the
        // passes don't affect each other.
        for (int version = 1; version <= 3; version++) {
            SQLiteDatabase.deleteDatabase(file);
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
            old.execSQL("create table sketchInfoTable (id integer)");
            old.setVersion(version);
            old.close();
            // Opening the helper upgrades the file. The query lists the three names
            // alphabetically, so this string means both sketch tables exist and sketchInfoTable is
            // gone; the version prefix makes a failure name its version.
            assertEquals(version + " mcObjectTable mcScenceTable", version + " " + DatabaseUtils.stringForQuery(
                    new DBOpenHelper(RuntimeEnvironment.getApplication()).getDB(), "select group_concat(name, ' ') from (select name from sqlite_master"
                    + " where name in ('mcObjectTable', 'mcScenceTable', 'sketchInfoTable') order by name)", null));
        }
    }

    @Test
    public void deleteRemovesCheckedSketchesWithTheirFiles() throws Exception {
        Activity activity = start(db, "Del1", "Del2", "Keep");
        ViewGroup grid = activity.findViewById(R.id.gridViewSketch);
        // Child 0 is the Create tile; children 1 and 2 are Del1 and Del2.
        grid.getChildAt(1).findViewById(R.id.ItemCheck).performClick();
        grid.getChildAt(2).findViewById(R.id.ItemCheck).performClick();
        activity.findViewById(R.id.deleteSketch).performClick();
        shadowOf(activity.getMainLooper()).idle();

        assertEquals(Arrays.asList("Create", "Keep"), tiles(activity));
        assertEquals(1, DatabaseUtils.queryNumEntries(db.getDB(), DAOConfig.Mc_Scene_Table));
        for (String name : new String[]{"Del1", "Del2", "Keep"})
            for (String folder : new String[]{"image/", "ListShot/"})
                assertEquals(name.equals("Keep"), new File(Constant.SDCARD + folder + name + ".jpg").exists());
    }

    @Test
    public void tutorialOnFirstStartOnly() throws Exception {
        Activity first = AppStart.launch();
        // The first launch starts the tutorial; the second starts nothing, so the first start was
        // recorded.
        Intent intent = shadowOf(first).getNextStartedActivity();
        assertEquals(MainTeacher.class.getName(), intent.getComponent().getClassName());
        assertNull(shadowOf(AppStart.launch()).getNextStartedActivity());

        MainTeacher teacher = Robolectric.buildActivity(MainTeacher.class, intent).setup().get();
        ViewPager pager = teacher.findViewById(R.id.guidePages);
        ViewGroup dots = teacher.findViewById(R.id.viewGroup);
        // One swipe from the first page moves on without finishing.
        swipeLeft(pager);
        assertFalse(teacher.isFinishing());
        pager.setCurrentItem(4);
        // Five dots, one per page; only the current page's dot uses page_now.
        for (int i = 0; i < 5; i++)
            assertEquals(i == 4 ? R.drawable.page_now : R.drawable.page,
                    shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId());
        // Swiping past the last page closes the tutorial with RESULT_FIRST_USER.
        swipeLeft(pager);
        assertTrue(teacher.isFinishing());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(teacher).getResultCode());

        teacher = Robolectric.buildActivity(MainTeacher.class, intent).setup().get();
        // backId closes the tutorial from its first page.
        teacher.findViewById(R.id.backId).performClick();
        assertTrue(teacher.isFinishing());
    }

    private static void swipeLeft(ViewPager pager) {
        // Down at x=300, then move and up at x=100: a 200-pixel leftward drag over 60 ms.
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 100, 0));
    }
}

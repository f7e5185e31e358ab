/*
 * Exercises the Excel project screens under Robolectric against a real database. setUp seeds one
 * template row, three projects with one line row each, and picture files for two of them. Each
 * test then drives ExcelProjectListActivity through clicks, dialogs and main-looper idles.
 * openList must run before cellName or addProject, because both read the grid and the list
 * activity that openList stores. The first test follows a project from the list into
 * ExcelProjectActivity and back, the second deletes marked projects, and the third reads the same
 * seeded rows through the content provider.
 */
package com.Bralatro.iMeter.sketch3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.Bralatro.Pro.R;
import com.Bralatro.iMeter.sketch3.db.DBOpenHelper;
import com.Bralatro.iMeter.sketch3.util.Constant;
import com.Bralatro.iMeter.sketch3.util.SingleSketchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The Excel projects of template m1 (Hall, Bath and Loft, a line row each); Bath
 * has no picture yet.
 */
@RunWith(RobolectricTestRunner.class)
public class ExcelProjectsTest {
    /**
     * Built on the test's application in setUp; the tests and column read its tables directly to
     * check what the activities wrote.
     */
    private DBOpenHelper db;
    /**
     * Set by openList; null until it runs.
     */
    private ExcelProjectListActivity list;
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        db = new DBOpenHelper(app);
        // Each test's new Application re-inits the static BleInstance, which unbinds the last one's:
        // Robolectric, unlike Android, answers with onServiceDisconnected, whose unlock then throws.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Runs AsyncTask work on the calling thread, so loads started by the activities are
        // finished once the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        db.execSQL("insert into excelModeTable (model_id, colume1, colume2) values (?, ?, ?)", new Object[]{"m1", "Wall", "Length"});
        String[] names = {"Hall", "Bath", "Loft"};
        // Picture files live in this folder, named by project name with no extension.
        new File(Constant.SDCARD + "excel/").mkdirs();
        for (int i = 0; i < 3; i++) {
            String id = "project" + (i + 1);
            db.execSQL("insert into excelProjectTable (project_id, project_name, model_id) values (?, ?, ?)", new Object[]{id, names[i], "m1"});
            db.execSQL("insert into excelLineTable (project_id, colume1, colume2) values (?, ?, ?)", new Object[]{id, "North", "3.2"});
            File picture = new File(Constant.SDCARD + "excel/" + names[i]);
            // Deleting first keeps a file from an earlier run from surviving for Bath, the one
            // project (i == 1) left without a picture.
            picture.delete();
            if (i == 1) continue;
            try (FileOutputStream out = new FileOutputStream(picture)) {
                // A 2x2 PNG is enough for the list to find a picture for Hall and Loft.
                Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    private void openList() {
        // The list takes the template id from this extra; m1 matches the seeded projects.
        Intent intent = new Intent().putExtra("model_id", "m1").putExtra("model_name", "Rooms");
        list = Robolectric.buildActivity(ExcelProjectListActivity.class, intent).setup().visible().get();
        // Lets posted work, such as filling the grid, finish before the grid is read.
        shadowOf(Looper.getMainLooper()).idle();
        grid = list.findViewById(R.id.gridViewProject);
    }

    /**
     * Joins the first column of every returned row with single spaces, so row order is part of the
     * compared string; no rows gives an empty string.
     */
    private String column(String sql, String... args) {
        Cursor c = db.rawQuery(sql, args);
        StringBuilder s = new StringBuilder();
        while (c.moveToNext()) s.append(c.getString(0)).append(' ');
        c.close();
        return s.toString().trim();
    }

    private String cellName(int position) {
        return ((SingleSketchView) grid.getAdapter().getItem(position)).getName();
    }

    /**
     * Types name into the dialog behind the share button and confirms it. Returns the next started
     * activity, or null when none was started.
     */
    private Intent addProject(String name) {
        list.findViewById(R.id.share).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(list).getNextStartedActivity();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void listsAddsAndOpensProjects() {
        openList();
        // Grid positions follow the insertion order of the seeded projects.
        assertEquals("Hall Bath Loft", cellName(0) + " " + cellName(1) + " " + cellName(2));

        // An empty name starts nothing, and the query below sees four names, not five.
        assertNull(addProject(""));
        Intent kitchen = addProject("Kitchen");
        assertEquals("Hall Bath Loft Kitchen", column("select project_name from excelProjectTable where model_id=?", "m1"));
        assertEquals(ExcelProjectActivity.class.getName(), kitchen.getComponent().getClassName());
        // The new project gets the id after project1 to project3 and keeps the list's template id.
        assertEquals("project4 Kitchen m1", kitchen.getStringExtra("project_id") + " "
                + kitchen.getStringExtra("project_name") + " " + kitchen.getStringExtra("model_id"));

        // Position 1 is Bath, the project with no picture file.
        grid.performItemClick(null, 1, 1);
        Intent bath = shadowOf(list).getNextStartedActivity();
        ActivityController<ExcelProjectActivity> controller = Robolectric.buildActivity(ExcelProjectActivity.class, bath);
        ExcelProjectActivity project = controller.setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bath", ((TextView) project.findViewById(R.id.excelProjectName)).getText().toString());
        TableLayout table = project.findViewById(R.id.excelTable);
        // One header row from the template's column names plus one row for Bath's seeded line.
        assertEquals(2, table.getChildCount());
        // Child 1 of each row holds colume2: Length in the header, 3.2 in the line row.
        assertEquals("Length", ((TextView) ((TableRow) table.getChildAt(0)).getChildAt(1)).getText().toString());
        assertEquals("3.2", ((TextView) ((TableRow) table.getChildAt(1)).getChildAt(1)).getText().toString());

        // Back closes the project, which then pauses, as on Android, and writes its picture.
        project.onBackPressed();
        assertTrue(project.isFinishing());
        controller.pause();
        // Handing the result back lets the list refresh that cell, whose image is then read at the
        // same position.
        shadowOf(list).receiveResult(bath, 0, null);
        Bitmap picture = ((SingleSketchView) grid.getAdapter().getItem(1)).getImage();
        // The written picture takes the table's laid-out size, so the WxH strings compare both
        // sides at once.
        assertEquals(table.getWidth() + "x" + table.getHeight(), picture.getWidth() + "x" + picture.getHeight());
    }

    @Test
    public void deletesMarkedProjectsWithTheirRows() {
        openList();
        for (int position : new int[]{0, 2}) {
            // Long clicks mark Hall (0) and Loft (2); both are marked before the refresh button
            // acts on them.
            grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, position);
        }
        list.findViewById(R.id.refreshs).performClick();
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Bath", cellName(0));
        assertEquals("Bath", column("select project_name from excelProjectTable"));
        // Only Bath's line row is left, so deleting a project also removes its rows in
        // excelLineTable.
        assertEquals("project2", column("select project_id from excelLineTable"));
    }

    @Test
    public void providerServesProjects() {
        // Goes through the app's content resolver, so the provider sees the rows seeded in setUp
        // without any activity running.
        Uri uri = Uri.parse("content://com.LandaRex.McRoom/excelProjectTable");
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
        assertEquals(3, c.getCount());
        // The last row is Loft, the third one inserted.
        c.moveToLast();
        assertEquals("Loft", c.getString(c.getColumnIndexOrThrow("project_name")));
        assertEquals("vnd.android.cursor.dir/vnd.com.LandaRex.McRoom.excelProjectTable",
                RuntimeEnvironment.getApplication().getContentResolver().getType(uri));
    }
}

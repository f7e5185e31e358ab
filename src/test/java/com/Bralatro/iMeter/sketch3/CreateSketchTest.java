/*
 * Drives SketchGridViewActivity1 with native graphics: pick taps the first tile, types a name in
 * the AlertViewCustom dialog, chooses its first item and answers the ACTION_GET_CONTENT chooser
 * with a file URI. The first test then checks the Mc_Scene sent to MeasureActivity1, the PNG saved
 * under Constant.SDCARD image/ at the activity's mWidth by mHeight and turned a quarter, and the
 * row in mcScenceTable; a file that is not a picture must add nothing. The second test checks that
 * a picture four times the screen's size is decoded with sampling rather than whole.
 */
package com.Bralatro.iMeter.sketch3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.Bralatro.Pro.R;
import com.Bralatro.iMeter.sketch3.db.DBOpenHelper;
import com.Bralatro.iMeter.sketch3.util.Constant;
import com.bigkoo.alertview.AlertViewCustom;
import com.selvobex.loAndroid.drawingboard.Mc_Scene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** The create tile names a sketch, saves its picked picture and opens the editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateSketchTest {

    @Test
    public void createTileSavesPictureInsertsRowAndOpensEditor() throws Exception {
        // External storage is reported as mounted so the picture can be written under
        // Constant.SDCARD.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DBOpenHelper db = new DBOpenHelper(RuntimeEnvironment.getApplication());
        SketchGridViewActivity1 activity = SketchListTest.start(db);

        // A landscape picture, red on the left and blue on the right.
        int[] pixels = new int[60 * 30];
        // i % 60 is the column: columns 0 to 29 are red and 30 to 59 blue, making a 60 by 30
        // landscape image.
        for (int i = 0; i < pixels.length; i++)
            pixels[i] = i % 60 < 30 ? Color.RED : Color.BLUE;
        Bitmap picture = Bitmap.createBitmap(pixels, 60, 30, Bitmap.Config.ARGB_8888);
        File png = new File(activity.getCacheDir(), "room.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pick(activity, "Living room", png);

        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(MeasureActivity1.class.getName(), editor.getComponent().getClassName());
        Mc_Scene scene = (Mc_Scene) editor.getSerializableExtra("mc_scene");
        // The space in the typed name is gone from the saved name.
        assertEquals("Livingroom", scene.getS_name());
        assertTrue(scene.getS_img_url().startsWith(Constant.SDCARD + "image/"));
        Bitmap saved = BitmapFactory.decodeFile(scene.getS_img_url());
        // The saved file takes the activity's size, not the 60 by 30 of the source.
        assertEquals(activity.mWidth, saved.getWidth());
        assertEquals(activity.mHeight, saved.getHeight());
        // A quarter turn brings the left half to the top.
        assertTrue(Color.red(saved.getPixel(activity.mWidth / 2, 5)) > 200);
        // Samples sit 5 pixels in from the top and bottom edges, away from where the halves meet,
        // and a channel above 200 means a clear red or blue.
        assertTrue(Color.blue(saved.getPixel(activity.mWidth / 2, activity.mHeight - 5)) > 200);
        Cursor row = db.rawQuery("select s_name, s_img_url from mcScenceTable", null);
        assertTrue(row.moveToFirst());
        assertEquals(scene.getS_name(), row.getString(0));
        assertEquals(scene.getS_img_url(), row.getString(1));

        // A file that is no picture creates nothing.
        String[] pictures = new File(Constant.SDCARD + "image/").list();
        File text = new File(activity.getCacheDir(), "notes.png");
        // Plain text under a .png name cannot be decoded as a picture.
        Files.write(text.toPath(), "no picture".getBytes());
        pick(activity, "Hall", text);
        assertEquals(activity.getString(R.string.data_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(pictures.length, new File(Constant.SDCARD + "image/").list().length);
        // Only the row from the first pick remains.
        assertEquals(1, db.rawQuery("select * from mcScenceTable", null).getCount());
    }

    @Test
    public void largePictureIsDecodedSampledDown() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SketchGridViewActivity1 activity = SketchListTest.start(new DBOpenHelper(RuntimeEnvironment.getApplication()));
        // Four times the screen's size in one-pixel stripes, red and blue by turns. Decoded at a
        // quarter of its size it keeps every fourth stripe, all of one colour; decoded whole and
        // scaled down, neighbouring stripes blend.
        int w = activity.mWidth * 4, h = activity.mHeight * 4;
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++)
            pixels[i] = i % w % 2 == 0 ? Color.RED : Color.BLUE;
        File png = new File(activity.getCacheDir(), "hall.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pick(activity, "Hall", png);
        Mc_Scene scene = (Mc_Scene) shadowOf(activity).getNextStartedActivity().getSerializableExtra("mc_scene");
        int p = BitmapFactory.decodeFile(scene.getS_img_url()).getPixel(activity.mWidth / 2, activity.mHeight / 2);
        // Blended stripes would give red and blue near half each; a gap above 200 means the centre
        // pixel has a single stripe's colour.
        assertTrue(Math.abs(Color.red(p) - Color.blue(p)) > 200);
    }

    /** Taps the create tile, names the sketch, picks its picture item and returns file from the chooser. */
    private static void pick(SketchGridViewActivity1 activity, String name, File file) {
        GridView tiles = activity.findViewById(R.id.gridViewSketch);
        // Position 0 is the create tile.
        tiles.performItemClick(tiles.getChildAt(0), 0, 0);
        shadowOf(activity.getMainLooper()).idle();
        DialogFragment alert = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(AlertViewCustom.TAG);
        ((EditText) alert.getDialog().findViewById(R.id.tvAlertMsg)).setText(name);
        ListView items = alert.getDialog().findViewById(R.id.alertButtonListView);
        // The first button is the picture item, which opens the chooser checked below.
        items.performItemClick(items.getChildAt(0), 0, 0);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        assertEquals("image/*", chooser.getType());
        // The chooser answers RESULT_OK with the file's URI, and idling lets the activity handle
        // it before the caller checks the result.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shadowOf(activity.getMainLooper()).idle();
    }
}

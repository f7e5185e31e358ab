/*
 * Drives the sketch editor MeasureActivity1 under Robolectric. setUp writes a 40x40 red picture to
 * storage and stores a scene row pointing at it. open stores the given objects under that scene
 * and starts the editor with the scene as an intent extra. The touch helpers then feed
 * MotionEvents to the editor's LoCanvas, and results are read back through canvas.save(), the
 * utils bar's visibility, the database and the files the editor writes. Every helper that changes
 * state idles the main looper, and open must run before any helper that uses activity or canvas.
 */
package com.Bralatro.iMeter.sketch3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.Bralatro.Pro.R;
import com.MeterStandIn;
import com.PF5BleApplication;
import com.Bralatro.iMeter.sketch3.db.DAOConfig;
import com.Bralatro.iMeter.sketch3.db.DBOpenHelper;
import com.Bralatro.iMeter.sketch3.util.Constant;
import com.selvobex.loAndroid.drawingboard.ICanvasCallBack;
import com.selvobex.loAndroid.drawingboard.LoCanvas;
import com.selvobex.loAndroid.drawingboard.Mc_Object;
import com.selvobex.loAndroid.drawingboard.Mc_Scene;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The sketch editor, started by intent with a scene as the sketch list starts it. */
@RunWith(RobolectricTestRunner.class)
public class MeasureActivity1Test {
    private DBOpenHelper db;
    private Mc_Scene scene;
    /**
     * Set by open; every touch, click and bar helper uses it.
     */
    private MeasureActivity1 activity;
    /**
     * The editor's canvas, fetched by open after the first idle.
     */
    private LoCanvas canvas;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // As on a device, the storage root is the one Constant.SDCARD was made from.
        ShadowEnvironment.setExternalStorageDirectory(new File(Constant.SDCARD).getParentFile().toPath());
        // A new process: no database left open by an earlier test, and the app start's unbinding
        // of the last test's BLE service calls no onServiceDisconnected, as on Android.
        ReflectionHelpers.setStaticField(DBOpenHelper.class, "dbOpenHelper", null);
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        db = DBOpenHelper.getDbIntance(RuntimeEnvironment.getApplication());
        File picture = new File(Constant.SDCARD + "image/room1.jpg");
        picture.getParentFile().mkdirs();
        // A solid red picture lets the screenshot checks tell the background from drawn lines by
        // colour.
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        scene = new Mc_Scene(0);
        scene.setS_name("Kitchen");
        scene.setS_img_url(picture.getPath());
        // The scene's id comes from the inserted row, so the objects stored by open point at it.
        scene.setID((int) db.insert(DAOConfig.Mc_Scene_Table, null, scene.getValue()));
    }

    private static Mc_Object object(int type, float x1, float y1, float x2, float y2, String measure) {
        Mc_Object o = new Mc_Object(0);
        o.setO_type(type);
        o.setO_startX(x1);
        o.setO_startY(y1);
        o.setO_endX(x2);
        o.setO_endY(y2);
        o.setO_measure(measure);
        // Lines (type 0) get a blue colour string and notes (type 1) none. Expected objects are
        // built by this same method, so equals compares like with like.
        o.setO_c(type == 0 ? "#ff0000ff" : null);
        return o;
    }

    /** Stores the objects in the scene, then opens the editor on it. */
    private void open(Mc_Object... stored) {
        for (Mc_Object o : stored) {
            // Ties each object to the scene before the editor loads it.
            o.setS_id(scene.getID());
            db.insert(DAOConfig.Mc_Object_Table, null, o.getValue());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeasureActivity1.class)
                .putExtra("mc_scene", scene);
        activity = Robolectric.buildActivity(MeasureActivity1.class, intent).setup().visible().get();
        idle();
        canvas = activity.getLoCanvas();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(int action, float x, float y) {
        // Both times and metaState are 0; the canvas gets one event per call with no history.
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void draw(int tool, float x1, float y1, float x2, float y2) {
        click(tool);
        stroke(x1, y1, x2, y2);
    }

    /**
     * A down, one move and an up at the end point; equal points make it a tap.
     */
    private void stroke(float x1, float y1, float x2, float y2) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        touch(MotionEvent.ACTION_MOVE, x2, y2);
        touch(MotionEvent.ACTION_UP, x2, y2);
        idle();
    }

    private void tap(float x, float y) {
        stroke(x, y, x, y);
    }

    /**
     * The bar is visible while a line is selected for labelling.
     */
    private int bar() {
        return activity.findViewById(R.id.utils_bar).getVisibility();
    }

    /** Types the text into the new note's dialog and presses OK. */
    private void note(float x, float y, String text) {
        draw(R.id.text_tool, x, y, x, y);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Compares element by element in order, so a failure names the first index whose objects
     * differ.
     */
    private static void assertSame(List<Mc_Object> expected, List<Mc_Object> actual) {
        assertEquals(expected.size(), actual.size());
        for (int i = 0; i < expected.size(); i++)
            assertTrue("object " + i, expected.get(i).equals(actual.get(i)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void openBringsBackPictureLinesAndNotes() {
        Mc_Object line = object(0, 60, 100, 260, 100, "3.215");
        Mc_Object note = object(1, 60, 250, 0, 0, "Window");
        open(line, note);
        // What the editor loaded comes back unchanged and in order from save.
        assertSame(List.of(line, note), canvas.save());
        Bitmap shot = canvas.getPDFBitmap();
        // (10,10) is on the red picture with nothing drawn over it; (160,100) is on the blue line
        // from (60,100) to (260,100).
        assertEquals(Color.RED, shot.getPixel(10, 10));
        assertEquals(Color.BLUE, shot.getPixel(160, 100));
        // Loading stored objects does not count as a change.
        assertFalse(canvas.modify);
    }

    @Test
    public void drawSelectLabelDeleteUndo() {
        open();
        draw(R.id.line_tool, 40, 100, 240, 100);
        // The second, 30-wide stroke leaves no object, so save still holds one.
        draw(R.id.line_tool, 40, 200, 70, 200);
        assertEquals(1, canvas.save().size());
        assertEquals(View.GONE, bar());

        // A tap on the line's middle selects it and shows the bar.
        tap(140, 100);
        assertEquals(View.VISIBLE, bar());
        ((EditText) activity.findViewById(R.id.measure_value)).setText("4.5");
        click(R.id.bar_ok);
        assertEquals(View.GONE, bar());
        assertEquals("4.5", canvas.save().get(0).getO_measure());

        // Selects the same line again; delete then leaves the canvas empty.
        tap(140, 100);
        click(R.id.bar_delete);
        assertTrue(canvas.save().isEmpty());

        draw(R.id.line_tool, 40, 100, 240, 100);
        draw(R.id.line_tool, 40, 300, 240, 300);
        // A tap with the line tool leaves nothing for undo to take instead of the last line.
        click(R.id.line_tool);
        touch(MotionEvent.ACTION_DOWN, 140, 400);
        touch(MotionEvent.ACTION_UP, 140, 400);
        click(R.id.undo);
        // Undo took the second line, leaving the first one with no measure.
        assertSame(List.of(object(0, 40, 100, 240, 100, null)), canvas.save());

        // Back with changes asks first; discarding closes the editor.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // The negative button discards the changes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void canvasClearedAtCloseStillDrawsAndTakesATouch() {
        open(object(0, 40, 100, 240, 100, null));
        // Clears the canvas as closing does; the stored line must still draw and still be
        // selectable afterwards.
        canvas.onClear();
        assertEquals(Color.BLUE, canvas.getPDFBitmap().getPixel(140, 100));
        tap(140, 100);
        assertEquals(View.VISIBLE, bar());
    }

    @Test
    public void noteWithTextKeptEmptyRemoved() {
        open();
        note(50, 100, "Door");
        assertSame(List.of(object(1, 50, 100, 0, 0, "Door")), canvas.save());
        // An empty text gives no note, so undo below takes the Door note.
        note(50, 200, "");
        // The empty note is gone: undo takes the one before it.
        click(R.id.undo);
        assertTrue(canvas.save().isEmpty());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void saveMakesTableMatchCanvasWritesThumbnailAndCloses() throws Exception {
        // Two lines: the first is dragged, the second deleted, then a third is drawn.
        open(object(0, 40, 100, 240, 100, "2.000"), object(0, 40, 200, 240, 200, null));
        // The editor hears of every change on the UI thread, the long press's too.
        List<Thread> threads = new CopyOnWriteArrayList<>();
        // Wraps the editor as the canvas's listener, so each callback records its thread and then
        // reaches the editor unchanged.
        canvas.setListener((ICanvasCallBack) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ICanvasCallBack.class}, (proxy, method, args) -> {
                    threads.add(Thread.currentThread());
                    return method.invoke(activity, args);
                }));
        // Long press on the first line's start, then drag it.
        touch(MotionEvent.ACTION_DOWN, 40, 100);
        // LoCanvas's timer fires 300 ms after the down; the UI thread then picks the line.
        for (int i = 0; ReflectionHelpers.getField(canvas, "dragPaint") == null; i++) {
            assertTrue("no long press", i < 250);
            Thread.sleep(20);
            idle();
        }
        // The start moves from (40,100) to (60,140); the end at (240,100) and the measure 2.000
        // stay.
        touch(MotionEvent.ACTION_MOVE, 60, 140);
        touch(MotionEvent.ACTION_UP, 60, 140);
        idle();
        tap(140, 200);
        click(R.id.bar_delete);
        draw(R.id.line_tool, 40, 300, 240, 300);
        List<Mc_Object> onCanvas = canvas.save();
        assertSame(List.of(object(0, 60, 140, 240, 100, "2.000"), object(0, 40, 300, 240, 300, null)), onCanvas);

        click(R.id.save);
        // Saving replaces the scene's stored objects with exactly what the canvas holds.
        assertSame(onCanvas, db.loadObjects("" + scene.getID()));
        // The thumbnail keeps the picture's file name, room1.jpg, under ListShot.
        assertNotNull(BitmapFactory.decodeFile(Constant.SDCARD + "ListShot/room1.jpg"));
        assertTrue(activity.isFinishing());
        // Every callback, including the one after the long-press timer, ran on the test's main
        // thread.
        for (Thread t : threads)
            assertEquals(Thread.currentThread(), t);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pdfHoldsJpegAndIsShared() throws Exception {
        open(object(0, 40, 100, 240, 100, "2.000"));
        // The PDF is named after the scene, Kitchen.
        click(R.id.pdf);
        String pdf = new String(Files.readAllBytes(new File(Constant.SDCARD + "PDF/Kitchen.pdf").toPath()),
                StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF"));
        // Reading as ISO-8859-1 maps each byte to one char, so the check finds the JPEG filter
        // name, the JPEG start bytes and the scene name as a PDF string.
        assertTrue(pdf.contains("/DCTDecode") && pdf.contains("\u00ff\u00d8\u00ff") && pdf.contains("(Kitchen)"));

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The file is shared as a content URI under the app's file provider authority.
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals(Constant.FILE_PROVIDER_AUTHORITY, uri.getAuthority());
    }

    @Test
    public void meterReadingLabelsSelectedLine() throws Exception {
        PF5BleApplication app = (PF5BleApplication) RuntimeEnvironment.getApplication();
        // Adds a meter named Meter at the given address to the app's Bluetooth handling.
        MeterStandIn.Device meter = MeterStandIn.install(app).addMeter("Meter", "AA:BB:CC:DD:EE:01");
        open(object(0, 40, 100, 240, 100, "2.000"));
        app.openDeviceControl(meter.device);
        // Polls up to 200 times, 20 ms apart, until the app reports a connection.
        for (int i = 0; !app.isConnected(); i++) {
            assertTrue("not connected", i < 200);
            Thread.sleep(20);
            idle();
        }
        // The line must be selected before the reading arrives, or there is nothing to label.
        tap(140, 100);
        // A length packet of 1234 mm.
        assertTrue(meter.sendPacket(new byte[]{0, 0, 0, 0, 0x6F, 0x5A, (byte) 0xCA, 0x73, (byte) 0xD2, 0x04, 0, 0}));
        idle();
        // 1234 mm is shown as 1.234, metres with three decimals.
        assertEquals("1.234", canvas.save().get(0).getO_measure());
        // Labelling also closes the bar.
        assertEquals(View.GONE, bar());
        // The label is a change: Back asks first.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}

/*
 * Tests GalleryAdapter, AsyncImageLoader and AsyncPictureLoader against HTTP on the loopback
 * address. Before each test, a JDK HttpServer on a free port answers /p/red.png with a 4x4 red PNG
 * and every other path with 404; base is the URL prefix the tests build addresses from. Loading
 * runs off the main thread, so await polls and idles the main looper until the expected drawable
 * appears. The last test uses a raw ServerSocket instead, to see whether each loader closes its
 * connection.
 */
package com.Bralatro.iMeter.sketch3.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.Gallery;
import android.widget.ImageView;

import com.Bralatro.Pro.R;
import com.Bralatro.iMeter.sketch3.bean.AsyncImageLoader;
import com.Bralatro.iMeter.sketch3.bean.AsyncPictureLoader;
import com.Bralatro.iMeter.sketch3.util.Constant;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;

/** Photos and icons from web addresses, served here by a local server holding one red PNG. */
@RunWith(RobolectricTestRunner.class)
// A plain Application: these parts need no app start, and a second start of the Bluetooth singleton
// in one sandbox queues an onServiceDisconnected that the main looper must not run.
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryAdapterTest {
    private HttpServer server;
    private String base;
    /**
     * Encoded once in serve and used by both kinds of server, also for the Content-Length.
     */
    private final ByteArrayOutputStream png = new ByteArrayOutputStream();

    @Before
    public void serve() throws Exception {
        Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free port, which is read back into base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            boolean found = ex.getRequestURI().getPath().equals("/p/red.png");
            // Length -1 sends the 404 with no body.
            ex.sendResponseHeaders(found ? 200 : 404, found ? png.size() : -1);
            if (found) ex.getResponseBody().write(png.toByteArray());
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/p/";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Up to 500 polls 10 ms apart, about 5 seconds, idling the looper so that results posted
        // to it are delivered; the final call fails the test if the condition is still false.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    private static boolean isRed(Drawable d) {
        // Pixel (1,1) lies inside the 4x4 image and tells the served PNG apart from resource
        // drawables.
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getPixel(1, 1) == Color.RED;
    }

    private static int resId(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void galleryShowsPhotosAndEmptyImages() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        Gallery gallery = new Gallery(activity);
        activity.setContentView(gallery);
        // Three items: a photo the server has, one it answers with 404, and one with no
        // product_photo.
        gallery.setAdapter(new GalleryAdapter(activity, new JSONArray("[{\"product_photo\":\"" + base
                + "red.png\"},{\"product_photo\":\"" + base + "gone.png\"},{}]"), 50, 50));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, gallery.getChildCount());
        ImageView photo = (ImageView) gallery.getChildAt(0);
        ImageView missing = (ImageView) gallery.getChildAt(1);
        // The item with no photo key shows icon_empty straight after layout, with no download
        // awaited.
        assertEquals(R.drawable.icon_empty, resId((ImageView) gallery.getChildAt(2)));

        // The 404 item ends with photo_empty once its failed download is handled.
        await(() -> isRed(photo.getDrawable()) && resId(missing) == R.drawable.photo_empty);
    }

    @Test
    public void iconLoaderKeepsDownloadOnStorage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Drawable[] loaded = new Drawable[1];
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With no stored copy the loader returns null and delivers the drawable later through the
        // callback; true asks it to keep the file.
        assertNull(new AsyncImageLoader().loadDrawable(base + "red.png", activity, true, (d, url) -> loaded[0] = d));
        await(() -> isRed(loaded[0]));
        // The icon is stored under icon/ by the file name from the URL.
        assertTrue(new File(Constant.SDCARD + "icon/red.png").exists());

        server.stop(0);
        // With the server stopped, the second load returns the stored copy at once.
        assertTrue(isRed(new AsyncImageLoader().loadDrawable(base + "red.png", activity, true, null)));
    }

    /** An icon's and a picture's download each close their connection once the picture is read. */
    @Test
    public void loadersCloseTheirConnections() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A backlog of 2 holds both loaders' connections.
        try (ServerSocket listener = new ServerSocket(0, 2, InetAddress.getLoopbackAddress())) {
            String url = "http://127.0.0.1:" + listener.getLocalPort() + "/p/closed.png";
            new AsyncImageLoader().loadDrawable(url, activity, false, (d, u) -> {});
            new AsyncPictureLoader().loadDrawable(url, activity, false, (d, u) -> {});
            for (int i = 0; i < 2; i++) {
                try (Socket socket = listener.accept()) {
                    socket.setSoTimeout(4000);
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    while (!in.readLine().isEmpty()) ;
                    socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + png.size() + "\r\n\r\n").getBytes());
                    png.writeTo(socket.getOutputStream());
                    // -1 means the loader closed its side after reading the body.
                    assertEquals(-1, in.read());
                }
            }
        }
    }
}

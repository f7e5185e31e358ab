/*
 * Loads the native library and opens a sketch file through LandaRexNative. It checks that view and
 * document coordinates map back and forth after zooming, and that a command changes that mapping.
 */
package com.LandaRex.Native;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The bridge drives the engine's stand-in, which the host loads first. */
@RunWith(RobolectricTestRunner.class)
public class LandaRexNativeTest {

    @Test
    public void opensFilesMapsPointsAndRunsCommandCallback() throws Exception {
        // The library must be loaded before any native method of LandaRexNative is called.
        System.load(new File("target/native/liblandarexnative.so").getAbsolutePath());
        LandaRexNative engine = new LandaRexNative();
        File sketch = File.createTempFile("sketch", ".dwg");
        assertTrue(engine.openFile(sketch.getPath(), 0));
        assertFalse(engine.openFile(sketch.getPath() + ".missing", 0));

        engine.zoomScale(4);
        engine.zoomCenter(10, 20);
        float[] doc = engine.ViewToDoc(3, 5);
        // After zoomScale(4) and zoomCenter(10, 20), mapping view point (3, 5) to the document and
        // back must return it within 1e-4.
        assertArrayEquals(new float[] {3, 5}, engine.DocToView(doc[0], doc[1]), 1e-4f);

        engine.DoCommand(11);
        assertNotEquals(doc[0], engine.ViewToDoc(3, 5)[0], 1e-4f);
    }
}

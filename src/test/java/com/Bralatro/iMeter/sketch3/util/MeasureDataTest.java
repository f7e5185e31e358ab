/*
 * Lays a MeasureData view out at 400 by 40 pixels so touches map to its fields, puts readings one
 * at a time, and checks which reading a touch at a given x selects.
 */
package com.Bralatro.iMeter.sketch3.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The last four readings in four fields; a touch selects the field's reading. */
@RunWith(RobolectricTestRunner.class)
public class MeasureDataTest {

    @Test
    public void keepsLastFourAndTouchSelects() {
        MeasureData view = new MeasureData(RuntimeEnvironment.getApplication(), null);
        view.layout(0, 0, 400, 40);
        view.put("a");
        view.touchText(50, 20);
        assertEquals("a", view.getSelectedText());
        view.touchText(150, 20);
        assertEquals("a", view.getSelectedText());

        for (String s : new String[] {"b", "c", "d", "e"}) {
            view.put(s);
        }
        // After five puts "a" has dropped out, so x=10 selects the oldest kept reading "b" and
        // x=390 the newest, "e".
        view.touchText(10, 20);
        assertEquals("b", view.getSelectedText());
        view.touchText(390, 20);
        assertEquals("e", view.getSelectedText());
    }
}

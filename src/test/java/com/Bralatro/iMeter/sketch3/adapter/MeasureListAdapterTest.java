/*
 * Builds a MeasureListAdapter on a set-up Robolectric activity and adds one full measurement map
 * and one empty map. It inflates the first row, then rebinds the second row into that same view,
 * checking that the first row's values are reset rather than left over.
 */
package com.Bralatro.iMeter.sketch3.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.Bralatro.Pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;

/** Measurement rows, the second one bound into the first row's recycled view. */
@RunWith(RobolectricTestRunner.class)
// A plain Application, as in GalleryAdapterTest.
@Config(application = Application.class)
public class MeasureListAdapterTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsShowInclineDegreesAndZeroLength() {
        MeasureListAdapter adapter = new MeasureListAdapter(Robolectric.buildActivity(Activity.class).setup().get());
        HashMap<String, String> incline = new HashMap<>();
        incline.put("measure_name", "wall");
        // The degrees are stored under the key "inlince" as it stands, and the row shows them with
        // a degree sign added.
        incline.put("inlince", "12.5");
        incline.put("measure_data", "1.234m");
        adapter.addDataList(incline);
        adapter.addDataList(new HashMap<String, String>());

        View row = adapter.getView(0, null, null);
        assertEquals("wall", text(row, R.id.measure_name));
        assertEquals("12.5°", text(row, R.id.gradient));
        assertEquals("1.234m", text(row, R.id.length));

        // Row 0 passed as the recycled view must come back as the same view, so the next checks
        // prove the empty map replaces "12.5°" with a blank gradient and "1.234m" with a zero
        // length.
        assertSame(row, adapter.getView(1, row, null));
        assertEquals("", text(row, R.id.gradient));
        assertEquals("0.000m", text(row, R.id.length));
    }
}

/*
 * Builds byte packets from a type byte, a fixed four-byte block at offsets 4 to 7 and
 * little-endian 32-bit values. It runs them through PackageParser.parse with each unit constant
 * and checks the formatted strings in the returned ScdListItem. Absent fields come back as the
 * string "null", and an unknown type keeps its type and date_time but leaves result null.
 */
package com.Bralatro.iMeter.sketch3.util;

import static com.Bralatro.iMeter.sketch3.util.PackageParser.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Packets parsed in every unit. */
@RunWith(RobolectricTestRunner.class)
public class PackageParserTest {

    /** Type byte, date and time words at 4-7, then little-endian 32-bit values from byte 8. */
    private static byte[] packet(int type, int... values) {
        byte[] p = new byte[8 + 4 * values.length];
        p[0] = (byte) type;
        System.arraycopy(new byte[] {0x6F, 0x5A, (byte) 0xCA, 0x73}, 0, p, 4, 4);
        for (int i = 0; i < values.length; i++) {
            for (int b = 0; b < 4; b++) {
                // Byte b takes bits 8b to 8b+7, so 70000 (0x11170) becomes 0x70, 0x11, 0x01, 0x00.
                p[8 + 4 * i + b] = (byte) (values[i] >> (8 * b));
            }
        }
        return p;
    }

    private static String result(int type, int unit, int... values) {
        return parse(packet(type, values), unit).result;
    }

    @Test
    public void lengthsInEveryUnit() {
        ScdListItem item = parse(packet(TYPE_LENGTH, 70000), UNIT_TYPE_M);
        assertEquals("70.000", item.result);
        assertEquals("null", item.data1);
        assertEquals("25-3-15 14:30:20", item.date_time);
        // The raw length reads as thousandths of a metre: 3048 is 3.048 m, shown as 10.000 feet,
        // and 254 is 0.254 m, shown as 10.000 inches.
        assertEquals("10.000", result(TYPE_LENGTH, UNIT_TYPE_FEET, 3048));
        assertEquals("10.000", result(TYPE_LENGTH, UNIT_TYPE_FTIN, 3048));
        assertEquals("10.000", result(TYPE_LENGTH, UNIT_TYPE_INCH, 254));
    }

    @Test
    public void areaVolumeAngleAndUnknownTypes() {
        ScdListItem area = parse(packet(TYPE_AREA, 1234, 1000, 2000, 3000), UNIT_TYPE_M);
        assertEquals("1.234 1.000 2.000 3.000", area.result + " " + area.data1 + " " + area.data2 + " " + area.data3);
        // In feet, the area 929 (0.929 m²) gives 10.000 and its first side, 3048, also gives
        // 10.000, so result and data fields are converted separately.
        area = parse(packet(TYPE_AREA, 929, 3048, 0, 0), UNIT_TYPE_FEET);
        assertEquals("10.000 10.000", area.result + " " + area.data1);
        assertEquals("9.994", result(TYPE_VOLUME, UNIT_TYPE_FEET, 283, 0, 0, 0));
        assertEquals("2.000", result(TYPE_VOLUME, UNIT_TYPE_M, 2000, 0, 0, 0));
        assertEquals("1.550", result(TYPE_AREA, UNIT_TYPE_INCH, 1, 0, 0, 0));
        assertEquals("61.024", result(TYPE_VOLUME, UNIT_TYPE_INCH, 1, 0, 0, 0));

        // The second value is in tenths of a degree, so 455 gives 45.500, and the length unit does
        // not convert it.
        ScdListItem angle = parse(packet(TYPE_ANGLE, 3048, 455), UNIT_TYPE_FEET);
        assertEquals("10.000 45.500 null", angle.result + " " + angle.data1 + " " + angle.data2);

        ScdListItem unknown = parse(packet(99, 1), UNIT_TYPE_M);
        assertEquals(99, unknown.type);
        assertEquals("25-3-15 14:30:20", unknown.date_time);
        assertNull(unknown.result);
    }
}

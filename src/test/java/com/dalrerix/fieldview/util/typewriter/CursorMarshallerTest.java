/*
 * Checks that CursorMarshaller builds a Location from the cursor's current row: the description
 * and child_count columns reach the matching getters, a column with no setter ("unmapped") does
 * not make marshall fail, and a null cell leaves getColour() null. A cursor not yet moved onto a
 * row makes marshall throw.
 */
package com.dalrerix.fieldview.util.typewriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.MatrixCursor;

import com.dalrerix.fieldview.model.Location;
import com.dalrerix.fieldview.util.typewriter.cursor.CursorMarshaller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Every loader maps its rows to models through CursorMarshaller: column names to setters. */
@RunWith(RobolectricTestRunner.class)
public class CursorMarshallerTest {

    @Test
    public void mapsColumnsToSettersAndSkipsNulls() {
        MatrixCursor cursor = new MatrixCursor(new String[]{"description", "child_count", "colour", "unmapped"});
        cursor.addRow(new Object[]{"Level 1", 3, null, "x"});
        cursor.moveToFirst();

        Location location = new CursorMarshaller<>(Location.class).marshall(cursor);

        assertEquals("Level 1", location.getDescription());
        assertEquals(3, location.getChildCount());
        assertNull(location.getColour());
    }

    @Test(expected = RuntimeException.class)
    public void refusesACursorBeforeItsFirstRow() {
        MatrixCursor cursor = new MatrixCursor(new String[]{"description"});
        cursor.addRow(new Object[]{"Level 1"});
        // There is no moveToFirst here, so the cursor still sits before its first row (position
        // -1) when marshall reads it.
        new CursorMarshaller<>(Location.class).marshall(cursor);
    }
}

/*
 * Checks by reflection that each numbered field of DrawableIds equals the R.drawable field of the
 * same name, and that two ResourceIds constants match both R.string and fixed literals.
 */
package jp.co.welrirel.util;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import jp.co.welrirel.gpapps_mt2.R;

import org.junit.Test;

/** Job 17: the numbered fields and literals that code reads keep the ids that aapt gives their resources. */
public class PinnedIdsTest {

    private static final int[] DRAWABLES = {49, 50, 51, 61, 62, 63, 64, 65, 193, 201, 204, 253, 257, 258, 266, 267,
        272, 273, 274, 275, 276, 277, 279, 280, 281, 282, 283, 284, 285, 286, 287, 288, 289, 290, 291, 292, 330, 446,
        459, 460, 461, 462, 463, 464, 465, 466, 467, 468, 470, 474, 485, 486, 558, 559, 560, 561, 562};

    @Test
    public void numberedDrawableFieldsEqualTheirResources() throws Exception {
        // The count check fails if the list gains or loses an entry without 57 being changed with
        // it.
        assertEquals(57, DRAWABLES.length);
        for (int n : DRAWABLES) {
            // %03d pads to three digits: 49 gives drawable049, 193 gives drawable193.
            String name = String.format("drawable%03d", n);
            Field holder = DrawableIds.class.getField(name);
            Field generated = R.drawable.class.getField(name);
            // Both fields are static, so get takes null.
            assertEquals(name, generated.getInt(null), holder.getInt(null));
        }
    }

    @Test
    public void messageManagerLiteralsAreTheirStrings() {
        assertEquals(2131493281, R.string.ID_2131493281);
        assertEquals(2131493302, R.string.ID_2131493302);
        assertEquals(ResourceIds.ID_2131493281, R.string.ID_2131493281);
        assertEquals(ResourceIds.ID_2131493302, R.string.ID_2131493302);
    }
}

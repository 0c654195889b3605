package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.xmdf.xmdfng.Recorder;
import jp.co.welrirel.xmdf.xmdfng.listener.CharSelectHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 7: the dictionary palette picks a dictionary and sends the typed word to the page. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryPaletTest {

    private final List<String> calls = new ArrayList<String>();

    /** The page's character selection, as the reading view provides it. */
    private final CharSelectHost page = new Recorder(calls).as(CharSelectHost.class);

    @Test
    public void aChosenDictionaryIsSearchedForTheTypedWord() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DictionaryPalet palet = new DictionaryPalet(activity);
        // Robolectric's AbsSpinner shadow reports every setSelection to the listener at once, which
        // a device does not, so the palette's spinner listeners would call each other forever here.
        detachSpinnerListeners(palet);
        palet.setListItem(new String[] {"All", "Dictionary A", "Dictionary B"}, 1);
        palet.setOnListItemClickListener(new ItemTextProvider() {
            public String getItemText(int i) {
                calls.add("chosen " + i);
                return "Dictionary " + i;
            }
        });
        palet.setDictionaryModeViewListener(page);
        activity.setContentView(palet);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(calls.contains("setCharSelectMode"));

        assertEquals(1, ((Spinner) palet.findViewById(ViewIds.dictionarySpinner)).getSelectedItemPosition());

        ((EditText) palet.findViewById(ViewIds.searchEditText)).setText("tree");
        palet.findViewById(ViewIds.searchButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(calls.toString(), calls.contains("requestSearch tree"));
        assertEquals(View.INVISIBLE, palet.getVisibility());
    }

    private static void detachSpinnerListeners(View view) {
        if (view instanceof Spinner) {
            ((Spinner) view).setOnItemSelectedListener(null);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                detachSpinnerListeners(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

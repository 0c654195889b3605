/*
 * Builds dialogs through DialogUtils on a bare Activity and drives them the way a user would. Key
 * events go to the dialog's decor view, and taps go through tap(), which dispatches touch events
 * at a view's centre. The first test checks the message text and the negative button label from
 * resources. It also checks that Back leaves the two-button dialog showing, and that a tap on the
 * negative button reports BUTTON_NEGATIVE and dismisses the dialog. The second test checks that
 * the progress builder returns a CustomProgressDialog whose negative button reaches the listener.
 */
package jp.co.welrirel.uiparts.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.xmdf.xmdfng.util.DialogUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Job 14: an activity's dialogs, built through the viewer's DialogUtils on the app's builders (rule tests of the part). */
@RunWith(RobolectricTestRunner.class)
public class DialogBuildersTest {

    /**
     * JUnit creates a new instance for each test method, so this list starts empty in every test,
     * and index 0 holds that test's first click.
     */
    private final List<Integer> clicks = new ArrayList<Integer>();

    /** A tap at the view's drawn centre through the root of its window (a dialog's, a popup's or a screen's). */
    public static void tap(View v) {
        // Lets pending layout run first, so the location and size read below are current; a view
        // not yet laid out would be tapped at its window origin.
        ShadowLooper.idleMainLooper();
        int[] at = new int[2];
        // Reads window coordinates rather than screen ones, because the events are sent to the
        // root view of that same window.
        v.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // DOWN then UP with the same timestamp make a click at the view's centre. For example,
            // a button at 40,600 sized 200x96 is hit at 140,648.
            v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0));
        }
        // Runs the click handling queued on the main looper, such as a dialog dismissal, before
        // the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void twoButtonMessageDialogShowsItsTextAndReportsTheButton() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlertDialog dialog = (AlertDialog) DialogUtils.createAlertDialog(activity, "The book is locked.", "Notice",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        clicks.add(which);
                    }
                }, DialogUtils.DIALOG_STYLE_DOUBLE, null);
        dialog.show();
        ShadowLooper.idleMainLooper();
        assertEquals("The book is locked.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(activity.getString(ResourceIds.button_negative),
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // A full DOWN/UP back press. The dialog must still be showing afterwards, so the
        // two-button style is not cancelled by Back.
        dialog.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());
        tap(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(1, clicks.size());
        assertEquals(DialogInterface.BUTTON_NEGATIVE, (int) clicks.get(0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void progressDialogWithButtonIsTheAppsProgressDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProgressDialog dialog = DialogUtils.createProgressDialogWithButton(activity, "Loading", null, null,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        clicks.add(which);
                    }
                });
        assertTrue(dialog instanceof CustomProgressDialog);
        dialog.show();
        // No idle follows show here; the first idle inside tap lays out the button before its
        // location is read.
        tap(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(DialogInterface.BUTTON_NEGATIVE, (int) clicks.get(0));
    }
}

/*
 * Holds up to two jump buttons inflated into a given LinearLayout, plus the listener and current
 * bookmark that their click handlers read. Buttons are filled in order by addButton through
 * buttonCount, and hideButtons resets the count so the next fill starts again at the first slot.
 * The layout's real visibility is kept apart from the remembered visible flag. hideLayout hides
 * the layout without touching the flag, and restoreLayout brings back whatever setVisible last
 * chose.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.gim;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import jp.co.welrirel.xmdf.xmdfng.listener.ViewMoveListener;
import jp.co.welrirel.xmdf.xmdfng.menu.ClickGuard;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkRecord;

public class ButtonPanel {
    private Button firstButton;
    private Button secondButton;
    ViewMoveListener listener;
    LinearLayout layout;
    private boolean visible;
    BookmarkRecord bookmarkRecord;
    private int buttonCount;
    private static final int BUTTON_A_WIDTH = 66;
    private static final int BUTTON_A_HEIGHT = 66;
    private static final int BUTTON_A_MARGIN = 13;
    private static final int BUTTON_B_WIDTH = 55;
    private static final int BUTTON_B_HEIGHT = 55;
    private static final int BUTTON_C_WIDTH = 88;
    private static final int BUTTON_C_HEIGHT = 88;
    private static final int BUTTON_D_MARGIN = 12;
    private static final int BUTTON_E_WIDTH = 84;
    private static final int BUTTON_E_HEIGHT = 84;

    public ButtonPanel(LinearLayout loyt, Context ctx, ViewMoveListener viewMvLsnr) {
        super();
        visible = true;
        layout = loyt;
        listener = viewMvLsnr;
        View view = LayoutInflater.from(ctx).inflate(jp.co.welrirel.util.LayoutIds.gim_buttons, null);
        firstButton = (Button)view.findViewById(jp.co.welrirel.util.ViewIds.gim_button_first);
        secondButton = (Button)view.findViewById(jp.co.welrirel.util.ViewIds.gim_button_second);
        // -1 is MATCH_PARENT for both width and height.
        layout.addView(view, new ViewGroup.LayoutParams(-1, -1));


        // Both buttons start hidden until addButton gives them a target.
        firstButton.setVisibility(View.INVISIBLE);
        secondButton.setVisibility(View.INVISIBLE);
    }

    private void addButton(int page, String type) {
        Button button = null;
        // The first call uses firstButton and every later call reuses secondButton, so a third
        // call replaces the second button's handler.
        if (buttonCount == 0)
        {
            button = firstButton;
        } else
        {
            button = secondButton;
        }
        if (type != null && type.length() > 0)
        {
            button.setOnClickListener(new ClickGuard(new ButtonClickListener(this, page, type)));
            button.setVisibility(View.VISIBLE);
        } else
        {
            button.setVisibility(View.INVISIBLE);
        }
        // Counted even when the button was hidden for an empty type, so hasButtons can return true
        // while no button shows.
        buttonCount++;
    }



    public void hideButtons() {
        firstButton.setVisibility(View.INVISIBLE);
        secondButton.setVisibility(View.INVISIBLE);
        buttonCount = 0;
    }

    public void showButton(int page, String type) {
        addButton(page, type);
        // The layout stays hidden after adding; restoreLayout shows it again if the visible flag
        // is set.
        hideLayout();
    }

    public void setListener(ViewMoveListener viewMvLsnr) {
        listener = viewMvLsnr;
    }

    public void setBookmark(BookmarkRecord bkRec) {
        bookmarkRecord = bkRec;
    }

    public void setVisible(boolean visibility) {
        // 0 and 4 are the values of View.VISIBLE and View.INVISIBLE.
        layout.setVisibility(visibility ? 0 : 4);
        visible = visibility;
    }

    public void hideLayout() {
        layout.setVisibility(View.INVISIBLE);
    }

    public void restoreLayout() {
        layout.setVisibility(visible ? 0 : 4);
    }

    public boolean hasButtons() {
        return buttonCount > 0;
    }

    public boolean isVisible() {
        return visible;
    }

}

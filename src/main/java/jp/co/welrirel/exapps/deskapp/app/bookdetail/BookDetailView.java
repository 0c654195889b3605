/*
 * Builds its whole view in code, as a vertical column of four text views and two buttons inside
 * this frame. setDataItem stores the item and calls refresh, which copies the item's fields into
 * the texts, so refresh must run again after those fields change. Clicks and the back key go to
 * whichever listeners are set. An unset listener turns its event into nothing, and with no back
 * listener the back key reaches the default handling.
 */
package jp.co.welrirel.exapps.deskapp.app.bookdetail;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.welrirel.appparts.commonbutton.OnReturnClickListener;
import jp.co.welrirel.exapps.deskapp.app.data.DataItem;
import jp.co.welrirel.gpapps_mt2.R;

/**
 * Book detail window of the desk: shows one DataItem's title, author, series and summary. The
 * back key and the desk button close it through their OnCloseListener; the return button goes to
 * the OnReturnClickListener with the item's content id.
 */
public class BookDetailView extends FrameLayout {

    private final TextView titleView;
    private final TextView authorView;
    private final TextView seriesView;
    private final TextView summaryView;

    /**
     * May be null; refresh then empties every text and the return button sends a null content id.
     */
    private DataItem dataItem;

    private OnCloseListener backKeyListener;
    private OnCloseListener deskKeyListener;
    private OnReturnClickListener returnListener;

    public BookDetailView(Context context) {
        super(context);
        // Children are stacked top to bottom in the order added: title, author, series, summary,
        // then the return and desk buttons.
        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        titleView = addText(body);
        authorView = addText(body);
        seriesView = addText(body);
        summaryView = addText(body);

        Button returnButton = new Button(context);
        returnButton.setText(R.string.book_detail_return);
        returnButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (returnListener != null) {
                    Bundle state = new Bundle();
                    // The content id is the item's itemCode, stored under the key ContentID.
                    state.putString("ContentID", dataItem != null ? dataItem.itemCode : null);
                    returnListener.onReturnClick(state);
                }
            }
        });
        body.addView(returnButton);

        Button deskButton = new Button(context);
        deskButton.setText(R.string.book_detail_desk);
        deskButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deskKeyListener != null) {
                    deskKeyListener.onClose();
                }
            }
        });
        body.addView(deskButton);
        addView(body);
        // Lets the view hold focus in touch mode too, so key events such as back can reach
        // dispatchKeyEvent.
        setFocusableInTouchMode(true);
    }

    private static TextView addText(LinearLayout body) {
        TextView text = new TextView(body.getContext());
        body.addView(text);
        return text;
    }

    public void setOnBackKeyClickListener(OnCloseListener listener) {
        backKeyListener = listener;
    }

    public void setOnDeskKeyClickListener(OnCloseListener listener) {
        deskKeyListener = listener;
    }

    public void setOnCommonButtonClickListener(OnReturnClickListener listener) {
        returnListener = listener;
    }

    public void setDataItem(DataItem item) {
        dataItem = item;
        refresh();
    }

    /**
     * Shows the item's current texts again.
     */
    public void refresh() {
        DataItem item = dataItem;
        // The title line shows the item's category field.
        titleView.setText(item != null ? item.category : null);
        authorView.setText(item != null ? item.author : null);
        seriesView.setText(item != null ? item.series : null);
        summaryView.setText(item != null ? item.summary : null);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the back key's release is consumed, and only when a listener is set; its press and
        // every other key fall through to the default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && backKeyListener != null) {
            backKeyListener.onClose();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}

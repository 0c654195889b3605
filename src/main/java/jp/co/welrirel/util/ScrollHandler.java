/*
 * Drives the list's bounce animation one frame per message. Each frame advances the list's
 * Scroller, repositions the list and posts a copy of the message to the list's bounceHandler,
 * until the scroller finishes or the last item reaches its limit. The sign of arg1 picks the
 * direction. Finishing clears bouncing and usually notifies scrollStopListener.
 */
package jp.co.welrirel.util;

import android.os.Handler;
import android.os.Message;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Scroller;

class ScrollHandler extends Handler {
      final EBookListView listView;
      
      ScrollHandler(EBookListView list){
         listView = list;
      }
      
      @Override
      public void handleMessage(Message msg) {
        // Messages that arrive without an adapter, or after bouncing was cleared, are dropped,
        // which ends the frame loop.
        if ((listView.getAdapter() != null) && (listView.bouncing)) {
          // Outside touch mode no animation runs and the list jumps straight to its final state.
          if (!listView.isInTouchMode()) {
            listView.setSelection(-1);
            
            ((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
            // Negative arg1 hands off to scrollHandler with an empty message, whose arg1 is 0,
            // instead of notifying the listener here.
            if (msg.arg1 < 0) {
              listView.scrollHandler.sendEmptyMessage(0);
            } else {
              if (listView.scrollStopListener != null)
                listView.scrollStopListener.onFinished();
            }
            listView.scrollState = OnScrollListener.SCROLL_STATE_IDLE;
            listView.bouncing = false; // Stop bouncing
          } else {
            Scroller scroller = listView.scroller;
            boolean more = scroller.computeScrollOffset();
            int y = scroller.getCurrY();

            // When the scroller is done, positive arg1 ends on selection -1 and any other value
            // ends on item 1.
            if (more == false) {
              // スクロール停止
              listView.scrollState = OnScrollListener.SCROLL_STATE_IDLE;
              listView.needsRefresh = true;
              listView.bouncing = false; // Stop bouncing

              if (msg.arg1 > 0) {
                ((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
                listView.setSelection(-1);
              } else {
                ((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
                listView.setSelection(1);
              }
              
              if (listView.scrollStopListener != null)
                listView.scrollStopListener.onFinished();
            } else {
              // Negative arg1 anchors item 0 at y minus arg1 minus pageHeight, while positive arg1
              // anchors the last item.
              if (msg.arg1 < 0){
                listView.setSelectionFromTop(0, y - msg.arg1 - listView.pageHeight);
              } else {
                  int newY = y - msg.arg1 + listView.getHeight();
                  int itemCount = listView.getAdapter().getCount();
                  // Example: itemHeight 100 and 5 items give a limit of 300. With y 50, arg1 200
                  // and height 480, newY is 330, so the last item is pinned at 300 and the bounce
                  // ends early.
                  if ( newY >= listView.itemHeight * (itemCount - 2)) {
                      listView.setSelectionFromTop
                      (itemCount-1, listView.itemHeight * (itemCount - 2));
                      
                      listView.needsRefresh = true;
                      listView.bouncing = false; // Stop bouncing
                      ((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
                      
                      if (listView.scrollStopListener != null)
                        listView.scrollStopListener.onFinished();
                      listView.setSelection(-1);
                      return;
                  }
                listView.setSelectionFromTop(itemCount-1, newY);
              }
              listView.refreshScrollBars();
              
              // スクロールを継続
              Message newMessage = listView.bounceHandler.obtainMessage();
              // Copying arg1 keeps the same direction for the next frame.
              newMessage.arg1 = msg.arg1;
              listView.bounceHandler.sendMessage(newMessage);
            }
          }
        }
      }
    }

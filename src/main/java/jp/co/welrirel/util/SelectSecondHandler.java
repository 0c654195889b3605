/*
 * On any message, selects item 1 of the list and then notifies the list's scrollStopListener, if
 * one is set, that the movement has finished.
 */
package jp.co.welrirel.util;

import android.os.Handler;
import android.os.Message;

/**
 * ListViewスクロール用Handler
 */
class SelectSecondHandler extends Handler {
  final EBookListView listView;

  SelectSecondHandler (EBookListView list) {
    listView = list;
  }

  @Override
  public void handleMessage(Message msg) {
    // 次ページの先頭を選択
    listView.setSelection(1);
    if (listView.scrollStopListener != null) {
      listView.scrollStopListener.onFinished();
    }
  }
}

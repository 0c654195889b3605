/*
 * Runs on the looper of the thread that created it; a 1001 message, posted by
 * ScrollBar.scheduleHide, fades the bar out over 300 ms.
 */
package jp.co.welrirel.ui.effect;

import android.os.Handler;
import android.os.Message;

class HideHandler extends Handler
{

    final ScrollBar owner;

    HideHandler(ScrollBar scrollbar)
    {
        super();
        owner = scrollbar;
    }

    @Override
    public void handleMessage(Message message)
    {
        switch (message.what)
        {
        default:
            break;

        case 1001:
            owner.animateTo(300);
            break;
        }
    }
}

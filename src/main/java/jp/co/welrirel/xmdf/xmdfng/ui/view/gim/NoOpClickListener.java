package jp.co.welrirel.xmdf.xmdfng.ui.view.gim;

import android.content.DialogInterface;

/**
 * A click listener that does nothing.
 */
final class NoOpClickListener
    implements DialogInterface.OnClickListener
{
    /**
     * Create a new NoOpClickListener and don't do anything interesting with it.
     */
    NoOpClickListener()
    {
    }

    /**
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface,
     *      int)
     */
    @Override
    public void onClick( DialogInterface dialog, int which )
    {
    }
}
//--EOF:NoOpClickListener.java

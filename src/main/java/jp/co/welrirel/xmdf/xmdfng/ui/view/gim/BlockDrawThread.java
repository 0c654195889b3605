/*
 * Runs one draw of a GimImg owner's surface on its own thread, using the position, offsets, size,
 * bitmap, source rectangle and scale captured at construction. The run closes the owner's cache
 * token and raises its drawing flag. It then draws while holding the surface holder lock and the
 * owner's data lock, and finally lowers the flag and pauses the token. The owner's callback hears
 * of the new position only after a draw that finished without an exception.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.gim;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import jp.co.welrirel.xmdf.xmdfng.util.Logger;

class BlockDrawThread extends Thread {
    private int x;
    private int y;
    private int offsetX;
    private int offsetY;
    private Rect rect;
    private Bitmap bitmap;
    private boolean scroll;
    private boolean animate;
    private float scale;
    private int width;
    private int height;
    private SurfaceHolder holder;
    final GimImg owner;

    BlockDrawThread(GimImg owner, SurfaceHolder holder, int x, int y, int offsetX, int offsetY, int width, int height, boolean scroll, boolean animate, Bitmap bitmap, Rect rect, float scale)
    {
        super();
        this.owner = owner;
        this.holder = holder;
        this.x = x;
        this.y = y;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.width = width;
        this.height = height;
        this.scroll = scroll;
        this.animate = animate;
        this.bitmap = bitmap;
        this.rect = rect;
        this.scale = scale;
    }

    @Override
    public void run()
    {
        try
        {
            // From here until this thread holds both locks below, owner.aborted reads true.
            owner.cacheToken.close();
            owner.drawing = true;
            owner.aborted = true;
            // Locks are taken holder first, then owner.data; other code that takes both must use
            // the same order to avoid deadlock.
            synchronized (holder)
            {
                synchronized (owner.data)
                {
                    owner.aborted = false;
                    if (scroll)
                    {
                        owner.scrollSmoothly(holder, x, y, offsetX, offsetY, width, height, bitmap, rect, scale);
                        // Zeroed so the draw below runs with no offset after the scroll, e.g. an
                        // offsetX of 40 becomes 0.
                        offsetX = 0;
                        offsetY = 0;
                    }
                    if (animate)
                    {
                        owner.redrawSurface(holder, x, y, offsetX, offsetY, width, height, bitmap, rect, scale);
                    } else
                    {
                        owner.drawTilesToSurface(holder, x, y, offsetX, offsetY, width, height, bitmap, rect, scale);
                    }
                }
            }
            if (owner.callback != null)
            {
                owner.callback.onSizeChanged(x, y);
            }
            // Reached only when no exception was thrown, so after a failure drawThread keeps
            // pointing at this thread.
            owner.drawThread = null;
        }
        catch (GimLoadException e)
        {
        }
        catch (Throwable e)
        {
            Logger.error(e.toString() + " in in drawBlockTH");
        }
        finally
        {
            // Runs on every exit, so the drawing flag drops and the token is paused even after a
            // failure.
            owner.drawing = false;
            if (owner.cacheToken != null)
            {
                owner.cacheToken.pause();
            }
        }
    }
}

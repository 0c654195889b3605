/*
 * Turns two-finger gestures on the surface view into pinch zoom by writing directly into the
 * view's pinch fields. onMultiTouchStart records the midpoint, the starting finger distance and
 * the page scale, then switches the view to PICH mode. While that mode holds with two pointers,
 * onScale updates the current distance and asks the view for a preview. onMultiTouchEnd lets the
 * view finish the pinch, and rotation gestures are declined.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.gim;

import android.graphics.Point;
import android.view.MotionEvent;

import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;
import jp.co.welrirel.xmdf.xmdfng.util.Logger;
import jp.co.welrirel.xmdf.xmdfng.util.MultiTouchListener;

/**
 * <p>
 * Pich(2 points touched on the screen) touch operation is handled by this inner
 * class.
 */
class PinchTouchListener implements MultiTouchListener
{
    final GimSurfaceView view;

    PinchTouchListener( GimSurfaceView view )
    {
        this.view = view;
    }

    /*
     * (non-Javadoc)
     * @see jp.co.welrirel.xmdf.xmdfng.util.MultiTouchListener#onRotateCounterClockwise(android.view.MotionEvent,
     * int, int, android.graphics.Point)
     */
    @Override
    public boolean onRotateCounterClockwise(MotionEvent me,int screenWidth,int screenHeight,Point point)
    {
        return false;
    }

    /*
     * (non-Javadoc)
     * @see jp.co.welrirel.xmdf.xmdfng.util.MultiTouchListener#onRotateClockwise(android.view.MotionEvent,
     * int, int, android.graphics.Point)
     */
    @Override
    public boolean onRotateClockwise(MotionEvent me,int screenWidth,int screenHeight,Point point)
    {
        return false;
    }

    /* (non-Javadoc)
     * @see jp.co.welrirel.xmdf.xmdfng.util.MultiTouchListener#onScale(android.view.MotionEvent, int, android.graphics.Point)
     */
    @Override
    public boolean onScale( MotionEvent me, int type, Point center )
    {
        // Acts only in PICH mode with exactly two pointers; otherwise it returns false and leaves
        // the event alone.
        if( view.touchMode == TouchMode.PICH
            && me.getPointerCount() == 2 )
        {
            // 拡大縮小処理
            view.pinchCurrentHeight = (int)Math.pow( (me.getX( 0 ) - me.getX( 1 ))
                                        * (me.getX( 0 ) - me.getX( 1 ))
                                        + (me.getY( 0 ) - me.getY( 1 ))
                                        * (me.getY( 0 ) - me.getY( 1 )), (float)0.5 );
            view.drawPinchPreview();
        }
        else
        {
            return false;
        }
        return true;
    }

    @Override
    public boolean onMultiTouchStart( MotionEvent me )
    {
        view.multiTouching = true;
        // The int cast applies to the sum before halving: x values 10.6 and 20.6 give (int)31.2 =
        // 31, then 15.
        view.pinchCenter.x = (int)(me.getX( 0 ) + me.getX( 1 )) / 2;
        view.pinchCenter.y = (int)(me.getY( 0 ) + me.getY( 1 )) / 2;
        // Straight-line distance between the pointers, truncated to int; pointers at (0,0) and
        // (30,40) give 50. onScale computes the current distance the same way.
        view.pinchBaseHeight = (int)Math.pow( (me.getX( 0 ) - me.getX( 1 ))
                                        * (me.getX( 0 ) - me.getX( 1 ))
                                        + (me.getY( 0 ) - me.getY( 1 ))
                                        * (me.getY( 0 ) - me.getY( 1 )), (float)0.5 );
        // A zero distance means both fingers are on one point, so the gesture is refused and touch
        // mode is left unchanged.
        if( view.pinchBaseHeight != 0 )
        {
            try
            {
                view.pinchCurrentHeight = view.pinchBaseHeight;
                view.pinchStartScale = view.pageManager.getPageScale();
                view.touchMode = TouchMode.PICH;
            }
            catch( Throwable t )
            {
                // A failure reading the page scale is reported as XmdfException2 with code 74003;
                // touch mode then stays as it was, but the gesture is still accepted.
                GimSurfaceView.eventListener.onViewerException( new XmdfException2( 74003, t ) );
            }
            view.dragStarted = false;
            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    public boolean onMultiTouchEnd( MotionEvent me )
    {
    	
      // endPinch runs before multiTouching is cleared, and false is returned in every case.
      view.endPinch();
      view.multiTouching = false;
      return false;
    }
}
//--EOF:PinchTouchListener.java

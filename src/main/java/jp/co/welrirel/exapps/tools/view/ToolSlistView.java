/*
 * A ListView that ignores touch while the user moves through it with the up and down D-pad keys,
 * and is told it is in touch mode after each layout. A D-pad press clears touchEnabled; the next
 * touch-down sets it again, and in between other touch events are swallowed.
 */
package jp.co.welrirel.exapps.tools.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * キー操作中はタッチイベントを抑止し、タッチモードでなくてもタッチモードとして扱うListView
 *
 */
public class ToolSlistView extends ListView{

	/** タッチイベントが有効かどうか */
	public volatile boolean touchEnabled = true;
	/** タッチモードを切り替え状態 */
	private boolean changeTouchMode = true;

   
    public ToolSlistView(Context context) {
            super(context);
    }

    public ToolSlistView(Context context, AttributeSet attrs) {
            super(context, attrs);
    }

    /**
     * Public wrapper so code outside the view can briefly show the scroll bars.
     */
    public void wakeScrollBars(){
        awakenScrollBars();
    }
    
    /* (非 Javadoc)
     * @see android.view.View#dispatchKeyEvent(android.view.KeyEvent)
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	// Only the key-down of up or down blocks touch; other keys and key-ups leave the flag
    	// alone, and every key still reaches the list.
    	if(event.getAction() == KeyEvent.ACTION_DOWN
    			&&((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN)||(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP))){
    		touchEnabled = false;
    	}
    	
    	return super.dispatchKeyEvent(event);
    }
	/* (非 Javadoc)
	 * @see android.view.View#dispatchTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Any touch-down re-enables touch, so a new gesture after key navigation is delivered
		// whole.
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			touchEnabled = true;
		}
		if(touchEnabled){
			return super.dispatchTouchEvent(ev);
		}
		// Reports the event as handled so the rest of a gesture begun before the key press never
		// reaches the list.
		return true;
	}
	/* (非 Javadoc)
	 * @see android.widget.AbsListView#onLayout(boolean, int, int, int, int)
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// A list not in touch mode is told it is, unless setChangeTouchMode(false) was called.
		if(!isInTouchMode() && changeTouchMode){
			onTouchModeChanged(true);
		}
	}
	/* (非 Javadoc)
	 * @see android.widget.AbsListView#onWindowFocusChanged(boolean)
	 */
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		// Focus loss always reaches ListView; focus gain does only in touch mode.
		if(!hasWindowFocus || isInTouchMode()){
			super.onWindowFocusChanged(hasWindowFocus);
		}
	}
	/* (非 Javadoc)
	 * @see android.view.View#onWindowVisibilityChanged(int)
	 */
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
        if(visibility == VISIBLE){
        	// If no scroll bars were awakened, a redraw is still requested when the window becomes
        	// visible.
        	boolean awakened = awakenScrollBars();
             if(!awakened){
                invalidate();
                 }
        }
	}
	/**
	 * タッチ状態を切り替えを行うかどうかのフラグ設定用メソッド
	 * @param change true:切り替えあり false:切り替えなし
	 */
	public void setChangeTouchMode(boolean change){
		changeTouchMode = change;
	}
}

/*
 * Keeps the current marker color, saves it in SharedPreferences under "MarkerColor", and pushes
 * each change to a MarkerControl. createPalet builds a hidden MarkPalet wired to two per-instance
 * adapters: one reads and sets the color through this object, and the other forwards palette
 * events and clears palet when the palette ends. As a LinkJumpHandler, canJump inserts the record
 * as a bookmark and doJump queries one. Both first replace the record's color with its palette
 * index.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.view.View;

import jp.co.welrirel.bsfw.cmc.content.BookmarkStore;
import jp.co.welrirel.bsfw.cmc.content.ContentEntry;
import jp.co.welrirel.xmdf.xmdfng.listener.LinkJumpHandler;
import jp.co.welrirel.xmdf.xmdfng.listener.MarkerControl;
import jp.co.welrirel.xmdf.xmdfng.listener.PaletteListener;
import jp.co.welrirel.xmdf.xmdfng.ui.palet.MarkPalet;

public class PaletteColorManager implements LinkJumpHandler {
	public final static int DEFAULT_COLOR = MarkColors.PALETTE_COLOR_1;
    private static final String MARKER_COLOR_KEY = "MarkerColor";
    MarkPalet palet = null;
	private Context context;
	private MarkerControl xmdfMarkListener = null;
    private SharedPreferences preferences = null;
    private int color = DEFAULT_COLOR;
    PaletteListener paletEventListener = null;
    /**
     * MarkColorAdapter.getMarkColor returns getJumpCount, which is this object's color.
     */
    public MarkColorHolder markerManagerListener = new MarkColorAdapter(this);
    public PaletteListener internalPaletListener = new PaletteEventForwarder(this);

    public PaletteColorManager(Context context) {
        this.context = context;
        // With a null context no preferences are opened, and color stays DEFAULT_COLOR.
        initPreferences();
    }


    private void saveColor(int color) {
        Editor editor = preferences.edit();
        editor.putInt(MARKER_COLOR_KEY, color);
        editor.commit();
    }

    private void initPreferences() {
        if (context != null) {
            preferences = context.getSharedPreferences("PaletteCofig", Context.MODE_PRIVATE);
            loadColor();
        }
    }

    private boolean hasSavedColor() {
        return preferences.contains(MARKER_COLOR_KEY);
    }

    private int readSavedColor() {
        // The default of 0 is never returned by loadColor, which checks hasSavedColor first.
        return preferences.getInt(MARKER_COLOR_KEY, 0);
    }

    @Override
    public int getJumpCount() {
    	return color;
    }

    /**
     * The order is: update the field, persist it, then notify the MarkerControl if one is set.
     */
    public void setMarkColor(int color) {
    	this.color = color;
    	saveColor(color);
    	if (xmdfMarkListener != null) {
    		xmdfMarkListener.setMarkColor(color);
    	}
    }


    public void setPaletEventListener(PaletteListener listener) {
        this.paletEventListener = listener;
        // On an existing palette this replaces internalPaletListener, so the palette then reports
        // directly to the given listener.
        if (palet != null) palet.setPaletEventListener(paletEventListener);
    }

    public void setXmdfMarkListener(MarkerControl listener) {
		this.xmdfMarkListener = listener;
	}

    @Override
    public boolean canJump(BookmarkRecord rec) {
        // The record's sequence holds a color on entry and is overwritten with its palette index,
        // so 0x89BBFF becomes 2. The caller's record is changed.
        rec.setSequence(MarkColors.indexOfColor(rec.getSequence()));
        ContentEntry content = BookmarkManager.toBsfwBookmark(rec);
        return BookmarkStore.insertBookmark(context, content);
    }

    public MarkPalet createPalet() {
    	palet = new MarkPalet(context);
    	palet.setMarkerMarkerManagerListener(markerManagerListener);
    	// The palette receives whichever MarkerControl is set at this moment; later calls to
    	// setXmdfMarkListener do not reach it.
    	palet.setXmdfMarkListner(xmdfMarkListener);
    	palet.setPaletEventListener(internalPaletListener);
        palet.setVisibility(View.GONE);
        return palet;
    }

    @Override
    public void doJump(BookmarkRecord rec) {
        rec.setSequence(MarkColors.indexOfColor(rec.getSequence()));
        // Index, title and locator are cleared before the lookup, which changes the caller's
        // record.
        rec.setIndex(-1);
        rec.setTitle(null);
        rec.setLocator(null);
        ContentEntry content = BookmarkManager.toBsfwBookmark(rec);
        BookmarkStore.hasBookmark(context, content);
    }

    public int loadColor() {
        if (hasSavedColor()) {
            // The saved value replaces color only when the key exists.
            this.color = readSavedColor();
        }
        return this.color;
    }

    public void refreshColor() {
    	// Re-sends the current color to the MarkerControl and writes it again.
    	setMarkColor(this.color);
    }
}

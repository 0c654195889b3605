/*
 * Snapshot of a viewer position: a session, a view entry, a list cache, a position, a bookmark
 * record and two flags. All are set once by the constructor and exposed only through getters.
 */
package jp.co.welrirel.xmdf.xmdfng;

import jp.co.welrirel.bsfw.cmc.manager.BvaSession;
import jp.co.welrirel.xmdf.xmdfng.db.ListCache;
import jp.co.welrirel.xmdf.xmdfng.db.dao.Daotbl_viewid;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkRecord;

public class ViewState {
	private BvaSession manager = null;
	private Daotbl_viewid viewId = null;
	private ListCache dbAccess = null;
	private int position = 0;
	private BookmarkRecord contentItem = null;
	private boolean flagF = false;
	private boolean flagG = false;
	
	/**
	 * Arguments are stored as given with no checks, so any object argument may be null; f becomes
	 * flagF and g becomes flagG.
	 */
	public ViewState(BvaSession mng, Daotbl_viewid vid, ListCache db,
			int pos, BookmarkRecord item, boolean f, boolean g) {
		this.manager = mng;
		this.viewId = vid;
		this.dbAccess = db;
		this.position = pos;
		this.contentItem = item;
		this.flagF = f;
		this.flagG = g;
	}
	
	public BvaSession getManager() {
		return this.manager;
	}
	
	public Daotbl_viewid getViewId() {
		return this.viewId;
	}
	
	public ListCache getDbAccess() {
		return this.dbAccess;
	}
	
	public int getPosition() {
		return this.position;
	}
	
	public BookmarkRecord getContentItem() {
		return this.contentItem;
	}

	public boolean isFlagF() {
		return flagF;
	}

	public boolean isFlagG() {
		return flagG;
	}
	
	
}

/*
 * Runs a four-page carousel: two BrowserTab pages, a DeskTableSprite and a BookSprite, built in
 * the constructor from four item models loaded through the DataLoader held in owner, and hidden
 * until the carousel shows them. The button handlers set mode 1, act on the selected page by its
 * type and getState(), and then call stepAngle, which sets mode 0, backs the page out and resets
 * the SpriteCallback listener. onKeyDown clears backPending, fires event 1, and passes the back
 * key to the superclass only if backPending was set in the meantime; the shown code that sets it
 * is handleTabAction's mode-0 branch. Data reloads go through owner, and saveSettings checks a
 * CancelFlag between steps; enterTapMode sets that flag and snapToCurrent clears it. Work for the
 * main thread is posted as numbered messages to a DeskMessageHandler on the main looper.
 */
package jp.co.welrirel.exapps.deskapp.app.tab.listener;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import java.util.List;

import javax.microedition.khronos.opengles.GL11;

import jp.co.welrirel.graphics.scene.Renderer;
import jp.co.welrirel.graphics.scene.RenderList;
import jp.co.welrirel.graphics.scene.SpriteSettings;
import jp.co.welrirel.bsfw.cmc.content.CancelFlag;
import jp.co.welrirel.bsfw.setting.bookview.BookViewSetting;
import jp.co.welrirel.exapps.deskapp.DeskApp;
import jp.co.welrirel.exapps.deskapp.app.board.render.BookSprite;
import jp.co.welrirel.exapps.deskapp.app.board.render.ToolItem;
import jp.co.welrirel.exapps.deskapp.app.grideye.ItemLayout;
import jp.co.welrirel.exapps.deskapp.app.title.BrowserTab;
import jp.co.welrirel.exapps.deskapp.app.title.ContentItem;
import jp.co.welrirel.exapps.deskapp.app.board.render.piece.DeskListViewLayout;
import jp.co.welrirel.exapps.deskapp.app.cardstack.DeskAppItem;
import jp.co.welrirel.exapps.deskapp.app.cardstack.DeskItemManager;
import jp.co.welrirel.exapps.deskapp.app.cardstack.DeskTableLayout;
import jp.co.welrirel.exapps.deskapp.app.cardstack.DeskTableSprite;
import jp.co.welrirel.exapps.deskapp.app.overlay.OverlayView;
import jp.co.welrirel.exapps.deskapp.app.data.DataLoader;
import jp.co.welrirel.exapps.deskapp.drawing.BasicSprite;
import jp.co.welrirel.exapps.deskapp.drawing.ProgressListener;
import jp.co.welrirel.exapps.deskapp.drawing.StateListener;
import jp.co.welrirel.exapps.deskapp.layout.DeskResources;
import jp.co.welrirel.exapps.deskapp.layout.ScreenLayout;
import jp.co.welrirel.exapps.deskapp.tabcarousel.TabCarousel;
import jp.co.welrirel.util.SdCardStateMonitor;
import jp.co.welrirel.util.log.LogUtil;

public class TabSprite extends TabCarousel {
	
	private static final String LOG_TAG = "DeskTabSprite";
	
	/**
	 * First browser page, also stored in pages at TAB_INDEX_1.
	 */
	BrowserTab tab1;
	
	/**
	 * Table page, also stored in pages at TAB_INDEX_3.
	 */
	DeskTableSprite tab3;
	
	/**
	 * Grid layout handed to the book page; unlike the browser pages' model and view, it is kept as
	 * a field.
	 */
	ItemLayout tab4View;
	
	/**
	 * Content model for slot 0, built and refreshed in initModels; createTabs passes it to the
	 * first browser page, so initModels must run first or the page receives null.
	 */
	ContentItem tabMenuA;
	
	ContentItem tabMenuB;
	
	/**
	 * Model for slot 2, wrapped by listTabController and passed to the table page.
	 */
	private DeskAppItem listTabSprite;
	
	ToolItem settingsTabSprite;
	
	/**
	 * Released and set to null in onDestroy, so it must not be used after destruction.
	 */
	private DeskItemManager listTabController;
	
	DeskTableLayout tabLayout;
	
	DeskListViewLayout tab4Model;
	
	/**
	 * Positions in pages; they match the order in which createTabs adds the pages, and every
	 * getter's cast depends on that order.
	 */
	private final static int TAB_INDEX_1 = 0;
	
	private final static int TAB_INDEX_2 = 1;
	
	private final static int TAB_INDEX_3 = 2;
	
	private final static int TAB_INDEX_4 = 3;
	
	/**
	 * Message codes for handler; codes 0 to 3 are sent as plain literals elsewhere in this class.
	 */
	private static final int MSG_FOUR = 4;
	
	private static final int MSG_FIVE = 5;
	
	/**
	 * Created on the main looper, so messages are handled on the main thread whichever thread
	 * posts them.
	 */
	Handler handler = new DeskMessageHandler(this, Looper.getMainLooper());
	
	/**
	 * Recreated on each onSurfaceChanged; onAnimationEnd writes currentTabIndex back to it as the
	 * color mode.
	 */
	BookViewSetting settingHolder;
	
	/**
	 * Set by angleForIndex and hasSwipeFlag; its starting value 0 is the selection given to every
	 * layout in createTabs.
	 */
	int currentTabIndex = 0;
	
	public static final int VALUE_ONE = 1;
	
	/**
	 * While this is true, createTabs creates every page unfocused, and the table page unselected.
	 */
	private boolean firstLaunch = true;	
	
	/**
	 * May be null; most callers check for that, but onSelected requires it to be set.
	 */
	SpriteCallback listener = null;
	
	private DeskResources tabDataStore;
	
	/**
	 * One progress listener shared by all four pages.
	 */
	private ProgressListener tabEventCallback = new PanelListener(this);
	
	/**
	 * Set by handleTabAction when the back key may fall through to the superclass; read and
	 * cleared in onKeyDown.
	 */
	private boolean backPending = false;
	
	/**
	 * Starts cancelled if the SD card is unmounting at construction; saveSettings checks it before
	 * each filtered reload.
	 */
	private CancelFlag cmcCancelFlag = new CancelFlag(SdCardStateMonitor.isUnmounting());	
	
	public TabSprite(final Context context,
			final Renderer renderer,
			final SpriteSettings animSettings,
			final DeskResources holder,
			final DataLoader loader,
			final OverlayView view) {
		// tabDataStore and owner are assigned before initModels, because every model is built from
		// owner.
		super(context, renderer, animSettings);
		tabDataStore = holder;
		owner = loader;
		initModels();
		createTabs(view);
		setValueListener(new RefreshListener(this));
		// Hides every page right after creation, so none is drawn until the carousel shows it.
		for (BasicSprite tab : (List<BasicSprite>) pages) {
			tab.setVisible(false);
		}
	}
	
	private void createTabs(OverlayView view) {
	    DeskListViewLayout tab1Model;
		ItemLayout tab1View;
		DeskListViewLayout tab2Model;
		ItemLayout tab2View;
		// The pages draw with this carousel's renderer (TabCarousel's own renderer field is its
		// key-frame sequence).
		Renderer screen = ((SpriteSettings) this).renderer;
		// All eight layouts share the full screen size.
		int width = ScreenLayout.getInstance().getScreenWidth();
		int height = ScreenLayout.getInstance().getScreenHeight();
		// One StateListener instance is shared by every page.
		StateListener actionHandler = createTabCallback();
		
		// Each browser and book page gets its own model and view pair, both selected at
		// currentTabIndex, which is 0 at construction.
		tab1Model = new DeskListViewLayout(width, height);
		tab1Model.setSelection(currentTabIndex);
		tab1View = new ItemLayout(width, height);
		tab1View.setSelection(currentTabIndex);
		tab1 = new BrowserTab(context, screen, this, tabMenuA, tabDataStore, view, tab1Model, tab1View);
		tab1.setProgressListener(tabEventCallback);
		tab1.setCallback(new DataEventHandler(this));
		tab1.setStateListener(actionHandler);
		tab1.setName("Tab1");
		tab1.setFocused(!firstLaunch);
		// The order of these pages.add calls defines TAB_INDEX_1 to TAB_INDEX_4.
		pages.add(tab1);
		
		tab2Model = new DeskListViewLayout(width, height);
		tab2Model.setSelection(currentTabIndex);
		tab2View = new ItemLayout(width, height);
		tab2View.setSelection(currentTabIndex);
		BrowserTab tab2 = new BrowserTab(context, screen, this, tabMenuB, tabDataStore, view, tab2Model, tab2View);
		tab2.setProgressListener(tabEventCallback);
		tab2.setCallback(new DataEventHandler(this));
		tab2.setStateListener(actionHandler);
		tab2.setName("Tab2");
		tab2.setFocused(!firstLaunch);
		pages.add(tab2);
		
		tabLayout = new DeskTableLayout(width, height);
		tabLayout.setSelection(currentTabIndex);
		// Unlike the other pages, the table page takes the item controller, gets no OverlayView,
		// and is set unselected rather than unfocused.
		tab3 = new DeskTableSprite(context, screen, this, listTabSprite, tabDataStore, tabLayout, listTabController);
		tab3.setProgressListener(tabEventCallback);
		tab3.setCallback(new SpriteEventHandler(this));
		tab3.setStateListener(actionHandler);
		tab3.setName("Tab3");
		tab3.setSelected(!firstLaunch);
		pages.add(tab3);
		
		tab4Model = new DeskListViewLayout(width, height);
		tab4Model.setSelection(currentTabIndex);
		tab4View = new ItemLayout(width, height);
		tab4View.setSelection(currentTabIndex);
		BookSprite tab4 = new BookSprite(context, screen, this, settingsTabSprite, tabDataStore, view, tab4Model, tab4View);
		tab4.setProgressListener(tabEventCallback);
		tab4.setCallback(new BookEventHandler(this));
		tab4.setStateListener(actionHandler);
		tab4.setName("Tab4");
		tab4.setFocused(!firstLaunch);
		pages.add(tab4);
		
	}
	
	/**
	 * Returns null only when pages is empty; otherwise it assumes all four slots were filled by
	 * createTabs in the order the cast expects.
	 */
	private BookSprite getTab4() {
		return pages.size() > 0 ? (BookSprite) pages.get(TAB_INDEX_4) : null;
	}
	
	private BrowserTab getTab1() {
	    return pages.size() > 0 ? (BrowserTab) pages.get(TAB_INDEX_1) : null;
	}
	
	private BrowserTab getTab2() {
	    return pages.size() > 0 ? (BrowserTab) pages.get(TAB_INDEX_2) : null;
	}
	
	private DeskTableSprite getTab3() {
	    return pages.size() > 0 ? (DeskTableSprite) pages.get(TAB_INDEX_3) : null;
	}
	
	/**
	 * Pages in the middle of an animation are left running; browser pages are stopped, while the
	 * table and book pages are cancelled.
	 */
	public final void stopTabs() {
	    BrowserTab tab1 = getTab1();
		if (tab1 != null && !tab1.isAnimating()) {
			tab1.stop();
		}
		BrowserTab tab2 = getTab2();
		if (tab2 != null && !tab2.isAnimating()) {
			tab2.stop();
		}
		DeskTableSprite tab3 = getTab3();
		if (tab3 != null && !tab3.isAnimating()) {
			tab3.cancel();
		}
		BookSprite tab4 = getTab4();
		if (tab4 != null && !tab4.isAnimating()) {
			tab4.cancel();
		}
	}
	
	/**
	 * Unlike stopTabs, cancels every page even while it is animating; onSurfaceChanged calls this
	 * after the GL surface changes.
	 */
	private void pauseTabs() {
		for (int i = 0; i < pages.size(); i++) {
			((BasicSprite) pages.get(i)).cancel();
		}
	}
	
	/**
	 * Branches on the listener's mode, which is -1 without a listener and then falls to the
	 * default case and does nothing.
	 */
	final void handleTabAction() {
		BasicSprite current = getSelectedPage();
		int mode = listener != null ? listener.getMode() : -1;
		switch (mode) {
		case 1:
			stepAngle();
			break;
		case 2:
			// Only the table page (index 2) goes through stepAngle; for pages 0, 1 and 3 the reset
			// is done inline and requestRender is not called.
			if (selectedIndex != TAB_INDEX_4 && selectedIndex != TAB_INDEX_1 && selectedIndex != TAB_INDEX_2) {
				stepAngle();
			} else {
				setMode(0, null);
				if (listener != null) {
					listener.dispatchEvent(0, null);
				}
				BasicSprite tab = getSelectedPage();
				if (tab instanceof BookSprite) {
				    ((BookSprite) getSelectedPage()).onBack();
				} else if (tab instanceof BrowserTab) {
				    ((BrowserTab) getSelectedPage()).onBack();
				}
				if (listener != null) {
					listener.setPage(0);
					listener.setFlag(true);
				}
			}
			break;
		case 0: {
			// Before the first frame no page is selected yet (onResume runs before the GL thread draws).
			boolean running = current != null && current.isRunning();
			int state = listener != null ? listener.getState() : -1;
			// the back key is passed on only when the page is idle and no home activity is pending
			if (!running && state == 0 && !((DeskApp) context).checkHomePreActivities()) {
				setBackPending(true);
			}
			break;
		}
		case 3:
			// This blocks until the selected page is idle; see initGl.
			initGl();
			break;
		case 4:
			stepAngle();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Each model gets its slot number 0 to 3; the controller wraps listTabSprite before that model
	 * is refreshed.
	 */
	private void initModels() {
	    tabMenuA = new ContentItem(owner, 0);
		tabMenuA.refresh();
		tabMenuB = new ContentItem(owner, 1);
		tabMenuB.refresh();
		listTabSprite = new DeskAppItem(owner, 2);
		listTabController = new DeskItemManager(listTabSprite);
		listTabSprite.refresh();
		settingsTabSprite = new ToolItem(owner, 3);
		settingsTabSprite.refresh();
	}
	
	private boolean isBackPending() {
		return backPending;
	}
	
	private StateListener createTabCallback() {
		return new jp.co.welrirel.exapps.deskapp.app.tab.listener.StateListener(this);
	}
	
	/**
	 * The book page keeps its frame while it animates; every other page always takes the new
	 * frame.
	 */
	final void applyTabFrame(int mode) {
		hasSwipeFlag(mode);
		for (int i = 0; i < pages.size(); i++) {
		    BasicSprite tab = (BasicSprite)pages.get(i); 
			if (!(tab instanceof BookSprite)) {
				tab.setFrame(mode);
			} else if (!tab.isAnimating()) {
				tab.setFrame(mode);
			}
		}
	}
	
	/**
	 * Unlike applyTabFrame, sets the frame on every page, even the book page mid-animation.
	 */
	private void broadcastTabState(int mode) {
		hasSwipeFlag(mode);
		for (int i = 0; i < pages.size(); i++) {
			((BasicSprite) pages.get(i)).setFrame(mode);
		}
	}
	
	private void setBackPending(boolean pending) {
		backPending = pending;
	}
	
	/**
	 * Runs the same mode-dependent handling as the back key path.
	 */
	public void refreshTab() {
		handleTabAction();
	}
	
	/**
	 * Returns the carousel to mode 0: the table page gets attribute 0, the book page is left as
	 * is, and a browser page collapses only when its mode is 2.
	 */
	public void resetTabs() {
		setMode(0, null);
		if (listener != null) {
			listener.dispatchEvent(0, null);
		}
		int tabCount = pages.size();
		for (int i = 0; i < tabCount; i++) {
			BasicSprite tab = (BasicSprite) pages.get(i);
			if (tab instanceof DeskTableSprite) {
				tab.setAttribute(0, null);
			} else if (tab instanceof BookSprite) {
			} else if (tab instanceof BrowserTab) {
				if (((BrowserTab)tab).getMode() == 2) {
					((BrowserTab)tab).collapse();
				}
			}
		}
		if (listener != null) {
			listener.setPage(0);
			listener.setFlag(true);
		}
		requestRender();
	}
	
	/**
	 * Releases the loader's data sets; with no loader it does nothing.
	 */
	public void showHome() {
		if (owner != null) {
			owner.releaseDataSets();
		}
	}
	
	/**
	 * Reloads recently viewed items and favorites, then notifies listeners once both reloads have
	 * run.
	 */
	public void clearAndRefresh() {
		if (owner != null) {
			owner.reloadRecentlyViewed();
			owner.reloadFavorites();
			owner.notifyListenersIfReady();
		}
	}
	
	/**
	 * True only for listener modes 2 and 3; without a listener it is always false.
	 */
	public boolean isTabActive() {
		boolean active = false;
		int mode = listener != null ? listener.getMode() : -1;
		switch (mode) {
		case 2:
		case 3:
			active = true;
			break;
		default:
			break;
		}
		return active;
	}
	
	/**
	 * Requires a selected page, since the result of getSelectedPage is used without a null check.
	 */
	public void suspendTab() {
		BasicSprite tab1 = getSelectedPage();
		tab1.setAttribute(2, null);
		setMode(1, null);
	}
	
	/**
	 * The page's state picks its action: state 1 ends with attribute 0, states 3 and 4 end with
	 * attribute 2, and any other state does nothing before stepAngle returns the carousel to mode
	 * 0.
	 */
	public void toggleTab() {
		BasicSprite current = getSelectedPage();
		setMode(1, null);
		if (current instanceof DeskTableSprite) {
		    current.resetState();
			current.setAttribute(3, null);
		} else if (current instanceof BookSprite) {
			int state = current.getState();
			BookSprite tab4 = (BookSprite) current;
			if (state == 1) {
			    tab4.pauseBook();
				current.setAttribute(0, null);
			} else if (state == 4) {
			    tab4.resumeBook();
				current.setAttribute(2, null);
			} else if (state == 3) {
			    tab4.pauseBook();
				current.setAttribute(2, null);
			}
		} else if (current instanceof BrowserTab) {
			int state = current.getState();
			BrowserTab tabWebA = (BrowserTab) current;
			if (state == 1) {
			    tabWebA.reset();
				current.setAttribute(0, null);
			} else if (state == 4) {
			    tabWebA.pageNext();
				current.setAttribute(2, null);
			} else if (state == 3) {
			    tabWebA.reset();
				current.setAttribute(2, null);
			}
		}
		stepAngle();
	}
	
	/**
	 * Each post method enqueues a bare message code (0, 4 or 5) for handler to act on later on the
	 * main thread.
	 */
	public void postShowMessage() {
		handler.sendEmptyMessage(0);
	}
	
	public void postCancelMessage() {
		handler.sendEmptyMessage(MSG_FOUR);
	}
	
	public void postFinishMessage() {
		handler.sendEmptyMessage(MSG_FIVE);
	}
	
	/**
	 * Requires the selected page to implement DeskTabView; the cast comes before any type check.
	 * States 1 and 3 share one branch here and set selection 0 on the view, while state 4 sets it
	 * on the controller.
	 */
	public void onTabAButton() {
		BasicSprite current = getSelectedPage();
		setMode(1, null);
		((DeskTabView) getSelectedPage()).select();
		if (current instanceof DeskTableSprite) {
		    current.setAttribute(3, null);
		} else if (current instanceof BookSprite) {
			int state = current.getState();
			BookSprite tab4 = (BookSprite) current;
			if (state == 1 || state == 3) {
			    tab4.clearHighlight();
				tab4.getLayout().select();
			} else if (state == 4) {
			    tab4.stopBook();
			    tab4.getGridLayout().clearHighlight();
			}
		} else if (current instanceof BrowserTab) {
			int state = current.getState();
			BrowserTab tabWebA = (BrowserTab) current;
			if (state == 1 || state == 3) {
			    tabWebA.resume();
				tabWebA.getView().setSelection(0);
			} else if (state == 4) {
			    tabWebA.pause();
			    tabWebA.getController().setSelection(0);
			}
		}
		stepAngle();
	}
	
	/**
	 * Same pattern as onTabAButton, but state 4 also sets attribute 2 on the page, and states 1
	 * and 3 set no attribute.
	 */
	public void onTabBButton() {
		BasicSprite current = getSelectedPage();
		setMode(1, null);
		((DeskTabView) getSelectedPage()).deselect();
		if (current instanceof DeskTableSprite) {
		    current.setAttribute(3, null);
		} else if (current instanceof BookSprite) {
			BookSprite tab4 = (BookSprite) current;
			int state = current.getState();
			if (state == 1 || state == 3) {
			    tab4.lockBook();
			} else if (state == 4) {
			    tab4.unlockBook();
				current.setAttribute(2, null);
			}
		} else if (current instanceof BrowserTab) {
			BrowserTab tabWebA = (BrowserTab) current;
			int state = current.getState();
			if (state == 1 || state == 3) {
			    tabWebA.showMenu();
			} else if (state == 4) {
			    tabWebA.hideMenu();
				current.setAttribute(2, null);
			}
		}
		stepAngle();
	}
	
	/**
	 * Only table and browser pages get a type-specific action here; a book page only gets refresh2
	 * before stepAngle.
	 */
	public void onTabCButton() {
		BasicSprite current = getSelectedPage();
		setMode(1, null);
		((DeskTabView) getSelectedPage()).refresh2();
		if (current instanceof DeskTableSprite) {
		    current.setAttribute(3, null);
		} else if (current instanceof BrowserTab) {
			int state = current.getState();
			BrowserTab tabWebA = (BrowserTab) current;
			if (state == 1 || state == 3) {
			    tabWebA.selectNext();
				tabWebA.getView().setSelection(1);
			} else if (state == 4) {
			    tabWebA.selectPrevious();
			    tabWebA.getController().setSelection(1);
			}
		}
		stepAngle();
	}
	
	/**
	 * The table page switches to onSecretMode; book and browser pages step backward in states 1
	 * and 3 and forward in state 4.
	 */
	public void onTabDButton() {
		BasicSprite current = getSelectedPage();
		setMode(1, null);
		if (current instanceof DeskTableSprite) {
			((DeskTableSprite) current).onSecretMode();
			current.setAttribute(3, null);
		} else if (current instanceof BookSprite) {
			int state = current.getState();
			BookSprite tab4 = (BookSprite) current;
			if (state == 1) {
			    tab4.playBack();
				current.setAttribute(0, null);
			} else if (state == 4) {
			    tab4.playForward();
				current.setAttribute(2, null);
			} else if (state == 3) {
			    tab4.playBack();
				current.setAttribute(2, null);
			}
		} else if (current instanceof BrowserTab) {
			int state = current.getState();
			BrowserTab tabWebA = (BrowserTab) current;
			if (state == 1) {
			    tabWebA.flipNext();
				current.setAttribute(0, null);
			} else if (state == 4) {
			    tabWebA.flipPrevious();
				current.setAttribute(2, null);
			} else if (state == 3) {
			    tabWebA.flipNext();
				current.setAttribute(2, null);
			}
		}
		stepAngle();
	}
	
	/**
	 * The table page saves; book and browser pages run their begin or zoom-in action in states 1
	 * and 3 and the opposite action in state 4.
	 */
	public void onTabEButton() {
		BasicSprite current = getSelectedPage();
		setMode(1, null);
		if (current instanceof DeskTableSprite) {
		    ((DeskTableSprite) current).onSave();
		    current.setAttribute(3, null);
		} else if (current instanceof BookSprite) {
			int state = current.getState();
			BookSprite tab4 = (BookSprite) current;
			if (state == 1) {
			    tab4.beginBook();
				current.setAttribute(0, null);
			} else if (state == 4) {
			    tab4.finishBook();
				current.setAttribute(2, null);
			} else if (state == 3) {
			    tab4.beginBook();
				current.setAttribute(2, null);
			}
		} else if (current instanceof BrowserTab) {
			int state = current.getState();
			BrowserTab tabWebA = (BrowserTab) current;
			if (state == 1) {
			    tabWebA.zoomIn();
				current.setAttribute(0, null);
			} else if (state == 4) {
			    tabWebA.zoomOut();
				current.setAttribute(2, null);
			} else if (state == 3) {
			    tabWebA.zoomIn();
				current.setAttribute(2, null);
			}
		}
		stepAngle();
	}
	
    @Override
    protected void onSwipeStart() {
    	// Before the swipe begins, the book and both browser pages are prepared; the table page is
    	// not. onRelease then sends event 4 to the listener before the superclass handles the
    	// swipe.
    	BookSprite tab4 = getTab4();
    	if (tab4 != null) {
    	    tab4.prepareBook();
    	}
    	BrowserTab tabWebA = getTab1();
        if (tabWebA != null) {
        	tabWebA.prepare();
        }
        BrowserTab tabWebB = getTab2();
        if (tabWebB != null) {
        	tabWebB.prepare();
        }
    	onRelease();
    	super.onSwipeStart();
    }
    
	/**
	 * Releases every page that implements DeskTabView; other pages are skipped.
	 */
	public void notifyTabsChanged() {
		DeskTabView tab;
		for (BasicSprite sprite : (List<BasicSprite>) pages) {
			if (sprite instanceof DeskTabView) {
				tab = (DeskTabView)sprite;
				tab.release();
			}
		}
	}
	
	/**
	 * Reloads the first sets, then notifies listeners.
	 */
	public void reloadData() {
		if (owner != null) {
			owner.reloadFirstSets();
			owner.notifyListenersIfReady();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-selects the stored page only when selectedIndex is a valid position, so -1 (nothing
		// selected yet) is skipped.
		if (selectedIndex >= 0 && selectedIndex < pages.size()) {
			onSelected(selectedIndex);
		}
	}
	
	/**
	 * Polls the selected page every 100 ms and blocks the calling thread meanwhile. Message 1 is
	 * posted once, on the first busy check, and message 2 always follows, even after an interrupt;
	 * if the page is busy for 250 ms, that is one message 1, about three sleeps, then message 2.
	 */
	public void initGl() {
		boolean init = true;
		// waits while the selected page is busy, showing progress meanwhile
		while (((DeskTabView) getSelectedPage()).isActive()) {
			if (init) {
				handler.sendEmptyMessage(1);
				init = false;
			}
			try {
				Thread.sleep(100);
				continue;
			} catch (InterruptedException e) {
				LogUtil.error(LOG_TAG, "thread had been interrupted", e);
				break;
			}
		}
		handler.sendEmptyMessage(2);
		stepAngle();
	}
	
	/**
	 * Values 0 to 2 are broadcast to all pages; for any other value no frame is set, yet
	 * currentTabIndex still takes it. For example, 5 leaves every frame unchanged and sets
	 * currentTabIndex to 5.
	 */
	public void angleForIndex(int mode){
		switch(mode){
		case 0:
			broadcastTabState(0);
			break;
		case 1:
			broadcastTabState(1);
			break;
		case 2:
			broadcastTabState(2);
			break;
		default:
			break;
		}
		currentTabIndex = mode;
	}
	
	@Override
	protected void onPageChanged(int oldPage, int newPage) {
		if (listener != null) {
			listener.setMode(newPage);
		}
	}
	
	@Override
	public void setMode(int mode, Object data) {
		super.setMode(mode, data);
	}
	
	/**
	 * Null or empty titles are ignored; the title goes to the book page at index 3, which must
	 * exist.
	 */
	public void setTabTitle(String title) {
		if (title != null && !title.equals("") && pages != null) {
			BasicSprite tab = (BasicSprite) pages.get(TAB_INDEX_4);
			((BookSprite) tab).setTitle(title);
		}
	}
	
	@Override
	public void onSurfaceChanged(Renderer renderer, int width, int height) {
		// Loads resources against the new GL context, rereads the saved color mode, applies it to
		// every page through angleForIndex, and cancels all pages before the superclass handles
		// the size change.
		tabDataStore.load(renderer, renderer.getGl());
		settingHolder = null;
		settingHolder = new BookViewSetting(getActivity());
		angleForIndex(settingHolder.getColorMode());
		pauseTabs();
		super.onSurfaceChanged(renderer, width, height);
	}
	
	@Override
	public void onDrawFrame(Renderer renderer, GL11 gl) {
		super.onDrawFrame(renderer, gl);
	}
	
	@Override
	public void collectRenderables(Renderer traverser, RenderList scene) {
		scene.updateList.add(this);
		scene.drawList.add(this);
		for (BasicSprite action : (List<BasicSprite>) pages) {
			scene.updateList.add(action);
		}
		for (BasicSprite action : (List<BasicSprite>) pages) {
			scene.drawList.add(action);
		}
	}
	
	public void setListener(SpriteCallback listener) {
		this.listener = listener;
	}
	
	/**
	 * Weights beyond the page count are ignored, so 5 weights for 4 pages apply to indices 0 to 3.
	 * The book page's weight is applied only when label is null or empty.
	 */
	public void setTabWeights(float[] weights, String label) {
		if (weights != null && pages != null) {
			for (int i = 0; i < weights.length && i < pages.size(); i++) {
				if (i != TAB_INDEX_4) {
					((BasicSprite) pages.get(i)).setProgress(weights[i]);
				} else {
					if (label == null || label.equals("")) {
						((BasicSprite) pages.get(i)).setProgress(weights[i]);
					}
				}
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		// Only the first press of a tracked, uncancelled back key takes this path; the flag is
		// cleared before fireEvent so that only a value set during that event counts.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.isTracking() && !event.isCanceled() && event.getRepeatCount() == 0) {
			setBackPending(false);
			fireEvent(1, null);
			if (isBackPending()) {
				setBackPending(false);
				handled = super.onKeyDown(keyCode, event);
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	/**
	 * The table page gets attribute 0; book and browser pages back out only in states 1, 3 and 4;
	 * then the listener returns to page 0 and a render is requested.
	 */
	public void stepAngle() {
		setMode(0, null);
		BasicSprite current = getSelectedPage();
		if (current instanceof DeskTableSprite) {
			current.setAttribute(0, null);
		} else if (current instanceof BookSprite) {
			BookSprite tab4 = (BookSprite) current;
			int state = current.getState();
			if (state == 1) {
				tab4.onBack();
			} else if (state == 4 || state == 3) {
				tab4.onBack();
			}
		} else if (current instanceof BrowserTab) {
			BrowserTab tabWebA = (BrowserTab) current;
			int state = current.getState();
			if (state == 1) {
				tabWebA.onBack();
			} else if (state == 4 || state == 3) {
				tabWebA.onBack();
			}
		}
		if (listener != null) {
			listener.dispatchEvent(0, null);
			listener.setPage(0);
			listener.setFlag(true);
		}
		requestRender();
	}
	
	/**
	 * Sets currentTabIndex only for values 0 to 2 and leaves it unchanged otherwise; message 3 is
	 * posted in every case.
	 */
	public void hasSwipeFlag(int view) {
		switch (view) {
		case TAB_INDEX_1:
			currentTabIndex = TAB_INDEX_1;
			break;
		case TAB_INDEX_2:
			currentTabIndex = TAB_INDEX_2;
			break;
		case TAB_INDEX_3:
			currentTabIndex = TAB_INDEX_3;
			break;
		default:
			break;
		}
		handler.sendEmptyMessage(3);
	}
	
	/**
	 * Each filtered step is skipped once the cancel flag is set, but listeners are still notified.
	 * If the flag is set during the recently viewed reload, the favorites, subscription and flag
	 * updates are all skipped.
	 */
	public void saveSettings(boolean orientation) {
		if (owner != null) {
			if (!cmcCancelFlag.isCancelled()) {
				owner.reloadUnreadSetFiltered(cmcCancelFlag);
			}
			if (!cmcCancelFlag.isCancelled()) {
				owner.refreshRecentSetFiltered(cmcCancelFlag);
			}
			if (!cmcCancelFlag.isCancelled()) {
				owner.reloadRecentlyViewedFiltered(cmcCancelFlag);
			}
			if (!cmcCancelFlag.isCancelled()) {
				owner.reloadFavoritesFiltered(cmcCancelFlag);
			}
			if (!cmcCancelFlag.isCancelled()) {
				owner.reloadSubscriptSetFiltered(cmcCancelFlag);
			}
			if (!cmcCancelFlag.isCancelled()) {
				owner.updateItemFlags(orientation);
			}
			owner.notifyListenersIfReady();
		}
	}
	
	@Override
	public void onRelease() {
		if (listener != null) {
			listener.dispatchEvent(4, null);
		}
	}
	
	@Override
	protected void selectPage(int index) {
		// Index -1 is ignored. Otherwise, after the superclass selects the page, an async set
		// operation runs for it and every DeskTabView page gets the new page as its callback.
		if (index != -1) {
			super.selectPage(index);
			onTabSelected(index);
			BasicSprite page = (BasicSprite) pages.get(index);
			for (BasicSprite sprite : (List<BasicSprite>) pages) {
				if (sprite instanceof DeskTabView) {
					((DeskTabView) sprite).setCallback(page);
				}
			}
			if (listener != null) {
				listener.reset();
			}
		}
	}
	
	@Override
	public void onTabSelected(int total) {
		if (owner != null) {
		    owner.runSetOperationAsync(total);
		}
	}
	
	/**
	 * Reloads the subscription set and updates item flags for the orientation change, then
	 * notifies listeners.
	 */
	public void restoreTabs(boolean orientationChanged) {
		if (owner != null) {
			owner.reloadSubscriptSet();
			owner.updateItemFlags(orientationChanged);
			owner.notifyListenersIfReady();
		}
	}
	
	public void setTabEnabled(boolean enabled) {
		if (listener != null) {
			listener.setEnabled(enabled);
		}
	}
	
	@Override
	public void onReset() {
		if (listener != null) {
			listener.dispatchEvent(0, null);
		}
	}
	
	/**
	 * Requires a non-null listener; the page callbacks are updated only when index is within
	 * pages.
	 */
	public void onSelected(int index) {
		layoutPages(index);
		listener.setMode(index);
		scrollTo(index, 0, null);
		if (pages != null && index < pages.size()) {
		    BasicSprite page = (BasicSprite) pages.get(index);
			for (BasicSprite sprite : (List<BasicSprite>) pages) {
				if (sprite instanceof DeskTabView) {
					((DeskTabView)sprite).setCallback(page);
				}
			}
		}
	}
	
	/**
	 * Reloads the unread set, then notifies listeners.
	 */
	public void currentAngle() {
		if (owner != null) {
		    owner.reloadUnreadSet();
			owner.notifyListenersIfReady();
		}
	}
	
	/**
	 * Refreshes the recent set, then notifies listeners.
	 */
	public void enterSwipeMode() {
		if (owner != null) {
		    owner.refreshRecentSet();
			owner.notifyListenersIfReady();
		}
	}
	
	/**
	 * Enables the loader's filter and sets the cancel flag, so saveSettings skips its remaining
	 * steps until snapToCurrent clears the flag.
	 */
	public void enterTapMode() {
		if (owner != null) {
			LogUtil.trace(LOG_TAG, "cancelDBProcess!");
			owner.enableFilter();
		}
		LogUtil.trace(LOG_TAG, "mDBCancelFlag -> true!");
		cmcCancelFlag.setCancelled(true);
	}
	
	@Override
	public void onDestroy() {
		listTabController.releaseItems();
		listTabController = null;
		super.onDestroy();
	}
	
	@Override
	public void onAnimationEnd() {
		super.onAnimationEnd();
		// settingHolder stays null until the first onSurfaceChanged, so nothing is saved before
		// then.
		if (settingHolder != null) {
		    settingHolder.setColorMode(currentTabIndex);
		}
	}
	
	/**
	 * Undoes enterTapMode; requires owner to be non-null.
	 */
	public void snapToCurrent() {
		owner.disableFilter();
		cmcCancelFlag.setCancelled(false);
	}
	
	public void notifyPressed() {
		if (owner != null) {
			owner.resumeLoader();
		}
	}
	
	public void onIdle() {
	}
	
	public void notifyReleased() {
		if (owner != null) {
			owner.stopLoaderThread();
		}
	}
	
	/**
	 * Returns the carousel to mode 0 first, then runs the page-specific action; with nothing
	 * selected, getCurrentIndex gives 0, so the first browser page is activated.
	 */
	public void restoreTab() {
		stepAngle();
		if (pages != null) {
			int index = getCurrentIndex();
			if (index == TAB_INDEX_4) {
				((BookSprite) pages.get(index)).advance();
			} else if (index == TAB_INDEX_3) {
			    ((DeskTableSprite) pages.get(index)).clearPointer();
			} else {
				((BrowserTab) pages.get(index)).activate();
			}
		}
	}
	
	public int getCurrentIndex() {
		return selectedIndex >= 0 ? selectedIndex : TAB_INDEX_1;
	}
	
	public void startTab() {
		if (owner != null) {
			owner.start();
		}
	}
	
	/**
	 * Returns one duration per page, or null when pages is null.
	 */
	public float[] getTabWeights() {
		float[] weights = null;
		if (pages != null) {
			int count = pages.size();
			weights = new float[count];
			for (int i = 0; i < count; i++) {
				weights[i] = ((BasicSprite) pages.get(i)).getDuration();
			}
		}
		return weights;
	}
	
	/**
	 * Reloads the view of every table page outside index 3, then sets snapping.
	 */
	public void refreshChildren() {
	    DeskTableSprite tab3;
		for (int i = 0; i < pages.size(); i++) {
			if (i != TAB_INDEX_4) {
				BasicSprite tab = (BasicSprite) pages.get(i);
				if (tab instanceof DeskTableSprite) {
					tab3 = (DeskTableSprite) tab;
					tab3.reloadView();
				}
			}
		}
		snapping = true;
	}
	
	/**
	 * Reads the book page's title; with pages null it returns null.
	 */
	public String getTabTitle() {
		return pages != null ? ((BookSprite) pages.get(TAB_INDEX_4)).getTitleText() : null;
	}
	
	public void clearTab4() {
		if (pages != null) {
		    BasicSprite tab = (BasicSprite) pages.get(TAB_INDEX_4);
			((BookSprite) tab).resetBook();
		}
	}
	
	@Override
	protected void activatePages() {
		super.activatePages();
		if (listener != null) {
			listener.setEnabled(false);
		}
	}
	
	@Override
	protected void deactivatePages() {
	    int index = getSelectedIndex();
		if (index == TAB_INDEX_4) {
		    int state;
			state = getSelectedPage().getState();
			if (state == 0 && listener != null) {
				listener.setEnabled(true);
			}
		} else if (listener != null) {
			listener.setEnabled(true);
		}
	}
	
}

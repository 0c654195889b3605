/*
 * Applies item-level touch events from the list to the shared DeskListViewSprite, changing its
 * mode, painter, data manager, camera and optional callback. Most handlers branch on
 * controller.mode, so the same event means different things in different modes, and several move
 * the sprite on with setMode: 1 after a long press, 3 when a group is opened, 8 on swipe start in
 * mode 2, and 4 or 6 on swipe cancel. Opening a group follows one fixed sequence, which
 * onItemDeselected and onItemFocused both repeat. Every use of controller.callback is preceded by
 * a null check.
 */
package jp.co.welrirel.exapps.deskapp.app.list;

import jp.co.welrirel.bsfw.cmc.content.ContentInfo2;
import jp.co.welrirel.exapps.deskapp.DeskApp;
import jp.co.welrirel.exapps.deskapp.app.data.DataItem;
import jp.co.welrirel.exapps.deskapp.app.data.DataLoader;
import jp.co.welrirel.exapps.deskapp.app.title.BrowserTab;
import jp.co.welrirel.exapps.deskapp.app.title.DisplayItem;
import jp.co.welrirel.exapps.deskapp.layout.ScreenLayout;
import jp.co.welrirel.exapps.deskapp.tabcarousel.PageInfo;
import jp.co.welrirel.exapps.deskapp.tabcarousel.TabCarousel;
import jp.co.welrirel.util.BookAppUtil;

//@formatter:off
/**
 * ディスプレイアイテムイベントを処理する
 */
//@formatter:on
class ItemEventHandler implements ItemListener {
	/**
	 * The sprite whose fields this handler reads and writes; MultiTouchHandler, ScrollEventHandler
	 * and SelectionEventHandler hold the same kind of reference and share that state.
	 */
	final DeskListViewSprite controller;
	ItemEventHandler(DeskListViewSprite controller) {
		this.controller = controller;
	}

	/**
	 * 選択状態になったときのハンドラー
	 */
	@Override
	public void onItemSelected(int index) {
		// Only modes 0 and 2 react to selection; any other mode leaves the event unhandled.
		switch (controller.mode) {
			case 0:
			case 2:
				DisplayItem item = controller.itemList.getItem(index);
				controller.controller.setInteractive(true);
				if (null != controller.callback) {
					controller.callback.startAnimation();
					controller.callback.resumeView();
					controller.callback.finishView();
				}
				// Highlighting needs the MODE_TAP bit in the carousel flags; in mode 2 group items
				// are excluded, while in mode 0 groups are highlighted too. Example: MODE_TAP set,
				// mode 2, a group item gives false, so nothing is shown.
				if ((((TabCarousel) ((BrowserTab) controller.getTab()).getCarousel()).getFlags() & TabCarousel.MODE_TAP) == TabCarousel.MODE_TAP && (!item.isGroup() || controller.mode != 2)) {
					controller.controller.showItem(item, item.getPosition(), ScreenLayout.colorGray);
					// Remembered so that MultiTouchHandler.onPinchStep can reset its animator and
					// hide it in white when a pinch begins to move.
					controller.draggedItem = item;
				}
				break;
		}
	}
	/**
	 * 長押しが有効になったときのハンドラー
	 */
	@Override
	public void onItemLongPressed(int index) {
		// A long press is ignored unless MODE_TAP is set and no menu is shown.
		if ((((TabCarousel) ((BrowserTab) controller.getTab()).getCarousel()).getFlags() & TabCarousel.MODE_TAP) == TabCarousel.MODE_TAP && !controller.isMenuShown()) {
			if (null != controller.callback) {
				controller.callback.clearSelection();
			}
			// The data item is taken from the data manager's currently selected list at the same
			// index as the display item.
			DataItem dataItem = controller.dataManager.getItem(controller.dataManager.getSelectedIndex()).getItem(index);
			ContentInfo2 info = dataItem.getContent();
			// A non-permanent item whose group is expired opens the out-of-time dialog instead of
			// the zoom view.
			if (!dataItem.permanent && BookAppUtil.isBookExpired(controller.context, info.getGroupName())) {
				((DeskApp) controller.context).openOutTimeDialog(dataItem);
			} else {
				DisplayItem item = controller.itemList.getItem(index);
				// Missing items and group items do nothing, and without a callback the zoom view
				// is not entered.
				if (null != item && null != controller.callback && !item.isGroup()) {
					DataItem data = item.dataItem;
					controller.selectedItem = new PageInfo(index, data.missingUrl, data.hasLocalFile || data.needsDownload, data.hasCount, data.flagged, controller.dataManager.getSelectedIndex(), info.getContentId(), data);
					controller.callback.updateZoomItem(controller.selectedItem);
					// The current zoom is reset only when leaving mode 0.
					if (controller.mode == 0) {
						controller.controller.resetCurrentZoom();
					}
					// The item is scrolled into place, the painter stays visible but inactive, and
					// the layout is updated only after the switch to mode 1 so it sees the new
					// mode.
					controller.scrollBy(index);
					controller.painter.setActive(false);
					controller.setZoomAnimation(null);
					controller.painter.setVisible(true);
					controller.setMode(1, null);
					controller.updateLayout();
				}
			}
		}
	}
	/**
	 * 選択状態が解除されたときのハンドラー
	 */
	@Override
	public void onItemDeselected(int index) {
		DisplayItem item = controller.itemList.getItem(index);
		// Only a group, and only when no menu is shown, is handled; plain items are ignored.
		if (null != item && item.isGroup() && !controller.isMenuShown()) {
			DataLoader loader = controller.dataManager.getBookList();
			// A missing book list counts as selection 0, which blocks opening; only -1 from the
			// loader lets the group open.
			int selection = loader != null ? loader.getSelectedIndex() : 0;
			if (controller.mode == 0 && selection == -1) {
				((DeskApp) controller.context).setAllDisable(true);
				// The previous selected index is saved before selectIndex replaces it.
				controller.focusIndex = controller.dataManager.getSelectedIndex();
				controller.dataManager.selectIndex(index);
				// The reload follows selectIndex so the loaded data belongs to the newly selected
				// group.
				controller.dataManager.reload();
				controller.selectItem(index);
				controller.painter.setTarget(index);
				controller.painter.commit();
				controller.setMode(3, null);
				controller.controller.resetCurrentZoom();
				controller.controller.hideFocus(index);
				if (null != controller.callback) {
					controller.callback.clearSelection();
				}
			}
			// Focus is cleared for any group handled here, even when the group was not opened.
			controller.setFocusIndex(-1);
		}
	}
	/**
	 * スワイプがリリースされたときのハンドラー
	 */
	@Override
	public void onItemSwipeStart(int index) {
		// While a menu is shown, a swipe start is handled like hover enter: the selection is
		// cleared and interaction is switched off.
		if (controller.isMenuShown()) {
			onItemHoverEnter(index);
		} else {
			switch (controller.mode) {
				case 2:
					if (null != controller.callback) {
						controller.callback.showOverlay();
					}
					// The result of selectItem is passed on so the controller's selected flag
					// matches the sprite's.
					boolean isSelected = controller.selectItem(index);
					controller.setMode(8, null);
					controller.controller.setSelected(index, isSelected);
					break;
			}
		}
	}

	/**
	 * スワイプがキャンセルされたときのハンドラー
	 */
	@Override
	public void onItemSwipeCancel(int index) {
		((DeskApp) controller.context).setAllDisable(true);
		// After disabling everything, mode 6 clears the painter and hides the overlay, 7 commits
		// the target and drops to 4, 4 commits the target and hides focus, and 8 returns to 6,
		// undoing the mode 8 entered in onItemSwipeStart.
		switch (controller.mode) {
			case 6:
				controller.painter.clear();
				if (null != controller.callback) {
					controller.callback.resetView();
				}
				if (null != controller.callback) {
					controller.callback.hideOverlay();
				}
				break;
			case 7:
				controller.painter.setTarget(index);
				controller.painter.commit();
				controller.setMode(4, null);
				break;
			case 4:
				controller.painter.setTarget(index);
				controller.painter.commit();
				controller.controller.hideFocus(index);
				break;
			case 8:
				controller.painter.clear();
				controller.setMode(6, null);
				if (null != controller.callback) {
					controller.callback.hideOverlay();
				}
				break;
		}
	}
	/**
	 * アイテムがフォーカスされたときのハンドラー
	 */
	@Override
	public void onItemFocused(int index) {
		DisplayItem item = controller.itemList.getItem(index);
		if (null != item) {
			// Groups go through the same opening sequence as onItemDeselected; other items start
			// their item animation and bring the camera's current state to its target.
			if (item.isGroup()) {
				if (!controller.isMenuShown()) {
					DataLoader loader = controller.dataManager.getBookList();
					int selection = loader != null ? loader.getSelectedIndex() : 0;
					if (controller.mode == 0 && selection == -1) {
						((DeskApp) controller.context).setAllDisable(true);
						controller.focusIndex = controller.dataManager.getSelectedIndex();
						controller.dataManager.selectIndex(index);
						controller.dataManager.reload();
						controller.selectItem(index);
						controller.painter.setTarget(index);
						controller.painter.commit();
						controller.setMode(3, null);
						controller.controller.resetCurrentZoom();
						controller.controller.hideFocus(index);
					}
					controller.setFocusIndex(-1);
				}
			} else {
				((DeskApp) controller.context).setAllDisable(true);
				controller.startItemAnimation(index);
				controller.clearAnimation();
				controller.camera.syncCurrentToTarget();
			}
			// Runs for any item that exists, whether group or not.
			if (null != controller.callback) {
				controller.callback.clearSelection();
			}
		}
	}
	/**
	 * ジェスチャー操作が有効になったときのハンドラー
	 */
	@Override
	public void onItemHoverEnter(int index) {
		// Hover enter, hover leave and scrolling all do the same thing: clear the callback's
		// selection and turn interaction off.
		if (null != controller.callback) {
			controller.callback.clearSelection();
		}
		controller.controller.setInteractive(false);
	}
	/**
	 * ジェスチャー操作が無効になったときのハンドラー
	 */
	@Override
	public void onItemHoverLeave(int index) {
		if (null != controller.callback) {
			controller.callback.clearSelection();
		}
		controller.controller.setInteractive(false);
	}
	/**
	 * 画面がスクロールされたときのハンドラー
	 */
	@Override
	public void onItemScrolled(int index) {
		if (null != controller.callback) {
			controller.callback.clearSelection();
		}
		controller.controller.setInteractive(false);
	}
}

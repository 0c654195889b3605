/*
 * Turns item events into actions on the Scene3DView owner. A selection tints the item gray, but
 * only in carousel tap mode. An open request either shows the expiry dialog, or builds a PageInfo,
 * notifies the touch listener and scrolls to the page. A close calls setAllDisable(true), animates
 * the item and recenters focus.
 */
package jp.co.welrirel.exapps.deskapp.app.grideye;

import jp.co.welrirel.bsfw.cmc.content.ContentInfo2;
import jp.co.welrirel.exapps.deskapp.DeskApp;
import jp.co.welrirel.exapps.deskapp.app.data.DataItem;
import jp.co.welrirel.exapps.deskapp.app.board.render.BookSprite;
import jp.co.welrirel.exapps.deskapp.app.board.render.DisplayItem;
import jp.co.welrirel.exapps.deskapp.layout.ScreenLayout;
import jp.co.welrirel.exapps.deskapp.tabcarousel.PageInfo;
import jp.co.welrirel.exapps.deskapp.tabcarousel.TabCarousel;
import jp.co.welrirel.util.BookAppUtil;

// アイテム選択操作の通知を仲介して処理するリスナー
class ItemActionListener implements ItemListener {
    final Scene3DView owner;

    ItemActionListener(Scene3DView owner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(int pos) {
        // The owner's parent sprite must be a BookSprite whose own parent is a TabCarousel;
        // otherwise the casts below throw ClassCastException.
        DisplayItem item = owner.items.getDisplayItem(pos);
        // Highlighting applies only while the carousel's MODE_TAP flag is set; otherwise the
        // selection is ignored and pendingItem keeps its previous value.
        int carouselFlags = ((TabCarousel)((BookSprite)owner.getParentSprite()).getParentSprite()).getFlags();
        if ((carouselFlags & TabCarousel.MODE_TAP) == TabCarousel.MODE_TAP) {
            owner.menu.animateInstant(item, item.getColorState(), ScreenLayout.colorGray);
            owner.pendingItem = item;
        }
    }

    @Override
    public void onItemOpenRequested(int pos) {
        // Data comes from itemStore entry 4, the same 4 later passed into PageInfo; an expired
        // license ends here with only the dialog and the final redraw.
        DataItem data = owner.itemStore.getItem(4).getItem(pos);
        ContentInfo2 contentInfo = data.getContent();

        //ライセンス更新期限切れの判定
        boolean isOutTime = BookAppUtil.isBookExpired(owner.context, contentInfo.getExpiry());
        if (isOutTime) {
            ((DeskApp) owner.context).openOutTimeDialog(data);
        } else {
            DisplayItem displayItem = owner.items.getDisplayItem(pos);
            // selectedItem and onItemActivated need a display item, but the attribute change,
            // render disable and scroll below run even when it is null.
            if ( null != displayItem ) {
                DataItem dataItem = displayItem.dataItem;
                owner.selectedItem = new PageInfo(pos, dataItem.missingUrl, dataItem.hasLocalFile||dataItem.needsDownload,dataItem.hasCount, dataItem.flagged, 4, contentInfo.getContentId(), dataItem);
                owner.touchListener.onItemActivated(owner.selectedItem);
            }

            owner.setAttribute(1, null);
            owner.disableRender();
            owner.scrollToPage(pos);
        }
        owner.requestRedraw();
    }

    @Override
    public void onItemClosed(int pos) {
        ((DeskApp) owner.context).setAllDisable(true);
        owner.animateItem(pos);
        owner.centerFocus();
        owner.focusController.update();
    }
}

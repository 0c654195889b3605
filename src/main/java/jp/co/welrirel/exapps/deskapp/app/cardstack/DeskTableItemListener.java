/*
 * Passes texture callbacks to one DeskTableItem: a ready texture locks the item, and errors are
 * ignored.
 */
package jp.co.welrirel.exapps.deskapp.app.cardstack;

import jp.co.welrirel.texture.TextureCallback;

class DeskTableItemListener implements TextureCallback {

    final DeskTableItem item;

    DeskTableItemListener(DeskTableItem item) {
        this.item = item;
    }

    @Override
    public void onReady() {
        item.lock();
    }

    @Override
    public void onError() {

    }

}

package jp.co.welrirel.exapps.deskapp.app.cardstack;

import jp.co.welrirel.engine.render.texture.TextureCallback;

/**
 * Texture callback that locks the owning item once its texture has loaded.
 */
class DeskTableItemListener implements TextureCallback {

    final DeskTableItem item;

    DeskTableItemListener(DeskTableItem item) {
        this.item = item;
    }

    @Override
    public void onTextureLoaded() {
        item.lock();
    }

    @Override
    public void onTextureFailed() {

    }

}

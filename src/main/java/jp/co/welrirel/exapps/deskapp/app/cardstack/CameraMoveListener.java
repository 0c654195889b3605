package jp.co.welrirel.exapps.deskapp.app.cardstack;

import jp.co.welrirel.graphics.scene.Camera2;
import jp.co.welrirel.graphics.scene.CameraListener;

/**
 * Republishes the card table's scroll metrics whenever its camera moves.
 */
class CameraMoveListener implements CameraListener {
    final DeskTableSprite outer;

    CameraMoveListener(DeskTableSprite sprite) {
        this.outer = sprite;
    }

    @Override
    public void onCameraUpdated(Camera2 camera, int tiltLevel) {
        this.outer.updateSelection();
    }
}

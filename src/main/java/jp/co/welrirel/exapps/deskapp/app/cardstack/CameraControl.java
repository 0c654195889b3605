package jp.co.welrirel.exapps.deskapp.app.cardstack;

import jp.co.welrirel.exapps.deskapp.table.GridLayout;
import jp.co.welrirel.graphics.scene.Camera2;

/**
 * Moves the card table's camera in Y while a pinch keeps its pivot card in place. Positions are
 * the camera's target Y in world units, kept between the grid's spacing and content height.
 */
class CameraControl {

    private final Camera2 camera;

    private final GridLayout grid;

    /**
     * Target Y that the next update gives the camera.
     */
    float targetPos;

    CameraControl(final Camera2 camera, final GridLayout grid) {
        this.camera = camera;
        this.grid = grid;
    }

    /**
     * Sets the target and returns the camera's Y before it moves there.
     */
    float setTargetPos(final float pos) {
        targetPos = pos;
        return getCurrentPosition();
    }

    void setPosition(final float pos) {
        targetPos = pos;
    }

    /**
     * Returns the position nearest to pos that the camera may take.
     */
    float advance(final float pos) {
        final float minY = camera.scaleToWorld(grid.getSpacing());
        final float maxY = camera.scaleToWorld(grid.getContentHeight());
        return Math.max(minY, Math.min(maxY, pos));
    }

    float getCurrentPosition() {
        return camera.getTargetY();
    }

    void update() {
        camera.setTargetY(targetPos);
    }
}

package jp.co.welrirel.graphics.scene;

/**
 * Implementer can monitor camera updates for its values, via callback handler.
 */
public interface CameraListener {

    /**
     * Notify the to a listener when the camera object is updated.
     * @param camera the camera which is updated
     * @param tiltLevel peak/tilt level of the camera.
     */
    void onCameraUpdated (Camera2 camera, int tiltLevel);
}

package jp.co.welrirel.graphics.scene;

/**
 * Implementer can monitor values for its values, via callback handler.
 */
public interface ValueListener {

    /**
     * Notify the value changes
     * @param property unique ID of property value
     * @param value updated value
     */
    void onValueChanged (int property, Object value);
}

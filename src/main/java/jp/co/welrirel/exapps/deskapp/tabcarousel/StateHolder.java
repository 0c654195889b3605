/*
 * Wraps a single mutable DataItem reference in a public field.
 */
package jp.co.welrirel.exapps.deskapp.tabcarousel;

import jp.co.welrirel.exapps.deskapp.app.data.DataItem;

public class StateHolder {
    public DataItem state;

    public StateHolder(DataItem state) {
        this.state = state;
    }
}

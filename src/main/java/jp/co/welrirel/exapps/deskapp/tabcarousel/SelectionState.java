/*
 * Pairs a ContentInfo2 settings object with an enabled flag, both public and reassignable after
 * construction.
 */
package jp.co.welrirel.exapps.deskapp.tabcarousel;

import jp.co.welrirel.bsfw.cmc.content.ContentInfo2;

public class SelectionState {

    public ContentInfo2 settings;
    public boolean      enabled;

    public SelectionState(ContentInfo2 settings, boolean enabled) {
        this.settings = settings;
        this.enabled  = enabled;
    }

}

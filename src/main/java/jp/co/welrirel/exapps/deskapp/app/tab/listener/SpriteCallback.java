/*
 * Callback that the tab handlers drive as owner.listener. They push state, mode, page, index,
 * source, enabled and flag values into it and dispatch typed events with data. The handlers check
 * it for null before each use.
 */
package jp.co.welrirel.exapps.deskapp.app.tab.listener;

import jp.co.welrirel.exapps.deskapp.app.cardstack.SpriteStatus;

public interface SpriteCallback {
    
    public int getState();

    public void setState(int state);
    
    public void dispatchEvent(int type, Object data);
    
    public void setEnabledFlag(Boolean enable);

    public void setIndex(Integer index);
    
    public void setSource(SpriteStatus status);

    public void setFlag(boolean flag);

    public void reset();

    public void setMode(int mod);

    public void setVisible(boolean visible);

    public int getMode();

    public void setPage(int page);

    public void setEditable(boolean enable);

    public void setLoading(boolean enable);

    public void setEnabled(boolean enable);

    public void setSelected(boolean selected);
}

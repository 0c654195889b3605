package jp.co.welrirel.xmdf.xmdfng.util;

import jp.co.welrirel.xmdf.xmdfng.listener.RenderState;

public interface PageViewer extends RenderState {

    boolean isPageVisible(int pageIndex);
    boolean canTurnPage(boolean direction);
    boolean canScroll(boolean direction);
    boolean tryStartEffect(boolean direction);
    void showOverlay(boolean visible);
    void pauseRender();
    boolean canResume();
    boolean isFinished();
}

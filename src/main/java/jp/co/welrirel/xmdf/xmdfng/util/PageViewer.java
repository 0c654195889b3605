/*
 * A single view-side interface that TouchController, GestureCallback, PageTurnHost,
 * HtmlPageCallback and GimViewHost each call, so one object can serve all of them. Every member is
 * a default method, and the interface extends RenderState. The HtmlPageCallback group gives bodies
 * to each RenderState method that ViewerDelegate overrides, so a class can implement PageViewer
 * while overriding nothing.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import android.graphics.Bitmap;
import android.graphics.Rect;

import jp.co.welrirel.xmdf.xmdfng.listener.RenderState;

/**
 * ページめくりのジェスチャを受けるビュー側の窓口。
 * 実装クラスごとに名前の違う同じ役割のメソッドを持つため、どのメソッドも既定の実装(何もしない、false、0、null)を持ち、
 * 実装クラスは自分の使うものだけを上書きします。
 */
public interface PageViewer extends RenderState {

    // TouchController が呼ぶもの
    default boolean isPageTurnGesture(int gesture) { return false; }
    default boolean isMultiTouchBlocked() { return false; }
    default boolean hasPage(boolean isForward) { return false; }
    /**
     * The void defaults do nothing, so calls such as onPageTurnStart, commitPage or onTurnFinished
     * have no effect on an implementer that does not override them.
     */
    default void onPageTurnStart(boolean isForward) {}
    default void onPageScroll() {}
    default boolean canDragPage(boolean isForward) { return false; }
    /**
     * This is the one boolean default that answers true, so an implementer overriding nothing
     * accepts touch while every other check answers false.
     */
    default boolean isTouchEnabled() { return true; }
    default int getPageDirection() { return 0; }

    // 宣言済みのもの
    default boolean isPageVisible(int pageIndex) { return false; }
    default boolean canTurnPage(boolean direction) { return false; }
    default boolean canScroll(boolean direction) { return false; }
    default boolean tryStartEffect(boolean direction) { return false; }
    default void showOverlay(boolean visible) {}
    default void pauseRender() {}
    default boolean canResume() { return false; }
    default boolean isFinished() { return false; }

    // GestureCallback が実装するもの
    default int getBinding() { return 0; }
    default Bitmap getAdjacentBitmap(boolean isNext) { return null; }
    default void movePage(boolean isForward, boolean scrollReset) {}
    default boolean supportsEffect(int flags) { return false; }
    default boolean isVertical() { return false; }
    default boolean canMove(boolean isForward) { return false; }
    default boolean isFlipping() { return false; }
    /**
     * The Rect and Bitmap defaults return null, so callers receive null from any implementer that
     * does not override them.
     */
    default Rect getFullRect() { return null; }
    default boolean handleEdge(boolean isForward) { return false; }
    default Rect getLeftRect() { return null; }
    default void resetBookmarkState(boolean isForward) {}
    default Rect getRightRect() { return null; }
    /**
     * The width and scale defaults are 0f; float division by them gives Infinity or NaN rather
     * than an exception, for example 100f / 0f is Infinity.
     */
    default float getPageWidth() { return 0f; }
    default Bitmap getCurrentBitmap() { return null; }
    default void onViewReset() {}
    default int getDirection() { return 0; }
    default void commitPage() {}
    default boolean isPageTurnEnabled() { return false; }
    default boolean isScrollable() { return false; }

    // PageTurnHost が実装するもの
    default int getTurnMode() { return 0; }
    default Bitmap getLookAheadBitmap(boolean isForward) { return null; }
    default void onTurnFinished(boolean useFlexScroll, boolean clearCanvas) {}
    default boolean canDragTurn(int direction) { return false; }
    default boolean isCenterSpread() { return false; }
    default boolean isEnableTurn(boolean isForward) { return false; }
    default boolean isEffectSupported() { return false; }
    default boolean canStartTurn(boolean isForward) { return false; }
    default Rect getViewRect() { return null; }
    default boolean checkTurnable(boolean isForward) { return false; }
    default void onTurnStart(boolean isForward) {}
    default float getViewWidth() { return 0f; }
    default void onTurnCanceled() {}
    default int getBackColor() { return 0; }
    default void onEffectDrawn() {}
    default boolean isSimpleTurn() { return false; }
    default boolean isFastTurn() { return false; }

    // HtmlPageCallback が実装するもの
    default void setFlags(boolean turnPageAllowed, boolean isReversed) {}
    default float getScale() { return 0f; }
    default Rect getRectA() { return null; }
    default Rect getRectB() { return null; }
    default Rect getRectC() { return null; }
    default int getType() { return 0; }
    /**
     * This no-argument canScroll is separate from canScroll(boolean), so overriding one leaves the
     * other answering false.
     */
    default boolean canScroll() { return false; }
    default void pauseView(boolean withPalette) {}
    default void reset() {}
    default Bitmap getSnapshot() { return null; }
    default void saveSnapshot() {}
    default int getStatus() { return 0; }
    default boolean canScrollHorizontally(boolean isReversed) { return false; }
    default boolean hasNextPage(boolean isReversed) { return false; }
    default boolean isVerticalLayout() { return false; }
    default boolean isRunning() { return false; }
    default boolean isReady() { return false; }
    default boolean canMoveByStep(int txtOnly) { return false; }
    default Bitmap getBitmap(boolean isPrev) { return null; }

    // GimViewHost が実装するもの
    default int getCurrentIndex() { return 0; }
    /**
     * Similar getters are independent defaults: overriding getPageImage does not change what
     * getPageBitmap, getCurrentBitmap or getSnapshot return.
     */
    default Bitmap getPageImage(boolean forward) { return null; }
    default void turnPage(boolean forward, boolean withEffect) {}
    default boolean isViewReady() { return false; }
    default boolean isLocked() { return false; }
    default boolean canFlick(boolean forward) { return false; }
    default boolean canMovePage(boolean forward) { return false; }
    default Rect getPageFrame() { return null; }
    default Rect getImageRect() { return null; }
    default Rect getVisibleRect() { return null; }
    default float getZoomScale() { return 0f; }
    default Bitmap getPageBitmap() { return null; }
    default void reload() {}
    default int getResizeSize() { return 0; }
    default void notifyBitmap() {}
    default boolean isZoomable() { return false; }
    default boolean isSelectable() { return false; }
    default boolean isBlocked(int direction) { return false; }
    default void flick(boolean _forward) {}

    // other callers
    default void onViewChange() {}
    default void onPageMoveStart() {}
    default void onEffectCanceled() {}
}

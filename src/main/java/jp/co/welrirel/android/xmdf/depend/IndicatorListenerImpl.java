package jp.co.welrirel.android.xmdf.depend;

import android.graphics.Rect;

import jp.co.welrirel.android.xmdf.IndicatorEventListener;
import jp.co.welrirel.xmdf.xmdfng.listener.Refreshable;

/**
 * Caches the last indicator values pushed through updateIndicator() so that the refresh listener
 * can read them through the getters.
 */
public class IndicatorListenerImpl implements IndicatorEventListener {
    /** インジゲータ更新リスナ. */
    private Refreshable _updateIndicatorListener = null;

    /** %単位で表される現在の見開き/ページ位置. */
    private long mPercent;

    /** コンテンツの現在の見開き位置/ページ位置. */
    private long mCurCellIdx;

    /** 設定されているコンテンツの総見開き数/総ページ数. */
    private long mAllCellNum;

    /** ページ関係のステータス. */
    private int mTurnPageStatus;

    /** 画面ステータス. */
    private int mBorderStatus;

    /** 前に読み込まれるコンテンツの種類. */
    private short mPrevFlowKind;

    /** 次に読み込まれるコンテンツの種類. */
    private short mNextFlowKind;

    /** 現在配置されているレイアウトの外接矩形情報. */
    private Rect mLayoutInfoRect = null;

    /**
     * ステータス判定処理.
     * @param turnPageStatus ページ関係ステータス
     * @param turnStatePage 判定ステータス
     * @return ture:対応あり false:対応なし
     */
    private static boolean getIsEnableStatus(final int turnPageStatus,
            final int turnStatePage) {
        // True only when every bit of turnStatePage is set; a mask of 0 is always true.
        return (turnPageStatus & turnStatePage) == turnStatePage;
    }

    public long getAllCellNum() {
        return mAllCellNum;
    }

    public int getBorderStatus() {
        return mBorderStatus;
    }

    public long getCurrentCellNum() {
        return mCurCellIdx;
    }

    /**
     * 指定したページ関係ステータスのビットがすべて立っているかを返す.
     * @param turnStatePage 判定ステータス
     * @return true:対応あり false:対応なし
     */
    public boolean getIsEnableTurnPage(final int turnStatePage) {
        return getIsEnableStatus(mTurnPageStatus, turnStatePage);
    }

    public Rect getLayoutInfoRect() {
        return mLayoutInfoRect;
    }

    public int getNextFlowKind() {
        return mNextFlowKind;
    }

    public long getPercent() {
        return mPercent;
    }

    public int getPrevFlowKind() {
        return mPrevFlowKind;
    }

    /**
     * リスナの設定.
     * @param listener リスナ
     */
    public void setUpdateIndicatorListener(final Refreshable listener) {
        _updateIndicatorListener = listener;
    }

    /**
     * Getter/Setterの値をUPDATEする.
     * @param percent %単位で表される現在の見開き/ページ位置
     * @param cellIdx コンテンツの現在の見開き位置/ページ位置
     * @param cellCount コンテンツの総見開き数/総ページ数
     * @param ttbRtl ページ関係のステータス
     * @param fullSingle 画面ステータス
     * @param prevResType 前のコンテンツの種類
     * @param nextResType 次のコンテンツの種類
     * @param lidX X(左上)
     * @param lidY Y(左上)
     * @param lidWidth width
     * @param lidHeight height
     */
    @Override
    public void updateIndicator(final long percent, final long cellIdx,
            final long cellCount, final int ttbRtl, final int fullSingle,
            final short prevResType, final short nextResType, final int lidX,
            final int lidY, final int lidWidth, final int lidHeight) {

        mPercent = percent;
        mCurCellIdx = cellIdx;
        mAllCellNum = cellCount;
        mTurnPageStatus = ttbRtl;
        mBorderStatus = fullSingle;
        mPrevFlowKind = prevResType;
        mNextFlowKind = nextResType;

        // A zero or negative width or height means there is no layout, and getLayoutInfoRect()
        // then returns null.
        if (lidWidth <= 0 || lidHeight <= 0) {
            // レイアウトの外接矩形情報が有効な範囲内の値ではない場合、nullを設定します
            mLayoutInfoRect = null;
        } else {
            // The Rect is reused across updates, so a caller holding the returned Rect sees it
            // change in place.
            if (mLayoutInfoRect == null) {
                mLayoutInfoRect = new Rect();
            }
            // Right and bottom are inclusive: for x=10 and width=5 the Rect spans 10 to 14.
            mLayoutInfoRect.set(
            		lidX, lidY, lidX + lidWidth - 1, lidY + lidHeight - 1);
        }

        // All fields are updated before refresh(), so the listener reads a consistent snapshot.
        if (_updateIndicatorListener != null) {
            // リスナ登録されている場合、UPDATEし通知する
            _updateIndicatorListener.refresh();
            }
    }
}

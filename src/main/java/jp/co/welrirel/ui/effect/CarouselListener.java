package jp.co.welrirel.ui.effect;

/**
 * <p>
 * CarouselWidget のイベントを受け取るインターフェースです。
 * </p>
 */
public interface CarouselListener {

    /**
     * カルーセルの切り替えが終わる時に呼び出されます。
     */
    void onSwitchFinished();

    /**
     * ページが切り替わった際に呼び出されます。
     *
     * @param index 切り替わったページのインデックス。
     */
    void onPageChanged(int index);
}

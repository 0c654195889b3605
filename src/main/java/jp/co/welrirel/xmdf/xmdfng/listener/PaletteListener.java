/*
 * Receives palette events: the palette ending with the view shown before it, bookmark icon
 * display, the end of character selection and body search, and palette exceptions.
 */
package jp.co.welrirel.xmdf.xmdfng.listener;

import android.view.View;

public interface PaletteListener {

    /**
     * パレットの終了を知らせるリスナー
     * @param beforeView 前に表示されていたView
     */
    public void paletEnd(View beforeView);

    /**
     * ブックマークアイコンを表示する
     */
    public void showBookMarkIcon();


    /** 文字選択用イベント処理 */
    /* 文字選択が終了した際のイベントの処理を行う。
     */
    public void endAnyCharSelect();

    /** 本文検索の終了イベント
     */
    public void endSearchBodyEvent();

    /** パレットで発生した例外を通知する
     */
    public void onPaletException(Exception e);

}

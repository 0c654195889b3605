package jp.co.welrirel.android.xmdf;

/**
 * 決定キーの通知リスナー.
 */
public interface KeyControlListener {

    /**
     * カーソル位置のリンク/イベントが実行された.
     *
     * @param info 実行されたイベントの情報
     * @return 処理結果
     */
    int enterKeyPressed(EventExecInfo info);
}

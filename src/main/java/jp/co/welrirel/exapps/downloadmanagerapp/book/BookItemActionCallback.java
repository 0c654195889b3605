package jp.co.welrirel.exapps.downloadmanagerapp.book;

/**
 * BookItemView からのイベントを通知するインタフェース for 書籍一覧画面でのアイテム.
 * 登録されたメソッドは、BookItemViewの内部ViewのOnClickListener経由で呼び出されます。
 *
 */
public interface BookItemActionCallback {

    /**
     * アイテムを選択してもらうコールバックメソッド.
     */
    void onItemSelected(int index);

    /**
     * アイテムをアクションしてもらうコールバックメソッド.
     */
    void onItemAction(int index);
}

package jp.co.welrirel.xmdf.xmdfng.listener;

/**
 * 文字選択パレットのイベントを処理するクラス
 */
public interface CharSelectHost extends PaletteHost{
    //次の辞書ボタンが使用不可に
	boolean isDisableDictionaryPage();
	//検索実行
	void requestSearch(String searchText);
	//文字選択状態か否かを
	boolean isCharSelect();
	//文字選択モードにする
	boolean setCharSelectMode();
}

/*
 * Keeps the pen-mode and loupe-mode radio groups of the mark palet mutually exclusive. When a
 * button in one group is checked, the other group in the current orientation's layout is cleared.
 * That group's listener is removed during clearCheck and then set back to the palet's group check
 * listener.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.content.res.Configuration;
import android.view.View;
import android.widget.RadioGroup;
import jp.co.welrirel.util.ViewIds;

/**
 * ペンモードとルーペモードのラジオボタンを同期させるリスナ
 */
class RadioSyncListener implements RadioGroup.OnCheckedChangeListener {

	/** このリスナの持ち主 */
	final MarkPalet palet;
	
	/**
	 * コンストラクタ
	 * @param markPalet このリスナの持ち主
	 */
	RadioSyncListener(MarkPalet markPalet) {
		this.palet = markPalet;
	}

	/**
	 * ラジオボタンが選択されたときの処理。
	 * 片方のラジオグループが選択されたら、もう片方の選択を解除する。
	 * @param group ラジオグループ。
	 * @param selectedId 選択されたラジオボタンのID。
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int selectedId) {
		if (palet.markModeController == null) {
			return;
		} else if (selectedId == -1) {
			return;
		}

		View layoutView;
		// Only the layout for the current orientation is compared, so a group from the other
		// layout matches neither branch and nothing changes.
		if(palet.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			layoutView = palet.portraitView;
		} else {
			layoutView = palet.landscapeView;
		}
		if (group == layoutView.findViewById(ViewIds.penModeGroup)) {
			// ペンモードのラジオボタンが選択された
			// ルーペモードのラジオボタンを未選択に
			// 選択解除の前にOnCheckedChangeをnullにしておく
			((RadioGroup) layoutView.findViewById(ViewIds.loupeModeGroup)).setOnCheckedChangeListener(null);
			((RadioGroup) layoutView.findViewById(ViewIds.loupeModeGroup)).clearCheck();
			((RadioGroup) layoutView.findViewById(ViewIds.loupeModeGroup)).setOnCheckedChangeListener(palet.groupCheckListener);
		} else if (group == layoutView.findViewById(ViewIds.loupeModeGroup)){
			// ルーペモードのラジオボタンが選択された
			// ペンモードのラジオボタンを未選択に
			// 選択解除の前にOnCheckedChangeをnullにしておく
			((RadioGroup) layoutView.findViewById(ViewIds.penModeGroup)).setOnCheckedChangeListener(null);
			((RadioGroup) layoutView.findViewById(ViewIds.penModeGroup)).clearCheck();
			((RadioGroup) layoutView.findViewById(ViewIds.penModeGroup)).setOnCheckedChangeListener(palet.groupCheckListener);
		}

	}
}

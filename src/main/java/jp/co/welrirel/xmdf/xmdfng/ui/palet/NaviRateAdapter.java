/*
 * Builds the rows of the navi rate list from the ArrayAdapter's default TextView, then sizes each
 * row to a 60dp height and 32sp text. When DeviceCompat.isInModelListI() is true the sizes are
 * used unscaled; otherwise both are multiplied by the viewer scale factor. Any failure yields a
 * blank TextView instead.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.welrirel.xmdf.xmdfng.DeviceCompat;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtil;

/**
 * Navi Rate Adapter
 */
class NaviRateAdapter extends ArrayAdapter {

	/** パレット **/
	final NaviPalet palet;
	
	/**
	 * コンストラクタ
	 * @param naviPalet パレット
	 * @param context コンテキスト
	 * @param resource リソースID
	 * @param items アイテム
	 */
	NaviRateAdapter(NaviPalet naviPalet, Context context, int resource, List items) {
		super(context, resource, items);
		this.palet = naviPalet;
	}

	/** {@inheritDoc} */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView text = null;
		try {
			text = (TextView) super.getView(position, convertView, parent);
			float scale = ViewerUtil.getScaleFactor(getContext());
			if(DeviceCompat.isInModelListI()) {
				//ラベルの基本高さ：60dp
				text.getLayoutParams().height = Math.round(Math.round(60.0F));
				//ラベルの基本テキストサイズ：32sp
				text.setTextSize(32.0F);
			}else {
				//ラベルの基本高さ：60dp
				text.getLayoutParams().height = Math.round(Math.round(60.0F * scale));
				//ラベルの基本テキストサイズ：32sp
				text.setTextSize(scale * 32.0F / palet.getResources().getDisplayMetrics().density);
			}
		}catch (Exception e){
			text = new TextView(getContext());
		}
		return text;
	}

}

package jp.co.welrirel.appparts.thumbnailmerge;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;

/**
 * <p>このクラスはサムネイルの生成に必要なデータを保持します.</p>
 */
public class ThumbnailItem {

	/**
	 * ThumbnailItem オブジェクトを使用して画像を生成する際のフォントを表します.<br/>
	 * 変更しない場合デフォルトではTypeface.SERIFが指定されます.
	 */
	public Typeface typeface = Typeface.create(Typeface.SERIF,
			Typeface.NORMAL);
	/**
	 * ThumbnailItem オブジェクトを使用してテキストを表示する画像を生成する際の文字サイズを指定します.
	 */
	public int textSize = 10;
	/**
	 * ThumbnailItem オブジェクトを使用してテキストを表示する画像を生成する際のテキスト色を指定します.
	 */
	public int textColor = Color.BLACK;
	/**
	 * ThumbnailItem オブジェクトを使用してテキストを表示する画像を生成する際の背景色を指定します.
	 */
	public int canvasColor = 0x00000000;
	/**
	 * サムネイルに対する回転角度を表します.
	 */
	public int rotation = 0;
	/**
	 * サムネイルの表示位置を表します.
	 */
	public int position = ThumbnailMergeView.ALIGN_TOP_LEFT;
	/**
	 * サムネイルとするイメージを表します.
	 */
	public Bitmap image = null;

	/**
	 * サムネイルとなるイメージを作成するためのテキストを指定します.
	 */
	public String text = null;

}

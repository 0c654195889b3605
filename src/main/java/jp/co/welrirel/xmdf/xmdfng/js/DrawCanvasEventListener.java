package jp.co.welrirel.xmdf.xmdfng.js;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.webkit.WebView;

/**
 * WebViewイベントリスナークラス
 */
public interface DrawCanvasEventListener {

	/**
	** Canvasの内容を反映する
	**/
	public void flush();

	/**
	** 更新状態設定
	** Parameter:
	** flag 				更新状態を指定
	**/
	public void setUpdating(boolean flag);

	/**
	** 更新状態を返却する
	** Returns: 			更新状態
	**/
	public boolean isDrawing();

	/**
	** 塗りつぶし領域設定
	** Parameter:
	** rect 				矩形
	** color 				色指定
	**/
	public void clearRect(Rect rect, int color);

	/**
	** 内部Canvasを返却
	** Returns:			内部Canvas
	**/
	public Canvas getCanvas();

	/**
	**	WebViewを返却
	** Returns:			WebView
	**/
	public WebView getWebView();

	/**
	** WebView書き込み完了イベント
	**/
	public void onDrawCompleted();

	/**
	** ファイルを読み出す
	** Parameter:
	** path 				ファイルのパス
	** Returns:			バイト配列
	**/
	public byte[] readFile(String path);
}

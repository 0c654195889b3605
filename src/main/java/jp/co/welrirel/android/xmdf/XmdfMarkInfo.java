package jp.co.welrirel.android.xmdf;

/**
 * XMDFマーキング情報を扱うクラス
 * <br><br>
 * XMDFシステム提供のマーキング機能で利用。<br>
 * マーキング機能を利用する場合、アプリケーションでマーキング情報永続化＝栞，<br>
 * 単語帳処理を用意して、マーキング情報クラスXmdfMarkInfoの各メンバを<br>
 * 永続化してXMDFシステムに渡す（栞復元のセットなど）。<br>
 * <br>
 * なお、前提としてフローキーは<br>
 * 0:@bodyフロー<br>
 * 1:@searchフロー<br>
 * として規定する。<br><br>
 */
public class XmdfMarkInfo {
	
	/** 開始開始位置文字オフセット */
	private int start_offset;
	
	/** 終了位置文字オフセット */
	private int end_offset;
	
	/** 矩形情報位置番号 */
	private int position;

	/** マーキング情報*/
	private String marker; 
	
	/** 色情報 */
	private int color; 
	
	/** 削除許可属性情報 */
	private int permitType; 
	
	/** フローキー */
	private int flow_key;

	
	/**
	 * コンストラクタ<br>
	 * 各メンバ変数に値をセット<br>
	 * 各パラメータ値が０以上の値のみ受付
	 * @param flow_key	フローキー
	 * @param start_offset 開始開始位置文字オフセット
	 * @param end_offset 終了位置文字オフセット
	 * @param position 矩形情報位置番号
	 * @param color 色情報
	 * @param marker マーキング情報
	 * @param permitType 削除許可属性情報（0:自由削除可能）
	 * @throws IllegalArgumentException 各パラメータ値が０未満の値
	 */
	public XmdfMarkInfo(int flow_key, int start_offset, int end_offset, int position, int color, String marker, int permitType)
	{
		// Only these four values are range-checked. color and permitType may be any int, and
		// marker may be null.
		if( flow_key < 0 || start_offset < 0 || end_offset < 0 || position < 0){
			// The exception carries no message, so callers cannot tell which argument was
			// negative.
			throw new IllegalArgumentException();
		}
		this.flow_key = flow_key;
		this.start_offset = start_offset;
		this.end_offset = end_offset;
		this.position = position;
		this.marker = marker;
		this.color = color;
		// Nothing requires start_offset <= end_offset, here or in the setters.
		this.permitType = permitType;
	}


	/**
	 * コンストラクタ<br>
	 * 各メンバ変数に値をセットしない<br>
	 */
	public XmdfMarkInfo()
	{
	}


	/**
	 * 終了位置文字オフセットを取得する。
	 * @return 終了位置文字オフセット
	 */
	public int getEndOffset(){
		return this.end_offset;
	}

	
	/**
	 * フローキーを取得する
	 * @return フローキー
	 */
	public int getFlowKey(){
		return this.flow_key;
	}


	/**
	 * マーキング色を取得する。
	 * @return マーキング色
	 */
	public int getMarkColor(){
		return this.color;
	}


	/**
	 * マーキング許可属性(0:自由削除可、以外のときは保護削除を許可)を取得する。<br>
	 * アプリ個別対応用の為の予備情報（マーキング操作時のオプション＝アプリでピックアップするもの）として<br>
	 * 本項目の情報をXMDFシステムに渡すことが出来る。
	 * @return マーキング許可属性
	 */
	public int  getMarkPermitType(){
		return this.permitType;
	}

	/**
	 * マーキングの種別を表す文字列を取得する。
	 * @return マーキング種別
	 */
	public String getMarker(){
		return this.marker;
	}


	/**
	 * 矩形情報の位置を取得する。
	 * @return 矩形位置
	 */
	public int getPosition(){
		return this.position;
	}


	/**
	 * 開始位置文字オフセットを取得する。
	 * @return 開始位置文字オフセット
	 */
	public int getStartOffset(){
		return this.start_offset;
	}


	/**
	 * 終了位置文字オフセットをセットする。
	 * @param end_offset 終了位置の文字オフセット
	 * @throws IllegalArgumentException end_offsetが負数の場合
	 */
	public void setEndOffset(int end_offset) {
		if( end_offset < 0 ){
			throw new IllegalArgumentException();
		}
		this.end_offset = end_offset;
	}

	
	/**
	 * フローキーをセットする
	 * @param flow_key フローキー値
	 * @throws IllegalArgumentException flow_keyが負数の場合
	 */
	public void setFlowKey(int flow_key){
		if( flow_key < 0 ){
			throw new IllegalArgumentException();
		}
		this.flow_key = flow_key;
	}
	


	/**
	 * マーキング色をセットする。<br>
	 * @param color マーキング色
	 */
	public void setMarkColor(int color){
		this.color = color;
	}
	

	/**
	 * マーキング許可属性(0:自由削除可、以外のときは保護削除を許可)をセットする。<br>
	 * アプリ個別対応用の為の予備情報（マーキング操作時のオプション＝アプリでピックアップするもの）として<br>
	 * 本項目の情報をXMDFシステムに渡すことが出来る。
	 * @param permitType マーキング許可属性
	 */
	public void setMarkPermitType(int permitType){
		this.permitType = permitType;
	}

	/**
	 * マーキングの種別を表す文字列をセットする。
	 * @param marker マーキング種別
	 */
	public void setMarker(String marker){
		this.marker = marker;
	}


	/**
	 * 矩形情報の位置をセットする。
	 * @param position 矩形位置
	 * @throws IllegalArgumentException position値が負数の場合
	 */
	public void setPosition(int position){
		if (position < 0) {
			throw new IllegalArgumentException();
		}
		this.position = position;
	}


	/**
	 * 開始開始位置文字オフセットをセットする。
	 * @param start_offset 開始開始位置文字オフセット値
	 * @throws IllegalArgumentException start_offsetが負数の場合
	 */
	public void setStartOffset(int start_offset){
		if( start_offset < 0 ){
			throw new IllegalArgumentException();
		}
		this.start_offset = start_offset;
	}

}

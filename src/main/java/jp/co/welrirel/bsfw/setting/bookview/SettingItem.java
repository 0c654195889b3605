package jp.co.welrirel.bsfw.setting.bookview;

/**
 * 設定表示用アイテム
 */
public class SettingItem {

	/**
	 * 位置
	 */
	private int position = -1;
	
	/**
	 * タイトル
	 */
	private String title = null;
	
	/**
	 * サブタイトル
	 */
	private String subtitle = null;
	
	/**
	 * サマリー
	 */
	private String summary = null;

	/**
	 * コンストラクタ
	 * 
	 * @param position
	 *            位置
	 * @param title
	 *            タイトル
	 * @param subtitle
	 *            サブタイトル
	 * @param summary
	 *            サマリー
	 */
	public SettingItem(int position, String title, String subtitle, String summary) {
		// Position defaults to -1 only through the field initialiser; this constructor always
		// overwrites it with the caller's value.
		this.position = position;
		this.title = title;
		this.subtitle = subtitle;
		this.summary = summary;
	}

	/**
	 * 位置を取得します。
	 * 
	 * @return 位置
	 */
	public int getPosition() {
		return position;
	}

	/**
	 * 位置をセットします。
	 * 
	 * @param position
	 *            位置
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * タイトルを設定します。
	 * 
	 * @param name
	 *            タイトル
	 */
	public void setTitle(String name) {
		// The parameter is named name but sets the title; the same mismatch applies to id in the
		// subtitle and summary setters.
		title = name;
	}

	/**
	 * タイトルを取得します。
	 * 
	 * @return タイトル
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * サブタイトルを設定します。
	 * 
	 * @param id
	 *            サブタイトル
	 */
	public void setSubtitle(String id) {
		subtitle = id;
	}

	/**
	 * サブタイトルを取得します。
	 * 
	 * @return サブタイトル
	 */
	public String getSubtitle() {
		return subtitle;
	}

	/**
	 * サマリーを設定します。
	 * 
	 * @param id
	 *            サマリー
	 */
	public void setSummary(String id) {
		summary = id;
	}

	/**
	 * サマリーを取得します。
	 * 
	 * @return サマリー
	 */
	public String getSummary() {
		return summary;
	}
}

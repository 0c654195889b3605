/*
 * Maps integer content-type codes to new XmlProcessor instances. XmlProcessor.parseXml2 calls
 * create with the code a parent lists for a nested element, then lets the returned processor read
 * that element. Every matched code yields a fresh instance, so no parse state carries over between
 * calls. Four codes (category, brand, genre, publisher) share IdNameValueProcessor and differ only
 * in root tag and type id.
 */
package jp.co.welrirel.bsfw.serversync.processor;

/**
 * ファクトリのクラス、コンテントの種類すべて対応するxmlパースするクラスを作成する。
 * 
 */
public class ProcessorFactory {
	/**
	 * TYPE_SOFTWARE
	 */
	public static final int TYPE_SOFTWARE = 1;

	/**
	 * TYPE_SUBSCRIPTION
	 */
	public static final int TYPE_SUBSCRIPTION = 2;

	/**
	 * TYPE_TOPIC
	 */
	public static final int TYPE_TOPIC = 3;

	/**
	 * TYPE_MESSAGE
	 */
	public static final int TYPE_MESSAGE = 4;

	/**
	 * TYPE_SCHEDULE
	 */
	public static final int TYPE_SCHEDULE = 5;

	/**
	 * TYPE_BRAND
	 */
	public static final int TYPE_BRAND = 6;

	/**
	 * TYPE_GENRE
	 */
	public static final int TYPE_GENRE = 7;

	/**
	 * TYPE_SERIES
	 */
	public static final int TYPE_SERIES = 8;

	/**
	 * TYPE_PUBLISHER
	 */
	public static final int TYPE_PUBLISHER = 9;

	/**
	 * TYPE_CATEGORY
	 */
	public static final int TYPE_CATEGORY = 10;

	/**
	 * TYPE_DOWNLOAD
	 */
	public static final int TYPE_DOWNLOAD = 11;

	/**
	 * TYPE_CONTENT
	 */
	public static final int TYPE_CONTENT = 12;

	/**
	 * TYPE_TICKET
	 */
	public static final int TYPE_TICKET = 13;

	/**
	 * TYPE_USER_DATA
	 */
	public static final int TYPE_USER_DATA = 14;

	/**
	 * TYPE_DEVICE
	 */
	public static final int TYPE_DEVICE = 15;

	/**
	 * TYPE_RECOMMEND
	 */
	public static final int TYPE_RECOMMEND = 16;

	/**
	 * ファクトリメソット
	 * @param type コンテントの種類
	 * @return 対応するxmlパースするクラス
	 */
	public static XmlProcessor create(int type) {
		// Stays null for any code without a case, such as 0 or 17; the parse loop skips the
		// element when it gets null.
		XmlProcessor processor = null;

		switch (type) {
			case TYPE_DOWNLOAD:
				processor = new LabelProcessor();
				break;
			case TYPE_RECOMMEND:
				processor = new RecommendProcessor();
				break;
			case TYPE_TICKET:
				processor = new ContentProcessor();
				break;
			case TYPE_CATEGORY:
				// The tag string is the root tag that ends this child's parse loop, and the id is
				// what its getType reports.
				processor = new IdNameValueProcessor("category", TYPE_CATEGORY);
				break;
			case TYPE_CONTENT:
				processor = new ProductProcessor();
				break;
			case TYPE_SOFTWARE:
				processor = new SDDlListProcessor();
				break;
			case TYPE_SUBSCRIPTION:
				processor = new SubscriptionProcessor();
				break;
			case TYPE_TOPIC:
				processor = new TopicProcessor();
				break;
			case TYPE_SCHEDULE:
				processor = new AuthorProcessor();
				break;
			case TYPE_BRAND:
				processor = new IdNameValueProcessor("brand", TYPE_BRAND);
				break;
			case TYPE_GENRE:
				processor = new IdNameValueProcessor("genre", TYPE_GENRE);
				break;
			case TYPE_PUBLISHER:
				processor = new IdNameValueProcessor("publisher", TYPE_PUBLISHER);
				break;
			case TYPE_SERIES:
				processor = new SeriesProcessor();
				break;
			case TYPE_USER_DATA:
				processor = new UserDataProcessor();
				break;
			case TYPE_MESSAGE:
				processor = new ArchiveTopicProcessor();
				break;
			case TYPE_DEVICE:
				processor = new BookInfoProcessor();
				break;
			default:
				break;
		}
		return processor;
	}

}

/*
 * Checks content list rows. accepts requires any non-null VIEW_ID to appear exactly once in the
 * given list. validate then walks every row and throws 76107 at the first CONTENT_LIST_ID that is
 * null or below 1.
 */
package jp.co.welrirel.xmdf.xmdfng.util.validation;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;
import jp.co.welrirel.xmdf.xmdfng.db.dao.DaoBase;
import jp.co.welrirel.xmdf.xmdfng.db.dao.Daotbl_contentlist;

/**
 * 各テーブル内や複数テーブル間のフィールドの値をチェックするクラス
 *
 */
public class ContentListValidator extends FieldValidator {

	/**
	 * 注目要素の VIEW_ID が一意かチェックする
	 */
	@Override
    public boolean accepts(ArrayList daobase, DaoBase dao) {
		Daotbl_contentlist daoCl = (Daotbl_contentlist)dao;
		// countOccurrences stops counting at 2, so a duplicate gives 2 and an absent value gives
		// 0, and both fail.
		return (daoCl.getCOLV_view_id() == null || super.countOccurrences(daobase, daoCl.getCOLV_view_id()) == 1);
	}

	/**
	 * loop 終了後にバリデート (一貫性チェック) するメソッド。<br>
	 */
	@Override
    public void validate(ArrayList daobase) throws XmdfException2 {
		Iterator it = daobase.iterator();
		while(it.hasNext()){
			Daotbl_contentlist dao = (Daotbl_contentlist) it.next();
			/**
			 * 正常データかチェック
			 * CONTENT_LIST_IDは1以上とすること。
			 * CONTENT_LIST_IDがnullならば、エラーとする。
			 *
			 */
			Integer id = dao.getCOLV_content_list_id();
			if ( id == null || !super.isAtLeast(     1, id, true)) {
				throw new XmdfException2( 76107);
			}
		}
	}

}

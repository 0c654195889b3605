/*
 * Checks VIEW_ID table rows. accepts tests one row's view type and its previous and next ids
 * against the given list. After the loop, validate caps the row count and requires VIEW_ID and
 * VOLUME_NUM of 1 or more, throwing code 71006 with a second code for each case. isValidPosition
 * and isValidEffect accept 0 to 3.
 */
package jp.co.welrirel.xmdf.xmdfng.util.validation;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;
import jp.co.welrirel.xmdf.xmdfng.ViewTypeTable;
import jp.co.welrirel.xmdf.xmdfng.db.dao.DaoBase;
import jp.co.welrirel.xmdf.xmdfng.db.dao.Daotbl_viewid;

/**
 * 各テーブル内や複数テーブル間のフィールドの値をチェックするクラス
 *
 */
public class ViewIdValidator extends FieldValidator {

	private static final int MAX_LIST_SIZE = 2000;

	/**
	 * 注目要素のビュー種別と前後の VIEW_ID をチェックする
	 */
	@Override
    public boolean accepts(ArrayList daobase, DaoBase dao) {
		Daotbl_viewid daoV = (Daotbl_viewid)dao;
		// View 5 passes only if ViewTypeTable knows it. A null prev or next id passes, 0 fails,
		// and 7 passes only if it occurs exactly once in daobase.
		return (
				(super.isInRange(0, 2, daoV.getCOLV_view()) || ViewTypeTable.hasViewType(daoV.getCOLV_view()))
				&& super.isAtLeast(1, daoV.getCOLV_prev_id(), false)
				&& (daoV.getCOLV_prev_id() == null || super.countOccurrences(daobase, daoV.getCOLV_prev_id()) == 1)
				&& super.isAtLeast(1, daoV.getCOLV_next_id(), false)
				&& (daoV.getCOLV_next_id() == null || super.countOccurrences(daobase, daoV.getCOLV_next_id()) == 1)
			);
	}

	/**
	 * loop 終了後にバリデート (一貫性チェック) するメソッド。<br>
	 */
	@Override
    public void validate(ArrayList daobase) throws XmdfException2 {
		// 2000 rows pass, while 2001 rows throw before any row is read.
		if(daobase.size() > MAX_LIST_SIZE){
			throw new XmdfException2( 71006, "90003");
		}
		Iterator it = daobase.iterator();
		while(it.hasNext()){
			Daotbl_viewid dao = (Daotbl_viewid) it.next();
			/**
			 * 正常データかチェック
			 * VIEW_IDとVOLUME_NUMは1以上とすること
			 * VIEW_IDとVOLUME_NUMはnullならば、エラーとする。
			 *
			 */
			Integer id = dao.getCOLV_view_id();
			if ( id == null || !super.isAtLeast(     1, id, true)   ) {
				throw new XmdfException2( 71006, "90004");
			}
			Integer num = dao.getCOLV_volume_num();
			if ( num == null || !super.isAtLeast(     1, num, true)   ) {
				throw new XmdfException2( 71006, "90005");
			}
		}
	}

	public boolean isValidPosition(Integer i) {
		return super.isInRange( 0, 3, i);
	}

	public boolean isValidEffect(DaoBase dao) {
		// The cast throws if dao is not a VIEW_ID row, and a null effect returns false.
		return super.isInRange(0, 3, ((Daotbl_viewid) dao).getCOLV_effect());
	}

}

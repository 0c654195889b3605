/*
 * Checks rows of the big image table. accepts tests one row's display order, and validate adds no
 * check after the loop. validateImageFields throws XmdfException2 code 71012, with a separate
 * second code for each field that fails.
 */
package jp.co.welrirel.xmdf.xmdfng.util.validation;

import java.util.ArrayList;

import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;
import jp.co.welrirel.xmdf.xmdfng.db.dao.DaoBase;
import jp.co.welrirel.xmdf.xmdfng.db.dao.Daotbl_bigimage;

/**
 * 各テーブル内や複数テーブル間のフィールドの値をチェックするクラス
 *
 */
public class BigImageValidator extends FieldValidator {

	/**
	 * 注目要素の表示順をチェックする
	 */
	@Override
    public boolean accepts(ArrayList daobase, DaoBase dao) {
		return this.isValidDispOrder(((Daotbl_bigimage) dao).getCOLV_dsp_order());
	}

	/**
	 * loop 終了後にバリデート (一貫性チェック) するメソッド。<br>
	 * accept ですべてチェックが終了した場合は何もしない<br>
	 */
	@Override
    public void validate(ArrayList daobase) {
		// 何もしない
	}

	public void validateImageFields(Daotbl_bigimage dao) throws XmdfException2 {
		 // Width and height pass true as the null flag, so a null value fails just like 0.
		 if (!super.isAtLeast(     1, dao.getCOLV_width(), true)) throw new XmdfException2(71012, "90024");
		 if (!super.isAtLeast(     1, dao.getCOLV_height(), true)) throw new XmdfException2(71012, "90025");
		 if (!super.isInRange(     0, 2, dao.getCOLV_page_expression())) throw new XmdfException2(71012, "90026");
		 if (!super.isInRange(     0, 2, dao.getCOLV_file_type())) throw new XmdfException2(71012, "90027");
		 // Link type is optional: null skips the range check, while a value of 3 throws.
		 if (dao.getCOLV_link_type() != null && !super.isInRange(0, 2, dao.getCOLV_link_type())) throw new XmdfException2(71012, "90028");
	}

	public boolean isValidDispOrder(Integer i) {
		return super.isAtLeast(1, i, true);
	}


}

/*
 * Groups big-image database records into display rows. Consecutive records sharing a dsp_order
 * become one PageSettings array, stored in lineList in arrival order. After grouping, the page
 * number of rows whose first entry is coded 1 or 2 is rewritten. getVisibleRow selects, for the
 * view size set through setViewSize, the pages of a row large enough for the view, and getRowId
 * and findRowIndex convert between row positions and the type of each row's first page.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.gim;

import java.util.ArrayList;

import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;
import jp.co.welrirel.xmdf.xmdfng.db.dao.DaoBase;
import jp.co.welrirel.xmdf.xmdfng.db.dao.Daotbl_bigimage;
import jp.co.welrirel.xmdf.xmdfng.util.validation.BigImageValidator;

public class GimRowList {

    /** リンクの存在の有無 */
    protected boolean isLinked = false;
    /** ページ情報リスト */
    protected ArrayList lineList = new ArrayList();
    /** 表示領域幅 */
    private int viewWidth;
    /** 表示領域高さ */
    private int viewHeight;
    /**
     * Created lazily by getHelper and used by both the constructor and getRowId.
     */
    private BigImageValidator helper;

    private BigImageValidator getHelper() {
        if(helper == null) {
            helper = new BigImageValidator();
        }
        return helper;
    }

    /**
     * Rows are split whenever dsp_order changes from one record to the next, so records must
     * arrive ordered by it. An empty list adds no rows.
     */
    public GimRowList(ArrayList tempList) throws XmdfException2 {

        // メモリ上のリスト
        ArrayList<PageSettings> memList = new ArrayList<PageSettings>();
        // 現在参照しているdsp_order
        int currentDsp = -1;

        for(DaoBase baseData : (ArrayList<DaoBase>) tempList){
            Daotbl_bigimage bigImageData = (Daotbl_bigimage)baseData;
            PageSettings pageData;   // ページ情報

            // Each record is checked by the helper before any of its fields are read.
            getHelper().validateImageFields(bigImageData);

            // A null link type counts as 0, so a record with a link and no type still builds the
            // linked PageSettings.
            int link_type = 0;
            if (bigImageData.getCOLV_link_type() != null) {
                link_type = bigImageData.getCOLV_link_type();
            }

            // リンクありの場合
            if (bigImageData.getCOLV_link() != null && link_type == 0) {
                pageData = new PageSettings(
                        bigImageData.getCOLV_dsp_order(),
                        bigImageData.getCOLV_width(),
                        bigImageData.getCOLV_height(),
                        bigImageData.getCOLV_file_type(),
                        bigImageData.getCOLV_bgcolor(),
                        bigImageData.getCOLV_page_expression(),
                        bigImageData.getCOLV_file_name(),
                        bigImageData.getCOLV_link_view_id(),
                        bigImageData.getCOLV_link());
            } else {
                // リンクなしの場合
                pageData = new PageSettings(
                        bigImageData.getCOLV_dsp_order(),
                        bigImageData.getCOLV_width(),
                        bigImageData.getCOLV_height(),
                        bigImageData.getCOLV_file_type(),
                        bigImageData.getCOLV_bgcolor(),
                        bigImageData.getCOLV_page_expression(),
                        bigImageData.getCOLV_file_name());
            }

            // A new dsp_order closes the previous row, and the start value -1 keeps the first
            // record from closing an empty row. Records with equal dsp_order that are not adjacent
            // form separate rows.
            if(currentDsp != bigImageData.getCOLV_dsp_order()){
                // dsp_order が変わった場合
                if(currentDsp != -1){
                    this.lineList.add(memList.toArray(new PageSettings[0]));
                    // 作業用リストをクリア
                    memList.clear();
                }
                // dsp_order を取得する
                currentDsp = bigImageData.getCOLV_dsp_order();
            }
            // 作業リストに追加
            memList.add(pageData);

            // isLinked becomes true once any page reports a non-empty title.
            if(pageData.getTitle() != null && pageData.getTitle().length() > 0){
                this.isLinked = true;
            }
        }
        // 最後の要素を追加
        if(!memList.isEmpty()){
            this.lineList.add(memList.toArray(new PageSettings[0]));
        }

        // A second pass reads each row's first page number. A 1 followed by a row starting with 2
        // keeps both rows and skips the second. A 1 at the end or before anything else becomes 11
        // across the row, and a 2 not consumed that way becomes 12. Example: first numbers 0, 1,
        // 2, 2, 1 end as 0, 1, 2, 12, 11.
        for(int i = 0; i < this.lineList.size(); i++){
            PageSettings[] pageData = (PageSettings[])this.lineList.get(i);
            //固定ページの突出情報設定
            if(pageData[0].getPageNumber() == 1){
                if(this.lineList.size() == i + 1){//表示順の最後が左ページ開始固定ページ
                    for(PageSettings pagSts : pageData){
                        // 左ページ開始固定ページを突出ページに変更
                        pagSts.setPageNumber(11);
                    }
                }else{
                    PageSettings[] pageDatanx = (PageSettings[])this.lineList.get(i + 1);
                    //次の表示順が右ページ開始固定ページ以外
                    if(pageDatanx[0].getPageNumber() != 2){
                        for(PageSettings pagSts : pageData) {
                            // 左ページ開始固定ページを突出ページに変更
                            pagSts.setPageNumber(11);
                        }
                    }else{
                        // 左、右設定が連続した場合は右ページ開始固定ページを読み飛ばす
                        i++;
                    }
                }
            }else if(pageData[0].getPageNumber() == 2){
                for(PageSettings pagSts : pageData) {
                    // 右ページ開始固定ページを突出ページに変更
                    pagSts.setPageNumber(12);
                }
            }
        }
    }

    /**
     * Must be called before getVisibleRow; with both sizes 0, every limit is 0 and each row is
     * returned whole.
     */
    public void setViewSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
    }

    public boolean hasLinks() {
        return this.isLinked;
    }

    /**
     * Returns null for an out-of-range index, otherwise the pages of the row from the first one
     * whose width reaches the limit or whose height reaches the view height. The width limit is
     * half the view in landscape when the row's first page number is nonzero. Example: view 1280 x
     * 800, number 0, pages 640x400, 1280x800 and 2560x1600 return the last two. When no page
     * reaches a limit, only the last page is returned. When the first page already qualifies, the
     * stored array itself is returned.
     */
    public PageSettings[] getVisibleRow(int index) {

        PageSettings[] values;
        if (index < 0 || index >= this.lineList.size()) {
            return null;
        }
        //ページ情報取得
        values = (PageSettings[]) this.lineList.get(index);
        int limit;
        if (this.viewHeight < this.viewWidth
                && values[0].getPageNumber() != 0) {// 両ページ表示か固定ページor突出ページの場合
            limit = this.viewWidth / 2;
        } else {
            limit = this.viewWidth;
        }
        int i = 0;
        for (i = 0; i < values.length; i++) {

            if (values[i].getWidth() >= limit || values[i].getHeight() >= this.viewHeight) {
                break;
            }
        }

        if (i == values.length) {
            // 全てのオブジェクトが画面より小さい
            values = new PageSettings[] { values[values.length - 1] };
        } else if (i != 0) {

            //表示可能ページからみた場合の index
            PageSettings[] filtered = new PageSettings[values.length - i];
            int j = 0;
            while (i < values.length) {
                filtered[j++] = values[i++];
            }
            values = filtered;
        }

        return values;
    }

    public int getRowCount() {
        return this.lineList.size();
    }

    /**
     * The row id is getType() of the row's first page, passed to the helper's isValidDispOrder
     * first; an out-of-range index throws from the list.
     */
    public int getRowId(int index) {

        getHelper().isValidDispOrder(((PageSettings[]) this.lineList.get(index))[0].getType());
        return ( ( PageSettings[] ) this.lineList.get( index ) )[0].getType();
    }

    /**
     * Afterwards lineList is null, so only setViewSize and hasLinks can still be called.
     */
    public void close() {
        this.lineList.clear();
        this.lineList = null;
    }

    /**
     * Searches linearly on the first page's getType(); an unknown id returns 0, the same as a
     * match in the first row.
     */
    public int findRowIndex(int row_id) {

        for (int i = 0; i < this.lineList.size(); i++) {

            if (((PageSettings[]) this.lineList.get(i))[0].getType() == row_id) {
                return i;
            }
        }
        return 0;
    }
}

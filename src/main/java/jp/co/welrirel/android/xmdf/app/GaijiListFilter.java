/*
 * Filter for the gaiji list that ignores the typed constraint: filtering only reports the held
 * adapter's current item count, and publishing the result does nothing, so the list is never
 * narrowed.
 */
package jp.co.welrirel.android.xmdf.app;

import android.widget.Filter;

/**
 * 外字一覧用のフィルタクラス.
 */
class GaijiListFilter extends Filter {

    /** 件数を取得するAdapterです. */
    final GaijiListAdapter adapter;

    /**
     * コンストラクタ
     * @param adapter 表示アダプタ
     */
    GaijiListFilter(GaijiListAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    /* @see android.widget.Filter#performFiltering(java.lang.CharSequence) */
    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        // The constraint is never consulted, so every query yields the adapter's count as it
        // stands, and the values field is left unset.
        results.count = adapter.getCount();
        return results;
    }

    /* @see android.widget.Filter#publishResults(java.lang.CharSequence, android.widget.Filter.FilterResults) */
    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {

    }
}

/*
 * List adapter that always reports exactly one row and returns the same body view for it, so the
 * whole settings body sits inside a list. The refresh method asks the list to draw that view
 * again.
 */
package jp.co.welrirel.exapps.tools.sharp.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 設定画面の本体を一行だけ持つリストのアダプタ
 */
class SettingsAdapter extends BaseAdapter {

    private final View body;

    /**
     * The context is not stored; only the body view is kept.
     */
    SettingsAdapter(Context context, View body) {
        this.body = body;
    }

    /**
     * 本体を描き直します。
     */
    void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return body;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Ignores position and convertView and returns the same body instance on every call.
        return body;
    }
}

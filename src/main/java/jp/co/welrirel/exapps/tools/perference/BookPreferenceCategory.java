/*
 * Preference category with its own layout and an optional icon taken from a styled attribute. The
 * constructor reads the icon once, and onBindView puts it into the category_icon view only when
 * both that view and the icon exist; otherwise the view keeps whatever image the layout gives it.
 */
package jp.co.welrirel.exapps.tools.perference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import jp.co.welrirel.util.CodeTables;
import jp.co.welrirel.util.LayoutIds;
import jp.co.welrirel.util.ViewIds;

public class BookPreferenceCategory extends PreferenceCategory {
   
    private Drawable icon;

    public BookPreferenceCategory(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookPreferenceCategory(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);

        setLayoutResource(LayoutIds.book_preference_category);

        // defStyle serves only as the default style attribute for this icon lookup.
        TypedArray a = context.obtainStyledAttributes(attrs, CodeTables.BookPreferenceCategory,
                defStyle, 0);
        icon = a.getDrawable(CodeTables.BookPreferenceCategory_icon);
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);

        ImageView iconView = (ImageView) view.findViewById(ViewIds.category_icon);
        if (iconView != null) {
            if (icon != null) {
                iconView.setImageDrawable(icon);
            }
        }
    }
}

package jp.co.welrirel.exapps.tools;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import jp.co.welrirel.util.LayoutIds;

/**
 * Sub Menu(text only).
 * 
 */
public class TextPreference extends Preference {

    /**
     * Instantiates a new text preference.
     * 
     * @param context
     *            the context
     * @param attrs
     *            the attribute set
     */
    public TextPreference(final Context context, final AttributeSet attrs) {
        // A defStyle of 0 means no default style attribute is applied.
        this(context, attrs, 0);

    }

    /**
     * Instantiates a new text preference.
     * 
     * @param context
     *            the context
     * @param attrs
     *            the attribute set
     * @param defStyle
     *            the def style
     */
    public TextPreference(
            final Context context,
            final AttributeSet attrs,
            final int defStyle) {

        super(context, attrs, defStyle);
        // Uses a custom layout for the text-only sub menu row.
        setLayoutResource(LayoutIds.au);

    }

    /**
     * Ignores any summary, so this row always shows only its title.
     */
    public void setSummary(final String summary) {
        // do nothing
        // summary is not set !
    }

    @Override
    public void onBindView(final View view) {
        super.onBindView(view);
    }

}

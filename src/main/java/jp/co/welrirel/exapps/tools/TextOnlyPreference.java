package jp.co.welrirel.exapps.tools;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import jp.co.welrirel.util.LayoutIds;
import jp.co.welrirel.util.ViewIds;

/**
 * setting items class (text only)
 * 
 */
public class TextOnlyPreference extends Preference {
    
    /** Image shown next to the text. */
    private ImageView imageView;

    /** Flag. */
    private boolean showImage = false;

    /**
     * Instantiates a new text only preference.
     * 
     * @param context
     *            the context
     * @param attrs
     *            the attribute set
     */
    public TextOnlyPreference(final Context context, final AttributeSet attrs) {
        // A defStyle of 0 means no default style attribute is applied.
        this(context, attrs, 0);
    }

    /**
     * Instantiates a new text only preference.
     * 
     * @param context
     *            the context
     * @param attrs
     *            the attribute set
     * @param defStyle
     *            the def style
     */
    public TextOnlyPreference(
            final Context context,
            final AttributeSet attrs,
            final int defStyle) {

        super(context, attrs, defStyle);
        // Replaces the default preference layout; onBindView expects that layout to hold the image
        // view.
        setLayoutResource(LayoutIds.av);

    }

    /**
     * Sets whether the image is shown.
     * 
     * @param checked
     *            the new show image
     */
    public void setShowImage(final boolean checked) {
        showImage = checked;
        // Forces a rebind so onBindView applies the new visibility to the row already shown.
        notifyChanged();
    }

    @Override
    public void onBindView(final View view) {
        super.onBindView(view);
        // The view is looked up again on every bind because rows can be recycled.
        imageView = (ImageView) view.findViewById(ViewIds.cl);
        if (showImage) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }
}

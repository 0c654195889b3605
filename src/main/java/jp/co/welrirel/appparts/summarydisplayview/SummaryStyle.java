package jp.co.welrirel.appparts.summarydisplayview;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.ViewGroup;

/**
 * <p>
 * Summary display information.
 * </p>
 */
public class SummaryStyle {

    /** Whether the rows are placed in a ScrollView */
    public boolean scrollable;

    /** Color of the line between rows */
    public int dividerColor;
    
    /** Height of the line between rows */
    public byte dividerHeight;

    /** Typeface of the texts */
    public Typeface typeface;

    /** Background color */
    public int backgroundColor;

    /** Border width */
    public byte borderWidth;

    /** Border color */
    public int borderColor;

    /** Width (or WRAP_CONTENT) */
    public int width;

    /** Height (or WRAP_CONTENT) */
    public int height;

    /** Items to display */
    public SummaryItem[] items;

    /**
     * Constructor
     */
    public SummaryStyle() {
        scrollable = true;
        // Transparent colors here are 0, which SummaryView treats as no color.
        dividerColor = Color.TRANSPARENT;
        dividerHeight = 0;
        typeface = Typeface.DEFAULT;
        backgroundColor = Color.TRANSPARENT;
        borderWidth = 0;
        borderColor = Color.TRANSPARENT;
        width = ViewGroup.LayoutParams.WRAP_CONTENT;
        height = ViewGroup.LayoutParams.WRAP_CONTENT;
        items = null;
    }
}

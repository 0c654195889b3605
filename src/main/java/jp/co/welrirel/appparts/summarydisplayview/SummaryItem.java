package jp.co.welrirel.appparts.summarydisplayview;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;

/**
 * <p>
 * SummaryDisplayView Class specification of the display form of text, 
 * and set of the attachment for display.
 * </p>
 */
public class SummaryItem {

    /** identification  information */
    public int id;

    /** Specify a character string */
    public String text;

    /** Width (or WRAP_CONTENT) */
    public int width;

    /** Height (or WRAP_CONTENT) */
    public int height;

    /** Font color */
    public int textColor;
    
    /** Background color */
    public int backgroundColor;

    /** character score size */
    public int textSize;

    /** character style */
    public int textStyle;
    
    /** Specifying whether to go to a new line */
    public boolean newRow;

    /** Interval of margin */
    public byte marginLeft;

    /** Interval of margin */
    public byte marginTop;

    /** Interval of margin */
    public byte marginRight;
 
    /** Interval of margin */
    public byte marginBottom;

    /** TruncateAt set to ellipsizing */
    public TextUtils.TruncateAt ellipsize;
    
    /** Operation set to single-line display */
    public boolean singleLine;
    
    /** allotment for display of character string */
    public int layoutGravity;

    /** Layout position */
    public int textGravity;

    /** 0: hide the text view when its text is empty, 1: keep it shown */
    public byte hideWhenEmpty;

    /**
     * Constructor
     */
    public SummaryItem() {
        // -1 marks an unassigned item; a style holding one is not built.
        id = -1;
        text = null;
        width = ViewGroup.LayoutParams.WRAP_CONTENT;
        height = ViewGroup.LayoutParams.WRAP_CONTENT;
        textColor = Color.TRANSPARENT;
        backgroundColor = Color.TRANSPARENT;
        textSize = 15;
        textStyle = Typeface.NORMAL;
        // true by default, so each item gets its own row unless set otherwise.
        newRow = true;
        marginLeft = 0;
        marginTop = 0;
        marginRight = 0;
        marginBottom = 0;
        ellipsize = TextUtils.TruncateAt.MARQUEE;
        singleLine = true;
        layoutGravity = Gravity.BOTTOM;
        textGravity = Gravity.BOTTOM;
        hideWhenEmpty = 1;
    }
}

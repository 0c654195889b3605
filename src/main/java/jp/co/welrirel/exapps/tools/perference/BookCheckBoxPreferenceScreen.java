/*
 * Presents a checked/unchecked preference as a two-position SeekBar. Progress 25 means off, 75
 * means on, and 50 is the dividing line. onBindView sets the bar from the checked field, installs
 * a ThumbSeekListener and applies the row and bar enable flags; the listener then calls back into
 * updateChecked and updateThumb as the user drags. updateThumb swaps between an off and an on
 * thumb drawable and positions it by hand, so the bar must be bound before either update method
 * runs. setChecked, setEnabled and setSeekBarEnabled store state and then call notifyChanged so
 * the row can be redrawn through onBindView.
 */
package jp.co.welrirel.exapps.tools.perference;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import jp.co.welrirel.util.DrawableIds;
import jp.co.welrirel.util.LayoutIds;
import jp.co.welrirel.util.ViewIds;

/**
 * A preference whose checked state is toggled by sliding a two-position
 * {@link android.widget.SeekBar android.widget.SeekBar}.
 */
public class BookCheckBoxPreferenceScreen extends Preference {

    /**
     * Progress of the unchecked stop; ThumbSeekListener uses the same literal 25.
     */
    private final static int PROGRESS_LOW = 25;

    /**
     * Progress of the checked stop, mirrored as the literal 75 in ThumbSeekListener.
     */
    private final static int PROGRESS_HIGH = 75;

    /**
     * Threshold shared by updateThumb and updateChecked: any progress at or above 50 counts as
     * checked, so 50 itself is on.
     */
    private final static int PROGRESS_MID = 50;

    /**
     * Null until onBindView runs; package-private so ThumbSeekListener can snap its progress back
     * to a stop.
     */
    SeekBar seekBar;

    /**
     * Package-private so ThumbSeekListener can read the current side when a drag ends.
     */
    boolean checked;

    /**
     * Row enable flag kept alongside the framework's own; read by isRowEnabled and onBindView.
     */
    private boolean enabled = true;

    /**
     * Bar-only switch: onBindView enables the bar only when both this and enabled are true.
     */
    private boolean seekBarEnabled = true;

    /**
     * Thumb last chosen by updateThumb, always either lowThumb or highThumb.
     */
    private Drawable currentThumb;

    private Drawable lowThumb;

    private Drawable highThumb;

    private boolean pendingFlag = true;

    private Activity activity;

    public BookCheckBoxPreferenceScreen(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookCheckBoxPreferenceScreen(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setLayoutResource(LayoutIds.book_checkbox_preference_screen);

        final Resources resources = context.getResources();
        // Both thumbs are loaded once here and reused on every bind and drag.
        lowThumb = resources.getDrawable(DrawableIds.seekbar_thumb_off);
        highThumb = resources.getDrawable(DrawableIds.seekbar_thumb_on);
    }

    /**
     * Chooses the thumb for a progress value and centres it on the progress track, shifting the on
     * thumb right by its own width. Example: track left 0, right 200 and thumb width 40 give left
     * (0+200-40)/2 = 80 for off and 80+40 = 120 for on. seekBar must already be bound.
     */
    void updateThumb(int progress) {
        int adjX = 0;
        if (progress >= PROGRESS_MID) {
            currentThumb = highThumb;
            adjX = currentThumb.getIntrinsicWidth();
        } else {
            currentThumb = lowThumb;
        }
        seekBar.setProgress(progress);
        Rect bounds = seekBar.getProgressDrawable().getBounds();
        final int width = currentThumb.getIntrinsicWidth();
        final int height = currentThumb.getIntrinsicHeight();
        final int left = (bounds.left + bounds.right - width) / 2 + adjX;
        final int top = (bounds.top + bounds.bottom - height) / 2;
        final Rect newDrawableBounds = new Rect(left, top, left + width, top + height);
        currentThumb.setBounds(newDrawableBounds);
        seekBar.setThumb(currentThumb);
    }

    /**
     * Derives checked from progress with the same 50 threshold as updateThumb and notifies nobody;
     * for example 25 gives false and 75 gives true.
     */
    void updateChecked(int progress) {
        if (progress >= PROGRESS_MID)
            checked = true;
        else
            checked = false;
    }

    public void setActivity(Activity a) {
        activity = a;
    }

    /**
     * Sets the checkbox's state.
     * 
     * @param checked The checkbox's state.
     * @see #isChecked()
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        notifyDependencyChange(shouldDisableDependents());
        notifyChanged();
    }

    /**
     * Returns the checkbox's state.
     * 
     * @return true if the checkbox is checked.
     * @see #setChecked(boolean)
     */
    public boolean isChecked() {
        return checked;
    }

    /**
     * A bound bar is updated at once; otherwise the flag takes effect at the next onBindView,
     * where the row flag must also be true.
     */
    public void setSeekBarEnabled(boolean enabled) {
        this.seekBarEnabled = enabled;
        if (seekBar != null)
            seekBar.setEnabled(seekBarEnabled);
        notifyChanged();
    }

    public boolean isRowEnabled() {
        return enabled;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        final TextView textView = (TextView)view.findViewById(ViewIds.preference_title);
        textView.setEnabled(enabled);
        textView.setText(getTitle());
        // If the layout has no such view, seekBar stays null and the rest of the setup is skipped.
        seekBar = (SeekBar)view.findViewById(ViewIds.preference_seekbar);
        if (seekBar != null) {
            // The disabled_layout view is shown only while the row is disabled.
            LinearLayout layout = (LinearLayout)view.findViewById(ViewIds.disabled_layout);
            if (enabled)
                layout.setVisibility(View.GONE);
            else
                layout.setVisibility(View.VISIBLE);
            // Progress is forced to one of the two stops from checked, and rerunning updateChecked
            // keeps checked in step with the chosen stop.
            if (checked) {
                seekBar.setProgress(PROGRESS_HIGH);
                updateChecked(PROGRESS_HIGH);
                updateThumb(PROGRESS_HIGH);
            } else {
                seekBar.setProgress(PROGRESS_LOW);
                updateChecked(PROGRESS_LOW);
                updateThumb(PROGRESS_LOW);
            }
            // A fresh listener is attached on every bind, replacing the previous one.
            seekBar.setOnSeekBarChangeListener(new ThumbSeekListener(this));
            seekBar.setEnabled(enabled && seekBarEnabled);
        }
    }

    /**
     * Enables or disables the row. The SeekBar is enabled only while both
     * the row and the SeekBar itself are enabled.
     * 
     * @see jp.co.welrirel.exapps.tools.perference.BookCheckBoxPreferenceScreen#setSeekBarEnabled(boolean)
     */
    public void setEnabled(boolean enabled) {
        // Calls the framework setter as well as storing the flag, so the title text and the bar
        // both follow the row state on the next bind.
        super.setEnabled(enabled);
        this.enabled = enabled;
        notifyDependencyChange(shouldDisableDependents());
        notifyChanged();
    }

    /**
     * ThumbSeekListener からも変更リスナーを呼べるようにします。
     * {@inheritDoc}
     */
    @Override
    public boolean callChangeListener(Object newValue) {
        return super.callChangeListener(newValue);
    }
}

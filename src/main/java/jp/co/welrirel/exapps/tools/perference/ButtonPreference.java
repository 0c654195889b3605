/*
 * Preference row holding a single button whose clicks reach a ButtonClickListener through
 * ButtonClickHandler. The constructor reads an optional background drawable from styled attributes
 * and makes the row non-selectable. Each onBindView call reapplies the background, a new click
 * handler and the stored button state to the bound view, so state set before binding still reaches
 * the button.
 */
package jp.co.welrirel.exapps.tools.perference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import jp.co.welrirel.util.CodeTables;
import jp.co.welrirel.util.LayoutIds;
import jp.co.welrirel.util.ViewIds;

public class ButtonPreference extends Preference  { 

    /**
     * Package-private so ButtonClickHandler can read it on each click; null means clicks do
     * nothing.
     */
    ButtonClickListener listener;
    
    /**
     * Button state applied in onBindView; starts enabled.
     */
    private boolean buttonEnabled = true;
    private Drawable backgroundDrawable;
    
    public ButtonPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ButtonPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setLayoutResource(LayoutIds.button_preference);

        TypedArray a = context.obtainStyledAttributes(attrs, CodeTables.ButtonPreference,
                defStyle, 0);
        backgroundDrawable =
                a.getDrawable(CodeTables.ButtonPreference_background);
        a.recycle();
        // Taps on the row itself are not selectable, so interaction goes through the button.
        setSelectable(false); 
    }

    public void setListener(ButtonClickListener listener) {
        this.listener = listener;
    }

    public boolean isButtonEnabled() {
        return buttonEnabled;
    }
    
    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        
        Button button = (Button)view.findViewById(ViewIds.preference_button);
        // The background is applied only when a background drawable was given; the click
        // handler and enabled state are always applied.
        if (button != null) {
            if (backgroundDrawable != null) {
                button.setBackgroundDrawable(backgroundDrawable);
            }
            // A new handler is made on every bind; it reads listener at click time rather than
            // copying it.
            button.setOnClickListener(new ButtonClickHandler(this));
            button.setEnabled(buttonEnabled);
        }
    }
    
    /**
     * The preference itself always stays disabled; only the button
     * follows the given state.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(false);
        this.buttonEnabled = enabled;
        // notifyChanged lets the list rebind the row so the new button state reaches the view.
        notifyDependencyChange(shouldDisableDependents());
        notifyChanged();
    }
}

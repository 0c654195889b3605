/*
 * Implements the marker palette as an Android view with two pages, one inflated from a portrait
 * layout and one from a landscape layout, and shows only the page that matches the current
 * orientation. initViews wires each page's color radio buttons, default button, header button and
 * loupe radio to listener objects that are built with this palette. It also scales the label text
 * against a 640x960 reference display. The current color lives in an external MarkColorHolder:
 * getMarkColor reads it, and checkRadioForColor reflects it by checking the matching radio on the
 * visible page from onAttachedToWindow, update and setView. Base-class state changes toggle button
 * clickability, and finishClose clears the MarkerControl mode before the base close runs. setView,
 * update and setButtonsClickable dereference both pages and both loupe radios, so they work only
 * after initViews has assigned them.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import jp.co.welrirel.util.DrawableIds;
import jp.co.welrirel.util.LayoutIds;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.xmdf.xmdfng.DeviceCompat;
import jp.co.welrirel.xmdf.xmdfng.listener.MarkerControl;
import jp.co.welrirel.xmdf.xmdfng.listener.PaletteControl;
import jp.co.welrirel.xmdf.xmdfng.util.DialogUtils;
import jp.co.welrirel.xmdf.xmdfng.util.MarkColorHolder;
import jp.co.welrirel.xmdf.xmdfng.util.MarkColors;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtil;

public class MarkPalet extends BasePalet implements
        PaletteControl {

    /**
     * Palette name handed to both BasePalet constructors.
     */
    private static final String paletName = "Marker";

    /**
     * Both pages stay inflated and registered with addPage; setView shows one and sets the other
     * to gone.
     */
    ViewGroup portraitView;
    ViewGroup landscapeView;

    /**
     * Receives mode, color and close notifications; it may be null, and each use checks for that
     * first.
     */
    MarkerControl markModeController = null;

    /**
     * Cached by setView from getMarkColor; the initial value matches getMarkColor's fallback when
     * no holder is set.
     */
    int markColor = MarkColors.PALETTE_COLOR_1;

    /**
     * Loupe radios, one per page; setView and update check or uncheck both together so the pages
     * agree.
     */
    RadioButton portraitRadio = null;
    RadioButton landscapeRadio = null;

    /**
     * Source of the current color; while it is null, getMarkColor returns PALETTE_COLOR_1 and
     * notifyColorChanged does nothing.
     */
    private MarkColorHolder markerColorListener = null;

    private float scaleFactor = 1.0f;
    private float textSize = 0.0f;
    /**
     * Read from the display metrics in initViews and used to turn the scaled pixel size into the
     * sp value that setTextSize expects.
     */
    private float scaledDensity = 1.0f;
    /**
     * Together with shortSide, defines the 640x960 reference display; an exact match in either
     * orientation leaves the label at its layout size.
     */
    private final int longSide = 960;

    private final int shortSide = 640;
    /**
     * Label size in pixels at the reference display; initViews multiplies it by the display ratio
     * before converting it to sp.
     */
    private final float baseTextSize = 32.0f;
    private View.OnClickListener defaultClickListener = new MarkPaletClickListener(
            this);

    private View.OnClickListener colorClickListener = new MarkColorClickListener(
            this);

    /**
     * One instance serves all four color RadioGroups on both pages.
     */
    RadioGroup.OnCheckedChangeListener groupCheckListener = new RadioSyncListener(
            this);

    /**
     * Attached to both loupe radios, so either page's loupe check goes through the same listener.
     */
    private CompoundButton.OnCheckedChangeListener radioCheckListener = new LoupeSwitchListener(
            this);

    private View.OnClickListener radioClickListener = new NoOpClickListener(
            this);

    public MarkPalet(Context context) {
        super(context, paletName);
        initViews();
    }

    public MarkPalet(Context context, AttributeSet attrs) {
        super(context, attrs, paletName);
        initViews();
    }

    /**
     * Forwards a new color to the holder; it is silently dropped when no holder has been set.
     */
    void notifyColorChanged(int newColor) {
        if (markerColorListener != null) {
            markerColorListener.setMarkColor(newColor);
        }
    }

    /**
     * Chooses the page by the configuration orientation rather than by an argument, then checks
     * the button for one of the eight palette constants. For example, PALETTE_COLOR_3 checks the
     * blue button. Any other value leaves the checks unchanged, and the hidden page is never
     * touched.
     */
    private void checkRadioForColor(int colorValue) {
        ViewGroup currentView = null;
        boolean portrait = true;
        int orientation = getContext().getResources()
                .getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            portrait = true;
        } else {
            portrait = false;
        }

        if (portrait) {
            currentView = portraitView;
        } else {
            currentView = landscapeView;
        }

        if (colorValue == MarkColors.PALETTE_COLOR_8) {
            ((RadioButton) currentView
                    .findViewById(ViewIds.markerGrayButton))
                    .setChecked(true);
        } else if (colorValue == MarkColors.PALETTE_COLOR_3) {
            ((RadioButton) currentView
                    .findViewById(ViewIds.markerBlueButton))
                    .setChecked(true);
        } else if (colorValue == MarkColors.PALETTE_COLOR_4) {
            ((RadioButton) currentView
                    .findViewById(ViewIds.markerCyanButton))
                    .setChecked(true);
        } else if (colorValue == MarkColors.PALETTE_COLOR_6) {
            ((RadioButton) currentView
                    .findViewById(ViewIds.markerLimeButton))
                    .setChecked(true);
        } else if (colorValue == MarkColors.PALETTE_COLOR_1) {
            ((RadioButton) currentView
                    .findViewById(ViewIds.markerPinkButton))
                    .setChecked(true);
        } else if (colorValue == MarkColors.PALETTE_COLOR_2) {
            ((RadioButton) currentView
                    .findViewById(ViewIds.markerMagentaButton))
                    .setChecked(true);
        } else if (colorValue == MarkColors.PALETTE_COLOR_5) {
            ((RadioButton) currentView
                    .findViewById(ViewIds.markerGreenButton))
                    .setChecked(true);
        } else if (colorValue == MarkColors.PALETTE_COLOR_7) {
            ((RadioButton) currentView
                    .findViewById(ViewIds.markerYellowButton))
                    .setChecked(true);
        }
    }

    /**
     * Applies to the header, default and eight color buttons of the visible page only, but to the
     * loupe radios of both pages.
     */
    private void setButtonsClickable(boolean flg) {
        ViewGroup view = null;
        boolean portrait = true;
        int orientation = getContext().getResources()
                .getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            portrait = true;
        } else {
            portrait = false;
        }

        if (portrait) {
            view = portraitView;
        } else {
            view = landscapeView;
        }

        view.findViewById(ViewIds.headerButton)
                .setClickable(flg);
        view.findViewById(ViewIds.defaultButton)
                .setClickable(flg);
        view.findViewById(ViewIds.markerPinkButton)
                .setClickable(flg);
        view.findViewById(ViewIds.markerMagentaButton)
                .setClickable(flg);
        view.findViewById(ViewIds.markerBlueButton)
                .setClickable(flg);
        view.findViewById(ViewIds.markerCyanButton)
                .setClickable(flg);
        view.findViewById(ViewIds.markerGreenButton)
                .setClickable(flg);
        view.findViewById(ViewIds.markerLimeButton)
                .setClickable(flg);
        view.findViewById(ViewIds.markerYellowButton)
                .setClickable(flg);
        view.findViewById(ViewIds.markerGrayButton)
                .setClickable(flg);


        // The loupe radios are set on both pages, unlike the buttons above.
        portraitRadio.setClickable(flg);
        landscapeRadio.setClickable(flg);
    }

    /**
     * Returns a drawable resource id, not a color value. A check in the upper group wins; the
     * lower group is consulted only when the upper group has no check. It returns -1 when neither
     * group has a check or the checked id is not listed, for example lime checked below with the
     * upper group cleared gives DrawableIds.markerLime.
     */
    final int getSelectedColor() {

        RadioGroup rgUpper = null;
        if (getContext().getResources()
                .getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            rgUpper = (RadioGroup) portraitView
                    .findViewById(ViewIds.upperColorGroup);
        } else {
            rgUpper = (RadioGroup) landscapeView
                    .findViewById(ViewIds.upperColorGroup);
        }
        // RadioGroup reports -1 when nothing in the group is checked.
        if (rgUpper.getCheckedRadioButtonId() != -1) {

            if (rgUpper.getCheckedRadioButtonId() == ViewIds.markerPinkButton) {
                return DrawableIds.markerPink;
            } else if (rgUpper.getCheckedRadioButtonId() == ViewIds.markerMagentaButton) {
                return DrawableIds.markerMagenta;
            } else if (rgUpper.getCheckedRadioButtonId() == ViewIds.markerBlueButton) {
                return DrawableIds.markerBlue;
            } else if (rgUpper.getCheckedRadioButtonId() == ViewIds.markerCyanButton) {
                return DrawableIds.markerCyan;
            } else if (rgUpper.getCheckedRadioButtonId() == ViewIds.loupeRadio) {
                return DrawableIds.markerLoupe;
            }
        } else {
            RadioGroup rgLower = null;
            if (getContext().getResources()
                    .getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                rgLower = (RadioGroup) portraitView
                        .findViewById(ViewIds.lowerColorGroup);
            } else {
                rgLower = (RadioGroup) landscapeView
                        .findViewById(ViewIds.lowerColorGroup);
            }
            if (rgLower.getCheckedRadioButtonId() != -1) {

                if (rgLower.getCheckedRadioButtonId() == ViewIds.markerGreenButton) {
                    return DrawableIds.markerGreen;
                } else if (rgLower.getCheckedRadioButtonId() == ViewIds.markerLimeButton) {
                    return DrawableIds.markerLime;
                } else if (rgLower.getCheckedRadioButtonId() == ViewIds.markerYellowButton) {
                    return DrawableIds.markerYellow;
                } else if (rgLower.getCheckedRadioButtonId() == ViewIds.markerGrayButton) {
                    return DrawableIds.markerGray;
                } else if (rgLower.getCheckedRadioButtonId() == ViewIds.loupeRadio) {
                    return DrawableIds.markerLoupe;
                }
            }
        }
        return -1;
    }

    /**
     * Clears all four groups on both pages, so no color check from either orientation survives.
     */
    private void clearRadioChecks() {
        ((RadioGroup) landscapeView
                .findViewById(ViewIds.upperColorGroup))
                .clearCheck();
        ((RadioGroup) landscapeView
                .findViewById(ViewIds.lowerColorGroup))
                .clearCheck();
        ((RadioGroup) portraitView
                .findViewById(ViewIds.upperColorGroup))
                .clearCheck();
        ((RadioGroup) portraitView
                .findViewById(ViewIds.lowerColorGroup))
                .clearCheck();
    }

    @Override
    public void show2() {

    }

    /**
     * Rebuilds the view for the new orientation, then makes the buttons clickable and shows the
     * palette as active.
     */
    public void applyConfiguration(Configuration newConfig) {
        setView(newConfig.orientation);

        setVisiblePalette(true);
    }

    /**
     * Keeps the listener in the inherited field and reopens the palette through resetPalette,
     * which calls open.
     */
    @Override
    public void startAnimation(Animation.AnimationListener listener) {
        this.animationEndListener = listener;
        resetPalette();
    }

    /**
     * Only enables or disables the two loupe radios; nothing is hidden. setPaletteEnabled routes
     * here too.
     */
    @Override
    public void setPaletteVisible(boolean visible) {
        portraitRadio.setEnabled(visible);
        landscapeRadio.setEnabled(visible);
    }

    @Override
    public void resetPalette() {
        open();
    }

    @Override
    public void setPaletteEnabled(boolean flag) {
        setPaletteVisible(flag);
    }

    /**
     * Always 0 for this palette.
     */
    @Override
    public int getSelectedIndex() {
        return 0;
    }

    /**
     * When the loupe radio on the visible page is checked, both loupe radios are unchecked; the
     * color radio is then checked again from the holder's color.
     */
    @Override
    public void update() {

        if (getContext().getResources()
                .getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (portraitRadio.isChecked()) {
                portraitRadio.setChecked(false);
                landscapeRadio.setChecked(false);
            }
        } else {
            if (landscapeRadio.isChecked()) {
                portraitRadio.setChecked(false);
                landscapeRadio.setChecked(false);
            }
        }

        int color = getMarkColor();
        checkRadioForColor(color);

    }

    /**
     * The controller's mode is cleared and its character-selection view removed before the base
     * class closes; the finish toast appears only when finishAll is true.
     */
    @Override
    protected void finishClose(boolean finishAll) {
        if (markModeController != null) {

            markModeController.clearMode();
            markModeController
                    .removeCharSelDecideViewAndChangePoint();
        }
        super.finishClose(finishAll);
        if (finishAll) {
            DialogUtils.showToastResId(getContext(),
            		ResourceIds.markFinishMessage);
        }
    }

    /**
     * State 0 makes the buttons clickable, states 1 and 2 make them unclickable, and any other
     * state leaves them as they are.
     */
    @Override
    protected void onStateChanged(int newState) {
        super.onStateChanged(newState);
        switch (newState) {
        case 0: {
            setButtonsClickable(true);
            break;
        }
        case 1: {
            setButtonsClickable(false);
            break;
        }
        case 2: {
            setButtonsClickable(false);
            break;
        }
        }
    }

    public int getMarkColor() {
        int val = MarkColors.PALETTE_COLOR_1;
        if (markerColorListener != null) {
            val = markerColorListener.getMarkColor();
        }
        return val;
    }

    /**
     * Builds the portrait page, then the landscape page, then attaches the group listeners, and
     * only then calls setView, because setView needs both pages and both loupe radios assigned.
     * Label text scaling comes last.
     */
    @Override
    protected void initViews() {
        super.initViews();

        setLoupeEnabled(true);
        // Factor used to scale each page's header button layout.
        float scale = ViewerUtil.getScaleFactor(getContext());
        LayoutInflater inflater = LayoutInflater
                .from(getContext());

        // Inflated with no parent; addPage attaches the page to the palette.
        portraitView = (ViewGroup) inflater.inflate(
        		LayoutIds.markPaletPortrait, null);
        addPage(portraitView);
        portraitRadio = (RadioButton) portraitView
                .findViewById(ViewIds.loupeRadio);
        portraitRadio
                .setOnCheckedChangeListener(radioCheckListener);
        portraitRadio.setOnClickListener(radioClickListener);

        // Each header button gets its own listener from createClickListener, while the default and
        // color listeners are shared instances.
        portraitView.findViewById(ViewIds.headerButton)
                .setOnClickListener(createClickListener());
        portraitView.findViewById(ViewIds.defaultButton)
                .setOnClickListener(defaultClickListener);
        portraitView.findViewById(ViewIds.markerPinkButton)
                .setOnClickListener(colorClickListener);
        portraitView.findViewById(ViewIds.markerMagentaButton)
                .setOnClickListener(colorClickListener);
        portraitView.findViewById(ViewIds.markerBlueButton).setOnClickListener(colorClickListener);
        portraitView.findViewById(ViewIds.markerCyanButton).setOnClickListener(colorClickListener);
        portraitView.findViewById(ViewIds.markerGreenButton).setOnClickListener(colorClickListener);
        portraitView.findViewById(ViewIds.markerLimeButton).setOnClickListener(colorClickListener);
        portraitView.findViewById(ViewIds.markerYellowButton).setOnClickListener(colorClickListener);
        portraitView.findViewById(ViewIds.markerGrayButton).setOnClickListener(colorClickListener);
        View viewClum = portraitView.findViewById(ViewIds.headerButton);
        ViewerUtil.scaleViewLayout(viewClum,scale);
        
        landscapeView = (ViewGroup) inflater.inflate(
        		LayoutIds.markPaletLandscape, null);
        addPage(landscapeView);

        landscapeRadio = (RadioButton) landscapeView
                .findViewById(ViewIds.loupeRadio);
        landscapeRadio
                .setOnCheckedChangeListener(radioCheckListener);
        landscapeRadio.setOnClickListener(radioClickListener);
        landscapeView.findViewById(ViewIds.headerButton)
                .setOnClickListener(createClickListener());
        landscapeView.findViewById(ViewIds.defaultButton)
                .setOnClickListener(defaultClickListener);

        landscapeView.findViewById(ViewIds.markerPinkButton)
                .setOnClickListener(colorClickListener);
        landscapeView.findViewById(ViewIds.markerMagentaButton)
                .setOnClickListener(colorClickListener);
        landscapeView.findViewById(ViewIds.markerBlueButton)
                .setOnClickListener(colorClickListener);
        landscapeView.findViewById(ViewIds.markerCyanButton)
                .setOnClickListener(colorClickListener);
        landscapeView.findViewById(ViewIds.markerGreenButton)
                .setOnClickListener(colorClickListener);
        landscapeView.findViewById(ViewIds.markerLimeButton)
                .setOnClickListener(colorClickListener);
        landscapeView.findViewById(ViewIds.markerYellowButton)
                .setOnClickListener(colorClickListener);
        landscapeView.findViewById(ViewIds.markerGrayButton)
                .setOnClickListener(colorClickListener);
        View viewClumL = landscapeView.findViewById(ViewIds.headerButton);
        ViewerUtil.scaleViewLayout(viewClumL,scale);
        ((RadioGroup) landscapeView.findViewById(ViewIds.upperColorGroup)).setOnCheckedChangeListener(groupCheckListener);
        ((RadioGroup) landscapeView.findViewById(ViewIds.lowerColorGroup)).setOnCheckedChangeListener(groupCheckListener);

        ((RadioGroup) portraitView.findViewById(ViewIds.upperColorGroup)).setOnCheckedChangeListener(groupCheckListener);
        ((RadioGroup) portraitView.findViewById(ViewIds.lowerColorGroup)).setOnCheckedChangeListener(groupCheckListener);

        // Shows the page that matches the orientation at construction time.
        setView(getContext().getResources()
                .getConfiguration().orientation);

        // The palette is fixed in place.
        super.setCanMove(false);
        final WindowManager windowManager = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        // Display width and height as reported for the current orientation.
        int width = display.getWidth();
        int height = display.getHeight();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        scaledDensity = displayMetrics.scaledDensity;
        // Scale the label text when the display differs from the 640x960 base size
        if(!((width==shortSide&&height==longSide)||(height ==shortSide&&width ==longSide)))  {
	        // Both ratios stay 1 when the orientation is neither landscape nor portrait, giving a
	        // label of 32 divided by scaledDensity sp.
	        float h_scale = 1;
	        float w_scale = 1;
	        Configuration config = getContext().getResources().getConfiguration();
	        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
	            // Landscape compares height with 640 and width with 960; portrait uses the
	            // opposite pairing.
	            h_scale = height / 640.0f;
	            w_scale = width / 960.0f;
	        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
	            h_scale = height / 960.0f;
	            w_scale = width / 640.0f;
	        }
	        // The smaller ratio keeps the label within both directions. For example, a portrait
	        // display of 720x1280 gives 1280/960 ≈ 1.333 and 720/640 = 1.125, so 1.125 is used.
	        float labelScale =   h_scale > w_scale ? w_scale : h_scale; 
	        
	        // The label text keeps its layout size on devices in the DeviceCompat model list I.
	        if(DeviceCompat.isInModelListI()==false){
	            // Continuing the example, 1.125 × 32 = 36 px; with a scaledDensity of 2.0 this is
	            // 18 sp, which renders at 36 px.
	            textSize = labelScale*baseTextSize/ scaledDensity;
	            TextView textLandScape = (TextView) landscapeView.findViewById(ViewIds.labelText);
	            TextView textPortrait = (TextView) portraitView.findViewById(ViewIds.labelText);
	            textLandScape.setTextSize(textSize);
	            textPortrait.setTextSize(textSize);
	        }
        }
    }

    /**
     * Builds a new header listener on each call, one per page in initViews.
     */
    @Override
    protected android.view.View.OnClickListener createClickListener() {
        return new MarkPaletButtonListener(this);
    }

    /**
     * Re-checks the color radio from the holder and pushes the same color to the controller before
     * the base attach runs; show2 is called only when a controller is set.
     */
    @Override
    protected void onAttachedToWindow() {
        setLoupeEnabled(true);
        int colorVal = getMarkColor();
        checkRadioForColor(colorVal);

        if (markModeController != null) {
            markModeController.isMarkVisible();

            markModeController.setMarkColor(colorVal);

            show2();
        }
        super.onAttachedToWindow();
    }

    /**
     * Sets the color holder that getMarkColor and notifyColorChanged use; null turns both back to
     * their defaults.
     */
    public void setMarkerMarkerManagerListener(
            MarkColorHolder listener) {
        this.markerColorListener = listener;
    }

    @Override
    public void setSelectText(String selectedText) {
    }

    /**
     * When either loupe radio is checked, the buttons are made clickable, all color groups are
     * cleared and both loupe radios are checked, so loupe mode stays selected on whichever page
     * appears. Otherwise the holder's color is checked. checkRadioForColor reads the configuration
     * orientation, not this argument.
     */
    @Override
    public void setView(int orientation) {
        markColor = getMarkColor();

        if (portraitRadio.isChecked()
                || landscapeRadio.isChecked()) {
            setButtonsClickable(true);
            clearRadioChecks();
            portraitRadio.setChecked(true);
            landscapeRadio.setChecked(true);
        } else {
            checkRadioForColor(markColor);
        }


        showChild(orientation);


        // The page for the opposite orientation is set to gone, so exactly one page stays visible.
        goneChild(orientation == Configuration.ORIENTATION_PORTRAIT ? Configuration.ORIENTATION_LANDSCAPE
                : Configuration.ORIENTATION_PORTRAIT);

        requestLayout();
    }

    /**
     * Clickability follows visibility, and the palette is then shown or hidden as active.
     */
    @Override
    public void setVisiblePalette(boolean isVisible) {
        setButtonsClickable(isVisible);
        if (isVisible) {
            showActive();
        } else {
            hideActive();
        }
    }

    /**
     * Sets the controller that finishClose and onAttachedToWindow notify; null disables those
     * calls.
     */
    public void setXmdfMarkListner(MarkerControl listener) {
        this.markModeController = listener;
    }

}

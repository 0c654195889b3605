package jp.co.welrirel.exapps.tools;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteFullException;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import jp.co.welrirel.bsfw.setting.bookview.BookViewSetting;
import jp.co.welrirel.exapps.tools.sharp.common.BookSettingActivity;
import jp.co.welrirel.exapps.tools.view.CheckStateListener;
import jp.co.welrirel.exapps.tools.view.SliderCheckBox;
import jp.co.welrirel.util.LayoutIds;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.util.log.LogUtil;

/**
 * This class creates the tap menu settings screen.
 * 
 */
public class TapMenuActivity extends BookSettingActivity implements
        CheckStateListener {

    /** Log Tag name. */
    private static final String TAG = "TapMenuActivity";
    /** Slider Checkbox. */
    SliderCheckBox mSliderCheckBox;
    /** Summary Text. */
    private TextView mSummaryText;
    /** FLAG. */
    private boolean mFlag = false;
    /** Dialog. */
    private AlertDialog mDialogError = null;
    /** Selected flag to prevent switching progresses while the state 
     * is not changed. */
    boolean mPreIndex = false;
    /** KJFBookViewSetting. */
    private BookViewSetting mKJFBookSetting;
    /**
     * Set on a back key release so that onStateChanged, which the back handler calls itself, skips
     * the save; reset on every onResume.
     */
    private boolean isBackKeyUp = false;
    /**
     * True only when the last save threw SQLiteFullException; picks the disk-full message and is
     * cleared each time the dialog is shown.
     */
    private boolean mDialogType;

    /**
     * Creates the error dialog.
     * 
     * @return AlertDialog
     */
    private AlertDialog createErrorDialog() {
        // Not cancelable, so the only way out is the positive button; the same instance is reused
        // for both read and save errors with its message swapped.
        return new AlertDialog.Builder(this)
                .setTitle(getString(ResourceIds.jv))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(
                        getString(ResourceIds.kP),
                        new TapMenuClickListener(this)).setCancelable(false)
                .create();
    }

    /**
     * This method initializes each view.
     */
    private void init() {
        // Access to the book view settings
        mKJFBookSetting = new BookViewSetting(this);
        // Accessing the post resource ID into view
        mSliderCheckBox = (SliderCheckBox) getViewById(ViewIds.q);
        // This activity is the listener, so every slider change arrives in onStateChanged.
        mSliderCheckBox.setOnSeekBarChangeListener(this);
        // Initializing summary text
        mSummaryText = (TextView) getViewById(ViewIds.z);
        mSummaryText.setText(ResourceIds.kq);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBody(LayoutIds.az);
        init();
    }

    @Override
    protected void onDestroy() {
        if (mDialogError != null && mDialogError.isShowing()) {
            // Dialog is closed
            mDialogError.dismiss();
        }
        // Superclass using method
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only calls onStateChanged when the slider differs from the last saved value, so an
            // unchanged setting never touches the database.
            if (mPreIndex != mSliderCheckBox.isChecked()) {
                // Save state of menu setting when switch menu setting
                onStateChanged(mSliderCheckBox.isChecked());
            }
            // Set the flag
            isBackKeyUp = true;
        }
        // Superclass using method
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Get a state of the setting every time this screen appears.
     */
    @Override
    protected void onResume() {
        // On a read failure mFlag keeps its previous value (false on first run), and that value is
        // still shown on the slider below.
        super.onResume();
        // Get whether a tap opens the menu
        try {
            // Get a setting from DB
            mFlag = mKJFBookSetting.getOpenMenuByTap();
        } catch (SQLiteFullException e) {
            // If reading the setting fails because the DB is full, display an error dialog
            if (mDialogError == null) {
                // Create dialog when method is called for the first time
                mDialogError = createErrorDialog();
            }
            // Display an error dialog
            mDialogError.setMessage(getString(ResourceIds.jt));
            // The dialog is shown before logging so the user is told even if the log call throws.
            mDialogError.show();

            LogUtil.error(TAG, e,
                    "KJFBookViewSetting.getOpenMenuByTap()," + "Exception");
        } catch (Exception e) {
            LogUtil.error(TAG, e,
                    "KJFBookViewSetting.getOpenMenuByTap()," + "Exception");
        }
        // mPreIndex records the value known to be stored; onStateChanged compares against it to
        // decide whether a save is needed.
        mPreIndex = mFlag;
        // Set the initial display of SliderBar to current settings
        mSliderCheckBox.setChecked(mFlag);
        // Flag set
        isBackKeyUp = false;
    }

    /**
     * Save the status of menu settings when switch menu setting.
     * 
     * @param value saved value
     */
    @Override
    public void onStateChanged(boolean value) {
        // Checked Flag
        boolean result = false;

        // Repeated callbacks for the same value, such as the setChecked call in onResume, are
        // ignored here.
        if (mPreIndex != value) {
            // Save future state of slider
            if (!isBackKeyUp) {
                try {
                    // Save a setting to DB and get return value
                    result = mKJFBookSetting.setOpenMenuByTap(value);
                    // A false return with no exception counts as a failure just like a thrown one,
                    // since result stays false.
                    LogUtil.debug(TAG, "Call KJFBookViewSetting."
                            + "setOpenMenuByTap()," + "Param:",
                            Boolean.valueOf(value), ",Return:",
                            String.valueOf(result));
                } catch (SQLiteFullException e) {
                    // If saving the setting fails because the DB is full,
                    // display an error dialog
                    mDialogType = true;
                    LogUtil.error(TAG, e, "KJFBookViewSetting."
                            + "setOpenMenuByTap()," + "Exception");
                } catch (Exception e) {
                    LogUtil.error(TAG, e, "KJFBookViewSetting."
                            + "setOpenMenuByTap()," + "Exception");
                }
                // On failure mPreIndex is left unchanged, so the next differing value is tried
                // again.
                if (!result) {
                    if (mDialogError == null) {
                        // Create dialog when method is called for the
                        // first time
                        mDialogError = createErrorDialog();
                    }
                    // Display an error dialog when saving the setting fails
                    if (mDialogType) {
                        mDialogError.setMessage(getString(ResourceIds.jt));
                    } else {
                        mDialogError.setMessage(getString(ResourceIds.ju));
                    }
                    mDialogType = false;
                    mDialogError.show();
                } else {
                    // Only a successful save advances mPreIndex.
                    mPreIndex = value;
                }
            }
        }
    }
}

package jp.co.welrirel.exapps.tools;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import jp.co.welrirel.exapps.tools.sharp.common.BookSettingActivity;
import jp.co.welrirel.uiparts.dialog.DialogBuilder;
import jp.co.welrirel.util.ArrayIds;
import jp.co.welrirel.util.DrawableIds;
import jp.co.welrirel.util.LayoutIds;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.util.log.LogUtil;

/**
 * Class that has wallpaper setting function.
 * 
 *
 */
public class WallpaperSetting extends BookSettingActivity implements
        AdapterView.OnItemSelectedListener {

    /** Log Tag name. */
    private static final String TAG = "WallpaperSetting";


    /** AlertDialog object. */
    private AlertDialog mErrorDialog;

    /**
     * Spinner object.
     */
    Spinner mSpinner;
    /** ArrayAdapter object. */
    private ArrayAdapter mPatternAdapter;

    /** image view. */
    private ImageView mImageView;
    /** file list. */
    private String[] fileList = null;

    /** wallpaper list. */
    private int[] wallpaperList = {DrawableIds.jb,
            DrawableIds.jc, DrawableIds.jd};

    /** current index. */
    int mCurrentIndex;

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setBody(LayoutIds.aJ);

        // Accessing the post resource ID into view
        mSpinner = (Spinner) getViewById(ViewIds.f);
        // Accessing the post resource ID into view
        mImageView = (ImageView) getViewById(ViewIds.bm);

        // Spinner labels come from this array; positions are assumed to line up with
        // wallpaperList.
        fileList = getResources().getStringArray(ArrayIds.l);

        // ArrayAdapter that inputs a view resourceID
        mPatternAdapter = new ArrayAdapter(this,
                LayoutIds.aI,
                fileList);
        // Algorithm of the list
        mPatternAdapter.setDropDownViewResource(LayoutIds.aH);
        // Set ArrayAdapter
        mSpinner.setAdapter(mPatternAdapter);

        // The event handler that is called if the changing
        // output field is occurred with indication target
        mSpinner.setOnItemSelectedListener(this);

    }

    /**
     * Create dialog.
     * 
     * @return AlertDialog
     */
    private AlertDialog createDialog() {

        // Initialize a Dialog instance to display information
        AlertDialog dialog = (new DialogBuilder(this))
                .setTitle(getString(ResourceIds.jv))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(getString(ResourceIds.ju))
                .setPositiveButton(getString(ResourceIds.kP),
                        new WallpaperSettingClickListener(this))
                .setCancelable(false).create();
        // Set a listener that indicates the dialog is closed
        dialog.setOnDismissListener(new WallpaperSettingDismissListener(this));
        // The dismiss listener is attached here so every dialog made by this method carries it.
        return dialog;
    }

    /**
     * This method initializes the wallpaper preference.
     * 
     * @param index
     *           the index of wallpaper.
     */
    final void setWallpaperPre(final int index) {

        // Read images of the wall paper file as a bitmap
        Bitmap tempBitmap = BitmapFactory.decodeResource(
                getResources(), wallpaperList[index]);

        // set bitmap on mImageView
        mImageView.setImageBitmap(tempBitmap);

    }

    /**
     * This method deletes the object that have become unnecessary.
     */
    @Override
    protected void onDestroy() {

        // Class using method of superclass
        super.onDestroy();

        // Dismissed after super.onDestroy, then released so a stale dialog is not reused.
        if (mErrorDialog != null && mErrorDialog.isShowing()) {
            // Close the dialog if it is still displayed
            mErrorDialog.dismiss();
        }
        mErrorDialog = null; // Release Dialog

    }

    /**
     * The callback is invoked when this item in this adapterView has been selected.
     * 
     * @param parent
     *               The AdapterView
     * @param view
     *               The View
     * @param position
     *               The position of the view
     * @param id
     *               The row id of the item that is selected
     */
    @Override
    public void onItemSelected(final AdapterView parent, final View view,
            final int position, final long id) {
        // Skips the save when the spinner reports the already stored index, for example after
        // setSelection in onResume.
        if (mCurrentIndex != position) {
            boolean res = false;
            try {
                SharedPreferences.Editor sprf =
                    getSharedPreferences("desk_wallpaper",
                            MODE_PRIVATE).edit();
                // commit() writes synchronously and returns whether it succeeded; that result
                // decides success here.
                res = sprf.putInt("wallpaper_index", position).commit();
                LogUtil.debug(TAG, "call the method \"putInt\". ---param:",
                 Integer.valueOf(position));
            } catch (Exception e) {

                LogUtil.error(TAG,
                        e,
                        "SharedPreferences.edit().putInt(),"
                        + " Exception");
            }

            // On failure mCurrentIndex and the preview keep the old value while the spinner shows
            // the new one.
            if (res) {
                // Store the new index
                mCurrentIndex = position;
                // set wallpaper
                setWallpaperPre(position);
            } else {
                // If saving the setting fails, show the error dialog
                if (mErrorDialog == null) {
                    mErrorDialog = createDialog();
                }
                // displaying info
                mErrorDialog.show();
            }
        }
    }

    /**
     * The callback is invoked when the selection disappears from this view.
     * 
     * @param parent
     *               The AdapterView
     */
    @Override
    public void onNothingSelected(final AdapterView parent) {

    }

    @Override
    protected void onResume() {
        // Class superclass method
        super.onResume();
        // Local variable
        int index = 0;

        try {
            SharedPreferences sp =
                getSharedPreferences("desk_wallpaper",
                        MODE_PRIVATE);
            // Writes a default of 0 the first time, so the key always exists afterwards.
            if (!sp.contains("wallpaper_index")) {
                SharedPreferences.Editor sprf =
                    sp.edit();
                sprf.putInt("wallpaper_index", 0).commit();
            }
            // Read setting parameter
            index = sp.getInt("wallpaper_index", 0);
            LogUtil.debug(TAG, "call the method \"getInt\". ---return:",
            Integer.valueOf(index));
        } catch (Exception e) {

            LogUtil.error(TAG,
                    e,
                    "SharedPreferences.edit"
                    + " or SharedPreferences.getInt,"
                    + " Exception");
        }

        // If the value read from the shared preferences
        // does NOT EXIST in the wallpaperList, we set the first value of it.
        if (index >= wallpaperList.length) {
            // Clamps out-of-range values, e.g. a stored 5 with 3 wallpapers shows index 0;
            // negative values are not caught.
            index = 0;
        }
        // Set mCurrentIndex as read value
        mCurrentIndex = index;

        // remarking the current value on spinner
        mSpinner.setSelection(index);
        // Set wall paper specified by value
        setWallpaperPre(index);
    }
}

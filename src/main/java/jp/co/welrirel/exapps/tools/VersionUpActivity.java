package jp.co.welrirel.exapps.tools;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import jp.co.welrirel.exapps.tools.sharp.common.BookSettingActivity;
import jp.co.welrirel.util.LayoutIds;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.util.log.LogUtil;

/**
 * This class creates the version screen.
 * 
 */
public class VersionUpActivity extends BookSettingActivity 
        implements View.OnClickListener {

    /** Log tag name. */
    private static final String TAG = "VersionUpActivity";
    /** current version. */
    private TextView mCurrentVersionTextView = null;
    /** The comment text. */
    private TextView mViewComment = null;

    /**
     * This method implements the listener(onClick).
     * 
     * @param view View
     */
    @Override
    public void onClick(View view) {
    }

    /**
     * Get Version Name .
     * 
     * @param context Context
     * @param cls Class
     * @return String
     */
    public static String getVersionName(Context context, Class cls) {
        // Returns the version name of the package that owns cls, or null if that package is not
        // installed.
        String versionName;
        try {
            // ClassName
            ComponentName comp = new ComponentName(context, cls);
            // Flag 0 requests only the basic package info, which already contains versionName.
            PackageInfo pinfo = context.getPackageManager()
                    .getPackageInfo(comp.getPackageName(), 0);
            LogUtil.debug(TAG, "getVersionName()--pinfo:", pinfo);
            versionName = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {

            LogUtil.error(TAG, e, "getVersionName()" + ",Exception");
            return null;
        }
        return versionName;
    }

    /**
     * This method initialize function.
     */
    private void initControl() {
        // current version
        mCurrentVersionTextView = (TextView) this
                .getViewById(ViewIds.dQ);
        // The comment text
        mViewComment = (TextView) this.getViewById(ViewIds.fh);
        mViewComment.setText(getString(ResourceIds.kH));
    }

    /**
     * Set Version Name .
     */
    private void setVersion() {
        // version may be null; it is passed to the format string as it is.
        String version = getVersionName(this, VersionUpActivity.class);

        // current version
        mCurrentVersionTextView.setText(
                getString(ResourceIds.eP,
                        version, getString(ResourceIds.eO)));
        // Selected and focusable together let a single-line text view marquee a long version
        // string.
        mCurrentVersionTextView.setSelected(true);
        mCurrentVersionTextView.setFocusable(true);
    }

    /**
     * This method receives notification that the Activity is being created.
     * 
     * @param icicle Bundle
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setBody(LayoutIds.aF);

        // Initialise control
        initControl();

        // Set Version Name
        setVersion();
    }

    /**
     * This method receives notification that the Activity is being destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * This method receives notification that the Activity is no longer the topmost Activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * This method receives notification that the Activity has gained focus.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
}

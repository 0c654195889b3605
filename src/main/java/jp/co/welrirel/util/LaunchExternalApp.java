/*
 * An activity with no UI that reads a package name from the first path segment of its launching
 * intent's data URI and opens that app. Three listed package names open the DeskApp activity
 * directly. Any other package is matched against launcher activities and started in a new task.
 * When no match is found, or starting fails, the store details page for the package opens instead,
 * with a toast if no store app handles it. Each onCreate and onNewIntent ends in finish.
 */
package jp.co.welrirel.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import java.util.List;

import jp.co.welrirel.exapps.deskapp.DeskApp;
import jp.co.welrirel.util.log.LogUtil;

public class LaunchExternalApp extends Activity {
    private static final String TAG = "LaunchSelectorActivity";
    /**
     * Set in onCreate and used only for the toast in openMarket.
     */
    private Context context;

    /**
     * @brief Find launcher activity component for the specified application
     *
     * @param targetPkg Package name.
     *
     * @return component name
     */
    private ComponentName findLauncherComponent(String targetPkg) {
        // Scans every activity that handles MAIN with LAUNCHER and keeps the first one whose
        // package matches exactly. For a package with several launcher entries, the order the
        // package manager returns decides which one is used.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager manager = getPackageManager();
        List<ResolveInfo> infos = manager.queryIntentActivities(intent, 0);
        String targetclass = null;
        for (ResolveInfo info : infos) {
            String pkg = info.activityInfo.packageName;
            String cls = info.activityInfo.name;
            if (targetPkg.equals(pkg)) {
                targetclass = cls;
                break;
            }
        }

        ComponentName result = null;

        // Stays null when nothing matched, which selectiveLaunch treats as not installed.
        if (targetclass != null) {
            result = new ComponentName(targetPkg, targetclass);
        }
        return result;
    }

    /**
     * Launch installed application if exists. if not opens specified Android
     * market page.
     *
     * @param intent Specified intent.
     */
    private void selectiveLaunch(Intent intent) {
        LogUtil.trace(TAG, "selectiveLaunch, intent=" + intent);
        // The URI comes from getIntent(); the intent parameter is only logged.
        Uri uri = getIntent().getData();
        if (uri != null) {
            String scheme = uri.getScheme();
            String host = uri.getHost();
            List<String> path = uri.getPathSegments();
            // For example, a URI whose path is /a.b.c/x yields a.b.c.
            String packageName = path.get(0);

            LogUtil.trace(TAG, "scheme:" + scheme + ", host:" + host
                    + ", package:" + packageName);

            if (packageName == null || packageName.equals("")) {
                return;
            }

            // This match ignores case, unlike the exact match in findLauncherComponent.
            if (packageName.equalsIgnoreCase("jp.co.welrirel.exapps")
                    || packageName.equalsIgnoreCase("jp.co.welrirel.gpapps_mt")
                    || packageName.equalsIgnoreCase("jp.co.welrirel.gpapps_mt2")) {
                LogUtil.trace(TAG, "Opening GalapagosApp");
                Intent targetIntent = new Intent(Intent.ACTION_MAIN);
                targetIntent.setClass(getApplicationContext(), DeskApp.class);
                targetIntent.putExtra("CloseViewerFlag", true);
                startActivity(targetIntent);
            } else {
                // Find launcher activity component for the specified application
                ComponentName component = findLauncherComponent(packageName);
                LogUtil.trace(TAG, "componentname:" + component);

                if (component != null) {
                    LogUtil.trace(TAG, "Installed application was found.");
                    Intent targetIntent = new Intent(Intent.ACTION_MAIN);
                    targetIntent.setComponent(component);
                    // The target runs in its own task, apart from this activity, which finishes
                    // right away.
                    targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    try {
                        startActivity(targetIntent);
                    } catch (ActivityNotFoundException ae) {
                        LogUtil.trace(TAG,
                                "Activity was not found. Launching Market app...");
                        openMarket(packageName);
                    }
                } else {
                    LogUtil.trace(TAG,
                        "Application was not found. Launching Market app...");
                    openMarket(packageName);
                }
            }
        }
    }

    /**
     * @brief Open market app and navigate targetted item detail page
     *
     * @param packageName package name.
     */
    private void openMarket(String packageName) {
        // Open market and navigate to the detail page of the application
        Uri marketUri = Uri.parse("market://details?id=" + packageName);
        Intent myIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        try {
            startActivity(myIntent);
        } catch (ActivityNotFoundException ae) {
            // No activity handles the market scheme, so a long toast reports it using the context
            // set in onCreate.
            LogUtil.error(TAG, "Market app was not found!");
            final String message = "Market App was not found.";
            final int duration = Toast.LENGTH_LONG;
            final Toast toast = Toast.makeText(context, message, duration);
            toast.show();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before selectiveLaunch, because the toast in openMarket uses it.
        context = this;

        Intent intent = getIntent();
        LogUtil.trace(TAG, "onCreate, intent=" + intent);
        if (intent != null) {
            selectiveLaunch(intent);
        }
        // Called whatever the outcome, so this activity never stays on screen.
        finish();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onNewIntent(android.content.Intent)
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        LogUtil.trace(TAG, "onNewIntent, intent=" + intent);

        if (intent != null) {
            selectiveLaunch(intent);
        }
        finish();
    }

}

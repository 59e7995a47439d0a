/*
 * Tracks whether two companion packages and the Play Store are installed, offers to open their
 * store pages, and refreshes that state from package add and remove broadcasts. getInstance lazily
 * caches an instance whose constructor reads install status and then registers it as a receiver on
 * the application context. requestInstallApp shows a confirm dialog; the positive button opens the
 * store listing and marks that package as awaited. onReceive rereads status when either companion
 * package changes, resets the main activity's selection state, and clears a waiting flag once its
 * package is present. unregister detaches the receiver and drops the cached instance.
 */
package com.zenrinor.theme.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;

import com.zenrinor.theme.Pokemon.R;
import com.zenrinor.theme.simple_outline.MainActivity;

public class InstallManager extends BroadcastReceiver {
    public final static String LAUNCHER_PKG_NAME = "com.zenrinor.launcher";
    public final static String LOCKER_PKG_NAME = "com.zenrinor.locker";
    private final static String GOOGLE_PLAY_URL_FORMAT = "https://play.google.com/store/apps/details?id=%s";
    /**
     * Set when the user confirms a store visit and cleared in onReceive once the matching package
     * reports installed.
     */
    boolean mIsWaitingLauncherInstall;
    boolean mIsWaitingLockerInstall;

    public static InstallManager getInstance(Context context) {
        if (mInstance == null)
            mInstance = new InstallManager(context);
        return mInstance;
    }

    private static InstallManager mInstance;

    /**
     * Snapshot values, refreshed only by initInstalledStatus, so they can lag behind the device
     * between broadcasts.
     */
    private boolean mIsLauncherInstalled;
    private boolean mIsLockerInstalled;
    private boolean mIsGooglePlayInstalled;

    private InstallManager(Context context) {
        initInstalledStatus(context);
        register(context);
    }

    /**
     * An absent package makes getPackageInfo throw; every exception is caught, so lookup failures
     * also read as not installed.
     */
    public static boolean isPackageInstalled(PackageManager packageManager, String packageName) {
        boolean isInstalled;
        try {
            PackageInfo info = packageManager.getPackageInfo(packageName, 0);
            isInstalled = info != null;
        } catch (Exception e) {
            Log.d(InstallManager.class.getSimpleName(), packageName + " not installed");
            isInstalled = false;
        }
        return isInstalled;
    }

    /**
     * Does nothing when no instance exists; afterwards getInstance builds a fresh one that rereads
     * status and registers again.
     */
    public static void unregister(Context context) {
        if (mInstance != null) {
            mInstance.unregisterReceiver(context);
            mInstance = null;
        }
    }

    /**
     * Runs before register in the constructor, so the flags are filled before any broadcast can
     * arrive.
     */
    public void initInstalledStatus(Context context) {
        PackageManager packageManager = context.getPackageManager();
        mIsLauncherInstalled = isPackageInstalled(packageManager, LAUNCHER_PKG_NAME);
        mIsLockerInstalled = isPackageInstalled(packageManager, LOCKER_PKG_NAME);
        mIsGooglePlayInstalled = isPackageInstalled(packageManager, "com.android.vending");
    }

    public boolean isGooglePlayInstalled() {
        return mIsGooglePlayInstalled;
    }

    public boolean isLauncherInstalled() {
        return mIsLauncherInstalled;
    }

    public boolean isLockerInstalled() {
        return mIsLockerInstalled;
    }

    public boolean isWaitingLauncherInstall() {
        return mIsWaitingLauncherInstall;
    }

    public boolean isWaitingLockerInstall() {
        return mIsWaitingLockerInstall;
    }

    public void onReceive(Context context, Intent intent) {
        // Package broadcasts carry a package: URI whose scheme-specific part is the package name.
        String installedPackageName = intent.getData().getEncodedSchemeSpecificPart();
        // Only the two companion names trigger work; both installs and removals refresh the flags.
        if (installedPackageName.equals(LAUNCHER_PKG_NAME) || installedPackageName.equals(LOCKER_PKG_NAME)) {
            initInstalledStatus(context);
            MainActivity mainActivity = MainActivity.getInstance();
            // Waiting flags are cleared only while a main activity instance exists; otherwise they
            // stay set until a later broadcast.
            if (mainActivity != null) {
                mainActivity.resetAppSelectionStatus();
                if (mIsWaitingLauncherInstall && mIsLauncherInstalled) {
                    mIsWaitingLauncherInstall = false;
                }
                if (mIsWaitingLockerInstall && mIsLockerInstalled) {
                    mIsWaitingLockerInstall = false;
                }
            }
        }
    }

    public void register(Context context) {
        IntentFilter pkgFilter = new IntentFilter();
        pkgFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        pkgFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Without the package scheme the filter would match none of these broadcasts, since they
        // all carry data URIs.
        pkgFilter.addDataScheme("package");
        try {
            // A registration failure is only logged, leaving the instance without live updates.
            context.getApplicationContext().registerReceiver(this, pkgFilter);
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), e.getMessage(), e);
        }
        mInstance = null;
    }

    /**
     * appTitle and appName are string resource ids formatted into install_tips; pkgName chooses
     * both the store page and which waiting flag is set.
     */
    public void requestInstallApp(final Activity activity, int appTitle, int appName, final String pkgName) {
        Resources resources = activity.getResources();
        String msg = resources.getString(R.string.install_tips, resources.getString(appTitle), resources.getString(appName));
        DialogUtils.showDialog(activity, msg, R.string.install, R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (i == DialogInterface.BUTTON_POSITIVE) {
                    Uri uri = Uri.parse(String.format(GOOGLE_PLAY_URL_FORMAT, pkgName));
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    // Restricts resolution to the Play Store app; isGooglePlayInstalled reports
                    // whether that app is present.
                    intent.setPackage("com.android.vending");
                    // Needed because the activity is started from the application context rather
                    // than from an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.getApplicationContext().startActivity(intent);
                    // Any package name other than the two companions opens the store without being
                    // tracked.
                    if (pkgName.equals(LOCKER_PKG_NAME)) {
                        mIsWaitingLockerInstall = true;
                    } else if (pkgName.equals(LAUNCHER_PKG_NAME)) {
                        mIsWaitingLauncherInstall = true;
                    }
                }
            }
        });
    }

    public void requestInstallLauncher(Activity activity) {
        requestInstallApp(activity, R.string.launcher, R.string.launcher_name, LAUNCHER_PKG_NAME);
    }

    public void requestInstallLocker(Activity activity) {
        requestInstallApp(activity, R.string.locker, R.string.locker_name, LOCKER_PKG_NAME);
    }

    /**
     * Uses the application context to match register; unregistering a receiver that is not
     * registered throws, and that is logged here.
     */
    public void unregisterReceiver(Context context) {
        try {
            context.getApplicationContext().unregisterReceiver(this);
        } catch (Exception e) {
            Log.e(mInstance.getClass().getSimpleName(), e.getMessage(), e);
        }
    }
}

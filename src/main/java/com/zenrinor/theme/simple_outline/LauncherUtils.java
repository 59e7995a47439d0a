/*
 * Static helpers that check for the launcher package and start the launcher or the locker through
 * its launch intent. They also send each app an explicit broadcast that carries this app's package
 * name, so that app can apply the theme. The install and running checks look only at the launcher.
 */
package com.zenrinor.theme.simple_outline;

import static com.zenrinor.theme.utils.InstallManager.LAUNCHER_PKG_NAME;
import static com.zenrinor.theme.utils.InstallManager.LOCKER_PKG_NAME;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;

import com.zenrinor.theme.utils.InstallManager;

import java.util.List;

/**
 * Starts the launcher and the locker and asks them to apply this theme.
 */
public class LauncherUtils {
	/** Appended to the launcher's or locker's package to name the apply broadcast. */
	static final String ACTION_APPLY_THEME = ".action.APPLY_THEME";
	static final String EXTRA_THEME_PACKAGE = "theme_package";

	public static boolean isLauncherInstalled(Context context) {
		return InstallManager.isPackageInstalled(context.getPackageManager(), LAUNCHER_PKG_NAME);
	}

	public static boolean isLauncherRunning(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// May be null; that case is treated the same as no running launcher process.
		List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (RunningAppProcessInfo process : processes) {
				// Compares process names, so only a process named exactly after the launcher
				// package counts.
				if (LAUNCHER_PKG_NAME.equals(process.processName)) {
					return true;
				}
			}
		}
		return false;
	}

	public static void startLauncher(Context context) {
		startApp(context, LAUNCHER_PKG_NAME);
	}

	public static void startLocker(Context context) {
		startApp(context, LOCKER_PKG_NAME);
	}

	public static void sendApplyThemeBroadcast(Context context) {
		sendApplyBroadcast(context, LAUNCHER_PKG_NAME);
	}

	public static void sendLockerApplyThemeBroadcast(Context context) {
		sendApplyBroadcast(context, LOCKER_PKG_NAME);
	}

	private static void startApp(Context context, String pkgName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
		// A package that is not installed or has no launcher activity yields null, and then
		// nothing is started.
		if (intent != null) {
			// Required because the context passed in need not be an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	private static void sendApplyBroadcast(Context context, String pkgName) {
		// The action name is built per target, so the launcher and the locker each listen for
		// their own action; setPackage limits delivery to that single app.
		Intent intent = new Intent(pkgName + ACTION_APPLY_THEME);
		intent.setPackage(pkgName);
		intent.putExtra(EXTRA_THEME_PACKAGE, context.getPackageName());
		context.sendBroadcast(intent);
	}
}

/*
 * Reads the theme's preview list from resources and wraps the launcher checks and the saved
 * apply-theme flag.
 */
package com.zenrinor.theme.simple_outline;

import android.content.Context;

import com.zenrinor.theme.Pokemon.R;

import java.util.Arrays;

public class ThemeUtils {
	static final String PREFS_NAME = "theme";
	static final String KEY_APPLY_THEME = "apply_theme";

	public static ThemeInfo getThemeInfo(Context context) {
		// Previews come from a string array resource, and each entry is a drawable name that the
		// preview screens resolve by identifier.
		return new ThemeInfo(Arrays.asList(context.getResources().getStringArray(
				R.array.theme_previews)));
	}

	public static boolean isAppInstalled(Context context) {
		return LauncherUtils.isLauncherInstalled(context);
	}

	public static boolean isLockScreenStart(Context context) {
		return LauncherUtils.isLauncherRunning(context);
	}

	/**
	 * Remembers that the theme is to be applied once the launcher is installed.
	 */
	public static void activeApplyThemeFlag(Context context) {
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putBoolean(KEY_APPLY_THEME, true).apply();
	}
}

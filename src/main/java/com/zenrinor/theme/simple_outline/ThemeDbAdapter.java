package com.zenrinor.theme.simple_outline;

/**
 * The keys of a theme in the theme service's JSON answers.
 */
public class ThemeDbAdapter {
	public static final String KEY_THEME_ID = "theme_id";
	public static final String KEY_THEME_COVER = "cover";
	public static final String KEY_TITLE = "title";
	public static final String KEY_DOWNLOAD = "download";
	public static final String KEY_GP_URL = "gp_url";
	public static final String KEY_THUMBNAIL = "thumbnail";
}

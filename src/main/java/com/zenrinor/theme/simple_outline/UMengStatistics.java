/*
 * String ids of analytics events about launcher presence, store or local download, finished
 * downloads, and network or storage errors.
 */
package com.zenrinor.theme.simple_outline;

/**
 * Analytics event ids.
 */
public class UMengStatistics {
	public static final String THEME_LAUNCHER_EXIST = "theme_launcher_exist";
	public static final String THEME_LAUNCHER_DOWNLOAD_GP = "theme_launcher_download_gp";
	public static final String THEME_LAUNCHER_DOWNLOAD_LOCAL = "theme_launcher_download_local";
	public static final String THEME_LAUNCHER_DOWNLOADED = "theme_launcher_downloaded";
	public static final String THEME_ERROR_NET = "theme_error_net";
	public static final String THEME_ERROR_SD = "theme_error_sd";
}

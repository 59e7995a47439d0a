package com.zenrinor.theme.simple_outline;

import java.util.List;

/**
 * The theme's previews (drawable names) and the launcher's store page.
 */
public class ThemeInfo {
	public static String gpUrl = "https://play.google.com/store/apps/details?id=com.zenrinor.launcher";
	private final List<String> mPreviews;

	ThemeInfo(List<String> previews) {
		mPreviews = previews;
	}

	public List<String> getPreviews() {
		return mPreviews;
	}
}

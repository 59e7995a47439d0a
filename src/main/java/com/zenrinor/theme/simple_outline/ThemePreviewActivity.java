/*
 * Full-screen pager over the theme's preview drawables, opened at the page index passed in the
 * intent extra.
 */
package com.zenrinor.theme.simple_outline;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Shows the theme's previews full size, starting at KEY_CURRENT.
 */
public class ThemePreviewActivity extends Activity {
	public static final String KEY_CURRENT = "key_current";
	public static final String POINTER_POSITION = "pointer_position";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		ArrayList<View> views = new ArrayList<View>();
		for (String preview : ThemeUtils.getThemeInfo(this).getPreviews()) {
			ImageView iv = new ImageView(this);
			// Resolves each preview name to a drawable id and decodes it sampled down toward the
			// screen size, so a full-size resource is not loaded for each page.
			iv.setImageBitmap(Utils.decodeSampledBitmap(getResources(), getResources()
					.getIdentifier(preview, "drawable", getPackageName()),
					dm.widthPixels, dm.heightPixels));
			views.add(iv);
		}
		ViewPager pager = new ViewPager(this);
		pager.setAdapter(new ViewPagerAdapter(views));
		// Falls back to the first page when the intent carries no index extra.
		pager.setCurrentItem(getIntent().getIntExtra(KEY_CURRENT, 0));
		setContentView(pager);
	}
}

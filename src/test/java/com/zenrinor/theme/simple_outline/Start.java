package com.zenrinor.theme.simple_outline;

import static com.zenrinor.theme.simple_outline.MainActivityTest.text;

import com.zenrinor.theme.Pokemon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import themeservice.ThemeService;

/**
 * The README's start: the theme service stub runs, Google Play is installed, the real
 * AbcDownloadService is bound as Android would bind it, and MainActivity opens. Prints the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		ThemeService.start();
		MainActivityTest.install("com.android.vending");
		MainActivity a = MainActivityTest.launch().get();
		MainActivityTest.waitFor(() -> text(a, R.id.title_three).length() > 0);
		System.out.println("title:       " + text(a, R.id.tv_themeinfo_title));
		System.out.println("description: " + text(a, R.id.tv_themeinfo_des));
		System.out.println("previews:    " + ((android.support.v4.view.ViewPager) a
				.findViewById(R.id.viewpager)).getAdapter().getCount());
		System.out.println("button:      " + text(a, R.id.tv_theme_control));
		System.out.println("ticked:      locker " + a.findViewById(R.id.apply_locker).isSelected()
				+ ", launcher " + a.findViewById(R.id.apply_launcher).isSelected());
		System.out.println("recommended: " + text(a, R.id.title_one) + ", "
				+ text(a, R.id.title_two) + ", " + text(a, R.id.title_three));
	}
}

package com.zenrinor.theme.simple_outline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrinor.theme.Pokemon.R;
import com.zenrinor.theme.utils.InstallManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	final Application app = RuntimeEnvironment.getApplication();

	MainActivity launch() {
		IBinder binder = Robolectric.setupService(AbcDownloadService.class).onBind(null);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, AbcDownloadService.class), binder);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	@After
	public void tearDown() {
		InstallManager.unregister(app);
	}

	@Test
	public void opensWithPreviewsAndApply() {
		MainActivity a = launch();
		assertEquals(a.getString(R.string.app_name), ((TextView) a.findViewById(R.id.tv_themeinfo_title)).getText().toString());
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		LinearLayout dots = (LinearLayout) a.findViewById(R.id.ll_pageindicators);
		assertEquals(3, dots.getChildCount());
		assertEquals(View.VISIBLE, dots.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.app_selections).getVisibility());
		assertTrue(a.findViewById(R.id.apply_launcher).isSelected());
		assertEquals(View.GONE, a.findViewById(R.id.ad_container).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
		assertEquals(MainActivity.LAUNCHER_NOT_INSTALLED, a.mLauncherStatus);
	}
}

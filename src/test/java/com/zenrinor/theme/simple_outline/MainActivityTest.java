/*
 * Robolectric tests that drive MainActivity end to end. A stub theme service is started once for
 * the class, and the real download service is bound through the shadow application. Shadow
 * package, activity and connectivity managers are set up per test. Each test installs fake
 * packages, launches through launch(), clicks views, and reads back the started activities,
 * broadcasts, toasts, dialogs and popup windows that the shadows record. Background HTTP and
 * download threads are reached by waitFor, which sleeps real time while it advances the paused
 * main looper. tearDown undoes InstallManager's registration with the application after each test.
 */
package com.zenrinor.theme.simple_outline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.sun.net.httpserver.HttpServer;
import com.zenrinor.theme.Pokemon.R;
import com.zenrinor.theme.bean.ThemeBean;
import com.zenrinor.theme.utils.InstallManager;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import themeservice.ThemeService;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * The tests assume these match the launcher and locker packages the app looks for.
	 */
	static final String LAUNCHER = "com.zenrinor.launcher";
	static final String LOCKER = "com.zenrinor.locker";
	final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startThemeService() throws Exception {
		// Runs for the whole class; the tests that wait on recommended themes or on the local
		// download need it answering.
		ThemeService.start();
	}

	/** Does the host's part: binds the real AbcDownloadService, then launches MainActivity. */
	static ActivityController<MainActivity> launch() {
		Application app = RuntimeEnvironment.getApplication();
		// setupService already runs onCreate, so the HEAD request for the file size starts here.
		IBinder binder = Robolectric.setupService(AbcDownloadService.class).onBind(null);
		// Without this mapping, a bindService call from the activity would receive no binder from
		// the shadow application.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, AbcDownloadService.class), binder);
		// setup() drives the activity through create, start, postCreate, resume and visible, in
		// that order.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Gives main-thread work posted during startup 200 ms of looper time to run.
		idle(200);
		return controller;
	}

	static void idle(long millis) {
		// Advances the paused main looper's clock and runs tasks that fall due in that time; it
		// does not wait for other threads.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 100 times, each time sleeping 50 ms of real time for background threads and
		// then running 100 ms of looper time. That allows about five seconds of wall time before
		// the final assert fails.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle(100);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Installs a package that the launcher can start. */
	static void install(String pkg) {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		shadowOf(app.getPackageManager()).installPackage(info);
		// The package alone passes install checks, but getLaunchIntentForPackage also needs this
		// launcher-category resolve entry to find an activity to start.
		ResolveInfo resolve = new ResolveInfo();
		resolve.activityInfo = new ActivityInfo();
		resolve.activityInfo.packageName = pkg;
		resolve.activityInfo.name = pkg + ".Main";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), resolve);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	Intent nextStarted() {
		// Removes and returns the oldest recorded activity start that has not been read yet, or
		// null when none is left.
		return shadowOf(app).getNextStartedActivity();
	}

	@After
	public void tearDown() {
		InstallManager.unregister(app);
	}

	/**
	 * No store package is installed here, which is why the selection row is hidden, the dots show
	 * and the launcher box is ticked.
	 */
	@Test
	public void opensWithTitlePreviewsDotsAndForcedLauncher() {
		MainActivity a = launch().get();
		assertEquals(a.getString(R.string.app_name), text(a, R.id.tv_themeinfo_title));
		assertEquals(a.getString(R.string.app_name_des), text(a, R.id.tv_themeinfo_des));
		assertEquals(a.getString(R.string.control_status_apply), text(a, R.id.tv_theme_control));
		assertEquals(3, ((ViewPager) a.findViewById(R.id.viewpager)).getAdapter().getCount());
		View dots = a.findViewById(R.id.ll_pageindicators);
		assertEquals(3, ((ViewGroup) dots).getChildCount());
		assertEquals(View.VISIBLE, dots.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.app_selections).getVisibility());
		assertTrue(a.findViewById(R.id.apply_launcher).isSelected());
		assertEquals(View.GONE, a.findViewById(R.id.ad_container).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.recommended_container).getVisibility());
	}

	@Test
	public void selectionsShowWithGooglePlayAndDotsHide() {
		// Installing the store package changes the layout: the selections appear, the dots hide
		// and nothing is preselected.
		install("com.android.vending");
		MainActivity a = launch().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.app_selections).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.ll_pageindicators).getVisibility());
		assertFalse(a.findViewById(R.id.apply_launcher).isSelected());
	}

	@Test
	public void swipeMovesTheActiveDot() {
		MainActivity a = launch().get();
		((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(1);
		LinearLayout dots = (LinearLayout) a.findViewById(R.id.ll_pageindicators);
		// The active dot is enabled and 8 dp wide, while the others are disabled and 6 dp wide;
		// widths are compared through dp2px, so the check holds at any density.
		assertTrue(dots.getChildAt(1).isEnabled());
		assertEquals(Utils.dp2px(a, 8), dots.getChildAt(1).getLayoutParams().width);
		assertFalse(dots.getChildAt(0).isEnabled());
		assertEquals(Utils.dp2px(a, 6), dots.getChildAt(0).getLayoutParams().width);
	}

	@Test
	public void tappingAPreviewOpensItInThePreviewActivity() {
		MainActivity a = launch().get();
		((ViewGroup) a.findViewById(R.id.viewpager)).getChildAt(1).performClick();
		// The click on the second page must have started the preview activity and passed that
		// index along.
		Intent intent = nextStarted();
		assertEquals(ThemePreviewActivity.class.getName(), intent.getComponent().getClassName());
		// Building the preview from the captured intent checks the index extra that the intent
		// carries.
		ThemePreviewActivity preview = Robolectric.buildActivity(ThemePreviewActivity.class, intent).setup().get();
		ViewGroup content = (ViewGroup) preview.findViewById(android.R.id.content);
		// ThemePreviewActivity sets the pager itself as its content view, so the pager is the
		// first child of android.R.id.content.
		assertEquals(1, ((ViewPager) content.getChildAt(0)).getCurrentItem());
	}

	AlertDialog tickMissingLocker(MainActivity a) {
		// Callers leave the locker uninstalled, so this click is expected to raise the install
		// dialog.
		a.findViewById(R.id.apply_locker).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void tickingAMissingLockerOffersTheStore() {
		MainActivity a = launch().get();
		AlertDialog dialog = tickMissingLocker(a);
		assertEquals(a.getString(R.string.install_tips, a.getString(R.string.locker),
				a.getString(R.string.locker_name)), shadowOf(dialog).getMessage().toString());
		// The negative button must start nothing. Ticking again reopens the dialog, and its
		// positive button opens the locker's store page in the store app.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertNull(nextStarted());
		tickMissingLocker(a).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		Intent store = nextStarted();
		assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + LOCKER), store.getData());
		assertEquals("com.android.vending", store.getPackage());
		// After sending the user to the store, the app waits for the locker install and leaves the
		// box unticked.
		assertTrue(InstallManager.getInstance(a).isWaitingLockerInstall());
		assertFalse(a.findViewById(R.id.apply_locker).isSelected());
	}

	@Test
	public void tickingInstalledAppsOrTheLauncherWithoutGooglePlayToggles() {
		install(LOCKER);
		MainActivity a = launch().get();
		View locker = a.findViewById(R.id.apply_locker);
		View launcher = a.findViewById(R.id.apply_launcher);
		assertTrue(locker.isSelected());
		// The locker starts out ticked because it is installed; with no store present, neither
		// click may raise a dialog.
		locker.performClick();
		launcher.performClick();
		assertFalse(locker.isSelected());
		assertTrue(launcher.isSelected());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void installedLockerIsTickedWhenItArrives() {
		MainActivity a = launch().get();
		tickMissingLocker(a).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		// A package-added broadcast for some other package must not tick the locker.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
		idle(0);
		assertFalse(a.findViewById(R.id.apply_locker).isSelected());
		// Installed before the broadcast, so any install check made when the broadcast arrives
		// finds the package.
		install(LOCKER);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + LOCKER)));
		idle(0);
		assertTrue(a.findViewById(R.id.apply_locker).isSelected());
		assertFalse(InstallManager.getInstance(a).isWaitingLockerInstall());
	}

	@Test
	public void applyWithNothingTickedOnlyToasts() {
		// With the store installed nothing is preselected, so Apply has nothing to start and only
		// shows a toast.
		install("com.android.vending");
		MainActivity a = launch().get();
		a.findViewById(R.id.tv_theme_control).performClick();
		assertTrue(ShadowToast.showedToast(a.getString(R.string.apply_empty)));
		assertNull(nextStarted());
	}

	@Test
	public void applyStartsLockerAndLauncherAndNamesThisTheme() {
		install(LOCKER);
		install(LAUNCHER);
		MainActivity a = launch().get();
		a.findViewById(R.id.tv_theme_control).performClick();
		// Both launches are compared as a set, so either start order passes.
		assertEquals(new HashSet<String>(Arrays.asList(LOCKER, LAUNCHER)),
				new HashSet<String>(Arrays.asList(nextStarted().getPackage(), nextStarted().getPackage())));
		for (String pkg : Arrays.asList(LOCKER, LAUNCHER)) {
			// Each app must receive its own explicit broadcast, with this app's package name in
			// the extra.
			Intent broadcast = shadowOf(app).getBroadcastIntents().stream()
					.filter(i -> pkg.equals(i.getPackage())).findFirst().get();
			assertEquals(app.getPackageName(), broadcast.getStringExtra(LauncherUtils.EXTRA_THEME_PACKAGE));
		}
		assertTrue(ShadowToast.showedToast(a.getString(R.string.apply_locker)));
		assertTrue(ShadowToast.showedToast(a.getString(R.string.apply_launcher)));
	}

	@Test
	public void launcherStatusFollowsTheLauncherOnResume() {
		install(LAUNCHER);
		ActivityController<MainActivity> controller = launch();
		// The status field is read directly from the activity, which is possible because the test
		// shares its package.
		assertEquals(MainActivity.LAUNCHER_INSTALLED_BUT_NOT_RUNNING, controller.get().mLauncherStatus);
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		process.processName = LAUNCHER;
		// A fake process named after the launcher is what isLauncherRunning matches on the next
		// resume.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(process));
		// Pause followed by resume runs the status check again; the idle lets any posted update
		// land.
		controller.pause().resume();
		idle(200);
		assertEquals(MainActivity.LAUNCHER_INSTALLED_AND_RUNNING, controller.get().mLauncherStatus);
	}

	Button popupButton(MainActivity a) {
		a.findViewById(R.id.tv_theme_control).performClick();
		// With no launcher installed, the control click shows a popup, and the test reaches its
		// big button through the latest popup window.
		Button button = (Button) shadowOf(app).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_big_control);
		assertEquals(a.getString(R.string.click_download), button.getText().toString());
		return button;
	}

	@Test
	public void downloadButtonOpensTheLauncherStorePage() {
		MainActivity a = launch().get();
		popupButton(a).performClick();
		Intent store = nextStarted();
		// The launcher's store URL gains a referrer query that names this theme, percent-encoded.
		assertEquals(ThemeInfo.gpUrl + "&referrer=utm_source%3Dtheme%26utm_content%3DPokemon",
				store.getDataString());
		assertEquals("com.android.vending", store.getPackage());
		// Sending the user to the store also saves the flag that marks the theme to be applied
		// once the launcher is installed.
		assertTrue(a.getSharedPreferences(ThemeUtils.PREFS_NAME, 0).getBoolean(ThemeUtils.KEY_APPLY_THEME, false));
		assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
	}

	void storage(int freeBlocks) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers 1000 total blocks, with the given free and available count, for the external
		// storage root, so any free-space check sees that value.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, freeBlocks, freeBlocks);
	}

	@Test
	public void withoutAStoreTheLauncherIsDownloadedAndOpened() throws Exception {
		storage(1000);
		MainActivity a = launch().get();
		// With activity checking on, a start that no activity resolves throws, so the store page
		// cannot open and the local download path runs instead.
		shadowOf(app).checkActivities(true);
		popupButton(a).performClick();
		assertEquals(a.getString(R.string.control_status_downloading), text(a, R.id.tv_theme_control));
		// The download runs on its own thread against the stub service, so waitFor sleeps real
		// time until the status changes.
		waitFor(() -> a.mLauncherStatus == MainActivity.LAUNCHER_DOWNLOADED_BUT_NOT_INSTALLED);
		assertEquals(a.getString(R.string.control_status_install), text(a, R.id.tv_theme_control));
		File apk = new File(a.getExternalFilesDir(null), "launcher.apk");
		// The saved file must match the stub's served launcher byte for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/files/launcher.apk")), Files.readAllBytes(apk.toPath()));
		// Turned off so the install intent is recorded even though no installer activity resolves
		// it.
		shadowOf(app).checkActivities(false);
		a.findViewById(R.id.tv_theme_control).performClick();
		Intent install = nextStarted();
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void noDownloadWithoutNetworkOrFreeSpace() throws Exception {
		// No free blocks and no active network: both toasts must show and the status must stay not
		// installed.
		storage(0);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainActivity a = launch().get();
		shadowOf(app).checkActivities(true);
		popupButton(a).performClick();
		assertTrue(ShadowToast.showedToast(a.getString(R.string.isNetwork)));
		assertTrue(ShadowToast.showedToast(a.getString(R.string.isAvailableMemorySize)));
		assertEquals(MainActivity.LAUNCHER_NOT_INSTALLED, a.mLauncherStatus);
		assertEquals(a.getString(R.string.control_status_apply), text(a, R.id.tv_theme_control));
	}

	@Test
	public void recommendedThemesShowAndOpen() throws Exception {
		install("com.android.vending");
		MainActivity a = launch().get();
		int[] titles = {R.id.title_one, R.id.title_two, R.id.title_three};
		int[] covers = {R.id.theme_recommended_one, R.id.theme_recommended_two, R.id.theme_recommended_three};
		// Recommendations arrive from the stub over HTTP, so the test waits for the third title
		// before it reads the covers.
		waitFor(() -> text(a, R.id.title_three).length() > 0);
		HashSet<String> shown = new HashSet<String>();
		for (int i = 0; i < 3; i++) {
			ImageView cover = (ImageView) a.findViewById(covers[i]);
			waitFor(() -> cover.getDrawable() != null);
			shown.add(text(a, titles[i]));
		}
		// The three shown titles must be distinct.
		assertEquals(3, shown.size());
		// The theme's own title must not appear among the recommendations.
		assertFalse(shown.contains("Outline"));
		assertFalse(text(a, R.id.download_one).isEmpty());
		ThemeBean first = a.mRecommendedThemes.stream().filter(t -> t.title.equals(text(a, R.id.title_one))).findFirst().get();
		// An installed recommended theme is started directly, while the uninstalled second one
		// opens its store page.
		install(first.pkgName);
		a.findViewById(R.id.theme_recommended_one).performClick();
		assertEquals(first.pkgName, nextStarted().getPackage());
		ThemeBean second = a.mRecommendedThemes.stream().filter(t -> t.title.equals(text(a, R.id.title_two))).findFirst().get();
		a.findViewById(R.id.theme_recommended_two).performClick();
		Intent store = nextStarted();
		assertEquals(second.gpUrl, store.getDataString());
		assertEquals("com.android.vending", store.getPackage());
	}

	@Test
	public void unreachableOrEmptyThemeServiceShowsNothing() throws Exception {
		// Port 0 lets the system pick a free port; the server answers each /promote request with
		// an empty data list.
		HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		empty.createContext("/promote", e -> {
			byte[] answer = "{\"status\":200,\"data\":[]}".getBytes();
			e.sendResponseHeaders(200, answer.length);
			e.getResponseBody().write(answer);
			e.close();
		});
		empty.start();
		// BASE_URL is swapped by reflection for each base and restored in finally, so later tests
		// use the stub again.
		Field url = MainActivity.class.getDeclaredField("BASE_URL");
		url.setAccessible(true);
		Object served = url.get(null);
		try {
			install("com.android.vending");
			// The first base points at a port where no server is expected to answer, and the
			// second at the server with the empty list.
			for (String base : new String[] {"http://localhost:9/promote",
					"http://127.0.0.1:" + empty.getAddress().getPort() + "/promote"}) {
				url.set(null, base);
				ShadowLog.clear();
				MainActivity a = launch().get();
				// Each case counts as finished once the activity logs a message that starts with
				// loadRecommendedThemePic.
				waitFor(() -> ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(l -> l.msg.startsWith("loadRecommendedThemePic")));
				assertEquals("", text(a, R.id.title_one));
			}
		} finally {
			url.set(null, served);
			empty.stop(0);
		}
	}

	@Test
	public void aLoadedNativeAdShows() throws Exception {
		// Gives NativeAd a title and cover URL to serve; the assertions expect that title in the
		// ad container and the cover image to load.
		NativeAd.serve("Ad", "http://api.themes-service.example:3001/files/cover.png");
		MainActivity a = launch().get();
		View container = a.findViewById(R.id.ad_container);
		assertEquals(View.VISIBLE, container.getVisibility());
		assertEquals("Ad", text(a, R.id.title_for_ad));
		assertTrue(container.hasOnClickListeners());
		waitFor(() -> ((ImageView) a.findViewById(R.id.cover_image)).getDrawable() != null);
	}

	@Test
	public void analyticsHearsResumePauseAndEvents() {
		launch().pause();
		// Analytics calls are checked through the log lines under this tag; the launcher-exist
		// event reports false because no launcher is installed.
		String logs = ShadowLog.getLogsForTag("b").toString();
		assertTrue(logs.contains("resume MainActivity"));
		assertTrue(logs.contains("event " + UMengStatistics.THEME_LAUNCHER_EXIST + "=false"));
		assertTrue(logs.contains("pause MainActivity"));
	}
}

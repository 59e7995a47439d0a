/*
 * Shows a theme's preview pages and lets the user apply the theme to a companion launcher and
 * locker, downloading the launcher when it is missing. A bound download service feeds a launcher
 * status, one of five constants, which startFirstCheck derives and a 300 ms timer re-derives while
 * a download runs; setLauncherStatus and mHandler turn that status into the control button's
 * label. A click on the control button reads the status together with the two selection checkboxes
 * to start, install or fetch the launcher, trying the Play store first and the service second. On
 * resume a package receiver is registered and, if the Play store is launchable, recommended themes
 * are fetched by POST and three entries picked through RandomUtil are shown; a native ad fills its
 * container once loaded.
 */
package com.zenrinor.theme.simple_outline;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.StatFs;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrinor.theme.Pokemon.R;
import com.zenrinor.theme.bean.FacebookNativeAdBean;
import com.zenrinor.theme.bean.ThemeBean;
import com.zenrinor.theme.utils.AdUtil;
import com.zenrinor.theme.utils.FacebookAdCallback;
import com.zenrinor.theme.utils.InstallManager;
import com.zenrinor.theme.utils.RandomUtil;
import com.zenrinor.theme.utils.ThemeUtil;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.b.a.f_2;
import com.d.a.b;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends Activity implements OnClickListener,
		FacebookAdCallback {
	private static final String TAG = "MainActivity";
	/**
	 * Message code that makes mHandler refresh the control button's label from mLauncherStatus.
	 */
	private static final int UPDATE_THEME_CONTROL_UI = 1001;
	public static final int LAUNCHER_INSTALLED_AND_RUNNING = 0;
	public static final int LAUNCHER_INSTALLED_BUT_NOT_RUNNING = 1;
	public static final int LAUNCHER_NOT_INSTALLED = 2;
	public static final int LAUNCHER_DOWNLOADING = 3;
	public static final int LAUNCHER_DOWNLOADED_BUT_NOT_INSTALLED = 4;
	/**
	 * Current launcher state, one of the five LAUNCHER_ constants; written only through
	 * setLauncherStatus and read by the click handlers and the label refresh.
	 */
	int mLauncherStatus = LAUNCHER_INSTALLED_AND_RUNNING;
	public static final int PAGE_MARGIN = 16;
	private TextView mThemeTitle;
	TextView mThemeControl;
	private ViewPager mViewPager;
	private ViewPagerAdapter mAdapter;
	private ArrayList<View> thumbnailViews;
	LinearLayout mPageIndicator;
	private final int PAGEINDICATOR_ACTIVE = 0;
	private final int PAGEINDICATOR_UNACTIVE = 1;
	int mPrePosition = 0;
	private ThemeInfo mThemeInfo;
	/**
	 * Points at the latest created instance; onDestroy clears it only when it still points at the
	 * instance being destroyed.
	 */
	private static MainActivity mInstance;
	/**
	 * Compared with the service's network check; a download starts only when the two are equal.
	 */
	boolean mDefNetworkState = true; // 默认网络状态，true可用
	/**
	 * Starts at 5 * 1024 * 1024 = 5,242,880 bytes and is replaced by the service's reported size
	 * in startFirstCheck; a download starts only if it is below the free external storage.
	 */
	long mZenrinorFileSize = 5 * 1024 * 1024; // 默认文件大小
	/**
	 * Runs the status polling task on its own thread; it is cancelled in onDestroy, after which it
	 * cannot schedule again.
	 */
	Timer mTimer = new Timer();
	private Button mClickDownload;

	public static MainActivity getInstance() {
		return mInstance;
	}

	private static String BASE_URL = "http://api.themes-service.example:3001/promote";
	ArrayList<ThemeBean> mRecommendedThemes = new ArrayList<ThemeBean>();
	private ImageView mRecommendedOne;
	private ImageView mRecommendedTwo;
	private ImageView mRecommendedThree;
	private ImageView[] mRecommendedIv = new ImageView[3];
	private View mAdContainer;
	private ImageView mAdImage;
	private TextView mAdTitle;
	private TextView[] mRecommendedTitle = new TextView[3];
	private TextView[] mRecommendedDownload = new TextView[3];
	private ArrayList<Integer> mRecommendedIndex = new ArrayList<Integer>();
	/**
	 * Holds indices into mRecommendedThemes, one more slot than there are recommended views; only
	 * the first three are read by the views and click handlers.
	 */
	private int[] mRealIndex = new int[4];
	View mRecommendedContainer;
	View mRecommendedDes;

	// 用户是否选择了同时应用的应用
	private View mLauncherCheckbox;
	private View mLockerCheckbox;
	private InstallManager mInstallManager;

	/**
	 * Groupings of the status constants, filled in onCreate: installed states in the first list,
	 * missing, downloading and downloaded-only states in the second.
	 */
	public List mLauncherInstalledStatus;
	public List mLauncherUninstalledStatus;

	/**
	 * Created along with the Activity on the main thread, so messages and runnables posted here,
	 * including those from the timer thread, run where views may be touched.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_THEME_CONTROL_UI:
				if (mThemeControl == null) {
					return false;
				}
				switch (mLauncherStatus) {
				// 3:正在下载
				case LAUNCHER_DOWNLOADING: {
					mThemeControl.setText(R.string.control_status_downloading);
					break;
				}
				// 4:已下载，未安装 install
				case LAUNCHER_DOWNLOADED_BUT_NOT_INSTALLED: {
					mThemeControl.setText(R.string.control_status_install);
					break;
				}
				// 默认：apply 0: 1:重启桌面
				case LAUNCHER_INSTALLED_AND_RUNNING:
				case LAUNCHER_INSTALLED_BUT_NOT_RUNNING: {
					mThemeControl.setText(R.string.control_status_apply);
					break;
				}
				// 2:点击下载
				case LAUNCHER_NOT_INSTALLED: {
					mThemeControl.setText(R.string.control_status_apply);
					break;
				}
				}
				break;
			}
			// Returning false lets the Handler also run its own handleMessage after this callback.
			return false;
		}
	});

	/**
	 * A selected box is always unselected, and an unselected box becomes selected only when the
	 * locker is already installed; otherwise InstallManager is asked to install it and the box
	 * stays as it is.
	 */
	private void onLockerChecked(View v) {
		if (v.isSelected() || mInstallManager.isLockerInstalled()) {
			v.setSelected(!v.isSelected());
		} else {
			mInstallManager.requestInstallLocker(this);
		}
	}

	/**
	 * Opens the package installer on the file the service downloaded; nothing happens when the
	 * service reports no file. mBinder must be non-null here.
	 */
	private void redirectToInstallPage() {
		Uri downloadLocation = mBinder.getUriForDownloadedFile();
		if (downloadLocation != null) {
			Intent it = new Intent(Intent.ACTION_VIEW);
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			it.setDataAndType(downloadLocation,
					"application/vnd.android.package-archive");
			startActivity(it);
		}

	}

	/**
	 * Like the locker box, but the launcher box also toggles freely when the Play store is
	 * missing, so install is requested only when the store exists to serve it.
	 */
	private void onLauncherChecked(View v) {
		if (v.isSelected() || mInstallManager.isLauncherInstalled()
				|| !mInstallManager.isGooglePlayInstalled()) {
			v.setSelected(!v.isSelected());
		} else {
			mInstallManager.requestInstallLauncher(this);
		}
	}

	/**
	 * An empty URL throws before the try block, so the exception reaches the caller; any failure
	 * to start the store activity is only logged.
	 */
	private void downloadFromGooglePlay(String gpUrl) {
		if (TextUtils.isEmpty(gpUrl)) {
			throw new IllegalArgumentException("gpUrl is null:" + gpUrl);
		}
		try {
			Intent it = new Intent(Intent.ACTION_VIEW,
					Uri.parse(gpUrl));
			it.setPackage("com.android.vending");
			startActivity(it);
		} catch (Exception e) {
			Log.d(TAG, "downloadFromGooglePlay: google play not installed");
		}
	}

	/**
	 * Any exception while resolving or starting the launch intent falls back to opening that
	 * theme's store URL; an index at or beyond the list size launches nothing.
	 */
	private void runAppByIndex(int index) {
		try {
			PackageManager packageManager = getPackageManager();
			Intent intent;
			if (mRecommendedThemes.size() > index) {
				intent = packageManager.getLaunchIntentForPackage(mRecommendedThemes.get(
                        index).pkgName);
                Log.d(TAG, "runAppByIndex: package Name--->"
                        + mRecommendedThemes.get(index).pkgName);
                startActivity(intent);
			}
		} catch (Exception e) {
			Log.w(TAG, "theme not installed");
			Log.w(TAG, "runAppByIndex--->" + e.getMessage());
			downloadFromGooglePlay(mRecommendedThemes.get(index).gpUrl);
		}
	}

	/**
	 * Builds the POST body, for example {"language":"en","tag":"hot","num":10} on an English
	 * locale.
	 */
	private JSONObject getUrlParams() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("language", getResources().getConfiguration().locale
				.getLanguage());
		params.put("tag", "hot");
		params.put("num", 10);
		JSONObject jo = new JSONObject(params);
		Log.d(TAG, "getUrlParams: " + params);
		return jo;
	}

	/**
	 * Parses the server reply only when its status field is 200 and its data array is non-empty,
	 * turning each element into a ThemeBean appended to mRecommendedThemes, then fills the three
	 * recommended slots. Errors are only logged, so the slots keep their layout defaults.
	 */
	private void loadRecommendedThemePic() {
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.d(TAG, "loadRecommendedThemePic: ----->" + response);
				int status = response.optInt("status");
				if (status == 200) {
					JSONArray data = response.optJSONArray("data");
					if (data != null && data.length() > 0) {
						for (int i = 0; i < data.length(); i++) {
							// Missing fields come back as 0 or empty strings from the opt getters,
							// not as exceptions.
							JSONObject app = (JSONObject) data.opt(i);
							ThemeBean tp = new ThemeBean();
							tp.themeId = app
									.optInt(ThemeDbAdapter.KEY_THEME_ID);
							tp.themeCover = app
									.optString(ThemeDbAdapter.KEY_THEME_COVER);
							tp.title = app.optString(ThemeDbAdapter.KEY_TITLE);
							tp.pkgName = app.optString("package");
							tp.downloadNum = app.optString(ThemeDbAdapter.KEY_DOWNLOAD);
							tp.gpUrl = app.optString(ThemeDbAdapter.KEY_GP_URL);
							JSONArray thumbnailUrls = app
									.optJSONArray(ThemeDbAdapter.KEY_THUMBNAIL);
							if (thumbnailUrls != null) {
								for (int j = 0; j < thumbnailUrls.length(); j++) {
									tp.thumbnails.add(thumbnailUrls.optString(j));
								}
							}
							mRecommendedThemes.add(tp);
						}
						// The list is appended to, not cleared, so the size passed here counts
						// every theme loaded so far.
						notifyRecommendedPicRefreshed(mRecommendedThemes.size());
					}
				}

			}

		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
                Log.w(TAG, "loadRecommendedThemePic--->" + error.getMessage());
            }
		};
		ThemeUtil.getOnlineThemesByUrl(Request.Method.POST, getApplicationContext(),
				getClass().getSimpleName(), BASE_URL, getUrlParams(), listener,
				errorListener);

	}

	/**
	 * For each of the three slots the cover URL is preferred and the first thumbnail is the
	 * fallback; a theme with neither keeps the previous image but still gets its title and
	 * download count.
	 */
	final void notifyRecommendedPicRefreshed(int size) {
		initRealIndex(size);
		for (int i = 0; i < mRecommendedIv.length; i++) {
			ThemeBean tp = mRecommendedThemes.get(mRealIndex[i]);
			if (!TextUtils.isEmpty(tp.themeCover)) {
				if (getApplicationContext() != null) {
					f_2.b(getApplicationContext()).a(tp.themeCover)
							.a(mRecommendedIv[i]);
				}
			} else if (getApplicationContext() != null && !tp.thumbnails.isEmpty()) {
				f_2.b(getApplicationContext()).a(tp.thumbnails.get(0))
						.a(mRecommendedIv[i]);
			}
			mRecommendedDownload[i].setText(tp.downloadNum);
			mRecommendedTitle[i].setText(tp.title);
		}

	}

	/**
	 * Asks RandomUtil for one more index than there are slots so that, if this app's own package
	 * is among them, dropping it can still leave three for the views.
	 */
	private void initRealIndex(int size) {
		mRecommendedIndex = RandomUtil.getSomeDiffIntegerList(size,
				mRecommendedIv.length + 1);
		int findIndex = -1;
		// If this app's package appears more than once, only its last position is remembered.
		for (int i = 0; i < mRecommendedIndex.size(); i++) {
			if (mRecommendedThemes.get(mRecommendedIndex.get(i)).pkgName
					.equals(getPackageName())) {
				findIndex = i;
			}
		}
		if (findIndex != -1) {
			// findIndex is an int, so this removes the entry at that position rather than an entry
			// equal to that value.
			mRecommendedIndex.remove(findIndex);
		}
		// Entries past the list's size keep whatever mRealIndex held before, starting at 0.
		for (int i = 0; i < mRecommendedIndex.size(); i++) {
			mRealIndex[i] = mRecommendedIndex.get(i);
		}
		Log.d(TAG, "RandomUtil: " + mRealIndex[0] + "----" + mRealIndex[1]
				+ "------" + mRealIndex[2]);

	}

	private BroadcastReceiver mReceiver;
	private IntentFilter mIntentFilter;

	/**
	 * BIND_AUTO_CREATE creates the service if needed; the binder arrives later through conn.
	 */
	private void bindDownloadService() {
		Intent intent = new Intent(this, AbcDownloadService.class);
		bindService(intent, conn, BIND_AUTO_CREATE);
	}

	/**
	 * A fresh receiver is made on each resume so the instance registered in onResume is the one
	 * onPause unregisters.
	 */
	private void initReceiver() {
		mReceiver = new PackageUpdateReceiver();
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		mIntentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a package: URI, so the filter needs this scheme to match them.
		mIntentFilter.addDataScheme("package");
	}

	private class PackageUpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only installs are handled; removals also arrive through the filter but are ignored.
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
				// Reset has to run before re-reading the selections, because both use
				// InstallManager's waiting flags and install checks.
				resetAppSelectionStatus();
				initAppSelections();
			}
		}
	}

	private void initAd() {
		AdUtil.loadNativeAd(this, "YOUR_FACEBOOK_PLACEMENT_ID", this);
	}

	/**
	 * Builds one preview page and one page-indicator dot per preview name in mThemeInfo, then
	 * looks up the recommended-theme and ad views. It must run before initAppSelections, which
	 * toggles mPageIndicator.
	 */
	private void setupViews() {
		mPageIndicator = (LinearLayout) findViewById(R.id.ll_pageindicators);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mThemeControl = (TextView) findViewById(R.id.tv_theme_control);
		mThemeTitle = (TextView) findViewById(R.id.tv_themeinfo_title);
		TextView tv = (TextView) findViewById(R.id.tv_themeinfo_des);
		tv.setText(R.string.app_name_des);
		mThemeTitle.setText(R.string.app_name);
		mThemeControl.setText(R.string.control_status_apply);
		mThemeControl.setOnClickListener(this);
		thumbnailViews = new ArrayList<View>();
		int count = mThemeInfo.getPreviews().size();
		int reqWidth = getWindowManager().getDefaultDisplay().getWidth();
		int reqHeight = getWindowManager().getDefaultDisplay().getHeight();
		for (int i = 0; i < count; i++) {
			// A final copy of i is needed for the click listener below to know which page opened
			// the preview.
			final int position = i;
			ImageView iv = new ImageView(this);

			String thumbnail = mThemeInfo.getPreviews().get(i);
			// Preview names are resolved as drawable resources of this package, and the bitmap is
			// decoded against the screen size before being drawn at the fixed preview dimensions.
			int resourceId = getResources().getIdentifier(thumbnail,
					"drawable", getPackageName());

			Bitmap bmp = Utils.decodeSampledBitmap(getResources(), resourceId,
					reqWidth, reqHeight);
			iv.setLayoutParams(new FrameLayout.LayoutParams((int) getResources()
					.getDimension(R.dimen.theme_preview_width),
					(int) getResources().getDimension(
							R.dimen.theme_preview_height)));
			iv.setImageBitmap(bmp);
			iv.setScaleType(ScaleType.FIT_XY);
			thumbnailViews.add(iv);

			iv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent in = new Intent();
					in.putExtra(ThemePreviewActivity.POINTER_POSITION, 0);
					in.setClass(getApplicationContext(),
							ThemePreviewActivity.class);
					in.putExtra(ThemePreviewActivity.KEY_CURRENT, position);
					startActivity(in);
				}

			});

			// 初始化pageIndicator 的状态
			ImageView imageview = new ImageView(this);
			imageview.setImageDrawable(getResources().getDrawable(
					R.drawable.pageindicator_selector));

			// Each dot starts 8dp square with a 10dp left margin and disabled;
			// setPageIndicatorStatus then marks page 0 active.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Utils.dp2px(this, 8),
					Utils.dp2px(this, 8));
			lp.leftMargin = Utils.dp2px(this, 10);

			imageview.setLayoutParams(lp);

			mPageIndicator.addView(imageview);
			imageview.setEnabled(false);
		}
		mAdapter = new ViewPagerAdapter(thumbnailViews);
		// Converts the dp margin to pixels, for example 16 * 2.0 density gives 32 px between
		// pages.
		int pageMargin = (int) (PAGE_MARGIN * getResources()
				.getDisplayMetrics().density);
		mViewPager.setPageMargin(pageMargin);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(0);
		setPageIndicatorStatus(0, PAGEINDICATOR_ACTIVE);
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// The previous dot is shrunk before the new one is grown, so exactly one dot is
				// active after each page change.
				setPageIndicatorStatus(mPrePosition, PAGEINDICATOR_UNACTIVE);
				setPageIndicatorStatus(position, PAGEINDICATOR_ACTIVE);
				mPrePosition = position;
			}
		});

		mRecommendedDes = findViewById(R.id.recommended_des);
		mRecommendedOne = (ImageView) findViewById(R.id.theme_recommended_one);
		mRecommendedTwo = (ImageView) findViewById(R.id.theme_recommended_two);
		mRecommendedThree = (ImageView) findViewById(R.id.theme_recommended_three);
		mRecommendedTitle[0] = (TextView) findViewById(R.id.title_one);
		mRecommendedTitle[1] = (TextView) findViewById(R.id.title_two);
		mRecommendedTitle[2] = (TextView) findViewById(R.id.title_three);
		mRecommendedDownload[0] = (TextView) findViewById(R.id.download_one);
		mRecommendedDownload[1] = (TextView) findViewById(R.id.download_two);
		mRecommendedDownload[2] = (TextView) findViewById(R.id.download_three);
		mRecommendedContainer = findViewById(R.id.recommended_container);
		mRecommendedOne.setOnClickListener(this);
		mRecommendedTwo.setOnClickListener(this);
		mRecommendedThree.setOnClickListener(this);
		mRecommendedIv[0] = mRecommendedOne;
		mRecommendedIv[1] = mRecommendedTwo;
		mRecommendedIv[2] = mRecommendedThree;

		mAdImage = (ImageView) findViewById(R.id.cover_image);
		mAdTitle = (TextView) findViewById(R.id.title_for_ad);
		mAdContainer = findViewById(R.id.ad_container);
		// The ad area stays hidden until onNativeAdLoaded shows it.
		mAdContainer.setVisibility(View.GONE);
		initAd();
	}

	/**
	 * The active dot is 8dp and enabled, the inactive one 6dp and disabled; any other flag changes
	 * nothing. position must index an existing dot.
	 */
	final void setPageIndicatorStatus(int position, int status_flag) {
		ImageView iv = (ImageView) mPageIndicator.getChildAt(position);
		if (status_flag == PAGEINDICATOR_ACTIVE) {
			iv.getLayoutParams().width = Utils.dp2px(this, 8);
			iv.getLayoutParams().height = Utils.dp2px(this, 8);
			iv.setEnabled(true);
		}
		if (status_flag == PAGEINDICATOR_UNACTIVE) {
			iv.getLayoutParams().width = Utils.dp2px(this, 6);
			iv.getLayoutParams().height = Utils.dp2px(this, 6);
			iv.setEnabled(false);
		}
	}

	/**
	 * The binder is the only link to the download service; every path that uses it first checks
	 * for null, which is what onServiceDisconnected restores.
	 */
	private ServiceConnection conn = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			mBinder = (AbcDownloadService.DownloadBinder) service;
			startFirstCheck();
		}

		public void onServiceDisconnected(ComponentName name) {
			mBinder = null;
		}
	};

	/**
	 * Derives the launcher status 100 ms later on the main thread: a running download first, then
	 * a finished download file, then whether the app is installed and whether it is running. An
	 * active download also starts the polling task.
	 */
	private void startFirstCheck() {
		Runnable r = new Runnable() {
			public void run() {

				if (mBinder == null) {
					return;
				}
				mZenrinorFileSize = mBinder.getFileSize();

				// 获取内存可用大小
				long sdAvailableMemorySize = getSdAvailableMemorySize();
				long romAvailableMemorySize = getRomAvailableMemorySize();

				Log.e(TAG, "sdAvailableMemorySize:"
						+ sdAvailableMemorySize);
				Log.e(TAG, "romAvailableMemorySize:"
						+ romAvailableMemorySize);

				if (mBinder.isTaskDownloading()) {
					setLauncherStatus(LAUNCHER_DOWNLOADING);
					mHandler.sendEmptyMessage(UPDATE_THEME_CONTROL_UI);
					startTimeStatusTask(0);
				} else if (mBinder.checkDownloadedFile()) {
					setLauncherStatus(LAUNCHER_DOWNLOADED_BUT_NOT_INSTALLED);
					mHandler.sendEmptyMessage(UPDATE_THEME_CONTROL_UI);
				} else {
					if (!ThemeUtils.isAppInstalled(MainActivity.this)) {
						setLauncherStatus(LAUNCHER_NOT_INSTALLED);
					} else {
						if (ThemeUtils.isLockScreenStart(MainActivity.this)) {
							setLauncherStatus(LAUNCHER_INSTALLED_AND_RUNNING);
						} else {
							setLauncherStatus(LAUNCHER_INSTALLED_BUT_NOT_RUNNING);
						}
					}

					mHandler.sendEmptyMessage(UPDATE_THEME_CONTROL_UI);
				}
			}
		};
		mHandler.postDelayed(r, 100);
	}

	/**
	 * An installed launcher gets its status from LauncherUtils alone; otherwise startFirstCheck
	 * asks the download service.
	 */
	private void initLauncherStatus() {
		if (LauncherUtils.isLauncherInstalled(this)) {
			b.a(this, UMengStatistics.THEME_LAUNCHER_EXIST, "true");
			if (!LauncherUtils.isLauncherRunning(this)) {
				setLauncherStatus(LAUNCHER_INSTALLED_BUT_NOT_RUNNING);
			} else {
				setLauncherStatus(LAUNCHER_INSTALLED_AND_RUNNING);
			}
		} else {
			b.a(this, UMengStatistics.THEME_LAUNCHER_EXIST, "false");
			startFirstCheck();
		}

	}

	/**
	 * Polls every 300 ms after the given delay. While the service is downloading it asks mHandler
	 * to refresh the label; once it stops, the task cancels itself and startFirstCheck moves the
	 * status on, typically to downloaded-but-not-installed.
	 */
	final void startTimeStatusTask(long delay) {
		TimerTask task = new TimerTask() {
			public void run() {
				if (mBinder == null) {
					return;
				}
				if (!mBinder.isTaskDownloading()) {
					this.cancel();
					startFirstCheck();
				} else {
					mHandler.sendEmptyMessage(UPDATE_THEME_CONTROL_UI);
				}
			}
		};
		mTimer.schedule(task, delay, 300);
	}

	AbcDownloadService.DownloadBinder mBinder;

	/**
	 * Opens this launcher's store page with a referrer naming this theme: for the package ending
	 * in simple_outline, gpStore is simple_outline and the decoded referrer is
	 * utm_source=theme&utm_content=simple_outline. An ActivityNotFoundException propagates to the
	 * popup's handler, which then falls back to the service download.
	 */
	public void downloadFromGooglePlay() {
		ThemeUtils.activeApplyThemeFlag(this);
		String gpStore = getPackageName().substring(
				getPackageName().lastIndexOf(".") + 1);
		String gpUrl = ThemeInfo.gpUrl + "&referrer=utm_source%3Dtheme%26utm_content%3D"
				+ gpStore;
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(gpUrl));
		intent.setPackage("com.android.vending");
		b.a(this, UMengStatistics.THEME_LAUNCHER_DOWNLOAD_GP);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.apply_locker:
			onLockerChecked(v);
			break;
		case R.id.apply_launcher:
			onLauncherChecked(v);
			break;
		case R.id.tv_theme_control: {
			// The empty-selection toast does not return early; the checks below simply find
			// nothing selected.
			if (!mLauncherCheckbox.isSelected()
					&& !mLockerCheckbox.isSelected()) {
				Toast.makeText(v.getContext(), R.string.apply_empty,
						Toast.LENGTH_SHORT).show();
			}
			if (mLockerCheckbox.isSelected()) {
				// The locker is started unless the launcher is also selected and not yet
				// installed.
				if (!mLauncherCheckbox.isSelected()
						|| mInstallManager.isLauncherInstalled()) {
					LauncherUtils.startLocker(this);
				}
				// While a selected launcher is still downloading or awaiting install, the locker
				// apply broadcast is held back.
				if (mLauncherCheckbox.isSelected()
						&& (mLauncherStatus == LAUNCHER_DOWNLOADING || mLauncherStatus == LAUNCHER_DOWNLOADED_BUT_NOT_INSTALLED)) {
					// noop
				} else {
					LauncherUtils.sendLockerApplyThemeBroadcast(this);
					Toast.makeText(v.getContext(), R.string.apply_locker,
							Toast.LENGTH_SHORT).show();
				}

			}
			if (mLauncherCheckbox.isSelected()) {
				// A selected launcher is started and told to apply when installed, offered for
				// download when missing, and sent to the installer once downloaded; while
				// downloading the click does nothing.
				switch (mLauncherStatus) {
				case LAUNCHER_INSTALLED_AND_RUNNING:
				case LAUNCHER_INSTALLED_BUT_NOT_RUNNING:
					LauncherUtils.startLauncher(this);
					LauncherUtils.sendApplyThemeBroadcast(this);
					Toast.makeText(v.getContext(), R.string.apply_launcher,
							Toast.LENGTH_SHORT).show();
					break;
				case LAUNCHER_NOT_INSTALLED:
					showPopwindow();
					break;
				case LAUNCHER_DOWNLOADED_BUT_NOT_INSTALLED:
					ThemeUtils.activeApplyThemeFlag(this);
					redirectToInstallPage();
					break;
				default:
					break;
				}
			}

		}
			break;
		// Each recommended slot opens the theme whose index initRealIndex stored for it.
		case R.id.theme_recommended_one:
			runAppByIndex(mRealIndex[0]);
			break;
		case R.id.theme_recommended_two:
			runAppByIndex(mRealIndex[1]);
			break;
		case R.id.theme_recommended_three:
			runAppByIndex(mRealIndex[2]);
			break;

		default:
			break;
		}

	}

	/**
	 * Shows a bottom popup offering the launcher download. Its button first tries the Play store
	 * and, only when no activity handles that intent, starts the service download if the network
	 * check matches and the file fits on external storage.
	 */
	private void showPopwindow() {

		View popupView = View.inflate(this, R.layout.layout_hint, null);
		LinearLayout ll_big = (LinearLayout) popupView
				.findViewById(R.id.big_info);
		TextView tv_hint = (TextView) popupView
				.findViewById(R.id.tv_biginfo_des);
		mClickDownload = (Button) popupView.findViewById(R.id.btn_big_control);
		mClickDownload.setText(R.string.click_download);
		tv_hint.setText(R.string.desktop_recommend);

		final PopupWindow popupWindow = new PopupWindow(popupView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// set background
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// set popup focus
		popupWindow.setFocusable(true);
		// popupWindow can dismiss when get touch events from outside
		popupWindow.setOutsideTouchable(true);
		// set contentView
		popupWindow.showAtLocation(ll_big, Gravity.BOTTOM, 0, 0);
		mClickDownload.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mBinder == null) {
					return;
				}
				try {
					downloadFromGooglePlay();
				} catch (ActivityNotFoundException e) {
					b.a(MainActivity.this,
							UMengStatistics.THEME_LAUNCHER_DOWNLOAD_LOCAL);
					// A second request while a download is already running does nothing apart from
					// dismissing the popup.
					if (mLauncherStatus != LAUNCHER_DOWNLOADING) {
						boolean netState = mBinder.checkNetworkState();

						// 判断内存可用大小

						long sdAvailableMemorySize = getSdAvailableMemorySize();
						long romAvailableMemorySize = getRomAvailableMemorySize();
						Log.e(TAG, "sdAvailableMemorySize:"
								+ sdAvailableMemorySize);
						Log.e(TAG, "romAvailableMemorySize:"
								+ romAvailableMemorySize);

						// When external storage is not mounted the free size is -1, so the
						// download never starts and the storage toast is shown.
						if (netState == mDefNetworkState
								&& (mZenrinorFileSize < sdAvailableMemorySize)) {
							setLauncherStatus(LAUNCHER_DOWNLOADING);
							mBinder.startDownload();
							startTimeStatusTask(0);
							mThemeControl
									.setText(R.string.control_status_downloading);
						} else {
							if (netState != mDefNetworkState) {
								b.a(MainActivity.this,
										UMengStatistics.THEME_ERROR_NET);
								Toast.makeText(getApplicationContext(),
										R.string.isNetwork, Toast.LENGTH_LONG)
										.show();
							}

							// For example, 1,000 free blocks of 4,096 bytes give 4,096,000 bytes,
							// below the 5,242,880-byte default, so the storage toast appears.
							if (mZenrinorFileSize > sdAvailableMemorySize) {
								b.a(MainActivity.this,
										UMengStatistics.THEME_ERROR_SD);
								Toast.makeText(
										getApplicationContext(),
										R.string.isAvailableMemorySize,
										Toast.LENGTH_LONG).show();
							}
							mThemeControl
									.setText(R.string.control_status_apply);
						}

					}
				} finally {
					// Runs whether the store opened, the fallback ran or an exception escaped.
					popupWindow.dismiss();
				}
			}
		});

	}

	/**
	 * True only for a mounted, writable external storage state; read-only mounts report a
	 * different state.
	 */
	public boolean externalMemoryAvailable() {

		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);

	}

	/**
	 * 判断rom可用大小
	 * 
	 */
	public long getRomAvailableMemorySize() {
		// Free bytes on the data partition are available blocks times block size.
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}

	/**
	 * 获取sd可用大小
	 * 
	 */
	public long getSdAvailableMemorySize() {
		// Returns -1 when external storage is not mounted, so size comparisons against it treat
		// the storage as full.
		long availableBlocks = -1;

		if (externalMemoryAvailable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();

			availableBlocks = stat.getAvailableBlocks();
			return availableBlocks * blockSize;

		}
		return availableBlocks;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= 21) {
			getWindow().setStatusBarColor(
					getResources().getColor(R.color.colorPrimaryDark));
		}
		// Set before any view work so getInstance returns this instance from the start.
		mInstance = this;
		setContentView(R.layout.activity_main);
		mThemeInfo = ThemeUtils.getThemeInfo(this);

		// The binder arrives asynchronously; until then the status checks that need it return
		// early.
		Intent intent = new Intent(this, AbcDownloadService.class);
		bindService(intent, conn, BIND_AUTO_CREATE);

		mLauncherInstalledStatus = Arrays.asList(
				LAUNCHER_INSTALLED_AND_RUNNING,
				LAUNCHER_INSTALLED_BUT_NOT_RUNNING);
		mLauncherUninstalledStatus = Arrays.asList(LAUNCHER_NOT_INSTALLED,
				LAUNCHER_DOWNLOADING, LAUNCHER_DOWNLOADED_BUT_NOT_INSTALLED);
		// 初始化UI元素
		setupViews();
		// 状态值
		mInstallManager = InstallManager.getInstance(this);
		// Needs mInstallManager and the views from setupViews, so it runs last.
		initAppSelections();

	}

	/**
	 * Each checkbox starts selected when its app is installed. With neither the Play store nor the
	 * locker available, the selection panel is hidden, the page indicator shown instead, and the
	 * launcher forced selected so the control button still acts on it.
	 */
	private void initAppSelections() {
		mLockerCheckbox = setAppSelectionStatus(R.id.apply_locker,
				mInstallManager.isLockerInstalled());

		mLauncherCheckbox = setAppSelectionStatus(R.id.apply_launcher,
				mInstallManager.isLauncherInstalled());

		if (mInstallManager.isGooglePlayInstalled()
				|| mInstallManager.isLockerInstalled()) {
			mPageIndicator.setVisibility(View.GONE);
			findViewById(R.id.app_selections).setVisibility(View.VISIBLE);
		} else {
			mPageIndicator.setVisibility(View.VISIBLE);
			findViewById(R.id.app_selections).setVisibility(View.GONE);
			mLauncherCheckbox.setSelected(true); // 强行下载launcher
		}
	}

	/**
	 * Only an app that InstallManager is waiting on is re-synced, so a selection the user made by
	 * hand is otherwise left alone.
	 */
	public void resetAppSelectionStatus() {
		if (mInstallManager.isWaitingLockerInstall()) {
			mLockerCheckbox.setSelected(mInstallManager.isLockerInstalled());
		}
		if (mInstallManager.isWaitingLauncherInstall()) {
			mLauncherCheckbox.setSelected(mInstallManager.isLauncherInstalled());
		}
	}

	private View setAppSelectionStatus(int resId, boolean isSelected) {
		View checkbox = findViewById(resId);
		checkbox.setOnClickListener(this);
		checkbox.setSelected(isSelected);
		return checkbox;
	}

	@Override
	protected void onDestroy() {
		// Unbinding, cancelling the timer and clearing pending handler work stop the status checks
		// from touching views after destruction.
		unbindService(conn);
		mTimer.cancel();
		mHandler.removeCallbacksAndMessages(null);
		if (mInstance == this) {
			mInstance = null;
		}
		super.onDestroy();
		InstallManager.unregister(this);
	}

	@Override
	public void onNativeAdLoaded(FacebookNativeAdBean ad) {
		mAdContainer.setVisibility(View.VISIBLE);
		mAdTitle.setText(ad.title);
		if (getApplicationContext() != null) {
			f_2.b(getApplicationContext()).a(ad.coverImgUrl)
					.a(mAdImage);
		}
		// Passes the now visible container to the ad object after the title and image are filled.
		ad.nativeAd.a(mAdContainer);
	}

	@Override
	protected void onPause() {
		super.onPause();
		b.a(this);
		if (mReceiver != null) {
			// Pairs with the registration in onResume, which always sets mReceiver first.
			unregisterReceiver(mReceiver);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		b.b(this);
		// Rebinding only happens when no binder is held, for example after the service
		// disconnected.
		if (mBinder == null) {
			bindDownloadService();
		}
		initReceiver();
		registerReceiver(mReceiver, mIntentFilter);
		initLauncherStatus();
		PackageManager pm = getPackageManager();
		boolean isGPInstalled = pm
				.getLaunchIntentForPackage("com.android.vending") != null;
		// Without a launchable Play store the recommended section is hidden and never loaded.
		if (!isGPInstalled) {
			mRecommendedContainer.setVisibility(View.GONE);
			mRecommendedDes.setVisibility(View.GONE);
		}
		// Loads once per Activity instance, since the list is never cleared.
		if (mRecommendedThemes.size() == 0 && isGPInstalled) {
			loadRecommendedThemePic();
		}
	}

	/**
	 * Stores the status and updates the label at once, so it must run on the main thread; the
	 * downloaded state is also passed to b.a.
	 */
	public void setLauncherStatus(int status) {
		mLauncherStatus = status;
		switch (mLauncherStatus) {
		case LAUNCHER_DOWNLOADING: {
			mThemeControl.setText(R.string.control_status_downloading);
			break;
		}
		case LAUNCHER_DOWNLOADED_BUT_NOT_INSTALLED: {
			b.a(this, UMengStatistics.THEME_LAUNCHER_DOWNLOADED);
			mThemeControl.setText(R.string.control_status_install);
			break;
		}
		case LAUNCHER_NOT_INSTALLED: {
			mThemeControl.setText(R.string.control_status_apply);
			break;
		}
		case LAUNCHER_INSTALLED_AND_RUNNING:
		case LAUNCHER_INSTALLED_BUT_NOT_RUNNING: {
			mThemeControl.setText(R.string.control_status_apply);
			break;
		}
		default:
			break;
		}
	}

}

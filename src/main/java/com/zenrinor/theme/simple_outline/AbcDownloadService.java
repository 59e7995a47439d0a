/*
 * Bound service that fetches the launcher APK over HTTP into the app's external files directory.
 * On creation it starts a background HEAD request, and the binder's size query waits on the result
 * of that request. startDownload runs a second thread that streams the body into a .part file and
 * then renames it. A volatile flag tells clients while that thread is busy. Clients bind, check
 * network and file state through DownloadBinder, then call startDownload and poll for the finished
 * file.
 */
package com.zenrinor.theme.simple_outline;

import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Downloads the launcher APK from the theme service into external storage, for a local install
 * where no store can open.
 */
public class AbcDownloadService extends Service {
	private static final String TAG = "AbcDownloadService";
	static final String LAUNCHER_URL = "http://api.themes-service.example:3001/files/launcher.apk";
	private final DownloadBinder mBinder = new DownloadBinder();
	/**
	 * Filled once by the HEAD request started in onCreate; every getFileSize call waits on this
	 * same task.
	 */
	private FutureTask<Long> mFileSize;
	/**
	 * Volatile because the download thread clears it while binder callers on other threads read
	 * it.
	 */
	private volatile boolean mDownloading;

	@Override
	public void onCreate() {
		super.onCreate();
		// The server reports the file's size; ask it off the main thread.
		mFileSize = new FutureTask<Long>(new Callable<Long>() {
			public Long call() throws IOException {
				HttpURLConnection conn = (HttpURLConnection) new URL(LAUNCHER_URL)
						.openConnection();
				conn.setRequestMethod("HEAD");
				try {
					// Gives -1 when the server sends no Content-Length header.
					return conn.getContentLengthLong();
				} finally {
					conn.disconnect();
				}
			}
		});
		new Thread(mFileSize).start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	private File getDownloadedFile() {
		return new File(getExternalFilesDir(null), "launcher.apk");
	}

	private void download() throws IOException {
		File part = new File(getExternalFilesDir(null), "launcher.apk.part");
		HttpURLConnection conn = (HttpURLConnection) new URL(LAUNCHER_URL).openConnection();
		try {
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[8192];
				// Copies in 8 KiB chunks until read returns -1 at the end of the stream.
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			conn.disconnect();
		}
		// Only a complete file takes the name that checkDownloadedFile looks for.
		if (!part.renameTo(getDownloadedFile())) {
			throw new IOException("cannot rename " + part);
		}
	}

	public class DownloadBinder extends Binder {

		/** The launcher file's size as the server reports it, or -1 when unknown. */
		public long getFileSize() {
			try {
				// Blocks the caller for up to five seconds; a timeout, an I/O failure in the HEAD
				// request or an interrupt all reach the catch and give -1.
				return mFileSize.get(5, TimeUnit.SECONDS);
			} catch (Exception e) {
				Log.w(TAG, "getFileSize: " + e);
				return -1;
			}
		}

		public boolean checkNetworkState() {
			NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))
					.getActiveNetworkInfo();
			return info != null && info.isConnected();
		}

		public boolean isTaskDownloading() {
			return mDownloading;
		}

		public boolean checkDownloadedFile() {
			return getDownloadedFile().isFile();
		}

		public Uri getUriForDownloadedFile() {
			return checkDownloadedFile() ? Uri.fromFile(getDownloadedFile()) : null;
		}

		public void startDownload() {
			// Set before the thread starts, so an isTaskDownloading call made right after this
			// returns true; the finally clears it on both success and failure.
			mDownloading = true;
			new Thread() {
				public void run() {
					try {
						download();
					} catch (IOException e) {
						Log.w(TAG, "startDownload: " + e);
					} finally {
						mDownloading = false;
					}
				}
			}.start();
		}
	}
}

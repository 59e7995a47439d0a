// Stand-in for the ad network's native ad. It serves no ad, unless a test's own call to serve()
// gives it one, which the next load hands out once.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class NativeAd {
	public interface Listener {
		void onAdLoaded(NativeAd ad);

		void onError(NativeAd ad, String error);
	}

	private static String sTitle;
	private static String sCoverUrl;
	private String mTitle;
	private String mCoverUrl;

	public static void serve(String title, String coverUrl) {
		sTitle = title;
		sCoverUrl = coverUrl;
	}

	public NativeAd(Context context, String placementId) {
	}

	public void load(Listener listener) {
		mTitle = sTitle;
		mCoverUrl = sCoverUrl;
		sTitle = null;
		if (mTitle == null) {
			listener.onError(this, "no fill");
		} else {
			listener.onAdLoaded(this);
		}
	}

	public String getTitle() {
		return mTitle;
	}

	public String getCoverUrl() {
		return mCoverUrl;
	}

	/** Registers the view for the ad's clicks. */
	public void a(View view) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("NativeAd", "clicked: " + mTitle);
			}
		});
	}
}

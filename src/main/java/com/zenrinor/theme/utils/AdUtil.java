package com.zenrinor.theme.utils;

import android.content.Context;
import android.util.Log;

import com.facebook.ads.NativeAd;
import com.zenrinor.theme.bean.FacebookNativeAdBean;

public class AdUtil {

    /**
     * Asks the ad network for a native ad of the placement and hands a loaded one to the callback.
     */
    public static void loadNativeAd(Context context, String placementId,
            final FacebookAdCallback callback) {
        new NativeAd(context, placementId).load(new NativeAd.Listener() {
            @Override
            public void onAdLoaded(NativeAd ad) {
                FacebookNativeAdBean bean = new FacebookNativeAdBean();
                bean.title = ad.getTitle();
                bean.coverImgUrl = ad.getCoverUrl();
                bean.nativeAd = ad;
                callback.onNativeAdLoaded(bean);
            }

            @Override
            public void onError(NativeAd ad, String error) {
                Log.w("AdUtil", "native ad not loaded: " + error);
            }
        });
    }
}

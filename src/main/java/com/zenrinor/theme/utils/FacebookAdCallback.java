/*
 * Callback that receives a native ad once it has loaded.
 */
package com.zenrinor.theme.utils;

import com.zenrinor.theme.bean.FacebookNativeAdBean;

public interface FacebookAdCallback {
    void onNativeAdLoaded(FacebookNativeAdBean ad);
}

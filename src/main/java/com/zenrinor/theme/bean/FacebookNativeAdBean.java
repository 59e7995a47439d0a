/*
 * Holds a loaded native ad together with its title and cover image URL.
 */
package com.zenrinor.theme.bean;

import com.facebook.ads.NativeAd;

public class FacebookNativeAdBean {
    public String title;
    public String coverImgUrl;
    public NativeAd nativeAd;
}

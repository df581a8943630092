// Stand-in for the Umeng share SDK (share image): the real SDK hands shares to the QQ and WeChat apps,
// which don't exist here. ShareAction sends only text through Android's chooser, so the image is not kept.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public UMImage(Context context, String url) {
    }

    public UMImage(Context context, int resId) {
    }
}

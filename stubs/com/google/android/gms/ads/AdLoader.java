// Stand-in for Google Mobile Ads: the native ad loader; it never fills, so every requested ad ends in onAdFailedToLoad.
package com.google.android.gms.ads;

import android.content.Context;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {
    private final AdListener listener;

    private AdLoader(AdListener listener) {
        this.listener = listener;
    }

    public boolean isLoading() {
        return false;
    }

    public void loadAds(AdRequest request, int count) {
        for (int i = 0; i < count; i++) NoFill.report(listener);
    }

    public static class Builder {
        private AdListener listener;

        public Builder(Context context, String adUnitId) {
        }

        /**
         * Drops loadedListener, so no ad ever reaches it, while the real builder keeps it for
         * loaded ads.
         */
        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener loadedListener) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(listener);
        }
    }
}

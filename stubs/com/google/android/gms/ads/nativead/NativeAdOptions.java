/* Stand-in for Google Mobile Ads' NativeAdOptions (com.google.android.gms.ads.nativead): a plain
 * stand-in that keeps the options it is given. */
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.VideoOptions;

/**
 * Keeps both options but offers no getters, unlike Google Mobile Ads, whose NativeAdOptions
 * exposes getMediaAspectRatio and getVideoOptions.
 */
public final class NativeAdOptions {

    private final int mediaAspectRatio;
    private final VideoOptions videoOptions;

    private NativeAdOptions(int mediaAspectRatio, VideoOptions videoOptions) {
        this.mediaAspectRatio = mediaAspectRatio;
        this.videoOptions = videoOptions;
    }

    public static final class Builder {
        private int mediaAspectRatio;
        private VideoOptions videoOptions;

        public Builder setMediaAspectRatio(int mediaAspectRatio) {
            this.mediaAspectRatio = mediaAspectRatio;
            return this;
        }

        public Builder setVideoOptions(VideoOptions videoOptions) {
            this.videoOptions = videoOptions;
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions(mediaAspectRatio, videoOptions);
        }
    }
}

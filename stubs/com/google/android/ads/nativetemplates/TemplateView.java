/* Stand-in for Google's native ad template view (com.google.android.ads.nativetemplates.TemplateView, a
 * source module Google does not publish as a package): a plain, empty FrameLayout that can be inflated
 * from a layout (it reads no gnt_ attributes) and keeps the ad it is given. The ads stand-in never
 * serves an ad, so nothing is ever shown in it. */
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.nativead.NativeAd;

public class TemplateView extends FrameLayout {

    private NativeAd nativeAd;

    public TemplateView(Context context) {
        super(context);
    }

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TemplateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }
}

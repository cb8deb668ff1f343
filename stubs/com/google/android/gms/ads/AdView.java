/* Stand-in for Google Mobile Ads' AdView (com.google.android.gms.ads): a plain, empty FrameLayout that
 * can be inflated from a layout (it reads no ads: attributes). loadAd fetches nothing and shows nothing;
 * it only counts the requests, which a test may read with getLoadAdCount(). */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private int loadAdCount;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void loadAd(AdRequest adRequest) {
        loadAdCount++;
    }

    /** For tests (not in the real library): how many times loadAd was called on this view. */
    public int getLoadAdCount() {
        return loadAdCount;
    }
}

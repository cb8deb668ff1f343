/*
 * Loads an ad into the ad view of each started activity, but holds the request back until the
 * Mobile Ads SDK reports its adapter as READY. Activities started before then are queued, and the
 * initialization callback works through the queue from the newest entry. Destroyed activities are
 * removed from the queue. When ads are turned off in the configuration, the ad view is hidden on
 * every resume instead.
 */
package pl.torvitec.admob.callbacks;

import static pl.torvitec.admob.AdmobExtension.ADMOB_AD_VIEW_ID_CONFIG_KEY;
import static pl.torvitec.admob.AdmobExtension.ADMOB_LOAD_AD_CONFIG_KEY;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;

import java.util.Deque;
import java.util.concurrent.ConcurrentLinkedDeque;

import pl.torvitec.admob.R;
import pl.torvitec.admob.listeners.AdmobInitializationListener;
import pl.torvitec.core.app.TorvitecApplication;
import pl.torvitec.core.configuration.Configuration;

public class AdmobActivityLifecycleCallbacks implements TorvitecApplication.ActivityLifecycleCallbacks, AdmobInitializationListener {

    private final Configuration configuration;
    private final Deque<Activity> pendingActivities;
    /**
     * Stays null until onInitializationComplete runs, so every ad request made before then is
     * queued.
     */
    private AdapterStatus.State currentState;

    public AdmobActivityLifecycleCallbacks(final Configuration configuration) {
        this.configuration = configuration;
        this.pendingActivities = new ConcurrentLinkedDeque<>();
    }

    @Override
    public void onInitializationComplete(final InitializationStatus initializationStatus, final AdapterStatus googleAdapterStatus) {
        currentState = googleAdapterStatus.getInitializationState();
        // The queue is drained only for READY. For any other state the activities stay queued
        // until a later call reports READY.
        if (currentState == AdapterStatus.State.READY && !pendingActivities.isEmpty()) {
            Activity activity = pendingActivities.pollLast();
            do {
                Log.d(this.getClass().getSimpleName(), "Executing postponed ad request in " + activity.getClass().getSimpleName());
                try {
                    // Looks up the view again with the same key and fallback that were used when
                    // the activity was queued.
                    final AdView adView = activity.findViewById(configuration.getInteger(ADMOB_AD_VIEW_ID_CONFIG_KEY, R.id.adView));
                    if (adView != null) {
                        adView.loadAd(new AdRequest.Builder().build());
                    }
                } catch (final Exception exception) {
                    Log.e(this.getClass().getSimpleName(), "Exception occurred during executing postponed ad request", exception);
                }
                activity = pendingActivities.pollLast();
            } while (activity != null);
        }
    }

    @Override
    public void onActivityStarted(final Activity activity) {
        if (configuration.getBoolean(ADMOB_LOAD_AD_CONFIG_KEY, true)) {
            final AdView adView = activity.findViewById(configuration.getInteger(ADMOB_AD_VIEW_ID_CONFIG_KEY, R.id.adView));
            if (adView != null) {
                if (currentState == AdapterStatus.State.READY) {
                    adView.loadAd(new AdRequest.Builder().build());
                } else {
                    // An activity that starts more than once before READY is added once per start,
                    // so the queue can hold duplicates.
                    pendingActivities.add(activity);
                }
            }
        }
    }

    @Override
    public void onActivityDestroyed(final Activity activity) {
        // Prevents a destroyed activity from being loaded after initialization. Every queued copy
        // is removed.
        while (pendingActivities.remove(activity)) {
            // Keeps removing until no copy is left.
        }
    }

    @Override
    public void onActivityResumed(final Activity activity) {
        // With ads disabled, onActivityStarted makes no request, and here the view is set to GONE
        // so it takes up no layout space.
        if (!configuration.getBoolean(ADMOB_LOAD_AD_CONFIG_KEY, true)) {
            final AdView adView = activity.findViewById(configuration.getInteger(ADMOB_AD_VIEW_ID_CONFIG_KEY, R.id.adView));
            if (adView != null) {
                adView.setVisibility(View.GONE);
            }
        }
    }

}

/*
 * Adds an activity as a purchase-update listener when it resumes and removes it when it pauses, if
 * the activity implements TorvitecPurchaseUpdateListener, so it gets updates between resume and
 * pause.
 */
package pl.torvitec.billing.internal.callbacks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import pl.torvitec.billing.internal.listeners.TorvitecPurchaseUpdateListenerDelegate;
import pl.torvitec.billing.listeners.TorvitecPurchaseUpdateListener;
import pl.torvitec.core.annotations.Inject;
import pl.torvitec.core.app.TorvitecApplication;

public class TorvitecPurchaseUpdateListenerActivityCallback implements TorvitecApplication.ActivityLifecycleCallbacks {

    /**
     * Injected. It must be set before any lifecycle callback arrives, because both methods
     * dereference it.
     */
    @Inject
    protected TorvitecPurchaseUpdateListenerDelegate torvitecPurchaseUpdateListenerDelegate;

    @Override
    public void onActivityResumed(Activity activity) {
        // Registration is posted to the main looper and runs on a later message, while
        // unregistration in onActivityPaused happens at once on the calling thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (activity instanceof TorvitecPurchaseUpdateListener) {
                torvitecPurchaseUpdateListenerDelegate.registerListener((TorvitecPurchaseUpdateListener) activity);
            }
        });
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity instanceof TorvitecPurchaseUpdateListener) {
            torvitecPurchaseUpdateListenerDelegate.unregisterListener((TorvitecPurchaseUpdateListener) activity);
        }
    }

}

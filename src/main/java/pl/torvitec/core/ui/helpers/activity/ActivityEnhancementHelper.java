/*
 * Fans Activity lifecycle and input callbacks out to a list of ActivityEnhancer objects, which is
 * fetched once at construction from the Torvitec context manager under "activityEnhancerList".
 * Each forwarding method walks that list in order and passes the held activity plus the callback's
 * own arguments. Every forwarding method except onBackPressed returns void, so enhancers cannot
 * change the outcome of those callbacks. onBackPressed folds the enhancers' answers into one
 * boolean.
 */
package pl.torvitec.core.ui.helpers.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.view.ActionMode;
import android.view.Menu;

import java.util.List;

import pl.torvitec.core.Torvitec;
import pl.torvitec.core.ui.enhancers.ActivityEnhancer;

public class ActivityEnhancementHelper {
    private Activity activity;
    private List<ActivityEnhancer> enhancerList;

    public ActivityEnhancementHelper(Activity activity, Torvitec torvitec) {
        this.activity = activity;
        // Only the List type is checked by this cast: a non-List result fails here, a wrong
        // element type fails with ClassCastException when a loop reads that element, and a null
        // result makes every loop below throw NullPointerException.
        enhancerList = (List<ActivityEnhancer>) torvitec.getContextManager().getInstance("activityEnhancerList");
    }

    public void onCreate(Bundle savedInstanceState) {
        // Enhancers run in list order; an exception from one ends the loop, so later enhancers
        // miss that callback.
        for (ActivityEnhancer enhancer : enhancerList) {
            enhancer.onCreate(activity, savedInstanceState);
        }
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        for (ActivityEnhancer enhancer : enhancerList) {
            enhancer.onRestoreInstanceState(activity, savedInstanceState);
        }
    }

    public void onPostCreate(Bundle savedInstanceState) {
        for (ActivityEnhancer enhancer : enhancerList) {
            enhancer.onPostCreate(activity, savedInstanceState);
        }
    }

    public void onStart() {
        for (ActivityEnhancer enhancer : enhancerList) {
            enhancer.onStart(activity);
        }
    }

    public void onRestart() {
        for (ActivityEnhancer enhancer : enhancerList) {
            enhancer.onRestart(activity);
        }
    }

    public void onStateNotSaved() {
        for (ActivityEnhancer enhancer : enhancerList) {
            enhancer.onStateNotSaved(activity);
        }
    }

    public void onResume() {
        for (ActivityEnhancer enhancer : enhancerList) {
            enhancer.onResume(activity);
        }
    }

    public void onPostResume() {
        for (ActivityEnhancer enhancer : enhancerList) {
            enhancer.onPostResume(activity);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        for (ActivityEnhancer enhancer : enhancerList) {
            enhancer.onSaveInstanceState(activity, outState);
        }
    }

    public void onPause() {
        for (ActivityEnhancer enhancer : enhancerList) {
            enhancer.onPause(activity);
        }
    }

    public void onStop() {
        for (ActivityEnhancer enhancer : enhancerList) {
            enhancer.onStop(activity);
        }
    }

    public void onDestroy() {
        for (ActivityEnhancer enhancer : enhancerList) {
            enhancer.onDestroy(activity);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (ActivityEnhancer enhancer : enhancerList) {
            enhancer.onConfigurationChanged(activity, newConfig);
        }
    }

    public void onTrimMemory(int level) {
        for (ActivityEnhancer enhancer : enhancerList) {
            enhancer.onTrimMemory(activity, level);
        }
    }

    /**
     * Asks enhancers in order until one returns true. After that, !output is false, so the &&
     * short-circuits and the remaining enhancers are not called at all. Example: answers false,
     * true, then anything give true, and the third enhancer is never asked. An empty list, or one
     * where every enhancer says false, gives false.
     */
    public boolean onBackPressed() {
        boolean output = false;
        for (ActivityEnhancer enhancer : enhancerList) {
            if (!output && !enhancer.onBackPressed(activity)) {
                continue;
            } else {
                output = true;
            }
        }
        return output;
    }

    public void onUserInteraction() {
        for (ActivityEnhancer enhancer : enhancerList) {
            enhancer.onUserInteraction(activity);
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        for (ActivityEnhancer enhancer : enhancerList) {
            enhancer.onWindowFocusChanged(activity, hasFocus);
        }
    }

    public void onOptionsMenuClosed(Menu menu) {
        for (ActivityEnhancer enhancer : enhancerList) {
            enhancer.onOptionsMenuClosed(activity, menu);
        }
    }

    public void onContextMenuClosed(Menu menu) {
        for (ActivityEnhancer enhancer : enhancerList) {
            enhancer.onContextMenuClosed(activity, menu);
        }
    }

    public void onSupportActionModeStarted(ActionMode mode) {
        for (ActivityEnhancer enhancer : enhancerList) {
            enhancer.onSupportActionModeStarted(activity, mode);
        }
    }

    public void onSupportActionModeFinished(ActionMode mode) {
        for (ActivityEnhancer enhancer : enhancerList) {
            enhancer.onSupportActionModeFinished(activity, mode);
        }
    }

    /**
     * Returns the held list itself, so changes made through it alter which enhancers the loops
     * above reach.
     */
    public List<ActivityEnhancer> getEnhancerList() {
        return enhancerList;
    }
}

/* Stand-in for SnackEngage's SnackContext (org.ligi.snackengage): a plain stand-in giving snacks and
 * conditions the view to show on, its Context, and the counters kept in the default shared preferences:
 * "OPPORTUNITY_COUNTER" (opportunities so far), "KEY_LAST_SNACK_SHOW" + snack id (the counter when the
 * snack was last shown), "SNACK_TIMES_SHOWN" + id and "SNACK_CLICKED" + id. */
package org.ligi.snackengage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import org.ligi.snackengage.snacks.Snack;

public class SnackContext {

    private static final String KEY_OPPORTUNITY_COUNTER = "OPPORTUNITY_COUNTER";
    private static final String KEY_LAST_SNACK_SHOW = "KEY_LAST_SNACK_SHOW";
    private static final String KEY_TIMES_SHOWN = "SNACK_TIMES_SHOWN";
    private static final String KEY_CLICKED = "SNACK_CLICKED";

    private final View view;

    SnackContext(View view) {
        this.view = view;
    }

    public Context getAndroidContext() {
        return view.getContext();
    }

    public View getRootView() {
        return view;
    }

    public long getOpportunityCount() {
        return prefs().getLong(KEY_OPPORTUNITY_COUNTER, 0);
    }

    public int getTimesShown(Snack snack) {
        return prefs().getInt(KEY_TIMES_SHOWN + snack.uniqueId(), 0);
    }

    public boolean wasClicked(Snack snack) {
        return prefs().getBoolean(KEY_CLICKED + snack.uniqueId(), false);
    }

    public void recordShown(Snack snack) {
        prefs().edit()
                .putLong(KEY_LAST_SNACK_SHOW + snack.uniqueId(), getOpportunityCount())
                .putInt(KEY_TIMES_SHOWN + snack.uniqueId(), getTimesShown(snack) + 1)
                .apply();
    }

    public void recordClicked(Snack snack) {
        prefs().edit().putBoolean(KEY_CLICKED + snack.uniqueId(), true).apply();
    }

    void countOpportunity() {
        prefs().edit().putLong(KEY_OPPORTUNITY_COUNTER, getOpportunityCount() + 1).apply();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(getAndroidContext());
    }
}

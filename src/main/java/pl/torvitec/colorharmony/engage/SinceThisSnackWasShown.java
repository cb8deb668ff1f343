/*
 * A snack condition that passes only when more than a set number of opportunities have gone by
 * since this snack was last shown, using counters kept in the app's default shared preferences.
 */
package pl.torvitec.colorharmony.engage;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.ligi.snackengage.SnackContext;
import org.ligi.snackengage.conditions.SnackCondition;
import org.ligi.snackengage.snacks.Snack;

public class SinceThisSnackWasShown implements SnackCondition {

    private static final String KEY_OPPORTUNITY_COUNTER = "OPPORTUNITY_COUNTER";

    private static final String KEY_LAST_SNACK_SHOW = "KEY_LAST_SNACK_SHOW";

    private final int number;

    public SinceThisSnackWasShown(final int number) {
        this.number = number;
    }


    @Override
    public boolean isAppropriate(SnackContext snackContext, Snack snack) {
        // Strictly greater: with number 5, the gap must be at least 6.
        return getOpportunitiesSinceThisSnack(snackContext, snack) > number;
    }


    private long getOpportunitiesSinceThisSnack(SnackContext snackContext, Snack snack) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(snackContext.getAndroidContext());
        // The last-show key ends with the snack's unique id, so each snack keeps its own mark.
        // Missing keys read as 0; for example, counter 10 with no mark gives 10.
        return prefs.getLong(KEY_OPPORTUNITY_COUNTER, 0) - prefs.getLong(KEY_LAST_SNACK_SHOW + snack.uniqueId(), 0);
    }
}

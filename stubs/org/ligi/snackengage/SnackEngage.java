/* Stand-in for SnackEngage (org.ligi.snackengage, a library the registry does not serve): a plain
 * stand-in. Each engageWhenAppropriate() is one opportunity: it adds 1 to the opportunity counter kept
 * in the default shared preferences ("OPPORTUNITY_COUNTER"), then shows, as a Snackbar, the first snack
 * whose conditions all hold. */
package org.ligi.snackengage;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.ligi.snackengage.snacks.Snack;

public class SnackEngage {

    private final SnackContext snackContext;
    private final List<Snack> snacks;

    private SnackEngage(SnackContext snackContext, List<Snack> snacks) {
        this.snackContext = snackContext;
        this.snacks = snacks;
    }

    public static Builder from(View view) {
        return new Builder(view);
    }

    /** Returns whether a snack was shown. */
    public boolean engageWhenAppropriate() {
        snackContext.countOpportunity();
        for (Snack snack : snacks) {
            if (snack.opportunity(snackContext)) {
                return true;
            }
        }
        return false;
    }

    public static class Builder {
        private final View view;
        private final List<Snack> snacks = new ArrayList<>();

        private Builder(View view) {
            this.view = view;
        }

        public Builder withSnack(Snack snack) {
            snacks.add(snack);
            return this;
        }

        public SnackEngage build() {
            return new SnackEngage(new SnackContext(view), new ArrayList<>(snacks));
        }
    }
}

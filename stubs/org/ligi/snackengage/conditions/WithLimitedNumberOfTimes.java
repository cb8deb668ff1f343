/* Stand-in for SnackEngage's WithLimitedNumberOfTimes (org.ligi.snackengage.conditions): a plain
 * stand-in; holds while the snack has been shown fewer than the given number of times. */
package org.ligi.snackengage.conditions;

import org.ligi.snackengage.SnackContext;
import org.ligi.snackengage.snacks.Snack;

public class WithLimitedNumberOfTimes implements SnackCondition {

    private final int times;

    public WithLimitedNumberOfTimes(int times) {
        this.times = times;
    }

    @Override
    public boolean isAppropriate(SnackContext snackContext, Snack snack) {
        return snackContext.getTimesShown(snack) < times;
    }
}

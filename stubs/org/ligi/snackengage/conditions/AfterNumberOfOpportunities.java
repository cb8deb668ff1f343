/* Stand-in for SnackEngage's AfterNumberOfOpportunities (org.ligi.snackengage.conditions): a plain
 * stand-in; holds once more than the given number of opportunities have passed. */
package org.ligi.snackengage.conditions;

import org.ligi.snackengage.SnackContext;
import org.ligi.snackengage.snacks.Snack;

public class AfterNumberOfOpportunities implements SnackCondition {

    private final int number;

    public AfterNumberOfOpportunities(int number) {
        this.number = number;
    }

    @Override
    public boolean isAppropriate(SnackContext snackContext, Snack snack) {
        return snackContext.getOpportunityCount() > number;
    }
}

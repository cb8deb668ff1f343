/* Stand-in for SnackEngage's NeverAgainWhenClickedOnce (org.ligi.snackengage.conditions): a plain
 * stand-in; holds until the snack's action has been clicked once. */
package org.ligi.snackengage.conditions;

import org.ligi.snackengage.SnackContext;
import org.ligi.snackengage.snacks.Snack;

public class NeverAgainWhenClickedOnce implements SnackCondition {

    @Override
    public boolean isAppropriate(SnackContext snackContext, Snack snack) {
        return !snackContext.wasClicked(snack);
    }
}

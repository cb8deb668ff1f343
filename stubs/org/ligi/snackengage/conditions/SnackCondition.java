/* Stand-in for SnackEngage's SnackCondition (org.ligi.snackengage.conditions): a plain stand-in
 * interface; a snack is shown only when all its conditions hold. */
package org.ligi.snackengage.conditions;

import org.ligi.snackengage.SnackContext;
import org.ligi.snackengage.snacks.Snack;

public interface SnackCondition {
    boolean isAppropriate(SnackContext snackContext, Snack snack);
}

/* Stand-in for SnackEngage's Snack (org.ligi.snackengage.snacks): a plain stand-in interface; see
 * SnackEngage. */
package org.ligi.snackengage.snacks;

import org.ligi.snackengage.SnackContext;

public interface Snack {

    /** Shows the snack if all its conditions hold; returns whether it was shown. */
    boolean opportunity(SnackContext snackContext);

    String uniqueId();
}

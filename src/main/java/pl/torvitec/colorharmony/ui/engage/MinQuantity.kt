/*
 * A snackengage condition that allows a snack only when value reaches minQuantity, e.g. value 5
 * with minimum 3 passes.
 */
package pl.torvitec.colorharmony.ui.engage

import org.ligi.snackengage.SnackContext
import org.ligi.snackengage.conditions.SnackCondition
import org.ligi.snackengage.snacks.Snack

class MinQuantity(
    private val minQuantity: Int,
    private val value: Int
) : SnackCondition {

    override fun isAppropriate(context: SnackContext, snack: Snack) = value >= minQuantity
}

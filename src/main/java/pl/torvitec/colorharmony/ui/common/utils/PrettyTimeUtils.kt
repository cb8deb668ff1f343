package pl.torvitec.colorharmony.ui.common.utils

import java.time.LocalDateTime
import java.time.Period
import java.time.ZoneId
import java.util.Date
import org.ocpsoft.prettytime.PrettyTime

object PrettyTimeUtils {

    /**
     * A billing period, e.g. Period.parse("P1M") or Period.parse("P1Y"), as words in the default
     * locale.
     */
    @JvmStatic
    fun formatPeriod(billingPeriod: Period): String {
        val start = LocalDateTime.now()
        val end = start.plus(billingPeriod)
        val prettyTime = PrettyTime(Date.from(start.atZone(ZoneId.systemDefault()).toInstant()))
        return prettyTime.formatDuration(Date.from(end.atZone(ZoneId.systemDefault()).toInstant()))
    }
}

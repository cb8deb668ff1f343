package pl.torvitec.colorharmony.ui.common.utils

import java.time.LocalDateTime
import java.time.Period
import java.time.ZoneId
import java.util.Date
import org.ocpsoft.prettytime.PrettyTime

object PrettyTimeUtils {

    /**
     * An ISO-8601 billing period, e.g. "P1M" or "P1Y", as words in the default locale.
     */
    @JvmStatic
    fun formatPeriod(billingPeriod: String): String {
        val start = LocalDateTime.now()
        val end = start.plus(Period.parse(billingPeriod))
        val prettyTime = PrettyTime(Date.from(start.atZone(ZoneId.systemDefault()).toInstant()))
        return prettyTime.formatDuration(Date.from(end.atZone(ZoneId.systemDefault()).toInstant()))
    }
}

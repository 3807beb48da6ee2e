/*
 * Converts three-letter lowercase weekday codes from the API into DayOfWeek values, and quietly
 * treats any other code as Monday.
 */
package app.data.network.mapper

import core.mapper.Mapper
import org.threeten.bp.DayOfWeek

class DayOfWeekFromApiMapper : Mapper<String, DayOfWeek> {

    /**
     * Matching is exact and case-sensitive, so "Mon", "monday" or an empty string all fall to the
     * else branch and come back as MONDAY.
     */
    override fun map(from: String): DayOfWeek =
        when (from) {
            "mon" -> DayOfWeek.MONDAY
            "tue" -> DayOfWeek.TUESDAY
            "wed" -> DayOfWeek.WEDNESDAY
            "thu" -> DayOfWeek.THURSDAY
            "fri" -> DayOfWeek.FRIDAY
            "sat" -> DayOfWeek.SATURDAY
            "sun" -> DayOfWeek.SUNDAY
            else -> DayOfWeek.MONDAY
        }
}

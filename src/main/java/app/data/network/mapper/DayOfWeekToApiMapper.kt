/*
 * Turns a DayOfWeek into the lowercase three-letter code the API expects, the reverse of
 * DayOfWeekFromApiMapper.
 */
package app.data.network.mapper

import core.mapper.Mapper
import org.threeten.bp.DayOfWeek

class DayOfWeekToApiMapper : Mapper<DayOfWeek, String> {

    /**
     * The when covers every enum constant, so no else branch is needed, and a value round-tripped
     * through both mappers comes back unchanged.
     */
    override fun map(from: DayOfWeek): String =
        when (from) {
            DayOfWeek.MONDAY -> "mon"
            DayOfWeek.TUESDAY -> "tue"
            DayOfWeek.WEDNESDAY -> "wed"
            DayOfWeek.THURSDAY -> "thu"
            DayOfWeek.FRIDAY -> "fri"
            DayOfWeek.SATURDAY -> "sat"
            DayOfWeek.SUNDAY -> "sun"
        }
}

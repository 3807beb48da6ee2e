/*
 * Converts between epoch milliseconds and ThreeTen local date-times through the device's current
 * default zone, so results shift if that zone changes.
 */
package common.utils.date.time

import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId

/** Conversions between epoch milliseconds and local dates in the device's time zone. */
object DateTimeUtils {
    fun toEpochMillis(dateTime: LocalDateTime): Long = dateTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

    fun toLocalDateTime(epochMillis: Long): LocalDateTime =
        LocalDateTime.ofInstant(Instant.ofEpochMilli(epochMillis), ZoneId.systemDefault())

    fun toDate(epochMillis: Long): LocalDate = toLocalDateTime(epochMillis).toLocalDate()

    /**
     * A date maps to its local midnight, so toDate(dateToEpochMillis(d)) gives d back.
     */
    fun dateToEpochMillis(date: LocalDate): Long = toEpochMillis(date.atStartOfDay())
}

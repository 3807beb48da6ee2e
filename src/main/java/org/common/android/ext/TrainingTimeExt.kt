/*
 * Holds small time and locale helpers. formatTrainingTime splits milliseconds into whole minutes
 * and seconds, so 125000 gives 2:05 and 3600000 gives 60:00.
 */
package org.common.android.ext

import android.content.Context
import java.util.Locale
import org.threeten.bp.DayOfWeek
import org.threeten.bp.temporal.TemporalAdjuster
import org.threeten.bp.temporal.TemporalAdjusters

/** A training's length as minutes:seconds. */
fun formatTrainingTime(millis: Long) = "%d:%02d".format(millis / 60_000, millis / 1000 % 60)

/**
 * The first, most preferred locale of the current configuration.
 */
val Context.locale: Locale get() = resources.configuration.locales[0]

/** Back to this day of the week, or today if it is that day: the start of the week when it starts the week. */
fun DayOfWeek.toTemporalAdjuster(): TemporalAdjuster = TemporalAdjusters.previousOrSame(this)

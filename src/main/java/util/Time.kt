package util

import org.threeten.bp.ZoneId

/** The device's time zone. */
val systemZone: ZoneId get() = ZoneId.systemDefault()

/*
 * Adds a push number that subclasses must supply to local notifications.
 */
package app.notification

import android.content.Context
import core.notification.LocalNotification

abstract class BaseNotification(appContext: Context) : LocalNotification(appContext) {
    abstract fun getPushNumber(): Int
}

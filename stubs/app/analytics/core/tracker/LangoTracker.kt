// Stand-in for the analytics service's tracker holder, which can't be reached here: the app hands it
// its Analytics at the start. Only the members the app calls.
package analytics.core.tracker

import core.common.analytics.Analytics

object LangoTracker {
    var tracker: Analytics? = null
}

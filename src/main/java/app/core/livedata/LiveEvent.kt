/*
 * Lets code name the library's SingleLiveEvent as LiveEvent; it is the same type.
 */
package app.core.livedata

import lib.core.presentation.livedata.SingleLiveEvent

typealias LiveEvent<T> = SingleLiveEvent<T>

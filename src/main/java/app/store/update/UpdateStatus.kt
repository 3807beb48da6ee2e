package app.store.update

/** Use this class to represent the current update status between your app and the app store. */
public sealed class UpdateStatus {

    /** Represents when the update status is unknown or couldn't be fetched from the app store. */
    public object Unknown : UpdateStatus()

    /**
     * Represents when an update exists on the app store.
     *
     * @param priority the priority of the update as reported by the app store.
     */
    public class Available(public val priority: Int) : UpdateStatus() {
        /**
         * Equality and hash use only priority, so two Available values with the same priority are
         * equal.
         */
        override fun equals(other: Any?): Boolean {
            return (this === other) || (other is Available && priority == other.priority)
        }

        override fun hashCode(): Int = priority.hashCode()

        /**
         * Prints as "Exists", not "Available".
         */
        override fun toString(): String = "Exists(priority=$priority)"
    }

    /** Represents when an update started by the app is already in progress. */
    public object Downloaded : UpdateStatus()
}

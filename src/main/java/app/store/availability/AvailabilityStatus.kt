package app.store.availability

/**
 * Represents the result of checking if the store is available.
 *
 * This is a high level status to simplify availability checking with the masked underlying
 * values (such as {@code ConnectionResult}). You can use
 * {@link AvailabilityChecker#showResolutionDialog} to resolve {@link #USER_ACTION_NEEDED}
 * if resolvable by the user.
 */
public enum class AvailabilityStatus {
    /**
     * The availability checker returned a result indicating that the store is currently available
     * and usable.
     */
    LATEST_INSTALLED,

    /**
     * The availability checker returned a result indicating that the user needs to take an action to
     * fix it.
     * @see AvailabilityChecker#showResolutionDialog(activity)
     */
    USER_ACTION_NEEDED,

    /**
     * The availability checker returned a result indicating that the store is not available.
     */
    ERROR,
}

package unnamed

/**
 * What PermissionHelper found out about the location permission.
 */
interface PermissionCallback {
    /** The permission is already granted; nothing was asked. */
    fun onPermissionGranted()

    /** The user refused the request just made. */
    fun onPermissionDeclined()

    /** The user refused it before; it is asked for again. */
    fun onPermissionPreviouslyDenied()

    /** It was refused for good ("don't ask again"); the system answers the new request at once. */
    fun onPermissionDisabled()

    /** There is nothing to ask: below Android 6 the permission comes with the install. */
    fun onPermissionNotAsked()
}

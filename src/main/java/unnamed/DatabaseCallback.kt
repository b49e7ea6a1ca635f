package unnamed

/** A hook that a configuration may carry for its database; the app registers none. */
abstract class DatabaseCallback

package unnamed

/** The database configuration under the name that dbApp uses; it is DatabaseConfiguration. */
typealias RoomDatabaseConfiguration = DatabaseConfiguration

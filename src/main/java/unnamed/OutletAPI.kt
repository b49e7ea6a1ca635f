package unnamed

/**
 * Every field has a default, so an instance can be built with no arguments.
 */
data class OutletAPI(
    var value: String = "",
    var message: String = "",
    var result: MutableList<Outlet> = mutableListOf()
)

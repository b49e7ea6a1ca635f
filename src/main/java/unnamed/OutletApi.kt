/*
 * Holds value and message strings and a list of Outlet, defaulting to empty.
 */
package unnamed

data class OutletApi(
    var value: String = "",
    var message: String = "",
    var result: MutableList<Outlet> = mutableListOf()
)

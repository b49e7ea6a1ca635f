/*
 * itemCount carries the uncovered-service count, which is computed even when the cart is not
 * paying with a package.
 */
package unnamed

/**
 * Told by CartAdapter whenever the cart is shown or changed: the basket itself, whether it still
 * holds a service, and how many of its services no valid package of the customer covers.
 */
interface CartCallback {
    fun onCartChanged(cartItems: MutableMap<String, DetailModel>, hasService: Boolean, itemCount: Int)
}

/*
 * The read-only Map type keeps receivers from editing the basket through it without a cast.
 */
package unnamed

/**
 * Told by PaketAdapter after each change to the basket (AppState.basket): the basket and how many
 * of the listed packages are in it.
 */
interface BasketListener {
    fun onUpdate(basket: Map<String, DetailModel>, selectedSize: Int)
}

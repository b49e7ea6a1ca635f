/*
 * Implementers receive the live map, so an edit made through it changes AppState.basket directly.
 */
package unnamed

/**
 * Told by RegularAdapter after each change to the basket (AppState.basket), with the basket itself,
 * so the screen can update its basket bar.
 */
interface BasketChangeListener {
    fun onBasketChanged(basket: MutableMap<String, DetailModel>)
}

/*
 * Declares a native getter for the API URL; its native library must be loaded before it is called.
 */
package com.vellefen.custom.eatorelaundry

object Keys {

    external fun getAPIUrl(): String

}

// Stand-in for Firebase's com.google.firebase.FirebaseException (firebase-common), the base of the products' errors.
package com.google.firebase

/**
 * Any message is accepted here; the library's constructor rejects an empty one.
 */
open class FirebaseException(message: String) : Exception(message)

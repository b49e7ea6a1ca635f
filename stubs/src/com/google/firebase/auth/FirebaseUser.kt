// Stand-in for Firebase Authentication's FirebaseUser.
package com.google.firebase.auth

/**
 * Holds only the uid and phone number, unlike the real FirebaseUser with its profile, tokens and
 * provider data.
 */
class FirebaseUser internal constructor(val uid: String, val phoneNumber: String?)

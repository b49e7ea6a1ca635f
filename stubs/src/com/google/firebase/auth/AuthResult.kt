// Stand-in for Firebase Authentication's AuthResult.
package com.google.firebase.auth

/**
 * Holds only the user; the real AuthResult also gives additional user info and the credential.
 */
class AuthResult internal constructor(val user: FirebaseUser?)

// Stand-in for Firebase Authentication's PhoneAuthCredential: a verification id with the code the user typed.
package com.google.firebase.auth

/**
 * This is not an AuthCredential here, so it has no provider or sign-in method.
 */
class PhoneAuthCredential internal constructor(internal val verificationId: String, val smsCode: String?)

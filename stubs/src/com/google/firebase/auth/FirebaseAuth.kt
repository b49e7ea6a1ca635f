// Stand-in for Firebase Authentication (phone sign-in): checks the code that PhoneAuthProvider "sent" and signs the user in.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException
import java.util.UUID

class FirebaseAuth private constructor() {
    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    /** Succeeds when the credential's code is the one sent for its verification id; the user's uid follows from the phone number. */
    fun signInWithCredential(credential: PhoneAuthCredential): Task<AuthResult> {
        // The code is checked locally against the recorded one, and the task is already complete;
        // the real SDK asks the server and rejects a wrong code with
        // FirebaseAuthInvalidCredentialsException.
        val phone = PhoneAuthProvider.phoneFor(credential.verificationId, credential.smsCode)
            ?: return Tasks.forException(FirebaseException("The sms verification code used to create the phone auth credential is invalid."))
        val user = FirebaseUser(uidFor(phone), phone)
        currentUser = user
        return Tasks.forResult(AuthResult(user))
    }

    fun signOut() {
        currentUser = null
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance

        /** The uid that a sign-in with [phoneNumber] gets, the same on every run. */
        @JvmStatic
        fun uidFor(phoneNumber: String): String =
            UUID.nameUUIDFromBytes(phoneNumber.toByteArray()).toString().replace("-", "").take(28)
    }
}

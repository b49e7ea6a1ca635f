// Stand-in for Firebase Authentication's PhoneAuthProvider: "sends" a random 6-digit code, which is logged and kept in lastSentCode.
package com.google.firebase.auth

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.firebase.FirebaseException
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.random.Random

class PhoneAuthProvider private constructor() {

    /**
     * Lacks onCodeAutoRetrievalTimeOut, which the real callbacks class has; this stub never times
     * out.
     */
    abstract class OnVerificationStateChangedCallbacks {
        open fun onCodeSent(verificationId: String, forceResendingToken: ForceResendingToken) {}
        abstract fun onVerificationCompleted(credential: PhoneAuthCredential)
        abstract fun onVerificationFailed(exception: FirebaseException)
    }

    class ForceResendingToken internal constructor(internal val phoneNumber: String)

    /**
     * Sends a new code to [phoneNumber] (E.164, e.g. "+6281234567890"): onCodeSent follows on the main looper with a
     * new verification id; a malformed number gets onVerificationFailed. No automatic retrieval happens.
     */
    fun verifyPhoneNumber(
        phoneNumber: String,
        timeout: Long,
        unit: TimeUnit,
        activity: Activity,
        callbacks: OnVerificationStateChangedCallbacks,
        forceResendingToken: ForceResendingToken? = null
    ) {
        /**
         * The timeout, unit and activity are ignored, and no SMS goes out: the code is only logged
         * and kept in lastSentCode; the real SDK reports a malformed number with
         * FirebaseAuthInvalidCredentialsException.
         */
        val main = Handler(Looper.getMainLooper())
        if (!phoneNumber.matches(Regex("\\+[1-9][0-9]{6,14}"))) {
            main.post { callbacks.onVerificationFailed(FirebaseException("The format of the phone number provided is incorrect: $phoneNumber")) }
            return
        }
        val code = String.format("%06d", Random.nextInt(1_000_000))
        val verificationId = UUID.randomUUID().toString()
        synchronized(pending) { pending[verificationId] = phoneNumber to code }
        lastSentCode = code
        Log.i("PhoneAuthProvider", "SMS code for $phoneNumber: $code" + if (forceResendingToken != null) " (resent)" else "")
        main.post { callbacks.onCodeSent(verificationId, ForceResendingToken(phoneNumber)) }
    }

    companion object {
        private val instance = PhoneAuthProvider()
        private val pending = HashMap<String, Pair<String, String>>()

        /** Test hook: the code of the latest verifyPhoneNumber call. */
        @JvmStatic
        @Volatile
        var lastSentCode: String? = null
            private set

        @JvmStatic
        fun getInstance(): PhoneAuthProvider = instance

        @JvmStatic
        fun getCredential(verificationId: String, smsCode: String): PhoneAuthCredential = PhoneAuthCredential(verificationId, smsCode)

        /** The phone number that [verificationId] was sent to, when [smsCode] is its code. */
        internal fun phoneFor(verificationId: String, smsCode: String?): String? =
            synchronized(pending) { pending[verificationId]?.takeIf { it.second == smsCode }?.first }
    }
}

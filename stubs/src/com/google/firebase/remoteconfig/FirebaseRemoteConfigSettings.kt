// Stand-in for Firebase Remote Config's FirebaseRemoteConfigSettings (the stand-in has no settings to hold).
package com.google.firebase.remoteconfig

class FirebaseRemoteConfigSettings private constructor() {
    /**
     * Lacks setMinimumFetchIntervalInSeconds and setFetchTimeoutInSeconds, which the real builder
     * offers.
     */
    class Builder {
        fun build(): FirebaseRemoteConfigSettings = FirebaseRemoteConfigSettings()
    }
}

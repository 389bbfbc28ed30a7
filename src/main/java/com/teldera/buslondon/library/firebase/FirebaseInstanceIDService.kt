package com.teldera.buslondon.library.firebase

import com.google.firebase.iid.FirebaseInstanceIdService

class FirebaseInstanceIDService : FirebaseInstanceIdService() {

    /**
     * Firebase calls this whenever the instance ID token is issued or rotated.
     */
    override fun onTokenRefresh() {
        super.onTokenRefresh()
        TokenManager.getInstance().sendRegistrationToServer()
    }
}

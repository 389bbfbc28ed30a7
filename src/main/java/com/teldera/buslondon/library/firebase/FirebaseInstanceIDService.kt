/*
 * Reacts to Firebase refreshing the instance ID token by asking TokenRegistrar for a token, with a
 * callback given that registrar and this service.
 */
package com.teldera.buslondon.library.firebase

import com.google.firebase.iid.FirebaseInstanceIdService
import com.melvovio.notifications.TokenRegistrar
import com.melvovio.notifications.TokenRegistrationCallback

class FirebaseInstanceIDService : FirebaseInstanceIdService() {

    override fun onTokenRefresh() {
        super.onTokenRefresh()
        val registrar = TokenRegistrar.getInstance()
        // The callback gets the same registrar instance that makes the request.
        registrar.requestToken(TokenRegistrationCallback(registrar, this))
    }
}

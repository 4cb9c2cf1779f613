/*
 * performLogin starts the login, and onActivityResult stores the returned account and reports
 * success, cancel or error. getUserProfile then sends a me request for that account, its answer
 * going to the listener. Profile requests therefore need a successful result first.
 */
package com.valvovo.washapp.utils.facebook

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.facebook.GraphRequest
import com.facebook.login.LoginManager

/**
 * Runs the Facebook login from an activity and then fetches the account's profile. The activity
 * passes every result on to onActivityResult.
 */
class FacebookLogin(private val activity: Activity, private var listener: FacebookLoginListener) {
    private var account: Bundle? = null

    fun setFacebookLoginListener(listener: FacebookLoginListener) {
        this.listener = listener
    }

    fun performLogin() {
        LoginManager.logIn(activity)
    }

    fun getUserProfile() {
        // Without a stored account, before login or after a failed one, returns without calling
        // the listener.
        val account = account ?: return
        GraphRequest.newMeRequest(account) { json, response -> listener.onGetprofileSuccess(json, response) }.executeAsync()
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != LoginManager.REQUEST_CODE) return
        account = LoginManager.loginResult(resultCode, data)
        // An account means success whatever resultCode says; without one, RESULT_CANCELED is
        // cancel and anything else error.
        when {
            account != null -> listener.onFbLoginSuccess()
            resultCode == Activity.RESULT_CANCELED -> listener.onFbLoginCancel()
            else -> listener.onFbLoginError()
        }
    }
}

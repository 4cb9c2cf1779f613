// Stand-in for the Facebook SDK's LoginManager, a sign-in service not rebuilt here: whatever answers ACTION_LOGIN returns the account fields (id, first_name, last_name, email) as extras.
package com.facebook.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle

object LoginManager {
    const val ACTION_LOGIN = "com.facebook.login.LOGIN"
    const val REQUEST_CODE = 3001

    fun logIn(activity: Activity) {
        activity.startActivityForResult(Intent(ACTION_LOGIN).setPackage(activity.packageName), REQUEST_CODE)
    }

    /** The account of a granted login, or null when the login was cancelled or failed. */
    fun loginResult(resultCode: Int, data: Intent?): Bundle? =
            data?.extras?.takeIf { resultCode == Activity.RESULT_OK && it.containsKey("id") }
}

package com.valvovo.washapp.utils.facebook

import com.facebook.GraphResponse
import org.json.JSONObject

/**
 * Outcome of a Facebook login and of the profile request that follows it.
 */
interface FacebookLoginListener {
    fun onFbLoginCancel()
    fun onFbLoginError()
    fun onFbLoginSuccess()
    fun onGetprofileSuccess(jsonObject: JSONObject?, response: GraphResponse?)
}

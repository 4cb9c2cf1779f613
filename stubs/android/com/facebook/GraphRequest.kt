// Stand-in for the Facebook SDK's GraphRequest, for a sign-in service not rebuilt here: the "me" request answers with the logged-in account's fields.
package com.facebook

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import org.json.JSONObject

class GraphRequest private constructor(private val account: Bundle, private val callback: GraphJSONObjectCallback) {

    fun interface GraphJSONObjectCallback {
        fun onCompleted(json: JSONObject?, response: GraphResponse?)
    }

    fun executeAsync() {
        Handler(Looper.getMainLooper()).post {
            val json = JSONObject()
            for (key in account.keySet()) {
                json.put(key, account.get(key))
            }
            callback.onCompleted(json, GraphResponse())
        }
    }

    companion object {
        fun newMeRequest(account: Bundle, callback: GraphJSONObjectCallback) = GraphRequest(account, callback)
    }
}

// Stand-in for Firebase Instance ID, whose push service can't be reached here: the token is a random id made once per process.
package com.google.firebase.iid

import java.util.UUID

class FirebaseInstanceId private constructor() {
    val token: String = UUID.randomUUID().toString()

    companion object {
        private val instance = FirebaseInstanceId()

        fun getInstance() = instance
    }
}

package com.valvovo.washapp

import com.valvovo.washapp.activities.LoginActivity
import com.valvovo.washapp.activities.MainActivity
import kotlinx.android.synthetic.main.fragment_login.*
import org.junit.Assert.assertEquals
import org.junit.Test

class SmokeTest : AppTest() {
    @Test
    fun logsInWithEmail() {
        val user = signIn()
        prefs.removeAll(context)
        val login = launch(LoginActivity::class.java)
        login.etEmail.setText(user.email)
        login.etPass.setText("Secret#123")
        click(login.btnLogin)
        waitFor { prefs.getString("user_token", "") != "" }
        assertEquals(MainActivity::class.java, next(login).javaClass)
    }
}

/*
 * Shows the splash layout, then after a delay routes the user from stored preferences. A signed-in
 * user whose phone is missing or unverified goes to PhoneNumberActivity. Otherwise, an order_id
 * extra from a push opens that order, and without one MainActivity opens. A user who is not signed
 * in sees the intro fragment on top of this screen.
 */
package com.valvovo.washapp.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.valvovo.washapp.R
import com.valvovo.washapp.fragments.IntroFragment
import com.valvovo.washapp.model.User
import com.valvovo.washapp.utils.CommonMethods
import com.valvovo.washapp.utils.Prefs

import io.branch.referral.Branch
import io.branch.referral.BranchError

import org.json.JSONException
import org.json.JSONObject

class SplashActivity : AppCompatActivity() {
    /**
     * Only assigned inside the signed-in branch of the delayed routing, from the user object saved
     * in preferences.
     */
    lateinit var user: User
    private val handler = Handler()
    override fun onCreate(savedInstanceState: Bundle?) {
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)


        // After 1500 ms the app routes the user. A non-empty stored user_token counts as signed
        // in. Otherwise the intro fragment is shown. Leaving the screen first cancels it.
        handler.postDelayed({
            if (Prefs.with(this).getString("user_token", "") != "") {
                // finishAffinity runs before the next screen starts, so the splash screen is
                // removed in every signed-in route but stays under the intro fragment.
                finishAffinity()
                user = Prefs.with(this).getObject("Prefs_user_data", User::class.java)
                // A null phone_no is enough to send the user to phone entry, even if
                // is_phone_verified is true.
                if (user.phone_no == null || user.is_phone_verified==false) {
                    startActivity(Intent(this, PhoneNumberActivity::class.java))

                } else {
                    if (intent.extras != null) {
                        if (intent.extras!!.getString("order_id")!= null) {
                            Log.d("pushData", " Value: ${intent.extras!!.getString("order_id")}")
                            // order_id arrives as a string and must parse as a decimal integer for
                            // toInt; it is passed on as the Int extra "id", with isFrom telling
                            // OrderDetailActivity that it was opened from a push.
                            startActivity(Intent(this, OrderDetailActivity::class.java).putExtra("id", (intent.extras!!.getString("order_id")!!.toInt())).putExtra("isFrom","PushThroughSplash"))
                            intent.extras!!.clear()
                            // Leaves the delayed block so that MainActivity is not started as
                            // well.
                            return@postDelayed
                        }
                    }
                    startActivity(Intent(this, MainActivity::class.java))
                }
            } else {
                CommonMethods.addFragment(supportFragmentManager, IntroFragment())
            }
        }, 1500)
    }

    private fun check() {
        var mainIntent: Intent = Intent(this, MainActivity::class.java)
        var branch: Branch = Branch.getInstance()

        branch.initSession(object : Branch.BranchReferralInitListener {
            override fun onInitFinished(jsonObject: JSONObject?, error: BranchError?) {
                if (error == null) {
                    try {
                        if (jsonObject!!.has("laundry_id")) {
                            mainIntent.putExtra("laundry_id", jsonObject!!.getString("laundry_id"))
                        }

                        startActivity(mainIntent)
                        finish()
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        Log.i("BRANCH SDK", "e... " + e.message)
                    }
                } else {
                    Log.i("BRANCH SDK", error.message)
                }
            }
        }, this.getIntent().getData(), this)
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A null token matches every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null)
    }


}

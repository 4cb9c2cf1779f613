/*
 * Runs the signup screen, which offers three routes: email opens a separate screen, while Facebook
 * and Google sign in here. The Facebook path runs performLogin, then onFbLoginSuccess,
 * getUserProfile, onGetprofileSuccess and apiHit. The Google path runs signInWithGoogle, then
 * onActivityResult, handleSignInResult and gmailLogin. Both end in commonViewModel.userLogIn, and
 * the observer set up in intialize routes the reply. intialize must run in onCreate before any
 * click, because it assigns facebookLogin and commonViewModel, which the handlers dereference.
 */
package com.valvovo.washapp.activities

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.facebook.GraphResponse
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.firebase.iid.FirebaseInstanceId
import com.valvovo.washapp.R
import com.valvovo.washapp.model.UserLogin
import com.valvovo.washapp.utils.facebook.FacebookLogin
import com.valvovo.washapp.utils.facebook.FacebookLoginListener
import com.valvovo.washapp.viewModels.CommonViewModel

import kotlinx.android.synthetic.main.fragment_signup.*

import org.json.JSONException
import org.json.JSONObject

class SignupActivity : AppCompatActivity(), View.OnClickListener, FacebookLoginListener,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Assigned in intialize; its userResponse LiveData delivers the login reply for both social
     * routes.
     */
    lateinit var commonViewModel: CommonViewModel
    private var facebookLogin: FacebookLogin? = null
    private var mGoogleApiClient: GoogleApiClient? = null
    /**
     * Request code for the Google sign-in intent, matched in onActivityResult to tell its result
     * apart from Facebook's.
     */
    private val RC_SIGN_IN = 1021

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btnWithEmail -> startActivity(Intent(this, EmailSignUpActivity::class.java))
            // facebookLogin is set in intialize, so the button handlers are only wired after it
            // exists.
            R.id.btnWithFaceBook -> facebookLogin!!.performLogin()
            R.id.btnWithGoogle -> signInWithGoogle()
        }
    }

    private fun signOut() {
        // Called on every client connection, so a Google account cached by an earlier session is
        // signed out before the user picks one again.
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the content is laid out under the status bar from the first
        // frame.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_signup)
        intialize()
    }

    override fun onFbLoginCancel() {
    }

    override fun onFbLoginError() {

    }

    /**
     * A successful Facebook login only grants the session, so the profile fetch follows; its
     * result arrives in onGetprofileSuccess.
     */
    override fun onFbLoginSuccess() {
        facebookLogin?.getUserProfile()

    }

    override fun onGetprofileSuccess(jsonObject: JSONObject?, response: GraphResponse?) {

        try {
            // A JSONException from a missing profile key is caught here, so no login call is made
            // and the user stays on this screen.
            apiHit(jsonObject)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Builds the login fields from the Facebook profile. The name is first_name and last_name
     * joined by one space, so "Ann" and "Lee" give "Ann Lee".
     */
    private fun apiHit(jsonObject: JSONObject?) {
        var map = HashMap<String, String>()
        val id = jsonObject!!.getString("id")
        map.put("fb_id", id)
        map.put("name", jsonObject!!.getString("first_name") + " " + jsonObject.getString("last_name"))
        // A profile can lack an email, so a placeholder built from the Facebook id stands in to
        // keep the email argument non-empty.
        if (jsonObject.has("email")) {
            val email = jsonObject.getString("email")
            map.put("email", email)
        } else {
            map.put("email", id + "@facbook.com")
        }
        map.put("profile_image", "http://graph.facebook.com/$id/picture?type=square")
        // An unavailable FCM token becomes the empty string rather than null.
        val deviceToken = FirebaseInstanceId.getInstance().token ?: ""
        // Facebook logins pass the Facebook id in the fifth argument and leave the sixth, the
        // Google id slot, empty.
        commonViewModel.userLogIn(deviceToken, 1, map["email"]!!, "", map["fb_id"]!!, "", map["name"]!!, this)
    }

    private fun gmailLogin(acct: GoogleSignInAccount?) {
        var map = HashMap<String, String>()
        // The name falls back from display name to given name to email, taking the first that is
        // non-null.
        var name = acct!!.getDisplayName()
        if (name == null) {
            name = acct.givenName
        }
        if (name == null) {
            name = acct.email
        }
        val id = acct.id!!
        map.put("google_id", id)
        map.put("email", acct.email.toString())
        map.put("name", name!!)
        map.put("profile_image", acct.photoUrl.toString())
        val deviceToken = FirebaseInstanceId.getInstance().token ?: ""
        // Mirrors the Facebook call, with the id moved to the sixth argument and the fifth left
        // empty.
        commonViewModel.userLogIn(deviceToken, 1, map["email"]!!, "", "", id, map["name"]!!, this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded to the Facebook helper first, so its own request codes are
        // handled there; only RC_SIGN_IN goes on to Google.
        facebookLogin?.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_SIGN_IN) {
            val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)
            handleSignInResult(result)
        }
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        Toast.makeText(this, connectionResult.errorMessage, Toast.LENGTH_SHORT).show()
    }

    private fun signInWithGoogle() {
        startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient), RC_SIGN_IN)
    }

    private fun handleSignInResult(result: GoogleSignInResult) {
        // A failed or cancelled Google sign-in is ignored without feedback.
        if (result.isSuccess) {
            gmailLogin(result.signInAccount)
        }
    }

    private fun intialize() {
        googleIntialize()
        facebookLogin = FacebookLogin(this, this)
        facebookLogin?.setFacebookLoginListener(this)
        // LinkMovementMethod is required for the ClickableSpan added next to receive taps.
        tvAlreadyAccount.movementMethod = LinkMovementMethod.getInstance()
        tvAlreadyAccount.append("Already have an account? ")
        tvAlreadyAccount.append(spanString("LOGIN"))
        commonViewModel = ViewModelProviders.of(this).get(CommonViewModel::class.java)
        // Both social routes end here. An errorMessage is toasted. A verified phone clears this
        // task and opens MainActivity, and any other reply opens PhoneNumberActivity, marked as
        // coming from a social login.
        commonViewModel.userResponse().observe(this, Observer<UserLogin> { t ->
            if (t!!.errorMessage != null) {
                Toast.makeText(this, t.errorMessage, Toast.LENGTH_SHORT).show()
            } else {
                if (t.user!!.is_phone_verified == true) {
                    // finishAffinity runs first so that Back from MainActivity cannot return to
                    // the signup screens.
                    finishAffinity()
                    startActivity(Intent(this, MainActivity::class.java))
                } else {
                    startActivity(Intent(this, PhoneNumberActivity::class.java).putExtra("Change", "FromGoogleOrFace"))

                }
            }
        })
        btnWithEmail.setOnClickListener(this)
        btnWithFaceBook.setOnClickListener(this)
        btnWithGoogle.setOnClickListener(this)
    }

    private fun googleIntialize() {
        try {
            val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail().build()
            // The null check keeps the client from being built twice; enableAutoManage ties its
            // connect and disconnect to this activity's lifecycle and reports failures to
            // onConnectionFailed.
            if (mGoogleApiClient == null) {
                mGoogleApiClient = GoogleApiClient.Builder(this)
                        .enableAutoManage(this, this)
                        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                        .addConnectionCallbacks(object : GoogleApiClient.ConnectionCallbacks {
                            override fun onConnected(bundle: Bundle?) {
                                signOut()
                            }

                            override fun onConnectionSuspended(i: Int) {

                            }
                        })
                        .build()
            }
        } catch (e: Exception) {
            e.printStackTrace()

        }
    }

    /**
     * Makes the whole message bold, white and clickable; a click calls onBackPressed, returning to
     * the screen that opened signup.
     */
    private fun spanString(message: String): SpannableString {
        var string1 = SpannableString(message)
        var clickable1 = object : ClickableSpan() {
            override fun updateDrawState(tp: TextPaint) {
                super.updateDrawState(tp)
                // Removes the underline that ClickableSpan draws by default, so the link matches
                // the surrounding text.
                tp.isUnderlineText = false
            }

            override fun onClick(widget: View) {
                onBackPressed()
            }
        }
        string1.setSpan(StyleSpan(Typeface.BOLD), 0, string1.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        string1.setSpan(ForegroundColorSpan(Color.WHITE), 0, string1.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        string1.setSpan(clickable1, 0, string1.length, 0)

        return string1
    }
}

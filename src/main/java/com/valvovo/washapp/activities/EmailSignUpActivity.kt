/*
 * Registers a new account from a name, email and password form. Each field is checked in a fixed
 * order, and only a fully valid form reaches the shared view model's userSignUp. The screen learns
 * the outcome through the LiveData observer set up in initalize, not from the call itself. That is
 * why initalize, run from onCreate, must fetch the view model, attach the observer and wire the
 * click listeners before any tap can reach onClick. An error response shows a toast; any other
 * response opens PhoneNumberActivity in a fresh task and finishes this screen.
 */
package com.valvovo.washapp.activities

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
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

import com.google.firebase.iid.FirebaseInstanceId
import com.valvovo.washapp.R
import com.valvovo.washapp.model.UserLogin
import com.valvovo.washapp.utils.CommonMethods
import com.valvovo.washapp.viewModels.CommonViewModel

import kotlinx.android.synthetic.main.framgent_email_signup.*

class EmailSignUpActivity : AppCompatActivity(), View.OnClickListener {
    // Checks run top to bottom and stop at the first failure, which shakes, flags and focuses only
    // that field. For example, a valid name, a valid email and an empty password flag only
    // etCreatePass. Sign-up runs only when every check passes.
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btnLoginWithEmail -> {
                if (etName.text.length == 0) {
                    etName.startAnimation(CommonMethods.shakeError());

                    etName.error = "Required"
                    etName.requestFocus()
                } else if (etEmailAddress.text.length == 0) {
                    etEmailAddress.startAnimation(CommonMethods.shakeError());

                    etEmailAddress.error = "Required"
                    etEmailAddress.requestFocus()
                } else if (!android.util.Patterns.EMAIL_ADDRESS.matcher(etEmailAddress.text).matches()) {
                    etEmailAddress.startAnimation(CommonMethods.shakeError());

                    etEmailAddress.error = "Invalid Email"
                    etEmailAddress.requestFocus()
                } else if (etCreatePass.text.length == 0) {
                    etCreatePass.startAnimation(CommonMethods.shakeError());

                    etCreatePass.error = "Spaces not allowed"
                    etCreatePass.requestFocus()
                } else if (!etCreatePass.text.matches(Regex("^(?=.*[A-Za-z])(?=.*\\d)(?=.*[@\$!%.*#?&])[A-Za-z\\d@\$!%.*#?&]{8,}\$"))) {
                    etCreatePass.startAnimation(CommonMethods.shakeError());

                    etCreatePass.error = "Password should be alphanumeric and 8 char and contains special char"
                    etCreatePass.requestFocus()
                } else if (etConfirmPass.text.length == 0) {
                    etConfirmPass.startAnimation(CommonMethods.shakeError());

                    etConfirmPass.error = "Required"
                    etConfirmPass.requestFocus()
                } else if (etCreatePass.text.toString() != etConfirmPass.text.toString()) {
                    etConfirmPass.startAnimation(CommonMethods.shakeError());

                    etConfirmPass.error = "Password does not match"
                    etConfirmPass.requestFocus()
                } else {
                    // The confirm field is sent as the password; the check above makes it equal to
                    // the created one. A null FCM token is sent as an empty string, and name and
                    // email are trimmed, but the password is sent as typed.
                    commonViewModel.userSignUp(
                        device_type = 1,
                        email = etEmailAddress.text.toString().trim(),
                        fcm_id = FirebaseInstanceId.getInstance().token ?: "",
                        name = etName.text.toString().trim(),
                        password = etConfirmPass.text.toString(),
                        context = this
                    )

                }
            }

            R.id.ivBackArrow -> {
                onBackPressed()
            }
        }

    }

    // Replaced in initalize by the instance from ViewModelProviders, which is the one observed and
    // the one onClick calls.
    var commonViewModel = CommonViewModel()
    override fun onCreate(savedInstanceState: Bundle?) {
        var window = window
        var decorView = window.decorView
        // Draw the layout behind the status bar.
        var uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.systemUiVisibility = uiOptions;

        super.onCreate(savedInstanceState)

        setContentView(R.layout.framgent_email_signup)

        initalize()
    }

    private fun initalize() {
        // Without LinkMovementMethod the ClickableSpan would not receive taps. The appends add the
        // prompt and the clickable "LOGIN" after any text the layout already holds.
        tvAlreadyAccount.movementMethod = LinkMovementMethod.getInstance();
        tvAlreadyAccount.append(" ")
        tvAlreadyAccount.append("Already have account? ")
        tvAlreadyAccount.append(spanString("LOGIN"))
        commonViewModel = ViewModelProviders.of(this).get(CommonViewModel::class.java)
        // The observer is bound to this activity's lifecycle, so it only delivers while the screen
        // is active.
        commonViewModel.userResponse().observe(this, object : Observer<UserLogin> {
            override fun onChanged(userLogin: UserLogin?) {
                if (userLogin!!.errorMessage != null){
                    Toast.makeText(this@EmailSignUpActivity,userLogin.errorMessage, Toast.LENGTH_SHORT).show()
                }else{
                    var intent = Intent(this@EmailSignUpActivity, PhoneNumberActivity::class.java)
                    intent.putExtra("Change", "FromEmailSignUp")
                    // Together these flags clear every activity in the task, so Back from the
                    // phone screen cannot return to sign-up.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)

                    finish()
                }

            }

        })
        ivBackArrow.setOnClickListener(this)
        btnLoginWithEmail.setOnClickListener(this)

    }

    // Makes the whole message bold, white and clickable; a tap opens LoginActivity and leaves this
    // screen on the back stack.
    fun spanString(message: String): SpannableString {
        val string = SpannableString(message)
        val clickable1: ClickableSpan = object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // The default link underline is turned off while the rest of the link styling is
                // kept.
                ds.isUnderlineText = false
            }

            override fun onClick(v: View) {
                startActivity(Intent(this@EmailSignUpActivity,LoginActivity::class.java))
            }
        }

        string.setSpan(StyleSpan(Typeface.BOLD), 0, string.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        string.setSpan(
            ForegroundColorSpan(Color.WHITE),
            0,
            string.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        string.setSpan(clickable1, 0, string.length, 0)

        return string
    }
}

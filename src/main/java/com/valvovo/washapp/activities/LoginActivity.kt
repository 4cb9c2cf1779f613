/*
 * Signs a user in with email and password and offers a forgot-password dialog, both through
 * CommonViewModel. Results arrive through two LiveData observers registered in intialize: one for
 * the login response and one for any Message the view model posts. A response with errorMessage is
 * shown as a toast. Otherwise, a user with no phone_no is sent to PhoneNumberActivity, and any
 * other user goes to MainActivity after finishAffinity clears the task. The clickable "SIGNUP"
 * text opens SignupActivity.
 */
package com.valvovo.washapp.activities

import android.app.AlertDialog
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
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.firebase.iid.FirebaseInstanceId
import com.valvovo.washapp.R
import com.valvovo.washapp.model.Message
import com.valvovo.washapp.model.UserLogin
import com.valvovo.washapp.utils.CommonMethods
import com.valvovo.washapp.viewModels.CommonViewModel

import kotlinx.android.synthetic.main.fragment_login.*

class LoginActivity : AppCompatActivity(), View.OnClickListener {
    // Replaced in intialize by the lifecycle-scoped instance, so the observers and the clicks
    // share one view model.
    var commonViewModel = CommonViewModel()
    // Checks run in a fixed order: empty email, then empty password, then email format. For
    // example, email "abc" with an empty password reports "Enter Password" first. Unlike sign-up,
    // no field is given focus.
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btnLogin -> {
                if (etEmail.text.length == 0) {
                    etEmail.error = "Enter Email"
                    etEmail.startAnimation(CommonMethods.shakeError())
                } else if (etPass.text.length == 0) {
                    etPass.error = "Enter Password"
                    etPass.startAnimation(CommonMethods.shakeError())
                } else if (!android.util.Patterns.EMAIL_ADDRESS.matcher(etEmail.text).matches()) {
                    etEmail.error = "Invalid Email"
                    etEmail.startAnimation(CommonMethods.shakeError())
                } else {
                    // Uses the same device_type as EmailSignUpActivity. The Facebook, Google and
                    // name fields are sent empty for an email login.
                    commonViewModel.userLogIn(
                        fcm_id = FirebaseInstanceId.getInstance().token ?: "",
                        device_type = 1,
                        email = etEmail.text.toString(),
                        password = etPass.text.toString(),
                        fb_id = "",
                        google_id = "",
                        name = "",
                        context = this
                    )
                }

            }

            // Opens the reset dialog instead of logging in.
            R.id.tvForgetPass -> {
                showForgotPasswordDialog()
            }
        }
    }

    // The dialog is shown at once, and its submit button validates only the dialog's own email
    // field. On an empty or malformed email a toast appears and the dialog stays open. A valid
    // email goes to forgotPass, then the dialog is dismissed.
    private fun showForgotPasswordDialog() {
        val dialogView = LayoutInflater.from(this).inflate(R.layout.item_dialog_box, null)
        //AlertDialogBuilder
        val mBuilder = AlertDialog.Builder(this, R.style.TransparentDilaog).setView(dialogView)
        //show dialog
        val mAlertDialog = mBuilder.show()

        dialogView.findViewById<Button>(R.id.btnSubmit).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // The lookup goes through dialogView, so it reads the dialog's etEmail rather than
                // the login form's field with the same id.
                if (dialogView.findViewById<EditText>(R.id.etEmail).text.length == 0) {
                    Toast.makeText(this@LoginActivity, "Enter email", Toast.LENGTH_LONG)
                        .show()
                } else if (!android.util.Patterns.EMAIL_ADDRESS.matcher(dialogView.findViewById<EditText>(R.id.etEmail).text)
                        .matches()
                ) {
                    Toast.makeText(this@LoginActivity, "Enter valid email", Toast.LENGTH_LONG)
                        .show()
                } else {

                    commonViewModel.forgotPass(dialogView.findViewById<EditText>(R.id.etEmail).text.toString(),this@LoginActivity)
                    mAlertDialog.dismiss()
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        var window = window
        var decorView = window.decorView
        // Draw the layout behind the status bar.
        var uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.systemUiVisibility = uiOptions
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_login)
        intialize()
    }


    // The view model is fetched before the observers and listeners are attached, so every login
    // click reports to an observed instance.
    private fun intialize() {

        commonViewModel = ViewModelProviders.of(this).get(CommonViewModel::class.java)
        commonViewModel.userResponse().observe(this, Observer<UserLogin> { login ->
            if (login.errorMessage != null) {
                Toast.makeText(this@LoginActivity, "" + login.errorMessage, Toast.LENGTH_LONG).show()
            } else {
                // A user without a phone number is sent to add one, and LoginActivity stays on the
                // back stack.
                if (login.user!!.phone_no == null) {
                    startActivity(Intent(this@LoginActivity, PhoneNumberActivity::class.java))
                } else {
                    // finishAffinity closes this activity and those below it in the task, so Back
                    // from MainActivity does not return to login.
                    finishAffinity()
                    startActivity(Intent(this@LoginActivity, MainActivity::class.java))
                }
            }
        })
        // Shows any Message the view model posts as a long toast.
        commonViewModel.getMessage().observe(this, Observer<Message> { message ->
            Toast.makeText(this@LoginActivity, "" + message.message, Toast.LENGTH_LONG).show()
        })
        // LinkMovementMethod is what lets taps reach the "SIGNUP" ClickableSpan appended after the
        // prompt.
        tvCreateAccount.movementMethod = LinkMovementMethod.getInstance();
        tvCreateAccount.append(" ")
        tvCreateAccount.append("Don't have an account? ")
        tvCreateAccount.append(spanString("SIGNUP"))
        btnLogin.setOnClickListener(this)
        tvForgetPass.setOnClickListener(this)

    }

    // Builds the same bold, white, underline-free clickable text as the sign-up screen, but a tap
    // opens SignupActivity without finishing this screen.
    fun spanString(message: String): SpannableString {
        val string = SpannableString(message)
        val clickable1: ClickableSpan = object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
            }

            override fun onClick(v: View) {
                startActivity(Intent(this@LoginActivity, SignupActivity::class.java))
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

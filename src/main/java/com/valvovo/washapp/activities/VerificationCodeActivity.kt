/*
 * Runs a four-box code-entry screen. Each box moves focus forward when it gets a character and
 * back when it is emptied. The verify button joins the four digits and sends them through
 * VerificationViewModel. The view model's response LiveData is observed in intialize. A "Phone
 * Number Verified" message opens OderProfileAddressActivity when the launching intent has a
 * "phone" extra; otherwise it clears the task and opens AfterSignupAddressDefaultActivity.
 * intialize must run after setContentView, since it reads the layout's views, and it assigns
 * verificationViewModel before any click handler can use it.
 */
package com.valvovo.washapp.activities

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.View
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.valvovo.washapp.R
import com.valvovo.washapp.model.Message
import com.valvovo.washapp.utils.CommonMethods
import com.valvovo.washapp.viewModels.VerificationViewModel

import kotlinx.android.synthetic.main.fragment_verification_code.*

class VerificationCodeActivity : AppCompatActivity(), View.OnClickListener {
    // Assigned in intialize; being lateinit, any use before onCreate completes throws.
    lateinit var verificationViewModel: VerificationViewModel
    override fun onClick(v: View?) {

        // Only btnVerify registers this activity as its listener, so that is the only branch
        // needed.
        when (v!!.id) {
            R.id.btnVerify -> {
                //Verify access code
                val one = etOtpNumOne.text.isEmpty()
                val two = etOtpNumTwo.text.isEmpty()
                val three = etOtpNumThree.text.isEmpty()
                val four = etOtpNumFour.text.isEmpty()

                // If any box is empty, all four shake and turn red, not just the empty ones; the
                // watcher in editTextNext resets the tint to white on the next edit in any box.
                if (one || two || three || four) {
                    etOtpNumOne.startAnimation(CommonMethods.shakeError())
                    etOtpNumOne.setHintTextColor(Color.RED)
                    val tintList = ColorStateList.valueOf(Color.RED)
                    etOtpNumOne.backgroundTintList = tintList
                    etOtpNumTwo.startAnimation(CommonMethods.shakeError())
                    etOtpNumTwo.setHintTextColor(Color.RED)
                    etOtpNumTwo.backgroundTintList = tintList
                    etOtpNumThree.startAnimation(CommonMethods.shakeError())
                    etOtpNumThree.setHintTextColor(Color.RED)
                    etOtpNumThree.backgroundTintList = tintList
                    etOtpNumFour.startAnimation(CommonMethods.shakeError())
                    etOtpNumFour.setHintTextColor(Color.RED)
                    etOtpNumFour.backgroundTintList = tintList
                } else {
                    // Digits are joined in box order, so entries 4, 0, 7, 1 give "4071".
                    val finalOTP = etOtpNumOne.text.toString() + etOtpNumTwo.text.toString() +
                            etOtpNumThree.text.toString() + etOtpNumFour.text.toString()

                    verificationViewModel.otpVerification(finalOTP, this)
                }


            }
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // Lets the layout draw under the status bar while keeping insets stable.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_verification_code)
        intialize()
    }

    private fun intialize() {

        // The country code and number extras are shown joined together with no separator.
        tvGetNumber.text = intent.getStringExtra("countryCode") + "" + intent.getStringExtra("number")

        // Arguments are (current, next, previous); the first box points back to itself and the
        // last box forward to itself, so focus never leaves the four boxes.
        editTextNext(etOtpNumOne, etOtpNumTwo, etOtpNumOne)
        editTextNext(etOtpNumTwo, etOtpNumThree, etOtpNumOne)
        editTextNext(etOtpNumThree, etOtpNumFour, etOtpNumTwo)
        editTextNext(etOtpNumFour, etOtpNumFour, etOtpNumThree)
        // Without this movement method, the ClickableSpan appended below would not receive taps.
        tvResend.movementMethod = LinkMovementMethod.getInstance()
        tvResend.append(" ")
        tvResend.append("Didn't receive the Code? ")
        tvResend.append(spanString("RESEND"))

        Log.i("LOG", "" + intent.getStringExtra("From"))

        ivBackArrow.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                onBackPressed()
            }

        })

        verificationViewModel = ViewModelProviders.of(this).get(VerificationViewModel::class.java)
        // Any message other than the verified text is ignored.
        verificationViewModel.varifyResponse().observe(this, Observer<Message?> {


            if (it!!.message.equals("Phone Number Verified")) {
                if (intent.hasExtra("phone")) {


                    val intent1 = Intent(this@VerificationCodeActivity, OderProfileAddressActivity::class.java)
                    intent1.putExtra("Selected", "ProfileFromVerify")
                    // Closes any activities above an existing OderProfileAddressActivity in the
                    // stack; this activity itself is not finished here.
                    intent1.flags = (Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent1)

                } else {

                    // Finishes every activity in this task first, so pressing back cannot return
                    // to the verification flow.
                    finishAffinity()
                    startActivity(Intent(this@VerificationCodeActivity, AfterSignupAddressDefaultActivity::class.java))
                }
            }


        })

        btnVerify.setOnClickListener(this)


    }


    private fun editTextNext(editTextFrom: EditText?, editTextTo: EditText?, editTextBack: EditText?) {


        editTextFrom!!.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Moves focus forward only when the box holds exactly one character.
                if (editTextFrom.text.length == 1) {
                    editTextTo!!.requestFocus()

                }
            }

            override fun afterTextChanged(s: Editable?) {
                // When a box becomes empty, for example after a backspace, focus returns to the
                // previous box.
                if (editTextFrom.text.isEmpty()) {
                    editTextBack!!.requestFocus()

                }
                // Clears the red error tint that onClick applies, on every edit.
                val tintList = ColorStateList.valueOf(Color.WHITE)

                etOtpNumOne.backgroundTintList = tintList
                etOtpNumTwo.backgroundTintList = tintList
                etOtpNumThree.backgroundTintList = tintList
                etOtpNumFour.backgroundTintList = tintList
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

        })
    }

    private fun spanString(msg: String): SpannableString {
        val string = SpannableString(msg)
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {

                // Both extras are forced non-null, so a missing "number" or "countryCode" throws
                // on tap.
                verificationViewModel.resendOtp(intent.getStringExtra("number")!!, this@VerificationCodeActivity, intent.getStringExtra("countryCode")!!)


            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)

                // Turns off the underline that ClickableSpan draws by default, keeping only the
                // bold white style.
                ds.isUnderlineText = false
            }
        }
        string.setSpan(StyleSpan(Typeface.BOLD), 0, string.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        string.setSpan(ForegroundColorSpan(Color.WHITE), 0, string.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        string.setSpan(clickableSpan, 0, string.length, 0)
        return string
    }


}

/*
 * Checks that both fields are filled, hands them to CommonViewModel.phoneNumber and waits on that
 * view model's EditProfile LiveData. Each emission opens VerificationCodeActivity with the typed
 * number and code. The view model is replaced in onCreate by the ViewModelProviders instance
 * before the button is wired, so clicks and the observer use the same one.
 */
package com.valvovo.washapp.activities

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.valvovo.washapp.R
import com.valvovo.washapp.model.EditProfile
import com.valvovo.washapp.utils.CommonMethods
import com.valvovo.washapp.viewModels.CommonViewModel

import kotlinx.android.synthetic.main.activity_phone_number.*

/**
 * Takes the country code and number, sends them with PUT api/user and then opens
 * VerificationCodeActivity. "Change" goes on as "From", and "phone" (set by the profile) as it is.
 */
class PhoneNumberActivity : AppCompatActivity(), View.OnClickListener {
    // Holds a plain instance only until onCreate replaces it; the observed LiveData belongs to the
    // instance assigned there.
    var commonViewModel = CommonViewModel()

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btnContinue -> {
                // The code is checked first, so with both fields empty only etCountryCode shows an
                // error and shakes.
                if (etCountryCode.text.length == 0) {
                    etCountryCode.error = "Enter Country Code"
                    etCountryCode.startAnimation(CommonMethods.shakeError())
                } else if (etPhoneNumber.text.length == 0) {
                    etPhoneNumber.error = "Enter Phone Number"
                    etPhoneNumber.startAnimation(CommonMethods.shakeError())
                } else {
                    // Passes number first, then code; the reply is handled by the observer in
                    // onCreate.
                    commonViewModel.phoneNumber(etPhoneNumber.text.toString(), etCountryCode.text.toString(), this)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phone_number)
        if (intent.hasExtra("phone")) {
            etPhoneNumber.setText(intent.getStringExtra("phone"))
        }
        commonViewModel = ViewModelProviders.of(this).get(CommonViewModel::class.java)
        commonViewModel.getEditProfile().observe(this, Observer<EditProfile> {
            // The fields are read when the reply comes, not when Continue was pressed.
            val verifyIntent = Intent(this@PhoneNumberActivity, VerificationCodeActivity::class.java)
            verifyIntent.putExtra("number", etPhoneNumber.text.toString())
            verifyIntent.putExtra("countryCode", etCountryCode.text.toString())
            // With no "Change" extra, "From" is null.
            verifyIntent.putExtra("From", intent.getStringExtra("Change"))
            if (intent.hasExtra("phone")) {
                verifyIntent.putExtra("phone", intent.getStringExtra("phone"))
            }
            startActivity(verifyIntent)
        })
        btnContinue.setOnClickListener(this)
    }
}

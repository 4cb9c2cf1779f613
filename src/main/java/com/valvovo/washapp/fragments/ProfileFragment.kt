/*
 * Shows and edits the signed-in user's profile. A shared user view model fills the name, email and
 * phone fields, and a profile view model sends name updates and password changes and reports
 * results as toasts. onActivityCreated swaps in lifecycle-scoped view models, subscribes observers
 * and attaches click handlers. onResume then asks both view models to reload, so every return to
 * the screen refreshes the fields. All three buttons route through one onClick that branches on
 * view id.
 */
package com.valvovo.washapp.fragments

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.valvovo.washapp.R
import com.valvovo.washapp.activities.PhoneNumberActivity
import com.valvovo.washapp.utils.CommonMethods
import com.valvovo.washapp.viewModels.CommonViewModel
import com.valvovo.washapp.viewModels.ProfileViewModel

import kotlinx.android.synthetic.main.fragment_profile.*

class ProfileFragment : BaseFragment(), View.OnClickListener {
    // Both fields are reassigned in onActivityCreated to instances from ViewModelProviders, and
    // only those instances have observers.
    var profileViewModel = ProfileViewModel()
    var commonViewModel = CommonViewModel()
    override fun setLayoutToInsert(): Int {
        return R.layout.fragment_profile
    }

    override fun onResume() {
        super.onResume()
        // onResume follows onActivityCreated, so these loads reach the observed view models and
        // their results come back through the observers below.
        commonViewModel.getUser(activity!!)
        profileViewModel.getValues(activity!!)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btnUpdateGeneralInfo -> {
                // The trim is only for the emptiness check; the untrimmed text is what gets sent,
                // with an empty string as the second argument.
                if (etFullName.text.trim().isNotEmpty())
                    profileViewModel.putUser(etFullName.text.toString(), "", activity!!)
                else {
                    etFullName.error="Field required"
                    etFullName.requestFocus()

                }
            }
            R.id.btnChangeNum -> {
                val phoneNumIntent = Intent(activity!!, PhoneNumberActivity::class.java)
                phoneNumIntent.putExtra("Change", "Address")
                phoneNumIntent.putExtra("phone", etPhone.text.toString())
                startActivity(phoneNumIntent)
            }
            R.id.btnUpdatePass -> {
                // Checks run in order and stop at the first failure, so only one field shows an
                // error at a time. For example, if old is filled, new is "abc12345" and confirm is
                // empty, only confirm gets flagged.
                if (etOldPassword.text?.length == 0) {
                    etOldPassword.startAnimation(CommonMethods.shakeError())
                    etOldPassword.error = "Old password required"
                    etOldPassword.requestFocus()
                }
                else if (etNewPassword.text?.length == 0) {
                    etNewPassword.startAnimation(CommonMethods.shakeError())
                    etNewPassword.error = "New password required"
                    etNewPassword.requestFocus()
                }
                else if (etConfirmPassword.text?.length == 0) {
                    etConfirmPassword.startAnimation(CommonMethods.shakeError())
                    etConfirmPassword.error = "Confirm password required"
                    etConfirmPassword.requestFocus()
                // new password needs a letter and a digit, only letters and digits, and at least 8 characters
                }else if(!etNewPassword.text!!.matches(".*[A-Za-z].*".toRegex()) || !etNewPassword.text!!.matches(".*[0-9].*".toRegex()) || !etNewPassword.text!!.matches("[A-Za-z0-9]*".toRegex()) || etNewPassword.length()<8){
                    // For example, "abcdefgh" fails the digit check, "abc_1234" fails the
                    // letters-and-digits-only check, "abc1234" fails the length check, and
                    // "abc12345" passes.
                    etNewPassword.startAnimation(CommonMethods.shakeError())
                    etNewPassword.error = "Password should be alphanumeric and 8 char"
                    etNewPassword.requestFocus()
                }else if (etNewPassword.text.toString() != etConfirmPassword.text.toString()) {
                    etConfirmPassword.startAnimation(CommonMethods.shakeError())
                    etConfirmPassword.error = "Password does not match"
                    etConfirmPassword.requestFocus()
                } else
                    profileViewModel.changePass(
                        etOldPassword.text.toString(),
                        etConfirmPassword.text.toString(),
                        activity!!
                    )

            }
        }

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        commonViewModel =
            ViewModelProviders.of(this)
                .get(CommonViewModel::class.java)!!
        // Each emission overwrites all three fields, so any unsaved edits are replaced whenever
        // the user data reloads.
        commonViewModel.getUserData().observe(this, Observer {
            Log.i("GetUser", "" + it)

            etFullName.text = Editable.Factory.getInstance().newEditable(it.name)
            etEmail.text = Editable.Factory.getInstance().newEditable(it.email)
            etPhone.text = Editable.Factory.getInstance().newEditable(it.phone_no)
            // The password card is hidden when either fb_id or google_id is non-empty, and shown
            // otherwise.
            if ((it.fb_id != null && it.fb_id.isNotEmpty())||(it.google_id!=null && it.google_id.isNotEmpty()))
                cvChangePassword.visibility=View.GONE
            else
                cvChangePassword.visibility=View.VISIBLE

        })
        profileViewModel =
            ViewModelProviders.of(this).get(ProfileViewModel::class.java)

        profileViewModel.showMessage().observe(this, Observer {
            Toast.makeText(activity, "" + it.message, Toast.LENGTH_LONG).show()
            Log.i("Toast", "" + it.message)
        })

        // After a password-change result, all three password fields are cleared before the message
        // is shown.
        profileViewModel.showChangePass().observe(this, Observer {
            etNewPassword.setText("")
            etConfirmPassword.setText("")
            etOldPassword.setText("")
            Toast.makeText(activity, "" + it.message, Toast.LENGTH_LONG).show()
        })
        // Listeners are attached here, once the synthetic view references can resolve.
        btnUpdateGeneralInfo.setOnClickListener(this)
        btnChangeNum.setOnClickListener(this)
        btnUpdatePass.setOnClickListener(this)
    }
}

/*
 * Shows SelectServicesFragment in the common frame and passes an "isFromBasket" argument when the
 * intent sets that flag to true. Back press checks which fragment is in the frame. When it is a
 * SelectItemsFragment with a non-zero order id, a confirmation dialog appears before leaving.
 * Confirming removes the eight stored Prefs keys, asks laundryViewModel to cancel that order and
 * finishes the activity. Declining dismisses the dialog and keeps the screen as it is.
 */
package com.valvovo.washapp.activities

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.valvovo.washapp.R
import com.valvovo.washapp.fragments.SelectItemsFragment
import com.valvovo.washapp.fragments.SelectServicesFragment
import com.valvovo.washapp.utils.Prefs
import com.valvovo.washapp.viewModels.LaundryViewModel

class SelectServicesActivity : AppCompatActivity() {

    val laundryViewModel = LaundryViewModel()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val decorView = window.decorView

        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN


        setContentView(R.layout.activity_common)

        val ft = supportFragmentManager.beginTransaction()
        // Only an extra that is present and true adds the argument. A false or missing extra adds
        // the fragment with no arguments.
        if (intent.hasExtra("isFromBasket")) {
            if (intent.getBooleanExtra("isFromBasket", false)) {
                val fragment = SelectServicesFragment()
                val bundle = Bundle()
                bundle.putBoolean("isFromBasket", true)
                fragment.arguments = bundle
                ft.add(R.id.frameLayoutCommon, fragment)
                ft.commit()
            } else {
                ft.add(R.id.frameLayoutCommon, SelectServicesFragment())
                ft.commit()

            }
        } else {
            ft.add(R.id.frameLayoutCommon, SelectServicesFragment())
            ft.commit()
        }
    }


    override fun onBackPressed() {
        var fragment: Fragment = SelectItemsFragment()


        // The !! throws if nothing is in frameLayoutCommon.
        fragment = supportFragmentManager.findFragmentById(R.id.frameLayoutCommon)!!
        if (fragment is SelectItemsFragment) {
            Log.i("ORDER", "" + fragment.getOrderId())
            // An order id of 0 skips the dialog, so back behaves normally.
            if (fragment.getOrderId() != 0) {
                val builder = android.app.AlertDialog.Builder(this)
                builder.setTitle("Cancel the Order?")
                builder.setMessage("Are you sure you want to Cancel the order?")
                // The handler reads the fragment captured above. getOrderId is called again when
                // YES is pressed, not when the dialog opens.
                builder.setPositiveButton("YES") { di: DialogInterface, i: Int ->

                    Prefs.with(this@SelectServicesActivity).remove("Pick_Time")
                    Prefs.with(this@SelectServicesActivity).remove("Pick_Address")
                    Prefs.with(this@SelectServicesActivity).remove("Drop_Time")
                    Prefs.with(this@SelectServicesActivity).remove("Drop_Address")
                    Prefs.with(this@SelectServicesActivity).remove("PICKADDID")
                    Prefs.with(this@SelectServicesActivity).remove("PICKADD")
                    Prefs.with(this@SelectServicesActivity).remove("DROPADD")
                    Prefs.with(this@SelectServicesActivity).remove("DROPADDID")
                    // Prefs are cleared before the cancel request, and finish follows straight
                    // after it, whatever the result of that call.
                    laundryViewModel.cancelOrder(this@SelectServicesActivity, fragment.getOrderId())
                    finish()


                }
                builder.setNegativeButton("No") { di: DialogInterface, i: Int -> di.dismiss() }
                val dialog = builder.create()
                // The dialog's buttons exist only once it is shown. That is why their text colour
                // is set in the show listener rather than before show().
                dialog.setOnShowListener {
                    val btnNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    btnNegative.setTextColor(resources.getColor(R.color.drakBlue))
                    val btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    btnPositive.setTextColor(resources.getColor(R.color.drakBlue))
                    val btnNeutral = dialog.getButton(DialogInterface.BUTTON_NEUTRAL)
                    btnNeutral.setTextColor(resources.getColor(R.color.drakBlue))
                }

                dialog.show()
            } else {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }
}

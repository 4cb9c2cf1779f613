/*
 * Shows the payment transaction status passed in the transStatus intent extra. Only the exact text
 * "Transaction Successful!" adds the confirmation fragment; any other value, including a missing
 * one, is also shown in an alert dialog.
 */
package com.valvovo.washapp.activities

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.valvovo.washapp.R
import com.valvovo.washapp.fragments.ConfirmationFragment
import com.valvovo.washapp.utils.CommonMethods

class StatusShowActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_status)
        val i = intent
        //Extracting the transaction status from the intent
        val textView = findViewById<View>(R.id.textView1) as TextView
        textView.text = i.getStringExtra("transStatus")
        if (intent.getStringExtra("transStatus") == "Transaction Successful!") {
            CommonMethods.addFragment(supportFragmentManager, ConfirmationFragment())

        } else {
            var builder = AlertDialog.Builder(this)
            builder.setTitle("Payment")
            builder.setMessage(i.getStringExtra("transStatus"))
            // OK only dismisses the dialog, so the status screen stays open behind it.
            builder.setPositiveButton("OK", { dialogInterface: DialogInterface, i1: Int ->
                dialogInterface.dismiss()
            })
            builder.show()
        }

    }

    /**
     * Shows a long toast with the given text after a "Toast: " prefix.
     */
    fun showToast(msg: String) {
        Toast.makeText(this, "Toast: $msg", Toast.LENGTH_LONG).show()
    }
}

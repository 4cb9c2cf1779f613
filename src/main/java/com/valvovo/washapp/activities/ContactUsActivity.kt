/*
 * Shows a contact form and two shortcuts, a chat link and a phone number. One click handler serves
 * all three controls and dispatches by view id. The submit button checks the fields in a fixed
 * order, stopping at the first problem. When all fields pass, apiHit posts them with the saved
 * user token. A successful reply shows the server's message and closes the screen. A failure or
 * error reply leaves the form open with its text intact.
 */
package com.valvovo.washapp.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Patterns
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.valvovo.washapp.R
import com.valvovo.washapp.model.PojoSuccess
import com.valvovo.washapp.utils.CommonFunctions
import com.valvovo.washapp.utils.Prefs
import com.jalvivio.myeve.retrofit.RestClient
import kotlinx.android.synthetic.main.activity_contact_us.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.HashMap

class ContactUsActivity : AppCompatActivity(), View.OnClickListener{
    override fun onClick(view: View?) {
        // The view is assumed non-null; Android passes the clicked view.
        when(view!!.id){
            R.id.btnSaveContinue -> {
                // The form reuses address field ids: etFlat = name, etBuilding = phone,
                // etPostalCode = email, etSelectLocation = message.
                when {
                    // Only the first failing check sets an error and takes focus, so fixing one
                    // field reveals the next.
                    etFlat.text.isEmpty() -> {
                        etFlat.error = "Please enter name"
                        etFlat.requestFocus()
                    }
                    etBuilding.text.isEmpty() -> {
                        etBuilding.error = "Please enter phone"
                        etBuilding.requestFocus()
                    }
                    etPostalCode.text.isEmpty() -> {
                        etPostalCode.error = "Please enter email"
                        etPostalCode.requestFocus()
                    }
                    !Patterns.EMAIL_ADDRESS.matcher(etPostalCode.text)
                        .matches() -> {
                        etPostalCode.error = "Please enter valid email"
                        etPostalCode.requestFocus()
                    }
                    etSelectLocation.text.isEmpty() -> {
                        etSelectLocation.error = "Please enter message"
                        etSelectLocation.requestFocus()
                    }
                    else -> {
                        // Reached only when all five checks pass.
                        apiHit()
                    }
                }
            }
            R.id.cvWhatsApp -> {
                // Opens the fixed chat link in whatever app handles web links.
                val browse = Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=+15555550100"))
                startActivity(browse)
            }
            R.id.cvPhone -> {
                // ACTION_VIEW on a tel: URI opens the dialer with the number filled in; it does
                // not place the call.
                val call = Intent(Intent.ACTION_VIEW, Uri.parse("tel:+15555550100"))
                startActivity(call)
            }
        }
    }

    private fun apiHit(){
        // The progress dialog is dismissed in both callbacks, so every outcome clears it.
        CommonFunctions.showProgress(this)
        // The map keys are the request field names; phone_no takes the value from etBuilding.
        val partillMap = HashMap<String,Any>()
        partillMap["name"] = etFlat.text.toString()
        partillMap["email"] = etPostalCode.text.toString()
        partillMap["phone_no"] = etBuilding.text.toString()
        partillMap["message"] = etSelectLocation.text.toString()

        // The token is read from Prefs, with an empty string if none is saved, and sent alongside
        // the fields.
        RestClient.getModalApiService().contactUs(Prefs.with(this).getString("user_token", ""), partillMap).enqueue(object: Callback<PojoSuccess> {
            override fun onFailure(call: Call<PojoSuccess>, t: Throwable) {
                CommonFunctions.dismissProgress()
                // Runs when no HTTP response arrived, such as a network failure, and passes the
                // error text on.
                CommonFunctions.handelInternet(this@ContactUsActivity, t.message)
            }

            override fun onResponse(call: Call<PojoSuccess>, response: Response<PojoSuccess>) {
                CommonFunctions.dismissProgress()
                if (response.isSuccessful) {
                    // A 2xx reply is assumed to carry a body, and its message is shown before the
                    // screen closes.
                    Toast.makeText(this@ContactUsActivity, response.body()!!.message, Toast.LENGTH_SHORT).show()
                    finish()
                } else {
                    // Non-2xx replies hand the error body and status code to the shared handler
                    // and keep the form open.
                    CommonFunctions.handleError(this@ContactUsActivity, response.errorBody(), response.code())
                }
            }

        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_us)
        setupToolbar()
        setListner()
    }

    private fun setListner() {
        // The activity is the listener for all three controls, so new clickable controls also need
        // a branch in onClick.
        cvWhatsApp.setOnClickListener(this)
        cvPhone.setOnClickListener(this)
        btnSaveContinue.setOnClickListener(this)
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setHomeAsUpIndicator(R.drawable.back_arrow)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The title is hidden here, unlike on the basket screen.
        supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
        }
        // The home case still falls through to the superclass result.
        return super.onOptionsItemSelected(item)
    }
}

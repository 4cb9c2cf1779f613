/*
 * Collects a star rating and text review for one order and posts it to the server, or tells the
 * server the user skipped rating. Continue runs apiHit and Skip runs dismissDialogRate; both show
 * a progress indicator, send a call authorized by the stored user token, and hide the progress on
 * every outcome. The dialog closes only when the server answers with success, so after a network
 * failure or error response it stays open for another try. id_2 is what the server receives as the
 * order id, while OrderId is only displayed.
 */
package com.valvovo.washapp.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast

import com.valvovo.washapp.R
import com.valvovo.washapp.model.PojoSuccess
import com.valvovo.washapp.utils.CommonFunctions
import com.valvovo.washapp.utils.Prefs
import com.jalvivio.myeve.retrofit.RestClient

import java.util.HashMap

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ReviewDialog(private val cont: Context, private val id_2: Int, val laundryName: String, val OrderId: String) : Dialog(cont, R.style.TransparentDilaog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_review)
        // Back press or an outside tap closes the dialog without calling either endpoint.
        setCancelable(true)

        findViewById<TextView>(R.id.title).text = "Rate " + laundryName
        findViewById<TextView>(R.id.tvOrderId).text = "OrderId : " + OrderId
        findViewById<TextView>(R.id.tvSkip).setOnClickListener(object : View.OnClickListener {
            override
            fun onClick(view: View?) {
                dismissDialogRate()
            }
        })
        findViewById<TextView>(R.id.tvContinue).setOnClickListener(object : View.OnClickListener {
            override
            fun onClick(view: View?) {
                apiHit()
            }
        })


    }


    /**
     * Sends the review text as entered, possibly empty, and the RatingBar value as a Float.
     */
    private fun apiHit() {
        CommonFunctions.showProgress(cont)
        val map = HashMap<String, Any>()
        map.put("order_id", id_2)
        map.put("review", findViewById<EditText>(R.id.etFullName).text.toString())
        map.put("rating", findViewById<RatingBar>(R.id.tvRating).rating)
        // An empty token is sent when none is stored.
        val call = RestClient.getModalApiService().rateUs(Prefs.with(context).getString("user_token", ""), map)
        // The request runs asynchronously, and Retrofit on Android delivers these callbacks on the
        // main thread, so they can touch views and show toasts.
        call.enqueue(object : Callback<PojoSuccess> {
            override fun onFailure(call: Call<PojoSuccess>, t: Throwable) {
                CommonFunctions.dismissProgress()
                CommonFunctions.handelInternet(cont, t.message)
            }

            override fun onResponse(call: Call<PojoSuccess>, response: Response<PojoSuccess>) {
                CommonFunctions.dismissProgress()
                // Only 2xx responses count as success; any other status is passed with its error
                // body to handleError.
                if (response.isSuccessful) {
                    Toast.makeText(cont, "Review added successfully", Toast.LENGTH_SHORT).show()
                    dismiss()
                } else
                    CommonFunctions.handleError(cont, response.errorBody(), response.code())
            }
        })
    }

    /**
     * Skipping still needs a server call, and the dialog stays open if that call fails.
     */
    private fun dismissDialogRate() {
        CommonFunctions.showProgress(cont)
        val call = RestClient.getModalApiService().dismissRating(Prefs.with(context).getString("user_token", ""))
        call.enqueue(object : Callback<PojoSuccess> {
            override fun onFailure(call: Call<PojoSuccess>, t: Throwable) {
                CommonFunctions.dismissProgress()
                CommonFunctions.handelInternet(cont, t.message)
            }

            override fun onResponse(call: Call<PojoSuccess>, response: Response<PojoSuccess>) {
                CommonFunctions.dismissProgress()
                if (response.isSuccessful) {
                    dismiss()
                } else
                    CommonFunctions.handleError(cont, response.errorBody(), response.code())
            }
        })
    }

}

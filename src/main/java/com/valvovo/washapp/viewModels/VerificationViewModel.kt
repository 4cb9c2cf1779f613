/*
 * Sends OTP verification and OTP resend requests through RestClient's shared API service, with the
 * "user_token" string from Prefs as the token. Each call shows a progress indicator, then enqueues
 * the request asynchronously, and both callbacks dismiss it. A successful verification is
 * published to the LiveData that varifyResponse returns, so the screen must observe it. A
 * successful resend only shows a toast. Transport failures go to handelInternet, and non-2xx
 * responses go to handleError along with the status code.
 */
package com.valvovo.washapp.viewModels

import android.content.Context
import android.util.Log
import android.widget.Toast

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.valvovo.washapp.model.Message
import com.valvovo.washapp.utils.CommonFunctions
import com.valvovo.washapp.utils.Prefs
import com.jalvivio.myeve.retrofit.RestClient

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VerificationViewModel(): ViewModel() {
    /**
     * Holds the body of the last successful verification, which may be null if a 2xx response had
     * no body.
     */
    private var varificationMutableLiveData: MutableLiveData<Message> = MutableLiveData()
    private var resendMutableLiveData: MutableLiveData<Message> = MutableLiveData()

    /**
     * Returns the mutable instance itself, so callers can observe it and also write to it.
     */
    fun varifyResponse() : MutableLiveData<Message>
    {
        return varificationMutableLiveData
    }

    /**
     * The Context is held by the callback until the request finishes, and it is used for the
     * progress indicator and error handling.
     */
    fun otpVerification(numberOtp:String, context: Context){

        val map = HashMap<String,String>()
            map["otp"] = numberOtp
        CommonFunctions.showProgress(context)
        RestClient.getModalApiService().otpVerify(Prefs.with(context).getString("user_token",""),map).enqueue(object : Callback<Message>{
            // This runs on I/O errors or conversion failures; t.message can be null.
            override fun onFailure(call: Call<Message>, t: Throwable) {
                CommonFunctions.dismissProgress()
                CommonFunctions.handelInternet(context,t.message)
            }

            override fun onResponse(call: Call<Message>, response: Response<Message>) {
                CommonFunctions.dismissProgress()
                // Only 2xx codes count as success; for example, a 401 goes to the else branch.
                if (response.isSuccessful){
                    Log.i("OTP","Success"+response.body())
                    varificationMutableLiveData.value = response.body()
                }
                else{
                    CommonFunctions.handleError(context,response.errorBody(),response.code())
                    Log.i("OTP","Success"+response.errorBody())

                }

            }

        })

    }
    /**
     * numberOtp carries the phone number here and is sent as "phone_no", with code as
     * "country_code".
     */
    fun resendOtp(numberOtp:String, context: Context,code:String){

        val map = HashMap<String,String>()
        map["phone_no"] = numberOtp
        map["country_code"] = code
        CommonFunctions.showProgress(context)
        RestClient.getModalApiService().resendOtp(Prefs.with(context).getString("user_token",""),map).enqueue(object : Callback<Message>{
            override fun onFailure(call: Call<Message>, t: Throwable) {
                CommonFunctions.dismissProgress()
                CommonFunctions.handelInternet(context,t.message)
            }

            override fun onResponse(call: Call<Message>, response: Response<Message>) {
                CommonFunctions.dismissProgress()
                // On success the LiveData is not updated; only the toast gives feedback.
                if (response.isSuccessful){
                    Log.i("OTP","Success"+response.body())
                    Toast.makeText(context,"Otp Sent",Toast.LENGTH_SHORT).show()
                }
                else{
                    CommonFunctions.handleError(context,response.errorBody(),response.code())
                    Log.i("OTP","Success"+response.errorBody())

                }

            }

        })

    }
}

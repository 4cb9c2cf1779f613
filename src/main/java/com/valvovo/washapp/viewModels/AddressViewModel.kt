/*
 * Sends address create and update requests to the server through Retrofit and hands the result to
 * the UI through a single LiveData. Each call shows a progress indicator, attaches the stored
 * "user_token" preference value, and enqueues the request asynchronously. Its callback dismisses
 * the indicator, then either publishes the parsed EditProfile body or passes the error to
 * CommonFunctions. Because addAddress and editAddress both write to addressMutableLiveData, an
 * observer sees whichever result arrived last and cannot tell the two apart from the value alone.
 */
package com.valvovo.washapp.viewModels

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valvovo.washapp.model.AddAddress
import com.valvovo.washapp.model.EditProfile
import com.valvovo.washapp.utils.CommonFunctions
import com.valvovo.washapp.utils.Prefs
import com.jalvivio.myeve.retrofit.RestClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddressViewModel : ViewModel() {

    /**
     * Both requests share this LiveData; a successful reply whose body is null publishes null, so
     * observers should allow for it.
     */
    var addressMutableLiveData = MutableLiveData<EditProfile>()

    fun addressResponse(): MutableLiveData<EditProfile>{
        return addressMutableLiveData
    }

    fun addAddress(address: AddAddress, context: Context){
        CommonFunctions.showProgress(context)
        RestClient.getModalApiService().addAddress(Prefs.with(context).getString("user_token", ""),address).enqueue(object :
            Callback<EditProfile> {
            override fun onFailure(call: Call<EditProfile>, t: Throwable) {
                CommonFunctions.dismissProgress()
                CommonFunctions.handelInternet(context, t.message)
            }

            override fun onResponse(call: Call<EditProfile>, response: Response<EditProfile>) {
                CommonFunctions.dismissProgress()
                // isSuccessful covers HTTP 2xx codes; any other code, such as 401 or 500, goes to
                // handleError with the raw error body and code and leaves the LiveData untouched.
                if (response.isSuccessful) {
                    addressMutableLiveData.value = response.body()
                } else {
                    CommonFunctions.handleError(context, response.errorBody(),response.code())
                }
            }
        })
    }

    fun editAddress(address: AddAddress, context: Context){
        CommonFunctions.showProgress(context)
        RestClient.getModalApiService().editAddress(Prefs.with(context).getString("user_token", ""),address).enqueue(object :
            Callback<EditProfile> {
            override fun onFailure(call: Call<EditProfile>, t: Throwable) {
                CommonFunctions.dismissProgress()
                CommonFunctions.handelInternet(context, t.message)
            }

            override fun onResponse(call: Call<EditProfile>, response: Response<EditProfile>) {
                CommonFunctions.dismissProgress()
                if (response.isSuccessful) {
                    addressMutableLiveData.value = response.body()
                } else {
                    CommonFunctions.handleError(context, response.errorBody(),response.code())
                }
            }
        })
    }


}

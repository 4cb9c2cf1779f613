/*
 * Backs the scheduling and order screens with three independent Retrofit requests. Each feeds its
 * own LiveData: the schedule list, the result of posting a schedule, and the order list. All three
 * read the "user_token" preference for authorisation, enqueue asynchronously and dismiss the
 * progress indicator in both callbacks. They publish the body only for a 2xx reply and pass every
 * other reply to handleError.
 */
package com.valvovo.washapp.viewModels

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valvovo.washapp.model.PojoOrderListing
import com.valvovo.washapp.model.PojoSchdeule
import com.valvovo.washapp.model.PojoSuccess
import com.valvovo.washapp.utils.CommonFunctions
import com.valvovo.washapp.utils.Prefs
import com.jalvivio.myeve.retrofit.RestClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.HashMap

class SchdeuleViewModel : ViewModel() {

    var schdeuleMutableLiveData = MutableLiveData<List<PojoSchdeule>>()
    var postMutableLiveData = MutableLiveData<PojoSuccess>()
    var orderListMutableLiveData = MutableLiveData<List<PojoOrderListing>>()
    /**
     * Despite its name, this fetches the schedule list and fills schdeuleMutableLiveData; it takes
     * no address argument.
     */
    fun addAddress(context: Context){
        CommonFunctions.showProgress(context)
        RestClient.getModalApiService().getSchedules(Prefs.with(context).getString("user_token", "")).enqueue(object :
            Callback<List<PojoSchdeule>> {
            override fun onFailure(call: Call<List<PojoSchdeule>>, t: Throwable) {
                CommonFunctions.dismissProgress()
                CommonFunctions.handelInternet(context, t.message)
            }

            override fun onResponse(call: Call<List<PojoSchdeule>>, response: Response<List<PojoSchdeule>>) {
                CommonFunctions.dismissProgress()
                if (response.isSuccessful) {
                    schdeuleMutableLiveData.value = response.body()
                } else {
                    CommonFunctions.handleError(context, response.errorBody(),response.code())
                }
            }
        })
    }

    /**
     * The caller builds the request body; the map goes to postSchedules as given, and the reply
     * lands in postMutableLiveData.
     */
    fun postSchedule(context: Context,hashMap: HashMap<String,Any>){
        CommonFunctions.showProgress(context)
        RestClient.getModalApiService().postSchedules(Prefs.with(context).getString("user_token", ""),hashMap).enqueue(object :
            Callback<PojoSuccess> {
            override fun onFailure(call: Call<PojoSuccess>, t: Throwable) {
                CommonFunctions.dismissProgress()
                CommonFunctions.handelInternet(context, t.message)
            }

            override fun onResponse(call: Call<PojoSuccess>, response: Response<PojoSuccess>) {
                CommonFunctions.dismissProgress()
                if (response.isSuccessful) {
                    postMutableLiveData.value = response.body()
                } else {
                    CommonFunctions.handleError(context, response.errorBody(),response.code())
                }
            }
        })
    }


    fun getOrders(context: Context,typr:Int,isLoader:Boolean){
        // When isLoader is false no indicator is shown, yet both callbacks still call
        // dismissProgress.
        if (isLoader){
            CommonFunctions.showProgress(context)
        }

        // Paging is fixed here rather than set by the caller: every call asks for page 0 with
        // limit 1000, and only typr varies; for example getOrders(ctx, 2, false) sends type 2,
        // limit 1000, page 0.
        val hashMap=HashMap<String,Any>()
        hashMap["type"]=typr
        hashMap["limit"]=1000
        hashMap["page"]=0
        RestClient.getModalApiService().getOrderListing(Prefs.with(context).getString("user_token", ""),hashMap).enqueue(object :
            Callback<List<PojoOrderListing>> {
            override fun onFailure(call: Call<List<PojoOrderListing>>, t: Throwable) {
                CommonFunctions.dismissProgress()
                CommonFunctions.handelInternet(context, t.message)
            }

            override fun onResponse(call: Call<List<PojoOrderListing>>, response: Response<List<PojoOrderListing>>) {
                CommonFunctions.dismissProgress()
                if (response.isSuccessful) {
                    // Each reply replaces the whole list, so switching typr swaps in a different
                    // list for all observers.
                    orderListMutableLiveData.value = response.body()
                } else {
                    CommonFunctions.handleError(context, response.errorBody(), response.code())
                }
            }
        })


    }
}

/*
 * Loads one page of reviews for a laundry and publishes it through reviwesMutableLiveData. The
 * request body carries the laundry id and the page number. On success the new reply replaces the
 * previous value rather than being appended to it, so a caller that wants the pages combined has
 * to merge them itself.
 */
package com.valvovo.washapp.viewModels

import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valvovo.washapp.model.ReviewResponse
import com.valvovo.washapp.utils.CommonFunctions
import com.valvovo.washapp.utils.Prefs
import com.jalvivio.myeve.retrofit.RestClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.HashMap

class ReviewsViewsModel : ViewModel() {

    var reviwesMutableLiveData = MutableLiveData<ReviewResponse>()

    fun laundryReviwList(context: Context,laundryId: Int,isLoader: Boolean,page:Int){

        val hashmap= HashMap<String,Any>()
        hashmap["laundry_id"]=laundryId
        hashmap["page"]=page
        // isLoader lets a page load run without the progress indicator, but both callbacks still
        // call dismissProgress regardless.
        if (isLoader){
            CommonFunctions.showProgress(context)
        }

        RestClient.getModalApiService().getReviewAl(Prefs.with(context).getString("user_token", ""), hashmap).enqueue(object : Callback<ReviewResponse>{
            override fun onFailure(call: Call<ReviewResponse>, t: Throwable) {
                CommonFunctions.dismissProgress()
                CommonFunctions.handelInternet(context, t.message)
                Log.i("LaundryReview"," "+t.message)
            }

            override fun onResponse(call: Call<ReviewResponse>, response: Response<ReviewResponse>) {
                CommonFunctions.dismissProgress()
                if (response.isSuccessful){
                    Log.i("LaundryReview"," "+response.body())
                    reviwesMutableLiveData.value=response.body()
                }else{
                    CommonFunctions.handleError(context, response.errorBody(), response.code())
                    Log.i("LaundryReview"," "+response.errorBody())
                }
            }

        })
    }

}

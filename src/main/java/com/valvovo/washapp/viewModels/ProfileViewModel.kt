/*
 * Updates the user's name and phone number and changes the password, each through an enqueued
 * Retrofit call authorised with the "user_token" preference. Results flow into two separate
 * LiveData objects, so each screen observes only its own outcome; callers reach them through
 * showMessage and showChangePass because the fields are private. Every request shows a progress
 * indicator first and dismisses it in both the failure and the response callback.
 */
package com.valvovo.washapp.viewModels

import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valvovo.washapp.model.EditProfile
import com.valvovo.washapp.utils.CommonFunctions
import com.valvovo.washapp.utils.Prefs
import com.jalvivio.myeve.retrofit.RestClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.HashMap

class ProfileViewModel : ViewModel() {

    private var messgeMutableLiveData= MutableLiveData<EditProfile>()
    private var changePassMutableLiveData=MutableLiveData<EditProfile>()

    fun showMessage(): MutableLiveData<EditProfile> {
        return messgeMutableLiveData
    }

    fun showChangePass(): MutableLiveData<EditProfile> {
        return changePassMutableLiveData
    }

    /**
     * Only getValues sets this; because it is lateinit, reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var context: Context

    fun getValues(context: Context) {
        this.context = context
    }

    fun putUser(name:String,phone:String,context: Context) {
        // The body keys must match the server's field names; for example putUser("A", "555", ctx)
        // sends name=A and phone_no=555.
        val hashmap=HashMap<String,String>()
        hashmap["name"]=name
        hashmap["phone_no"]=phone
        CommonFunctions.showProgress(context)
        RestClient.getModalApiService().phoneNumber(Prefs.with(context).getString("user_token", ""),hashmap).enqueue(object : Callback<EditProfile>{
            override fun onFailure(call: Call<EditProfile>, t: Throwable) {
                CommonFunctions.dismissProgress()
                CommonFunctions.handelInternet(context, t.message)
            }

            override fun onResponse(call: Call<EditProfile>, response: Response<EditProfile>) {
                CommonFunctions.dismissProgress()
                // Only a 2xx reply updates messgeMutableLiveData; other replies go to handleError
                // and the log, and the last posted value stays as it was.
                if (response.isSuccessful){
                    Log.i("PutUser"," "+response.body())
                    messgeMutableLiveData.value=response.body()
                }else{
                    CommonFunctions.handleError(context, response.errorBody(), response.code())
                    Log.i("PutUser"," "+response.errorBody())
                }
            }

        })
    }

    fun changePass(oldPass:String,newPass:String,context: Context) {
        val hashmap=HashMap<String,String>()

        hashmap["old_password"]=oldPass
        hashmap["new_password"]=newPass
        CommonFunctions.showProgress(context)
        RestClient.getModalApiService().changePassword(Prefs.with(context).getString("user_token", ""),hashmap).enqueue(object : Callback<EditProfile>{
            override fun onFailure(call: Call<EditProfile>, t: Throwable) {
                CommonFunctions.dismissProgress()
                CommonFunctions.handelInternet(context, t.message)
            }

            override fun onResponse(call: Call<EditProfile>, response: Response<EditProfile>) {
                CommonFunctions.dismissProgress()
                if (response.isSuccessful){
                    Log.i("Change","Success"+response.body())
                    // The success value goes to its own LiveData, so a password change does not
                    // trigger observers of the profile update.
                    changePassMutableLiveData.value=response.body()
                }else{
                    CommonFunctions.handleError(context, response.errorBody(), response.code())
                }
            }

        })
    }


}

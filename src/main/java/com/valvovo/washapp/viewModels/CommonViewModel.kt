/*
 * Keeps one LiveData holder for each server request and fills it from an asynchronous Retrofit
 * call. A screen observes a holder through its getter and then calls the matching request method
 * with a Context. Most request methods open a progress dialog, read the token saved under
 * "user_token" in Prefs, and enqueue the call. The callback closes the dialog and then does one of
 * three things: it posts the body on success, passes the error body and status code to
 * CommonFunctions.handleError on an HTTP error, or passes the throwable message to
 * CommonFunctions.handelInternet when the request never got a reply. Login and sign-up are the
 * calls that save that token and the user into Prefs, so calls that read the token depend on one
 * of them having succeeded first.
 */
package com.valvovo.washapp.viewModels

import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valvovo.washapp.model.EditProfile
import com.valvovo.washapp.model.HomeModel
import com.valvovo.washapp.model.LoginModel
import com.valvovo.washapp.model.Message
import com.valvovo.washapp.model.NewLocations
import com.valvovo.washapp.model.PojoNotification
import com.valvovo.washapp.model.PojoOrderCategory
import com.valvovo.washapp.model.PojoPreference
import com.valvovo.washapp.model.PojoTimeSlot
import com.valvovo.washapp.model.SignUpModel
import com.valvovo.washapp.model.User
import com.valvovo.washapp.model.UserLogin
import com.valvovo.washapp.utils.CommonFunctions
import com.valvovo.washapp.utils.Prefs
import com.jalvivio.myeve.retrofit.RestClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Being a ViewModel, the holders outlive a configuration change of the screen that owns it, so a
 * value already posted is delivered again to a new observer. The Context passed to each request is
 * captured by its callback until the reply arrives.
 */
class CommonViewModel : ViewModel() {
    /**
     * Both userLogIn and userSignUp post into this one holder, so an observer cannot tell from the
     * value alone which call produced it.
     */
    private val userMutableLiveData = MutableLiveData<UserLogin>()
    /**
     * Each getter hands out the mutable holder itself rather than a read-only LiveData.
     */
    fun userResponse(): MutableLiveData<UserLogin> {
        return userMutableLiveData
    }

    /**
     * addToBasket and addToBasketPaging both post here, and each reply replaces the previous
     * value. Under paging, each emission is therefore a single page, and any merging of pages must
     * happen in the observer.
     */
    private var addToBasketMutableLiveData = MutableLiveData<List<PojoOrderCategory>>()

    private var locationMutableLiveData = MutableLiveData<NewLocations>()

    private var messageMutableLiveData = MutableLiveData<Message>()
    /**
     * Both logout and phoneNumber post their replies here, so a screen observing it for one call
     * also receives the other's result.
     */
    private var editProfileMutableLiveData = MutableLiveData<EditProfile>()

    private var getUserMutableLiveData = MutableLiveData<User>()
    private var bannerListData = MutableLiveData<HomeModel>()

    private var notofocationData = MutableLiveData<PojoNotification>()

    private var timeSlotsMutableLiveData = MutableLiveData<List<PojoTimeSlot>>()

    private var prefsMutableLiveData = MutableLiveData<List<PojoPreference>>()

    fun getBannerImages(): MutableLiveData<HomeModel> {
        return bannerListData
    }


    fun getAddToBasket(): MutableLiveData<List<PojoOrderCategory>> {
        return addToBasketMutableLiveData
    }

    fun getLocations(): MutableLiveData<NewLocations> {
        return locationMutableLiveData
    }

    fun getMessage(): MutableLiveData<Message> {
        return messageMutableLiveData
    }

    fun getEditProfile(): MutableLiveData<EditProfile> {
        return editProfileMutableLiveData
    }

    fun getUserData(): MutableLiveData<User> {
        return getUserMutableLiveData
    }

    fun getNotifications(): MutableLiveData<PojoNotification> {
        return notofocationData
    }

    fun getTimeSlots(): MutableLiveData<List<PojoTimeSlot>> {
        return timeSlotsMutableLiveData
    }

    fun getPrefernces(): MutableLiveData<List<PojoPreference>> {
        return prefsMutableLiveData
    }


    /**
     * Sends the saved token and publishes the whole notification reply into notofocationData.
     */
    fun notificationListing(context: Context) {
        CommonFunctions.showProgress(context)
        RestClient.getModalApiService().getNotifications(
            Prefs.with(context).getString("user_token", "")
        ).enqueue(object :
            Callback<PojoNotification> {
            // Retrofit calls onFailure when no usable HTTP reply was obtained, for example on a
            // lost connection, a timeout or a body that could not be converted. An HTTP error
            // status never reaches this branch.
            override fun onFailure(call: Call<PojoNotification>, t: Throwable) {
                CommonFunctions.dismissProgress()
                CommonFunctions.handelInternet(context, t.message)
            }

            override fun onResponse(
                call: Call<PojoNotification>,
                response: Response<PojoNotification>
            ) {
                CommonFunctions.dismissProgress()
                // Retrofit treats codes 200 to 299 as successful. A 404, for example, goes to
                // handleError with code 404, and the holder keeps its old value. A successful 204
                // or 205 gives a null body, which is posted as null.
                if (response.isSuccessful) {
                    // Retrofit delivers these callbacks on the Android main thread, which
                    // assigning value directly requires, and active observers are notified during
                    // this assignment.
                    notofocationData.value = response.body()
                } else {
                    CommonFunctions.handleError(context, response.errorBody(), response.code())
                }
            }
        })
    }

    /**
     * Fetches the home screen data with the saved token and publishes it into bannerListData.
     */
    fun bannerImages(context: Context) {
        CommonFunctions.showProgress(context)
        RestClient.getModalApiService().getBanner(
            Prefs.with(context).getString("user_token", "")
        ).enqueue(object :
            Callback<HomeModel> {
            override fun onFailure(call: Call<HomeModel>, t: Throwable) {
                CommonFunctions.dismissProgress()
                CommonFunctions.handelInternet(context, t.message)
            }

            override fun onResponse(
                call: Call<HomeModel>,
                response: Response<HomeModel>
            ) {
                CommonFunctions.dismissProgress()
                if (response.isSuccessful) {
                    bannerListData!!.value = response.body()
                    Log.i("ResponseHome", "" + response.body())

                } else {
                    CommonFunctions.handleError(context, response.errorBody(), response.code())
                }
            }
        })
    }

    fun userLogIn(
        fcm_id: String,
        device_type: Int,
        email: String,
        password: String,
        fb_id: String,
        google_id: String,
        name: String,
        context: Context
    ) {
        CommonFunctions.showProgress(context)
        // LoginModel is filled positionally in the order device_type, email, fb_id, fcm_id,
        // google_id, name, password. This differs from the parameter order of this method, so any
        // change to the constructor must keep the two in step.
        RestClient.getModalApiService().UserLogin(
            LoginModel(
                device_type,
                email,
                fb_id,
                fcm_id,
                google_id,
                name,
                password
            )
        ).enqueue(object :
            Callback<UserLogin> {
            override fun onFailure(call: Call<UserLogin>, t: Throwable) {
                CommonFunctions.dismissProgress()
                CommonFunctions.handelInternet(context, t.message)
            }

            override fun onResponse(
                call: Call<UserLogin>,
                response: Response<UserLogin>
            ) {
                CommonFunctions.dismissProgress()
                if (response.isSuccessful) {
                    Log.i("ResponseLogin", "Success" + response.body())
                    // The assignment notifies active observers at once, before the two Prefs saves
                    // below run. An observer that reads the stored user or token from Prefs during
                    // that notification sees the values saved before this reply.
                    userMutableLiveData.value = response.body()
                    // The body and its user_token are asserted non-null. A successful reply
                    // lacking either throws NullPointerException here, after the holder has
                    // already been updated. The token saved below is what every later
                    // token-bearing request reads.
                    Prefs.with(context).save("Prefs_user_data", response.body()!!.user)
                    Prefs.with(context)
                        .save("user_token", response.body()!!.user_token!!.access_token)
                } else {
                    CommonFunctions.handleError(context, response.errorBody(), response.code())

                }
            }
        })


    }

    /**
     * Registers an account and, on success, saves the user and token exactly as userLogIn does, so
     * the user counts as logged in once this call succeeds.
     */
    fun userSignUp(
        device_type: Int, email: String, fcm_id: String,
        name: String, password: String, context: Context
    ) {
        CommonFunctions.showProgress(context)
        // SignUpModel is filled positionally in the same order as this method's parameters:
        // device_type, email, fcm_id, name, password.
        RestClient.getModalApiService().UserSignUp(
            SignUpModel(
                device_type,
                email,
                fcm_id,
                name,
                password
            )
        ).enqueue(object :
            Callback<UserLogin> {
            override fun onFailure(call: Call<UserLogin>, t: Throwable) {
                CommonFunctions.dismissProgress()
                CommonFunctions.handelInternet(context, t.message)
            }

            override fun onResponse(
                call: Call<UserLogin>,
                response: Response<UserLogin>
            ) {
                CommonFunctions.dismissProgress()
                if (response.isSuccessful) {
                    Log.i("ResponseSignUp", "Success" + response.body())
                    userMutableLiveData.value = response.body()
                    Prefs.with(context).save("Prefs_user_data", response.body()!!.user)
                    Prefs.with(context)
                        .save("user_token", response.body()!!.user_token!!.access_token)

                } else {
                    CommonFunctions.handleError(context, response.errorBody(), response.code())
                }
            }
        })
    }

    fun forgotPass(
        emailPut: String,
        context: Context
    ) {
        // The request body is a single-entry map whose only key is "email".
        val map = HashMap<String, String>()
        map["email"] = emailPut
        CommonFunctions.showProgress(context)
        RestClient.getModalApiService().forgotPassword(map)
            .enqueue(object :
                Callback<Message> {
                override fun onFailure(call: Call<Message>, t: Throwable) {
                    CommonFunctions.dismissProgress()
                    CommonFunctions.handelInternet(context, t.message)
                }

                override fun onResponse(
                    call: Call<Message>,
                    response: Response<Message>
                ) {
                    CommonFunctions.dismissProgress()
                    if (response.isSuccessful) {
                        Log.i("ResponseForgot", "Success" + response.body())
                        // The reply is a Message, not a user, so nothing is written to Prefs, and
                        // the observer of getMessage receives it.
                        messageMutableLiveData.value = response.body()

                    } else {
                        CommonFunctions.handleError(context, response.errorBody(), response.code())
                    }
                }
            })
    }

    /**
     * Sends the saved token together with the given FCM id. The reply goes into
     * editProfileMutableLiveData, and nothing stored in Prefs is removed here.
     */
    fun logout(
        fcm: String,
        context: Context
    ) {
        Log.i("FCM", "" + fcm)
        CommonFunctions.showProgress(context)
        RestClient.getModalApiService()
            .logout(
                Prefs.with(context).getString("user_token", ""),
                fcm
            )
            .enqueue(object :
                Callback<EditProfile> {
                override fun onFailure(call: Call<EditProfile>, t: Throwable) {
                    CommonFunctions.dismissProgress()
                    CommonFunctions.handelInternet(context, t.message)
                }

                override fun onResponse(
                    call: Call<EditProfile>,
                    response: Response<EditProfile>
                ) {
                    CommonFunctions.dismissProgress()
                    if (response.isSuccessful) {
                        Log.i("ResponseLogout", "Success" + response.body())
                        editProfileMutableLiveData.value = response.body()

                    } else {
                        CommonFunctions.handleError(context, response.errorBody(), response.code())
                        Log.i("ResponseLogout", "Success" + response.errorBody())
                    }
                }
            })
    }

    fun phoneNumber(
        phoneNumber: String,
        code: String,
        context: Context
    ) {
        // The map carries exactly two keys, "phone_no" and "country_code", sent alongside the
        // saved token.
        val map = HashMap<String, String>()
        map["phone_no"] = phoneNumber
        map["country_code"] = code
        CommonFunctions.showProgress(context)
        RestClient.getModalApiService()
            .phoneNumber(
                Prefs.with(context).getString("user_token", ""),
                map
            )
            .enqueue(object :
                Callback<EditProfile> {
                override fun onFailure(call: Call<EditProfile>, t: Throwable) {
                    CommonFunctions.dismissProgress()
                    CommonFunctions.handelInternet(context, t.message)
                }

                override fun onResponse(
                    call: Call<EditProfile>,
                    response: Response<EditProfile>
                ) {
                    CommonFunctions.dismissProgress()
                    if (response.isSuccessful) {
                        Log.i("Response", "Success" + response.body())
                        editProfileMutableLiveData.value = response.body()

                    } else {
                        CommonFunctions.handleError(context, response.errorBody(), response.code())
                        Log.i("Response", "Success" + response.errorBody())
                    }
                }
            })
    }

    /**
     * this api call work for paging
     */

    fun addToBasket(context: Context, isLoader: Boolean, page: Int) {

        // When isLoader is false no dialog is opened, yet both callbacks still call
        // dismissProgress. This lets later pages load without a blocking dialog.
        if (isLoader) {
            CommonFunctions.showProgress(context)
        }
        val map = HashMap<String, Any>()
        // The page number comes from the caller and the page size is fixed at 20. A call with page
        // 3, for example, sends page=3 and limit=20.
        map["page"] = page
        map["limit"] = 20
        RestClient.getModalApiService()
            .addToBasketPaging(
                Prefs.with(context).getString("user_token", ""),
                map
            )
            .enqueue(object :
                Callback<List<PojoOrderCategory>> {
                override fun onFailure(call: Call<List<PojoOrderCategory>>, t: Throwable) {
                    CommonFunctions.dismissProgress()
                    CommonFunctions.handelInternet(context, t.message)
                }

                override fun onResponse(
                    call: Call<List<PojoOrderCategory>>,
                    response: Response<List<PojoOrderCategory>>
                ) {
                    CommonFunctions.dismissProgress()
                    if (response.isSuccessful) {

                        Log.i("ResponseAddToBasket", "Success" + response.body())

                        // The body is asserted non-null, so a successful reply with no body throws
                        // here. An empty list passes through untouched because firstOrNull yields
                        // null.
                        val pojoAddToBasket = response.body()
                        // the first item, if any, carries the page number it was loaded for
                        pojoAddToBasket!!.firstOrNull()?.page =page

                        // The page just fetched replaces whatever list the holder held before,
                        // including a full list posted by addToBasketPaging.
                        addToBasketMutableLiveData.value = pojoAddToBasket

                    } else {
                        CommonFunctions.handleError(context, response.errorBody(), response.code())
                        Log.i("ResponseAddToBasket", "Failure" + response.errorBody())
                    }
                }
            })
    }

    /**
     * this api call work without pagination
     */
    fun addToBasketPaging(context: Context, isLoader: Boolean) {
        // Fetches the basket with only the saved token, sending no page or limit, and the reply
        // replaces any paged list held in addToBasketMutableLiveData.
        if (isLoader) {
            CommonFunctions.showProgress(context)
        }
        RestClient.getModalApiService()
            .addToBasket(Prefs.with(context).getString("user_token", ""))
            .enqueue(object :
                Callback<List<PojoOrderCategory>> {
                override fun onFailure(call: Call<List<PojoOrderCategory>>, t: Throwable) {
                    CommonFunctions.dismissProgress()
                    CommonFunctions.handelInternet(context, t.message)
                }

                override fun onResponse(
                    call: Call<List<PojoOrderCategory>>,
                    response: Response<List<PojoOrderCategory>>
                ) {
                    CommonFunctions.dismissProgress()
                    if (response.isSuccessful) {
                        Log.i("ResponseAddToBasket", "Success" + response.body())

                        val pojoAddToBasket = response.body()
                        addToBasketMutableLiveData.value =pojoAddToBasket

                    } else {
                        CommonFunctions.handleError(context, response.errorBody(), response.code())
                        Log.i("ResponseAddToBasket", "Failure" + response.errorBody())
                    }
                }
            })
    }


    /**
     * No token is sent, and no progress dialog is opened here. The keyword, page and limit are
     * passed through exactly as the caller gives them.
     */
    fun locations(context: Context, keyword: String, page: Int, limit: Int) {
        val map = HashMap<String, Any>()
        map["keyword"] = keyword
        map["page"] = page
        map["limit"] = limit
        RestClient.getModalApiService().locations(map).enqueue(object : Callback<NewLocations> {
            override fun onFailure(call: Call<NewLocations>, t: Throwable) {
                CommonFunctions.dismissProgress()
                CommonFunctions.handelInternet(context, t.message)
            }

            override fun onResponse(call: Call<NewLocations>, response: Response<NewLocations>) {
                CommonFunctions.dismissProgress()
                if (response.isSuccessful) {
                    Log.i("Locations", " " + response.body())
                    // Each reply replaces the previous NewLocations value. Combining results
                    // across pages or keywords is left to the observer.
                    locationMutableLiveData.value = response.body()
                } else {
                    CommonFunctions.handleError(context, response.errorBody(), response.code())
                }
            }
        })
    }

    /**
     * Requests the time slots without a token and publishes the list as received.
     */
    fun timeSlots(context: Context) {
        CommonFunctions.showProgress(context)
        RestClient.getModalApiService().getTimeSlots()
            .enqueue(object : Callback<List<PojoTimeSlot>> {
                override fun onFailure(call: Call<List<PojoTimeSlot>>, t: Throwable) {
                    CommonFunctions.dismissProgress()
                    CommonFunctions.handelInternet(context, t.message)
                }

                override fun onResponse(call: Call<List<PojoTimeSlot>>, response: Response<List<PojoTimeSlot>>) {
                    CommonFunctions.dismissProgress()
                    if (response.isSuccessful) {
                        Log.i("Locations", " " + response.body())
                        val pojoTimeSlot =
                            response.body()
                        timeSlotsMutableLiveData.value = pojoTimeSlot
                    } else {
                        CommonFunctions.handleError(context, response.errorBody(), response.code())
                    }
                }
            })
    }

    /**
     * Requests the preference list without a token and publishes it as received.
     */
    fun preferences(context: Context) {
        CommonFunctions.showProgress(context)
        RestClient.getModalApiService().getPreferences()
            .enqueue(object : Callback<List<PojoPreference>> {
                override fun onFailure(call: Call<List<PojoPreference>>, t: Throwable) {
                    CommonFunctions.dismissProgress()
                    CommonFunctions.handelInternet(context, t.message)
                }

                override fun onResponse(call: Call<List<PojoPreference>>, response: Response<List<PojoPreference>>) {
                    CommonFunctions.dismissProgress()
                    if (response.isSuccessful) {
                        Log.i("Locations", " " + response.body())
                        val pojoPreference =
                            response.body()
                        prefsMutableLiveData.value = pojoPreference
                    } else {
                        CommonFunctions.handleError(context, response.errorBody(), response.code())
                    }
                }
            })
    }

    /**
     * Refreshes the current user with the saved token. On success, the body is posted and also
     * saved under "Prefs_user_data", the key login and sign-up use, so later readers of Prefs see
     * the refreshed user.
     */
    fun getUser(context: Context) {
        CommonFunctions.showProgress(context)
        RestClient.getModalApiService()
            .user(Prefs.with(context).getString("user_token", ""))
            .enqueue(object : Callback<User> {
                override fun onFailure(call: Call<User>, t: Throwable) {
                    CommonFunctions.dismissProgress()
                    CommonFunctions.handelInternet(context, t.message)
                }

                override fun onResponse(call: Call<User>, response: Response<User>) {
                    CommonFunctions.dismissProgress()
                    if (response.isSuccessful) {
                        Log.i("LocationsGetUser", " " + response.body())
                        getUserMutableLiveData.value = response.body()
                        // Here the whole body is stored, whereas login and sign-up store the user
                        // field of their reply. A successful reply with no body throws
                        // NullPointerException at this assertion, after null has already been
                        // posted.
                        Prefs.with(context).save("Prefs_user_data", response.body()!!)
                    } else {
                        CommonFunctions.handleError(context, response.errorBody(), response.code())
                        Log.i("LocationsGetUser", "Failure " + response.body())
                    }
                }
            })
    }
}

/*
 * Sends the app's laundry and order requests through Retrofit's asynchronous enqueue and publishes
 * each successful response body into a MutableLiveData that screens observe. Most methods show a
 * progress indicator before the call and dismiss it in both callbacks. Transport failures go to
 * handelInternet, and non-2xx responses go to handleError with the raw error body and status code.
 * Most calls read the "user_token" string from Prefs, defaulting to empty, and send it with the
 * request. The create, edit and basket order calls all write into the same
 * createOrderMutableLiveData, and orderDetails and createOrder also save parts of their results
 * into Prefs.
 */
package com.valvovo.washapp.viewModels

import android.content.Context
import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.gson.Gson
import com.valvovo.washapp.model.LaundryList
import com.valvovo.washapp.model.OrderResponeLaundry
import com.valvovo.washapp.model.PojoOrderCategory
import com.valvovo.washapp.model.PojoOrderDetails
import com.valvovo.washapp.model.PojoSuccess
import com.valvovo.washapp.model.Product
import com.valvovo.washapp.utils.CommonFunctions
import com.valvovo.washapp.utils.Prefs
import com.jalvivio.myeve.retrofit.RestClient

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Each public method starts one independent request, and nothing tracks or cancels calls in
 * flight. Calling a method twice leaves two callbacks, each writing its result into the same
 * LiveData in whatever order the responses arrive.
 */
class LaundryViewModel : ViewModel() {

    /**
     * Filled by both laundryList and laundryBasketList, so an observer sees the latest result of
     * either call and cannot tell which endpoint produced it.
     */
    var laundryMutableLiveData = MutableLiveData<List<LaundryList>>()
    /**
     * Filled only by productListing and also exposed as products.
     */
    var orderMutableLiveData = MutableLiveData<List<PojoOrderCategory>>()
    /**
     * Filled only by orderDetails.
     */
    var orderDetailsMutableLiveData = MutableLiveData<PojoOrderDetails>()
    /**
     * Shared by createOrder, createBasketOrder, editOrder and editBasketOrder, so one observer
     * fires after any of them succeeds.
     */
    var createOrderMutableLiveData = MutableLiveData<OrderResponeLaundry>()
    /**
     * Filled only by payment.
     */
    var paymentMutableLiveData = MutableLiveData<PojoSuccess>()
    /**
     * Filled only by cancelOrder.
     */
    var cancelOrderLiveData = MutableLiveData<PojoSuccess>()
    /**
     * Each productPaging response replaces the previous value rather than adding to it, so
     * accumulating pages is up to the observer.
     */
    var productPagingMutableLiveData = MutableLiveData<List<Product>>()
    /**
     * Filled only by applyCoupon.
     */
    var appLyCoupMutableLiveData = MutableLiveData<PojoSuccess>()

    /**
     * The getter reads the field on each access and returns that object itself, so observing
     * vendors is the same as observing laundryMutableLiveData.
     */
    val vendors : MutableLiveData<List<LaundryList>>
        get() = laundryMutableLiveData

    val products : MutableLiveData<List<PojoOrderCategory>>
        get() = orderMutableLiveData

    /**
     * This overload only returns the shared order LiveData for observing, while the two-argument
     * createOrder below actually sends the request.
     */
    fun createOrder(): MutableLiveData<OrderResponeLaundry> {
        return createOrderMutableLiveData
    }

    val paging: MutableLiveData<List<Product>>
        get()= productPagingMutableLiveData

    /**
     * Sends the caller's map together with the stored token, and replaces the vendor list on
     * success. A 2xx response with no body sets the value to null.
     */
    fun laundryList(context: Context, map: HashMap<String, Any>) {
        // The progress indicator is shown before enqueue, and each callback branch dismisses it
        // once, so a dialog is not left open whichever way the call ends.
        CommonFunctions.showProgress(context)
        // The token is read at call time, so a token saved after login is picked up by the next
        // request without recreating the ViewModel.
        RestClient.getModalApiService().laundriesList(Prefs.with(context).getString("user_token",""), map)
            .enqueue(object : Callback<List<LaundryList>> {
                override fun onFailure(call: Call<List<LaundryList>>, t: Throwable) {
                    CommonFunctions.dismissProgress()
                    // A throwable without a message shows the generic internet text. The same
                    // expression appears in every onFailure below.
                    CommonFunctions.handelInternet(context, t.message)
                    Log.i("Laundry", " " + t.message)
                }
                override fun onResponse(
                    call: Call<List<LaundryList>>, response: Response<List<LaundryList>>) {
                    CommonFunctions.dismissProgress()
                    // isSuccessful is true only for status codes 200 through 299. For example, a
                    // 401 or 500 takes the else branch and never touches the LiveData.
                    if (response.isSuccessful) {
                        Log.i("Laundry", " " + response.body())
                        // On Android, Retrofit delivers callbacks on the main thread, which is why
                        // the synchronous value setter can be used here instead of postValue.
                        laundryMutableLiveData.value = response.body()
                    } else {
                        // The raw error body and code are handed to handleError, which decides
                        // what the user sees.
                        CommonFunctions.handleError(context, response.errorBody(), response.code())
                        Log.i("Laundry", " " + response.errorBody())
                    }
                }
            })
    }

    /**
     * Same flow as laundryList against the basket endpoint, and it writes into the same
     * laundryMutableLiveData.
     */
    fun laundryBasketList(context: Context, map: HashMap<String, Any>) {
        CommonFunctions.showProgress(context)
        RestClient.getModalApiService().basketLaundriesList(Prefs.with(context).getString("user_token",""), map)
            .enqueue(object : Callback<List<LaundryList>> {
                override fun onFailure(call: Call<List<LaundryList>>, t: Throwable) {
                    CommonFunctions.dismissProgress()
                    CommonFunctions.handelInternet(context, t.message)
                    Log.i("Laundry", " " + t.message)
                }
                override fun onResponse(
                    call: Call<List<LaundryList>>, response: Response<List<LaundryList>>
                ) {
                    CommonFunctions.dismissProgress()
                    if (response.isSuccessful) {
                        Log.i("Laundry", " " + response.body())
                        laundryMutableLiveData.value = response.body()
                    } else {
                        CommonFunctions.handleError(context, response.errorBody(), response.code())
                        // The body text is not read here with string(), so the error body passed
                        // to handleError on the line above is left unconsumed.
                        Log.i("Laundry", " " + Gson().toJson(response.errorBody()))
                    }
                }
            })
    }

    /**
     * Fetches the categories for categoryId. No token is sent with this request.
     */
    fun productListing(context: Context,categoryId:Int) {
        CommonFunctions.showProgress(context)
        RestClient.getModalApiService().getOrderCategories(categoryId)
            .enqueue(object : Callback<List<PojoOrderCategory>> {
                override fun onFailure(call: Call<List<PojoOrderCategory>>, t: Throwable) {
                    CommonFunctions.dismissProgress()
                    CommonFunctions.handelInternet(context, t.message)
                    Log.i("Laundry", " " + t.message)
                }
                override fun onResponse(
                    call: Call<List<PojoOrderCategory>>, response: Response<List<PojoOrderCategory>>
                ) {
                    CommonFunctions.dismissProgress()
                    if (response.isSuccessful) {
                        Log.i("Laundry", " " + response.body())
                        orderMutableLiveData.value = response.body()
                    } else {
                        CommonFunctions.handleError(context, response.errorBody(), response.code())
                        Log.i("Laundry", " " + response.errorBody())
                    }
                }
            })
    }

    /**
     * Runs silently, with no progress indicator and no user-facing error. Failures and non-2xx
     * responses are only logged, so the paging LiveData simply keeps its previous value.
     */
    fun productPaging(context: Context, map: HashMap<String, Int>){
        RestClient.getModalApiService().getPaging(Prefs.with(context).getString("user_token",""), map)
            .enqueue(object : Callback<List<Product>> {
                override fun onFailure(call: Call<List<Product>>, t: Throwable) {
                    // Gson serializes a null message as the text null, so the log line always has
                    // content.
                    Log.i("PAGING", "ERROR  "+Gson().toJson(t.message))
                }
                override fun onResponse(
                    call: Call<List<Product>>, response: Response<List<Product>>) {
                    if (response.isSuccessful) {
                        Log.i("PAGING", "SUC"+Gson().toJson(response.body()))
                        productPagingMutableLiveData.value = response.body()
                    } else {
                        // string() reads and consumes the error stream. That is acceptable here
                        // because nothing else uses the error body in this branch.
                        Log.i("PAGING","FAIL"+response.errorBody()?.string())
                    }
                }
            })
    }

    /**
     * Loads one order by orderId with the stored token, then publishes the details and also keeps
     * them in Prefs.
     */
    fun orderDetails(context: Context,orderId:Int) {
        CommonFunctions.showProgress(context)
        RestClient.getModalApiService().getOrderDetails(Prefs.with(context).getString("user_token",""),orderId)
            .enqueue(object : Callback<PojoOrderDetails> {
            override fun onFailure(call: Call<PojoOrderDetails>, t: Throwable) {
                CommonFunctions.dismissProgress()
                CommonFunctions.handelInternet(context, t.message)
                Log.i("Laundry", " " + t.message)
            }
            override fun onResponse( call: Call<PojoOrderDetails>, response: Response<PojoOrderDetails>) {
                CommonFunctions.dismissProgress()
                if (response.isSuccessful) {
                    Log.i("Laundry", " " + response.body())
                    orderDetailsMutableLiveData.value = response.body()
                    // The body is saved under "Complete_Order" after the LiveData is set, so code
                    // reading that key later gets the most recently fetched details.
                    Prefs.with(context).save("Complete_Order", response.body())
                } else {
                    CommonFunctions.handleError(context, response.errorBody(), response.code())
                    Log.i("Laundry", " " + response.errorBody())
                }
            }
        })
    }

    /**
     * Submits a new order built from the map and remembers the returned order id in Prefs before
     * notifying observers.
     */
    fun createOrder(context: Context, map: HashMap<String, Any>) {
        // The full request map is logged before sending.
        Log.i("Mapmap", " "+map)
        CommonFunctions.showProgress(context)
        RestClient.getModalApiService().createOrder(Prefs.with(context).getString("user_token",""), map)
            .enqueue(object : Callback<OrderResponeLaundry> {
            override fun onFailure(call: Call<OrderResponeLaundry>, t: Throwable) {
                CommonFunctions.dismissProgress()
                CommonFunctions.handelInternet(context, t.message)
                Log.i("Laundry", " " + t.message)
            }
            override fun onResponse(call: Call<OrderResponeLaundry>, response: Response<OrderResponeLaundry>) {
                CommonFunctions.dismissProgress()
                if (response.isSuccessful) {
                    Log.i("LaundryID", " " + response.body())
                    // The id is saved before the LiveData is set, so an observer that reads
                    // "Order_id" from Prefs sees the new value. The !! makes a 2xx response with
                    // no body throw here, before either the save or the LiveData update.
                    Prefs.with(context).save("Order_id", response.body()!!.id)
                    createOrderMutableLiveData.value = response.body()
                } else {
                    CommonFunctions.handleError(context, response.errorBody(), response.code())
                    Log.i("Laundry", " " + response.errorBody())
                }
            }
        })
    }

    /**
     * Unlike createOrder, this does not store "Order_id". Observers of the shared order LiveData
     * get the response, but Prefs keeps any earlier id.
     */
    fun createBasketOrder(context: Context, map: HashMap<String, Any>){
        CommonFunctions.showProgress(context)
        RestClient.getModalApiService().createBasketOrder(Prefs.with(context).getString("user_token",""), map)
            .enqueue(object : Callback<OrderResponeLaundry> {
                override fun onFailure(call: Call<OrderResponeLaundry>, t: Throwable) {
                    CommonFunctions.dismissProgress()
                    CommonFunctions.handelInternet(context, t.message)
                    Log.i("Laundry", " " + t.message)
                }
                override fun onResponse(
                    call: Call<OrderResponeLaundry>, response: Response<OrderResponeLaundry>) {
                    CommonFunctions.dismissProgress()
                    if (response.isSuccessful) {
                        Log.i("Laundry", " " + response.body())
                        createOrderMutableLiveData.value = response.body()
                    } else {
                        CommonFunctions.handleError(context, response.errorBody(), response.code())
                        Log.i("Laundry", " " + response.errorBody())
                    }
                }
            })
    }


    /**
     * Sends the coupon request map and publishes the server's PojoSuccess reply. Whether the
     * coupon was accepted is read by the observer from that reply.
     */
    fun applyCoupon(context: Context, map: HashMap<String, Any>) {
        CommonFunctions.showProgress(context)
        RestClient.getModalApiService().applyCoupon(Prefs.with(context).getString("user_token",""), map)
            .enqueue(object : Callback<PojoSuccess> {
                override fun onFailure(call: Call<PojoSuccess>, t: Throwable) {
                    CommonFunctions.dismissProgress()
                    CommonFunctions.handelInternet(context, t.message)
                    Log.i("Laundry", " " + t.message)
                }
                override fun onResponse(call: Call<PojoSuccess>, response: Response<PojoSuccess>) {
                    CommonFunctions.dismissProgress()
                    if (response.isSuccessful) {
                        Log.i("Laundry", " " + response.body())
                        appLyCoupMutableLiveData.value = response.body()
                    } else {
                        CommonFunctions.handleError(context, response.errorBody(), response.code())
                        Log.i("Laundry", " " + response.errorBody())
                    }
                }
            })
    }

    /**
     * Posts the payment map and publishes the reply into paymentMutableLiveData.
     */
    fun payment(context: Context, map: HashMap<String, Any>) {
        CommonFunctions.showProgress(context)
        RestClient.getModalApiService().payment(Prefs.with(context).getString("user_token",""), map)
            .enqueue(object : Callback<PojoSuccess> {
                override fun onFailure(call: Call<PojoSuccess>, t: Throwable) {
                    CommonFunctions.dismissProgress()
                    CommonFunctions.handelInternet(context, t.message)
                    Log.i("Laundry", " " + t.message)
                }
                override fun onResponse(call: Call<PojoSuccess>, response: Response<PojoSuccess>) {
                    CommonFunctions.dismissProgress()
                    if (response.isSuccessful) {
                        Log.i("Laundry", " " + response.body())
                        paymentMutableLiveData.value = response.body()
                    } else {
                        CommonFunctions.handleError(context, response.errorBody(), response.code())
                        Log.i("Laundry", " " + response.errorBody())
                    }
                }
            })
    }

    /**
     * Sends the edited order map. Because the result lands in createOrderMutableLiveData, anything
     * observing createOrder() also reacts to a successful edit.
     */
    fun editOrder(context: Context, map: HashMap<String, Any>) {
        CommonFunctions.showProgress(context)
        RestClient.getModalApiService().editOrder(Prefs.with(context).getString("user_token",""), map).
        enqueue(object : Callback<OrderResponeLaundry> {
            override fun onFailure(call: Call<OrderResponeLaundry>, t: Throwable) {
                CommonFunctions.dismissProgress()
                CommonFunctions.handelInternet(context, t.message)
                // This method logs under its own LaundryEDIT tag, which separates edit traffic
                // from the other calls in the log.
                Log.i("LaundryEDIT", " " + t.message)
            }
            override fun onResponse(call: Call<OrderResponeLaundry>, response: Response<OrderResponeLaundry>) {
                CommonFunctions.dismissProgress()
                if (response.isSuccessful) {
                    Log.i("LaundryEDIT", " " + Gson().toJson(response.body()))
                    createOrderMutableLiveData.value = response.body()
                } else {
                    CommonFunctions.handleError(context, response.errorBody(), response.code())
                    Log.i("LaundryEDIT", "editOrderErrorBody "+Gson().toJson(response.errorBody()))
                }
            }
        })
    }

    /**
     * Basket counterpart of editOrder, writing into the same shared order LiveData.
     */
    fun editBasketOrder(context: Context, map: HashMap<String, Any>){
        CommonFunctions.showProgress(context)
        RestClient.getModalApiService().editBasketOrder(Prefs.with(context).getString("user_token",""), map)
            .enqueue(object : Callback<OrderResponeLaundry> {
                override fun onFailure(call: Call<OrderResponeLaundry>, t: Throwable) {
                    CommonFunctions.dismissProgress()
                    CommonFunctions.handelInternet(context, t.message)
                    Log.i("Laundry", " " + t.message)
                }
                override fun onResponse(call: Call<OrderResponeLaundry>, response: Response<OrderResponeLaundry>) {
                    CommonFunctions.dismissProgress()
                    if (response.isSuccessful) {
                        Log.i("Laundry", " " + response.body())
                        createOrderMutableLiveData.value = response.body()
                    } else {
                        CommonFunctions.handleError(context, response.errorBody(), response.code())
                        Log.i("Laundry", "errorBody "+Gson().toJson(response.errorBody()))
                    }
                }
            })
    }

    /**
     * Cancels the order given by orderId, using the stored token.
     */
    fun cancelOrder(context: Context, orderId:Int) {
        CommonFunctions.showProgress(context)
        RestClient.getModalApiService().cancelOrder(Prefs.with(context).getString("user_token",""),orderId)
            .enqueue(object : Callback<PojoSuccess> {
                override fun onFailure(call: Call<PojoSuccess>, t: Throwable) {
                    CommonFunctions.dismissProgress()
                    CommonFunctions.handelInternet(context, t.message)
                    Log.i("Laundry", " " + t.message)
                }
                override fun onResponse(call: Call<PojoSuccess>, response: Response<PojoSuccess>) {
                    CommonFunctions.dismissProgress()
                    if (response.isSuccessful) {
                        Log.i("Laundry", " " + response.body())
                        // Only a 2xx reply reaches cancelOrderLiveData. Failed cancels are shown
                        // through handleError and never reach this LiveData.
                        cancelOrderLiveData.value = response.body()
                    } else {
                        CommonFunctions.handleError(context, response.errorBody(), response.code())
                        Log.i("Laundry", " " + response.errorBody())
                    }
                }
            })
    }
}

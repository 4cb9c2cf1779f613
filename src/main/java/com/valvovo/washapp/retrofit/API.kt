/*
 * Declares the app's REST endpoints as a Retrofit service interface. Each method only builds a
 * Call, which the caller must execute or enqueue. Most calls take the whole Authorization header
 * value as a string supplied by the caller, while login, signup, the static lookups and
 * forgot-password send none. Request bodies are either model objects or hash maps, encoded by
 * whichever converter the Retrofit instance is built with. Most paths are relative and resolve
 * against the base URL; the few that start with a slash resolve from the host root instead.
 */
package com.valvovo.washapp.retrofit

import com.valvovo.washapp.model.AddAddress
import com.valvovo.washapp.model.EditProfile
import com.valvovo.washapp.model.GetRSA
import com.valvovo.washapp.model.HomeModel
import com.valvovo.washapp.model.LaundryList
import com.valvovo.washapp.model.LoginModel
import com.valvovo.washapp.model.Message
import com.valvovo.washapp.model.NewLocations
import com.valvovo.washapp.model.OrderResponeLaundry
import com.valvovo.washapp.model.Service
import com.valvovo.washapp.model.PojoNotification
import com.valvovo.washapp.model.PojoOrderCategory
import com.valvovo.washapp.model.PojoOrderDetails
import com.valvovo.washapp.model.PojoOrderListing
import com.valvovo.washapp.model.PojoPreference
import com.valvovo.washapp.model.PojoSchdeule
import com.valvovo.washapp.model.PojoSuccess
import com.valvovo.washapp.model.PojoTimeSlot
import com.valvovo.washapp.model.Product
import com.valvovo.washapp.model.ReviewResponse
import com.valvovo.washapp.model.SignUpModel
import com.valvovo.washapp.model.User
import com.valvovo.washapp.model.UserLogin

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface API {

    /**
     * Sends no Authorization header, so it can run before any token exists; signup returns the
     * same UserLogin type.
     */
    @POST("api/user/login")
    fun UserLogin(@Body loginModel: LoginModel): Call<UserLogin>

    @POST("api/user/signup")
    fun UserSignUp(@Body signUpModel: SignUpModel): Call<UserLogin>

    /**
     * Posts a JSON-style map, unlike getRSA further down, which uses a different path, sends its
     * map as query parameters and expects a plain String.
     */
    @POST("api/get-rsa")
    fun getRsaKey(@Body ap: HashMap<String, Any>): Call<GetRSA>

    /**
     * Each map entry becomes one query parameter through its toString value, and Retrofit rejects
     * null values when the call is built.
     */
    @GET("api/laundries")
    fun laundriesList(@Header("Authorization") token: String,
                      @QueryMap map: HashMap<String, Any>): Call<List<LaundryList>>

    @GET("api/user/schedule")
    fun getSchedules(@Header("Authorization") token: String): Call<List<PojoSchdeule>>

    @GET("api/static/time-slots")
    fun getTimeSlots(): Call<List<PojoTimeSlot>>

    /**
     * Basket orders and normal orders are separate paths. POST creates an order and PUT edits one,
     * and all four calls share the OrderResponeLaundry response.
     */
    @POST("api/basket-order")
    fun createBasketOrder(@Header("Authorization") token: String,
                          @Body map: HashMap<String, Any>): Call<OrderResponeLaundry>

    @POST("api/order")
    fun createOrder(@Header("Authorization") token: String,
                    @Body map: HashMap<String, Any>): Call<OrderResponeLaundry>

    @PUT("api/order")
    fun editOrder(@Header("Authorization") token: String,
                  @Body map: HashMap<String, Any>): Call<OrderResponeLaundry>

    /**
     * Sends the order id as an order_id query parameter on a GET of the same path used for
     * creating and editing.
     */
    @GET("api/order")
    fun getOrderDetails(@Header("Authorization") token: String,
                        @Query("order_id") orderId: Int): Call<PojoOrderDetails>

    @PUT("api/basket-order")
    fun editBasketOrder(@Header("Authorization") token: String,
                        @Body map: HashMap<String, Any>): Call<OrderResponeLaundry>

    @GET("api/user")
    fun user(
            @Header("Authorization") token: String
    ): Call<User>

    /**
     * Sends a PUT to the same path that user() reads, with string-only body values.
     */
    @PUT("api/user")
    fun phoneNumber(
            @Header("Authorization") token: String,
            @Body phone: HashMap<String, String>
    ): Call<EditProfile>

    @PUT("api/user/change-password")
    fun changePassword(
            @Header("Authorization") token: String,
            @Body passwords: HashMap<String, String>
    ): Call<EditProfile>

    @POST("api/user/address")
    fun addAddress(
            @Header("Authorization") token: String,
            @Body addaddress: AddAddress
    ): Call<EditProfile>



    @PUT("api/user/address")
    fun editAddress(
            @Header("Authorization") token: String,
            @Body addaddress: AddAddress
    ): Call<EditProfile>

    @POST("api/order/rating")
    fun rateUs(
            @Header("Authorization") token: String,
            @Body addaddress: HashMap<String, Any>
    ): Call<PojoSuccess>

    /**
     * Retrofit's plain DELETE annotation allows no body, so the generic HTTP annotation with
     * hasBody is used to send a form-encoded address_id field. The parameter named fcm_id supplies
     * that value.
     */
    @FormUrlEncoded
    @HTTP(method = "DELETE", path = "api/user/address", hasBody = true)
    fun deleteAddress(
            @Header("Authorization") token: String, @Field("address_id") fcm_id: Int
    ): Call<EditProfile>


    /**
     * Uses the same DELETE-with-form-body pattern to send order_id.
     */
    @FormUrlEncoded
    @HTTP(method = "DELETE", path = "api/order/cancel", hasBody = true)
    fun cancelOrder(
            @Header("Authorization") token: String, @Field("order_id") fcm_id: Int
    ): Call<PojoSuccess>

    /**
     * The static lookups for categories, preferences and locations carry no Authorization header.
     */
    @GET("api/static/categories")
    fun getCategories(
    ): Call<List<Service>>

    @GET("api/static/preferrences")
    fun getPreferences(
    ): Call<List<PojoPreference>>

    @GET("api/static/locations")
    fun locations(
            @QueryMap map: HashMap<String, Any>
    ): Call<NewLocations>
    /**
     * The leading slash makes this path absolute on the host, so it ignores any path segment in
     * the base URL.
     */
    @GET("/api/static/home")
    fun getBanner(
            @Header("Authorization") token: String
    ): Call<HomeModel>

    /**
     * Values are Ints here, unlike the other query maps.
     */
    @GET("api/static/order-products")
    fun getPaging(
            @Header("Authorization") token: String,
            @QueryMap map: HashMap<String, Int>
    ): Call<List<Product>>


    /**
     * Takes no token; laundry_id selects which laundry's categories come back.
     */
    @GET("api/static/order-categories")
    fun getOrderCategories(
            @Query("laundry_id") id: Int
    ): Call<List<PojoOrderCategory>>


    /**
     * Also absolute from the host root because of the leading slash.
     */
    @GET("/api/user/laundry-reviews")
    fun getReviewAl(
            @Header("Authorization") token: String, @QueryMap map: HashMap<String, Any>
    ): Call<ReviewResponse>

    @GET("api/notification/notif-list")
    fun getNotifications(
            @Header("Authorization") token: String
    ): Call<PojoNotification>

    @GET("api/order/list")
    fun getOrderListing(
            @Header("Authorization") token: String,
            @QueryMap map: HashMap<String, Any>
    ): Call<List<PojoOrderListing>>

    @GET("api/basket-laundries")
    fun basketLaundriesList(
            @Header("Authorization") token: String,
            @QueryMap map: HashMap<String, Any>): Call<List<LaundryList>>

    @POST("api/static/contact-us")
    fun contactUs(
            @Header("Authorization") token: String,
            @Body map: HashMap<String, Any>
    ): Call<PojoSuccess>

    /**
     * Resend and verify both post string maps and return Message.
     */
    @POST("api/user/resend-otp")
    fun resendOtp(
            @Header("Authorization") token: String,
            @Body otp: HashMap<String, String>
    ): Call<Message>

    @POST("api/payment")
    fun payment(
            @Header("Authorization") token: String,
            @Body otp: HashMap<String, Any>
    ): Call<PojoSuccess>

    @POST("api/apply-coupon")
    fun applyCoupon(
            @Header("Authorization") token: String,
            @Body otp: HashMap<String, Any>
    ): Call<PojoSuccess>

    @POST("api/user/forgot-password")
    fun forgotPassword(
            @Body email: HashMap<String, String>
    ): Call<Message>

    /**
     * A Call<String> needs a converter on the Retrofit instance that can produce a plain String.
     */
    @POST("getRSAKey")
    fun getRSA(
            @QueryMap map: HashMap<String, Any>
    ): Call<String>

    /**
     * POST writes schedules to the path that getSchedules reads with GET.
     */
    @POST("api/user/schedule")
    fun postSchedules(
            @Header("Authorization") token: String,
            @Body map: HashMap<String, Any>
    ): Call<PojoSuccess>

    /**
     * Logout is a DELETE with a form body carrying fcm_id.
     */
    @FormUrlEncoded
    @HTTP(method = "DELETE", path = "api/user/logout", hasBody = true)
    fun logout(
            @Header("Authorization") token: String, @Field("fcm_id") fcm_id: String
    ): Call<EditProfile>

    @POST("api/user/verify-otp")
    fun otpVerify(
            @Header("Authorization") token: String,
            @Body otp: HashMap<String, String>
    ): Call<Message>

    /**
     * Hits the same endpoint as addToBasketPaging, but sends no query parameters.
     */
    @GET("api/basket-products")
    fun addToBasket(
            @Header("Authorization") token: String
    ): Call<List<PojoOrderCategory>>


    @GET("api/basket-products")
    fun addToBasketPaging(
            @Header("Authorization") token: String, @QueryMap map: HashMap<String, Any>
    ): Call<List<PojoOrderCategory>>


    @GET("api/user/dismiss-rating")
    fun dismissRating(
            @Header("Authorization") token: String
    ): Call<PojoSuccess>

}

/*
 * Builds one Retrofit API service on first request and hands the same instance back on every later
 * call, so the base URL, JSON converter and HTTP client chosen at first use stay fixed for the
 * process. The service sends its requests through the OkHttp client from getOkHttpClient, and Gson
 * in lenient mode decodes the responses.
 */
package com.jalvivio.myeve.retrofit

import com.google.gson.GsonBuilder
import com.valvovo.washapp.retrofit.API
import com.valvovo.washapp.retrofit.Config

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RestClient {

    private var apiServiceModel: API? = null

    fun getModalApiService(): API {
        // Lenient mode lets Gson accept JSON that is not strictly well formed instead of failing
        // the call with a parse error.
        val gson = GsonBuilder()
            .setLenient()
            .create()
        // The service is created lazily: only the first call builds it, and later calls skip this
        // block and return the cached object.
        if (apiServiceModel == null) {

            OkHttpClient()
            val mRetrofit = Retrofit.Builder().baseUrl(Config.baseURL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(getOkHttpClient())
                .build()
            // Retrofit generates the implementation of the API interface from its annotations.
            apiServiceModel = mRetrofit.create(API::class.java)
        }
        return apiServiceModel!!
    }
     /**
      * Each of connect, read and write gets 60 seconds. The interceptor logs only request and
      * response lines, never headers or bodies, which carry tokens and personal data.
      */
     fun getOkHttpClient(): OkHttpClient {
        val loggingInterceptor = HttpLoggingInterceptor()
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC

        val builder = OkHttpClient.Builder()
        builder.connectTimeout(60, TimeUnit.SECONDS)
        builder.readTimeout(60, TimeUnit.SECONDS)
        builder.writeTimeout(60, TimeUnit.SECONDS)
        // As a network interceptor it runs for each request that goes over the wire, including
        // redirects, and not for responses served from cache.
        builder.addNetworkInterceptor(loggingInterceptor)
        return builder.build()
    }
}

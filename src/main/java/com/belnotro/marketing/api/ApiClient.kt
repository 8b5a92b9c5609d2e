/*
 * Holds one lazily built Retrofit instance for the Api interface, with 60-second read and connect
 * timeouts and Gson decoding. The base URL can be replaced through the marketing.api.url system
 * property.
 */
package com.belnotro.marketing.api

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    /**
     * Retrofit rejects a base URL without a trailing slash, so any override must end in one.
     */
    private var BASE_URL = System.getProperty("marketing.api.url") ?: "https://company-site.example/erp/api_v2/"
    var PRIVACY_POLICY_URL = "https://company-site.example/privacy.php"
    private var retrofit: Retrofit? = null

    fun getClient(): Retrofit? {
        val okHttpClient = OkHttpClient.Builder()
            .readTimeout(60, TimeUnit.SECONDS)
            .connectTimeout(60, TimeUnit.SECONDS)
            .build()

        if (retrofit == null) {
            retrofit = Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        }
        return retrofit
    }
}

/*
 * Keeps the tracking flag in its own shared preferences file, which uses the same string as both
 * file name and key. Also sends one location to the server asynchronously through Retrofit, using
 * the session ids from MyPref, and only logs the outcome.
 */
package com.belnotro.marketing.others

import android.app.Activity
import android.content.Context
import android.location.Location
import android.util.Log
import com.belnotro.marketing.api.Api
import com.belnotro.marketing.api.ApiClient
import com.belnotro.marketing.model.InsertModel
import com.belnotro.marketing.utils.MyPref
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object Utils {
    private const val KEY_REQUESTING_LOCATION_UPDATES = "requesting_location_updates"

    /**
     * True while LocationUpdatesService tracks the user, that is between check-in and check-out.
     */
    fun requestingLocationUpdates(context: Context): Boolean {
        // Returns false when the flag has never been set.
        return context.getSharedPreferences(KEY_REQUESTING_LOCATION_UPDATES, Context.MODE_PRIVATE)
            .getBoolean(KEY_REQUESTING_LOCATION_UPDATES, false)
    }

    fun setRequestingLocationUpdates(context: Context, requestingLocationUpdates: Boolean) {
        // apply writes to disk in the background, but later reads in this process see the new
        // value at once.
        context.getSharedPreferences(KEY_REQUESTING_LOCATION_UPDATES, Context.MODE_PRIVATE).edit()
            .putBoolean(KEY_REQUESTING_LOCATION_UPDATES, requestingLocationUpdates).apply()
    }

    /**
     * Sends one tracked location of the signed-in user to the server.
     */
    fun ApiCall(location: Location, activity: Activity) {
        // A missing id becomes the text "null" through toString and is sent as it is.
        val myPref = MyPref(activity)
        ApiClient.getClient()!!.create(Api::class.java).userLocation(
            myPref.getPref(myPref.USER_ID).toString(),
            myPref.getPref(myPref.UID).toString(),
            location.latitude.toString(),
            location.longitude.toString()
        ).enqueue(object : Callback<InsertModel> {
            // A non-2xx reply also arrives here, with a null body that is logged as "null".
            // Nothing is retried.
            override fun onResponse(call: Call<InsertModel>, response: Response<InsertModel>) {
                Log.d("RES_location", response.body().toString())
            }

            override fun onFailure(call: Call<InsertModel>, t: Throwable) {
                Log.d("RES_location_error", t.toString())
            }
        })
    }
}

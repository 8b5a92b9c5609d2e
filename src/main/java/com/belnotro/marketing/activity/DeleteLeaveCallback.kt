/*
 * Handles the server's reply to deleting a leave from LeaveEditActivity: it closes the progress
 * dialog, shows the server message, and finishes the screen when status is 1.
 */
package com.belnotro.marketing.activity

import android.util.Log
import android.widget.Toast
import com.belnotro.marketing.model.InsertModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class DeleteLeaveCallback(private val activity: LeaveEditActivity) : Callback<InsertModel> {
    override fun onResponse(call: Call<InsertModel>, response: Response<InsertModel>) {
        activity.myPref.myProgressDialogDismiss()
        // A null body, which Retrofit gives for error status codes, is passed to onFailure wrapped
        // in an HttpException.
        val data = response.body() ?: return onFailure(call, HttpException(response))
        Log.d("RES_leave", data.toString())
        if (data.status == 1) {
            Toast.makeText(activity.applicationContext, "" + data.message, Toast.LENGTH_LONG).show()
            activity.finish()
        } else {
            Toast.makeText(activity.applicationContext, "" + data.message, Toast.LENGTH_LONG).show()
        }
    }

    override fun onFailure(call: Call<InsertModel>, t: Throwable) {
        activity.myPref.myProgressDialogDismiss()
        Log.d("RES_leave_error", t.toString())
        // Unlike the add and update callbacks, this shows the throwable's own text to the user.
        Toast.makeText(activity.applicationContext, "" + t, Toast.LENGTH_LONG).show()
    }
}

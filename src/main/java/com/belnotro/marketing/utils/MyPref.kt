package com.belnotro.marketing.utils

import android.app.Dialog
import android.content.Context
import android.net.ConnectivityManager
import com.belnotro.marketing.R

/**
 * The signed-in user's session, kept in shared preferences, plus the progress dialog and network
 * check that the screens share. A key carries the type of the value stored under it, so
 * getPref(USER_ID) reads a String.
 */
class MyPref(private val context: Context) {

    class Key<out T>(val name: String)

    val USER_ID = Key<String>("user_id")
    val UID = Key<String>("uid")
    val USER_CODE = Key<String>("user_code")
    val NAME = Key<String>("name")
    val MOBILE = Key<String>("mobile")
    val DISTRICT = Key<String>("district")
    val IMAGE = Key<String>("image")

    private val preferences = context.getSharedPreferences("marketing_session", Context.MODE_PRIVATE)
    private var progressDialog: Dialog? = null

    /**
     * A session exists once the OTP check has stored the user id.
     */
    val isLogin: Boolean
        get() = !getPref(USER_ID).isNullOrEmpty()

    @Suppress("UNCHECKED_CAST")
    fun <T> getPref(key: Key<T>): T? = preferences.all[key.name] as T?

    /**
     * null removes the value.
     */
    fun <T> setPref(key: Key<T>, value: T?) {
        if (value == null) {
            preferences.edit().remove(key.name).apply()
        } else {
            preferences.edit().putString(key.name, value.toString()).apply()
        }
    }

    /**
     * Shows one non-cancelable progress dialog over the screen this MyPref was made for.
     */
    fun myProgressDialogShow() {
        if (progressDialog == null) {
            progressDialog = Dialog(context)
            progressDialog!!.setContentView(R.layout.custom_dialog_layout)
            progressDialog!!.window?.setBackgroundDrawableResource(android.R.color.transparent)
            progressDialog!!.setCancelable(false)
        }
        if (!progressDialog!!.isShowing) {
            progressDialog!!.show()
        }
    }

    fun myProgressDialogDismiss() {
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
    }

    fun haveNetworkConnection(): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnected
    }
}

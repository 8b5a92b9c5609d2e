/*
 * Creates one MyPref from the application context at process start and shares it through the
 * companion and a lazily read top-level prefs.
 */
package com.belnotro.marketing

import android.app.Application
import com.belnotro.marketing.utils.MyPref

class MaharajaMarketing : Application() {


    override fun onCreate() {
        //set in global val
        prefs = MyPref(applicationContext)
        super.onCreate()
    }

    companion object {
        lateinit var prefs: MyPref
    }

}

//global val
val prefs: MyPref by lazy { MaharajaMarketing.prefs }

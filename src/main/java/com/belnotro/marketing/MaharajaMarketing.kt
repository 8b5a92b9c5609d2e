package com.belnotro.marketing

import android.app.Application
import com.belnotro.marketing.utils.MyPref

class MaharajaMarketing : Application() {


    /**
     * Assigned before any activity starts, so the global prefs is ready.
     */
    override fun onCreate() {
        //set in global val
        prefs = MyPref(applicationContext)
        super.onCreate()
    }

    companion object {
        lateinit var prefs: MyPref
    }

}

@file:JvmName("MaharajaMarketingKt")

package com.belnotro.marketing

import com.belnotro.marketing.utils.MyPref

//global val
private val prefsDelegate = lazy { MaharajaMarketing.prefs }
/**
 * Cached on first read; reading before Application.onCreate throws
 * UninitializedPropertyAccessException.
 */
val prefs: MyPref by prefsDelegate

// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging-ktx), a push
// service that is not served here and cannot be reached. It keeps the topics the app subscribes
// to; no push message ever arrives.
package com.google.firebase.messaging.ktx

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.ktx.Firebase

class FirebaseMessaging {
    val topics = mutableSetOf<String>()

    fun subscribeToTopic(topic: String): Task<Void> {
        topics.add(topic)
        return Tasks.forResult(null)
    }

    companion object {
        val instance = FirebaseMessaging()
    }
}

val Firebase.messaging: FirebaseMessaging
    get() = FirebaseMessaging.instance

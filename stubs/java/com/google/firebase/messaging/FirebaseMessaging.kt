/*
 * Stand-in for Firebase Cloud Messaging, which needs Google's servers and is not served here:
 * topic calls complete at once and no message ever arrives.
 */
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseMessaging private constructor() {
    fun subscribeToTopic(topic: String): Task<Void> = Tasks.forResult(null)

    fun unsubscribeFromTopic(topic: String): Task<Void> = Tasks.forResult(null)

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}

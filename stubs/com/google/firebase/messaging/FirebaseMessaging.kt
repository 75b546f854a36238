// Stand-in for Firebase Cloud Messaging's FirebaseMessaging, whose token comes from Firebase's
// servers: this one makes a random token once and gives it on every later call.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor() {
    private val value = UUID.randomUUID().toString()

    /**
     * The task is already complete, whereas the real one waits on the network.
     */
    val token: Task<String>
        get() = Tasks.forResult(value)

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance() = instance
    }
}

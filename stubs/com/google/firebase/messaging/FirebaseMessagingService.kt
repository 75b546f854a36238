// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService, which needs Google Play services
// and Firebase's servers: the intent that delivers a message carries its fields as extras, and the
// service hands them to onMessageReceived as a RemoteMessage.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.IBinder

open class FirebaseMessagingService : Service() {
    /**
     * Nothing here calls it; the real service does when a new token is issued.
     */
    open fun onNewToken(token: String) {
    }

    open fun onMessageReceived(message: RemoteMessage) {
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        onMessageReceived(RemoteMessage(intent?.extras ?: Bundle()))
        stopSelf(startId)
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null
}

// Stand-in for Firebase Cloud Messaging's RemoteMessage: a delivered message whose extras "title"
// and "body" make its notification.
package com.google.firebase.messaging

import android.os.Bundle

class RemoteMessage(private val data: Bundle) {
    /**
     * Real notifications come from the notification payload, not from data extras.
     */
    val notification: Notification?
        get() = if (data.containsKey("title") || data.containsKey("body")) Notification(data.getString("title"), data.getString("body")) else null

    class Notification(val title: String?, val body: String?)
}

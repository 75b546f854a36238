/*
 * Firebase messaging service that turns each incoming message into a system notification, using
 * the message's notification title and body. On Android 8 and later the channel is created on
 * every message, since creating a channel that already exists does not add a second one. Each
 * notification gets a random id, so a new one does not replace an earlier one.
 */
package ae.bravirix.broker

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlin.random.Random

class BravirixMessages : FirebaseMessagingService() {
    /**
     * New tokens are not handled here; the page asks for the current token through
     * JSInterfaceMessage.
     */
    override fun onNewToken(token: String) {
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val id = getString(R.string.default_notification_channel_id)
        val title = getString(R.string.default_notification_channel_name)

        val builder = NotificationCompat.Builder(this, id)
                .setSmallIcon(R.drawable.ic_stat_name)
                .setContentTitle(message.notification?.title)
                .setContentText(message.notification?.body)
                .setAutoCancel(true)
                .setShowWhen(true)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(id, title, NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(channel)
        }

        val randomNum = Random.nextInt()
        notificationManager.notify(randomNum, builder.build())
    }
}

/*
 * Checks that each delivered push message becomes its own notification. deliver finds the service
 * that the manifest registers for the messaging event, hands it the title and body as extras, and
 * runs one start command. The test then reads every notification posted through the shadowed
 * NotificationManager and checks the text, the small icon and the default channel with its name
 * from resources.
 */
package ae.bravirix.broker

import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BravirixMessagesTest {
    /** Delivers a message to the service that the manifest registers for push messages. */
    private fun deliver(title: String, body: String) {
        val intent = Intent("com.google.firebase.MESSAGING_EVENT").setPackage("ae.bravirix.broker")
            .putExtra("title", title).putExtra("body", body)
        // The service is resolved through the manifest, so the test fails here with a null-pointer
        // error if no service is registered for this action in the package.
        val info = RuntimeEnvironment.getApplication().packageManager.resolveService(intent, 0)!!.serviceInfo
        @Suppress("UNCHECKED_CAST")
        val serviceClass = Class.forName(info.name) as Class<Service>
        // startCommand(0, 1) runs onStartCommand once with start id 1, which is where the message
        // reaches the service.
        Robolectric.buildService(serviceClass, intent).create().startCommand(0, 1)
    }

    @Test
    fun messagesPostSeparateNotificationsOnDefaultChannel() {
        val context = RuntimeEnvironment.getApplication()
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        deliver("Offer", "A new offer is ready")
        deliver("Viewing", "Tomorrow at 10")

        val notifications = shadowOf(manager).allNotifications
        // Two notifications mean the second message must not reuse the first one's id and replace
        // it.
        assertEquals(2, notifications.size)
        // The notification is picked by its title because the test does not rely on the order in
        // which the shadow lists them.
        val first = notifications.first { it.extras.getString(NotificationCompat.EXTRA_TITLE) == "Offer" }
        assertEquals("A new offer is ready", first.extras.getString(NotificationCompat.EXTRA_TEXT))
        assertEquals(R.drawable.ic_stat_name, first.smallIcon.resId)
        val channelId = context.getString(R.string.default_notification_channel_id)
        assertEquals(channelId, first.channelId)
        // The channel must already exist on the manager with the name from resources;
        // getNotificationChannel would give null otherwise.
        assertEquals(context.getString(R.string.default_notification_channel_name), manager.getNotificationChannel(channelId).name)
    }
}

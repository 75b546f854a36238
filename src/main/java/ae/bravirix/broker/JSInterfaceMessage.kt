/*
 * Fetches the Firebase registration token and, on success, sends it to the page as {"token": ...}
 * via app.emit on the UI thread, where evaluateJavascript has to run; on failure, nothing is sent.
 */
package ae.bravirix.broker

import com.google.firebase.messaging.FirebaseMessaging
import org.json.JSONObject

class JSInterfaceMessage {
    companion object {
        fun registerForRemoteNotifications(context: Bravirix) {
            FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
                val jsonObject = JSONObject()
                jsonObject.put("token", token)
                context.runOnUiThread {
                    context.webView.evaluateJavascript("app.emit('phonegap_registerForRemoteNotifications', $jsonObject)", null)
                }
            }
        }
    }
}

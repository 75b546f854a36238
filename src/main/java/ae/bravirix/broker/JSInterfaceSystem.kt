/*
 * Helpers act on the host Bravirix activity's WebView, window and launch view on behalf of the
 * page. Queries answer by evaluating app.emit calls in the page, each tagged with a phonegap_
 * event name, instead of returning values. hideSplash reads and clears the host's actionToView and
 * launchView fields, so a pending action is sent once and the launch view is released after it
 * fades.
 */
package ae.bravirix.broker

import android.content.Intent
import android.content.res.Configuration
import android.view.View
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.widget.Toast
import org.json.JSONObject

internal class JSInterfaceSystem {
    companion object {
        fun debug(context: Bravirix, params: String) {
            try {
                // JSONObject(params) parses the string, so invalid JSON throws and reaches the
                // catch, which emits undefined with a true flag instead.
                context.webView.evaluateJavascript("app.emit('phonegap_debug', ${JSONObject(params)})", null)
            } catch (exception: Exception) {
                context.webView.evaluateJavascript("app.emit('phonegap_debug', undefined, true)", null)
            }
        }
        fun getSettings(context: Bravirix) {
            val jsonObject = JSONObject()
            jsonObject.put("windowInsets", context.windowInsets)
            jsonObject.put(
                "dayNight",
                when (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                    Configuration.UI_MODE_NIGHT_YES -> true
                    else -> false
                })
            context.webView.evaluateJavascript("app.emit('phonegap_getSettings', $jsonObject)", null)
        }
        fun hideSplash(context: Bravirix) {
            context.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            context.launchView?.also { launchView ->
                val fadeOut = AlphaAnimation(1f, 0f)
                fadeOut.interpolator = DecelerateInterpolator()
                fadeOut.duration = 750
                context.actionToView?.also { actionToView ->
                    // Quoted as a JS string literal so the value cannot break out of the call
                    context.webView.evaluateJavascript("app.methods.showAction(${JSONObject.quote(actionToView)})", null)
                    // Cleared after sending so a later hideSplash call does not replay the action.
                    context.actionToView = null
                }
                launchView.animation = fadeOut
                launchView.startAnimation(fadeOut)
                // The listener is attached after startAnimation; onAnimationEnd removes the view
                // from layout and drops the host's reference to it.
                fadeOut.setAnimationListener(object: Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}
                    override fun onAnimationRepeat(animation: Animation) {}
                    override fun onAnimationEnd(animation: Animation) {
                        launchView.visibility = View.GONE
                        context.launchView = null
                    }
                })
            }
        }
        fun shareText(context: Bravirix, text: String) {
            // Empty text opens no chooser and does nothing.
            if (text.isNotEmpty()) {
                val sharingIntent = Intent()
                sharingIntent.action = Intent.ACTION_SEND
                sharingIntent.putExtra(Intent.EXTRA_TEXT, text)
                sharingIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                sharingIntent.type = "text/plain"
                val share = Intent.createChooser(sharingIntent, null)
                context.startActivity(share)
            }
        }
        fun showToast(context: Bravirix, toast: String) {
            Toast.makeText(context,toast,Toast.LENGTH_SHORT).show()
        }
        fun terminate(context: Bravirix) {
            // Closing the host activity also ends the page hosted in its WebView.
            context.finish()
        }
    }
}

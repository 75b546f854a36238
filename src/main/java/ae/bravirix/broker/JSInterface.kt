/*
 * Bridges calls from page JavaScript to native helpers. WebView runs these methods on a background
 * thread, so calls that touch the window or views are posted to the UI thread, while the others
 * run on the calling thread. Each method delegates to JSInterfaceSystem, JSInterfaceMessage or
 * JSInterfaceStatusBar and returns nothing to JavaScript; any result reaches the page later
 * through evaluateJavascript, as registerForRemoteNotifications shows.
 */
package ae.bravirix.broker

import android.webkit.JavascriptInterface

/**
 * Методы, доступные веб-приложению через объект AndroidJS
 */
class JSInterface(val context: Bravirix) {
    @JavascriptInterface
    fun debug(params: String) {
        // params should be JSON object text; anything else gets debug's fallback reply.
        context.runOnUiThread { JSInterfaceSystem.debug(context, params) }
    }

    @JavascriptInterface
    fun getSettings() {
        context.runOnUiThread { JSInterfaceSystem.getSettings(context) }
    }

    @JavascriptInterface
    fun hideSplash() {
        context.runOnUiThread { JSInterfaceSystem.hideSplash(context) }
    }

    @JavascriptInterface
    fun shareText(params: String) {
        // Only quotes at the two ends are stripped, so a JSON-stringified "hi" arrives as hi, and
        // quotes inside the text are kept.
        JSInterfaceSystem.shareText(context, params.trim('"'))
    }

    @JavascriptInterface
    fun showToast(params: String) {
        JSInterfaceSystem.showToast(context, params)
    }

    @JavascriptInterface
    fun terminate() {
        JSInterfaceSystem.terminate(context)
    }

    @JavascriptInterface
    fun registerForRemoteNotifications() {
        JSInterfaceMessage.registerForRemoteNotifications(context)
    }

    @JavascriptInterface
    fun statusBarOverlaysWebView(doOverlay: Boolean) {
        context.runOnUiThread { JSInterfaceStatusBar.statusBarOverlaysWebView(context, doOverlay) }
    }

    @JavascriptInterface
    fun statusBarStyleDefault() {
        context.runOnUiThread { JSInterfaceStatusBar.statusBarStyleDefault(context) }
    }

    @JavascriptInterface
    fun statusBarStyleLightContent() {
        context.runOnUiThread { JSInterfaceStatusBar.statusBarStyleLightContent(context) }
    }

    @JavascriptInterface
    fun statusBarStyleBlackOpaque() {
        context.runOnUiThread { JSInterfaceStatusBar.statusBarStyleBlackOpaque(context) }
    }

    @JavascriptInterface
    fun statusBarStyleBlackTranslucent() {
        context.runOnUiThread { JSInterfaceStatusBar.statusBarStyleBlackTranslucent(context) }
    }

    @JavascriptInterface
    fun statusBarBackgroundColorByHexString(color: String) {
        context.runOnUiThread { JSInterfaceStatusBar.statusBarBackgroundColorByHexString(context, color) }
    }

    @JavascriptInterface
    fun statusBarHide() {
        context.runOnUiThread { JSInterfaceStatusBar.statusBarHide(context) }
    }

    @JavascriptInterface
    fun statusBarShow() {
        context.runOnUiThread { JSInterfaceStatusBar.statusBarShow(context) }
    }
}

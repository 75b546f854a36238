/*
 * Single activity that hosts the web application in a WebView, serves local-scheme files through
 * AppWebViewClient and exposes native calls to the page as AndroidJS. Deep links that start the
 * activity are stored in actionToView, while links arriving later go straight to
 * app.methods.showAction. Window insets, back presses and other key presses reach the page through
 * app.emit; only the insets call checks first that a global app object exists, so the page must
 * define app before the other events fire.
 */
package ae.bravirix.broker

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import org.json.JSONObject

class Bravirix : AppCompatActivity() {
    companion object {
        const val TAG = "BrokerApp.Log"
    }

    // WebView для размещения веб-приложения
    lateinit var webView: WebView

    // Адрес, вызванный через ссылку
    var actionToView: String? = null

    // Изображение загрузки приложения
    var launchView: ImageView? = null

    // Размеры зоны свободной от системных контролов
    lateinit var windowInsets: JSONObject

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Two link forms are accepted: the custom scheme, where host and path join into the action
        // (host deal, path /42 gives deal/42), and one fixed https page, whose query string is the
        // action.
        if (intent.action == Intent.ACTION_VIEW) {
            if (intent.data?.scheme == "artegoestate") {
                intent.data?.let {
                    intent.data?.host?.let {
                        actionToView = intent.data?.host + intent.data?.path
                    }
                }
            } else if (intent.data?.scheme == "https" && intent.data?.host == "portal.example" && intent.data?.path == "/broker.f7/") {
                actionToView = intent.data?.query.toString()
            }
        }

        // These flags let the content draw under the status and navigation bars, so the page pads
        // itself using the insets sent below; the light status bar flag gives dark status icons.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        setContentView(R.layout.activity_main)

        this.webView = this.findViewById(R.id.webView)
        this.launchView = this.findViewById<ImageView>(R.id.launchView)

        // Both the client and the bridge are set before loadUrl, so the first page's local-scheme
        // requests and AndroidJS calls already work.
        this.webView.webViewClient = AppWebViewClient()
        this.webView.settings.javaScriptEnabled = true
        this.webView.settings.domStorageEnabled = true
        this.webView.addJavascriptInterface(JSInterface(this), "AndroidJS")

        // Remote debugging of WebView content is enabled only when the application is debuggable.
        if (this.webView.context.applicationContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) {
            WebView.setWebContentsDebuggingEnabled(true)
        }

        this.webView.loadUrl("https://portal.example/0CbSb6Em/")

        // Insets are divided by density to give dp; for example, 72 px at density 3.0 gives 24.
        // Consuming them keeps child views from applying the same insets again.
        webView.setOnApplyWindowInsetsListener { view, insets ->
            val density = view.resources.displayMetrics.density
            windowInsets = JSONObject()
            windowInsets.put("top", insets.systemWindowInsetTop / density)
            windowInsets.put("bottom", insets.systemWindowInsetBottom / density)
            windowInsets.put("left", insets.systemWindowInsetLeft / density)
            windowInsets.put("right", insets.systemWindowInsetRight / density)

            webView.evaluateJavascript("typeof app !== 'undefined' && app.emit('onWindowInsets', $windowInsets)", null)
            insets.consumeSystemWindowInsets()
        }
    }

    /**
     * Unlike onCreate, this assumes the page is already loaded and pushes the action to it at
     * once.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent?.action == Intent.ACTION_VIEW) {
            if (intent.data?.scheme == "artegoestate") {
                intent.data?.let {
                    intent.data?.host?.let {
                        // Значение передаётся как строковый литерал JS с экранированием
                        this.webView.evaluateJavascript("app.methods.showAction(" + JSONObject.quote(intent.data?.host + intent.data?.path) + ")", null)
                    }
                }
            } else if (intent.data?.scheme == "https" && intent.data?.host == "portal.example" && intent.data?.path == "/broker.f7/") {
                this.webView.evaluateJavascript("app.methods.showAction(" + JSONObject.quote(intent.data?.query.toString()) + ")", null)
            }
        }
    }

    /**
     * super is not called, so the activity never closes itself on back; the page decides what back
     * does.
     */
    override fun onBackPressed() {
        this.webView.evaluateJavascript("app.emit('onBackPressed')", null)
    }

    /**
     * Every key except back is consumed and sent to the page with its numeric key code. Back goes
     * to super, which then leads to onBackPressed.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            this.webView.evaluateJavascript("app.emit('onKeyDown', $keyCode)", null)
            return true
        } else {
            return super.onKeyDown(keyCode, event)
        }
    }
}

/*
 * Drives the Bravirix activity and its WebView through Robolectric. The activity is started the
 * way Android would start it, by resolving an intent through the manifest. Each test checks the
 * effect on the last script the WebView evaluated, read through the page extension. The checks
 * cover the start-up layout, deep links at launch and while running, window insets, keys, and
 * local asset requests. The same helpers are reused by JSInterfaceTest.
 */
package ae.bravirix.broker

import android.content.Intent
import android.graphics.Insets
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.webkit.WebResourceRequest
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

val launcherIntent: Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("ae.bravirix.broker")

/** Starts the activity that the manifest gives for the intent, as Android does. */
fun start(intent: Intent = launcherIntent): ActivityController<Bravirix> {
    // resolveActivity goes through the manifest's intent filters, so a link intent reaches
    // whichever activity declares it; the !! fails the test if none does.
    val info = RuntimeEnvironment.getApplication().packageManager.resolveActivity(intent, 0)!!.activityInfo
    @Suppress("UNCHECKED_CAST")
    val activityClass = Class.forName(info.name) as Class<Bravirix>
    // setup() takes the activity through create, start, resume and visible, so the layout and the
    // WebView exist before any check.
    return Robolectric.buildActivity(activityClass, intent).setup()
}

fun launch(intent: Intent = launcherIntent): Bravirix = start(intent).get()

/**
 * Only the most recent evaluated script is kept, so each assertion sees just the latest call the
 * activity made into the page.
 */
val Bravirix.page: String? get() = shadowOf(webView).lastEvaluatedJavascript

@RunWith(RobolectricTestRunner::class)
class BravirixTest {
    private fun link(uri: String) = Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE)

    @Test
    fun launcherStartsPortalWithSplash() {
        val activity = launch()
        val webView = activity.findViewById<WebView>(R.id.webView)
        assertTrue(webView.settings.javaScriptEnabled)
        assertTrue(webView.settings.domStorageEnabled)
        assertTrue(shadowOf(webView).getJavascriptInterface("AndroidJS") is JSInterface)
        assertTrue(webView.webViewClient is AppWebViewClient)
        assertEquals("https://portal.example/0CbSb6Em/", shadowOf(webView).lastLoadedUrl)
        val launchView = activity.findViewById<View>(R.id.launchView)
        assertEquals(View.VISIBLE, launchView.visibility)
        // The splash is child 1 and the WebView is child 0, so the splash is drawn on top until it
        // is hidden.
        assertEquals(launchView, (launchView.parent as ViewGroup).getChildAt(1))
        assertEquals(webView, (launchView.parent as ViewGroup).getChildAt(0))
    }

    @Test
    fun linkAtStartIsShownOnceWhenSplashHides() {
        val activity = launch(link("artegoestate://host/path"))
        val bridge = shadowOf(activity.webView).getJavascriptInterface("AndroidJS") as JSInterface
        bridge.hideSplash()
        // The link's host and path are joined as "host/path" and passed as a JSON string, where
        // the slash is escaped as \/.
        assertEquals("app.methods.showAction(\"host\\/path\")", activity.page)
        bridge.debug("{}")
        // Calling debug first overwrites page, so an unchanged debug script after this second
        // hideSplash shows that the link action is not replayed.
        bridge.hideSplash()
        assertEquals("app.emit('phonegap_debug', {})", activity.page)

        assertEquals("id=5&a=b", launch(link("https://portal.example/broker.f7/?id=5&a=b")).actionToView)
        // A broker link without a query leaves actionToView as the text "null", not a Kotlin null.
        assertEquals("null", launch(link("https://portal.example/broker.f7/")).actionToView)
    }

    @Test
    fun linkWhileRunningIsShownAtOnce() {
        val controller = start()
        val activity = controller.get()
        // newIntent delivers the link to the activity that is already running, so showAction runs
        // at once without waiting for hideSplash.
        controller.newIntent(link("artegoestate://host/path"))
        assertEquals("app.methods.showAction(\"host\\/path\")", activity.page)
        controller.newIntent(link("https://portal.example/broker.f7/?id=5"))
        assertEquals("app.methods.showAction(\"id=5\")", activity.page)
        // A link on another host is ignored, so the page still holds the script from the previous
        // link.
        controller.newIntent(link("https://other.example/broker.f7/?id=6"))
        assertEquals("app.methods.showAction(\"id=5\")", activity.page)
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    fun windowInsetsReachPageInDp() {
        val activity = launch()
        // Insets.of takes left, top, right, bottom in pixels. At xxhdpi the density is 3, so 30,
        // 72, 9 and 144 become 10, 24, 3 and 48 dp.
        val insets = WindowInsets.Builder().setSystemWindowInsets(Insets.of(30, 72, 9, 144)).build()
        activity.webView.dispatchApplyWindowInsets(insets)
        // The script is guarded by a typeof check so it does nothing if the page's app object is
        // not defined yet.
        assertEquals("typeof app !== 'undefined' && app.emit('onWindowInsets', {\"top\":24,\"bottom\":48,\"left\":10,\"right\":3})", activity.page)
    }

    @Test
    fun backGoesToPageAndActivityStays() {
        val activity = launch()
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        // Both the down and the up events are needed for the back key to count as a press.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertEquals("app.emit('onBackPressed')", activity.page)
        // Back is handed to the page instead of closing the activity.
        assertFalse(activity.isFinishing)
    }

    @Test
    fun otherKeysGoToPage() {
        val activity = launch()
        // onKeyDown returns true, so the key is consumed, and the page gets the raw key code;
        // volume up is 24.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)))
        assertEquals("app.emit('onKeyDown', 24)", activity.page)
    }

    @Test
    fun localRequestsAreServedFromAssets() {
        val webView = launch().webView
        // A minimal GET request, enough to call the client's shouldInterceptRequest directly.
        fun request(url: String) = webView.webViewClient.shouldInterceptRequest(webView, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = false
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
        val css = request("local:///dir/file.css")!!
        assertEquals("text/css", css.mimeType)
        assertEquals("body{color:red}", css.data.reader().readText())
        val bin = request("local:///dir/file.bin")!!
        // An extension with no known type falls back to application/octet-stream.
        assertEquals("application/octet-stream", bin.mimeType)
        assertEquals("raw", bin.data.reader().readText())
        // Other schemes give null, so the WebView loads them itself.
        assertNull(request("https://portal.example/dir/file.css"))
        // A missing asset still gives a response, but one with null data, rather than a null
        // response.
        assertNull(request("local:///dir/missing.css")!!.data)
    }
}

/*
 * Calls each method of the AndroidJS bridge directly and checks its effect on the activity. The
 * effects are read from the page's last script, the window flags and system UI visibility, started
 * activities, toasts and the main looper. A fresh activity is launched for every test, because
 * JUnit builds a new instance of the class per test.
 */
package ae.bravirix.broker

import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.WindowManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class JSInterfaceTest {
    private val activity = launch()
    private val bridge = shadowOf(activity.webView).getJavascriptInterface("AndroidJS") as JSInterface
    /**
     * Reads whether FLAG_FULLSCREEN is set on the activity's window at the moment of the call.
     */
    private val fullscreen get() = activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0
    /**
     * These are the system UI visibility flags on the decor view, which the status bar methods
     * change.
     */
    private val ui get() = activity.window.decorView.systemUiVisibility

    @Test
    fun debugEmitsParams() {
        bridge.debug("{\"level\":\"info\"}")
        assertEquals("app.emit('phonegap_debug', {\"level\":\"info\"})", activity.page)
        bridge.debug("plain text")
        // Text that is not JSON is not passed through; the page gets undefined and a true flag
        // instead.
        assertEquals("app.emit('phonegap_debug', undefined, true)", activity.page)
    }

    @Test
    @Config(qualifiers = "night")
    fun getSettingsSendsInsetsAndNightMode() {
        bridge.getSettings()
        // With the night qualifier, dayNight is true, and the insets JSON is the same value that
        // the activity's windowInsets property gives.
        assertEquals("app.emit('phonegap_getSettings', {\"windowInsets\":${activity.windowInsets},\"dayNight\":true})", activity.page)
    }

    @Test
    fun hideSplashLeavesFullscreenAndFadesOut() {
        // The window is fullscreen while the splash is shown.
        assertTrue(fullscreen)
        val launchView = activity.launchView!!
        bridge.hideSplash()
        assertTrue(!fullscreen)
        // The splash fades out on the main looper, so the clock is advanced 1 second before it is
        // checked to be GONE and its reference cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.GONE, launchView.visibility)
        assertNull(activity.launchView)
    }

    @Test
    fun shareTextOpensChooserUnlessEmpty() {
        // The argument is a JSON string literal with its quotes; an empty string starts no
        // activity.
        bridge.shareText("\"\"")
        assertNull(shadowOf(activity).nextStartedActivity)
        bridge.shareText("\"Look at this\"")
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // Reading the wrapped intent with a class argument needs API 33 or higher.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        assertEquals("Look at this", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun showToastShowsText() {
        bridge.showToast("Saved")
        assertEquals("Saved", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun terminateFinishes() {
        bridge.terminate()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun registerForRemoteNotificationsSendsSameTokenEachTime() {
        bridge.registerForRemoteNotifications()
        // The token arrives through a task callback, so the main looper has to run before the emit
        // is visible on the page.
        shadowOf(Looper.getMainLooper()).idle()
        val first = activity.page!!
        assertTrue(first, first.matches(Regex("app\\.emit\\('phonegap_registerForRemoteNotifications', \\{\"token\":\"[^\"]+\"\\}\\)")))
        // debug overwrites page, so the second assertion only passes if a new emit with the same
        // token was made.
        bridge.debug("{}")
        bridge.registerForRemoteNotifications()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(first, activity.page)
    }

    @Test
    fun statusBarOverlaysWebViewSetsLayoutFullscreen() {
        bridge.statusBarOverlaysWebView(false)
        assertEquals(0, ui and View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        // Turning the overlay off clears LAYOUT_FULLSCREEN but keeps LAYOUT_STABLE set.
        assertNotEquals(0, ui and View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
        bridge.statusBarOverlaysWebView(true)
        assertNotEquals(0, ui and View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
    }

    @Test
    fun onlyDefaultStyleHasDarkIcons() {
        for (style in listOf(bridge::statusBarStyleLightContent, bridge::statusBarStyleBlackOpaque, bridge::statusBarStyleBlackTranslucent)) {
            // The default style is set again before each other style, so each style is shown to
            // clear the dark-icon flag that the default sets.
            bridge.statusBarStyleDefault()
            assertNotEquals(0, ui and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
            style()
            assertEquals(0, ui and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        }
    }

    @Test
    fun statusBarColorFromHexString() {
        bridge.statusBarBackgroundColorByHexString("336699")
        assertEquals(Color.parseColor("#336699"), activity.window.statusBarColor)
        bridge.statusBarBackgroundColorByHexString("33669")
        // A five-digit string leaves the status bar color as it was.
        assertEquals(Color.parseColor("#336699"), activity.window.statusBarColor)
    }

    @Test
    fun statusBarHideAndShow() {
        // The status bar is shown first, so hiding is checked starting from a window that is not
        // fullscreen.
        bridge.statusBarShow()
        bridge.statusBarHide()
        assertTrue(fullscreen)
        bridge.statusBarShow()
        assertTrue(!fullscreen)
    }
}

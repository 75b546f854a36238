/*
 * Status bar controls called from the page, each of which changes the activity window's flags or
 * colour directly. The four style names reduce to one flag: only default turns on dark status
 * icons, and every other style clears it. Below Android 6.0, styles have no effect.
 */
package ae.bravirix.broker

import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager

class JSInterfaceStatusBar {
    companion object {
        /**
         * Only the layout-fullscreen bit is changed: OR sets it, AND with its inverse clears it,
         * and the other flags set in onCreate are kept.
         */
        fun statusBarOverlaysWebView(context: Bravirix, doOverlay: Boolean) {
            if (doOverlay) {
                context.window.decorView.systemUiVisibility = context.window.decorView.systemUiVisibility.or(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
            } else {
                context.window.decorView.systemUiVisibility = context.window.decorView.systemUiVisibility.and(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN.inv())
            }
        }

        fun statusBarStyleDefault(context: Bravirix) {
            setStatusBarStyle(context, "default")
        }

        fun statusBarStyleLightContent(context: Bravirix) {
            setStatusBarStyle(context, "lightcontent")
        }

        fun statusBarStyleBlackOpaque(context: Bravirix) {
            setStatusBarStyle(context, "blackopaque")
        }

        fun statusBarStyleBlackTranslucent(context: Bravirix) {
            setStatusBarStyle(context, "blacktranslucent")
        }

        fun statusBarBackgroundColorByHexString(context: Bravirix, color: String) {
            try {
                // The # is prepended, so FF0000 becomes #FF0000; an eight-digit value such as
                // 80000000 is read as AARRGGBB.
                context.window.statusBarColor = Color.parseColor("#$color")
            } catch (e: Exception) {
                // Do nothing, error in color string
            }
        }

        fun statusBarHide(context: Bravirix) {
            // FLAG_FULLSCREEN hides the status bar itself, which is separate from the layout flag
            // that lets the page draw under it.
            context.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }

        fun statusBarShow(context: Bravirix) {
            context.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }

        private fun setStatusBarStyle(context: Bravirix, style: String) {
            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23 on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (style == "default") {
                    context.window.decorView.systemUiVisibility = context.window.decorView.systemUiVisibility.or(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
                } else {
                    context.window.decorView.systemUiVisibility = context.window.decorView.systemUiVisibility.and(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv())
                }
            }
        }
    }
}

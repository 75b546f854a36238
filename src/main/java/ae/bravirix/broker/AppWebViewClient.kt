/*
 * Serves requests whose URL scheme is local from the app's bundled assets, so the page can load
 * packaged files, and hands every other request to WebView's default handling; the MIME type comes
 * from the extension of the last path segment.
 */
package ae.bravirix.broker

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import java.io.IOException

/**
 * Класс для перехвата запросов из приложения и подмены их реальными локальными ресурсами
 */
class AppWebViewClient: WebViewClient() {
    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        if (request?.url?.scheme == "local") {
            val fname = request.url?.path?.drop(1)
            // Takes the text after the last dot; a name with no dot gives the whole segment, which
            // matches no case and so becomes application/octet-stream.
            val extension = request.url?.lastPathSegment?.substringAfterLast('.')
            val mime: String = when(extension) {
                "css" -> "text/css"
                "js" -> "application/javascript"
                "jpg" -> "image/jpeg"
                "jpeg" -> "image/jpeg"
                "png" -> "image/png"
                "webp" -> "image/webp"
                "ttf" -> "application/font"
                "woff" -> "application/font"
                "woff2" -> "application/font"
                "json" -> "application/json"
                "txt" -> "text/plain"
                "html" -> "text/html"
                else -> "application/octet-stream"
            }
            // A file missing from the assets gets no data, which WebView reports as not found.
            val stream = try { view?.context?.assets?.open(fname!!) } catch (e: IOException) { null }
            // Every type, binary ones included, is labelled with UTF-8 encoding.
            return WebResourceResponse(mime, "UTF-8", stream)
        } else {
            return super.shouldInterceptRequest(view, request)
        }
    }
}

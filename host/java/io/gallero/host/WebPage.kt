package io.gallero.host

import android.content.pm.PackageInfo
import android.os.Looper
import android.webkit.ValueCallback
import android.webkit.WebView
import com.getcapacitor.Bridge
import com.getcapacitor.BridgeActivity
import com.getcapacitor.MessageHandler
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWebView
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The web page's side of the Capacitor host: starts Capacitor's BridgeActivity (which loads the plugins
 * listed in assets/capacitor.plugins.json), sends each call as native-bridge.js does
 * (`androidBridge.postMessage(json)`), and reads the answer that the bridge evaluates in the WebView
 * (`window.Capacitor.fromNative(...)`). Runs inside a Robolectric test; the WebView needs
 * [RecordingShadowWebView] (`@Config(shadows = [RecordingShadowWebView::class])`).
 */
class WebPage {
    private val controller: ActivityController<BridgeActivity>
    val activity: BridgeActivity
    val bridge: Bridge
    private val androidBridge: MessageHandler
    private var nextCallbackId = 1
    private var seen = 0

    init {
        // Bridge checks the installed WebView's major version; Robolectric reports none unless told.
        ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply {
            packageName = "com.google.android.webview"
            versionName = "130.0.6723.102"
        })
        controller = Robolectric.buildActivity(BridgeActivity::class.java).setup()
        activity = controller.get()
        bridge = activity.bridge
        androidBridge = shadowOf(bridge.webView).getJavascriptInterface("androidBridge") as MessageHandler
    }

    /** Calls [method] of [plugin] with [options] and waits up to [timeoutMs] for the first answer to it. */
    fun call(method: String, options: JSONObject = JSONObject(), plugin: String = PLUGIN, timeoutMs: Long = 60_000): JSONObject {
        val callbackId = (nextCallbackId++).toString()
        send(callbackId, method, options, plugin)
        return awaitAnswer(callbackId, timeoutMs)
    }

    /** Sends a call without waiting; its answers are read with [awaitAnswer]. */
    fun send(callbackId: String, method: String, options: JSONObject = JSONObject(), plugin: String = PLUGIN) {
        val message = JSONObject()
            .put("callbackId", callbackId)
            .put("pluginId", plugin)
            .put("methodName", method)
            .put("options", options)
        androidBridge.postMessage(message.toString())
    }

    private val answers = mutableListOf<JSONObject>()

    /** Runs the plugin thread and the main looper until an answer to [callbackId] arrives, and returns it. */
    fun awaitAnswer(callbackId: String, timeoutMs: Long = 60_000): JSONObject {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (true) {
            drain()
            answers.indexOfFirst { it.optString("callbackId") == callbackId }.takeIf { it >= 0 }?.let {
                return answers.removeAt(it)
            }
            check(System.currentTimeMillis() < deadline) { "no answer to call $callbackId in $timeoutMs ms" }
            Thread.sleep(20)
        }
    }

    private fun drain() {
        val pluginThreadIdle = CountDownLatch(1)
        bridge.execute { pluginThreadIdle.countDown() } // the HandlerThread that runs plugin methods, FIFO
        pluginThreadIdle.await(10, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle() // runs webView.post { evaluateJavascript(...) }
        val scripts = (Shadow.extract<Any>(bridge.webView) as RecordingShadowWebView).evaluated
        while (seen < scripts.size) {
            val js = scripts[seen++]
            val prefix = "window.Capacitor.fromNative("
            if (js.startsWith(prefix)) answers.add(JSONObject(js.substring(prefix.length, js.length - 1)))
        }
    }

    fun close() {
        controller.pause().stop().destroy()
    }

    companion object {
        const val PLUGIN = "GalleroSDKCapacitor"
    }
}

/** ShadowWebView keeps only the last evaluated script; this one keeps them all, in order. */
@Implements(WebView::class)
class RecordingShadowWebView : ShadowWebView() {
    val evaluated: MutableList<String> = CopyOnWriteArrayList()

    @Implementation
    override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        evaluated.add(script)
        super.evaluateJavascript(script, callback)
    }
}

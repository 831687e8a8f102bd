package io.gallero.host

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/**
 * The start: the plugin in its Capacitor host, driven by a calls file as a web page's JavaScript would
 * drive it. Each entry of the file is `{"method": ..., "options": {...}}`; each answer is printed as one
 * line of JSON; `${basedir}` in the file stands for the project folder. Run it with `mvn -q test -Dtest=GalleroHost -Dcalls=host/calls.json`.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingShadowWebView::class])
class GalleroHost {
    @Test
    fun run() {
        val base = File(System.getProperty("gallero.basedir", "."))
        // ${basedir} in the calls file stands for the project folder, so calls can name the files it ships.
        val calls = JSONArray(File(base, System.getProperty("calls", "host/calls.json")).readText().replace("\${basedir}", base.absolutePath))
        val page = WebPage()
        try {
            for (i in 0 until calls.length()) {
                val call = calls.getJSONObject(i)
                val answer = page.call(call.getString("method"), call.optJSONObject("options") ?: JSONObject())
                println(JSONObject().put("method", call.getString("method")).put("answer", answer))
            }
        } finally {
            page.close()
        }
    }
}

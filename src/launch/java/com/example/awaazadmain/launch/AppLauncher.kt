/*
 * Runs the app inside Robolectric and reports each resulting screen as plain text. start() marks
 * the network as validated and loads the seed files before MainActivity is built. It then plays
 * the actions, calling settle() after launch and after each action. settle() advances the main
 * looper, turns the intents the app started into the controllers kept in activities and services,
 * and prints the top screen with print() and texts(). Seed media given as relative file names are
 * served by a loopback HTTP server that serve() starts on first use.
 */
package com.example.awaazadmain.launch

import android.app.Activity
import android.app.Service
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.example.awaazadmain.AwaazApplication
import com.example.awaazadmain.ui.activity.MainActivity
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.FileOutputStream
import java.net.InetAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.Executors
import java.net.InetSocketAddress
import java.time.Duration
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.Request
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast

/**
 * The start: Robolectric plays the host. It builds AwaazApplication and MainActivity, loads the
 * seed file into the stand-ins, passes on the activities and services that the app starts (as the
 * system would), and prints every screen the app shows. Optional actions (launch.actions) act as a
 * user: click:ID, type:ID=text, item:LIST_ID=N (tap row N), hold:LIST_ID=N (long-press), back,
 * wait:MS, separated by ';'.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = AwaazApplication::class, qualifiers = "w411dp-h891dp") // a common phone size
class AppLauncher {
    private val activities = mutableListOf<ActivityController<out Activity>>()
    private val app get() = RuntimeEnvironment.getApplication()

    private fun start(): Activity {
        // The device's network is up and validated, as on a phone that is online.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance()
            .also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) })
        // An unset property splits into one empty string, which the filter drops; "a.json,,b.json"
        // loads two files.
        System.getProperty("launch.seed").orEmpty().split(',').filter { it.isNotBlank() }.forEach { loadSeed(File(it)) }
        activities += Robolectric.buildActivity(MainActivity::class.java).setup()
        settle()
        System.getProperty("launch.actions").orEmpty().split(';').map { it.trim() }.filter { it.isNotEmpty() }.forEach { act ->
            println("\n>>> $act")
            val top = current()
            when {
                act == "back" -> top.onBackPressedDispatcher.onBackPressed()
                // Looper time and real time both advance by the given milliseconds, so work on
                // other threads, such as the HTTP server's, moves on too; a value that is not a
                // number throws.
                act.startsWith("wait:") -> act.removePrefix("wait:").toLong().let { idle(it); Thread.sleep(it) }
                act.startsWith("click:") -> find(top, act.removePrefix("click:")).performClick()
                // Both prefixes are five characters long; "list=3" gives id "list" and position 3,
                // and a value without '=' fails in the destructuring.
                act.startsWith("item:") || act.startsWith("hold:") -> act.substring(5).split('=', limit = 2).let { (id, index) ->
                    val row = (find(top, id) as RecyclerView).findViewHolderForAdapterPosition(index.toInt())!!.itemView
                    row.findViewById<TextView>(com.example.awaazadmain.R.id.tvTitle)?.let { println("    (row: ${it.text})") }
                    if (act.startsWith("item:")) row.performClick() else row.performLongClick()
                }
                act.startsWith("type:") -> act.removePrefix("type:").split('=', limit = 2).let { (id, text) ->
                    (find(top, id) as EditText).apply { requestFocus(); setText(text) }
                }
                else -> error("unknown action $act")
            }
            settle()
        }
        return current()
    }

    /** A content url without a scheme is a file beside the seed file, served over HTTP on this machine. */
    private fun loadSeed(file: File) {
        val json = JsonParser.parseString(file.readText()).asJsonObject
        json.getAsJsonArray("content")?.map { it.asJsonObject }?.forEach { item ->
            val url = item.get("url")?.asString ?: return@forEach
            // A url without a scheme is a file name beside the seed: "ep1.wav" next to
            // /seeds/seed.json becomes the http url that serve(/seeds/ep1.wav) returns.
            if (!url.contains("://")) item.addProperty("url", serve(File(file.absoluteFile.parentFile, url)))
        }
        standin.Seed.load(json.toString())
    }

    /**
     * Port 0 lets the system pick a free port, and the cached thread pool lets several responses
     * stream at once, so one paced WAV holds up no other request.
     */
    private val server: HttpServer by lazy {
        HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
            .apply { executor = Executors.newCachedThreadPool(); start() }
    }

    /**
     * createContext rejects a path registered before, so each file name is registered once; the
     * file is read again on every request.
     */
    private val served = mutableSetOf<String>()

    private fun serve(file: File): String {
        val path = "/" + file.name
        if (served.add(path)) server.createContext(path) { exchange ->
            val bytes = file.readBytes()
            // A WAV file is sent at its own byte rate, as a stream arrives; the host has no sound
            // device to pace playback otherwise.
            val byteRate = if (bytes.size > 44 && String(bytes, 0, 4) == "RIFF")
                // Offset 28 of a WAV header holds the byte rate as a little-endian 32-bit value;
                // 16-bit mono at 16000 Hz gives 32000. Other files, and files of 44 bytes or less,
                // get 0 and no pauses.
                ByteBuffer.wrap(bytes, 28, 4).order(ByteOrder.LITTLE_ENDIAN).int else 0
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { out ->
                bytes.asList().chunked(4096).forEach { chunk ->
                    out.write(chunk.toByteArray())
                    out.flush()
                    // Sleeps for the chunk's play time: 4096 bytes at 32000 bytes per second is
                    // 4096*1000/32000 = 128 ms, and a shorter last chunk sleeps less.
                    if (byteRate > 0) Thread.sleep(chunk.size * 1000L / byteRate)
                }
            }
        }
        return "http://${server.address.hostString}:${server.address.port}$path"
    }

    private fun current(): FragmentActivity =
        activities.last { !it.get().isFinishing }.get() as FragmentActivity

    /** The open dialogs (bottom sheets) first, as they are on top, then the activity. */
    private fun find(activity: FragmentActivity, idName: String): View {
        val id = activity.resources.getIdentifier(idName, "id", activity.packageName)
        // Showing dialogs are searched before the activity window and the first match wins, so an
        // id in a bottom sheet hides the same id beneath it.
        return (dialogs(activity).map { it.second } + activity.window.decorView.rootView)
            .firstNotNullOfOrNull { it.findViewById<View>(id) }
            ?: error("no view $idName on ${activity.javaClass.simpleName}")
    }

    private fun dialogs(activity: FragmentActivity) = activity.supportFragmentManager.fragments
        .filterIsInstance<DialogFragment>().mapNotNull { f -> f.dialog?.takeIf { it.isShowing }?.window?.let { f to it.decorView } }

    private fun idle(ms: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    }

    /** Lets the app run, passes on what it started, and prints the screen on top. */
    private fun settle() {
        // The first round idles 1200 ms and later ones 200 ms, so at most 1200 + 19*200 = 5000 ms
        // of looper time pass; the loop ends at the first round that started nothing.
        repeat(20) { round ->
            idle(if (round == 0) 1200 else 200)
            Thread.sleep(50)
            val shadowApp = shadowOf(app)
            var started = false
            shadowApp.nextStartedService?.let { startService(it); started = true }
            shadowApp.nextStartedActivity?.let { intent ->
                started = true
                // An intent without a component is printed with its extras instead of launched; it
                // still counts as started, so another round follows.
                val component = intent.component ?: return@let println("--- system screen: ${intent.action} ${intent.extras?.let { e -> e.keySet().associateWith { k -> e.get(k) } } ?: ""}")
                @Suppress("UNCHECKED_CAST")
                val cls = Class.forName(component.className) as Class<out Activity>
                // Live earlier instances of the same class are paused and stopped first;
                // activities of other classes are left as they are.
                activities.filter { it.get().javaClass == cls && !it.get().isFinishing }.forEach { it.pause().stop() }
                activities += Robolectric.buildActivity(cls, intent).setup()
            }
            if (!started) return print(current())
        }
        print(current())
    }

    private fun startService(intent: Intent) {
        val component = intent.component ?: return println("--- service intent without component: ${intent.action}")
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(component.className) as Class<out Service>
        // One controller per service class: onCreate runs on the first start only, and every
        // intent reaches onStartCommand with flags 0 and start id 1.
        services.getOrPut(cls) { Robolectric.buildService(cls, intent).create() }.withIntent(intent).startCommand(0, 1)
    }
    private val services = mutableMapOf<Class<out Service>, org.robolectric.android.controller.ServiceController<out Service>>()

    private fun print(activity: FragmentActivity) {
        println("=== screen: ${activity.javaClass.simpleName}" +
            activity.supportFragmentManager.fragments.filter { it.isVisible }
                .joinToString("") { " / " + it.javaClass.simpleName })
        texts(activity.window.decorView.rootView)
        // Printed only when the count grew since the last print: with toasts at 1 and two shown,
        // only the latest text is printed and toasts becomes 2.
        ShadowToast.getTextOfLatestToast()?.takeIf { ShadowToast.shownToastCount() > toasts }?.let {
            toasts = ShadowToast.shownToastCount()
            println("--- toast: $it")
        }
        dialogs(activity).forEach { (fragment, view) ->
            println("--- on top: ${fragment.javaClass.simpleName}")
            texts(view)
        }
    }

    private var toasts = 0

    private fun texts(v: View) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!v.isShown) return
        // EditTexts print even when empty, so input fields show; other TextViews need non-blank
        // text.
        if (v is TextView && (v.text.isNotBlank() || v is EditText)) {
            // runCatching covers ids that have no resource name; those lines fall back to the
            // class name.
            val name = if (v.id != View.NO_ID) runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull() else null
            val error = (v as? EditText)?.error?.let { "  (error: $it)" } ?: ""
            println("  [${name ?: v.javaClass.simpleName}] ${v.text.toString().replace('\n', ' ')}$error")
        }
        if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i))
    }

    @Test
    fun launch() {
        start()
        server.stop(0)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun screenshot() {
        val root = start().window.decorView.rootView
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        val out = File(System.getProperty("screenshot.file", "target/screenshot.png"))
        FileOutputStream(out).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("wrote ${out.absolutePath} ${bmp.width}x${bmp.height}")
        server.stop(0)
    }
}

/** mvn -q test-compile exec:exec@launch -Dseed=FILE [-Dlaunch.method=screenshot] [-Dactions='click:tabSearch;...'] */
fun main(args: Array<String>) {
    val method = args.getOrNull(0) ?: "launch"
    args.getOrNull(1)?.let { System.setProperty("launch.seed", it) }
    args.getOrNull(2)?.let { System.setProperty("launch.actions", it) }
    val result = JUnitCore().run(Request.method(AppLauncher::class.java, method))
    result.failures.forEach { System.err.println(it.trace) }
    println("launcher: ${if (result.wasSuccessful()) "OK" else "FAILED"}")
    // exitProcess ends the JVM at once, along with any server threads still alive, and maps
    // success to 0 and failure to 1.
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

// Not a stand-in itself: the start command. It does the host's part only: starts the stand-ins,
// launches MainActivity under Robolectric, then carries out the `;`-separated steps of the
// `steps` system property, printing the screen after each:
//   mvn -q test -Dtest=StartApp -Dsteps='type usernameEt demo; type passwordEt demo123; click loginBtn; wait; screen'
// Steps: tab N | type ID TEXT | click ID | pick ID N | row PORT | wait | services | pause | resume
//        | screen | shot FILE   (ID = a view's resource name on the current page)
// Not named *Test, so `mvn test` leaves it out.
package stubs

import android.app.Service
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.core.view.drawToBitmap
import com.google.android.material.tabs.TabLayout
import id.norvoto.proxy.MainActivity
import id.norvoto.proxy.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp")
class StartApp {
    private lateinit var activity: MainActivity
    private val services = mutableMapOf<String, ServiceController<out Service>>()
    private var startId = 0

    @Test
    fun start() {
        StandIns.start()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        idle(5)
        println(screen())
        for (step in System.getProperty("steps", "screen").split(';').map { it.trim() }.filter { it.isNotEmpty() }) {
            println("> $step")
            val (cmd, arg, text) = (step.split(' ', limit = 3) + listOf("", "")).take(3)
            when (cmd) {
                "tab" -> activity.findViewById<TabLayout>(R.id.tab_layout).getTabAt(arg.toInt())!!.select()
                "type" -> (find(arg) as EditText).setText(text)
                "click" -> find(arg).let { if (it.isEnabled) it.performClick() else println("(disabled: not clicked)") }
                "pick" -> (find(arg) as Spinner).setSelection(text.toInt())
                "row" -> views(page()).first { row ->
                    row is ViewGroup && row.hasOnClickListeners() && views(row).any { (it as? TextView)?.text?.toString() == arg }
                }.performClick()
                "wait" -> settle()
                "services" -> deliverServices()
                "pause" -> controller.pause()
                "resume" -> controller.resume()
                "screen" -> {}
                "shot" -> File(arg).outputStream().use { activity.window.decorView.drawToBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
                else -> error("unknown step: $step")
            }
            idle(5)
            println(screen())
        }
    }

    private fun idle(rounds: Int = 1) = repeat(rounds) {
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    /** Idles until the screen has not changed for 2 s (at most 30 s): background work is real threads. */
    private fun settle() {
        var last = ""
        var stable = 0
        for (i in 0 until 300) {
            idle()
            val now = screen()
            if (now == last) { if (++stable >= 20) return } else { stable = 0; last = now }
        }
    }

    /** Delivers the services the app started (or stopped), as Android would; stopSelf ends a service. */
    private fun deliverServices() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            val intent = app.nextStartedService ?: break
            @Suppress("UNCHECKED_CAST") val cls = Class.forName(intent.component!!.className) as Class<out Service>
            println("service ${cls.simpleName} <- ${intent.action}")
            services.getOrPut(cls.name) { Robolectric.buildService(cls, intent).create() }.withIntent(intent).startCommand(0, ++startId)
        }
        idle(10)
        while (true) services.remove((app.nextStoppedService ?: break).component!!.className)?.destroy()
        services.entries.removeIf { (_, c) -> shadowOf(c.get()).isStoppedBySelf.also { if (it) c.destroy() } }
        idle(5)
    }

    private fun page(): View =
        activity.supportFragmentManager.findFragmentByTag("f" + activity.viewPager.currentItem)!!.requireView()

    private fun find(name: String): View {
        val id = activity.resources.getIdentifier(name, "id", activity.packageName)
        return page().findViewById<View>(id) ?: activity.findViewById<View>(id) ?: error("no view $name on this page")
    }

    private fun views(v: View): Sequence<View> = sequenceOf(v) +
        ((v as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { views(g.getChildAt(it)) } } ?: emptySequence())

    /** Every shown view of the current page with a resource name or text (a WebView: its URL): name, class, text, enabled. */
    private fun screen(): String {
        val tabs = activity.findViewById<TabLayout>(R.id.tab_layout)
        val sb = StringBuilder("tabs: " + (0 until tabs.tabCount).joinToString(" ") {
            tabs.getTabAt(it)!!.let { t -> if (t.isSelected) "[${t.text}]" else "${t.text}" }
        } + "\n")
        fun walk(v: View, depth: Int) {
            if (!v.isShown) return
            val name = if (v.id != View.NO_ID) runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull() else null
            val text = (v as? TextView)?.text?.toString()?.takeIf { it.isNotEmpty() } ?: (v as? WebView)?.url
            if (name != null || text != null) {
                sb.append("  ".repeat(depth)).append(name ?: "-").append(' ').append(v.javaClass.simpleName)
                if (text != null) sb.append(" \"").append(text.replace("\n", "\\n")).append('"')
                sb.append(if (v.isEnabled) " enabled" else " disabled").append('\n')
            }
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i), depth + 1)
        }
        walk(page(), 0)
        return sb.toString()
    }
}

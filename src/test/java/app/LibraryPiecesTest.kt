package app

import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.content.Context
import android.graphics.Typeface
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import app.context.ContextNode
import app.proxy.scan.DispatchRunnable
import app.proxy.scan.SerialExecutor
import app.proxy.ui.*
import app.transition.TransitionManager
import id.norvoto.proxy.MainActivity
import id.norvoto.proxy.R
import id.norvoto.proxy.Secrets
import kotlinx.coroutines.*
import okhttp3.CookieJar
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import stubs.StandIns
import java.time.Duration
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine

/** Job 17: the library pieces of the first commit, each through its public call. */
@RunWith(RobolectricTestRunner::class)
class LibraryPiecesTest {
    private val looper get() = shadowOf(Looper.getMainLooper())

    @Test
    fun contextNodeChain() {
        val name = CoroutineName("a")
        val ctx = ContextNode(NonCancellable, ContextNode(Dispatchers.IO, name))
        assertSame(Dispatchers.IO, ctx[ContinuationInterceptor])
        assertSame(name, ctx[CoroutineName])
        assertNull(ctx[CoroutineExceptionHandler])
        assertEquals(ContextNode(NonCancellable, name), ctx.minusKey(ContinuationInterceptor))
        assertSame(ctx, ctx.minusKey(CoroutineExceptionHandler))
        assertEquals(ContextNode(CoroutineName("b"), ContextNode(NonCancellable, Dispatchers.IO)), ctx + CoroutineName("b"))
        assertEquals(ContextNode(name, ContextNode(Dispatchers.IO, NonCancellable)), ctx)
        assertNotEquals(ContextNode(NonCancellable, name), ctx)
        assertEquals("[CoroutineName(a), Dispatchers.IO, NonCancellable]", ctx.toString())
    }

    @Test
    fun beginDelayedTransitionFadesAndReleasesTheRoot() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val root = LinearLayout(activity)
        val hidden = TextView(activity).apply { text = "x" }
        val removed = TextView(activity).apply { text = "y" }
        root.addView(hidden)
        root.addView(removed)
        activity.setContentView(root)
        looper.idle()
        ShadowChoreographer.setPaused(true) // frames only as the clock is moved, so the fade can be seen midway
        TransitionManager.beginDelayedTransition(root, null)
        assertTrue(TransitionManager.sceneRoots.contains(root))
        hidden.visibility = View.GONE
        root.removeView(removed)
        repeat(10) { looper.idleFor(Duration.ofMillis(20)) }
        // mid-fade: the hidden view is still drawn, the removed one lives in the root's overlay
        assertFalse(TransitionManager.sceneRoots.contains(root))
        assertEquals(1, (TransitionManager.getRunningTransitions()[root] as List<*>).size)
        assertEquals(View.VISIBLE, hidden.visibility)
        assertTrue(hidden.transitionAlpha < 1f)
        assertNotNull(removed.parent)
        assertSame(removed, removed.getTag(R.id.transition_transform))
        repeat(50) { looper.idleFor(Duration.ofMillis(20)) }
        assertEquals(View.GONE, hidden.visibility)
        assertEquals(1f, hidden.transitionAlpha)
        assertNull(removed.parent)
        assertNull(removed.getTag(R.id.transition_transform))
        assertTrue((TransitionManager.getRunningTransitions()[root] as List<*>).isEmpty())
    }

    @Test
    fun dispatchRunnableLibraryBranches() {
        var font: Typeface? = null
        DispatchRunnable(object : ResourcesCompat.FontCallback() {
            override fun onFontRetrieved(typeface: Typeface) { font = typeface }
            override fun onFontRetrievalFailed(reason: Int) {}
        }, 0, Typeface.MONOSPACE).run()
        assertSame(Typeface.MONOSPACE, font)

        // 3: the profile write is posted 5 to 6 s later
        DispatchRunnable(null, 3, RuntimeEnvironment.getApplication()).run()
        val delay = looper.nextScheduledTaskTime.toMillis() - android.os.SystemClock.uptimeMillis()
        assertTrue("$delay", delay in 5000..5999)
        looper.idleFor(Duration.ofSeconds(6))

        // default: the serial executor runs one task at a time, in order, also after a task throws
        val executor = SerialExecutor(Executors.newFixedThreadPool(3) { Thread(it).apply { setUncaughtExceptionHandler { _, _ -> } } })
        val order = Collections.synchronizedList(ArrayList<Int>())
        val busy = AtomicInteger()
        val done = CountDownLatch(4)
        for (i in 1..4) executor.execute {
            assertEquals(1, busy.incrementAndGet())
            Thread.sleep(20)
            order.add(i)
            busy.decrementAndGet()
            done.countDown()
            if (i == 2) throw IllegalStateException("task 2")
        }
        assertTrue(done.await(5, TimeUnit.SECONDS))
        assertEquals(listOf(1, 2, 3, 4), order)
    }

    @Test
    fun statusReceiverNotifiesItsSecondTarget() {
        val context = RuntimeEnvironment.getApplication()
        var notified = 0
        context.registerReceiver(StatusReceiver(1, BroadcastTarget { notified++ }), IntentFilter("test.STATUS"), Context.RECEIVER_NOT_EXPORTED)
        context.sendBroadcast(Intent("test.STATUS").setPackage(context.packageName))
        looper.idle()
        assertEquals(1, notified)
    }

    @Test
    fun startSocksProxyAddsOnlyWorkingHosts() {
        StandIns.start()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.viewPager.currentItem = 1
        var fragment: ProxyFragment? = null
        for (i in 0 until 200) {
            fragment = activity.supportFragmentManager.fragments.filterIsInstance<ProxyFragment>().firstOrNull { it.isResumed }
            if (fragment != null) break
            looper.idleFor(Duration.ofMillis(20))
        }
        val proxy = fragment!!
        SessionCookieJar.proxyConfig = ProxyConfig("demo", "admin", "Paket A", "pa_user", "pa_pass", "127.0.0.1",
            StandIns.rotatingPort, 0, StandIns.stickyMin, StandIns.stickyMax, true, false, true, false, "socks5", 0)
        val good = StandIns.stickyMin
        val refused = StandIns.refusedPorts.first()
        runBlocking {
            proxy.startSocksProxy("127.0.0.1", good)
            proxy.startSocksProxy("127.0.0.1", refused)
        }
        looper.idle()
        val url = "socks5://pa_user:pa_pass@127.0.0.1:$good"
        assertEquals(listOf(url), proxy.workingHosts)
        assertTrue(proxy.hostLabels[url]!!.isNotEmpty() && proxy.hostProviders[url]!!.isNotEmpty())
        assertTrue(proxy.hostPings[url]!! >= 0 && proxy.hostRtts[url]!! >= 0 && proxy.hostQualities[url]!! > 0)
        assertEquals(View.GONE, proxy.scanEmptyTv.visibility)
        SessionCookieJar.proxyConfig = null
    }

    @Test
    fun coroutinePiecesRunThroughTheirPublicCalls() {
        StandIns.start()
        @Suppress("UNCHECKED_CAST")
        val ip = runBlocking { withContext(Dispatchers.IO, ResolveHostCoroutine("localhost", null) as suspend CoroutineScope.() -> Any?) }
        assertEquals("127.0.0.1", ip)

        // requestViaProxy resumes ProxyRepositoryContinuation with the lookup's body: fetchIpInfo's last step
        val latch = CountDownLatch(1)
        var result: kotlin.Result<Any?>? = null
        val completion = Continuation<Any?>(EmptyCoroutineContext) { result = it; latch.countDown() }
        suspend {
            IpInfoClient.requestViaProxy("127.0.0.1", StandIns.stickyMin, "pa_user", "pa_pass",
                Secrets.INSTANCE.ipApiHost, "/json/?fields=status,query,country", 10000)
        }.startCoroutine(ProxyRepositoryContinuation(IpInfoClient, completion))
        assertTrue(latch.await(15, TimeUnit.SECONDS))
        assertTrue((result!!.getOrThrow() as IpInfo).ip.startsWith("127.0.0."))
    }

    @Test
    fun httpClientFactoryBuildsTheThreeClients() {
        val headered = HttpClientFactory.HEADERED_CLIENT.invoke()
        assertEquals(listOf(20_000, 30_000, 10_000), listOf(headered.connectTimeoutMillis, headered.readTimeoutMillis, headered.writeTimeoutMillis))
        assertTrue(headered.interceptors.single() is HeaderInterceptor)
        assertSame(IpInfoClient.cookieJar, headered.cookieJar)
        val short = HttpClientFactory.SHORT_TIMEOUT_CLIENT.invoke()
        assertEquals(listOf(10_000, 10_000), listOf(short.connectTimeoutMillis, short.readTimeoutMillis))
        assertTrue(short.interceptors.isEmpty())
        assertSame(CookieJar.NO_COOKIES, short.cookieJar)
        val none = HttpClientFactory.NO_TIMEOUT_CLIENT.invoke()
        assertEquals(listOf(20_000, 0, 0), listOf(none.connectTimeoutMillis, none.readTimeoutMillis, none.writeTimeoutMillis))
        assertTrue(none.interceptors.single() is HeaderInterceptor)
        assertSame(IpInfoClient.cookieJar, none.cookieJar)
    }
}

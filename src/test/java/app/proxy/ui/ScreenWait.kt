package app.proxy.ui

import android.os.Looper
import android.view.View
import java.time.Duration
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** Idles the main looper (with real time for the IO threads) until [cond] holds, at most [tries] rounds. */
internal fun waitFor(tries: Int, cond: () -> Boolean) {
  for (i in 0 until tries) {
    if (cond()) return
    Thread.sleep(5)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
  }
  assertTrue("the screen did not change", cond())
}

/** Clicks [v] as a user does and runs what the click posted. */
internal fun tap(v: View) {
  v.performClick()
  shadowOf(Looper.getMainLooper()).idle()
}

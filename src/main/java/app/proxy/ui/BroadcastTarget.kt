package app.proxy.ui

/** StatusReceiver's second target (any $r8$classId but 0): notified of each broadcast the receiver gets. */
fun interface BroadcastTarget {
    fun onBroadcast()
}

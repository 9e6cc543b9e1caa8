/*
 * Drives the proxy screen. onViewCreated binds every view and wires its listeners, then everything
 * is redrawn from shared state: SessionCookieJar, the running flag of ProxyVpnService, and the
 * session cookie from SessionStore. Account loading and IP checks run as coroutines on the view
 * lifecycle scope. Port results land in okResults and failResults, which renderScanResults draws
 * incrementally. A status broadcast receiver lives from onViewCreated to onDestroyView, and a
 * PollTask is posted in onResume and removed in onPause. applyRunningState is the central refresh:
 * it locks or unlocks controls, writes the status line, and starts IP checks when the tunnel stops
 * or has run long enough.
 */
package app.proxy.ui

import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.Gravity
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.proxy.data.SessionStore
import app.proxy.task.PollTask
import app.proxy.util.formatBytes
import hev.htproxy.TProxyService
import id.norvoto.proxy.ProxyVpnService
import id.norvoto.proxy.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The layout comes from the constructor argument, so all views exist by onViewCreated. That is
 * where every lateinit view field is assigned, and the helpers that can run earlier or later check
 * isInitialized first.
 */
class ProxyFragment : Fragment(R.layout.fragment_proxy) {

    /**
     * Created in onViewCreated. sessionCookie() returning null is the "not logged in" test used
     * throughout this class, so onResume and the update helpers need onViewCreated to have run
     * first.
     */
    lateinit var store: SessionStore
    /**
     * Bound to the main looper, so the posted PollTask runs on the UI thread. onPause removes it
     * through this same handler.
     */
    val handler = Handler(Looper.getMainLooper())

    // views
    lateinit var accountTv: TextView
    lateinit var modeGroup: RadioGroup
    lateinit var countryEt: EditText
    lateinit var countryHintTv: TextView
    lateinit var toggleBtn: Button
    lateinit var statusTv: TextView
    lateinit var activeTable: LinearLayout
    lateinit var statsRow: View
    lateinit var statsUpValueTv: TextView
    lateinit var statsDownValueTv: TextView
    lateinit var ipCheckCard: LinearLayout
    lateinit var ipCheckStatusTv: TextView
    lateinit var ipCheckRefreshBtn: Button
    lateinit var ipCheckResultTv: TextView
    lateinit var ipCheckBox: LinearLayout     // baris hasil cek IP
    lateinit var ipCheckLabelTv: TextView

    lateinit var mustFillCard: View          // "wajib isi akun proxy" — tampil saat needs_own_proxy
    lateinit var acctMgmtCard: View          // kartu kelola akun proxy
    lateinit var acctMgmtStatusTv: TextView
    lateinit var acctEditBtn: Button
    lateinit var acctDeleteBtn: Button
    lateinit var acctForm: View
    lateinit var acctLoginEt: EditText
    lateinit var acctPassEt: EditText
    lateinit var acctPassEyeBtn: TextView
    lateinit var acctPassHintTv: TextView
    lateinit var acctProtoRg: RadioGroup
    lateinit var acctSaveBtn: Button
    lateinit var acctCancelBtn: Button
    lateinit var acctFormStatusTv: TextView
    lateinit var accountSpinner: Spinner
    lateinit var ipEt: EditText
    lateinit var scanIpBox: View
    lateinit var portsEt: EditText
    lateinit var portsMinusBtn: View
    lateinit var portsPlusBtn: View
    lateinit var proxyScroll: ScrollView
    lateinit var scanCard: View            // kartu "Hasil Cek"
    lateinit var scanBtn: Button
    lateinit var scanHeaderTv: TextView
    lateinit var scanSummaryTv: TextView
    lateinit var scanProgress: ProgressBar
    lateinit var scanStatusTv: TextView
    lateinit var scanEmptyTv: TextView
    lateinit var scanLayout: LinearLayout
    lateinit var okBox: LinearLayout      // port aktif
    lateinit var failBox: LinearLayout    // port gagal (abu-abu)
    lateinit var testBtn: Button
    lateinit var testHintTv: TextView
    lateinit var diagTv: TextView

    val ipRegex = Regex("^((25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9][0-9]|[0-9])\\.){3}(25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9][0-9]|[0-9])$")

    // bobot lebar kolom tabel (PORT, IP ADDRESS, NEGARA, ISP, ASN)
    val columnWeights = floatArrayOf(1.15f, 1.5f, 1.0f, 1.2f, 0.8f)

    // ── runtime state ─────────────────────────────────────────────────────────
    var scanBusy          = false
    /**
     * Set when fetchAccounts launches its request. While it is true, further fetchAccounts calls
     * return at once, so onResume cannot start a second concurrent request.
     */
    var accountsRequested = false
    /**
     * Mirrors whether acctForm is shown. applyRunningState reads it to close an open form when the
     * tunnel starts.
     */
    var acctFormVisible   = false
    /**
     * Flipped by the eye button, and reset to false whenever fillAccountForm reopens the form.
     */
    var acctPassVisible   = false
    /**
     * Limits the automatic IP check to one per running period. It is set when startIpCheck
     * succeeds while running and cleared when a non-running state is applied.
     */
    var autoScanDone      = false
    /**
     * True only while populateAccountSpinner swaps the adapter and sets the selection.
     */
    @JvmField var spinnerUpdating   = false
    /**
     * Null until the first state applied without a message. Comparing it with the new state
     * detects the moment the tunnel goes from running to stopped.
     */
    var lastRunning: Boolean? = null
    /**
     * A new instance is made on each onResume. onPause removes it by this reference and then
     * clears the field.
     */
    var pollTask: PollTask? = null
    var statusReceiver: StatusReceiver? = null
    var accountsJob: Job? = null
    var scanJob: Job? = null
    var ipCheckJob: Job? = null
    var lastLogTime       = 0L
    /** Set when a port check ends without Done or Error; ScanTask 1 then shows the interruption. */
    @JvmField var scanInterrupted = false

    /**
     * Ordered results drawn by renderScanResults from index okRendered onward. selectPortView
     * finds entries here by port.
     */
    @JvmField val okResults   = ArrayList<ScanResult>()
    /**
     * Each entry is a port and its error text. The text is shown in the ISP column of the fail
     * rows.
     */
    @JvmField val failResults = ArrayList<Pair<Int, String>>()
    var testTotal   = 0   // total port (untuk progress "X/Y port" saat scan berjalan)
    /**
     * Ports whose row has already faded in. add() returns false for a repeat, so rows rebuilt
     * later appear without animating again.
     */
    @JvmField val shownOkPorts = mutableSetOf<Int>()
    @JvmField val shownFailPorts = mutableSetOf<Int>()
    /**
     * okRendered and failRendered count the rows already in okBox and failBox. Every full rebuild
     * resets them to 0, so the next loop redraws from the start.
     */
    var okRendered = 0
    var failRendered = 0
    var failHeaderAdded = false
    var failHeaderTv: TextView? = null
    /**
     * Selected port at the last rebuild. When it changes, renderScanResults redraws every row so
     * the highlight moves.
     */
    var lastPortKey: Int? = null
    /**
     * Keeps the card's fade-in to its first appearance. It is cleared only when the results become
     * empty.
     */
    var scanCardAnimated = false
    /**
     * Start time of the last IP check. applyRunningState waits until more than 5000 ms have passed
     * since then before an automatic check.
     */
    var lastIpCheckMs = 0L
    /**
     * Joined text of the active-table row. Null while the table is hidden, so the next draw counts
     * as the first show and is not animated.
     */
    var lastActiveKey: String? = null

    // hosts found by startSocksProxy
    val workingHosts = ArrayList<String>()
    val hostLabels = HashMap<String, String>()
    val hostProviders = HashMap<String, String>()
    val hostRtts = HashMap<String, Long>()
    val hostPings = HashMap<String, Long>()
    val hostQualities = HashMap<String, Int>()

    // ── lifecycle ─────────────────────────────────────────────────────────────
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Every later call to store depends on this assignment.
        store = SessionStore(requireContext(), 10)

        mustFillCard   = view.findViewById(R.id.mustFillCard)
        // The must-fill button and the edit button open the same form through fillAccountForm.
        view.findViewById<Button>(R.id.mustFillGoBtn).setOnClickListener { fillAccountForm() }
        acctMgmtCard = view.findViewById(R.id.acctMgmtCard)
        acctMgmtStatusTv = view.findViewById(R.id.acctMgmtStatusTv)
        acctEditBtn = view.findViewById(R.id.acctEditBtn)
        acctDeleteBtn = view.findViewById(R.id.acctDeleteBtn)
        acctForm = view.findViewById(R.id.acctForm)
        acctLoginEt = view.findViewById(R.id.acctLoginEt)
        acctPassEt = view.findViewById(R.id.acctPassEt)
        acctPassEyeBtn = view.findViewById(R.id.acctPassEyeBtn)
        acctPassHintTv = view.findViewById(R.id.acctPassHintTv)
        acctSaveBtn = view.findViewById(R.id.acctSaveBtn)
        acctCancelBtn = view.findViewById(R.id.acctCancelBtn)
        acctFormStatusTv = view.findViewById(R.id.acctFormStatusTv)
        acctProtoRg = view.findViewById(R.id.acctProtoRg)

        acctEditBtn.setOnClickListener { fillAccountForm() }
        // Each ProxyClickListener gets the fragment plus its own number. The same class handles
        // delete, save, test, scan and toggle.
        acctDeleteBtn.setOnClickListener(ProxyClickListener(this, 7))
        // Cancel only hides the form. The fields keep their text until fillAccountForm resets
        // them.
        acctCancelBtn.setOnClickListener {
            acctForm.visibility = View.GONE
            acctFormVisible = false
        }
        acctSaveBtn.setOnClickListener(ProxyClickListener(this, 9))
        // A null transformation method shows the password as plain text. The button label switches
        // between two glyphs to match.
        acctPassEyeBtn.setOnClickListener {
            acctPassVisible = !acctPassVisible
            acctPassEt.transformationMethod = if (acctPassVisible) null else PasswordTransformationMethod.getInstance()
            acctPassEyeBtn.text = if (acctPassVisible) "\uD83D\uDE48" else "\uD83D\uDC41"
        }
        accountSpinner  = view.findViewById(R.id.accountSpinner)
        accountTv       = view.findViewById(R.id.accountTv)
        ipEt            = view.findViewById(R.id.ipEt)
        scanIpBox       = view.findViewById(R.id.scanIpBox)
        portsEt         = view.findViewById(R.id.portsEt)
        val portsRow: View = view.findViewById(R.id.portsRow)
        portsMinusBtn   = view.findViewById(R.id.portsMinusBtn)
        portsPlusBtn    = view.findViewById(R.id.portsPlusBtn)
        proxyScroll     = view.findViewById(R.id.proxyScroll)
        scanCard        = view.findViewById(R.id.scanCard)
        scanBtn         = view.findViewById(R.id.scanBtn)
        scanHeaderTv    = view.findViewById(R.id.scanHeaderTv)
        scanSummaryTv   = view.findViewById(R.id.scanSummaryTv)
        scanProgress    = view.findViewById(R.id.scanProgress)
        scanStatusTv    = view.findViewById(R.id.scanStatusTv)
        scanEmptyTv     = view.findViewById(R.id.scanEmptyTv)
        scanLayout      = view.findViewById(R.id.scanLayout)
        okBox           = view.findViewById(R.id.okBox)
        failBox         = view.findViewById(R.id.failBox)
        testBtn         = view.findViewById(R.id.testBtn)
        testHintTv      = view.findViewById(R.id.testHintTv)
        diagTv          = view.findViewById(R.id.diagTv)
        // The test button's visibility is managed separately by updateTestButton.
        testBtn.setOnClickListener(ProxyClickListener(this, 2))
        modeGroup       = view.findViewById(R.id.modeGroup)
        countryEt       = view.findViewById(R.id.countryEt)
        countryHintTv   = view.findViewById(R.id.countryHintTv)
        toggleBtn       = view.findViewById(R.id.toggleBtn)
        statusTv        = view.findViewById(R.id.statusTv)
        activeTable     = view.findViewById(R.id.activeTable)
        statsRow        = view.findViewById(R.id.statsRow)
        statsUpValueTv  = view.findViewById(R.id.statsUpValueTv)
        statsDownValueTv= view.findViewById(R.id.statsDownValueTv)
        ipCheckCard     = view.findViewById(R.id.ipCheckCard)
        ipCheckStatusTv = view.findViewById(R.id.ipCheckStatusTv)
        ipCheckRefreshBtn = view.findViewById(R.id.ipCheckRefreshBtn)
        ipCheckResultTv = view.findViewById(R.id.ipCheckResultTv)
        ipCheckBox      = view.findViewById(R.id.ipCheckBox)
        ipCheckLabelTv  = view.findViewById(R.id.ipCheckLabelTv)

        // Clearing lastIpInfo makes the active table fall back to scan data until the new check
        // reports.
        ipCheckRefreshBtn.setOnClickListener {
            // Matiin dulu job lama, baru bikin yang baru — tanpa ini,
            // job lama masih status active -> startIpCheck() return false.
            ipCheckJob?.cancel()
            SessionCookieJar.lastIpInfo = null
            ipCheckRefreshBtn.isEnabled = true
            ipCheckStatusTv.text = "Mengecek…"
            startIpCheck()
        }

        // Mode changes go to CountryRadioListener, which receives the fragment.
        modeGroup.setOnCheckedChangeListener(CountryRadioListener(this))

        scanBtn.setOnClickListener(ProxyClickListener(this, 4))

        toggleBtn.setOnClickListener(ProxyClickListener(this, 5))

        // The focus listener gets scanIpBox, not ipEt, so focus changes act on the surrounding
        // box.
        ipEt.onFocusChangeListener = FocusBackgroundListener(scanIpBox, 1)
        portsMinusBtn.setOnClickListener { adjustPort(-1) }
        portsPlusBtn.setOnClickListener  { adjustPort(1) }
        // One watcher is shared by the IP and port fields. While the tunnel runs it does nothing,
        // because updateToggleEnabled keeps the button enabled then anyway.
        val portTextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) { if (!ProxyVpnService.isRunning) updateToggleEnabled() }
        }
        ipEt.addTextChangedListener(portTextWatcher)
        // A second watcher on the IP field only, which also receives the fragment.
        ipEt.addTextChangedListener(ResetOnTextChangeWatcher(this))
        portsEt.addTextChangedListener(portTextWatcher)

        // terima status dari service lewat broadcast (state enabled/error)
        val recv = StatusReceiver(0, this)
        // Kept in a field so onDestroyView unregisters this exact instance.
        statusReceiver = recv
        // RECEIVER_NOT_EXPORTED stops other apps from delivering this action to the receiver. It
        // is registered on requireContext(), the same context onDestroyView unregisters it from.
        ContextCompat.registerReceiver(
            requireContext(), recv,
            IntentFilter("id.norvoto.proxy.STATUS"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )

        // The message is null, so applyRunningState takes its full path and sets the initial
        // controls and status from the service flag.
        fetchAccounts()
        applyRunningState(ProxyVpnService.isRunning, null)
    }

    override fun onResume() {
        super.onResume()
        // These labels and cards read SessionCookieJar and the cookie directly, so each resume
        // redraws them from current values.
        updateAccountLabel()
        updateMustFillCard()
        updateAccountCard()
        val cookie = store.sessionCookie()
        if (cookie != null) {
            // Refetch when the config or the accounts info is missing, or when the config still
            // demands the user's own proxy. fetchAccounts still returns early while
            // accountsRequested is true.
            val needAccounts = SessionCookieJar.proxyConfig == null ||
                SessionCookieJar.accountsInfo == null ||
                SessionCookieJar.proxyConfig?.needsOwnProxy == true
            if (needAccounts) fetchAccounts()
        }
        // polling status selama layar tampil
        pollTask = PollTask(3, this)
        // The !! holds because the field was assigned just above on the same thread.
        handler.post(pollTask!!)
    }

    override fun onPause() {
        super.onPause()
        // Removing the callback stops polling while the screen is not visible. onResume creates a
        // fresh task.
        pollTask?.let { handler.removeCallbacks(it) }
        pollTask = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // All three jobs are cancelled together with the view, so none of them touch views after
        // this point.
        accountsJob?.cancel()
        scanJob?.cancel()
        ipCheckJob?.cancel()
        // Clearing the field after unregistering means a later call finds null and does not
        // unregister twice.
        statusReceiver?.let { requireContext().unregisterReceiver(it) }
        statusReceiver = null
    }

    // ── actions ───────────────────────────────────────────────────────────────

    fun fetchAccounts() {
        // Without a session cookie nothing is requested, and accountsRequested stays false so a
        // later call can still try.
        if (accountsRequested) return
        if (store.sessionCookie() == null) return
        accountsRequested = true
        // Launched on the view lifecycle scope, so the request ends with the view. ConnectTask
        // receives the fragment itself.
        viewLifecycleOwner.lifecycleScope.launch { ConnectTask().execute(this@ProxyFragment) }
    }

    fun fillAccountForm() {
        // Editing is refused with a toast while the tunnel runs. updateAccountCard also disables
        // the edit button in that state.
        if (ProxyVpnService.isRunning) {
            Toast.makeText(requireContext(), getString(R.string.stop_tunnel_first), Toast.LENGTH_SHORT).show()
            return
        }
        val p = SessionCookieJar.accountsInfo
        // The login is prefilled from accountsInfo, or left empty. The password field is always
        // cleared, so a stored password is never placed in it.
        acctLoginEt.setText(p?.ownProxyLogin ?: "")
        acctPassEt.setText("")
        acctPassVisible = false
        acctPassEt.transformationMethod = PasswordTransformationMethod.getInstance()
        acctPassEyeBtn.text = "\uD83D\uDC41"
        // The hint is shown only when accountsInfo says the user's own credentials are already
        // set.
        acctPassHintTv.visibility = if (p?.ownProxySet == true) View.VISIBLE else View.GONE
        // "http" and "https" select their buttons. Any other value, including null, selects SOCKS.
        acctProtoRg.check(when (p?.ownProxyProto) {
            "http"  -> R.id.acctProtoHttp
            "https" -> R.id.acctProtoHttps
            else    -> R.id.acctProtoSocks
        })
        acctFormStatusTv.text = ""
        acctForm.visibility = View.VISIBLE
        acctFormVisible = true
        acctLoginEt.requestFocus()
    }

    /**
     * Returns without a change when accountsInfo is null. The listener is attached only after the
     * adapter and selection are in place.
     */
    fun populateAccountSpinner() {
        val info = SessionCookieJar.accountsInfo ?: return
        // Non-MyAccount entries are dropped, so labels, spinner positions and indexOf all share
        // one list. The lookup of currentAccount relies on that type's equals.
        val accounts = info.accounts.filterIsInstance<MyAccount>()
        val labels = accounts.map { accountLabel(it) }
        val adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, labels)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerUpdating = true
        accountSpinner.adapter = adapter
        val currentIdx = accounts.indexOf(SessionCookieJar.currentAccount)
        // When currentAccount is not in the list, the spinner keeps the adapter's default first item.
        if (currentIdx >= 0) accountSpinner.setSelection(currentIdx)
        spinnerUpdating = false
        // Same locking rule as in applyRunningState: locked while the tunnel runs or while the
        // user's own credentials are set.
        accountSpinner.isEnabled = !ProxyVpnService.isRunning && SessionCookieJar.accountsInfo?.ownProxySet != true

        // The listener keeps the info object captured at the top of this call.
        accountSpinner.onItemSelectedListener = AccountSpinnerListener(this, info)
    }

    // ── helpers ───────────────────────────────────────────────────────────────

    fun adjustPort(delta: Int) {
        // Ignored while the tunnel runs; the port buttons are also disabled then.
        if (ProxyVpnService.isRunning) return
        // Empty or non-numeric text counts as 10. So "+" on a field holding "abc" writes 11.
        val current = portsEt.text.toString().trim().toIntOrNull() ?: 10
        // The result is clamped to 1..50. For example, "50" plus 1 gives 51, which is clamped back
        // to 50.
        val newVal  = (current + delta).coerceIn(1, 50)
        // setText runs only when the value differs. In the "50" case nothing is written and the
        // watchers do not fire.
        if (newVal.toString() != portsEt.text.toString().trim()) portsEt.setText(newVal.toString())
    }

    fun renderScanResults(partial: Boolean) {
        // May be called before onViewCreated; it returns until the views exist.
        if (!::scanLayout.isInitialized) return
        val activeVpnPort = SessionCookieJar.selectedResult?.port
        val empty = okResults.isEmpty() && failResults.isEmpty()
        // With no results at all, both boxes and all counters are reset and the card is hidden.
        // scanCardAnimated is cleared so the next non-empty draw fades the card in again.
        if (empty) {
            okBox.removeAllViews(); failBox.removeAllViews()
            okRendered = 0; failRendered = 0; failHeaderAdded = false; failHeaderTv = null; lastPortKey = null
            scanCard.visibility = View.GONE; scanCardAnimated = false
            return
        }

        // A partial call, or a change of the selected port, clears both boxes and redraws every
        // row. Otherwise only rows added since the last call are appended.
        if (partial || lastPortKey != activeVpnPort) {
            okBox.removeAllViews(); failBox.removeAllViews()
            okRendered = 0; failRendered = 0; failHeaderAdded = false; failHeaderTv = null
            lastPortKey = activeVpnPort
        }

        // header
        if (okResults.isNotEmpty() && okRendered == 0) {
            okBox.addView(buildRow(this, listOf("PORT", "IP ADDRESS", "NEGARA", "ISP", "ASN"),
                bold = true, textSizeSp = 11f, activeTable = true))
            okBox.addView(makeDivider())
        }
        // append ok rows
        for (i in okRendered until okResults.size) {
            val result = okResults[i]
            val density = resources.displayMetrics.density
            val active = SessionCookieJar.selectedResult
            // A row is highlighted when its port equals the port of
            // SessionCookieJar.selectedResult.
            val isActive = active != null && active.port == result.port
            // Empty country, ISP and ASN values are shown as a dash.
            val country = result.country.ifEmpty { "—" }
            val isp = result.isp.ifEmpty { "—" }
            val asn = result.asn.ifEmpty { "—" }
            val rowView = buildRow(this, listOf(result.port.toString(), result.ip, country, isp, asn),
                greenTag = if (isActive) R.drawable.ic_port_active else null, activeTable = true)
            val padH = (2 * density).toInt()
            val padV = (9 * density).toInt()
            rowView.setPadding(padH, padV, padH, padV)
            if (isActive) {
                rowView.background = ContextCompat.getDrawable(requireContext(), R.drawable.bg_row_active)
            } else {
                rowView.setBackgroundColor(0)
            }
            (rowView.layoutParams as LinearLayout.LayoutParams).bottomMargin = (6 * density).toInt()
            // The port stored in the tag is how selectPortView maps a tapped row back to its
            // result.
            rowView.tag = result.port
            rowView.setOnClickListener(ScanResultClickListener(this, result))
            // The fade is staggered by 40 ms per row index, capped at 400 ms. For example, row 3
            // waits 120 ms and row 12 waits 400 ms.
            if (shownOkPorts.add(result.port)) {
                rowView.alpha = 0f; rowView.translationY = 12f * density
                rowView.animate().alpha(1f).translationY(0f).setDuration(220).setStartDelay(minOf(i * 40, 400).toLong()).start()
            }
            okBox.addView(rowView)
        }
        // Marks every current ok result as drawn, so the next call appends only new ones.
        okRendered = okResults.size

        // fail section
        if (failResults.isNotEmpty()) {
            // The fail header is created once per rebuild. Its text is refreshed on every call, so
            // the count in brackets tracks failResults.size.
            if (!failHeaderAdded) {
                failHeaderAdded = true
                failHeaderTv = TextView(requireContext()).apply {
                    textSize = 12f; setTypeface(typeface, android.graphics.Typeface.BOLD)
                    setTextColor(Color.parseColor("#888888"))
                    setPadding(8, 18, 8, 4)
                }.also { failBox.addView(it) }
            }
            failHeaderTv?.text = "${getString(R.string.fail_section)} (${failResults.size})"
            for (i in failRendered until failResults.size) {
                val (port, errStr) = failResults[i]
                val msg = errStr
                val density = resources.displayMetrics.density
                val rowView = buildRow(this, listOf(port.toString(), "gagal", "—", msg, "—"),
                    isFail = true, textSizeSp = 12f, activeTable = true)
                val padH = (2 * density).toInt()
                val padV = (4 * density).toInt()
                rowView.setPadding(padH, padV, padH, padV)
                // Fail rows only fade in, with no slide, and only the first time each port is
                // shown.
                if (shownFailPorts.add(port)) {
                    rowView.alpha = 0f; rowView.animate().alpha(1f).setDuration(220).start()
                }
                failBox.addView(rowView)
            }
            failRendered = failResults.size
        }

        // The card animates only on a change from hidden to visible and only once until it is
        // emptied again.
        val alreadyVisible = scanCard.visibility == View.VISIBLE
        scanCard.visibility = View.VISIBLE
        if (!alreadyVisible && !scanCardAnimated) {
            scanCardAnimated = true
            scanCard.alpha = 0f; scanCard.translationY = 8f * resources.displayMetrics.density
            scanCard.animate().alpha(1f).translationY(0f).setDuration(220).start()
        }
    }

    // ── status helpers ────────────────────────────────────────────────────────

    fun startIpCheck(): Boolean {
        // Cegah job paralel — return false kalau sudah ada yang jalan
        if (ipCheckJob?.isActive == true) return false
        // Refuses when the view is gone or not yet bound, so the coroutine below can read the
        // views.
        if (view == null || !::ipCheckCard.isInitialized) return false
        // Tunnel state, mode and country are read now, so the coroutine works from values fixed at
        // launch.
        val tunnelRunning = ProxyVpnService.isRunning
        val isRotating = modeGroup.checkedRadioButtonId == R.id.modeRotating
        val country = countryEt.text.toString().trim()
        // Set before launching, so the 5-second wait in applyRunningState counts from the start of
        // this check.
        lastIpCheckMs = System.currentTimeMillis()
        ipCheckJob = viewLifecycleOwner.lifecycleScope.launch {
            runIpCheckUpdate(tunnelRunning, isRotating, country)
        }
        return true
    }

    fun applyRunningState(running: Boolean, msg: String?) {
        // May be called from the receiver or the poll after the fragment is detached; it returns
        // without touching views then.
        if (!isAdded) return
        toggleBtn.text = if (running) getString(R.string.stop_tunnel) else getString(R.string.start_tunnel)
        // spinner terkunci saat tunnel jalan atau saat kredensial sendiri aktif
        accountSpinner.isEnabled = !running && SessionCookieJar.accountsInfo?.ownProxySet != true
        modeGroup.isEnabled = !running
        for (i in 0 until modeGroup.childCount) modeGroup.getChildAt(i).isEnabled = !running
        countryEt.isEnabled = !running
        updateAccountCard()
        // Tutup form edit yang sedang terbuka saat tunnel start
        if (running && acctFormVisible) { acctForm.visibility = View.GONE; acctFormVisible = false }
        // Scanning needs the tunnel stopped, no scan in progress, and usable credentials from
        // hasCredentials.
        scanBtn.isEnabled = !running && !scanBusy && hasCredentials()
        updateMustFillCard()
        ipEt.isEnabled = !running
        portsEt.isEnabled = !running
        portsMinusBtn.isEnabled = !running; portsPlusBtn.isEnabled = !running
        updateTestButton()
        // When stopped, the diagnostics text, the failure counter and the cached username,
        // password and protocol in SessionCookieJar are all cleared.
        if (!running) { diagTv.text = ""; SessionCookieJar.cachedUsername = "" ; SessionCookieJar.failCount = 0; SessionCookieJar.cachedPassword = ""; SessionCookieJar.cachedProto = "" }

        // With a message, the status line shows it and the method returns. lastRunning, the active
        // table, the stats and the IP check are left unchanged.
        if (msg != null) { statusTv.text = msg; return }

        // Tunnel baru saja berhenti — cek ulang IP tanpa tunnel.
        if (lastRunning == true && !running) {
            SessionCookieJar.lastIpInfo = null
            ipCheckJob?.cancel()
            ipCheckRefreshBtn.isEnabled = true
            startIpCheck()
        }
        lastRunning = running

        if (running) {
            val lastT = SessionCookieJar.lastTime
            // Elapsed seconds since lastTime, or 0 when it is unset. For example, 125 s is shown
            // as "2:05".
            val e = if (lastT > 0L) ((System.currentTimeMillis() - SessionCookieJar.lastTime) / 1000) else 0L
            val account = SessionCookieJar.currentAccount
            val best    = SessionCookieJar.selectedResult
            // Rotating mode shows "Rotating". Fixed mode shows the selected port, or "?" when no
            // port is selected.
            val modeLabel = if (modeGroup.checkedRadioButtonId == R.id.modeRotating) "Rotating" else "Port ${best?.port ?: "?"}"
            // An empty account name means the user's own credentials. A null account is shown as
            // "?".
            val accLabel  = account?.name?.let { if (it.isEmpty()) "Kredensial sendiri" else it } ?: "?"
            statusTv.text = "Aktif — $accLabel · $modeLabel · ${e / 60}:${"%02d".format(e % 60)}"
            updateActiveTable()
            // stats
            try {
                // Indices 1 and 3 are used as upload and download. An array shorter than 4, or any
                // Throwable, leaves the previous values on screen.
                val stats = TProxyService.TProxyGetStats()
                if (stats.size >= 4) {
                    statsUpValueTv.text   = formatBytes(stats[1])
                    statsDownValueTv.text = formatBytes(stats[3])
                }
            } catch (_: Throwable) {}
            statsRow.visibility = View.VISIBLE
            // Runs at most once per running period, and only once more than 5 s have passed since
            // the last check started. If startIpCheck refuses, the check is tried again on a later
            // call.
            if (!autoScanDone && System.currentTimeMillis() - lastIpCheckMs > 5000L) {
                if (startIpCheck()) autoScanDone = true
            }
        } else {
            // Clearing autoScanDone lets the next running period trigger its own automatic check.
            statusTv.text = "Nonaktif"; autoScanDone = false; updateActiveTable()
            statsRow.visibility = View.GONE
        }
        // Called last, so the toggle reflects every change made above.
        updateToggleEnabled()
    }

    companion object {
        /**
         * True only when a config exists, it does not demand the user's own proxy, and both login
         * and password are non-empty.
         */
        fun hasCredentials(): Boolean {
            val p = SessionCookieJar.proxyConfig ?: return false
            return !p.needsOwnProxy && p.login.isNotEmpty() && p.password.isNotEmpty()
        }

        /**
         * Builds one table row. Column i gets weight columnWeights[i]; columns past the fifth get
         * 1.0. When greenTag or activeTable is set, the first cell holds a 16 dp icon or an
         * invisible spacer of the same size, so port text lines up across rows. The last column
         * gets no end margin.
         */
        fun buildRow(
            tab: ProxyFragment,
            cols: List<String>,
            bold: Boolean = false,
            isFail: Boolean = false,
            textSizeSp: Float = 12f,
            greenTag: Int? = null,
            activeTable: Boolean = false,
        ): LinearLayout {
            val density = tab.resources.displayMetrics.density
            val row = LinearLayout(tab.requireContext()).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                isBaselineAligned = false
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            }
            val cellWidths = tab.columnWeights
            for ((i, text) in cols.withIndex()) {
                val weight = if (i in 0..cellWidths.size - 1) cellWidths[i] else 1.0f
                // Fail colouring takes precedence over bold.
                val color  = if (isFail) Color.parseColor("#888888") else if (bold) Color.parseColor("#9CA3AF") else Color.WHITE
                // Every cell except the last gets a 3 dp end margin.
                val pad    = if (i < cols.size - 1) (3 * density).toInt() else 0
                // This branch wraps the first cell with an icon or an invisible spacer. Letter
                // spacing is applied only in the plain branch, so a bold first column here gets
                // none.
                if (i == 0 && (greenTag != null || activeTable)) {
                    val cell = LinearLayout(tab.requireContext()).apply {
                        orientation = LinearLayout.HORIZONTAL
                        gravity = Gravity.CENTER_VERTICAL
                        layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight).apply { setMarginEnd(pad) }
                    }
                    if (greenTag != null) {
                        val iv = ImageView(tab.requireContext()).apply {
                            setImageResource(greenTag)
                            val sz = (16 * density).toInt()
                            layoutParams = LinearLayout.LayoutParams(sz, sz).apply { setMarginEnd((4 * density).toInt()) }
                        }
                        cell.addView(iv)
                    } else {
                        val sp = View(tab.requireContext()).apply {
                            val sz = (16 * density).toInt()
                            layoutParams = LinearLayout.LayoutParams(sz, sz).apply { setMarginEnd((4 * density).toInt()) }
                            visibility = View.INVISIBLE
                        }
                        cell.addView(sp)
                    }
                    cell.addView(TextView(tab.requireContext()).apply {
                        this.text = text
                        textSize = textSizeSp
                        setTextColor(color)
                        if (bold) setTypeface(typeface, android.graphics.Typeface.BOLD)
                        maxLines = 1
                        ellipsize = TextUtils.TruncateAt.END
                        includeFontPadding = false
                        gravity = Gravity.CENTER_VERTICAL
                        layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                    })
                    row.addView(cell)
                } else {
                    row.addView(TextView(tab.requireContext()).apply {
                        this.text = text
                        textSize = textSizeSp
                        setTextColor(color)
                        if (bold) { setTypeface(typeface, android.graphics.Typeface.BOLD); letterSpacing = 0.08f }
                        maxLines = 1
                        ellipsize = TextUtils.TruncateAt.END
                        includeFontPadding = false
                        gravity = Gravity.CENTER_VERTICAL
                        layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight).apply { setMarginEnd(pad) }
                    })
                }
            }
            return row
        }

        /**
         * Returns -1 for both values when the stats array has fewer than 4 entries or the call
         * throws. Otherwise it uses the same indices, 1 and 3, as applyRunningState.
         */
        fun readProxyStats(): Pair<Long, Long> {
            return try {
                val stats = TProxyService.TProxyGetStats()
                if (stats.size >= 4) Pair(stats[1], stats[3]) else Pair(-1L, -1L)
            } catch (_: Exception) { Pair(-1L, -1L) }
        }
    }

    fun scrollToView(target: View) {
        // Returns when the scroll view is not yet bound.
        if (!::proxyScroll.isInitialized) return
        val density = resources.displayMetrics.density
        val content = proxyScroll.getChildAt(0)
        // hitung posisi target relatif ke scroll container (ViewParent walk)
        var y = 0; var v: View? = target
        // Adds up each ancestor's top until the scroll view's content child is reached. This gives
        // the target's y position inside the scrolled content.
        while (v != null && v !== content) { y += v.top; v = v.parent as? View }
        // The target is padded by 8 dp on each side. Example at density 2: a target at y=1000 with
        // height 100 gives top 984 and bottom 1116. With scrollY 0 and a height of 800, the view
        // scrolls to 316.
        val top = y - (8 * density).toInt()
        val bot = y + target.height + (8 * density).toInt()
        val visTop = proxyScroll.scrollY
        val visBot = visTop + proxyScroll.height
        // Scrolls up when the target's top is above view, or down just enough to show its bottom.
        // A target that is fully visible causes no scroll.
        when {
            top < visTop -> proxyScroll.smoothScrollTo(0, top)
            bot > visBot -> proxyScroll.smoothScrollTo(0, bot - proxyScroll.height)
            // terlihat penuh → jangan scroll
        }
    }

    fun isAttachedAndAlive() = isAdded && view != null

    /** Makes the tapped row's result the picked port (fixed mode), refused while the tunnel runs. */
    fun selectPortView(row: View) {
        // Changing the port is refused with a toast while the tunnel runs.
        if (ProxyVpnService.isRunning) {
            Toast.makeText(requireContext(), "Matikan proxy dulu sebelum ganti port.", Toast.LENGTH_SHORT).show()
            return
        }
        // Compares the row's tag with each result's port. A row with no matching tag returns
        // without any change.
        val result = okResults.firstOrNull { it.port == row.tag } ?: return
        SessionCookieJar.selectedResult = result
        renderScanResults(false)
        updateToggleEnabled()
        // The summary is redrawn as completed with ok plus failed as the total, which refreshes
        // the "tap a port" hint. It is skipped during a scan.
        if (!scanBusy) updateScanSummary(okResults.size + failResults.size, false, true)
    }

    fun refreshScanControls() {
        // Same rule as in applyRunningState, for use outside a running-state change.
        scanBtn.isEnabled = !ProxyVpnService.isRunning && !scanBusy && hasCredentials()
        updateToggleEnabled()
    }

    // ── account helpers ───────────────────────────────────────────────────────

    fun accountLabel(a: MyAccount): String =
        if (a.isOwn) "Kredensial sendiri (${a.login})" else "${a.name} (${a.login})"

    fun updateAccountLabel() {
        // Returns when the fragment is detached.
        if (!isAdded) return
        val p = SessionCookieJar.proxyConfig
        val a = SessionCookieJar.currentAccount
        // The checks run in order: no cookie, config still loading, own proxy required, no account
        // chosen, empty login, own source, then the normal label.
        accountTv.text = when {
            store.sessionCookie() == null -> "Belum login."
            p == null -> "Memuat akun proxy…"
            p.needsOwnProxy -> "Akun proxy belum diisi — wajib isi dulu di kartu \"Akun Proxy Saya\" di bawah."
            a == null -> "Akun proxy belum dipilih."
            p.login.isEmpty() -> "Akun: ${accountLabel(a)} — belum ada kredensial. Isi di kartu \"Akun Proxy Saya\" di bawah."
            // For own credentials, the masked user from accountsInfo is shown, falling back to the
            // login in the config.
            p.source == "own" -> "Akun aktif: Kredensial sendiri (${SessionCookieJar.accountsInfo?.ownProxyUserMasked ?: p.login})"
            else -> "Akun aktif: ${accountLabel(a)}"
        }
    }

    fun updateScanSummary(total: Int, inProgress: Boolean, completed: Boolean) {
        // Returns when the view is not yet bound.
        if (!::scanSummaryTv.isInitialized) return
        val ok  = okResults.size
        val bad = failResults.size
        // Hidden only when there are no results and the call is neither in progress nor completed.
        if (ok == 0 && bad == 0 && !inProgress && !completed) { scanSummaryTv.visibility = View.GONE; return }
        scanSummaryTv.visibility = View.VISIBLE
        scanSummaryTv.text = when {
            completed -> {
                // Example: 3 ok, 2 failed, total 10, and no port selected gives "3 aktif · 2 gagal
                // dari 10 port" plus the tap hint.
                val hint = if (SessionCookieJar.selectedResult == null) " — ketuk satu port untuk memilihnya" else ""
                "$ok aktif · $bad gagal dari $total port$hint"
            }
            inProgress -> {
                val doneN = ok + bad
                // Shows progress only when testTotal is positive. For example, 5 done out of 10
                // gives "mengetes 5/10 port".
                val prog  = if (testTotal > 0) " — mengetes $doneN/$testTotal port" else ""
                "$ok aktif · $bad gagal$prog"
            }
            else -> "$ok aktif · $bad gagal"
        }
    }

    fun updateTestButton() {
        if (!::testBtn.isInitialized) return
        // The test controls show only while SessionCookieJar.isAdmin is true. Otherwise all
        // three views are hidden.
        if (!SessionCookieJar.isAdmin) { testBtn.visibility = View.GONE; testHintTv.visibility = View.GONE; diagTv.visibility = View.GONE; return }
        testHintTv.visibility = View.VISIBLE; diagTv.visibility = View.VISIBLE
        val running = ProxyVpnService.isRunning
        // tombol cek error hanya muncul kalau VPN nyala.
        testBtn.visibility = if (running) View.VISIBLE else View.GONE
        // The button is shown and enabled only while the tunnel runs.
        testBtn.isEnabled  = running
    }

    fun updateAccountCard() {
        if (!::acctMgmtCard.isInitialized) return
        val p = SessionCookieJar.accountsInfo
        // The variable named cookie is also false for admins, which hides this card from them.
        val cookie = store.sessionCookie() != null && !SessionCookieJar.isAdmin
        // Hidden without a session cookie, for an admin, or before accountsInfo arrives.
        if (!cookie || p == null) { acctMgmtCard.visibility = View.GONE; return }

        acctMgmtCard.visibility = View.VISIBLE
        val running    = ProxyVpnService.isRunning
        val allowAdmin = p.allowAdminProxy
        val hasOwn     = p.ownProxySet

        // The label depends on whether the user's own credentials are set and whether the admin
        // proxy is allowed; own credentials take priority.
        acctEditBtn.text = when {
            hasOwn     -> getString(R.string.acct_edit)
            allowAdmin -> getString(R.string.acct_add_or_pick)
            else       -> getString(R.string.acct_add)
        }
        // Both buttons are disabled while the tunnel runs. The delete button is shown only when
        // the user's own credentials exist.
        acctEditBtn.isEnabled = !running
        acctDeleteBtn.visibility = if (hasOwn) View.VISIBLE else View.GONE
        acctDeleteBtn.isEnabled = !running

        val masked = p.ownProxyUserMasked
        acctMgmtStatusTv.text = when {
            hasOwn && allowAdmin -> "✓ Kredensial sendiri aktif (${masked}) — scan & VPN memakai akun ini. Hapus untuk kembali ke akun shared."
            hasOwn               -> "✓ Kredensial sendiri aktif (${masked})."
            allowAdmin           -> "Kamu memakai akun shared (pilih di dropdown). Isi akun sendiri untuk memakai kredensialmu sendiri."
            else                 -> "Belum diisi — wajib isi dulu."
        }
    }

    fun updateMustFillCard() {
        if (!::mustFillCard.isInitialized) return
        val p = SessionCookieJar.proxyConfig
        val cookie = store.sessionCookie() != null
        // Shown only when logged in and the loaded config demands the user's own proxy. A missing
        // config hides it.
        val shouldShow = cookie && p != null && p.needsOwnProxy
        mustFillCard.visibility = if (shouldShow) View.VISIBLE else View.GONE
    }

    fun updateToggleEnabled() {
        if (!::toggleBtn.isInitialized) return
        val running = ProxyVpnService.isRunning
        // While running, the button stays enabled so it can stop the tunnel. Otherwise it needs
        // enabled, a cookie and credentials. Rotating mode also needs a non-empty login, and fixed
        // mode needs a selected port.
        toggleBtn.isEnabled = running || (
            SessionCookieJar.enabled && store.sessionCookie() != null && hasCredentials() && run {
                if (modeGroup.checkedRadioButtonId == R.id.modeRotating) SessionCookieJar.proxyConfig?.login?.length ?: 0 > 0
                else SessionCookieJar.selectedResult != null
            })
    }

    fun updateActiveTable() {
        // Returns when the view is not yet bound.
        if (!::activeTable.isInitialized) return
        if (!ProxyVpnService.isRunning) {
            // Hiding the table resets lastActiveKey, so the next time it is shown counts as a
            // first show.
            activeTable.visibility = View.GONE; lastActiveKey = null; return
        }
        val isRotating = modeGroup.checkedRadioButtonId == R.id.modeRotating
        val active     = SessionCookieJar.selectedResult
        val portStr    = if (isRotating) "Rotating" else (active?.port?.toString() ?: "?")
        // Shows a checking text until lastIpInfo arrives. The refresh button and the
        // running-to-stopped edge both clear lastIpInfo.
        val ipStr      = SessionCookieJar.lastIpInfo?.ip ?: "mengecek…"
        val lastErr    = SessionCookieJar.lastIpInfo
        // Negara / ISP / ASN: dari hasil cek IP, fallback ke hasil scan port.
        val cCountry = lastErr?.country?.takeIf { it.isNotEmpty() }
            ?: active?.country?.takeIf { it.isNotEmpty() } ?: "—"
        // Values from the IP check are preferred. Empty or missing values fall back to the
        // selected scan result, then to a dash.
        val cIsp     = lastErr?.isp?.takeIf { it.isNotEmpty() }
            ?: active?.isp?.takeIf { it.isNotEmpty() } ?: "—"
        // Only the first space-separated word of the IP check's ASN is kept, so "AS123 Example"
        // becomes "AS123". The scan fallback uses the full value.
        val cAsn     = lastErr?.asn?.split(" ")?.firstOrNull()?.takeIf { it.isNotEmpty() }
            ?: active?.asn?.takeIf { it.isNotEmpty() } ?: "—"

        // If the joined row text is unchanged since the last draw, the table is not rebuilt.
        val key = "$portStr|$ipStr|$cCountry|$cIsp|$cAsn"
        if (key == lastActiveKey) return   // no change
        // Read before lastActiveKey is overwritten on the next line.
        val firstShow = lastActiveKey == null
        lastActiveKey = key

        // The header, divider and one data row are rebuilt together each time the key changes.
        activeTable.removeAllViews()
        activeTable.visibility = View.VISIBLE
        activeTable.addView(buildRow(this, listOf("PORT", "IP ADDRESS", "NEGARA", "ISP", "ASN"),
            bold = true, textSizeSp = 11f))
        activeTable.addView(makeDivider())
        activeTable.addView(buildRow(this, listOf(portStr, ipStr, cCountry, cIsp, cAsn)))

        // animate in when the row changes after the first reveal
        if (firstShow) return
        // Only later changes fade and slide in. The first reveal appears immediately.
        val density = resources.displayMetrics.density
        activeTable.alpha = 0f; activeTable.translationY = 8f * density
        activeTable.animate().alpha(1f).translationY(0f).setDuration(220).start()
    }

    /**
     * Height and margins here are raw pixels (2, 8 and 4), not scaled by density like the row
     * padding above.
     */
    fun makeDivider(): View {
        return View(requireContext()).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 2
            ).apply { topMargin = 8; bottomMargin = 4 }
            setBackgroundColor(Color.parseColor("#2A3648"))
        }
    }
}

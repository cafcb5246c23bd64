/*
 * Runs a network diagnosis screen: it shows the state of five status flows from DiagnosisViewModel
 * and a trace route result list, and lets the user start or cancel a diagnosis. On first creation
 * it builds the target host set and passes it to the view model before any views are bound.
 * initView then launches one collector per flow while the lifecycle is at least STARTED. Each
 * collector maps an integer status to an item's look and text: 1 is error, 2 is in progress, 3 is
 * normal, and anything else is the default state. The button reads the overall status to choose
 * between stopping and starting. Starting on Wi-Fi first asks for location permissions, then
 * starts whatever the answer.
 */
package com.branoro.network.diagnosis.ui.diagnosis

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.drarezo.base.BaseActivity
import com.drarezo.base.BaseApplication
import com.drarezo.log.MLog
import com.branoro.utils.AppUtils
import com.branoro.network.diagnosis.R
import com.branoro.network.diagnosis.adapter.TransRouteAdapter
import com.branoro.network.diagnosis.databinding.ActivityNetworkDiagnosisBinding
import com.branoro.network.diagnosis.util.NetworkDiagnosisUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NetworkDiagnosisActivity : BaseActivity<BaseApplication>() {
    /**
     * Inflated lazily on first access, which happens in setContentView during onCreate, so every
     * later use sees the same binding.
     */
    private val binding by lazy {
        ActivityNetworkDiagnosisBinding.inflate(layoutInflater)
    }

    /**
     * Scoped to this activity by viewModels(), so it outlives configuration changes and keeps the
     * hosts given to it by initUrl.
     */
    private val viewModel: DiagnosisViewModel by viewModels()

    private lateinit var transRouteAdapter: TransRouteAdapter

    override fun getNavigationIconRes(): Int {
        return R.drawable.p_diagnosis_back
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // Hosts are only pushed on a fresh start; on recreation after a configuration change the
        // retained view model already holds them.
        if (savedInstanceState == null) {
            initUrl()
        }
        initView()
    }

    private fun initView() {
        binding.tvAppVersion.text = String.format(
            resources.getString(R.string.content_app_version),
            getAppShortVersion()
        )
        // 网络状态
        binding.itemNetworkStatus.setTitle(getString(R.string.network_status))
        // dns状态
        binding.itemDnsStatus.setTitle(getString(R.string.dns_server_status))
        // 代理状态
        binding.itemProxyStatus.setTitle(getString(R.string.network_proxy))
        // 传输路由状态
        binding.transRouteStatus.setTitle(getString(R.string.trans_route_result))

        binding.traceRouteRv.isNestedScrollingEnabled = false
        binding.traceRouteRv.layoutManager = LinearLayoutManager(this)
        transRouteAdapter = TransRouteAdapter().also {
            binding.traceRouteRv.adapter = it
        }

        // runCatching covers only the launch call itself; an exception thrown inside a collector
        // surfaces in that coroutine, not in onFailure.
        kotlin.runCatching {
            // Each collector gets its own child coroutine because collectLatest suspends until its
            // flow ends, so calling them in sequence would leave the later ones waiting; all pause
            // below STARTED.
            lifecycleScope.launchWhenStarted {
                launch { bindingNetworkUi() }
                launch { bindingDnsUi() }
                launch { bindingProxyUi() }
                launch { bindingDiagnosisUi() }
                launch { bindRouteStatusUI() }
                launch { bindTraceResultList() }
            }
        }.onFailure { MLog.e(it) }

        binding.btnDiagnosis.setOnClickListener {
            // The current value decides the action: 2 (diagnosing) cancels, while 1, 3 or any
            // other value starts a new run.
            if (viewModel.getOverallStatus().value == 2) {
                // 当前是诊断中，停止诊断
                cancelDiagnosis()
            } else {
                startDiagnosis()
            }
        }
    }

    private fun getAppShortVersion(): String {
        // A null version name becomes an empty string, so the formatted text shows no version
        // rather than "null".
        return AppUtils.getVersionName(this) ?: ""
    }

    private suspend fun bindingNetworkUi() {
        viewModel.getPingStatusFlow().collectLatest { status ->
            when (status) {
                // Status 4 also uses the error style but with the unstable message; unknown values
                // reset to the default style with the checking text.
                1 -> with(binding.itemNetworkStatus) {
                    setError()
                    setContent(resources.getString(R.string.no_available_network))
                }
                2 -> with(binding.itemNetworkStatus) {
                    setLoading()
                    setContent(resources.getString(R.string.check_network_connection_status))
                }
                3 -> with(binding.itemNetworkStatus) {
                    setNormal()
                    setContent(resources.getString(R.string.current_network_connection_normal))
                }
                4 -> with(binding.itemNetworkStatus) {
                    setError()
                    setContent(resources.getString(R.string.current_network_unstable))
                }
                else -> with(binding.itemNetworkStatus) {
                    setDefault()
                    setContent(resources.getString(R.string.check_network_connection_status))
                }
            }
        }
    }

    private suspend fun bindingDnsUi() {
        viewModel.getDnsStatusFlow().collectLatest { status ->
            when (status) {
                1 -> with(binding.itemDnsStatus) {
                    setError()
                    setContent(resources.getString(R.string.dns_server_abnormal))
                }
                2 -> with(binding.itemDnsStatus) {
                    setLoading()
                    setContent(resources.getString(R.string.check_dns_server))
                    // When the DNS step starts and its item is only partly on screen, the page
                    // scrolls down so the running step can be seen; the proxy and route items do
                    // the same.
                    if (!isViewFullVisible(this)) {
                        scrollToBottom()
                    }
                }
                // dns 检查通过
                3 -> with(binding.itemDnsStatus) {
                    setNormal()
                    setContent(resources.getString(R.string.dns_server_normal))
                }
                else -> with(binding.itemDnsStatus) {
                    setDefault()
                    setContent(resources.getString(R.string.check_dns_server))
                }
            }
        }
    }

    private suspend fun bindingProxyUi() {
        viewModel.getProxyStatusFlow().collectLatest { status ->
            when (status) {
                1 -> with(binding.itemProxyStatus) {
                    setError()
                    setContent(resources.getString(R.string.network_proxy_abnormal))
                }
                2 -> with(binding.itemProxyStatus) {
                    setLoading()
                    setContent(resources.getString(R.string.check_network_proxy))
                    if (!isViewFullVisible(this)) {
                        scrollToBottom()
                    }
                }
                3 -> with(binding.itemProxyStatus) {
                    setNormal()
                    setContent(resources.getString(R.string.network_proxy_normal))
                }
                else -> with(binding.itemProxyStatus) {
                    setDefault()
                    setContent(resources.getString(R.string.check_network_proxy))
                }
            }
        }
    }

    private suspend fun bindingDiagnosisUi() {
        viewModel.getOverallStatus().collectLatest { status ->
            Log.d(TAG, "总体诊断状态:${getDiagnosisStatus(status)}")
            when (status) {
                1 -> {
                    binding.ivStatus.setImageResource(R.drawable.p_total_diagnosis_abnormal)
                    binding.tvDiagnosisStatus.text =
                        getString(R.string.network_connection_abnormal)
                    // Sets the status color only for final results; the in-progress and default
                    // branches clear the text but leave the last color in place.
                    binding.tvDiagnosisStatus.setTextColor(context.resources.getColor(R.color.color_text_error))
                    binding.btnDiagnosis.text =
                        getString(R.string.re_diagnosis)
                    binding.tvDiagnosisContent.text =
                        getString(R.string.abnormal_diagnosis_tip)
                    // A finished result, whether abnormal or normal, scrolls to the bottom to
                    // reveal the conclusion; the default state scrolls back to the top.
                    scrollToBottom()
                }
                2 -> {
                    binding.ivStatus.setImageResource(R.drawable.p_total_diagnosis_progress)
                    binding.tvDiagnosisStatus.text = ""
                    binding.btnDiagnosis.text =
                        getString(R.string.cancel_diagnosis)
                    binding.tvDiagnosisContent.text =
                        getString(R.string.progress_diagnosis)

                }
                3 -> {
                    binding.ivStatus.setImageResource(R.drawable.p_total_diagnosis_normal)
                    binding.tvDiagnosisStatus.text = getString(R.string.network_connection_normal)
                    binding.tvDiagnosisStatus.setTextColor(context.resources.getColor(R.color.color_text_success))
                    binding.btnDiagnosis.text =
                        getString(R.string.re_diagnosis)
                    binding.tvDiagnosisContent.text =
                        getString(R.string.normal_diagnosis_content)
                    scrollToBottom()
                }
                else -> {
                    binding.ivStatus.setImageResource(R.drawable.p_total_diagnosis_default)
                    binding.tvDiagnosisStatus.text = ""
                    binding.btnDiagnosis.text =
                        getString(R.string.start_diagnosis)
                    binding.tvDiagnosisContent.text =
                        getString(R.string.default_diagnosis_tip)
                    scrollToTop()
                }
            }

        }
    }

    private suspend fun bindRouteStatusUI() {
        viewModel.getTraceRouteStatusFlow().collectLatest {
            when (it) {
                1 -> with(binding.transRouteStatus) {
                    setError()
                    setContent(resources.getString(R.string.trans_routeing_error))
                }
                2 -> with(binding.transRouteStatus) {
                    setLoading()
                    setContent(resources.getString(R.string.trans_routeing))
                    if (!isViewFullVisible(this)) {
                        scrollToBottom()
                    }
                }
                3 -> with(binding.transRouteStatus) {
                    setNormal()
                    setContent(resources.getString(R.string.trans_route_normal))
                }
                else -> with(binding.transRouteStatus) {
                    setDefault()
                    setContent(resources.getString(R.string.trans_routeing_server))
                }
            }
        }
    }

    private suspend fun bindTraceResultList() {
        viewModel.getTraceRouteResultsFlow().collectLatest {
            // Each emitted list goes to the adapter as is, replacing what was shown before.
            transRouteAdapter.submitList(it)
        }
    }

    /**
     * getLocalVisibleRect fills rect with the on-screen part of the view in its own coordinates,
     * so the view counts as fully visible only when that part spans its whole height. Example: for
     * a height of 120, a rect from 0 to 120 gives true, while a rect from 0 to 80 gives false.
     */
    private fun isViewFullVisible(view: View): Boolean {
        val rect = Rect()
        view.getLocalVisibleRect(rect)
        return rect.top >= 0 && rect.bottom <= view.height && rect.height() == view.height
    }

    private fun scrollToBottom() {
        // Posting queues the scroll on the view's message queue instead of running it now, so it
        // runs after the current status change has been applied.
        binding.scrollContainer.post(ScrollToBottomTask(binding.scrollContainer))
    }

    private fun scrollToTop() {
        binding.scrollContainer.post(ScrollToTopTask(binding.scrollContainer))
    }

    private fun getDiagnosisStatus(status: Int): String {
        return when (status) {
            3 -> {
                "诊断结果正常"
            }
            1 -> {
                "诊断结果异常"
            }
            2 -> {
                "诊断中"
            }
            else -> {
                "未开始诊断"
            }
        }
    }

    private var isShowTrace: Boolean = false

    private fun startDiagnosis() {
        isShowTrace = false
        // Runs on the IO dispatcher to read the network type off the main thread;
        // checkWifiNamePermission switches back to Main for its dialog.
        lifecycleScope.launch(Dispatchers.IO) {
            val networkType = NetworkDiagnosisUtils.getNetworkType(this@NetworkDiagnosisActivity)
            // A non-Wi-Fi connection starts at once, without any permission prompt.
            if (networkType != ConnectivityManager.TYPE_WIFI) {
                viewModel.startDiagnosis()
                return@launch
            }
            val isGranted = checkWifiNamePermission()
            Log.d(TAG, "request location permission result:${isGranted}")
            // The diagnosis starts whether the permissions were granted or not; the result is only
            // logged.
            viewModel.startDiagnosis()
        }
    }

    private fun cancelDiagnosis() {
        viewModel.stopDiagnosis()
    }


    @SuppressLint("CheckResult")
    private suspend fun checkWifiNamePermission(): Boolean = withContext(Dispatchers.Main) {
        suspendCoroutine<Boolean> {
            val rxPermissions = RxPermissions(this@NetworkDiagnosisActivity)
            rxPermissions.request(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
                .subscribe(PermissionResultConsumer(it))
        }
    }

    override fun isSupportDarkMode(): Boolean {
        return true
    }

    override fun getActionBarTitle(): Int {
        return R.string.title_diagnosis
    }

    private fun initUrl() {
        // A set drops duplicates between the configured hosts and the query host. Example: the
        // extra ["a.com","b.com"] plus ?host=a.com yields two entries, and the set keeps no order.
        val urls = hashSetOf<String>()
        var configUrls = intent.getStringArrayExtra(KEY_DIAGNOSIS_URLS)
        // A missing or empty extra falls back to the default host list in resources.
        if (configUrls.isNullOrEmpty()) {
            configUrls = resources.getStringArray(R.array.default_diagnosis_host_list)
            Log.i(TAG, "diagnosis host list is empty,use default config")
        }
        urls.addAll(configUrls)
        intent.data?.getQueryParameter("host")?.let {
            Log.i(TAG, "query param host=$it")
            // An empty host query parameter is ignored.
            if (it.isNotEmpty()) {
                urls.add(it)
            }
        }
        // Prints only the configured or default array, not the extra query host.
        Log.i(TAG, "diagnosis host list=${configUrls.contentToString()}")
        viewModel.setUrls(urls.toTypedArray())
    }


    companion object {
        private const val TAG = "NetworkDiagnosis"
        private const val KEY_DIAGNOSIS_URLS = "DIAGNOSIS_URLS"

        @JvmStatic
        fun startDiagnosis(context: Context) {
            val intent = Intent(context, NetworkDiagnosisActivity::class.java)
            context.startActivity(intent)
        }

        @JvmStatic
        fun startDiagnosis(context: Context, urls: Array<String>) {
            val intent = Intent(context, NetworkDiagnosisActivity::class.java)
            intent.putExtra(KEY_DIAGNOSIS_URLS, urls)
            context.startActivity(intent)
        }
    }
}

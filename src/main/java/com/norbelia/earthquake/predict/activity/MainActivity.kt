/*
 * The earthquake app's main screen: a tab host (Monitor, Seismograph, Guard & Drill) over the
 * framework's main activity, which brings the AnGuo options menu, the start-up bootstrap and the
 * exit popup on back. It owns the quake store, the seismograph engine and the screen state that
 * the tab screens and the export functions take: it syncs the feeds at start and on retry
 * (reporting watched-city impact alerts), keeps the watched cities, kit checklist, exports and
 * VIP/trial state (the VIP capsule over the tabs), gates each export behind the paywall (500
 * points, or VIP, or a trial use), and shows a quake's detail over the tabs until back.
 */
package com.norbelia.earthquake.predict.activity

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.hjq.toast.Toaster
import com.norbelia.earthquake.predict.R
import com.norbelia.earthquake.predict.data.QuakeDataService
import com.norbelia.earthquake.predict.data.QuakeStore
import com.norbelia.earthquake.predict.model.CachedQuakeBundle
import com.norbelia.earthquake.predict.model.CitySpot
import com.norbelia.earthquake.predict.model.QuakeEvent
import com.norbelia.earthquake.predict.model.SavedExportRecord
import com.norbelia.earthquake.predict.ui.components.VipTopBarCapsule
import com.norbelia.earthquake.predict.ui.screens.GuardDrillTabScreen
import com.norbelia.earthquake.predict.ui.screens.MonitorTabScreen
import com.norbelia.earthquake.predict.ui.screens.QuakeDetailScreen
import com.norbelia.earthquake.predict.ui.screens.SeismographTabScreen
import com.norbelia.earthquake.predict.util.ExportFileManager
import com.norbelia.earthquake.predict.util.SeismographEngine
import com.norbelia.earthquake.predict.util.impactAlertsFor
import com.norbelia.total.AnGuo
import com.norbelia.total.activity.AGMoreFunctionComposeActivity
import com.norbelia.total.activity.base.AGMenuMainActivity
import com.norbelia.total.ui.compose.components.AGThemeCompose
import com.norbelia.total.utils.AGPageUtils
import com.norbelia.total.utils.AGTrialQuotaManager
import com.norbelia.total.utils.AGVipUtils
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

/**
 * The Hilt form that names a base class: the generated Hilt_MainActivity extends
 * AGMenuMainActivity, so each super call here reaches the framework's main activity.
 */
@AndroidEntryPoint(AGMenuMainActivity::class)
class MainActivity : Hilt_MainActivity() {

    /**
     * Both are lateinit and set only in onCreate, so anything that reads them before onCreate runs
     * throws UninitializedPropertyAccessException.
     */
    internal lateinit var store: QuakeStore
    internal lateinit var engine: SeismographEngine

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        store = QuakeStore(this)
        // The engine starts with the threshold and sound flag read from the store, so a new launch
        // keeps the user's last choice; the Seismograph tab's callbacks write both values back
        // through saveSeismoSettings.
        engine = SeismographEngine(this, store.getSeismoThresholdGal(), store.isSeismoSoundEnabled())
        // MainScreen reads store and engine while it composes, so setContent has to come after
        // both are assigned.
        setContent { AGThemeCompose { MainScreen() } }
    }

    /** The More features page (weather, currency, the developer's other apps) has this entry only. */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The super call keeps whatever the base class adds to the menu; one item is then added
        // with id MORE_FEATURES_ITEM at order 50, and returning true lets the menu show.
        super.onCreateOptionsMenu(menu)
        menu.add(0, MORE_FEATURES_ITEM, 50, R.string.more_features)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The event is not consumed here: after starting the page it still falls through to super,
        // which handles the base class's own items.
        if (item.itemId == MORE_FEATURES_ITEM) startActivity(Intent(this, AGMoreFunctionComposeActivity::class.java))
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // Stops sensing before the activity goes away; the ON_STOP observer in MainScreen also
        // calls stopMonitoring, so by this point the engine may already be stopped.
        engine.stopMonitoring()
        super.onDestroy()
    }

    /** Runs [export] only past the paywall: VIP, a trial use or 500 points. */
    private fun gated(export: () -> Unit) = AGVipUtils.vipFunction(this, EXPORT_COST) { export() }

    /**
     * Every piece of screen state lives in remember, so it survives recomposition but is rebuilt
     * from the store when the activity is recreated.
     */
    @Composable
    private fun MainScreen() {
        val context = this
        val scope = rememberCoroutineScope()
        // Index 0 is Monitor and 1 is Seismograph; any other value falls to the Guard & Drill
        // branch of the when below.
        val tabIndex: MutableIntState = remember { mutableIntStateOf(0) }
        val citySpotsState: MutableState<List<CitySpot>> = remember { mutableStateOf(store.loadWatchedCities()) }
        val bundleState: MutableState<CachedQuakeBundle> = remember { mutableStateOf(store.loadQuakeCache()) }
        val isRefreshing = remember { mutableStateOf(false) }
        val exportsState: MutableState<List<SavedExportRecord>> = remember { mutableStateOf(store.loadSavedExports()) }
        // Starts as the first saved export, or null when none are saved.
        val lastExportState: MutableState<SavedExportRecord?> = remember { mutableStateOf(exportsState.value.firstOrNull()) }
        val vipState = remember { mutableStateOf(AGVipUtils.isVip()) }
        val trialState = remember { mutableStateOf(false) }
        // Only refreshVipAndTrialState increments this; it is handed to each export so the screens
        // can key their VIP surfaces on it.
        val refreshCounter: MutableIntState = remember { mutableIntStateOf(0) }
        val selectedEvent: MutableState<QuakeEvent?> = remember { mutableStateOf(null) }
        val kitKeys = remember { mutableStateOf(store.getCheckedEmergencyKeys()) }
        // Kept as a State object rather than delegated, because callbacks read statusState.value
        // at tap time to save the current threshold and sound flag together.
        val statusState = engine.status.collectAsState()
        val samples by engine.recentSamplesFlow.collectAsState()
        val peaks by engine.alertsFlow.collectAsState()

        fun sync() {
            // Guards against overlapping fetches: if Retry is tapped twice quickly, the second
            // call returns while the first is still running.
            if (isRefreshing.value) return
            isRefreshing.value = true
            scope.launch {
                // The old bundle is captured before the fetch, so the impact alerts compare what
                // was shown with what just arrived.
                val previous = bundleState.value
                val result = QuakeDataService.fetchAllFeeds(store)
                // The bundle is replaced even when fetchedLive is false; only the watched-city
                // alerts depend on a live fetch.
                bundleState.value = result.bundle
                isRefreshing.value = false
                if (result.fetchedLive) {
                    impactAlertsFor(context, citySpotsState.value, previous, result.bundle).forEach { Toaster.k(it) }
                }
            }
        }

        // Keyed on Unit, so the first sync runs once when MainScreen enters composition, not on
        // every recomposition.
        LaunchedEffect(Unit) { sync() }

        // ON_RESUME re-reads VIP and trial state; ON_STOP stops the seismograph.
        val lifecycleOwner = LocalLifecycleOwner.current
        // Keyed on the lifecycle owner, so the observer is removed and added again if the owner
        // changes; the block has to end with the disposable it returns.
        DisposableEffect(lifecycleOwner) {
            val observer = LifecycleEventObserver { _, event ->
                when (event) {
                    // Returning from the VIP page or the paywall resumes the activity, so the
                    // capsule and the trial flag show the new state.
                    Lifecycle.Event.ON_RESUME -> refreshVipAndTrialState(vipState, trialState, refreshCounter)
                    Lifecycle.Event.ON_STOP -> engine.stopMonitoring()
                    else -> Unit
                }
            }
            lifecycleOwner.lifecycle.addObserver(observer)
            ObserverDisposable(lifecycleOwner, observer)
        }

        // While a quake is selected, its detail screen replaces the whole tab host.
        val detail = selectedEvent.value
        if (detail != null) {
            // Back closes the detail and comes back to the tabs instead of reaching the activity's
            // own back handling and its exit popup.
            BackHandler { selectedEvent.value = null }
            QuakeDetailScreen(
                event = detail,
                watchedCities = citySpotsState.value,
                lastExport = lastExportState.value,
                isVip = vipState.value,
                onBack = { selectedEvent.value = null },
                onExportReport = {
                    gated {
                        // The coroutine runs in the composition scope; detail is the event
                        // captured when this screen was composed.
                        scope.launch {
                            exportEventReport(detail, store, context, citySpotsState, lastExportState, exportsState, vipState, trialState, refreshCounter)
                        }
                    }
                },
                onExportCard = {
                    gated {
                        scope.launch {
                            exportQuakeCard(store, context, citySpotsState, detail, lastExportState, exportsState, vipState, trialState, refreshCounter)
                        }
                    }
                },
                onOpenRecord = { openRecord(it) }
            )
            // The early return skips the Scaffold, but tabIndex and the other states were
            // remembered above it, so closing the detail brings back the same tab.
            return
        }

        // The order of this list must match the indexes in the when below: 0, 1, and then any
        // other index for the guard tab.
        val tabs = listOf(R.string.main_tab_monitor, R.string.main_tab_seismograph, R.string.main_tab_guard)
        Scaffold(
            bottomBar = {
                NavigationBar {
                    tabs.forEachIndexed { index, label ->
                        NavigationBarItem(
                            selected = tabIndex.intValue == index,
                            onClick = { tabIndex.intValue = index },
                            icon = {},
                            label = { Text(stringResource(label)) }
                        )
                    }
                }
            }
        ) { padding ->
            Column(Modifier.padding(padding).fillMaxSize()) {
                // The capsule shows the lifetime look only when the user is VIP and the VIP is
                // permanent, and it is hidden when AnGuo.isShowVip() is false.
                VipTopBarCapsule(
                    isLifetimeVip = vipState.value && AGVipUtils.isPermanentVip(),
                    hidden = !AnGuo.isShowVip(),
                    onClick = { AGPageUtils.openVip(context) }
                )
                Box(Modifier.weight(1f)) {
                    when (tabIndex.intValue) {
                        0 -> {
                            // primaryCityName takes the city marked primary, else the first city,
                            // else an empty string when the list is empty.
                            val bundle = bundleState.value
                            val cities = citySpotsState.value
                            MonitorTabScreen(
                                cencEvents = bundle.cencList,
                                usgsEvents = bundle.usgsList,
                                eewItems = bundle.eewList,
                                watchedCities = cities,
                                primaryCityName = (cities.firstOrNull { it.isPrimary } ?: cities.firstOrNull())?.nameEn ?: "",
                                isRefreshing = isRefreshing.value,
                                onRetry = { sync() },
                                onOpenInfoCard = { selectedEvent.value = it },
                                onPrimaryCityChange = { citySpotsState.value = store.setPrimaryCity(it) },
                                onOpenWarningRules = { tabIndex.intValue = 2 }
                            )
                        }

                        // The screen gets the engine's status, samples and peaks from the flows
                        // collected above, so each emission recomposes this tab.
                        1 -> SeismographTabScreen(
                            status = statusState.value,
                            samples = samples,
                            peaks = peaks,
                            highContrast = vipState.value,
                            historyWindow = AGTrialQuotaManager.cachedSnapshot?.remainingCount ?: 0,
                            record = lastExportState.value,
                            onMonitorToggle = {
                                if (statusState.value.isMonitoring) engine.stopMonitoring() else engine.startMonitoring()
                            },
                            onReset = { engine.clearHistory() },
                            onThresholdChanged = { gal ->
                                engine.setThresholdGal(gal)
                                store.saveSeismoSettings(gal, statusState.value.soundAlertEnabled)
                            },
                            onSoundToggle = { on ->
                                engine.setSoundAlertEnabled(on)
                                store.saveSeismoSettings(statusState.value.thresholdGal, on)
                            },
                            onExport = {
                                gated {
                                    // The seismograph log goes through the same paywall and
                                    // refresh path as the other exports.
                                    scope.launch {
                                        exportSeismographLog(engine, context, store, statusState, lastExportState, exportsState, vipState, trialState, refreshCounter)
                                    }
                                }
                            },
                            onOpenRecord = { openRecord(it) }
                        )

                        else -> GuardDrillTabScreen(
                            watchedCities = citySpotsState.value,
                            checkedKitKeys = kitKeys.value,
                            isVip = vipState.value,
                            onAddCity = { citySpotsState.value = store.addWatchedCity(it) },
                            onRemoveCity = { citySpotsState.value = store.removeWatchedCity(it) },
                            onSetPrimary = { citySpotsState.value = store.setPrimaryCityByKey(it) },
                            onUpdateAlert = { key, minMag, radius -> citySpotsState.value = store.updateCityAlert(key, minMag, radius) },
                            onKitChanged = {
                                store.setEmergencyKitChecked(it)
                                kitKeys.value = it
                            },
                            onExportCityReport = {
                                gated {
                                    // A city report gets the whole bundle state, not one event, so
                                    // it is built from whatever the last sync fetched.
                                    scope.launch {
                                        exportCityReport(context, store, citySpotsState, bundleState, exportsState, vipState, trialState, refreshCounter)
                                    }
                                }
                            },
                            onOpenInvite = { AGPageUtils.openInvite(context) }
                        )
                    }
                }
            }
        }
    }

    /**
     * Shares the saved export file through a chooser whose title comes from a string resource.
     */
    private fun openRecord(record: SavedExportRecord) {
        ExportFileManager.shareExport(this, record, getString(R.string.share_chooser_title))
    }

    companion object {
        /**
         * The price handed to vipFunction in gated for every export.
         */
        const val EXPORT_COST = 500
        const val MORE_FEATURES_ITEM = 0x4D46
    }
}

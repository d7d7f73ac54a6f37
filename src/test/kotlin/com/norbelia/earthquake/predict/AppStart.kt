package com.norbelia.earthquake.predict

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.ComposeTestRule
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import com.norbelia.stubserver.Account
import com.norbelia.stubserver.StubServer
import com.norbelia.total.bean.TokenManager
import com.norbelia.total.utils.AGLoginManager
import com.norbelia.total.utils.QQLoginUtils
import com.norbelia.total.utils.click.FastClickUtils
import org.greenrobot.eventbus.EventBus
import com.norbelia.total.AnGuo
import com.tencent.mmkv.MMKV
import com.yariksoffice.lingver.Lingver
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/**
 * The app as a user starts it: the network stand-in running and the app pointed at it (the custom
 * base URL that a debug build's AnGuo.init reads), consent given or not, then the launcher activity,
 * following the activities that each finishing one hands on to. Call [stop] after. The test needs a
 * Compose rule (createEmptyComposeRule): the main screen runs infinite animations, which hold
 * Robolectric's looper busy forever unless the rule's clock drives them.
 */
object AppStart {
    val app: Application get() = ApplicationProvider.getApplicationContext()

    /** The stand-in's port, kept for the whole run: one server per JVM, as the app has one per process. */
    private var port = 0

    /** Starts the stand-in and runs AnGuo.init again as the app's start does, now against it. */
    fun pointAtStubServer(agreed: Boolean) {
        port = StubServer.start(port)
        MMKV.defaultMMKV().encode("ag_custom_base_url", StubServer.baseUrl)
        if (agreed) MMKV.defaultMMKV().encode("agree_privacy", true)
        AnGuo.init(app, true)
    }

    /** Launches the launcher and returns the activity the chain ends on (the main screen once agreed); [before] runs once the stand-in is up. */
    fun launch(agreed: Boolean = true, before: () -> Unit = {}): Activity {
        pointAtStubServer(agreed)
        before()
        return follow(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)!!
    }

    /** The controllers of the activities that [follow] started, to send one to the background and back as another app in front does. */
    val controllers = mutableMapOf<Activity, ActivityController<Activity>>()

    /** Starts [intent]'s activity and, while the started one finishes, the activity it starts next. */
    fun follow(intent: Intent): Activity? {
        var next: Intent? = intent
        var activity: Activity? = null
        while (next != null) {
            println("launching ${next.component?.className}")
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(next.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(type, next).setup().also { controllers[it.get()] = it }.get()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            next = if (activity.isFinishing) shadowOf(activity).nextStartedActivity else null
        }
        return activity
    }

    /** Follows the activity that [from] started last. */
    fun next(from: Activity): Activity =
        follow(shadowOf(from).nextStartedActivity ?: error("${from.javaClass.simpleName} started nothing"))!!

    /** A signed-in user: an account in the stand-in's store and its session token where the app keeps it. */
    fun signIn(phone: String = "13800138000"): Account = StubServer.store.newAccount().also {
        it.phone = phone
        TokenManager.setToken(StubServer.store.newSession(it))
    }

    /**
     * Stops the stand-in and puts back the statics that a new process starts with, since every test
     * starts the app afresh in one JVM: the SDK bootstrap flag, the host's switches, the login in
     * progress, the QQ SDK instance (its session ended), Lingver's instance (it listens on an earlier
     * test's Application), tap throttling (its last tap is on an earlier test's clock), EventBus's
     * subscribers (earlier tests' pages), FileProvider's cache of an earlier test's folders, and
     * Compose's static AndroidUiDispatcher.Main (paged lists collect on it): a dispatch of it that
     * Robolectric's looper reset drops would leave it marked "scheduled", and nothing sent to it
     * would run again.
     */
    fun stop() {
        StubServer.stop()
        controllers.clear()
        AnGuo.showAi(false).showTts(false).showVip(true).applyRemoteRealNameMode(0)
        AnGuo::class.java.getDeclaredField("isSdkInitialized").apply { isAccessible = true }.setBoolean(null, false)
        AGLoginManager::class.java.getDeclaredField("isLoggingIn").apply { isAccessible = true }.set(null, false)
        QQLoginUtils.mTencent?.logout(app)
        QQLoginUtils.mTencent = null
        Lingver::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        FastClickUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(FastClickUtils, 0L)
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        val ui = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        fun field(name: String) = AndroidUiDispatcher::class.java.getDeclaredField(name).apply { isAccessible = true }
        (field("toRunTrampolined").get(ui) as MutableCollection<*>).clear()
        (field("toRunOnFrame").get(ui) as MutableList<*>).clear()
        field("scheduledTrampolineDispatch").setBoolean(ui, false)
        field("scheduledFrameDispatch").setBoolean(ui, false)
    }
}

/** Lets Compose settle, the main looper run the app's delayed posts for a moment, and Compose settle again. */
fun ComposeTestRule.idle() {
    waitForIdle()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
    waitForIdle()
}

/**
 * Waits for [condition] while the app's network threads answer and the main looper and Compose's clock run on
 * what they hand over; on a timeout prints the texts on screen and the last toast, to tell why.
 */
fun ComposeTestRule.waitFor(millis: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + millis
    while (!condition()) {
        if (System.currentTimeMillis() > end) {
            val texts = runCatching {
                onAllNodes(SemanticsMatcher("any") { true }, useUnmergedTree = true).fetchSemanticsNodes()
                    .mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString() }
            }.getOrNull()
            println("ON SCREEN: $texts; TOAST: ${ShadowToast.getTextOfLatestToast()}")
            throw AssertionError("condition not met in $millis ms")
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        mainClock.advanceTimeBy(50)
        Thread.sleep(20)
    }
}

package com.norbelia.earthquake.predict

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.norbelia.stubserver.StubServer
import com.norbelia.total.AnGuo
import com.tencent.mmkv.MMKV
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import kotlin.system.exitProcess

/**
 * Starts the network stand-in and points the app at it (MMKV ag_custom_base_url, read by AnGuo.init
 * in a debug build), then starts the app's launcher activity (MAIN/LAUNCHER from the manifest) in a
 * Robolectric sandbox, follows the activities it hands on to while each finishes, prints what is on
 * screen and saves target/screenshots/launch.png. A first run shows the consent page. Not matched by surefire's default
 * includes, so `mvn test` skips it; run it with
 *   mvn -q test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false
 * or as a plain main() (JUnitCore) on the test class path, see main() below.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp {
    @Test
    fun launch() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?: error("no MAIN/LAUNCHER activity in the manifest")
        StubServer.start()
        MMKV.defaultMMKV().encode("ag_custom_base_url", StubServer.baseUrl)
        AnGuo.init(context as Application, true)
        var next: Intent? = intent
        var activity: Activity? = null
        while (next != null) {
            println("launching ${next.component?.className}")
            activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next)
                .setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            next = if (activity.isFinishing) shadowOf(activity).nextStartedActivity else null
        }
        dump(activity!!.window.decorView, "")
        saveScreenshot(activity, "launch")
        StubServer.stop()
    }

    private fun dump(v: View, indent: String) {
        val extra = if (v is TextView) " text=\"${v.text}\"" else ""
        println("$indent${v.javaClass.simpleName}$extra")
        if (v is ViewRootForTest) dumpSemantics(v.semanticsOwner.unmergedRootSemanticsNode, "$indent  ")
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), "$indent  ")
    }

    private fun dumpSemantics(n: SemanticsNode, indent: String) {
        val text = n.config.getOrNull(SemanticsProperties.Text)?.joinToString()
        val desc = n.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString()
        if (text != null || desc != null) println("$indent[compose] ${text ?: ""}${if (desc != null) " (desc=$desc)" else ""}")
        n.children.forEach { dumpSemantics(it, "$indent  ") }
    }

    companion object {
        /** java -cp <test class path> com.norbelia.earthquake.predict.LaunchApp */
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(LaunchApp::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}

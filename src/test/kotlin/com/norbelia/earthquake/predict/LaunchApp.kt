package com.norbelia.earthquake.predict

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import kotlin.system.exitProcess

/**
 * Starts the app's launcher activity (MAIN/LAUNCHER from the manifest) in a Robolectric sandbox,
 * prints what is on screen and saves target/screenshots/launch.png. Not matched by surefire's default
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
        println("launching ${intent.component?.className}")
        ActivityScenario.launch<Activity>(intent).use { scenario ->
            scenario.onActivity { activity ->
                dump(activity.window.decorView, "")
                saveScreenshot(activity, "launch")
            }
        }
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

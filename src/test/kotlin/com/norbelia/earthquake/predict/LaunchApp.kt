package com.norbelia.earthquake.predict

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import kotlin.system.exitProcess

/**
 * Starts the app as a user does (AppStart: the network stand-in, then the launcher activity from the
 * manifest and the activities it hands on to) in a Robolectric sandbox, prints what is on screen and
 * saves target/screenshots/launch.png. A first run shows the consent page; -Dlaunch.agreed=true
 * starts as a user who has agreed, on the main screen. Not matched by surefire's default
 * includes, so `mvn test` skips it; run it with
 *   mvn -q test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false
 * or as a plain main() (JUnitCore) on the test class path, see main() below.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp {
    /** Its test clock keeps the main screen's infinite animations from holding the looper busy forever. */
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun launch() {
        val activity = AppStart.launch(agreed = System.getProperty("launch.agreed") == "true")
        dump(activity.window.decorView, "")
        saveScreenshot(activity, "launch")
        AppStart.stop()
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

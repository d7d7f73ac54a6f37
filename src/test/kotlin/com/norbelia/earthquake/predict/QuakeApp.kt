package com.norbelia.earthquake.predict

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.norbelia.earthquake.predict.activity.MainActivity
import com.norbelia.earthquake.predict.data.QuakeStore
import com.norbelia.total.bean.AGV2UserInfo
import com.norbelia.total.utils.AGV2UserUtils

/**
 * The quake jobs' way in: the app started as a user starts it (AppStart), on its main screen once
 * the start-up feed sync from the network stand-in has landed (or, failed, its Retry); its tabs; and paid, which only test
 * code may set (the login params of a lifetime app member, as a paid account's sign-in leaves them).
 * Its tests take the v2 compose rule, whose effects resume on the main thread as on a device: under the
 * first rule the sync's end ran on an IO thread, racing the recomposition, and the screen could miss it.
 */
object QuakeApp {
    const val LUSHAN = "Sichuan Ya'an Lushan"

    fun launch(compose: ComposeTestRule): MainActivity {
        val main = AppStart.launch() as MainActivity
        fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
        compose.waitFor(60_000) { shown(LUSHAN) || shown("c0") }
        if (!shown(LUSHAN)) { // the start-up sync failed: the user taps Retry
            compose.onNodeWithText("c0").performClick()
            compose.waitFor(60_000) { shown(LUSHAN) }
        }
        return main
    }

    fun tab(compose: ComposeTestRule, label: String) {
        compose.onNodeWithText(label).performClick()
        compose.waitForIdle()
    }

    val store get() = QuakeStore(AppStart.app)

    fun setPaid() = AGV2UserUtils.saveLoginParams(AGV2UserInfo(user_id = "1", vip_level = 4))
}

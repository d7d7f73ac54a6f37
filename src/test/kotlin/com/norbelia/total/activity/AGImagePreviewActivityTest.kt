package com.norbelia.total.activity

import android.content.Intent
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** M6 image preview: the screen opened with an image path shows its back arrow, which closes it. */
@RunWith(RobolectricTestRunner::class)
class AGImagePreviewActivityTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Test
    fun m6_previewOpensWithItsImageAndBackCloses() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val intent = Intent(context, AGImagePreviewActivity::class.java).putExtra("image_uri", "/nonexistent/shot.png")
        val activity = Robolectric.buildActivity(AGImagePreviewActivity::class.java, intent).setup().get()
        rule.onNodeWithContentDescription("Back").performClick()
        assertTrue(activity.isFinishing)
    }
}
